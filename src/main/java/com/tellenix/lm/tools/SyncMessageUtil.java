/*
 * Builds one signed synchronization message from command-line options or setter calls, then either
 * writes it to a file or posts it to a URL and checks the reply. processArgs reads the arguments
 * left to right. Global options fill fields, while per-client options attach to the ClientSync
 * created by the most recent -client option. processMessage then merges state from an optional
 * storage file, assembles a SyncMessageRecord from the fields and sends it. Command-line problems
 * are thrown as UsageException, which main turns into a usage listing and exit status 1. When the
 * server answers with an acknowledgment, the new sync time, units and host UUID are written back
 * to the storage file for the next run.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.ClientSync;
import com.tellenix.lm.binary.Dictionary;
import com.tellenix.lm.binary.FeatureActivationSummary;
import com.tellenix.lm.binary.FeatureSync;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.MeteredFeature;
import com.tellenix.lm.binary.MeteredUsageSummary;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.binary.SyncAcknowledgmentRecord;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 *  Utility to generated and process synchronization messages.
 *
 */
public class SyncMessageUtil {

    // General options
    private Map<String, String> headerProps = new HashMap<String, String>();
    /**
     * The publisher name is required by processArgs; it comes from -publisher or from the identity
     * file. The identity name comes only from an identity file and is sent only when non-empty.
     */
    private String publisher, identity;

    /**
     * Required source host ID. It is copied into each ClientSync as its server ID when that client
     * is created, so it must be set before any -client option to reach them. The exact value
     * "BACK_OFFICE" makes processMessage sign as the back office.
     */
    private String source;
    /**
     * Type of the source ID. It is also copied into each ClientSync at creation, so it too must
     * precede -client.
     */
    private SharedConstants.HostIdType sourceIdType = SharedConstants.HostIdType.STRING;

    /**
     * The message target, which defaults to the back office.
     */
    private String target = "BACK_OFFICE";
    private SharedConstants.HostIdType targetIdType = SyncMessageRecord.BACK_OFFICE_ID_TYPE;

    /**
     * Host UUID bytes placed in the message. A value loaded from the storage file replaces one
     * given on the command line, and when set it wins over needUUID.
     */
    private byte[] hostUUID;

    /**
     * Asks the server to supply a host UUID. It is honoured only when hostUUID is null.
     */
    private boolean needUUID;

    /**
     * Both signers are built from the identity file and stay null when only a publisher name was
     * given. The back-office signer is chosen when source is "BACK_OFFICE", otherwise the server
     * signer is used. Both are tried when verifying a response.
     */
    private Signer backOfficeSigner, serverSigner;

    /**
     * Intervals are in seconds: 7 * 24 * 60 * 60 = 604800 for borrow.
     */
    private int borrowInterval = 7 * 24 * 60 * 60; // 7 days
    /**
     * 24 * 60 * 60 = 86400 seconds.
     */
    private int renewInterval = 24 * 60 * 60; // 1 day

    /**
     * The storage file holds sync state across runs. The message file is the output when no URL is
     * given, and the response file receives the raw reply when a URL is given.
     */
    private File storageFile, messageFile, responseFile;
    /**
     * When set, the message is posted here instead of being written to messageFile.
     */
    private URL url;

    /**
     * Clients in insertion order. Each ClientSync is added as soon as -client is seen and keeps
     * being mutated by later options, so the list holds live references.
     */
    private List<ClientSync> clients = new LinkedList<>();

    /**
     * Units applied to timestamps parsed after they are set and to each client's default update
     * time. A units value in the storage file replaces this field inside processMessage.
     */
    private SharedConstants.PropTimeUnits units = SharedConstants.PropTimeUnits.MICROSECONDS;
    /**
     * lastSyncTime stays null unless -synctime or a storage file provides it. The deleted-range
     * bounds are sent only when non-null.
     */
    private Timestamp lastSyncTime = null, deletedStartTime, deletedEndTime;
    /**
     * Zero means "not set", and in that case no deleted count is placed in the message.
     */
    private int deletedCount;
    /**
     * When null, the message keeps whatever version SyncMessageRecord chooses.
     */
    private SharedConstants.SyncVersion syncVersion;
    /**
     * Summaries are copied into the message in the order added; duplicates are kept.
     */
    private List<FeatureActivationSummary> otaSummaries = new LinkedList<>();
    private List<MeteredUsageSummary> usageSummaries = new LinkedList<>();


    /**
     *  Program entry point.
     * @param args command line arguments.
     * @throws Exception error in processing.
     */
    public static void main(String [] args) throws Exception {
        // Runs argument parsing and then message processing on one instance, since processMessage
        // reads the fields that processArgs filled.
        SyncMessageUtil smu = new SyncMessageUtil();

        try {
            // Any argument error, including -help, leaves this call as a UsageException.
            smu.processArgs(args);

            // Check for errors
            if (!smu.processMessage()) {
                // processMessage reports failures by returning false after printing to stderr,
                // which becomes exit status 1.
                System.exit(1);
            }
        } catch (UsageException e) {
            // Prints the message and synopsis, plus the full option descriptions when the
            // exception was raised by -help.
            usage(e);
            System.exit(1);
        }
    }

