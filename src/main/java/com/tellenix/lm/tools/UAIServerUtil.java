/*
 * Runs a test back-office HTTP server on NanoHTTPD that answers client registration, notification
 * and download requests with binary records. main calls startServer, which runs runServer on its
 * own thread and waits on the ready latch; runServer parses options, loads download files and XML
 * notification templates into static maps, starts listening and then blocks on the stop latch
 * until stopServer counts it down. POST bodies are parsed into a PropertyMap and dispatched by
 * message type, and registration and notification requests are answered with 202 and a
 * /requests/<uuid> polling URL. Later GETs on that URL are matched against the same static maps,
 * replying 202 until a per-entry loop counter reaches 1 and then with the final record; other GETs
 * serve downloaded file bytes. All state lives in static fields shared by every request, and
 * statusList is cleared near the start of each serve call.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.SharedConstants.BackOfficeServerError;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropStatusCode;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.ClientIdentification;
import com.tellenix.lm.binary.ClientRegistrationRequestRecord;
import com.tellenix.lm.binary.ErrorRecord;
import com.tellenix.lm.binary.MessageRecord;
import com.tellenix.lm.binary.NotificationsRequestRecord;
import com.tellenix.lm.binary.NotificationsResponseRecord;
import com.tellenix.lm.binary.ProductIdentification;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.Record.PropertyMap;
import com.tellenix.lm.binary.StatusList;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.binary.XmlRecord;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.signer.SignerFactory;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadLocalRandom;

/**
 * This is for testing only!  Not intended for customer use.
 * 
 */
public class UAIServerUtil extends NanoHTTPD
{
    /**
     * Port used when no -port option is given; the usage text prints this value.
     */
    private final static int DEFAULT_LISTEN_PORT                  = 8080;
    
    /**
     * Listening port, replaced by the parsed -port value before the server is constructed in
     * runServer.
     */
    private static int
               port                                               = DEFAULT_LISTEN_PORT;

    /**
     * Content type set on every binary response; the plain-text replies from handleUnsupported and
     * the serialization-failure paths pass null instead.
     */
    private static final String 
               CONTENT_TYPE                                       = "application/octet-stream";
    private static final String
               UAI_URI                                            = "/ClientInterface";
    /**
     * Prefix of every polling URL handed out; a uuid is appended to form /requests/<uuid>.
     */
    private static final String 
               UAI_REQUESTS_URI                                   = "/requests";
    /**
     * Path that, for either GET or POST, makes serve terminate the process through System.exit.
     */
    private static final String 
               UAI_STOP                                           = "/stop";
    /**
     * After spaces are removed, the text after this marker is split at the first dash; an
     * open-ended range such as bytes=5- fails to parse and the whole file is sent.
     */
    private static final String 
               BYTES_HEADER_MARKER                                = "bytes=";         // expected format "bytes=begin-end"
    /**
     * Directory of <hostId>.xml notification templates; it is required, so runServer calls usage
     * and exits when it is still null after option parsing.
     */
    private static String
               notificationsDir                                   = null;
    /**
     * Back-office identity read from the -id file; used to validate request envelope signatures
     * and, through getBackOfficeSigner, to sign responses.
     */
    private static PublisherIdentityRecord 
               pubid                                              = null;
    /**
     * Publisher name taken from the identity; a notification request is rejected unless its client
     * vendor name equals it exactly.
     */
    private static String
               publisherName                                      = null;
    /**
     * One status list shared by every request: serve clears it first, the error helpers attach it
     * to each ErrorRecord, and the three-argument handleError and the invalid-package path add
     * entries to it.
     */
    private static StatusList 
               statusList                                         = new StatusList();
    private static boolean 
               verbose                                            = false;
    private static boolean
               nonstop                                            = false;
    /**
     * Formats the HH:mm:ss stamp that log puts on each output line.
     */
    private static SimpleDateFormat 
               dtfmt                                              = new SimpleDateFormat("HH:mm:ss");
    /**
     * Thread running runServer; stopServer joins it after releasing the stop latch.
     */
    private static Thread
               serverThread;
    private static UAIServerUtil
               server;
    /**
     * Released once by stopServer; runServer waits on it after the server starts and stops the
     * listener when it opens.
     */
    private static CountDownLatch
               stop                                               = new CountDownLatch(1);
    /**
     * Released by runServer right after the HTTP server starts, which lets startServer return
     * true.
     */
    private static CountDownLatch
               ready                                              = new CountDownLatch(1);
    /**
     * Pending registrations keyed by their polling URL; handleRegistration adds an entry and
     * handleRegistrationCompletion removes it when it sends a final record.
     */
    private static Map<String, UAIRegistrationClient>
               urlToRegistrationClients                           = new HashMap<String, UAIRegistrationClient>();
    /**
     * A host is added only after its registration completes with the NONE record, and notification
     * completion refuses any host not in this set.
     */
    private static Set<String>
               registered                                         = new HashSet<String>();           // hostIds of registered clients
    /**
     * Rights IDs read from the -rights file, one trimmed line each; a registration whose
     * activation ID is not in this set gets SERVER_CLIENT_ACTIVATION_ID_INVALID.
     */
    private static Set<String> 
               registrationActivationIds                          = new HashSet<String>();
    /**
     * Loaded notification templates keyed by host ID, which is the template file name without
     * .xml.
     */
    private static Map<String,UAINotification> 
               hostIdToNotifications                              = new HashMap<String,UAINotification>();
    /**
     * The same template objects keyed by their polling URL, so GETs on that URL can find them.
     */
    private static Map<String,UAINotification> 
               urlToNotifications                                 = new HashMap<String,UAINotification>();
    /**
     * Notification requests waiting for their first poll, keyed by the URL returned to the client;
     * handleNotificationCompletion removes the entry on that first poll after reading it.
     */
    private static Map<String,NotificationsRequestRecord> 
               urlToNotificationRequest                           = new HashMap<String,NotificationsRequestRecord>();
    // downloads
    private static String
               downloadDir                                        = null;
    /**
     * File contents from the -downloads directory keyed by bare file name, stored as boxed bytes
     * and copied into a fresh byte[] per request.
     */
    private static Map<String,Byte[]> 
               downloadFiles                                      = new HashMap<String,Byte[]>();

