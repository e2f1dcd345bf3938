package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ActivationId;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.CapabilityRequestRecord;
import com.tellenix.lm.binary.CapabilityResponseRecord;
import com.tellenix.lm.binary.Dictionary;
import com.tellenix.lm.binary.Feature;
import com.tellenix.lm.binary.FeatureInfo;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.LoggingInputStream;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StatusList;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;


/**
 * TelleNix Code Capability Request Utility.
 *
 */
public class CapabilityRequestUtil
{
    /**
     * Main control method, coded such that a utility class instance can also be
     * created and configured from within Java code.
     * 
     * @param args the command line arguments
     * @throws Exception 
     */
    public static void main(final String[] args) throws Exception
    {
        // Exit status is 1 on a usage error or when processRequest reports failure. Other
        // exceptions, such as IOException or FlxException, propagate out of main.
        final CapabilityRequestUtil cu = new CapabilityRequestUtil();

        try
        {
            cu.processArgs(args);
            if (!cu.processRequest())
                System.exit(1);
        }
        catch (CapabilityRequestUtil.UsageException e)
        {
            usage(e);
            System.exit(1);
        }
    }

    /**
     * Default constructor.
     * 
     */
    public CapabilityRequestUtil()
    {
        // Nothing to do
    }

    /**
     * Copy constructor.
     * 
     * @param cru the object to copy
     * @throws FlxException 
     */
    public CapabilityRequestUtil(final CapabilityRequestUtil cru) throws FlxException
    {
        this.storageFile = cru.storageFile;
        this.storageDir = cru.storageDir;
        this.noStorage = cru.noStorage;
        this.resetStorage = cru.resetStorage;
        this.responseFile = cru.responseFile;
        this.lastUpdateTime = cru.lastUpdateTime;
        this.hostName = cru.hostName;
        this.hostType = cru.hostType;
        this.hostUUID = cru.hostUUID;
        this.needUUID = cru.needUUID;
        // Lists and the header map are copied, so adding to one instance's list leaves the other's
        // alone; the elements themselves are shared.
        this.hostIds = new LinkedList<>(cru.hostIds);
        this.machType = cru.machType;
        this.vmInfo = cru.vmInfo;
        // The dictionaries, status list, identity record and print format are shared references,
        // so changes made through one instance show in the other.
        this.dict = cru.dict;
        this.featureSelectors = cru.featureSelectors;
        this.headerProps = new HashMap<>(cru.headerProps);
        this.statusList = cru.statusList;
        this.trusted = cru.trusted;
        this.id = cru.id;
        // Must run after id is copied. Signers are created anew from the shared identity record
        // and stay null when there is none.
        this.initSigners();
        this.publisher = cru.publisher;
        this.identity = cru.identity;
        this.server = cru.server;
        this.client = cru.client;
        this.serverInstance = cru.serverInstance;
        this.forceResponse = cru.forceResponse;
        this.incremental = cru.incremental;
        this.oneTimeActivation = cru.oneTimeActivation;
        this.needBuffer = cru.needBuffer;
        this.overageControl = cru.overageControl;
        this.activationIdList = new ArrayList<>(cru.activationIdList);
        this.featureList = new ArrayList<>(cru.featureList);
        this.borrowInterval = cru.borrowInterval;
        this.granularity = cru.granularity;
        this.includeDictionary = cru.includeDictionary;
        this.includeDictionaryKeys = new ArrayList<>(cru.includeDictionaryKeys);
        this.requestorId = cru.requestorId;
        this.acquisitionId = cru.acquisitionId;
        this.enterpriseId = cru.enterpriseId;
        this.correlationId = cru.correlationId;
        this.requestOp = cru.requestOp;
        this.requestTime = cru.requestTime;
        this.format = cru.format;
        this.url = cru.url;
        this.quiet = cru.quiet;
        this.outputFile = cru.outputFile;
        this.bindGracePeriodEnd = cru.bindGracePeriodEnd;
        this.bindingBreakType = cru.bindingBreakType;
        this.backupServerId = cru.backupServerId;
        this.requestAll = cru.requestAll;
    }

    /**
     * Sets the input identity file we are using to sign the request. This 
     * value overrides identity and publisher values provided by the 
     * setIdentityName() and setPublisher() methods.
     * 
     * @param idFile the identity file to parse
     * @throws FlxException 
     */
    public void setIdentityFile(final File idFile) throws FlxException
    {
        // usage() is called outside the try, so a missing file surfaces as a usage error instead
        // of being wrapped in FlxException.
        if (!idFile.exists())
            CapabilityRequestUtil.usage("Identity file does not exist: " + idFile.getPath());

        try
        {
            this.id = new PublisherIdentityRecord();
            final FileInputStream is = new FileInputStream(idFile);
            this.id.parseAll(is);
            is.close();
            // These names replace any set earlier through setPublisher or setIdentityName, and a
            // later call to either of those replaces them again.
            this.identity = this.id.getName();
            this.publisher = this.id.getPublisherName();
            this.initSigners();
        }
        catch (Exception e)
        {
            throw new FlxException(e, "flxErr.signer.create");
        }
    }

    /**
     * Initializes the signer instances for client, back-office, and server/client interactions.
     * Throws FlxException if we are unable to create signers.
     * 
     * @throws FlxException 
     */
    private void initSigners() throws FlxException
    {
        try
        {
            // Without an identity record the signers keep their current values, which are null in
            // a new instance.
            if (this.id != null)
            {
                this.clientSigner = SignerFactory.getInstance(this.id, SignerFactory.SignatureType.CLIENT);
                this.backOfficeSigner = SignerFactory.getInstance(this.id, SignerFactory.SignatureType.BACK_OFFICE);
                this.serverSigner = SignerFactory.getInstance(this.id, SignerFactory.SignatureType.CLIENT_SERVER);
            }
        }
        catch (Exception e)
        {
            throw new FlxException(e, "flxErr.signer.create");
        }
    }

    /**
     * Sets the publisher's name.
     * 
     * @param publisher the publisher's name
     */
    public void setPublisher(final String publisher)
    {
        this.publisher = publisher;
    }

    /**
     * Sets the client identity name.
     * 
     * @param identity the identity name to set
     */
    public void setIdentityName(final String identity)
    {
        this.identity = identity;
    }

    /**
     * Sets the storage directory to be used.  This value should be a full path
     * to a specific existing directory. If this method is never called the default
     * location in the user's home directory is used, ${user.home}/.tellenixStore.
     * If this location doesn't exist, it will be created.
     * 
     * @param storageDir the storage directory to set
     */
    public void setStorageDir(final File storageDir)
    {
        this.storageDir = storageDir;
    }

    /**
     * Sets the storage file to be used. This value should be a full path
     * to a specific existing file. <b>Note: this value overrides the setStorageDir() settings.</b>
     * If this value isn't set, the setStorageDir() method will be used instead.
     * 
     * @param storageFile the storage file to set
     */
    public void setStorageFile(final File storageFile)
    {
        this.storageFile = storageFile;
    }

    /**
     * If set to true the method will ignore any storage directory or file 
     * values that were set and won't use storage at all. If set to true,
     * this value will override any default storage directory settings.
     * 
     * @param noStorage whether to disable storage
     */
    public void setNoStorage(final boolean noStorage)
    {
        this.noStorage = noStorage;
    }

    /**
     * Resets the storage for the specified field -- will force the method to
     * discard any saved properties for this host in the storage directory.
     * 
     * @param resetStorage rest the storage information from the storage directory
     */
    public void resetStorage(final boolean resetStorage)
    {
        this.resetStorage = resetStorage;
    }

    /**
     * Sets the existing capability response file to contain the time-stamp
     * to be used in the message.
     * 
     * @param responseFile the existing capability response file to use
     */
    public void setResponseFile(final File responseFile)
    {
        this.responseFile = responseFile;
    }

