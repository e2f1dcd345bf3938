/*
 * Builds one binary sync request from command-line options and either writes it to a file or POSTs
 * it to a server URL. It then parses, saves or prints, and signature-checks the response. The
 * back-office publisher identity given with -id supplies the vendor, the identity name and two
 * signers: the client-server signer goes into the request and the back-office signer is tried
 * first when verifying the response. An optional .properties storage file carries the last sync
 * time between runs: it is read before the request is built and rewritten from the last client in
 * a sync-message response. Every error path ends the process through usage or System.exit.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.ClientSync;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.SyncRequestRecord;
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
import java.util.Map;
import java.util.Properties;


/**
 * <p>
 * This program can create, send and process binary sync requests.  It supports
 * sending the request to the specified back-office server which then returns
 * a sync response, and it supports saving the request and response
 * in binary format.
 * </p>
 */
public class SyncRequestUtil
        {
    /**
     * Runs in four phases: parse options, validate them, load the storage file, then build the
     * request and either write it or exchange it with the server.
     */
    public static void main(String[] args)
            throws IOException, FlxException {
        // Both signers and the vendor come only from the -id identity file; validation below
        // rejects a run that lacks any of them.
        Signer backOfficeSigner = null;
        Signer serverSigner = null;
        // When set, this file's saved time replaces any -synctime value, and the file is rewritten
        // after a successful sync-message response.
        File storageFile = null;
        // Positional arguments land here; validation allows one file, one URL, or one URL plus one
        // file.
        ArrayList<File> files = new ArrayList<>();
        ArrayList<URL> urls = new ArrayList<>();
        Map<String,String> headerProps = new HashMap<>();
        String vendor = null;
        String identity = null;
        byte[] hostUUID = null;
        String source = null;
        SharedConstants.HostIdType sourceIdType = SharedConstants.HostIdType.STRING;
        String target = "BACK_OFFICE";
        // Without -target and -targetIdtype, the request is addressed to BACK_OFFICE with the type
        // SyncMessageRecord gives for back-office IDs.
        SharedConstants.HostIdType targetIdType = SyncMessageRecord.BACK_OFFICE_ID_TYPE;
        int maxRecords=100;
        // Options are read left to right, so -units must come before -synctime to affect it; a
        // storage file with a units entry overrides it later.
        PropTimeUnits units = PropTimeUnits.MICROSECONDS;
        Timestamp syncTime = null;
        boolean otaSummary = false;
        boolean usageSummary = false;

        // The handlers below read option values with getNext, so each handler consumes exactly the
        // values of its own option.
        ArgumentHelper argHelper = new ArgumentHelper(args);
        try
        {
            while (null!=argHelper.getNextOption())
            {
                if (argHelper.isOption("-help"))
                    usage("Generates a sync request message.",true);
                else if (argHelper.isOptionWithValue("-id"))
                {
                    // A missing file is reported here, before parsing, because usage exits the
                    // process.
                    File idFile = new File(argHelper.getNext());
                    if (!idFile.exists())
                        usage("Identity file does not exist: " + idFile.getPath());
                    try
                    {
                        try (java.io.FileInputStream input = new java.io.FileInputStream(idFile)) {
                            PublisherIdentityRecord id = new PublisherIdentityRecord();
                            id.parseAll(input);
                            // Only a back-office identity is accepted; any other identity type
                            // stops the run before signers are created.
                            if (id.getIdentityType() != PublisherIdentityRecord.IdentityType.BackOffice)
                                usage("Must supply back-office publisher identity.");
                            identity = id.getName();
                            vendor = id.getPublisherName();
                            // Two signers are made from the same identity: this one verifies a
                            // back-office signature on the response, and the client-server one is
                            // passed into the request.
                            backOfficeSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);
                            serverSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.CLIENT_SERVER);
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure reading, parsing or turning the identity into signers ends
                        // here, since usage exits.
                        usage("Can't create signer: " + e);
                    }
                }
                else if (argHelper.isOptionWithValue("-source"))
                    source = argHelper.getNext();
				else if (argHelper.isOptionWithValue("-sourceIdtype"))
                {
                    try {
                        // An unrecognised ID type name surfaces as an exception whose message is
                        // shown through usage.
                        sourceIdType = HostId.parseIdType(argHelper.getNext());
                    }
                    catch (Exception e) { usage(e.getLocalizedMessage()); }
                }
                else if (argHelper.isOptionWithValue("-target"))
                    target = argHelper.getNext();
				else if (argHelper.isOptionWithValue("-targetIdtype"))
                {
                    try {
                        targetIdType = HostId.parseIdType(argHelper.getNext());
                    }
                    catch (Exception e) { usage(e.getLocalizedMessage()); }
                }
                else if (argHelper.isOptionWithValue("-uuid"))
                    hostUUID = StringUtil.fromUUID(argHelper.getNext());
                else if (argHelper.isOptionWithValue("-units"))
                {
                    try {
                        // The value is upper-cased first, so "seconds" matches the SECONDS
                        // constant; any name not in PropTimeUnits is rejected.
                        units = PropTimeUnits.valueOf(argHelper.getNext().toUpperCase());
                    }
                    catch (Exception e) { usage("Not a valid timstamp unit type."); }
                }
                else if (argHelper.isOptionWithValues("-header", 2))
                    headerProps.put(argHelper.getNext(), argHelper.getNext());
                else if (argHelper.isOptionWithValue("-synctime"))
                    syncTime = new Timestamp(argHelper.getNext(),units);
                else if (argHelper.isOptionWithValue("-max"))
                    maxRecords = Integer.parseInt(argHelper.getNext());
                else if (argHelper.isOptionWithValue("-storage"))
                    storageFile = new File(argHelper.getNext());
                else if (argHelper.isOption("-otasummary") || argHelper.isOption("-summary"))
                    otaSummary = true;
                else if (argHelper.isOption("-usagesummary"))
                    usageSummary = true;
                else if (argHelper.getOption().startsWith("-"))
                    usage("Unknown option: " + argHelper.getOption());
                else // if not option, assume its a file or URL to process
                {
                    // A token that StringUtil.isUrl accepts becomes the server URL; anything else
                    // is taken as a file path.
                    if (StringUtil.isUrl(argHelper.getOption()))
                        urls.add(new URL(argHelper.getOption()));
                    else
                        files.add(new File(argHelper.getOption()));
                }
            }
        }
        catch (Throwable t)
        {
            // Catches anything thrown while handling an option, such as a malformed URL or bad
            // number, and names the option that was being processed.
            usage("Problem processing " + argHelper.getOption() + " command line option:\n" +
                            "    " + ExceptionUtil.toString(t));
        }

        if (null==source)
            usage("You must supply a source device ID with -source option.");
        if ((null==serverSigner) || (null==backOfficeSigner) || (null==vendor))
            usage("You must supply a valid publisher identity with the -id option.");
        // Rejects two files, two URLs, or no positional argument at all; one URL with one file is
        // allowed.
        if ((files.size()>1) || (urls.size()>1) || ((files.size()+urls.size())==0))
            usage("Wrong number of files/URLs supplied.");


        // Storage overrides -synctime: for example, a file holding lastSyncTime=1500 and
        // units=MILLISECONDS yields Timestamp(1500, MILLISECONDS) whatever -synctime said.
        if (null!=storageFile)
        {
            Properties store = new Properties();
            // A storage file that does not exist yet is not an error; the empty Properties then
            // gives a time of 0.
            if (storageFile.exists())
            {
                FileInputStream input = new FileInputStream(storageFile);
                store.load(input);
                input.close();
            }
            // The saved units must match a PropTimeUnits name exactly, since no upper-casing is
            // applied here.
            String unitStr = store.getProperty("units");
            if (null!=unitStr)
                units = PropTimeUnits.valueOf(unitStr);
            long time = Long.parseLong(store.getProperty("lastSyncTime","0"));
            syncTime = new Timestamp(time,units);
        }
        // Neither -synctime nor -storage was given, so the request asks from time 0 in the chosen
        // units.
        if (null==syncTime)
            syncTime = new Timestamp(0L,units);

        // The request gets the client-server signer; the back-office signer is kept only for
        // checking the response.
        SyncRequestRecord req = new SyncRequestRecord(serverSigner, vendor, maxRecords, syncTime);
        req.setSourceId(source);
        req.setSourceIdType(sourceIdType);
        req.setTargetId(target);
        req.setTargetIdType(targetIdType);
        if (otaSummary)
            req.setActivationSummaryRequired(true);
        if (usageSummary)
            req.setMeteredUsageSummaryRequired(true);
        // An empty identity name is treated like no name and is not set on the request.
        if ((null!=identity) && (identity.length()>0))
            req.setIdentityName(identity);
        if (null!=hostUUID)
            req.setHostUUID(hostUUID);

        // With no URL, the single positional file is the output for the request itself, and no
        // server is contacted.
        if (urls.size()==0) // no URL to process, just write output request
        {
            File binFile = files.get(0);
            req.write(new FileOutputStream(binFile));
        }
        else
        {
            // A failure in the try below exits the process, so conn is non-null once the response
            // is read.
            URLConnection conn=null;
            try
            {
                URL url = urls.get(0);
                conn = url.openConnection();
                // Output must be enabled for the request body to be written; for an HTTP URL,
                // writing a body makes the request a POST.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                // Each -header value is passed through StringUtil.encodeHttpHeader before it is
                // set as a request property.
                for (Map.Entry<String,String> entry : headerProps.entrySet())
                    conn.setRequestProperty(entry.getKey(),StringUtil.encodeHttpHeader(entry.getValue()));
                req.write(conn.getOutputStream()); // POST request
            }
            catch (Exception e)
            {
                System.err.println("Problem sending request to server:\n" +
                                   "    " + e.getLocalizedMessage());
                System.exit(1);
            }

            Record response = new Record();
            boolean failed = false;
            try
            {
                // Reading the input stream completes the exchange; a failure here is noted rather
                // than exiting at once, so whatever was parsed can still be saved or printed.
                response.parseAll(conn.getInputStream());
            }
            catch (Exception e)
            {
                // The exit is delayed until after the response has been written or printed, to
                // keep partial output available.
                failed = true;
                System.err.println("Problem getting response:\n" +
                                   "    " + e.getLocalizedMessage());
            }

            // With a URL, the optional file receives the raw response; without it the response is
            // printed in compact form.
            if (files.size()==1)
            {
                File binFile = files.get(0);
                response.write(new FileOutputStream(binFile)); // write response
            }
            else
                response.print(System.out, Record.PrintMode.COMPACT);

            if (failed)
                System.exit(1);

            Record.PropertyMap props = null;
            // An empty response is reported and ends the run with status 0, leaving the storage
            // file untouched.
            if (response.getRecordCount()==0)
            {
                System.out.println("Null response received.");
                System.exit(0);
            }
            else
                props = response.getProperties(0);

            // The back-office signature is tried before the client-server one; a signature that
            // neither verifies exits with status 1, and an unsigned response is accepted with a
            // note.
            if (!response.haveSignature())
                System.out.println("Response is not signed.");
            else if (response.isSignatureValid(backOfficeSigner))
                System.out.println("Response has valid back-office signature.");
            else if ((null!=serverSigner) && response.isSignatureValid(serverSigner))
                System.out.println("Response has valid client-server signature.");
            else
            {
                System.err.println("Response has invalid signature.");
                System.exit(1);
            }


            // The storage file is updated only for a signed-or-unsigned response that passed the
            // checks above and is a sync message.
            if ((null!=storageFile) && (null!=props))
            {
                // if response is a sync message, get the last timestamp used for next time
                if (props.isMessageType(PropMessageType.SYNC_MESSAGE))
                {
                    SyncMessageRecord resp = new SyncMessageRecord(props);
                    ClientSync[] devices = resp.getClients();
                    // No clients means the sync has caught up, so the stored time is left as is.
                    if (devices.length==0)
                        System.out.println("Response empty; sync completed.");
                    else
                    {
                        Properties store = new Properties();
                        // Only the last client's update time is saved, converted to the response's
                        // units; for example, with units MICROSECONDS it is stored as a count of
                        // microseconds.
                        long lastUpdate = devices[devices.length-1].getLastUpdateTime().getTime(resp.getUnits());
                        store.setProperty("lastSyncTime", Long.toString(lastUpdate));
                        store.setProperty("units", resp.getUnits().toString());
                        // Units are saved next to the time so the next run reads the time back in
                        // the same units.
                        store.store(new FileOutputStream(storageFile), "untrusted storage");
                    }
                }
            }
        }
    }

    /**
     * Short form: prints the brief usage text and exits.
     */
    private static void usage(String message) { usage(message,false); }
    /**
     * Prints the message and usage to standard error and always ends the process with status 1,
     * even for -help; callers rely on this never returning.
     */
    private static void usage(String message, boolean full) {
        System.err.println(message);
        System.err.println();

        System.err.println("Usage:");
        System.err.println();
        System.err.println("    syncrequestutil -help | -id id-file -source device-id");
        System.err.println("                    [-header name value] [-uuid device-uuid]");
        System.err.println("                    [-sourceidtype id-type] [-target device-id]");
        System.err.println("                    [-targetidtype id-type] [-max count] [-units unit-type]");
        System.err.println("                    [-synctime units | -storage file]");
        System.err.println("                    [-otaSummary] [-usageSummary]");
        System.err.println("                    request-file | server-url [response-file]");
        // The full option descriptions are shown only for -help.
        if (full)
        {
            System.err.println();

            System.err.println("where:");
            System.err.println();
            System.err.println("    -help                  Prints this help information and exits.");
            System.err.println();
            System.err.println("    -id id-file            File containing back-office publisher identity.");
            System.err.println();
            System.err.println("    -header name value     An HTTP header property to set on the request.");
            System.err.println("                           This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -uuid device-uuid      The device UUID.");
            System.err.println();
            System.err.println("    -source device-id      The source device ID.");
            System.err.println();
            System.err.println("    -sourceidtype id-type  The device ID type, defaults to string if");
            System.err.println("                           not specified. Supported ID types are:");
            System.err.println();
            System.err.println(HostId.getSupportedIdTypeNames("                               ", 80).toLowerCase());
            System.err.println();
            System.err.println("                           The type name specified can be shortened as");
            System.err.println("                           long as it remains unambiguous.");
            System.err.println();
            System.err.println("    -target device-id      The target device ID.  Defaults to BACK_OFFICE");
            System.err.println();
            System.err.println("    -targetidtype id-type  The target device ID type, defaults to string if");
            System.err.println("                           not specified. Supported ID types are:");
            System.err.println();
            System.err.println(HostId.getSupportedIdTypeNames("                               ", 80).toLowerCase());
            System.err.println();
            System.err.println("                           The type name specified can be shortened as");
            System.err.println("                           long as it remains unambiguous.");
            System.err.println();
            System.err.println("    -max count             The maximum number of records to return.");
            System.err.println("                           Defaults to 100 if omitted.");
            System.err.println();
            System.err.println("    -units unit-type      The units for the -synctime option.  Must be");
            System.err.println("                          before that option.  Possible units are");
            System.err.println("                          microseconds, milliseconds, seconds and sequence.");
            System.err.println("                          If not specifed, defaults to microseconds.");
            System.err.println();
            System.err.println("    -storage file         A .properties file containing the time-stamp to");
            System.err.println("                          use in the message (0 will be used if the file");
            System.err.println("                          does not contain a timestamp or does not exist).");
            System.err.println("                          The contents of the file will be updated with a new");
            System.err.println("                          timestamp if a valid response is received.");
            System.err.println("                          The units are also recorded in the storage file.");
            System.err.println();
            System.err.println("    -synctime units        The time-stamp to use in the message.  If not");
            System.err.println("                           specified then defaults to 0.");
            System.err.println();
            System.err.println("    -otaSummary            Request one time activation summary in response.");
            System.err.println();
            System.err.println("    -usageSummary          Request metered usage summary in response.");
            System.err.println();
            System.err.println("    request-file           Output binary request file.");
            System.err.println();
            System.err.println("    server-url             URL of back-office server. The request will be");
            System.err.println("                           POSTed to this URL and the response received");
            System.err.println("                           will be parsed and the signature verified.");
            System.err.println();
            System.err.println("    response-file          Output binary response file.  If no output file is");
            System.err.println("                           specified the response will be printed.");
            System.err.println();
            System.err.println("    Timestamp options can alternatively be specified as 'm/d/y' or");
            System.err.println("    'm/d/y h:m (AM|PM)'.  In some locales the date will be interpreted");
            System.err.println("    as d/m/y.  The month is specified as a number, not a month name.");
        }
        else
        {
            System.err.println("   Use -help option to get full option descriptions.");
        }

        System.exit(1);
    }
}