    /**
     * Product package IDs found in each host's template, keyed by host ID; a notification request
     * whose package ID is absent gets a PRODUCT_PACKAGE_ID_INVALID status.
     */
    private static Map<String, Set<String>>
               supportedProductPackages                            = new HashMap<String, Set<String>>();
    
    /**
     * Binds to the given port through NanoHTTPD; listening only begins when runServer calls start.
     */
    public UAIServerUtil(int port) {
        super(port);
    }

    /**
     * Unless -nonstop was given, blocks until one byte arrives on standard input (the ENTER key)
     * and then stops the server. With -nonstop main returns while the non-daemon server thread
     * keeps the process alive until /stop is requested.
     */
    public static void main(String[] args) throws Exception {
        if (startServer(args)) {
            if (!nonstop) {
                System.in.read();
                stopServer();
            }
        }
    }
    
    /**
     * Tracks one pending registration: the signed request, the host and activation ID it names,
     * its polling URL and how many more polls return 202.
     */
    private static class UAIRegistrationClient {
        private ClientRegistrationRequestRecord request;
        private boolean valid;
        private String hostId;
        private int numOfLoops;
        private String registrationUrl;
        private String activationId;
        UAIRegistrationClient(String hostId, ClientRegistrationRequestRecord request, int loops, String url, String activationId) {
            this.hostId = hostId;
            this.numOfLoops = loops;
            this.registrationUrl = url;
            this.activationId = activationId;
            this.request = request;
            this.valid = false;
        }
        String getHostId() {
            return hostId;
        }
        /**
         * Reports 1 once the host is already in registered, so no further 202 polls are simulated
         * for it.
         */
        int getNumOfLoops() {
            if (registered.contains(hostId))
                return 1;
            return numOfLoops;
        }
        void setNumOfLoops(int loops) {
            numOfLoops = loops;
        }
        String getRegistrationUrl() {
            return registrationUrl;
        }
        String getActivationId() {
            return activationId;
        }
        boolean isValid() {
            return valid;
        }
        /**
         * Checks the envelope signature against pubid only until it passes, caching a pass in
         * valid. A failed check, or a SignerException which is swallowed, leaves valid false so
         * the next call checks again.
         */
        boolean validate() {
            if (isValid())
                return true;
            valid = false;
            try {
                if (!request.isEnvelopeSignatureValid(pubid)) {
                    logWarn("Signature didn't pass validation.");
                } else {
                    valid = true;
                }
            } catch (SignerException e) {}
            return isValid();
        }
    }
    
    /**
     * Holds one host's notification template: its property map, the polling URL assigned at load
     * time and the remaining poll count.
     */
    private static class UAINotification {
        private PropertyMap props;
        private String hostId;
        private String notificationUrl;
        private int numOfLoops;
        UAINotification(String hostId, PropertyMap props, int loops, String notificationUrl) {
            this.props = props;
            this.hostId = hostId;
            this.numOfLoops = loops;
            this.notificationUrl = notificationUrl;
        }
        String getNotificationUrl() {
            return notificationUrl;
        }
        String getHostId() {
            return hostId;
        }
        int getNumOfLoops() {
            return numOfLoops;
        }
        void setNumOfLoops(int loops) {
            numOfLoops = loops;
        }
        PropertyMap getProps() {
            return props;
        }
    }
    
    /**
     * Runs runServer on a new thread and blocks until the ready latch is released, which runServer
     * does only after the HTTP server has started. Returns false only if that wait is interrupted
     * or throws; exceptions inside runServer are logged by the runnable rather than returned.
     */
    static boolean startServer(final String[] args) {
        boolean status = false;
        Runnable serverRunner = new Runnable() {
            public void run() {
                try {
                    runServer(args);
                } catch (Exception e) {
                    logError(e.getMessage());
                }
            }
        };
        serverThread = new Thread(serverRunner);
        serverThread.start();
        try {
            ready.await();
            status = true;
        } catch (InterruptedException e) {
            logError(e.getMessage());
        } catch (Exception e) {
            logError(e.getMessage());            
        }
        return status;
    }
    
    /**
     * Releases the stop latch so runServer stops the HTTP server and returns, then waits for the
     * server thread to end.
     */
    static void stopServer() {
        stop.countDown();
        try {
            serverThread.join();
        } catch (InterruptedException e) {
            logError(e.getMessage());
        }
    }