    /**
     * Sets the request time -- the time-stamp to use in the message.
     * 
     * @param lastUpdateTime the last update time to set
     */
    public void setLastUpdateTime(final long lastUpdateTime)
    {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * @param hostName the host name or alias to set
     */
    public void setHostName(final String hostName)
    {
        this.hostName = hostName;
    }

    /**
     * Sets the host's type -- if not specified, the default is used.
     * 
     * @param hostType the host type to set
     */
    public void setHostType(final String hostType)
    {
        this.hostType = hostType;
    }

    /**
     * @param hostUUID the host UUID to set
     */
    public void setHostUUID(final byte[] hostUUID)
    {
        this.hostUUID = hostUUID;
    }

    /**
     * @param needUUID whether the UUID is needed
     */
    public void setNeedUUID(final boolean needUUID)
    {
        this.needUUID = needUUID;
    }

    /**
     * Adds a new host ID to the list of IDs.
     * 
     * @param idType the host ID type
     * @param value the host ID value
     */
    public void addHostId(final SharedConstants.HostIdType idType, final String value)
    {
        // A null type means string, matching the default used before any -idtype.
        this.hostIds.add(HostId.newInstance(idType == null ? SharedConstants.HostIdType.STRING : idType, value));
    }

    /**
     * Removes any host IDs that were set from this request.
     */
    public void clearHostIds()
    {
        this.hostIds.clear();
    }

    /**
     * @return A list of all HostId instances associated with this request.
     */
    private List<HostId> getHostIds()
    {
        return this.hostIds;
    }

    /**
     * Sets the back server ID to add to the request.
     * 
     * @param idType the back server ID type
     * @param value the back server ID value
     */
    public void setBackupServerId(final SharedConstants.HostIdType idType, final String value)
    {
        this.backupServerId  = HostId.newInstance(idType == null ? SharedConstants.HostIdType.STRING : idType, value);
    }

    /**
     * Sets the machine type to include in the request.
     * 
     * @param machType the machine type to set.
     */
    public void setMachineType(final SharedConstants.MachineType machType)
    {
        this.machType = machType;
    }

    /**
     * Adds a vendor attribute to add to the request.
     * 
     * @param key a vendor attribute key
     * @param value the vendor attribute value to set 
     */
    public void addVendorAttribute(final String key, final String value)
    {
        CapabilityRequestUtil.addAttribute(this.dict, key, value);
    }

    /**
     * Removes vendor attributes from this request.
     */
    public void clearVendorAttributes()
    {
        this.dict.clear();
    }

    /**
     * Adds a "selector" entry to include in the request. 
     * 
     * @param key the selector key to set
     * @param value the selector value 
     */
    public void addFeatureSelectorAttribute(final String key, final String value)
    {
        this.featureSelectors.setStringValue(key, value);
    }

    /**
     * Removes selector attributes from this request.
     */
    public void clearFeatureSelectorAttribute()
    {
        this.featureSelectors.clear();
    }

    /**
     * Adds a vm info attribute to add to the request.
     * 
     * @param key the vm info know to set
     * @param value the vm info value.
     */
    public void addVmAttribute(final String key, final String value)
    {
        CapabilityRequestUtil.addAttribute(this.vmInfo, key, value);
    }

    /**
     * Removes VM information from this request.
     */
    public void clearVmAttributes()
    {
        this.vmInfo.clear();
    }

    /**
     * Sets the name of the virtual machine that should be in the request.
     * 
     * @param vmName the name of that should be used.
     */
    public void setVmName(final String vmName)
    {
        this.vmInfo.setStringValue("VirtualMachineName", vmName);
    }

    /**
     * Adds a key-value pair to be inserted as an HTTP header on outgoing request.
     * Has no effect if the request is saved only -- so the method only has
     * a purpose if the URL field is set somewhere.  Can be called multiple times 
     * for multiple headers.
     * 
     * @param key the key to set
     * @param value the value for the key
     */
    public void addHeader(final String key, final String value)
    {
        this.headerProps.put(key, value);
    }

    /**
     * Clears the headers associated with this request.  Each key-value pair set
     * with addHeader() will be removed from the request.
     */
    public void clearHeaders()
    {
        this.headerProps.clear();
    }

    /**
     * @return whether the request is a server request
     */
    private boolean isServer()
    {
        return this.server;
    }

    /**
     * Sets this request to server or client based on the provided boolean value.
     * 
     * @param server the server or client value
     */
    public void setServer(boolean server)
    {
        this.server = server;
    }

    /**
     * @return whether this request is a client request or not.
     */
    private boolean isClient()
    {
        return this.client;
    }

    /**
     * Sets whether this request is a client request or not.
     * 
     * @param client whether request is a client request
     */
    public void setClient(boolean client)
    {
        this.client = client;
    }

    /**
     * Sets the server instance value.
     * 
     * @param serverInstance the value to set the server instance to
     */
    public void setServerInstance(int serverInstance)
    {
        this.serverInstance = serverInstance;
    }

    /**
     * Sets whether a response is forced or not.
     * 
     * @param forceResponse whether the response is forced
     */
    public void setForceResponse(boolean forceResponse)
    {
        this.forceResponse = forceResponse;
    }

    /**
     * Sets whether the request is incremental.
     * 
     * @param incremental whether the request is incremental
     */
    public void setIncremental(boolean incremental)
    {
        this.incremental = incremental;
    }

    /**
     * Sets whether the response will be buffered.
     * 
     * @param needBuffer whether the response will be buffered
     */
    public void setBufferResponse(boolean needBuffer)
    {
        this.needBuffer = needBuffer;
    }

    /**
     * Sets whether this is a one-time activation or not.
     * 
     * @param activation whether the request is for a one-time activation
     */
    public void setOneTimeActivation(boolean activation)
    {
        this.oneTimeActivation = activation;
    }

    /**
     * Sets whether this request has overage control enabled.
     * 
     * @param enabled whether overage control is enabled for the request
     */
    private void setOverageControlEnabled(boolean enabled)
    {
        this.overageControl = enabled;
    }

    /**
     * Adds the activation ID that we're requesting a capability for.
     * 
     * @param activationId the activation ID we are requesting a capability for
     * @param copies the number of copies to request
     */
    public void addActivationId(final String activationId, final int copies)
    {
        this.activationIdList.add(new ActivationId(activationId, copies));
    }

    /**
     * Adds the activation ID that we're requesting a capability for.
     * 
     * @param activationId the activation ID we are requesting a capability for
     * @param copies the number of copies to request
     * @param partial indicates whether or not we support partial activations.
     */
    public void addActivationId(final String activationId, final int copies, final boolean partial)
    {
        ActivationId id = new ActivationId(activationId, copies);
        id.setPartial(partial);
        this.activationIdList.add(id);
    }

    @Deprecated
    public void addRightsId(final String activationId, final int copies)
    {
        this.addActivationId(activationId, copies);
    }

    /**
     * Removes activation ID's from this request.
     */
    public void clearActivationIds()
    {
        this.activationIdList.clear();
    }

    @Deprecated
    public void clearRightsIds()
    {
        this.clearActivationIds();
    }

    /**
     * Adds a feature that would be required in this request.
     * 
     * @param name the required feature's name
     * @param version a string indicating the version that we want
     * @param count the required number of feature instances
     * @param partial whether a partial feature count is acceptable
     */
    public void addFeature(final String name, final String version, final long count, final boolean partial)
    {
        FeatureInfo fi = new FeatureInfo(name, version, count);
        fi.setPartial(partial);
        this.featureList.add(fi);
    }

    /**
     * Removes features from this request.
     */
    public void clearFeatures()
    {
        this.featureList.clear();
    }

    /**
     * Sets the borrow interval override for the request.
     * 
     * @param borrowInterval the borrow interval we should request
     */
    public void setBorrowInterval(final int borrowInterval)
    {
        this.borrowInterval = borrowInterval;
    }

    /**
     * Defines the granulary of the borrow interval.
     * 
     * @param granularity the borrow interval granularity we will request.
     */
    public void setGranularity(final SharedConstants.ExpirationUnits granularity)
    {
        this.granularity = granularity;
    }

    /**
     * @return whether or not the dictionary will be included in the data set
     */
    private boolean isIncludeDictionary()
    {
        return this.includeDictionary;
    }

    /**
     * Sets whether the dictionary should be included in the request.  Defaults to 
     * false if not invoked.
     * 
     * @param includeDictionary whether we want to include the dictionary
     */
    public void setIncludeDictionary(boolean includeDictionary)
    {
        this.includeDictionary = includeDictionary;
    }

    /**
     * Adds a key that would be included in the dictionary for this request.
     * 
     * @param key the dictionary key we should include
     */
    public void addIncludeDictionaryKey(final String key)
    {
        this.includeDictionaryKeys.add(key);
    }

    /**
     * Removes dictionary keys from the request.
     */
    public void clearIncludeDictionaryKeys()
    {
        this.includeDictionaryKeys.clear();
    }

    /**
     * @return the keys to be included in the dictionary.
     */
    private ArrayList<String> getIncludeDictionaryKeys()
    {
        return this.includeDictionaryKeys;
    }

    /**
     * Sets the system's current status list.
     * 
     * @param statusList the status list that the system is currently in
     */
    public void setStatusList(final StatusList statusList)
    {
        this.statusList = statusList;
    }

    /**
     * Sets whether the system is trusted or not.
     * 
     * @param trusted whether the request should indicate that it's trusted.
     */
    public void setTrusted(boolean trusted)
    {
        this.trusted = trusted;
    }

    /**
     * Sets the requestorId of the this request,
     * @param requestorId the  requestor id to set
     */
    public void setRequestorId(final String requestorId)
    {
        this.requestorId = requestorId;
    }

    /**
     * Sets the acquisitionId of the this request.
     * @param acquisitionId the acquisition ID to set.
     */
    public void setAcquisitionId(final String acquisitionId)
    {
        this.acquisitionId = acquisitionId;
    }

    /**
     * Sets the enterpriseId of the this request.
     * @param enterpriseId the enterprise ID to set
     */
    public void setEnterpriseId(String enterpriseId)
    {
        this.enterpriseId = enterpriseId;
    }

    /**
     * Sets the correlationId of the this request.
     * @param correlationId the correlation ID to set.
     */
    public void setCorrelationId(String correlationId)
    {
        this.correlationId = correlationId;
    }

    /**
     * Sets the type of request operation that the system will submit.
     * 
     * @param requestOp the request operation that will be executed
     */
    public void setRequestOperation(final SharedConstants.RequestOperation requestOp)
    {
        this.requestOp = requestOp;
    }

    /**
     * Sets the time at which this request will be made.
     * 
     * @param dateTime the time at which the request will be made
     * @throws ParseException 
     */
    public void setRequestTime(final String dateTime) throws ParseException
    {
        // Parsed with millisecond units; text that Timestamp cannot read throws ParseException.
        this.requestTime = new Timestamp(dateTime, SharedConstants.PropTimeUnits.MILLISECONDS);
    }

    /**
     * Sets the binding grace period end so we know when our grace period will end.
     * 
     * @param dateTime the date and time that our grace period should end
     * @throws ParseException 
     */
    public void setBindGracePeriodEnd(final String dateTime) throws ParseException
    {
        this.bindGracePeriodEnd = new Timestamp(dateTime, SharedConstants.PropTimeUnits.MILLISECONDS);
    }

    /**
     * Sets the binding break type
     * @param bindingBreakType the type of binding break that the system should be entered into if grace period ends.
     */
    public void setBindingBreakType(SharedConstants.BindingBreakType bindingBreakType)
    {
        this.bindingBreakType = bindingBreakType;
    }

    /**
     * Sets whether the full output should be printed out for the request.
     * @param enable whether the full output should be displayed
     */
    public void setFull(final boolean enable)
    {
        // Enabling clears the exclusions on the current format object in place, and copies made by
        // the copy constructor share that object. Disabling installs a new compact format.
        if (enable)
            this.format.setExcluded(null);
        else
            this.format = new Record.PrintFormat(Record.PrintMode.COMPACT);
    }

    /**
     * Sets the URL to be used for the request.  Must be a back-office server
     * or a license server.
     * 
     * @param url the URL for the back-office or license server that the request will be 
     * made against in order to get a valid response from it.
     */
    public void setUrl(final URL url)
    {
        this.url = url;
    }

    /**
     * Sets the file where the output will be placed.
     * 
     * @param outputFile the file that should contain the output of this request
     */
    public void setOutputFile(final File outputFile)
    {
        this.outputFile = outputFile;
    }

    /**
     * Sets the failed response file that will contain any failure information
     * from processing the request.
     * 
     * @param failedFile the file that should contain any failure output from processing the request
     */
    public void setFailedFile(final File failedFile)
    {
        this.failedFile = failedFile;
    }

    /**
     * Sets whether output should be suppressed.
     * 
     * @param quiet whether to suppress the output
     */
    public void setQuiet(final boolean quiet)
    {
        this.quiet = quiet;
    }

    /**
     * Sets requestAll flag for this request,indicating the client is requesting 
     * all versions and all features from the server. This option is compatible with
     * preview operation only.
     * 
     * @param all the flag to set
     */
    public void setRequestAll(final boolean all)
    {
        this.requestAll = all;
    }

    /**
     * Processes the options required to determine what is being requested.
     * 
     * @param args command line arguments
     */
    public void processArgs(final String[] args)
    {
        List<File> files = new ArrayList<>();
        List<URL> urls = new ArrayList<>();
        SharedConstants.HostIdType idType = null; // null so we can tell if set or not
        StatusList statusList = new StatusList();

        ArgumentHelper ah = new ArgumentHelper(args);

        try
        {
            while (ah.getNextOption() != null)
            {
                if (ah.isOption("-help"))
                    CapabilityRequestUtil.usage("Generates a capability request message.", true);
                else if (ah.isOptionWithValue("-id"))
                    this.setIdentityFile(new File(ah.getNext()));
                else if (ah.isOptionWithValue("-publisher"))
                    this.setPublisher(ah.getNext());
                else if (ah.isOptionWithValue("-identity"))
                    this.setIdentityName(ah.getNext());
                else if (ah.isOptionWithValue("-host") || ah.isOptionWithValue("-device"))
                {
                    // Value could have problematic leading/trailing whitespace...
                    final String value = ah.getNext().trim();
                    // Until an -idtype appears the type is null, and addHostId then stores the
                    // value as a string ID.
                    this.addHostId(idType, value);
                }
                else if (ah.isOptionWithValue("-backupServerId"))
                {
                    // Value could have problematic leading/trailing whitespace...
                    final String value = ah.getNext().trim();
                    // A backup server ID takes the -idtype in force at this point. Unlike -host
                    // values, it is not retyped by a later first -idtype.
                    this.setBackupServerId(idType, value);
                }
                else if (ah.isOptionWithValue("-name"))
                    this.setHostName(ah.getNext());
                else if (ah.isOptionWithValue("-type"))
                    this.setHostType(ah.getNext());
                else if (ah.isOptionWithValue("-uuid"))
                    this.setHostUUID(StringUtil.fromUUID(ah.getNext()));
                else if (ah.isOption("-needuuid"))
                    this.setNeedUUID(true);
                else if (ah.isOption("-server"))
                    this.setServer(true);
                else if (ah.isOption("-client"))
                    this.setClient(true);
                else if (ah.isOptionWithValue("-idtype"))
                {
                    // The first -idtype retypes host IDs given before it, and later -idtype
                    // options only affect host IDs that follow. For example, -host A -idtype t1
                    // -host B -idtype t2 -host C gives A and B type t1 and C type t2. Earlier IDs
                    // are already string IDs, so a first type of string leaves them as they are.
                    final boolean firstSet = idType == null;

                    try
                    {
                        idType = HostId.parseIdType(ah.getNext());
                    }
                    catch (Exception e)
                    {
                        usage(e.getLocalizedMessage());
                    }

                    /*
                     * On the first -idtype, apply the new type to any host IDs
                     * given before it, unless the type is string.
                     */

                    if (firstSet && idType != SharedConstants.HostIdType.STRING)
                    {
                        final List<HostId> hostIds = this.getHostIds();
                        for (int hi = 0; hi < hostIds.size(); hi++)
                        {
                            final HostId hostId = hostIds.get(hi);
                            hostIds.set(hi, HostId.newInstance(idType, hostId.getValue()));
                        }
                    }
                }
                else if (ah.isOption("-serverInstance"))
                {
                    int serverInstance = 1;
                    // Without a following number the instance is 1. The field stays 0, and nothing
                    // is sent, only when -serverInstance is absent.
                    if (ah.haveNextMatching("\\d+"))
                        serverInstance = Integer.parseInt(ah.getNext());
                    this.setServerInstance(serverInstance);
                }
                else if (ah.isOptionWithValue("-timestamp"))
                    this.setLastUpdateTime(Timestamp.parse(ah.getNext()));
                else if (ah.isOptionWithValue("-requesttime"))
                    this.setRequestTime(ah.getNext());
                else if (ah.isOptionWithValue("-storage"))
                    this.setStorageFile(new File(ah.getNext()));
                else if (ah.isOptionWithValue("-storageDir"))
                    this.setStorageDir(new File(ah.getNext()));
                else if (ah.isOption("-noStorage"))
                    this.setNoStorage(true);
                else if (ah.isOption("-resetStorage"))
                    this.resetStorage(true);
                else if (ah.isOptionWithValue("-response"))
                    this.setResponseFile(new File(ah.getNext()));
                else if (ah.isOptionWithValue("-activate") || ah.isOptionWithValue("-rightsid"))
                {
                    String id = ah.getNext();

                    int copies = 1;
                    // Each optional value is consumed only if the next argument matches, so the
                    // copies count must come before the word partial.
                    if (ah.haveNextMatching("\\d+"))
                        copies = Integer.parseInt(ah.getNext());

                    boolean partial = false;
                    if (ah.haveNextMatching("partial"))
                    {
                        ah.getNext();
                        partial = true;
                    }

                    this.addActivationId(id, copies, partial);
                }
                else if (ah.isOptionWithValues("-feature", 2))
                {
                    String name = ah.getNext().trim();
                    if (name.length() == 0)
                        CapabilityRequestUtil.usage("Non-empty feature name required for -feature option.");
                    
                    String version = ah.getNext();
                    if (!Feature.validateVersion(version, false))
                        CapabilityRequestUtil.usage("Invalid version syntax for -feature option: " + version);

                    long count = 1;
                    // The pattern allows a minus sign, so a negative count such as -3 is taken as
                    // the count instead of being rejected as an unknown option.
                    if (ah.haveNextMatching("-?\\d+"))
                        count = Long.parseLong(ah.getNext());

                    boolean partial = false;
                    if (ah.haveNextMatching("partial"))
                    {
                        ah.getNext();
                        partial = true;
                    }
                    
                    this.addFeature(name, version, count, partial);
                }
                else if (ah.isOptionWithValue("-borrowInterval"))
                {
                    // Checked here and again for -ota, so the conflict is caught whichever option
                    // comes first.
                    if (this.oneTimeActivation)
                        CapabilityRequestUtil.usage("Cannot specify both -borrowInterval and -ota.");
                    this.setBorrowInterval(StringUtil.fromDuration(ah.getNext(), "the borrow interval"));
                }
                else if (ah.isOptionWithValue("-granularity"))
                {
                    if (this.oneTimeActivation)
                        CapabilityRequestUtil.usage("Cannot specify both -granulartiy and -ota.");
                    try
                    {
                        this.setGranularity(SharedConstants.ExpirationUnits.valueOf(ah.getNext().toUpperCase()));
                    }
                    catch (Exception e)
                    {
                        CapabilityRequestUtil.usage("Not a valid granularity.");
                    }
                }
                else if (ah.isOptionWithValue("-requestor"))
                    this.setRequestorId(ah.getNext());
                else if (ah.isOptionWithValue("-acquisition"))
                    this.setAcquisitionId(ah.getNext());
                else if (ah.isOptionWithValue("-enterprise"))
                    this.setEnterpriseId(ah.getNext());
                else if (ah.isOptionWithValue("-correlation"))
                    this.setCorrelationId(ah.getNext());
                else if (ah.isOptionWithValue("-bindingBreakType"))
                {
                    String bindType = ah.getNext();
                    // usage() always throws, so valueOf below only ever receives HARD or SOFT in
                    // some letter case.
                    if (!(bindType.equalsIgnoreCase("HARD") || bindType.equalsIgnoreCase("SOFT")))
                        CapabilityRequestUtil.usage("Not a valid binding break type,"
                                + "you must supply either 'HARD' or 'SOFT'"
                                + " as binding break type");
                    this.setBindingBreakType(
                            SharedConstants.BindingBreakType.valueOf(bindType.toUpperCase()));
                }
                else if (ah.isOptionWithValue("-bindingGracePeriodEnd"))
                {
                    this.setBindGracePeriodEnd(ah.getNext());
                    Timestamp currentTimeStamp = new Timestamp(
                            System.currentTimeMillis(),
                            SharedConstants.PropTimeUnits.MILLISECONDS);
                    // With HARD, the grace period end must already be past; with SOFT, it must be
                    // now or later. The check only sees a break type given earlier on the command
                    // line. If -bindingBreakType comes later or not at all, any time is accepted.
                    if (SharedConstants.BindingBreakType.HARD == this.bindingBreakType
                            && this.bindGracePeriodEnd.
                                    compareTo(currentTimeStamp) >= 0)
                        CapabilityRequestUtil.usage("You can supply an expired "
                                + "binding grace period timestamp only for 'HARD' "
                                + "binding break type.");
                    else if (SharedConstants.BindingBreakType.SOFT == this.bindingBreakType
                            && this.bindGracePeriodEnd.
                                    compareTo(currentTimeStamp) < 0)
                        CapabilityRequestUtil.usage("You cannot specify an "
                                + "expired binding grace period timestamp "
                                + "for 'SOFT' binding break type.");
                }
                else if (ah.isOption("-operation"))
                {
                    try
                    {
                        // The name is upper-cased first, so matching ignores case. Any failure,
                        // including an unknown name, becomes this usage message.
                        this.setRequestOperation(SharedConstants.RequestOperation.valueOf(ah.getNext().toUpperCase()));
                    }
                    catch (Exception e)
                    {
                        CapabilityRequestUtil.usage("Not a valid request operation.");
                    }
                }
                else if (ah.isOptionWithValues("-attr", 2))
                    this.addVendorAttribute(ah.getNext(), ah.getNext());
                else if (ah.isOptionWithValues("-selector", 2))
                    this.addFeatureSelectorAttribute(ah.getNext(), ah.getNext());
                else if (ah.isOptionWithValues("-custom", 2))
                    this.addVendorAttribute("FLX_DEVICE_ATTR_" + ah.getNext(), ah.getNext());
                else if (ah.isOptionWithValues("-header", 2))
                    this.addHeader(ah.getNext(), ah.getNext());
                else if (ah.isOption("-includeDictionary"))
                    this.setIncludeDictionary(true);
                else if (ah.isOptionWithValue("-includeDictionaryKey"))
                    this.addIncludeDictionaryKey(ah.getNext());
                else if (ah.isOptionWithValues("-status", 2))
                {
                    String status = ah.getNext();
                    String detail = ah.getNext();

                    try
                    {
                        // The enum name is matched exactly as given, without case folding.
                        // Anything else must parse as an integer status code.
                        statusList.add(SharedConstants.PropStatusCode.valueOf(status), detail);
                    }
                    catch (Exception e) // not an enum
                    {
                        try
                        {
                            statusList.add(Integer.parseInt(status), detail);
                        }
                        catch (NumberFormatException ex)
                        {
                            CapabilityRequestUtil.usage("Status code not a valid enum or integer: " + status);
                        }
                    }
                }
                else if (ah.isOption("-force"))
                    this.setForceResponse(true);
                else if (ah.isOption("-incremental"))
                    this.setIncremental(true);
                else if (ah.isOption("-buffer"))
                    this.setBufferResponse(true);
                else if (ah.isOption("-overage"))
                    this.setOverageControlEnabled(true);
                else if (ah.isOption("-ota"))
                {
                    // A borrow interval of 0 counts as unset and does not conflict with -ota.
                    if (this.borrowInterval > 0 || this.granularity != null)
                        CapabilityRequestUtil.usage("Cannot specify -ota with either -borrowInterval or -granularity.");
                    this.setOneTimeActivation(true);
                }
                else if (ah.isOption("-full"))
                    this.setFull(true);
                else if (ah.isOptionWithValue("-machine"))
                {
                    try
                    {
                        this.setMachineType(SharedConstants.MachineType.valueOf(ah.getNext().toUpperCase()));
                    }
                    catch (Exception e)
                    {
                        CapabilityRequestUtil.usage("Not a valid machine type.");
                    }
                }
                else if (ah.isOptionWithValue("-vmname"))
                    this.setVmName(ah.getNext());
                else if (ah.isOptionWithValues("-vmattr", 2))
                    this.addVmAttribute(ah.getNext(), ah.getNext());
                else if (ah.isOption("-requestAll"))
                    this.setRequestAll(true);
                else if (ah.getOption().startsWith("-"))
                    CapabilityRequestUtil.usage("Unknown option: " + ah.getOption());
                else if (StringUtil.isUrl(ah.getOption()))
                    urls.add(new URL(ah.getOption()));
                else
                    files.add(new File(ah.getOption()));
            }
        }
        catch (CapabilityRequestUtil.UsageException t)
        {
            // Must come before the Throwable catch, so a usage message passes through unchanged
            // instead of being wrapped as a problem with the current option.
            throw t;
        }
        catch (final Throwable t)
        {
            // Any other failure becomes a usage error naming the option being processed, such as
            // an int overflow from a long digit run or a malformed URL.
            CapabilityRequestUtil.usage("Problem processing " + ah.getOption() + " command line option:\n    " + ExceptionUtil.toString(t));
        }

        if (this.getHostIds().isEmpty())
            CapabilityRequestUtil.usage("You must supply a host ID with -host option.");
        // Loading an identity file also sets the publisher, so either -id or -publisher satisfies
        // this check.
        if (this.publisher == null)
            CapabilityRequestUtil.usage("You must supply a valid publisher identity with the -id option or the publisher\nname with the -publisher option.");
        // Giving neither flag is allowed, and processRequest may still mark the request as a
        // server one from the host type.
        if (this.isClient() && this.isServer())
            CapabilityRequestUtil.usage("You must specify only one of -client or -server options (or neither).");
        if (this.isIncludeDictionary() && this.getIncludeDictionaryKeys().size() > 0)
            CapabilityRequestUtil.usage("Cannot specify both -includeDictionary and -includeDictionaryKey.");
        // At most one file and at most one URL are allowed. When both are given, the request is
        // posted to the URL and the response is written to the file.
        if (files.size() > 1 || urls.size() > 1 || files.size() + urls.size() == 0)
            CapabilityRequestUtil.usage("Wrong number of files/URLs supplied.");

        // Only a non-empty list replaces one set earlier through setStatusList.
        if (statusList.size() > 0)
            this.setStatusList(statusList);
        if (urls.size() == 1)
            this.setUrl(urls.get(0));
        if (files.size() == 1)
            this.setOutputFile(files.get(0));
    }

    /**
     * Process the request that has been made, including signing it and
     * verifying its response.
     * 
     * @return whether or not the request was processed successfully
     * @throws IOException
     * @throws FlxException
     */
    public boolean processRequest() throws IOException, FlxException
    {
        if (!this.noStorage)
        {
            if (this.storageFile == null)
            {
                if (this.storageDir == null)
                    this.storageDir = new File(System.getProperty("user.home"), ".tellenixStore");
                if (!this.storageDir.exists())
                    this.storageDir.mkdirs();
                // The name comes from the first host ID only, so the list must be non-empty.
                // processArgs ensures this, but a caller that added no host ID gets an
                // IndexOutOfBoundsException here.
                final HostId hostId = this.hostIds.get(0); // Uses first host ID to generate name.
                // The file name prefers the identity record's publisher name. The request below
                // uses the publisher field, which a later setPublisher call may have changed.
                final String publisherName = this.id != null ? this.id.getPublisherName() : this.publisher;
                // Reads the server flag as it stands here, before the host-type check further down
                // can set it. For host ID value abc, publisher demo and a client request, the name
                // is abc,<type>,demo,client.properties, with the type's string form in the middle.
                final String propFileName = hostId.getValue() + ',' + hostId.getType() + ',' + publisherName + (this.server ? ",server" : ",client") + ".properties";
                // Kept in the field, so a later call on the same instance reuses this file without
                // deriving the name again.
                this.storageFile = new File(this.storageDir, propFileName);
            }

            final Properties store = new Properties();

            if (this.storageFile.exists())
            {
                // A reset deletes the file and leaves the store empty, so the time falls back to 0
                // and no stored UUID is picked up.
                if (this.resetStorage)
                    this.storageFile.delete();
                else
                    store.load(new FileInputStream(this.storageFile));
            }

            // -1 means no time was given. Any value of 0 or more, set through setLastUpdateTime or
            // -timestamp, wins over the stored one. A missing file or key yields 0. With storage
            // disabled the value stays -1 unless it is set directly or read from a response file.
            if (this.lastUpdateTime < 0)
                this.lastUpdateTime = Long.parseLong(store.getProperty("lastUpdateTime", "0"));
            String uuidStr = store.getProperty("uuid");
            // A stored UUID is used only when none was set through -uuid or setHostUUID.
            if (uuidStr != null && this.hostUUID == null)
                this.hostUUID = StringUtil.fromUUID(uuidStr);
        }

        // Runs after the storage lookup, so a response file's time replaces both a stored time and
        // an explicitly given one.
        if (this.responseFile != null)
        {
            try
            {
                final Record record = new Record();
                record.parseAll(new FileInputStream(this.responseFile));
                final Record.PropertyMap props = record.getProperties(0);
                // usage() throws inside this try, so the catch below reports that message again as
                // "Problem processing capability response file: ...".
                if (!props.isMessageType(SharedConstants.PropMessageType.CAPABILITY_RESPONSE))
                    CapabilityRequestUtil.usage("Not a capability response file: " + this.responseFile);
                final CapabilityResponseRecord resp = new CapabilityResponseRecord(props);
                this.lastUpdateTime = resp.getLastUpdateTime();
            }
            catch (final Exception e)
            {
                CapabilityRequestUtil.usage("Problem processing capability response file: " + e.getLocalizedMessage());
            }
        }

        // Signed with the client signer, which is null when no identity file was loaded.
        final CapabilityRequestRecord req = new CapabilityRequestRecord(this.clientSigner, this.publisher, this.lastUpdateTime);

        // Multiple host IDs may be set by the user.
        req.setSourceHostIds(this.hostIds);
        if (this.backupServerId != null)
        {
            req.setBackupServerId(this.backupServerId);
        }
        req.setMachineType(this.machType);
        if (this.vmInfo.size() > 0)
            req.setVmInfo(this.vmInfo);
        if (this.hostName != null && this.hostName.length() > 0)
            req.setHostName(this.hostName);
        if (this.hostType != null && this.hostType.length() > 0)
        {
            req.setHostType(this.hostType);
            // A host type of exactly FLX_SERVER, or one starting with "FNE Server/", marks the
            // request as a server one unless -client was given. This must stay before
            // req.setServer() below.
            if (!this.client && (this.hostType.equals("FLX_SERVER") || this.hostType.startsWith("FNE Server/")))
            	this.server = true;
        }
        // An explicit or stored UUID takes precedence, and the need-UUID flag is sent only when
        // there is none.
        if (this.hostUUID != null)
            req.setHostUUID(this.hostUUID);
        else if (this.needUUID)
            req.setNeedUUID();
        // Sent after the host-type check above may have changed the flag.
        req.setServer(this.server);
        if (this.identity != null && this.identity.length() > 0)
            req.setIdentityName(this.identity);
        // Zero means no instance was requested, so nothing is sent.
        if (this.serverInstance > 0)
            req.setServerInstance(this.serverInstance);
        if (this.forceResponse)
            req.setResponseForced(true);
        if (this.incremental)
            req.setIncremental(true);
        if (this.needBuffer)
            req.setBufferResponseNeeded(true);
        if (this.oneTimeActivation)
            req.setOneTimeActivation(true);
        if (this.overageControl)
            req.setOverageControlEnabled(true);
        if (this.activationIdList.size() > 0)
            req.setActivationIds(this.activationIdList);
        if (this.featureList.size() > 0)
            req.setDesiredFeatures(this.featureList.toArray(new FeatureInfo[this.featureList.size()]));
        // An interval of 0 is not sent, while the granularity is passed on even when null.
        if (this.borrowInterval > 0)
            req.setBorrowInterval(this.borrowInterval);
        req.setBorrowGranularity(this.granularity);
        if (this.dict.size() > 0)
            req.setVendorDictionary(this.dict);
        if (this.featureSelectors.size() > 0)
            req.setFeatureSelectorDictionary(this.featureSelectors);
        // The whole-dictionary flag wins over a key list. processArgs rejects giving both.
        if (this.includeDictionary)
            req.setIncludeVendorDictionary(this.includeDictionary);
        else if (this.includeDictionaryKeys.size() > 0)
            req.setVendorDictionaryKeys(this.includeDictionaryKeys.toArray(new String[this.includeDictionaryKeys.size()]));
        if (this.statusList != null)
            req.setStatusList(this.statusList);
         if (this.requestorId != null)
            req.setRequestorId(this.requestorId);
        if (this.acquisitionId != null)
            req.setAcquisitionId(this.acquisitionId);
        if (this.enterpriseId != null)
            req.setEnterpriseId(this.enterpriseId);
        req.setTrusted(this.trusted);
        if (this.correlationId != null)
            req.setCorrelationId(this.correlationId);
        req.setRequestOperation(this.requestOp);
        if (this.requestTime != null)
            req.setMessageTime(this.requestTime);
        if (this.bindGracePeriodEnd != null)
            req.setBindingGracePeriodEnd(this.bindGracePeriodEnd);
        if (this.bindingBreakType != null)
            req.setBindingBreakType(this.bindingBreakType);
        if (this.requestAll)
            req.setRequestAll(true);

        // With no URL, the request is only written to the output file. processArgs guarantees that
        // one of the two is set.
        if (this.url == null)
            req.write(new FileOutputStream(this.outputFile));
        else
        {
            HttpURLConnection conn = null;

            try
            {
                conn = (HttpURLConnection)this.url.openConnection();
                // Enabling output makes HttpURLConnection send the request as a POST.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                // Headers are set after the content type, so a -header named Content-Type replaces
                // it. Values pass through encodeHttpHeader first.
                for (final Map.Entry<String, String> entry : this.headerProps.entrySet())
                    conn.setRequestProperty(entry.getKey(), StringUtil.encodeHttpHeader(entry.getValue()));

                req.write(conn.getOutputStream());
            }
            catch (final Exception e)
            {
                // Nothing is written to the output or failed file when sending fails.
                System.err.println("Problem sending request to server:\n    " + e.getLocalizedMessage());
                return false;
            }

            final Record response = new Record();
            boolean failed = false;
            LoggingInputStream ls = null;

            try
            {
                final int code = conn.getResponseCode();
                // A 404 or 503 is reported without reading the body. The output file is still
                // written below before the method returns false.
                if (code == HttpURLConnection.HTTP_NOT_FOUND)
                {
                    System.err.println("URL not found on server: " + this.url);
                    failed = true;
                }
                else if (code == HttpURLConnection.HTTP_UNAVAILABLE)
                {
                    System.err.println("Service unavailable");
                    failed = true;
                }
                else
                {
                    // HttpURLConnection throws from getInputStream for status 400 and above, so
                    // those bodies are read from the error stream. They are still parsed as a
                    // record and still go through the signature check below.
                    ls = new LoggingInputStream(code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream(), 10000);
                    response.parseAll(ls);
                }
            }
            catch (final Exception e)
            {
                failed = true;
                final byte[] data = ls == null ? null : ls.getLoggedData();
                // A parse failure whose first two logged bytes are both above 31 is treated as a
                // text body, such as an error page, rather than a broken binary record. Java bytes
                // are signed, so any byte of 128 or more reads as negative and fails the test. The
                // rest of the stream is drained so the printed text is complete.
                if (data != null && data.length >= 2 && data[0] > 31 && data[1] > 31)
                {
                    // read() returns -1 at end of stream, but this loop also stops at a zero byte,
                    // so text after a zero byte is never read or printed.
                    while (ls.read() > 0)
                        ; // Consume
                    System.err.println("Got unexpected text response:\n" + new String(ls.getLoggedData()));
                }
                else
                    System.err.println("Problem getting response:\n    " + e.getLocalizedMessage());
            }

            // Written even after a failed exchange, so the output file may hold an empty or partly
            // parsed record.
            if (this.outputFile != null)
                response.write(new FileOutputStream(this.outputFile));

            if (failed)
                return false;

            Record.PropertyMap props = null;

            // A response with no records counts as success and skips both the signature check and
            // the storage update.
            if (response.getRecordCount() == 0)
            {
                System.out.println("Null response received.");
                return true;
            }
            else
                props = response.getProperties(0);

            SignatureStatus sigStatus;

            // Back-office verification is tried first, then client-server verification with the
            // server signature source. Both signers are null when no identity file was loaded, so
            // any signed response then ends up as an invalid signature.
            if (!response.haveSignature())
                sigStatus = SignatureStatus.NOT_SIGNED;
            else if (this.backOfficeSigner != null && response.isSignatureValid(this.backOfficeSigner))
                sigStatus = SignatureStatus.VALID_BACK_OFFICE;
            else if (this.serverSigner != null && response.isSignatureValid(this.serverSigner, SharedConstants.PropSigSource.SERVER))
                sigStatus = SignatureStatus.VALID_CLIENT_SERVER;
            else
                sigStatus = SignatureStatus.INVALID_SIGNATURE;

            // Only the two valid-signature states count as success. An unsigned response fails
            // just like a bad signature.
            failed = !sigStatus.isSuccess();
            // The failed file is written only for signature failures; transport and parse failures
            // have already returned without writing it.
            if (failed && this.failedFile != null)
                response.write(new FileOutputStream(this.failedFile));

            // With no output file, the whole response is printed unless quiet, and always when the
            // signature check failed. The class lock keeps the blank line, status line and record
            // from several instances in one JVM from interleaving. With an output file, only the
            // status line is printed, and quiet suppresses it.
            if (this.outputFile == null && (!this.quiet || failed))
            {
                synchronized (CapabilityRequestUtil.class)
                {
                    System.out.println();
                    System.out.println(sigStatus.getMessage());
                    response.print(System.out, this.format);
                }
            }
            else if (!this.quiet)
                System.out.println(sigStatus.getMessage());
            if (failed)
                return false;

            // Only a capability response message updates storage. Any other message type leaves
            // the stored time as it was.
            if (this.storageFile != null && CapabilityResponseRecord.isValidMessageType(props))
            {
                final CapabilityResponseRecord resp = new CapabilityResponseRecord(props);

                // Save the time-stamp only if there are no host creation or host ID errors.
                final StatusList list = resp.getStatusList();
                boolean exists = true;
                
                if (list != null)
                {
                    for (final StatusList.Item item : list.getAll())
                    {
                        // Either of these statuses skips the save. Codes are compared by their
                        // numeric IDs.
                        if (item.getStatus().getId() == SharedConstants.PropStatusCode.HOST_CREATE_FAILED.getId() ||
                            item.getStatus().getId() == SharedConstants.PropStatusCode.HOST_ID_INVALID.getId())
                        {
                            exists = false;
                            break;
                        }
                    }
                }
                if (exists)
                {
                    // A fresh Properties replaces the whole file, so a UUID stored earlier is
                    // dropped when this response carries none.
                    final Properties store = new Properties();

                    store.setProperty("lastUpdateTime", Long.toString(resp.getLastUpdateTime()));
                    if (resp.getHostUUID() != null)
                        store.setProperty("uuid", StringUtil.toUUID(resp.getHostUUID()));
                    final FileOutputStream sos = new FileOutputStream(this.storageFile);
                    store.store(sos, "untrusted storage");
                    sos.close();
                    // Returns to the "not given" marker, so another call on this instance reads
                    // the time from storage again instead of reusing the field.
                    this.lastUpdateTime = -1;
                }
            }
        }

        return true;
    }

    /** Signer status values for verifying a signature for a response */
    private static enum SignatureStatus
    {
        /**
         * The success flag decides whether processRequest saves the response time and returns
         * true.
         */
        NOT_SIGNED("Response is not signed.", false),
        INVALID_SIGNATURE("Response has invalid signature.", false),
        VALID_BACK_OFFICE("Response has valid back-office signature", true),
        VALID_CLIENT_SERVER("Response has valid client-server signature.", true);

        /** Our message we want to display to the end user. */
        private String message;
        /** Whether or not we succeeded or not. */
        private boolean success;

        /**
         * Constructor for each enum type.
         * 
         * @param message the message we want to display for the end user.
         * @param success whether or not we succeeded or failed at signing.
         */
        private SignatureStatus(final String message, final boolean success)
        {
            this.message = message;
            this.success = success;
        }

        /**
         * @return the message we want displayed to the end user
         */
        public String getMessage()
        {
            return this.message;
        }

        /**
         * @return whether or not we succeeded or failed
         */
        public boolean isSuccess()
        {
            return this.success;
        }
    }

    /**
     * Adds an attribute to be saved with the dictionary based on whether or not we can parse it
     * into an integer. If the value isn't an integer, we'll just put it in as a string.
     * 
     * @param dict the dictionary we should be adding to
     * @param key the key we need to put in the dictionary
     * @param value the value we need to put in the dictionary.
     */
    private static void addAttribute(final Dictionary dict, final String key, final String value)
    {
        try
        {
            // Values that parse as an int are stored as integers: "42" and "+42" both become 42,
            // and "007" becomes 7. "3000000000" overflows int and, like "4.5", is stored as a
            // string.
            dict.setIntValue(key, Integer.parseInt(value));
        }
        catch (final NumberFormatException e)
        {
            dict.setStringValue(key, value);
        }
    }

    /**
     * Throws a UsageException.
     * 
     * @param message the message we should include in the exception
     */
    private static void usage(final String message)
    {
        CapabilityRequestUtil.usage(message, false);
    }

    /**
     * Throws a new UsageException.
     * 
     * @param message the message we should print out.
     * @param full whether we should print out the whole usage.
     */
    private static void usage(final String message, boolean full)
    {
        // Always throws, so every call ends the current path; code after a usage() check runs only
        // when the check passed.
        throw new CapabilityRequestUtil.UsageException(message, full);
    }

    /**
     * Prints the exception that occurred in processing the arguments and prints
     * out the usage information to the error output stream.
     * 
     * @param e the exception that should be printed out
     */
    private static void usage(final CapabilityRequestUtil.UsageException e)
    {
        // Prints the message first, then the short synopsis, and the option details only when full
        // usage was asked for.
        System.err.println(e.getMessage());
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    caprequestutil -help | [-idtype id-type] -host host-id");
        System.err.println("                   [-id id-file | -publisher name -identity identity-name]");
        System.err.println("                   [-name host-name] [-type host-type] [-server | -client]");
        System.err.println("                   [-serverInstance instance-number] [-attr key value]");
        System.err.println("                   [-selector key value] [-custom key value] [-header name value]");
        System.err.println("                   [-uuid host-uuid | -needuuid] [-machine machine-type]");
        System.err.println("                   [-vmname name] [-vmattr key value] [-force] [-incremental]");
        System.err.println("                   [-ota] [-timestamp seconds | -response file | -storage file |");
        System.err.println("                    -storageDir dir | -resetStorage | -noStorage]");
        System.err.println("                   [-buffer] [-full] [-activate activation-id [copies] ...]");
        System.err.println("                   [-includeDictionary] [-feature name version [count] ...]");
        System.err.println("                   [-includeDictionaryKey key ...] [-status code detail] ");
        System.err.println("                   [-borrowInterval int [-granularity gran] ] [-overage]");
        System.err.println("                   [-requestor requestor-id] [-acquisition acquisition-id]");
        System.err.println("                   [-enterprise enterprise-id] [-correlation correlation-id]");
        System.err.println("                   [-bindingGracePeriodEnd bindingGracePeriodEnd]");
         System.err.println("                   [-bindingBreakType bindingBreakType] [-operation op-type] ");
       System.err.println("                   [-backupServerId backup-server-id] [-requestAll]");
        System.err.println("                   [-requestTime request-time]");
        System.err.println();
        if (e.isFull())
        {
            System.err.println("where:");
            System.err.println();
            System.err.println("    -help               Prints this help information and exits.");
            System.err.println();
            System.err.println("    -id id-file         File containing publisher client identity.");
            System.err.println();
            System.err.println("    -publisher name     The publisher name (if no identity supplied).");
            System.err.println();
            System.err.println("    -identity name      The identity name (if no identity supplied).");
            System.err.println();
            System.err.println("    -idtype id-type     The host ID type, defaults to string if never specified.");
            System.err.println("                        This option may be specified multiple times.  The type");
            System.err.println("                        applies to subsequent -host options and for the first ");
            System.err.println("                        -idtype instance, it also applies to any prior -host");
            System.err.println("                        options. Supported ID types are:");
            System.err.println();
            System.err.println(HostId.getSupportedIdTypeNames("                           ", 80).toLowerCase());
            System.err.println();
            System.err.println("                        The type name specified can be shortened as");
            System.err.println("                        long as it remains unambiguous.");
            System.err.println();
            System.err.println("    -host host-id       The host (or transaction) ID.  May be specified");
            System.err.println("                        multiple times.");
            System.err.println();
            System.err.println("    -name host-name     The host name (or alias).");
            System.err.println();
            System.err.println("    -type host-type     The host type.");
            System.err.println();
            System.err.println("    -uuid host-uuid     The host UUID.");
            System.err.println();
            System.err.println("    -needuuid           Set need UUID flag in request, indicating the server");
            System.err.println("                        should supply a host UUID in the response.");
            System.err.println();
            System.err.println("    -client             Mark the request as coming from a client.");
            System.err.println("                        Defaults to true unless -type specified as FLX_SERVER");
            System.err.println("                        or as a value starting with 'FNE Server/'");
            System.err.println();
            System.err.println("    -server             Mark the request as coming from a server.");
            System.err.println("                        Defaults to false unless -type specified as FLX_SERVER");
            System.err.println("                        or as a value starting with 'FNE Server/'");
            System.err.println();
            System.err.println("    -serverInstance instance-number");
            System.err.println("                        The target license server instance numeric value on the");
            System.err.println("                        client. If echoed back in the capability response this");
            System.err.println("                        will help assure processing of the capability response");
            System.err.println("                        into the correct trusted storage location. Ignored by");
            System.err.println("                        back-office servers.");
            System.err.println();
            System.err.println("    -timestamp seconds  The time-stamp to use in the message.  If not");
            System.err.println("                        specified then the system time (in seconds since");
            System.err.println("                        midnight January 1, 1970 UTC) will be used.");
            System.err.println();
            System.err.println("    -storage file       A .properties file containing the time-stamp to");
            System.err.println("                        use in the message (0 will be used if the file");
            System.err.println("                        does not contain a timestamp or does not exist).");
            System.err.println("                        The contents of the file will be updated with a new");
            System.err.println("                        timestamp if a valid response is received.");
            System.err.println();
            System.err.println("    -storageDir dir     A directory where .properties files containing the");
            System.err.println("                        time-stamp to use in the message will be placed. If the");
            System.err.println("                        directory does not exist it will be creted.  The files");
            System.err.println("                        will be named based on the publisher name, host ID,");
            System.err.println("                        ID type and server/client.  The .properties files in");
            System.err.println("                        the directory are handled as they are for the -storage");
            System.err.println("                        option.  The default storage directory is");
            System.err.println("                        ${user.home}/.tellenixStore.");
            System.err.println();
            System.err.println("    -resetStorage       Discard any saved properties for this host in the.");
            System.err.println("                        storage file.");
            System.err.println();
            System.err.println("    -noStorage          Don't use default storage directory (response time will");
            System.err.println("                        not be saved).");
            System.err.println();
            System.err.println("    -response file      An existing capability response file containing the");
            System.err.println("                        time-stamp to be used in the message.  This is useful");
            System.err.println("                        when testing offline use cases");
            System.err.println();
            System.err.println("    -force              Set the force response flag.");
            System.err.println();
            System.err.println("    -incremental        Set the incremental flag.");
            System.err.println();
            System.err.println("    -ota                Set the one-time activation flag.");
            System.err.println();
            System.err.println("    -buffer             Set the buffer response needed flag.");
            System.err.println();
            System.err.println("    -full               If specified show all properties, when printing the");
            System.err.println("                        result, otherwise exclude uninteresting properties.");
            System.err.println();
            System.err.println("    -activate activation-id [copies] [partial]");
            System.err.println("                        A activation id to add to the request.  This");
            System.err.println("                        option may be specified multiple times.");
            System.err.println("                        An optional number of copies may be given and");
            System.err.println("                        defaults to 1 if omitted.");
            System.err.println("                        An optional partial flag may be given and");
            System.err.println("                        defaults to false if omitted.");
            System.err.println();
            System.err.println("    -feature name version [count] [partial]");
            System.err.println("                        A desired feature to add to the request.  This");
            System.err.println("                        option may be specified multiple times.");
            System.err.println("                        An optional feature count may be given and");
            System.err.println("                        defaults to 1 if omitted.");
            System.err.println("                        An optional partial flag may be given and");
            System.err.println("                        defaults to false if omitted.");
            System.err.println();
            System.err.println("    -borrowInterval int The borrow interval override.");
            System.err.println();
            System.err.println("    -granularity gran   The borrow interval granularity: day, hour, minute.");
            System.err.println("                        or second.");
            System.err.println();
            System.err.println("    -overage            Set the overage conrol enabled flag.");
            System.err.println();
            System.err.println("    -attr key value     A key-value pair to add to the vendor dictionary.");
            System.err.println("                        This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -selector key value");
            System.err.println("                        A key-value pair to add to the feature-selectors dictionary.");
            System.err.println("                        This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -custom key value   A custom host attribute value pair to add to the");
            System.err.println("                        vendor dictionary.  Key will be prefixed with");
            System.err.println("                        required 'FLX_DEVICE_ATTR_' for custom host attributes.");
            System.err.println("                        This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -header name value  An HTTP header property to set on the request.");
            System.err.println("                        This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -includeDictionary");
            System.err.println("                        Indicates that the client is interested in");
            System.err.println("                        receiving the entire vendor dictionary in");
            System.err.println("                        capability responses from a license server.");
            System.err.println();
            System.err.println("    -includeDictionaryKey key");
            System.err.println("                        Sets one vendor dictionary key that the client");
            System.err.println("                        is interested in receiving in capability");
            System.err.println("                        responses from a license server.");
            System.err.println("                        This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -status code detail A status code/detail pair to add to the status list.");
            System.err.println("                        This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -machine mach-type  The machine type: unknown, physical or virtual.");
            System.err.println("                        Defaults to unknown if not specified.");
            System.err.println();
            System.err.println("    -vmname name        The VM name; only relevant if machine type is");
            System.err.println("                        virtual.");
            System.err.println();
            System.err.println("    -vmattr key value   A key-value pair to add to the VM info dictionary.");
            System.err.println("                        This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -requestor requestor-id");
            System.err.println("                        The requestor ID to use for this request.");
            System.err.println("                        If not specified, none will be included.");
            System.err.println();
            System.err.println("    -acquisition acquisition-id");
            System.err.println("                        The acquisition ID to use for this request.");
            System.err.println("                        If not specified, none will be included.");
            System.err.println();
            System.err.println("    -enterprise enterprise-id");
            System.err.println("                        The enterprise ID to use for this request.");
            System.err.println("                        If not specified, none will be included.");
            System.err.println();
            System.err.println("    -correlation correlation-id");
            System.err.println("                        The correlation ID to use for this request.");
            System.err.println("                        If not specified, none will be included unless");
            System.err.println("                        the application type is trusted_saas in which");
            System.err.println("                        case a version 4 UUID will be used.");
            System.err.println();
            
            System.err.println("    -bindingBreakType bindingBreakType");
            System.err.println("                        Binding break Type (SOFT/HARD) to use for this request.");
            System.err.println();
            System.err.println("    -bindingGracePeriodEnd bindingGracePeriodEnd");
            System.err.println("                        Binding Grace period end timestamp to use. ");
            System.err.println();
           System.err.println("    -backupServerId backup-server-id");
           System.err.println("                        Backup server host ID. ");
           System.err.println();
           System.err.println("    -requestAll\t\tSet requestAll flag for this request, indicating the ");
            System.err.println("                        client is requesting all versions and all features");
            System.err.println("                        from the server.This option is only compatible with");
            System.err.println("                         -preview option.");
            System.err.println();
            System.err.println("    -operation op-type  The type of request operation: request, report");
            System.err.println("                        undo or preview.  Defaults to request if not specified.");
            System.err.println();
            System.err.println("    -requestTime request-time");
            System.err.println("                        The request time to use.  If not specified, defaults");
            System.err.println("                        to the time the request is created.");
            System.err.println();
            System.err.println("    request-file        Output binary request file.");
            System.err.println();
            System.err.println("    server-url          URL of back-office or license server. The request");
            System.err.println("                        will be POSTed to this URL and the response received");
            System.err.println("                        will be parsed and the signature verified.");
            System.err.println();
            System.err.println("    response-file       Output binary response file.  If no output file is");
            System.err.println("                        specified the response will be printed.");
            System.err.println();
            System.err.println("    Timestamp options can alternatively be specified as 'm/d/y' or");
            System.err.println("    'm/d/y h:m (AM|PM)'.  In some locales the date will be interpreted");
            System.err.println("    as d/m/y.  The month is specified as a number, not a month name.");
        }
        else
            System.err.println("   Use -help option to get full option descriptions.");
    }

    /** 
     * Exception class to be used to indicate when a usage exception has occurred
     * for processing the client request. 
     */
    private static class UsageException extends RuntimeException
    {
        /** Whether the full usage should be printed */
        private boolean full;

        /**
         * Creates a new UsageException with the given message.
         * 
         * @param message the message to be set
         * @param full whether the usage should be displayed in full
         */
        public UsageException(final String message, boolean full)
        {
            super(message);
            this.full = full;
        }

        /**
         * @return whether the full usage information should displayed 
         */
        public boolean isFull()
        {
            return full;
        }
    }

    /** Last time modified */
    private long lastUpdateTime = -1;

    /** Host name */
    private String hostName;

    /** Host Type */
    private String hostType;

    /** Host UUID */
    private byte[] hostUUID;

    /** Whether or not the UUID is needed */
    private boolean needUUID;

    /** Host ID */
    private List<HostId> hostIds = new LinkedList<>();
    
    /** The machine type */
    private SharedConstants.MachineType machType = SharedConstants.MachineType.UNKNOWN;

    /** Dictionary for information about the VM */
    private Dictionary vmInfo = new Dictionary();
    
    /** Vendor dictionary and feature selector dictionary. */
    private Dictionary dict = new Dictionary();
    private Dictionary featureSelectors = new Dictionary();
    
    /** Map for various HTTP headers. */
    private Map<String, String> headerProps = new HashMap<>();
    
    /** Whether or not we are dealing in a trusted environment. */
    private boolean trusted;
    
    /** The status we're currently in. */
    private StatusList statusList;
    
    /** Publisher identity record */
    private PublisherIdentityRecord id;
    
    /** Signers */
    private Signer clientSigner;
    /**
     * These two signers only verify responses, and are null when no identity was loaded.
     */
    private Signer backOfficeSigner;
    private Signer serverSigner;

    /** Publisher name */
    private String publisher;

    /** Identity name */
    private String identity;
    
    /** Whether or not we're some sort of server. */
    private boolean server;
    
    /** Whether or not the request is a client request. */
    private boolean client;
    
    /** Our server instance value. */
    private int serverInstance;

    // Flags
    /** Forced response */
    private boolean forceResponse;
    
    /** Whether or not the request is incremental. */
    private boolean incremental;
    
    /** Whether or not the response will need to be buffered. */
    private boolean needBuffer;
    
    /** Whether or not the request is for a one-time activation. */
    private boolean oneTimeActivation;
    
    /** Whether or not the request is overage controled. */
    private boolean overageControl;
    
    /** The licenses we are requesting */
    private ArrayList<ActivationId> activationIdList = new ArrayList<>();
    
    /** The features that we are requesting. */
    private ArrayList<FeatureInfo> featureList = new ArrayList<>();

    // End flags
    
    /** The borrow interval we are requesting */
    private int borrowInterval;
    
    /** The granularity we are requesting */
    private SharedConstants.ExpirationUnits granularity;
    
    /** Whether the dictionary is included in the dataset. */
    private boolean includeDictionary;
    
    /** The keys for the dictionary that are included. */
    private ArrayList<String> includeDictionaryKeys = new ArrayList<>();

    /**
     * A null value leaves that ID out of the request.
     */
    private String requestorId               = null;
    private String acquisitionId     = null;
    private String enterpriseId     = null;
    private String correlationId     = null;

    /** The operation we are going to request */
    private SharedConstants.RequestOperation requestOp = SharedConstants.RequestOperation.REQUEST;
    
    /** The time we should perform the request. */
    private Timestamp requestTime;
    
    /** How our print format should be formed. */
    private Record.PrintFormat format = new Record.PrintFormat(Record.PrintMode.COMPACT);

    /** The URL of server we are working with. */
    private URL url;
    
    /** The output file we need to put our information into. */
    private File outputFile;

    /** The file that the failed response should be put into. */
    private File failedFile;
    
    /** Whether output should be suppressed. */
    private boolean quiet;

    /** Binding related information. */
    private Timestamp bindGracePeriodEnd;
    /**
     * Null means no break type is sent and the grace-period check in processArgs is skipped.
     */
    private SharedConstants.BindingBreakType bindingBreakType = null;

    /** The backup server's host ID. */
    private HostId backupServerId = null;

    // State of the last request/response storage
    
    /** Where our request and response information is stored. */
    private File storageDir;
    
    /** The properties file holding the last update time and host UUID. */
    private File storageFile;
    
    /** Whether storage is disabled. */
    private boolean noStorage;
    
    /** Whether the storage should be reset. */
    private boolean resetStorage;
    
    /** The capability response file we are working on. */
    private File responseFile;

    /** Whether the client request is requesting all versions and all options. */
    private boolean requestAll;
}