    /**
     *  Load an identity file.
     * @param idFile the identity file.
     * @throws FlxException error in loading
     */
    public void setIdentityFile(File idFile) throws FlxException {
        // A missing file raises UsageException before any reading is attempted, whichever caller
        // made the call.
        if (!idFile.exists()) {
            usage("Identity file does not exist: " + idFile.getPath());
        }
        // Normal processing
        try (FileInputStream is = new FileInputStream(idFile)) {
            // The whole identity record is parsed from the stream, which try-with-resources closes
            // even on failure.
            PublisherIdentityRecord id = new PublisherIdentityRecord();
            id.parseAll(is);
            identity = id.getName();
            // Goes through setPublisher, so a later -publisher option can still replace the name
            // taken from the identity.
            setPublisher(id.getPublisherName());
            // Two signers are derived from the same identity: one for back-office signing and one
            // for client-server signing.
            backOfficeSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);
            serverSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.CLIENT_SERVER);
        } catch (Exception e) {
            // Every failure in parsing or signer creation is reported as one FlxException with key
            // "flxErr.signer.create". Inside processArgs this is caught again and turned into a
            // usage error.
            throw new FlxException(e, "flxErr.signer.create");
        }
    }

    /**
     *  set the publisher name.
     * @param publisher the name
     */
    public void setPublisher(String publisher) {
        // Last call wins, so the order of -id and -publisher decides which name is used.
        this.publisher = publisher;
    }

    /**
     *  Set the storage file.
     * @param storageFile the name.
     * @see #storageFile
     */
    public void setStorageFile(File storageFile) {
        this.storageFile = storageFile;
    }

    /**
     *  Set the message file.
     * @param messageFile the name.
     * @see #messageFile
     */
    public void setMessageFile(File messageFile) {
        this.messageFile = messageFile;
    }

    /**
     *  Set the response file.
     * @param responseFile the name.
     * @see #responseFile
     */
    public void setResponseFile(File responseFile) {
        this.responseFile = responseFile;
    }

    /**
     *  Set the URL.
     * @param url the URL.
     * @see #url
     */
    public void setUrl(URL url) {
        this.url = url;
    }

    /**
     *  Add an arbitrary header property to use when posting sync messages.
     * @param name the property name.
     * @param value the value.
     */
    public void addHeader(String name, String value) {
        // Headers are applied only when posting to a URL. A repeated name replaces the earlier
        // value because the map is keyed by name.
        headerProps.put(name, value);
    }

    /**
     *  Set the source identifier.
     * @param source the source identifier.
     * @see #source
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     *  Set the source identifier type.
     * @param sourceIdType the source identifier type.
     * @see #sourceIdType
     */
    public void setSourceIdType(SharedConstants.HostIdType sourceIdType) {
        this.sourceIdType = sourceIdType;
    }

    /**
     *  Set the target identifier.
     * @param target the target identifier.
     * @see #target
     */
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     *  Set the target identifier type.
     * @param targetIdType the target identifier type.
     * @see #targetIdType
     */
    public void setTargetIdType(SharedConstants.HostIdType targetIdType) {
        this.targetIdType = targetIdType;
    }

    /**
     *  Set the host UUID.
     * @param hostUUID the host UUID or null to clear.
     * @see #hostUUID
     */
    public void setHostUUID(byte [] hostUUID) {
        // processMessage overwrites this when the storage file holds a uuid entry.
        this.hostUUID = hostUUID;
    }

    /**
     *  set the need UUID flag.
     * @param needUUID need UUID flag value.
     * @see #needUUID
     */
    public void setNeedUUID(boolean needUUID) {
        this.needUUID = needUUID;
    }

    /**
     *  Set the borrow interval.
     * @param borrowInterval the borrow interval.
     * @see #borrowInterval
     */
    public void setBorrowInterval(int borrowInterval) {
        // The value is in seconds and goes into the message unchanged.
        this.borrowInterval = borrowInterval;
    }

    /**
     *  Set the renew interval.
     * @param renewInterval the renew interval.
     * @see #renewInterval
     */
    public void setRenewInterval(int renewInterval) {
        this.renewInterval = renewInterval;
    }

    /**
     *  Set the time-stamp units.
     * @param units the time-stamp units.
     * @see #units
     */
    public void setUnits(SharedConstants.PropTimeUnits units) {
        // Changes only timestamps created after this call. Values already parsed keep the units
        // they were built with.
        this.units = units;
    }

    /**
     *  Set the last synchronization time-stamp.
     * @param lastSyncTime the last synchronization time-stamp.
     */
    public void setLastSyncTime(Timestamp lastSyncTime) {
        // A storage file replaces this value in processMessage, reading 0 when the file has no
        // lastSyncTime entry.
        this.lastSyncTime = lastSyncTime;
    }

    /**
     *  Set the deleted start time-stamp.
     * @param deletedStartTime the deleted start time-stamp.
     */
    public void setDeletedStartTime(Timestamp deletedStartTime) {
        this.deletedStartTime = deletedStartTime;
    }

    /**
     *  Set the deleted end time-stamp.
     * @param deletedEndTime the deleted end time-stamp.
     */
    public void setDeletedEndTime(Timestamp deletedEndTime) {
        this.deletedEndTime = deletedEndTime;
    }

    /**
     *  Set the deleted record count.
     * @param deletedCount the count of deleted records.
     */
    public void setDeletedCount(int deletedCount) {
        // A count of 0 cannot be sent, because processMessage treats 0 as absent.
        this.deletedCount = deletedCount;
    }

    /**
     *  Set sync version.
     * @param syncVersion the sync version.
     */
    public void setVersion(SharedConstants.SyncVersion syncVersion) {
        // A null version leaves the message at its own default.
        this.syncVersion = syncVersion;
    }

    /**
     *  Add a client sync record.
     * @param cs the client sync record to add.
     * @see #clients
     */
    public void addClient(ClientSync cs) {
        // The client is stored by reference, so later changes to it are still included when the
        // message is built.
        clients.add(cs);
    }

    /**
     *  Process command line arguments to configure state.
     * @param args the command line arguments.
     * @throws UsageException command line parsing failed
     */
    public void processArgs(String [] args) throws Exception {

        // The current client, null until the first -client option. needClient rejects per-client
        // options while it is null.
        ClientSync cs = null;
        // The most recent feature or overage entry. It is not reset by -client, so -version,
        // -count, -featureid and -expiration always act on the last feature created, even one
        // belonging to an earlier client.
        FeatureSync fs = null;
        // The most recent metered (consumed) record. Like fs, it survives a new -client option.
        MeteredFeature mf = null;
        // Sticky defaults for -consumed records. Each -consumedVersion, -lastResponse or
        // -lastConsumed changes the value used by every later -consumed and also patches the
        // latest record.
        Timestamp lastResponseTime = new Timestamp(0L);
        Timestamp lastConsumedTime = new Timestamp(0L);
        String consumedVersion = "1.0";
        // Vendor and VM dictionaries for the current client. They are handed to the client only
        // when it is closed, either at the next -client or after the loop.
        Dictionary dict = null, vmInfo = null;

        // Host IDs for the current client. The list is attached to the client when it is closed,
        // so -host and -clientidtype can still change it.
        List<HostId> clientIds = new LinkedList<>();
        // Null means no -clientidtype has been seen for the current client yet. IDs added
        // meanwhile are STRING and may be retyped later.
        SharedConstants.HostIdType clientIdType = null;
        // Unlike clientIdType, this is not reset by -client. It applies to every later -requestid
        // until changed.
        SharedConstants.HostIdType requestIdType = SharedConstants.HostIdType.STRING;

        // Positional arguments that are not options, sorted by whether they look like URLs. Their
        // counts are checked after the loop.
        ArrayList<File> files = new ArrayList<>();
        ArrayList<URL> urls = new ArrayList<>();

        ArgumentHelper ah = new ArgumentHelper(args);

        // Everything thrown while parsing, except UsageException, becomes a usage error naming the
        // option being handled.
        try {
        while (ah.getNextOption() != null) {

            // Handle help option
            if (ah.isOption("-help")) {
                // usage always throws, so continue is never reached. The true flag requests the
                // full option descriptions.
                usage("Generates a sync message.", true);
                continue;
            }

            // Handle identity file
            if (ah.isOptionWithValue("-id")) {
                // The file is loaded at once, so a bad identity file stops parsing at this option.
                setIdentityFile(new File(ah.getNext()));
                continue;
            }

            // Handle publisher option
            if (ah.isOptionWithValue("-publisher")) {
                setPublisher(ah.getNext());
                continue;
            }

            // Handle target option
            if (ah.isOptionWithValue("-target")) {
                setTarget(ah.getNext());
                continue;
            }

            // Handle target id type option
            if (ah.isOptionWithValue("-targetidtype")) {
                try {
                    // Unlike -sourceidtype, this assigns the field directly. A type name
                    // parseIdType rejects becomes a usage error carrying its message.
                    targetIdType = HostId.parseIdType(ah.getNext());
                } catch (Exception e) {
                    usage(e.getLocalizedMessage());
                }
                continue;
            }

            // Handle source option
            if (ah.isOptionWithValue("-source")) {
                setSource(ah.getNext());
                continue;
            }

            // Handle source id type option
            if (ah.isOptionWithValue("-sourceidtype")) {
                try {
                    setSourceIdType(HostId.parseIdType(ah.getNext()));
                } catch (Exception e) {
                    usage(e.getLocalizedMessage());
                }
                continue;
            }

            // Handle host UUID
            if (ah.isOptionWithValue("-uuid")) {
                // The UUID text is converted to bytes by StringUtil.fromUUID.
                setHostUUID(StringUtil.fromUUID(ah.getNext()));
                continue;
            }

            // Handle needing host UUID
            if (ah.isOptionWithValue("-needuuid")) {
                setNeedUUID(true);
                continue;
            }

            // Handle header option
            if (ah.isOptionWithValues("-header", 2)) {
                // Consumes two values, header name then value.
                addHeader(ah.getNext(), ah.getNext());
                continue;
            }

            // Handle units option
            if (ah.isOptionWithValue("-units")) {
                try {
                    // The text is upper-cased to match an enum constant, so "microseconds" selects
                    // MICROSECONDS. Any unknown name becomes a usage error.
                    setUnits(SharedConstants.PropTimeUnits.valueOf(ah.getNext().toUpperCase()));
                } catch (Exception e) {
                    usage("Not a valid timstamp unit type.");
                }
                continue;
            }

            // Handle last sync time option
            if (ah.isOptionWithValue("-synctime")) {
                // Parsed with the units in force at this point, so -units must come before this
                // option.
                setLastSyncTime(new Timestamp(ah.getNext(), units));
                continue;
            }

            // Handle storage option
            if (ah.isOptionWithValue("-storage")) {
                setStorageFile(new File(ah.getNext()));
                continue;
            }

            // Handle borrow interval option
            if (ah.isOptionWithValue("-borrow")) {
                // A non-numeric value throws NumberFormatException, which the outer catch turns
                // into a usage error.
                setBorrowInterval(Integer.parseInt(ah.getNext()));
                continue;
            }

            // Handle renew interval option
            if (ah.isOptionWithValue("-renew")) {
                setRenewInterval(Integer.parseInt(ah.getNext()));
                continue;
            }

            // Handle deleted start option
            if (ah.isOptionWithValue("-deletedstart")) {
                setDeletedStartTime(new Timestamp(ah.getNext(), units));
                continue;
            }

            // Handle deleted end option
            if (ah.isOptionWithValue("-deletedend")) {
                setDeletedEndTime(new Timestamp(ah.getNext(), units));
                continue;
            }

            // Handle deleted count option
            if (ah.isOptionWithValue("-deletedcount")) {
                setDeletedCount(Integer.parseInt(ah.getNext()));
                continue;
            }

            // Handle sync version option
            if (ah.isOptionWithValue("-syncVersion")) {
                try {
                    setVersion(SharedConstants.SyncVersion.valueOf(ah.getNext().toUpperCase()));
                } catch (Exception e) {
                    usage("Not a valid sync content version.");
                }
                continue;
            }

            // Handle activation summary option
            if (ah.isOptionWithValues("-otasummary", 2) || ah.isOptionWithValues("-summary", 2)) {
                // Both -otasummary and -summary take a feature ID and an integer activated count.
                FeatureActivationSummary fas =
                    new FeatureActivationSummary(ah.getNext(),
                        Integer.parseInt(ah.getNext()));
                addFeatureSummary(fas);
                continue;
            }

            // Handle usage summary option
            if (ah.isOptionWithValues("-usagesummary", 2)) {
                // Takes a feature ID and an integer used count.
                MeteredUsageSummary mus =
                    new MeteredUsageSummary(ah.getNext(),
                        Integer.parseInt(ah.getNext()));
                addMeteredUsageSummary(mus);
                continue;
            }

            // Handle client option
            if (ah.isOptionWithValue("-client")) {

                // Closes the previous client, if any, by handing it the pending dictionaries and
                // ID list, and starts fresh ones for the new client. On the first -client, cs is
                // null and only fresh containers are made.
                dict = addPendingDictionary(cs, dict);
                vmInfo = addPendingVmInfo(cs, vmInfo);
                clientIds = addPendingClientHostIds(cs, clientIds);

                cs = new ClientSync(null);
                // The client ID type is reset, so the first -clientidtype after this -client may
                // retype this client's IDs.
                clientIdType = null;
                // The -client value, trimmed, becomes the first host ID of this client as a
                // STRING. A later first -clientidtype may retype it.
                clientIds.add(HostId.newInstance(SharedConstants.HostIdType.STRING, ah.getNext().trim()));

                // Source and source type are copied now, so changing them after this option does
                // not affect this client.
                cs.setServerId(source);
                cs.setServerIdType(sourceIdType);
                cs.setServedStatus(SharedConstants.PropServedStatus.NORMAL);
                // Milliseconds times 1000 gives microseconds, for example 1500 ms becomes 1500000
                // µs.
                Timestamp now = new Timestamp(System.currentTimeMillis() * 1000, SharedConstants.PropTimeUnits.MICROSECONDS);
                // The default update time is the current time expressed in the units now in force.
                // A later -updatetime replaces it.
                cs.setLastUpdateTime(new Timestamp(now.getTime(units), units));

                addClient(cs);
                continue;
            }

            // Handle client type option
            if (ah.isOptionWithValue("-clienttype")) {
                // needClient throws when no -client came first, so the dereference that follows
                // runs only with a client present.
                needClient(cs, ah);
                cs.setClientType(ah.getNext());
                continue;
            }

            // Handle client ID type option
            if (ah.isOptionWithValue("-clientidtype")) {
                needClient(cs, ah);
                // True only on the first -clientidtype since the last -client.
                boolean firstSet = clientIdType == null;
                try {
                    // A rejected type name throws UsageException from usage, so the retyping below
                    // never runs with a stale type.
                    clientIdType = HostId.parseIdType(ah.getNext());
                } catch (Exception e) {
                    usage(e.getLocalizedMessage());
                }

                // Adjust initial IDs if needed since the original
                // type wasn't set.
                if (firstSet && clientIdType != SharedConstants.HostIdType.STRING) {
                    // Rebuilds each ID collected so far for this client with the new type and the
                    // same value. For example, "-client abc -host def -clientidtype X" makes both
                    // abc and def type X. A first type of STRING needs no change because the IDs
                    // are already STRING.
                    for (int ci = 0; ci < clientIds.size(); ci++) {
                        HostId hostId = clientIds.get(ci);
                        clientIds.set(ci, HostId.newInstance(clientIdType, hostId.getValue()));
                    }
                }
                continue;
            }

            // Handle client ID option
            if (ah.isOptionWithValue("-host")) {
                needClient(cs, ah);
                // Uses the client ID type chosen so far, or STRING if none has been chosen yet.
                clientIds.add(HostId.newInstance(clientIdType == null ? SharedConstants.HostIdType.STRING : clientIdType,
                    ah.getNext().trim()));
                continue;
            }

            // Handle client name option
            if (ah.isOptionWithValue("-clientname")) {
                needClient(cs, ah);
                cs.setClientName(ah.getNext());
                continue;
            }

            // Handle client UUID option
            if (ah.isOptionWithValue("-clientuuid")) {
                needClient(cs, ah);
                cs.setUUID(StringUtil.fromUUID(ah.getNext()));
                continue;
            }

            // Handle last request ID option
            if (ah.isOptionWithValue("-requestid")) {
                needClient(cs, ah);
                // Built with the -requestidtype in force now, so that option must come first to
                // take effect.
                cs.setRequestHostId(HostId.newInstance(requestIdType, ah.getNext()));
                continue;
            }

            // Handle last request ID type option
            if (ah.isOptionWithValue("-requestidtype")) {
                // Needs no client. A bad type name surfaces through the outer catch as a usage
                // error.
                requestIdType = HostId.parseIdType(ah.getNext());
                continue;
            }

            // Handle invalid host ID
            if (ah.isOption("-invalid")) {
                needClient(cs, ah);
                cs.setRequestHostIdValid(false);
                continue;
            }

            // Handle last update time option
            if (ah.isOptionWithValue("-updatetime")) {
                needClient(cs, ah);
                // Parsed with the current units and replaces the default set when the client was
                // created.
                cs.setLastUpdateTime(new Timestamp(ah.getNext(), units));
                continue;
            }

            // Handle served status option
            if (ah.isOptionWithValue("-status")) {
                needClient(cs, ah);
                // The name is upper-cased to match an enum constant. An unknown name throws
                // IllegalArgumentException, which the outer catch reports as a usage error.
                cs.setServedStatus(SharedConstants.PropServedStatus.valueOf(ah.getNext().toUpperCase()));
                continue;
            }

            // Handle client dictionary option
            if (ah.isOptionWithValues("-attr", 2)) {
                needClient(cs, ah);
                // dict is non-null whenever cs is, because every -client creates a fresh
                // dictionary. The value is stored as an integer when it parses as one.
                addAttribute(dict, ah.getNext(), ah.getNext());
                continue;
            }

            // Handle client custom host attribute dictionary option
            if (ah.isOptionWithValues("-custom", 2)) {
                needClient(cs, ah);
                // The key gets the "FLX_DEVICE_ATTR_" prefix, so "-custom site 5" stores key
                // FLX_DEVICE_ATTR_site with integer 5.
                addAttribute(dict, "FLX_DEVICE_ATTR_" + ah.getNext(), ah.getNext());
                continue;
            }

            // Handle machine type option
            if (ah.isOptionWithValue("-machine")) {
                needClient(cs, ah);
                try {
                    cs.setMachineType(SharedConstants.MachineType.valueOf(ah.getNext().toUpperCase()));
                } catch (Exception e) {
                    usage("Not a valid machine type.");
                }
                continue;
            }

            // Handle client VM name option
            if (ah.isOptionWithValue("-vmname")) {
                needClient(cs, ah);
                // The name is stored in the VM info dictionary under the key "VirtualMachineName".
                addAttribute(vmInfo, "VirtualMachineName", ah.getNext());
                continue;
            }

            // Handle client VM attribute option
            if (ah.isOptionWithValues("-vmattr", 2)) {
                needClient(cs, ah);
                addAttribute(vmInfo, ah.getNext(), ah.getNext());
                continue;
            }

            // Handle operation option
            if (ah.isOption("-operation")) {
                needClient(cs, ah);
                try {
                    cs.setRequestOperation(SharedConstants.RequestOperation.valueOf(ah.getNext().toUpperCase()));
                } catch (Exception e) {
                    usage("Not a valid machine type.");
                }
                continue;
            }

            // Handle requestor ID option
            if (ah.isOptionWithValue("-requestor")) {
                needClient(cs, ah);
                cs.setRequestorId(ah.getNext());
                continue;
            }

            // Handle acquisition ID option
            if (ah.isOptionWithValue("-acquisition")) {
                needClient(cs, ah);
                cs.setAcquisitionId(ah.getNext());
                continue;
            }

            // Handle enterprise ID option
            if (ah.isOptionWithValue("-enterprise")) {
                needClient(cs, ah);
                cs.setEnterpriseId(ah.getNext());
                continue;
            }

            // Handle correlation ID option
            if (ah.isOptionWithValue("-correlation")) {
                needClient(cs, ah);
                cs.setCorrelationId(ah.getNext());
                continue;
            }

            // Handle trusted state option
            if (ah.isOption("-trusted")) {
                needClient(cs, ah);
                cs.setTrusted(true);
                continue;
            }

            // Handle has buffer response option
            if (ah.isOption("-buffer")) {
                needClient(cs, ah);
                cs.setBufferResponse(true);
                continue;
            }

            // Handle clone suspect option
            if (ah.isOption("-clone")) {
                needClient(cs, ah);
                cs.setCloneSuspect(true);
                continue;
            }

            // Handle feature option
            if (ah.isOptionWithValue("-feature")) {
                needClient(cs, ah);
                // A new concurrent feature starts with version "1.0", feature ID "id", count 1 and
                // a permanent expiration. The options that follow may change these defaults.
                fs = new FeatureSync(ah.getNext(), "1.0", "id", 1L,
                    new Timestamp(Timestamp.PERMANENT));
                cs.addConcurrentFeature(fs);
                continue;
            }

            // Handle overage option
            if (ah.isOptionWithValue("-overage")) {
                needClient(cs, ah);
                fs = new FeatureSync(ah.getNext(), "1.0", "id", 1L,
                    new Timestamp(Timestamp.PERMANENT));
                // Same defaults as -feature, but the entry is added to the overage list. Later
                // feature options act on it because it becomes fs.
                cs.addOverageFeature(fs);
                continue;
            }

            // Handle version option
            if (ah.isOptionWithValue("-version")) {
                // needFeature throws when neither -feature nor -overage has appeared yet.
                needFeature(fs, ah);
                fs.setVersion(ah.getNext());
                continue;
            }

            // Handle count option
            if (ah.isOptionWithValue("-count")) {
                needFeature(fs, ah);
                // The value is parsed as a long. Negative values are rejected, while 0 is
                // accepted.
                long count = Long.parseLong(ah.getNext());
                if (count < 0) {
                    usage("The -count option value must be non-negative.");
                }
                fs.setCount(count);
                continue;
            }

            // Handle feature ID option
            if (ah.isOptionWithValue("-featureid")) {
                needFeature(fs, ah);
                fs.setFeatureId(ah.getNext());
                continue;
            }

            // Handle expiration option
            if (ah.isOptionWithValue("-expiration")) {
                needFeature(fs, ah);
                // Built without the units argument, so -units does not affect this value.
                fs.setExpiration(new Timestamp(ah.getNext()));
                continue;
            }

            // Handle consumed option
            if (ah.isOptionWithValues("-consumed", 3)) {
                needClient(cs, ah);
                // Takes three values in order: feature name, count and feature ID. Version and
                // times come from the sticky values in force now.
                mf = new MeteredFeature(ah.getNext(), consumedVersion, Long.parseLong(ah.getNext()));
                mf.setFeatureId(ah.getNext());
                mf.setLastUpdateTime(lastResponseTime);
                mf.setLastConsumedTime(lastConsumedTime);
                cs.addMeteredFeature(mf);
                continue;
            }

            // Handle consumed version option
            if (ah.isOptionWithValue("-consumedVersion")) {
                // Updates the sticky version and also the most recent consumed record, if there is
                // one.
                consumedVersion = ah.getNext();
                if (mf != null) {
                    mf.setVersion(consumedVersion);
                }
                continue;
            }

            // Handle last response option
            if (ah.isOptionWithValue("-lastResponse")) {
                // Like -expiration, this is parsed without the -units setting. It updates the
                // sticky value and the latest consumed record.
                lastResponseTime = new Timestamp(ah.getNext());
                if (mf != null) {
                    mf.setLastUpdateTime(lastResponseTime);
                }
                continue;
            }

            // Handle last consumed option
            if (ah.isOptionWithValue("-lastConsumed")) {
                // Same pattern as -lastResponse, applied to the last consumed time.
                lastConsumedTime = new Timestamp(ah.getNext());
                if (mf != null) {
                    mf.setLastConsumedTime(lastConsumedTime);
                }
                continue;
            }

            // Reached only when no known option matched. Anything starting with "-" at this point
            // is rejected.
            if (ah.getOption().startsWith("-")) {
                usage("Unknown option: " + ah.getOption());
                continue;
            }

            // File or URL
            if (StringUtil.isUrl(ah.getOption())) {
                // StringUtil.isUrl decides whether an argument is a URL to post to or a local file
                // path.
                urls.add(new URL(ah.getOption()));
            } else {
                files.add(new File(ah.getOption()));
            }
        }
        } catch (UsageException e) {
            // Re-thrown unchanged so its full-help flag survives. Otherwise the Throwable branch
            // below would wrap it.
            throw e;
        } catch (Throwable t) {
            // Any other failure, such as a bad number or enum name, is reported with the option
            // that was current and the error text.
            usage("Problem processing " + ah.getOption() +
                    " command line option:\n    " + ExceptionUtil.toString(t));
        }

        // Validate source
        if (source == null) {
            // Checks run in this order, so only the first missing item is reported.
            usage("You must supply a source server ID with -source option.");
        }

        // Validate publisher
        if (publisher == null) {
            usage("You must supply a valid publisher identity with the " +
                    "-id option or the publisher\nname with the -publisher option.");
        }

        // Validate files/URLs.
        if (files.size() > 1 || urls.size() > 1 ||
                files.size() + urls.size() == 0) {
            usage("Wrong number of files/URLs supplied.");
        }

        // Set the files/URL.
        if (urls.size() > 0) {
            // With a URL, an extra file becomes the response output. Without a URL, the single
            // file is the message output.
            setUrl(urls.get(0));
            if (files.size() > 0) {
                setResponseFile(files.get(0));
            }
        } else if (files.size() > 0) {
            setMessageFile(files.get(0));
        }

        // Add any unadded pending dictionaries or client IDs.
        addPendingDictionary(cs, dict);
        // Together with the dictionary call above, this closes the last client. Without these
        // calls the final client would receive none of its dictionaries or host IDs.
        addPendingVmInfo(cs, vmInfo);
        addPendingClientHostIds(cs, clientIds);
    }

    /**
     *  Process the message.
     * @return true if successful processing or false if an error occurred.
     */
    public boolean processMessage() throws IOException, FlxException {

        // A storage file that is given but does not exist acts as empty, so the sync time becomes
        // 0.
        if (storageFile != null) {
            Properties store = new Properties();
            if (storageFile.exists()) {
                try (FileInputStream is = new FileInputStream(storageFile)) {
                    store.load(is);
                }
            }
            // Stored units replace the field, so the stored time is read in the units it was saved
            // with. Timestamps parsed earlier keep their own units.
            String unitStr = store.getProperty("units");
            if (unitStr != null) {
                units = SharedConstants.PropTimeUnits.valueOf(unitStr);
            }
            // This replaces any -synctime value; a missing entry reads as 0.
            long time = Long.parseLong(store.getProperty("lastSyncTime", "0"));
            lastSyncTime = new Timestamp(time, units);
            String uuidStr = store.getProperty("uuid");
            if (uuidStr != null) {
                // A stored UUID replaces any -uuid value.
                hostUUID = StringUtil.fromUUID(uuidStr);
            }
        }


        // Requires source to be set, which processArgs guarantees. The comparison is exact and
        // case-sensitive.
        boolean backOffice = source.equals("BACK_OFFICE");
        SyncMessageRecord msg =
            new SyncMessageRecord(backOffice ? backOfficeSigner : serverSigner, publisher);
        msg.setTargetId(target);
        msg.setTargetIdType(targetIdType);
        msg.setSourceId(source);
        msg.setSourceIdType(sourceIdType);
        // Messages from a server rather than the back office are marked as server-signed.
        if (!backOffice) {
            msg.setSignatureSource(SharedConstants.PropSigSource.SERVER);
            msg.setServer(true);
        }
        msg.setLastSyncTime(lastSyncTime);
        msg.setBorrowInterval(borrowInterval);
        msg.setRenewInterval(renewInterval);

        if (deletedStartTime != null) {
            msg.setDeletedStartTime(deletedStartTime);
        }
        if (deletedEndTime != null) {
            msg.setDeletedEndTime(deletedEndTime);
        }
        // Zero is the field's unset value, so it is never sent.
        if (deletedCount != 0) {
            msg.setDeletedCount(deletedCount);
        }

        if (syncVersion != null) {
            msg.setVersion(syncVersion);
        }

        // Summaries and clients are added in the order they were collected.
        for (FeatureActivationSummary fas : otaSummaries) {
            msg.addFeatureActivationSummary(fas);
        }

        for (MeteredUsageSummary mus : usageSummaries) {
            msg.addMeteredUsageSummary(mus);
        }

        for (ClientSync client : clients) {
            msg.addClient(client);
        }

        // Only an identity file sets this field, so messages built from a publisher name alone
        // carry no identity name.
        if (identity != null && identity.length() > 0) {
            msg.setIdentityName(identity);
        }

        // A known UUID is sent as is. The need-UUID flag is set only when no UUID is known.
        if (hostUUID != null) {
            msg.setHostUUID(hostUUID);
        } else if (needUUID) {
            msg.setNeedUUID();
        }

        // Without a URL, processArgs has set messageFile, and the serialized message is written
        // there.
        if (url == null) {
            msg.write(new FileOutputStream(messageFile));
        } else {
            URLConnection conn = null;
            try {
                // The connection is configured for both output and input without caches. The
                // message body is sent as application/octet-stream.
                conn = url.openConnection();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                for (Map.Entry<String, String> entry : headerProps.entrySet()) {
                    // Each -header value is passed through StringUtil.encodeHttpHeader before it
                    // is set.
                    conn.setRequestProperty(entry.getKey(), StringUtil.encodeHttpHeader(entry.getValue()));
                }

                // Any failure to connect or send is printed and ends processing with false.
                // Nothing is read back in that case.
                msg.write(conn.getOutputStream());
            } catch (Exception e) {
                System.err.println("Problem sending request to server:\n    " +
                        e.getLocalizedMessage());
                return false;
            }

            Record response = new Record();

            boolean failed = false;
            try {
                // A parse failure is remembered instead of returning at once, so whatever was read
                // is still saved or printed below.
                response.parseAll(conn.getInputStream());
            } catch (Exception e) {
                failed = true;
                System.err.println("Problem getting response:\n    " +
                        e.getLocalizedMessage());
            }

            // The response goes to the response file in binary form, or else to stdout in compact
            // form.
            if (responseFile != null) {
                response.write(new FileOutputStream(responseFile));
            } else {
                response.print(System.out, Record.PrintMode.COMPACT);
            }

            if (failed) {
                return false;
            }

            // Get response properties and check response signature
            // if there is one
            Record.PropertyMap props = null;
            // An empty response counts as success and skips signature and storage handling.
            if (response.getRecordCount() == 0) {
                System.out.println("Null response received.");
                return true;
            }
            props = response.getProperties(0);
            // An unsigned response is reported but accepted. A signed one must verify against the
            // back-office signer or else the server signer. When neither matches, or no signer was
            // loaded, the call returns false.
            if (!response.haveSignature()) {
                System.out.println("Response is not signed.");
            } else if (backOfficeSigner != null && response.isSignatureValid(backOfficeSigner)) {
                System.out.println("Response has valid back-office signature.");
            } else if (serverSigner != null && response.isSignatureValid(serverSigner)) {
                System.out.println("Response has valid client-server signature.");
            } else {
                System.err.println("Response has invalid signature.");
                return false;
            }

            // Update time-stamp if needed
            if (storageFile != null && props != null &&
                    props.isMessageType(SharedConstants.PropMessageType.SYNC_ACKNOWLEDGMENT)) {
                // Storage is updated only for acknowledgments. The file is rebuilt from these
                // properties alone, so a reply without a host UUID leaves no uuid entry.
                SyncAcknowledgmentRecord resp = new SyncAcknowledgmentRecord(props);
                Properties store = new Properties();
                store.setProperty("units", resp.getUnits().toString());
                // The raw time value is stored next to its units, so the next run can rebuild the
                // timestamp in the same units.
                store.setProperty("lastSyncTime",
                        Long.toString(resp.getLastSyncTime().getTime()));
                if (resp.getHostUUID() != null) {
                    store.setProperty("uuid", StringUtil.toUUID(resp.getHostUUID()));
                }
                store.store(new FileOutputStream(storageFile), "untrusted storage");
            }
        }
        return true;
    }

    // Client commands must occur after -client option.
    private static void needClient(ClientSync client, ArgumentHelper ah) {
        // usage throws, so callers continue only when a client exists. The error names the option
        // that needed it.
        if (client == null) {
            usage("You must specify a -client option before specifying the " +
                    ah.getOption() + " option.");
        }
    }

    // Feature commands must occur after -feature or -overage option.
    private static void needFeature(FeatureSync fs, ArgumentHelper ah) {
        // Guards the options that modify fs; usage throws when no feature exists yet.
        if (fs == null) {
            usage("You must specify a -feature or -overage option before" +
                    " specifying the " +  ah.getOption() + " option.");
        }
    }

    // Add a pair to a dictionary, as an integer if the value parses as one.
    private static void addAttribute(Dictionary dict, String key, String value) {
        // Values that fit in an int are stored as integers, for example "42". Values such as
        // "4.2", "abc" or "2147483648" (which overflows an int) are stored as strings. dict must
        // be non-null.
        try {
            dict.setIntValue(key, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            dict.setStringValue(key, value);
        }
    }

    // Add a pending dictionary if needed and return a new
    // pending dictionary.
    private static Dictionary addPendingDictionary(
            ClientSync cs, Dictionary dict) {

        // Attaches the finished dictionary to the client being closed, if any, and always returns
        // a new empty one. The final call in processArgs ignores the return value.
        if (cs != null) {
            cs.setVendorDictionary(dict);
        }
        dict = new Dictionary();
        return dict;
    }

    // Add a pending VM info dictionary if needed and return a new
    // pending dictionary.
    private static Dictionary addPendingVmInfo(
            ClientSync cs, Dictionary dict) {

        // Same handoff as addPendingDictionary, for the VM info dictionary.
        if (cs != null) {
            cs.setVmInfo(dict);
        }
        dict = new Dictionary();
        return dict;
    }

    // Add a pending client ids if needed and return a new
    // pending list.
    private static List<HostId> addPendingClientHostIds(
            ClientSync cs, List<HostId> clientIds) {

        // Hands the collected IDs to the client being closed and returns a new empty list for the
        // next client.
        if (cs != null) {
            cs.setClientHostIds(clientIds);
        }
        clientIds = new LinkedList<>();
        return clientIds;
    }

    /**
     * Collected in order and added to the message by processMessage. The -otasummary and -summary
     * options land here.
     */
    public void addFeatureSummary(FeatureActivationSummary fas) {
        otaSummaries.add(fas);
    }

    /**
     * Collected in order and added to the message by processMessage.
     */
    public void addMeteredUsageSummary(MeteredUsageSummary mus) {
        usageSummaries.add(mus);
    }

    /*
     * Inner class to define an exception to get out of processing
     * if we detect a command line error and retain full help mode.
     */
    private static class UsageException extends RuntimeException {

        /**
         * Selects whether the handler prints the long option descriptions or only the hint to use
         * -help.
         */
        private boolean full;

        public UsageException(String message, boolean full) {
            super(message);
            this.full = full;
        }

        public boolean isFull() {
            return full;
        }
    }

    /*
     * Handle command line usage errors, including help
     * requests.
     */
    private static void usage(String message) {
        // Always throws, through the two-argument form, with the short listing selected.
        usage(message, false);
    }

    private static void usage(String message, boolean full) {
        // The exception is unchecked, so it passes through methods that do not declare it and
        // reaches main's catch.
        throw new UsageException(message, full);
    }

    /**
     * Prints the error text and the synopsis to stderr. The detailed descriptions follow only for
     * full-help exceptions.
     */
    private static void usage(UsageException e) {
        System.err.println(e.getMessage());
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    syncmessageutil -help | -source server-id");
        System.err.println("                    [-id id-file | -publisher name] [-header name value]");
        System.err.println("                    [-uuid host-uuid | -needuuid] [-sourceidtype id-type]");
        System.err.println("                    [-target host-id] [ -targetidtype id-type]");
        System.err.println("                    [-borrow secs] [-renew secs] [-units unit-type]");
        System.err.println("                    [-synctime units | -storage file]");
        System.err.println("                    [-deletedstart units] [-deletedend units]");
        System.err.println("                    [-deletedcount count] [-syncVersion version]");
        System.err.println("                    [-otaSummary id count ...] [-usageSummary id count ...]");
        System.err.println("                    [-client client-id");
        System.err.println("                       [-clientidtype id-type] [-host client-id]");
        System.err.println("                       [-clientname alias]");
        System.err.println("                       [-clienttype type] [-clientuuid uuid]");
        System.err.println("                       [-requestidtype type] [-requestid client-id]");
        System.err.println("                       [-invalid] [-status sts] [-updatetime units]");
        System.err.println("                       [-attr key value] [-custom key value]");
        System.err.println("                       [-machine machine-type] [-vmname name] ");
        System.err.println("                       [-vmattr key value]");
        System.err.println("                       [-acquisition acquisition-id]");
        System.err.println("                       [-enterprise enterprise-id]");
        System.err.println("                       [-correlation correlation-id] [-trusted] [-buffer] [-clone]");
        System.err.println("                       [ [-feature | -overage] name");
        System.err.println("                         [-version vers] [-count number]");
        System.err.println("                         [-featureid id] [-expiration microsecs] ] ]");
        System.err.println("                       [-consumed feature-name count feature-id]");
        System.err.println("                       [-consumedVersion feature-version]");
        System.err.println("                       [-lastResponse response-time]");
        System.err.println("                       [-lastConsumed consumed-time]");
        System.err.println("                    message-file | server-url [response-file]");
        System.err.println();
        if (e.isFull()) {
            System.err.println("where:");
            System.err.println();
            System.err.println("    -help                 Prints this help information and exits.");
            System.err.println();
            System.err.println("    -id id-file           File containing back-office publisher identity.");
            System.err.println();
            System.err.println("    -publisher name       The publisher name (if no identity supplied).");
            System.err.println();
            System.err.println("    -header name value    An HTTP header property to set on the request.");
            System.err.println("                          This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -uuid host-uuid       The host UUID.");
            System.err.println();
            System.err.println("    -needuuid             Set need UUID flag in sync message, indicating the");
            System.err.println("                          back-office server should supply a host UUID in");
            System.err.println("                          the acknowledgment.");
            System.err.println();
            System.err.println("    -source server-id     The source server host ID.");
            System.err.println();
            System.err.println("    -sourceidtype id-type The host ID type, defaults to string if");
            System.err.println("                          not specified. Supported ID types are:");
            System.err.println();
            // The supported host ID type names come from HostId, indented and wrapped at width 80,
            // and are shown in lower case.
            System.err.println(HostId.getSupportedIdTypeNames("                              ", 80).toLowerCase());
            System.err.println();
            System.err.println("                          The type name specified can be shortened as");
            System.err.println("                          long as it remains unambiugous.");
            System.err.println();
            System.err.println("    -target host-id       The target host ID.  Defaults to BACK_OFFICE");
            System.err.println();
            System.err.println("    -targetidtype id-type The target host ID type, defaults to string if");
            System.err.println("                          not specified. Supported ID types are:");
            System.err.println();
            System.err.println(HostId.getSupportedIdTypeNames("                              ", 80).toLowerCase());
            System.err.println();
            System.err.println("                          The type name specified can be shortened as");
            System.err.println("                          long as it remains unambiguous.");
            System.err.println();
            System.err.println("    -units unit-type      The units for the -synctime, -deletedstart,");
            System.err.println("                          -deletedend and -updatetime option.  Must be");
            System.err.println("                          before any of those options.  Possible units are");
            System.err.println("                          microseconds, milliseconds, seconds and sequence.");
            System.err.println("                          If not specifed, defaults to microseconds.");
            System.err.println();
            System.err.println("    -storage file         A .properties file containing the time-stamp to");
            System.err.println("                          use in the message (0 will be used if the file");
            System.err.println("                          does not contain a timestamp or does not exist).");
            System.err.println("                          The contents of the file will be updated with a new");
            System.err.println("                          timestamp if a valid response is received.");
            System.err.println("                          The units are also recorded in the storage file;");
            System.err.println("                          this option has the same odering constraints as the");
            System.err.println("                          -units options.");
            System.err.println();
            System.err.println("    -synctime units       The last sync time to use in the message.  If not");
            System.err.println("                          specified then defaults to 0.");
            System.err.println();
            System.err.println("    -borrow secs          The borrow interval to use in the message, in");
            System.err.println("                          seconds.  If not specified then defaults to 7 days.");
            System.err.println();
            System.err.println("    -renew secs           The renew interval to use in the message, in");
            System.err.println("                          seconds.  If not specified then defaults to 1 day.");
            System.err.println();
            System.err.println("    -deletedstart units   The deleted record start time to use in the message.");
            System.err.println();
            System.err.println("    -deletedend units     The deleted record end time to use in the message.");
            System.err.println();
            System.err.println("    -deletedcount count   The deleted record count to use in the message.");
            System.err.println();
            System.err.println("    -syncVersion version  The sync content version to use in the message.");
            System.err.println("                          Possible values are classic or cms.  If not");
            System.err.println("                          specifed, defaults to cms.");
            System.err.println();
            System.err.println("    -otaSummary id count  Add a feature activation summary specifying the");
            System.err.println("                          feature ID and activated count.");
            System.err.println();
            System.err.println("    -usageSummary id count");
            System.err.println("                          Add a metered usage summary specifying the");
            System.err.println("                          feature ID and used count.");
            System.err.println();
            System.err.println("    -client client-id     The client host ID.  The following options apply to");
            System.err.println("                          this client, until another -client option specired.");
            System.err.println();
            System.err.println("    -clientidtype id-type The client host id type.  Defaults to string");
            System.err.println("                          This option may be specified multiple times.  The");
            System.err.println("                          type applies to subsequent -host options and for the");
            System.err.println("                          first -idtype instance, it also apples to the prior");
            System.err.println("                          -client options.");
            System.err.println();
            System.err.println("    -host host-id         Additional host ID for the preceding -client.");
            System.err.println("                          May be specified multiple times.");
            System.err.println();
            System.err.println("    -clientname alias     The client host name or alias.");
            System.err.println();
            System.err.println("    -clienttype type      The client host type.");
            System.err.println();
            System.err.println("    -clientuuid uuid      The client UUID.");
            System.err.println();
            System.err.println("    -requestidtype type   The last client host id type  seen from the client");
            System.err.println("                          in a request.  Defaults to string");
            System.err.println();
            System.err.println("    -requestid client-id  The last client host ID seen from the client in a");
            System.err.println("                          request. The value specified for -requestidtype");
            System.err.println("                          will be applied.");
            System.err.println();
            System.err.println("    -invalid              Mark the client as having a host ID that no longer");
            System.err.println("                          matches the expected value for the client UUID.");
            System.err.println();
            System.err.println("    -status sts           Set current client's served status: normal, returned,");
            System.err.println("                          expired, dropped or one_time_activation.");
            System.err.println("                          Defaults to normal.");
            System.err.println();
            System.err.println("    -updatetime units     The last update time for the current client.  If not");
            System.err.println("                          specified then the current time (in units");
            System.err.println("                          since midnight January 1, 1970 UTC) will be used.");
            System.err.println();
            System.err.println("    -attr key value       A key value pair to add to the current client's");
            System.err.println("                          vendor dictionary.  This option may be specified");
            System.err.println("                          multiple times.");
            System.err.println();
            System.err.println("    -custom key value     A custom host attribute value pair to add to the");
            System.err.println("                          current client's vendor dictionary.  Key will be");
            System.err.println("                          prefixed with required 'FLX_DEVICE_ATTR_' for");
            System.err.println("                          for custom host attributes.");
            System.err.println("                          This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -machine mach-type    The machine type: unknown, physical or virtual.");
            System.err.println("                          Defaults to unknown if not specified.");
            System.err.println();
            System.err.println("    -vmname name          The VM name; only relevant if machine type is");
            System.err.println("                          virtual.");
            System.err.println();
            System.err.println("    -vmattr key value     A key value pair to add to the VM info dictionary.");
            System.err.println("                          This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -requestor requestor-id");
            System.err.println("                          The requestor ID to use for the current client.");
            System.err.println("                          If not specified, none will be included.");
            System.err.println();
            System.err.println("    -acquisition acquisition-id");
            System.err.println("                          The acquisition ID to use for current client.");
            System.err.println("                          If not specified, none will be included.");
            System.err.println();
            System.err.println("    -enterprise enterprise-id");
            System.err.println("                          The enterprise ID to use for current client.");
            System.err.println("                          If not specified, none will be included.");
            System.err.println();
            System.err.println("    -correlation correlation-id");
            System.err.println("                          The correlation ID to use for current client.");
            System.err.println("                          If not specified, none will be included.");
            System.err.println();
            System.err.println("    -trusted              The trusted client attribute to use for current client.");
            System.err.println("                          Defaults to untrusted if not specified.");
            System.err.println();
            System.err.println("    -buffer               Set the has buffer response flag.");
            System.err.println();
            System.err.println("    -clone                Set the clone suspect flag.");
            System.err.println();
            System.err.println("    -feature name         A feature name to add to the current client. The");
            System.err.println("                          following options apply to this feature, until");
            System.err.println("                          another -feature option specified.");
            System.err.println();
            System.err.println("    -overage name         An overage feature to add to the current client.");
            System.err.println();
            System.err.println("    -version vers         The feature version number.  Defaults to 1.0");
            System.err.println();
            System.err.println("    -count number         The count for the feature.  Defaults to 1.");
            System.err.println();
            System.err.println("    -featureid id         The unique feature id.");
            System.err.println();
            System.err.println("    -expiration seconds   The expiration timesstamp for this feature (in");
            System.err.println("                          seconds since midnight January 1, 1970 UTC.");
            System.err.println("                          Defaults to permanent.");
            System.err.println();
            System.err.println("    -consumed feature-name count feature-id");
            System.err.println("                          A consumed debit record specification. May be modified");
            System.err.println("                          by subsequent -consumedVersion, -lastUpdate and");
            System.err.println("                          -lastConsumed options. Otherwise the last specified");
            System.err.println("                          values for those options will be used for the consumed");
            System.err.println("                          debit record.");
            System.err.println("                          This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -consumedVersion feature-version");
            System.err.println("                          The feature version to use with the last debit record.");
            System.err.println("                          Will be used for later debit records as well unless a");
            System.err.println("                          new value is specified.  If never specified, defaults");
            System.err.println("                          to '1.0'. This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -lastResponse response-time");
            System.err.println("                          The last response time for the last debit record.");
            System.err.println("                          Will be used for later debit records as well unless a");
            System.err.println("                          new value is specified.  If never specified, defaults");
            System.err.println("                          to '0'. This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -lastConsumed consumed-time");
            System.err.println("                          The last consumed time for the last debit record.");
            System.err.println("                          Will be used for later debit records as well unless a");
            System.err.println("                          new value is specified.  If never specified, defaults");
            System.err.println("                          to '0'. This option may be specified multiple times.");
            System.err.println();
            System.err.println("    message-file          Output binary message file.");
            System.err.println();
            System.err.println("    server-url            URL of back-office server. The request will be");
            System.err.println("                          POSTed to this URL and the response received");
            System.err.println("                          will be parsed and the signature verified.");
            System.err.println();
            System.err.println("    response-file         Output binary response file.  If no output file is");
            System.err.println("                          specified the response will be printed.");
            System.err.println();
            System.err.println("    Timestamp options can alternatively be specified as 'm/d/y' or");
            System.err.println("    'm/d/y h:m (AM|PM)'.  In some locales the date will be interpreted");
            System.err.println("    as d/m/y.  The month is specified as a number, not a month name.");
        } else {
            // Short listing, printed for every error raised without the full flag.
            System.err.println("   Use -help option to get full option descriptions.");
        }
    }
}