    /**
     * Options may come in any order; an invalid or failing option goes to usage, which prints help
     * and exits with status 1, and -help also ends there. Only -id and -notifications are
     * required; leaving out -rights means no rights ID is accepted, and leaving out -downloads
     * means no download files.
     */
    private static void runServer(String args[]) throws Exception {
        disclaimer();
        ArgumentHelper ah = new ArgumentHelper(args);
        try {
            while (ah.getNextOption() != null) {
                if (ah.isOption("-help")) {
                    usage("Simple back-office", true);
                } else if (ah.isOptionWithValues("-port", 1)) {
                    String portStr = ah.getNext();
                    try {
                        port = Integer.parseInt(portStr);
                    } catch (NumberFormatException e) {
                        usage("'" + portStr + "' is not a valid port value.");
                    }
                } else if (ah.isOptionWithValues("-id", 1)) {
                    String backOfficeId = ah.getNext();
                    if (!new File(backOfficeId).exists()) {
                        usage("Back-office identity file " + backOfficeId + " does not exist. ");
                    }
                    // parse the pubid file
                    pubid = new PublisherIdentityRecord();
                    // The identity file is parsed in full and must be a back-office identity,
                    // otherwise usage exits.
                    FileInputStream is = new FileInputStream(backOfficeId);
                    pubid.parseAll(is);
                    is.close();
                    if (pubid.getIdentityType() != PublisherIdentityRecord.IdentityType.BackOffice) {
                        usage(backOfficeId + " is not a back-office identity.");
                    }
                    // get the publisher name
                    publisherName = pubid.getPublisherName();
                } else if (ah.isOptionWithValues("-rights", 1)) {
                    String rightsIds = ah.getNext();
                    if (!new File(rightsIds).exists()) {
                    	usage("Rights ID file " +
                        		rightsIds + " does not exist. ");
                    }
                    BufferedReader reader = new BufferedReader(new FileReader(new File(rightsIds)));
                    String rights;
                    while ((rights = reader.readLine()) != null) {
                        registrationActivationIds.add(rights.trim());
                    }
                    reader.close();
                } else if (ah.isOptionWithValues("-notifications", 1)) {
                    notificationsDir = ah.getNext();
                    File notificationFile = new File(notificationsDir);
                    // Only checks that the path exists and is not a plain file; loadNotifications
                    // reads the templates later.
                    if (notificationFile.isFile()) {
                        usage(notificationsDir + " is a file and not a directory.");
                    } else if (!notificationFile.exists()) {
                        usage("Directory '" + notificationsDir + "' does not exist.");
                    }
                } else if (ah.isOptionWithValues("-downloads", 1)) {
                    downloadDir = ah.getNext();
                    File downloadFile = new File(downloadDir);
                    if (downloadFile.isFile()) {
                        usage(downloadDir + " is a file and not a directory.");
                    } else if (!downloadFile.exists()) {
                        usage("Directory '" + downloadDir + "' does not exist.");
                    }                    
                } else if (ah.isOption("-nonstop")) {
                    nonstop = true;
                } else if (ah.isOption("-v")) {
                    verbose = true;
                } else {
                    usage("Invalid parameter " + ah.getOption());
                }
            }
        } catch (Throwable t) {
            // Any throwable from option parsing, such as a failed identity parse or an unreadable
            // rights file, is reported along with the option being processed and exits through
            // usage.
            usage("Problem processing " + ah.getOption() + " command line option:\n    " + ExceptionUtil.toString(t));
        }
        // check required command line options
        if (pubid == null) {
            usage("A back-office identity file must be specified.");
        }
        if (notificationsDir == null) {
            usage("A template directory must be specified.");
        }

        if (verbose) {
            logInfo("Supported rights IDs:");
            for (String activationId : registrationActivationIds) {
                logInfo("\t" + activationId);
            }
        }
        
        // Both loaders run before the listener starts, so every request sees the completed maps.
        loadDownloads();
        loadNotifications();
        
        logInfo("Listening on port " + port);
            
        try {
            // create the server
            server = new UAIServerUtil(port);
            // Starts NanoHTTPD with a 5000 ms socket read timeout and non-daemon threads; it
            // serves requests on its own threads while this one blocks on the stop latch.
            server.start(5000, false);
            if (!nonstop) {
                logInfo("Update and insights server started.  Press ENTER to exit.");
            } else {
                logInfo("Update and insights server started.  Press ctrl-c or use url /stop to exit.");
            }
            // Released only once listening has begun; a bind or start failure exits the process
            // instead.
            ready.countDown();
            stop.await();
        } catch (BindException e) {
            logError(e.getMessage());
            System.exit(1);
        } catch (Exception e) {
            logError(e.getMessage());
            System.exit(1);
        } finally {
            // Stops the listener after the stop latch opens or after a start failure.
            if (server != null) {
                server.stop();
            }
        }
        logInfo("Update and insights server stopped.");
    }
    
    /**
     * Adds the package ID of each notification item in the template to the host's set, creating
     * the set on first use; items without an item struct or a package ID are skipped, and repeated
     * IDs collapse in the set.
     */
    private static void loadProductPackages(String hostId, final PropertyMap props) {
        PropertyMap[] items = props.getStructValues(PropName.NOTIFICATION_COLLECTION);
        if (items != null) {
            for (PropertyMap item : items) {
                PropertyMap properties = item.getStructValue(PropName.NOTIFICATION_ITEM);
                if (properties != null) {
                    String productPackageId = properties.getStringValue(PropName.NOTIFICATION_PACKAGEID);
                    if (productPackageId != null) {
                        Set<String> packages = supportedProductPackages.get(hostId);
                        if (packages == null) {
                            packages = new HashSet<String>();
                            supportedProductPackages.put(hostId, packages);
                        }
                        packages.add(productPackageId);
                    }
                }
            }
        }
    }
    
    /**
     * Reads every regular file whose name ends in .xml, matched case-insensitively, from the
     * template directory. Files that don't parse or aren't notification responses are reported on
     * standard error and skipped, and the server still starts when none load.
     */
    private static void loadNotifications() {
        
        FilenameFilter textFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                String lowercaseName = name.toLowerCase();
                if (lowercaseName.endsWith(".xml")) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        
        File[] files = new File(notificationsDir).listFiles(textFilter);
        if (verbose)
            logInfo("Processing notification files in " + notificationsDir + ":");
        for (File file : files) {
            if (file.isFile()) {
                // Strips the four-character suffix, so a file named ABC123.XML gives host ID
                // ABC123.
                String hostId = file.getName().substring(0,file.getName().length() - ".xml".length());
                if (verbose)
                    logInfo("\t" + file.getName());
                // parse the file into a property map
                XmlRecord record = new XmlRecord();;
                try {
                    record.parseXML(new FileInputStream(file));
                    if (!record.isMessageType(SharedConstants.PropMessageType.NOTIFICATIONS_RESPONSE)) {
                        System.err.println("XML file " + file + " is not a notification response, ignoring.");
                    } else {
                        try {
                            // Re-signs the template with the back-office signer; if signing fails
                            // the problem is printed and the template is still loaded.
                            record.updateSignatures(getBackOfficeSigner(), null, null, true);
                        } catch (FlxException e) {
                            System.err.println("Problem signing the binary message: " + e);
                        }
                        // convert the binary contents to a property map
                        PropertyMap props = new PropertyMap(record.getBytes());
                        // generate a UUID to represent this notification request
                        String uuid;
                        try {
                            // Each template gets its own polling URL; if UUID generation fails, a
                            // fixed UUID string is used.
                            uuid = StringUtil.toUUID(MessageRecord.generateHostUUID());
                        } catch (FlxException e) {
                            uuid = "12121212-2323-3434-4545-565656565656";
                        }
                        String url = UAI_REQUESTS_URI + "/" + uuid;
                        // generate a number for the number of client loops.
                        int numOfLoops = ThreadLocalRandom.current().nextInt(1, 6);
                        UAINotification notification = new UAINotification(hostId, props, numOfLoops, url);
                        // Both maps hold the same object, so a loop count lowered through the URL
                        // map is also seen through the host map.
                        hostIdToNotifications.put(hostId, notification);
                        urlToNotifications.put(url, notification);
                        // extract the product package IDs
                        loadProductPackages(hostId, props);
                        if (verbose) {
                            logInfo(props.toString());
                        }
                    }
                } catch (Exception e) {
                    System.err.println("Unable to parse XML file: " + file + " :" + e);
                }
            }
        }
        if (hostIdToNotifications.size() == 0) {
            logInfo("No notification items found.");
        } else {
            if (verbose) {
                logInfo("Loaded notifications for host:");
                for (Entry<String,UAINotification> entry : hostIdToNotifications.entrySet()) {
                    logInfo("\t" + entry.getKey());
                }
            }
        }
    }

    /**
     * Does nothing when -downloads was not given. Only regular files are read, each keyed by its
     * name alone, so subdirectories are ignored; a file that fails to read is reported and left
     * out.
     */
    private static void loadDownloads() {
        
        if (downloadDir == null)
            return;
        
        File[] files = new File(downloadDir).listFiles();
        if (verbose)
            logInfo("Processing download files in " + downloadDir + ":");
        for (File file : files) {
            if (file.isFile()) {
                String filename = file.getName();
                if (verbose)
                    logInfo("\t" + file.getName());
                // read the file into a byte array
                try {
                    byte[] data = Files.readAllBytes(Paths.get(file.getAbsolutePath()));
                    // Boxes each byte into the Byte[] that downloadFiles holds; handleDownload
                    // copies it back into a byte[] for the response.
                    Byte[] filedata = new Byte[data.length];
                    for (int ii=0; ii<data.length; ii++) {
                        filedata[ii] = data[ii];
                    }
                    downloadFiles.put(filename, filedata);
                } catch (IOException e) {
                    System.err.println("Error reading file " + file.getName());
                }
            }
        }
        if (downloadFiles.size() == 0) {
            logInfo("No download files found.");
        }
    }
    
    /**
     * Serves a whole file or an inclusive byte range taken from the Range header, always with
     * status 200. The file is chosen by the last path segment of the URL, so
     * /manifests/x/helloworld serves the file named helloworld, and an unknown name gets a 404.
     */
    private Response handleDownload(String url, IHTTPSession session) {
        if (url == null || session == null) {
            return handleError("Invalid download request.");
        }
        int begin = 0;
        int end = 0;
        Map<String, String> headers = session.getHeaders();
        if (headers != null) {
            // NanoHTTPD stores header names in lower case, hence the key range.
            if (headers.containsKey("range")) {
                String rangeStr = headers.get("range");
                if (rangeStr != null) {
                    if (rangeStr.startsWith(BYTES_HEADER_MARKER)) {
                        rangeStr = rangeStr.replaceAll(" ", "");
                        System.out.println("Range="+rangeStr);
                        String range = rangeStr.substring(BYTES_HEADER_MARKER.length());
                        int dash = range.indexOf('-');
                        System.out.println("dash="+dash);
                        if (dash > -1) {
                            try {
                                // Example: bytes=10-19 gives begin 10 and end 19. A begin not
                                // below end, or a part that isn't a number such as the empty end
                                // in bytes=10-, resets both to 0 so the whole file is sent.
                                begin = Integer.parseInt(range.substring(0, dash));
                                end = Integer.parseInt(range.substring(dash+1));
                                if (begin >= end) {
                                    if (verbose) {
                                        logWarn("Invalid range specified, begin > end.  Ignoring....");
                                    }
                                    end = 0;
                                    begin = 0;
                                }
                            } catch (NumberFormatException e) {
                                if (verbose) {
                                    logWarn("Invalid range specified.  Ignoring....");
                                }
                                end = 0;
                                begin = 0;
                            }
                        }
                    }
                }
            }
        }
        int index = url.lastIndexOf('/');
        String filename = url.substring(index+1);
        Byte[] filedata = downloadFiles.get(filename);
        if (filedata == null) {
            return handleUnsupported("File " + url + " not found.");
        }
        // An end past the file is clamped to the last byte: bytes=50-500 on a 100-byte file gives
        // end 99.
        if (end != 0 && end >= filedata.length) {
            end = filedata.length - 1;
        }
        // end 0 means no range, so the full length is used; otherwise the range is inclusive, e.g.
        // begin 50 and end 99 give 50 bytes starting at index 50.
        int datalen = ((end != 0) ? ((end-begin)+1) : filedata.length);
        byte[] data = new byte[datalen];
        for (int ii=0; ii<datalen; ii++) {
            data[ii] = filedata[begin+ii];
        }
        return newFixedLengthResponse(Status.OK, CONTENT_TYPE, new ByteArrayInputStream(data), data.length);
    }
    
    /**
     * Accepts a notification request and replies 202 with the URL to poll. A host with a loaded
     * template gets that template's fixed URL; any other host gets a fresh /requests/<uuid> URL,
     * which at completion gets an error reply because no template is stored under it.
     */
    private Response handleNotification(final PropertyMap props) {
        if (props == null) {
            return handleError("Invalid notification request");
        }
        NotificationsRequestRecord request = new NotificationsRequestRecord(props);
        // check to see if we have records to return for the specified host
        UAINotification notification = hostIdToNotifications.get(request.getClientIdentification().getHostId());
        String url;
        if (notification == null) {
            // no records available for this host
            String uuid;
            try {
                uuid = StringUtil.toUUID(MessageRecord.generateHostUUID());
            } catch (FlxException e) {
                uuid = "12121212-2323-3434-4545-565656565656";
            }
            url = UAI_REQUESTS_URI + "/" + uuid;
        } else {
            // return the url from the notification
            url = notification.getNotificationUrl();
        }
        // add the notification request along with the url
        urlToNotificationRequest.put(url, request);
        return newFixedLengthResponse(Status.ACCEPTED, CONTENT_TYPE, new ByteArrayInputStream(url.getBytes()), url.length());
    }
    
    /**
     * Builds a signer from the back-office identity; on any failure it prints a warning and
     * returns null, which callers pass on as the signer unchanged.
     */
    private static Signer getBackOfficeSigner() {
        Signer backOfficeSigner = null;
        try {
            backOfficeSigner = SignerFactory.getInstance(pubid, SignerFactory.SignatureType.BACK_OFFICE);
        } catch (Exception e) {
            System.err.println("Warning: no back-office signer available.");
        }
        return backOfficeSigner;
    }
    
    /**
     * Serializes a record through its write method; any exception is swallowed and yields null,
     * which callers turn into an internal-error reply.
     */
    private static byte[] toByteArray(Record record) {
        byte[] data = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            record.write(os);
            data = os.toByteArray();
            os.close();
        } catch (Exception e) {}
        return data;
    }

    /**
     * Copies a property map's bytes through a stream; any exception is swallowed and yields null.
     */
    private static byte[] toByteArray(PropertyMap props) {
        byte[] data = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(props.getBytes());
            data = os.toByteArray();
            os.close();
        } catch (Exception e) {}
        return data;
    }
    
    /**
     * On the first poll of a URL with a stored request, the request is removed and checked in
     * order: envelope signature, vendor name, host registered, host has template package IDs, and
     * requested package ID among them. The first failing check returns an error reply. Later polls
     * skip straight to the template lookup and the 202 loop.
     */
    private Response handleNotificationCompletion(String url) {
        NotificationsRequestRecord request = urlToNotificationRequest.get(url);
        if (request != null) {
            urlToNotificationRequest.remove(url);
            // validate the signature on the request
            try {
                if (!request.isEnvelopeSignatureValid(pubid)) {
                    logWarn("Signature didn't pass validation.");
                    return handleError("Signature didn't pass validation.");
                }
            } catch (SignerException e) {
                return handleError(e.getDiagnosticMessage());
            }
            // validate the client information
            ClientIdentification client = request.getClientIdentification();
            // Exact, case-sensitive comparison with the identity's publisher name.
            if (!publisherName.equals(client.getVendorName())) {
                return handleError("Invalid vendor name in notification request: " + client.getVendorName());
            }

            // Verify device has been registered
            if (!registered.contains(client.getHostId())) {
                return handleError(BackOfficeServerError.BAD_REQUEST, 
                                   PropStatusCode.ACTIVATION_ID_NOT_PERMITTED,
                                   "Device not registered");
            }
                
            // ensure the product package ID is supported
            Set<String> packageIds = supportedProductPackages.get(client.getHostId());
            if (packageIds == null) {
                logWarn("HostId " + client.getHostId() + " not found.");
                return handleError("HostId " + client.getHostId() + " not found.");
            }
            ProductIdentification requestProductId = request.getProductIdentification();
            // An unknown package still gets HTTP 200 with a notification response, built with the
            // back-office signer, whose status list carries PRODUCT_PACKAGE_ID_INVALID rather than
            // an error record.
            if (!packageIds.contains(requestProductId.getProductPackageId())) {
                logWarn("Product package ID " +
                		requestProductId.getProductPackageId() + " not found.");
                NotificationsResponseRecord resp = new NotificationsResponseRecord();
                // add the status list message
                statusList.add(BackOfficeServerError.PRODUCT_PACKAGE_ID_INVALID.getId(),
                		requestProductId.getProductPackageId() + " is not a valid product package ID.");
                // set the signer of the notification response
                resp.setSigner(getBackOfficeSigner());
                PropertyMap props = resp.getPropertyMap();
                props.setStatusList(statusList);
                byte[] data = toByteArray(props);
                if (data != null) {
                    return newFixedLengthResponse(Status.OK, CONTENT_TYPE, new ByteArrayInputStream(data), data.length);
                }
                return handleError("Internal error generating response.");
            }
        }
        // check if we have an existing notification
        UAINotification notification = urlToNotifications.get(url);
        if (notification == null) {
            return handleError(url + " is not supported.");
        }
        //
        // Simulate multiple loops (202 Accepted with the polling URL)
        // before returning the binary data.
        //
        int loops = notification.getNumOfLoops();
        // Each poll while the count is above 1 lowers it and returns 202 with the same URL. The
        // count lives on the template and is never reset, so once it reaches 1 every later request
        // for that host gets the record on its first poll.
        if (loops > 1) {
            loops--;
            notification.setNumOfLoops(loops);
            String uri = notification.getNotificationUrl();
            return newFixedLengthResponse(Status.ACCEPTED, CONTENT_TYPE, new ByteArrayInputStream(uri.getBytes()), uri.length());
        }
        // Wraps the template's properties in a fresh response record with the back-office signer
        // and returns it with 200.
        NotificationsResponseRecord resp = new NotificationsResponseRecord(notification.getProps());
        resp.setSigner(getBackOfficeSigner());
        byte[] data = toByteArray(resp);
        if (data != null) {
            return newFixedLengthResponse(Status.OK, CONTENT_TYPE, new ByteArrayInputStream(data), data.length);
        }
        return handleError("Internal error generating response.");
    }
    
    /**
     * After the signature check, an unknown rights ID or an already registered host ends the
     * registration with an ErrorRecord sent as HTTP 200 and drops the URL; otherwise the loop
     * count chooses between another 202 and the final NONE record that registers the host.
     */
    private Response handleRegistrationCompletion(String url) {
        UAIRegistrationClient uaiClient = urlToRegistrationClients.get(url);

        if (uaiClient == null) {
            return handleError(url + " is not supported.");
        }
        // The validation result is cached on the client, so the signature is checked on each poll
        // only until it first passes; a failing registration keeps its URL and can be polled
        // again.
        if (!uaiClient.isValid()) {
            // not previously validated, validate now
            if (!uaiClient.validate()) {
                return handleError(BackOfficeServerError.SIGNATURE_INVALID,
                                   "Signature didn't pass validation.");
            }
        }
        
        //
        // If the rights ID is not registered, return an
        // ErrorRecord with SERVER_CLIENT_ACTIVATION_ID_INVALID.
        //
        if (!registrationActivationIds.contains(uaiClient.getActivationId())) {
            
            // The rights check runs before the loop simulation, so an unknown rights ID is
            // reported on the first poll that passes the signature check.
            ErrorRecord error = new ErrorRecord();
            error.setBackOfficeServerError(BackOfficeServerError.SERVER_CLIENT_ACTIVATION_ID_INVALID);
            error.setDetail("Cannot find owner for rightsId");
            StatusList list = new StatusList();
            list.add(BackOfficeServerError.SERVER_CLIENT_ACTIVATION_ID_INVALID.getId(),
                     "Cannot find owner for rightsId");
            error.setStatusList(list);
            
            byte[] data = null;
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                error.write(os);
                data = os.toByteArray();
                os.close();
            } catch (IOException e) {
                return handleError(BackOfficeServerError.SERVER_EXCEPTION, e.getMessage());
            } catch (FlxException e) {
                return handleError(BackOfficeServerError.SERVER_EXCEPTION, e.getDiagnosticMessage());
            }
            
            // Removing the URL ends the registration; a further poll on it falls through handleGet
            // to handleDownload and gets a 404.
            urlToRegistrationClients.remove(url);                            
            return newFixedLengthResponse(Status.OK, CONTENT_TYPE, new ByteArrayInputStream(data), data.length);
        }
        
        //
        // Registration must be a one-time thing.  If the device is
        // already registered return an error.
        //
        if (registered.contains(uaiClient.getHostId())) {
            
            ErrorRecord error = new ErrorRecord();
            error.setBackOfficeServerError(BackOfficeServerError.SERVER_CLIENT_ALREADY_REGISTERED);
            error.setDetail("Device already registered");
            StatusList list = new StatusList();
            list.add(BackOfficeServerError.SERVER_CLIENT_ALREADY_REGISTERED.getId(),
                     "Device already registered");
            error.setStatusList(list);
            
            byte[] data = null;
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                error.write(os);
                data = os.toByteArray();
                os.close();
            } catch (IOException e) {
                return handleError(e.getMessage());
            } catch (FlxException e) {
                return handleError(e.getDiagnosticMessage());
            }
            
            urlToRegistrationClients.remove(url);                            
            return newFixedLengthResponse(Status.OK, CONTENT_TYPE, new ByteArrayInputStream(data), data.length);
        }
        
        //
        // Simulate multiple loops (202 Accepted with the polling URL)
        // before returning the ErrorRecord.
        //
        int loops = uaiClient.getNumOfLoops();
        // Example: with 3 loops the first two polls return 202 with the same URL, leaving 1, and
        // the third returns the final record.
        if (loops > 1) {
            loops--;
            uaiClient.setNumOfLoops(loops);
            String uri = uaiClient.getRegistrationUrl();
            return newFixedLengthResponse(Status.ACCEPTED, CONTENT_TYPE, new ByteArrayInputStream(uri.getBytes()), uri.length());
        }
        
        // Success is reported as an ErrorRecord carrying NONE.
        ErrorRecord error = new ErrorRecord();
        error.setBackOfficeServerError(BackOfficeServerError.NONE);
        byte[] data = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            error.write(os);
            data = os.toByteArray();
            os.close();
        } catch (IOException e) {
            return handleError(e.getMessage());
        } catch (FlxException e) {
            return handleError(e.getDiagnosticMessage());
        }

        // The host is marked registered only after the success record is serialized, so a write
        // failure leaves it unregistered and its URL still pending.
        registered.add(uaiClient.getHostId());
        urlToRegistrationClients.remove(url);
        return newFixedLengthResponse(Status.OK, CONTENT_TYPE, new ByteArrayInputStream(data), data.length);
    }

    /**
     * Stores the request's host ID and activation ID under a new polling URL with a random count
     * of 1 to 5 polls and replies 202 with that URL as the body. No checks run here; signature,
     * rights ID and prior registration are checked when the URL is polled.
     */
    private Response handleRegistration(final PropertyMap props) {
        ClientRegistrationRequestRecord registrationRequest =
            new ClientRegistrationRequestRecord(props);
        String hid = registrationRequest.getClientIdentification().getHostId();
        String activationId = registrationRequest.getActivationId();
        // generate the URL the client polls for the registration result
        String uuid;
        try {
            uuid = StringUtil.toUUID(MessageRecord.generateHostUUID());
        } catch (FlxException e) {
            uuid = "11111111-2222-3333-4444-555555555555";
        }
        String url = UAI_REQUESTS_URI + "/" + uuid;
        // generate a number for the number of client loops.
        int numOfLoops = ThreadLocalRandom.current().nextInt(1, 6);
        UAIRegistrationClient uaiClient = new UAIRegistrationClient(hid, registrationRequest, numOfLoops, url, activationId);
        urlToRegistrationClients.put(url, uaiClient);
        String uri = uaiClient.getRegistrationUrl();
        return newFixedLengthResponse(Status.ACCEPTED, CONTENT_TYPE, new ByteArrayInputStream(uri.getBytes()), uri.length());
    }
    
    /**
     * Routing order matters: a pending registration URL wins, then a pending notification request
     * or template URL, and anything else is treated as a download file name.
     */
    private Response handleGet(String url, IHTTPSession session) {
        if (urlToRegistrationClients.get(url) != null) {
            // handle request completion
            return handleRegistrationCompletion(url);
        }
        if (urlToNotificationRequest.get(url) != null ||
            urlToNotifications.get(url) != null) {
            return handleNotificationCompletion(url);
        }
        return handleDownload(url, session);
    }
    
    /**
     * Plain-text 404 with the message as body; the message goes to standard error only in verbose
     * mode.
     */
    private Response handleUnsupported(String msg) {
        if (verbose) {
            System.err.println(msg);
        }
        return newFixedLengthResponse(Status.NOT_FOUND, null, msg);
    }
    
    /**
     * Builds an ErrorRecord with the given code, the shared statusList and the message as detail,
     * returned with HTTP 200; if serializing throws SignerException the message is sent as a
     * plain-text 400 instead.
     */
    private Response handleError(BackOfficeServerError code, String msg) {
        ErrorRecord err = new ErrorRecord(code);
        err.setStatusList(statusList);
        err.setDetail(msg);
        if (verbose) {
            System.err.println(msg);
        }
        byte[] resp = null;
        try {
            resp = err.getBytes();
        } catch (SignerException e) {
            return newFixedLengthResponse(Status.BAD_REQUEST, null, msg);
        }
        return newFixedLengthResponse(Status.OK, CONTENT_TYPE, new ByteArrayInputStream(resp), resp.length);
    }
    
    /**
     * Like the two-argument form, but first adds the status code and message to the shared
     * statusList, which serve clears at the start of the next request.
     */
    private Response handleError(BackOfficeServerError error, PropStatusCode code, String msg) {
        ErrorRecord err = new ErrorRecord(error);
        statusList.add(code, msg);
        err.setStatusList(statusList);
        err.setDetail(msg);
        if (verbose) {
            System.err.println(msg);
        }
        byte[] resp = null;
        try {
            resp = err.getBytes();
        } catch (SignerException e) {
            return newFixedLengthResponse(Status.BAD_REQUEST, null, msg);
        }
        return newFixedLengthResponse(Status.OK, CONTENT_TYPE, new ByteArrayInputStream(resp), resp.length);
    }

    /**
     * Reports the message under BAD_REQUEST.
     */
    private Response handleError(String msg) {
        return handleError(BackOfficeServerError.BAD_REQUEST, msg);
    }
    
    /**
     * Record with only the code and shared status list and no detail; serve uses it with NONE to
     * acknowledge status logs. Any exception while serializing yields a plain-text 400.
     */
    private Response handleError(BackOfficeServerError error) {
        ErrorRecord err = new ErrorRecord(error);
        err.setStatusList(statusList);
        byte[] resp = null;
        try {
            resp = err.getBytes();
        } catch (Exception e) {
            return newFixedLengthResponse(Status.BAD_REQUEST, null, e.getMessage());
        }
        return newFixedLengthResponse(Status.OK, CONTENT_TYPE, new ByteArrayInputStream(resp), resp.length);
    }
    
    /**
     * Only GET and POST are accepted, /stop exits the process, GETs go to handleGet, and a POST
     * body of content-length bytes is parsed into a PropertyMap and dispatched by its message
     * type.
     */
    @Override
    public Response serve(IHTTPSession session) {
        
        if (session == null) {
            return handleError(BackOfficeServerError.BAD_REQUEST);
        }

        // Clearing here keeps status entries added during one request out of the next request's
        // error record.
        statusList.clear();
        
        if (Method.POST != session.getMethod() &&
            Method.GET != session.getMethod()) {
            return handleError(session.getMethod().toString() + " is not supported.");
        }
        String uri = session.getUri();
        if (verbose) {
            logInfo("Received " + session.getMethod().toString() + " request for URL " + uri);
        }
        
        // Checked before the method dispatch, so a GET or POST to /stop ends the process with
        // status 1 directly instead of going through stopServer.
        if (uri.equalsIgnoreCase(UAI_STOP)) {
            if (verbose) {
                logInfo("Stopping server");
            }
            System.exit(1);
        } else if (Method.GET == session.getMethod()) {
            return handleGet(uri, session);
        }
                
        Map<String, String> headers = session.getHeaders();
        // The body is read with exactly the declared length; readFully throws if the stream ends
        // sooner, and that becomes an error record.
        int contentLength = Integer.parseInt(headers.get("content-length"));
        DataInputStream in = new DataInputStream(session.getInputStream());
        byte[] payload = new byte[contentLength];
    
        PropertyMap props = null;
        try {
            in.readFully(payload, 0, contentLength);
            props = new PropertyMap(payload);
        } catch (IOException e) {
            return handleError(e.getMessage());
        } catch (FlxException e) {
            return handleError(e.getDiagnosticMessage());
        }
        
        if (props != null) {
            switch (props.getMessageType()) {
                case CLIENT_REGISTRATION:
                    logInfo("Received client registraiton from " + session.getRemoteHostName());
                    return handleRegistration(props);
                case NOTIFICATIONS_REQUEST:
                    logInfo("Received notification request from " + session.getRemoteHostName());
                    return handleNotification(props);
                case STATUSLOG:
                    logInfo("Received status log message from " + session.getRemoteHostName());
                    if (verbose) {
                        logInfo(props.toString());
                    }
                    // Status logs are only logged; the reply is an ErrorRecord carrying NONE.
                    return handleError(BackOfficeServerError.NONE);
                default:
                    logInfo("Received unsupported " +
                           props.getMessageType().toString() + "message from " + session.getRemoteHostName());
                    return handleUnsupported(props.getMessageType().toString() + " is not supported.");
            }
        }
        return handleError(BackOfficeServerError.BAD_REQUEST);
    }
   
    private static void logInfo(String msg) {
        log("INFO    ", msg, System.out);
    }
    
    private static void logWarn(String msg) {
        log("WARN    ", msg, System.out);
    }
    
    private static void logError(String msg) {
        log("ERROR   ", msg, System.err);
    }

    /**
     * Splits the message at each LF or CRLF and prints every line with the level prefix and the
     * current HH:mm:ss stamp, e.g. INFO    : [14:05:09] Listening on port 8080.
     */
    private static void log(String prefix, String msg, PrintStream out) {
        String[] substrs = msg.split("\\r?\\n");
        for (String str : substrs) {
            StringBuilder strb = new StringBuilder();
            if (prefix != null) strb.append(prefix);
            strb.append(": [");
            Calendar cal = Calendar.getInstance();
            strb.append(dtfmt.format(cal.getTime()));
            strb.append("] ");
            strb.append(str);
            out.println(strb.toString());
        }
    }

    private static void disclaimer() {
        System.out.println();
        System.out.println("*********************************************************");
        System.out.println("This utility is for testing purposes only.");
        System.out.println("It is not intended for production environments.");
        System.out.println("*********************************************************");
        System.out.println();
    }

    /**
     * Prints the short form of the usage text, which still exits.
     */
    private static void usage(String message) {
        usage(message, false);
    }
    
    /**
     * Prints the message and usage text to standard error and always ends the process with exit
     * status 1, even for -help; the option descriptions are printed only when full is true.
     */
    private static void usage(String message, boolean full) {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    uaiserverutil -help | -id id-file -notifications <notifications-dir>");
        System.err.println("                    -rights <rights-id-file> -downloads <download-dir>");
        System.err.println("                    [-port port] [-nonstop] [-v]");
        System.err.println();
        if (full) {
            System.err.println("where:");
            System.err.println();
            System.err.println("    -help               Prints this help information and exits.");
            System.err.println();
            System.err.println("    -id id-file         File containing back-office publisher identity.");
            System.err.println("                        Required to sign responses.");
            System.err.println();
            System.err.println("    -notifications notifications-dir");
            System.err.println("                        Notification directory where XML templates are located.");
            System.err.println();
            System.err.println("    -rights rights-id-file");
            System.err.println("                        File that contains supported rights Ids for registration.");
            System.err.println();
            System.err.println("    -downloads download-dir");
            System.err.println("                        Directory that contains download files (including manifest");
            System.err.println("                        files.  Only the name of the file is needed.  So a download URL of");
            System.err.println("                        \"/manifests/..../helloworld\" would match a file");
            System.err.println("                        named \"helloworld.\"");
            System.err.println();
            System.err.println("    -port port          Port to listen on.  Defaults to " + String.valueOf(DEFAULT_LISTEN_PORT) + ".");
            System.err.println();
            System.err.println("    -nonstop            Do not stop the server for any input.");
            System.err.println("                        Invoke http://ip:port/stop to stop the server.");
            System.err.println();
            System.err.println("    -v                  Verbose output.");
        } else {
            System.err.println("   Use -help option to get full option descriptions.");
        }
        System.exit(1);
    }
}
