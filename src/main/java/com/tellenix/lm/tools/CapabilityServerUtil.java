/*
 * Runs a small HTTP back office for testing that answers signed binary license messages posted to
 * /request. At startup, command-line options name a back-office identity, a template directory and
 * an optional port, and every .lic file in that directory is parsed. Each file's features are
 * stored under the file's base name, and a "main-FAILOVER-backup" name registers both hosts as a
 * pair. serve reads the posted record, clears the shared status list and dispatches on message
 * type. Capability requests get template features re-targeted to the requester and signed; sync
 * data is appended to a per-host .sync file and acknowledged. The server runs on its own thread,
 * coordinated by a ready latch (set once listening) and a stop latch (released by stopServer).
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ActivationId;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.CapabilityRequestRecord;
import com.tellenix.lm.binary.CapabilityResponseRecord;
import com.tellenix.lm.binary.ClientSync;
import com.tellenix.lm.binary.DateUtil;
import com.tellenix.lm.binary.ErrorRecord;
import com.tellenix.lm.binary.Feature;
import com.tellenix.lm.binary.FeatureInfo;
import com.tellenix.lm.binary.FlexLicenseRecord;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StatusList;
import com.tellenix.lm.binary.SyncAcknowledgmentRecord;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.SyncRequestRecord;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.signer.SignerFactory;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.BindException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Capability request server that answers capability requests using a template
 * directory that holds one or more license files.  These files are used as a template for issuing
 * capability responses.
 *
 * <p><strong>NOTE:</strong> This utility is for testing purposes only.  It is not intended
 * for production environments.
 * </p>
 */
public class CapabilityServerUtil extends NanoHTTPD {
    private static final int DEFAULT_LISTEN_PORT = 8080;
    /**
     * Passed as the lifetime argument of every CapabilityResponseRecord built in
     * handleCapabilityRequest.
     */
    private static final int RESPONSE_LIFETIME_SECONDS = 60; // response lifetime
    /**
     * Mutable and static: the -port option overwrites it before runServer constructs the server
     * instance, so changing it later has no effect on a running server.
     */
    private static int port = DEFAULT_LISTEN_PORT; // port to listen on
    private static final String CONTENT_TYPE = "application/octet-stream";
    /**
     * Separator inside a template base name that marks a failover pair; for example
     * "srvA-FAILOVER-srvB.lic" yields main "srvA" and backup "srvB".
     */
    private static final String FAILOVER_IDENTIFIER = "-FAILOVER-";

    /**
     * Also the directory where handleSyncMessage appends each host's .sync file.
     */
    private static String templateDir = null;
    /**
     * Used both to verify signatures on every incoming record and to obtain the back-office Signer
     * for every outgoing signed record.
     */
    private static PublisherIdentityRecord pubid = null;
    private static String publisherName = null;
    /**
     * Keyed by template base name, which handleCapabilityRequest matches against either the
     * requesting host id value or an activation id; both members of a failover pair map to the
     * same feature list.
     */
    private static Map<String, List<Feature>> templates = new HashMap<String, List<Feature>>();
    /**
     * These two maps are inverses of each other, so either member of a pair can be resolved to the
     * ordered pair (main, backup).
     */
    private static Map<String, String> failoverPairsMainBackup = new HashMap<String, String>();
    private static Map<String, String> failoverPairsBackupMain = new HashMap<String, String>();
    /**
     * A single list shared by all requests: serve clears it first, handleCapabilityRequest adds
     * invalid activation ids, and the capability response and both handleError overloads attach
     * it.
     */
    private static StatusList statusList = new StatusList();
    private static boolean verbose = false;
    /**
     * Shared by every log call to stamp each output line with the local time.
     */
    private static SimpleDateFormat dtfmt = new SimpleDateFormat("HH:mm:ss");

    private static Thread serverThread;
    private static CapabilityServerUtil server;
    /**
     * Both latches are created once with a count of 1: stopServer releases stop so runServer can
     * shut down, and runServer releases ready once the HTTP listener has started.
     */
    private static CountDownLatch stop = new CountDownLatch(1);
    private static CountDownLatch ready = new CountDownLatch(1);
    /**
     * Simple constructor.
     *
     * @param port the port to listen on.
     */
    public CapabilityServerUtil(int port) {
        super(port);
    }

    /**
     * Main entry point for command line execution.
     *
     * @param args command line args.
     * @throws Exception if an error occurs.
     */
    public static void main(String[] args) throws Exception {
        // startServer returns true only after the listener is up; System.in.read then blocks until
        // a byte (ENTER) arrives, and the server is stopped after that.
        if(startServer(args)) {
            System.in.read();
            stopServer();
        }
    }

    /**
     * Launches runServer on a separate thread and blocks the caller until that thread counts down
     * ready; the result is true only when the wait completes without interruption.
     */
    static boolean startServer(final String[] args) {
        boolean status = false;
        Runnable serverRunner = new Runnable(){
            public void run() {
                try {
                    runServer(args);
                } catch (Exception e) {
                    // Exceptions from the server thread are only logged here; command-line errors
                    // do not reach this point because usage exits the JVM.
                    logError(e.getMessage());
                }
            }
        };
        serverThread = new Thread(serverRunner); 
        serverThread.start();
        try {
            // Blocks until runServer has finished parsing options, loaded templates and started
            // listening.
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
     * Releasing stop lets runServer leave stop.await, stop the HTTP server in its finally block
     * and log the shutdown; join then waits for that thread to finish.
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
     * Options are processed in the order given. Every usage call ends the JVM with status 1, so
     * once the option loop and the two required-option checks complete, pubid and templateDir are
     * both set before templates load and the listener starts.
     */
    private static void runServer(String[] args) throws Exception {
        disclaimer();
        // parse command line args
        ArgumentHelper ah = new ArgumentHelper(args);
        FileInputStream is;

        try {
            while (ah.getNextOption() != null) {
                if (ah.isOption("-help")) {
                    // Even -help exits with status 1, after printing the full option descriptions.
                    usage("Simple back-office", true);
                } else if (ah.isOptionWithValues("-port", 1)) {
                    String portStr = ah.getNext();
                    try {
                        // Only the numeric format is checked here; a non-numeric value ends the
                        // program through usage.
                        port = Integer.parseInt(portStr);
                    } catch (NumberFormatException e) {
                        usage("'" + portStr + "' is not a valid port value.");
                    }
                } else if (ah.isOptionWithValues("-id", 1)) {
                    String backOfficeId = ah.getNext();
                    // Checked up front so a missing identity file produces a usage message rather
                    // than a FileNotFoundException.
                    if (! new File(backOfficeId).exists()) {
                        usage("Back-office identity file " + backOfficeId + " does not exist. ");
                    }
                    pubid = new PublisherIdentityRecord();
                    is = new FileInputStream(backOfficeId);
                    // The whole identity file is parsed into pubid; a later -id option replaces
                    // the earlier identity.
                    pubid.parseAll(is);
                    is.close();
                    // Only a back-office identity is accepted, because it is later used to create
                    // BACK_OFFICE signers.
                    if (pubid.getIdentityType() != PublisherIdentityRecord.IdentityType.BackOffice) {
                        usage(backOfficeId + " is not a back-office identity.");
                    }
                    // Stored because template parsing and outgoing sync messages both need the
                    // publisher name.
                    publisherName = pubid.getPublisherName();
                } else if (ah.isOptionWithValues("-template", 1)) {
                    templateDir = ah.getNext();
                    File templateFile = new File(templateDir);
                    // A path that is a file is rejected, and so is one that does not exist; any
                    // other existing path is accepted as the template directory.
                    if (templateFile.isFile()) {
                        usage(templateDir + " is a file and not a directory.");
                    } else if (! templateFile.exists()) {
                        usage("Directory '" + templateDir + "' does not exist.");
                    }
                } else if (ah.isOption("-v")) {
                    verbose = true;
                } else {
                    usage("Invalid parameter " + ah.getOption());
                }
            }
        } catch (Throwable t) {
            // Any failure while reading an option, including a parse error in the identity file,
            // is reported against the option being processed, and usage exits.
            usage("Problem processing " + ah.getOption() +
                    " command line option:\n    " +
                    ExceptionUtil.toString(t));
        }
        // Both -id and -template are mandatory; checking after the loop lets them appear in any
        // order.
        if (pubid == null) {
            usage("A back-office identity file must be specified.");
        }
        if (templateDir == null) {
            usage("A template directory must be specified.");
        }
        // load license templates
        loadTemplates();
        // The port is logged before the bind is attempted, so this message appears even when
        // binding fails.
        logInfo("Listening on port " + port);
        try {
            server = new CapabilityServerUtil(port);
            // NanoHTTPD's start(timeout, daemon) uses a 5000 ms socket read timeout and non-daemon
            // threads.
            server.start(5000, false);
            logInfo("capserverutil started.  Press ENTER to exit.");
            // Counted down only after start returns, so startServer never reports success for a
            // listener that failed to bind.
            ready.countDown();
            // Parks this thread until stopServer releases the latch; request handling runs on
            // NanoHTTPD's own threads in the meantime.
            stop.await();

        } catch (BindException e) {
            logError(e.getMessage());
            // Startup failures end the whole JVM with status 1 rather than returning to
            // startServer.
            System.exit(1);
        } catch (Exception e) {
            logError(e.getMessage());
            System.exit(1);
        } finally {
            // Runs after stop is released as well as on failures, closing the listening socket
            // whenever the server was created.
            if(server != null) {
                server.stop();
            }
        }
        logInfo("capserverutil stopped.");
    }
    
    /**
     * Builds the templates map and failover maps from each .lic file in templateDir. Files that
     * throw on parse, report parse errors or contain no features are skipped. When two files
     * produce the same key, the one processed later replaces the earlier one, and listFiles gives
     * no guaranteed order.
     */
    private static void loadTemplates() {
        FilenameFilter textFilter = new FilenameFilter() {
           // The extension check is case-insensitive, so "HOST1.LIC" is accepted as well.
           public boolean accept(File dir, String name) {
               String lowercaseName = name.toLowerCase();
               if (lowercaseName.endsWith(".lic")) {
                 return true;
               } else {
                 return false;
               }
            }
        };
        File[] files = new File(templateDir).listFiles(textFilter);
        if (verbose) {
            logInfo("Processing template files in " + templateDir + ":");
        }
        for (File file : files) {
            if (file.isFile()) {
                // Strips the four-character extension while keeping the original case, so
                // "Host1.LIC" yields the key "Host1".
                String id = file.getName().substring( 0, file.getName()
                                                            .length() - ".lic".length() );
                if (verbose) {
                    logInfo("\t" + file.getName());
                }
                
                // check for failover pair
                String mainServer = "";
                String backupServer = "";
                boolean failover = false;
                // Splits at the first separator. For "srvA-FAILOVER-" the backup part is empty, so
                // failover stays false and the whole base name, separator included, becomes the
                // key.
                if (id.indexOf(FAILOVER_IDENTIFIER) != -1) {
                    mainServer = id.substring(0, id.indexOf(FAILOVER_IDENTIFIER));
                    backupServer = id.substring(mainServer.length() + FAILOVER_IDENTIFIER.length());
                    // Both halves must be non-empty for the name to count as a failover pair.
                    if (mainServer != null && mainServer.length() > 0 && backupServer != null && backupServer.length() > 0) {
                        failover = true;
                    }
                }
                // A fresh record per file, so parse errors and features from one template never
                // carry into the next.
                FlexLicenseRecord lr = new FlexLicenseRecord(null, publisherName);
                lr.setMeteredFeaturesAllowed(true);
                lr.setOverdraftAllowed(true);
                // try-with-resources closes the stream whether or not parsing succeeds.
                try (FileInputStream is = new FileInputStream(file)) {
                    lr.parseLicense(is);
                } catch (Exception e) {
                    String reason = e.getMessage();
                    // Some exceptions carry no message, so the exception's own string is logged
                    // instead to keep the reason visible.
                    if (reason == null || reason.length() == 0) {
                        // use full exception text
                        reason = e.toString();
                    }
                    logError("Problem parsing template license file "
                        + file.getName() + ":\n    " + reason);
                    logError("Skipping.");
                    continue;
                } 
                List<String> parseErrors = lr.getParseErrors();
                // Any parse error rejects the whole file; warnings alone are logged and the file
                // is still used.
                if ( ! parseErrors.isEmpty()) {
                    System.err.println("Errors parsing license file " + file.getName() + ":");
                    for (String parseError : parseErrors) {
                        logError("    ");
                        logError(parseError);
                    }
                    logError("Skipping.");
                } else {
                    List<String> parseWarnings = lr.getParseWarnings();
                    if ( ! parseWarnings.isEmpty()) {
                        logWarn("Parsing license file " + file.getName() + ":");
                        for (String parseWarning : parseWarnings) {
                            logWarn("    ");
                            logWarn(parseWarning);
                        }
                    }
                    // save the features
                    Feature[] features = lr.getFeatures();
                    if (verbose) {
                        for(Feature feature : features) {
                            // A count of zero is shown as "uncounted".
                            logInfo("\t\t" + feature.getName() + ":" + feature.getVersion() + ":" + (feature.getLongCount() == 0 ? "uncounted" : feature.getLongCount()));
                        }
                    }
                    // A file that parses but yields no features is not stored, so requests for
                    // that id behave as if no template exists.
                    if (features.length > 0) {
                        if (failover) {
                            // The same list instance is stored under both hosts of the pair, and
                            // the pair is registered in both directions.
                            templates.put(mainServer, Arrays.asList(features));
                            templates.put(backupServer, Arrays.asList(features));
                            failoverPairsMainBackup.put(mainServer, backupServer);
                            failoverPairsBackupMain.put(backupServer, mainServer);
                        } else {
                            templates.put(id, Arrays.asList(features));
                        }
                    }
                }
            }
        }   
        // The server still starts with no templates; every capability request then receives a
        // response with no features.
        if (templates.size() == 0) {
            logInfo("No license templates found.");
        }
        
    }

    /**
     * Rebuilds a feature from a template's raw bytes, so the shared template Feature objects are
     * not changed. It then scales the count, binds the feature to the requester (or to the
     * failover pair) and fills in blank issued and start dates.
     */
    private Feature createFeature(CapabilityRequestRecord req, 
                                     byte[] rawFeature, 
                                     int multiplier,
                                     List<String> failoverIds) throws FlxException {
        HostId reqId = req.getSourceHostId();
        Feature feat = new Feature(rawFeature);
        // For example, a template count of 5 with an activation id requesting 3 copies gives 15;
        // an uncounted feature (0) stays 0, and the device-id path always passes 1.
        feat.setCount(feat.getLongCount() * multiplier);
        // set the feature host ids based on request
        if (req.isServer()) {
            // redirect the node-locked feature to the served entity
            if (failoverIds != null && failoverIds.size() == 2) {
                // For a failover pair both hosts become server host ids, in main-then-backup
                // order, using the id type of the requester.
                feat.addServerHostId(HostId.newInstance(reqId.getType(), failoverIds.get(0)));
                feat.addServerHostId(HostId.newInstance(reqId.getType(), failoverIds.get(1)));
            } else {
                feat.setServerHostId(reqId);
            }
            // A served feature may be used by any client host; the renew interval is 15 and the
            // borrow interval is 604800 seconds, which is 7 × 24 × 3600, or one week.
            feat.setHostId(HostId.newInstance(SharedConstants.HostIdType.ANY, "ANY"));
            feat.setRenewInterval(15);
            feat.setBorrowInterval(604800);  // 1 week borrowing period
        }  else {
            // A client request gets the feature node-locked to the requesting host id.
            feat.setHostId(reqId);
        }
        String issuedStr = feat.getIssuedDate();
        Date issued = null;
        // Only an empty issued date is filled with today in GMT; a null date, or one already set
        // in the template, is left unchanged.
        if (issuedStr != null && issuedStr.length() == 0) {
            issued = DateUtil.getTodayGMT();
            feat.setIssuedDate(DateUtil.makeFlexDate(issued, true));

        }
        String startDateStr = feat.getStartDate();
        // issued is still null here unless the previous block just filled the issued date from
        // today.
        if (startDateStr != null && startDateStr.length() == 0) {
            feat.setStartDate(DateUtil.makeStart(issued));
        }
        if (verbose) {
            logInfo("\t\t" + feat.getName() + ":" + feat.getVersion() + ":" + feat.getLongCount());
        }
        return feat;
    }

    /**
     * Verifies the request signature, then selects templates by the source host id value. When no
     * template matches, it falls back to each activation id. Each selected feature is rebuilt for
     * the requester, and the response is targeted at the host or failover pair, filled with
     * request details, signed and serialized. Desired features in the request are logged but never
     * used to choose features.
     */
    private Response handleCapabilityRequest(Record.PropertyMap props) {
        boolean isClient;
        CapabilityRequestRecord req = new CapabilityRequestRecord(props);
        isClient = ! req.isServer();
        // check signature on request
        try {
            // Requests whose signatures do not validate against the back-office identity get an
            // error record and no features.
            if (! req.areSignaturesValid(pubid)) {
                logError("Signature didn't pass validation.");
                return handleError(SharedConstants.BackOfficeServerError.SIGNATURE_INVALID);
            }
        } catch (SignerException e) {
            return handleError(e.getDiagnosticMessage());
        }
        if (verbose) {
            logInfo("\t" + (isClient ? "Client" : "Server") + ": " + req.getSourceId() +
                "/" + req.getSourceIdType().toString());
            ActivationId[] actIds = req.getActivationIds();
            if (actIds != null) {
                if (actIds.length > 0) {
                    logInfo("\tActivation Id(s):");
                }
                for (ActivationId actId : actIds) {
                    logInfo("\t\t" + actId.getId() + ":" + actId.getCopies());
                }
            }
            FeatureInfo[] desiredFeatures = req.getDesiredFeatures();
            if (desiredFeatures != null) {
                if (desiredFeatures.length > 0) {
                    logInfo("\tDesired Feature(s):");
                }
                for (FeatureInfo desiredFeature : desiredFeatures) {
                    logInfo("\t\t" + desiredFeature.getName() + ":" + desiredFeature.getVersion() + ":" + desiredFeature.getLongCount() + "**IGNORED**");
                }
            }
        }
        Signer signer = null;
        try {
            // A new signer is obtained for every request rather than kept in a field.
            signer = SignerFactory.getInstance(pubid, 
                       SignerFactory.SignatureType.BACK_OFFICE);
        } catch (SignerException e) {
            return handleError(e.getDiagnosticMessage());
        }
        CapabilityResponseRecord resp = new CapabilityResponseRecord(signer, 
                                                        RESPONSE_LIFETIME_SECONDS,
                                                        0, false);
        resp.setSignatureSource(SharedConstants.PropSigSource.BACK_OFFICE);
        HostId reqId = req.getSourceHostId();
        // Only the host id value is used as the key; its type does not affect which template
        // matches.
        List<Feature> features = templates.get(reqId.getValue());
        List<String> failoverIds = new ArrayList<String>();
        boolean failover = false;
        // failoverIds always ends up in (main, backup) order, whichever member of the pair sent
        // the request; it stays empty for ordinary hosts.
        if (failoverPairsMainBackup.containsKey(reqId.getValue())) {
            failoverIds.add(reqId.getValue());
            failoverIds.add(failoverPairsMainBackup.get(reqId.getValue()));
            failover = true;
        } else if (failoverPairsBackupMain.containsKey(reqId.getValue())) {
            failoverIds.add(failoverPairsBackupMain.get(reqId.getValue()));
            failoverIds.add(reqId.getValue());
            failover = true;
        }
        // A template matching the device id takes priority; activation ids are consulted only when
        // there is none.
        if (features == null) {
            // try activation ids
            ActivationId[] actIds = req.getActivationIds();
            // Each activation id is handled separately: unknown ids add RIGHTS_ID_INVALID to the
            // status list without aborting, and several matching ids each add their own features
            // to the same response.
            if (actIds != null) {
                for (ActivationId actId : actIds) {
                    features = templates.get(actId.getId());
                    if (features == null) {
                        statusList.add(SharedConstants.PropStatusCode.RIGHTS_ID_INVALID, actId.getId());
                    } else {
                        // An activation id that asks for zero or fewer copies contributes no
                        // features, even when its template matches.
                        if (actId.getCopies() > 0) {
                            if (verbose) {
                                logInfo("Found matching activation Id template for " + actId.getId());
                                if (features.size() > 0) {
                                    logInfo("\tthat includes features:");
                                }
                            }
                            for (Feature feature : features) {
                                try {
                                    // Metered features are served only to server requests; client
                                    // requests skip them.
                                    if (feature.isMetered() && isClient) {
                                        if (verbose) {
                                            logInfo("Skipping metered feature " + feature.getName());
                                        }
                                    } else {
                                        resp.addFeature(createFeature(req, feature.getBytes(), actId.getCopies(), failoverIds));
                                    }
                                } catch (FlxException e) {
                                    // A failure building any single feature discards the whole
                                    // response and returns an error record instead.
                                    return handleError(e.getDiagnosticMessage());
                                }
                            }
                        }
                    } 
                }
            }
        } else {
            // device id match
            if (verbose) {
                logInfo("Found matching device template for " + reqId.getValue());
                if (features.size() > 0) {
                    logInfo("\tthat includes features:");
                }
            }
            // The device-id path issues each template feature once (multiplier 1), again skipping
            // metered features for clients.
            for(Feature feature : features) { 
                try {
                    if (feature.isMetered() && isClient) {
                        if (verbose) {
                            logInfo("Skipping metered feature " + feature.getName());
                        }
                    } else {
                        resp.addFeature(createFeature(req, feature.getBytes(), 1, failoverIds));
                    }
                } catch (FlxException e) {
                    return handleError(e.getDiagnosticMessage());
                }
            }
        }
        Feature[] respFeatures = resp.getFeatures();
        if (respFeatures.length == 0 && verbose) {
            logInfo("\tNo features served");
        }
        // failover is set only together with two entries in failoverIds, so a pair response always
        // lists the main host first and then the backup.
        if (failover && failoverIds != null && failoverIds.size() == 2) {
            resp.addTargetId(failoverIds.get(0));
            resp.addTargetId(failoverIds.get(1));
        } else {
            resp.setTargetId(reqId.getValue());
        }
        // Populate the response with info connected with the request
        resp.setTargetIdType(reqId.getType());
        // The machine type and any VM info are echoed back from the request.
        resp.setMachineType(req.getMachineType());
        if (req.getVmInfo() != null) {
            resp.setVmInfo(req.getVmInfo());
        }
        byte[] uuid = req.getHostUUID();
        // A null UUID leaves the response without one; an empty UUID is replaced by a random
        // 16-byte value (most significant 64 bits first); any other UUID is echoed unchanged.
        if (uuid != null) {
            if (uuid.length > 0) {
                resp.setHostUUID(req.getHostUUID());
            } else {
                UUID id = UUID.randomUUID();
                resp.setHostUUID(ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()).array());
            }
        }
        //Populate status list if exists.
        if (statusList.size() > 0) {
            // Carries any RIGHTS_ID_INVALID entries collected above back to the requester
            // alongside the features.
            resp.setStatusList(statusList);
        }
        byte[] data = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Serializing the record here also covers signing it with the signer given to its
            // constructor; any failure turns into an error record.
            resp.write(os);
            data = os.toByteArray();
            os.close();
        } catch (IOException e) {
            return handleError(e.getMessage());
        } catch (FlxException e) {
            return handleError(e.getDiagnosticMessage());
        }
        // Successful responses are always HTTP 200 with a binary body whose length is known up
        // front.
        return newFixedLengthResponse(Response.Status.OK, CONTENT_TYPE, 
                               new ByteArrayInputStream(data), data.length);
    }
    /**
     * An HTTP 200 with an empty body ends a sync exchange; it is used for acknowledgments and for
     * sync messages that list no clients.
     */
    private Response handleSyncEnd() {
            byte[] empty = new byte[0];
            return newFixedLengthResponse(Response.Status.OK, CONTENT_TYPE, 
                                   new ByteArrayInputStream(empty), 0);
    }

    /**
     * Answers a sync request with a signed SyncMessageRecord addressed from "BACK_OFFICE" to the
     * requesting host, echoing a non-empty host UUID. No stored .sync data is read to build it.
     */
    private Response handleSyncRequest(Record.PropertyMap props) {
        SyncRequestRecord syncReq = new SyncRequestRecord(props);
        try {
            // Check signature on request
            if (! syncReq.areSignaturesValid(pubid)) {
                logError("Signature didn't pass validation.");
                return handleError(SharedConstants.BackOfficeServerError.SIGNATURE_INVALID);
            }
        } catch (SignerException e) {
            return handleError(e.getDiagnosticMessage());
        }
        // Prepare sync message
        Signer signer = null;
        try {
            signer = SignerFactory.getInstance(pubid, SignerFactory.SignatureType.BACK_OFFICE);

        } catch (SignerException e) {
            return handleError(e.getDiagnosticMessage());
        }
        // The back-office signer and publisher name are attached here, and the signature is
        // produced when getBytes serializes the record.
        SyncMessageRecord syncMsg = new SyncMessageRecord(signer, publisherName);
        HostId sid = syncReq.getSourceHostId();
        syncMsg.setTargetId(sid.getValue());
        syncMsg.setTargetIdType(sid.getType());
        syncMsg.setSourceId("BACK_OFFICE");
        syncMsg.setSourceIdType(SharedConstants.HostIdType.STRING);
        byte[] uuid = syncReq.getHostUUID();
        if (uuid != null && uuid.length > 0) {
            syncMsg.setHostUUID(uuid);
        }
        byte[] resp = null;
        try {
            resp = syncMsg.getBytes();
        } catch (FlxException e) {
            return handleError(e.getDiagnosticMessage());
        }
        
        return newFixedLengthResponse(Response.Status.OK, CONTENT_TYPE, 
                               new ByteArrayInputStream(resp), resp.length);
    }
    
    /**
     * Verifies the sync message, appends each client's serialized sync record to
     * <templateDir>/<source id>.sync, then replies with a signed acknowledgment that carries the
     * last update time of the last client listed. A message with no clients still opens the file
     * (creating it if needed) and gets an empty response.
     */
    private Response handleSyncMessage(Record.PropertyMap props) {
        SyncMessageRecord syncMsg = new SyncMessageRecord(props);
        try {
            // check signature on sync message
            if (! syncMsg.areSignaturesValid(pubid)) {
                logError("Signature didn't pass validation.");
                return handleError(SharedConstants.BackOfficeServerError.SIGNATURE_INVALID);
            }
        } catch (SignerException e) {
            return handleError(e.getDiagnosticMessage());
        }    
                // Store client synchronization data
                HostId sid = syncMsg.getSourceHostId();
                // Stays at 0 if no client updates it.
                Timestamp lastUpdate = new Timestamp(0);
                DataOutputStream os;
                try {
                    // The true flag opens the file in append mode, so successive sync messages
                    // from the same host add raw records end to end.
                    os = (sid == null) ? null : new DataOutputStream(
                            new FileOutputStream(new File(templateDir, sid.getValue() + ".sync"), true));
                   try {
                        // This return happens inside the try, so the finally block still closes
                        // the file.
                        if (syncMsg.getClients().length == 0) {
                            return handleSyncEnd();
                        }
                        for(ClientSync client : syncMsg.getClients()) {
                            if (os != null) {
                                try {
                                    os.write(client.getBytes());
                                    if (verbose) {
                                        logInfo(client.toString());
                                    }
                                } catch (IOException e) {
                                    return handleError(e.getMessage());
                                } catch (FlxException e) {
                                    return handleError(e.getDiagnosticMessage());
                                }
                            }
                            // The time from the last client in list order is kept, not the latest
                            // of all of them.
                            lastUpdate = client.getLastUpdateTime();
                        }
                    } finally {
                        if (os != null) {
                            os.close();
                        }
                    }
                } catch (FileNotFoundException e) {
                    // For example, when the template directory cannot be written; this is reported
                    // to the client as BAD_REQUEST.
                    logError("Error: File not foud - " + sid.getValue() + ".sync");
                    return handleError(SharedConstants.BackOfficeServerError.BAD_REQUEST);
                } catch (IOException e) {
                    return handleError(e.getMessage());
                } 
        //Prepare sync acknowledgement
        Signer signer = null;
        try {
            signer = SignerFactory.getInstance(pubid, SignerFactory.SignatureType.BACK_OFFICE);

        } catch (SignerException e) {
            return handleError(e.getDiagnosticMessage());
        }
        // The acknowledgment tells the sender the update time up to which its sync data was
        // recorded.
        SyncAcknowledgmentRecord syncAck = new SyncAcknowledgmentRecord(signer, lastUpdate);
        syncAck.setTargetId(sid.getValue());
        syncAck.setTargetIdType(sid.getType());
        syncAck.setSourceId("BACK_OFFICE");
        syncAck.setSourceIdType(SharedConstants.HostIdType.STRING);
        byte[] resp = null;
        try {
            resp = syncAck.getBytes();
        } catch (SignerException e) {
            // A signing failure while serializing the acknowledgment is reported as
            // SIGNATURE_INVALID.
            return handleError(SharedConstants.BackOfficeServerError.SIGNATURE_INVALID);
        }
        return newFixedLengthResponse(Response.Status.OK, CONTENT_TYPE, 
                                new ByteArrayInputStream(resp), resp.length);
    }

    /**
     * Unlike handleError, this returns HTTP 404 with the message as text and no record body.
     */
    private Response handleUnsupported(String msg) {
        if (verbose) {
            System.err.println(msg);
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, null, msg);
    }

    /**
     * Errors normally reach the client as HTTP 200 with a serialized ErrorRecord holding the
     * current status list and the message. Only when that record cannot be serialized does the
     * client get HTTP 400 with plain text.
     */
    private Response handleError(String msg) {
        ErrorRecord err = new ErrorRecord();
        err.setStatusList(statusList);
        err.setDetail(msg);
        if (verbose) {
            System.err.println(msg);
        }
        byte[] resp = null;
        try {
            resp = err.getBytes();
        } catch (SignerException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, null, msg);
        }
        return newFixedLengthResponse(Response.Status.OK, CONTENT_TYPE,
                              new ByteArrayInputStream(resp), resp.length);
    }

    /**
     * Sends a coded ErrorRecord with the current status list; if serializing it fails for any
     * reason, it falls back to the text overload with the exception's message.
     */
    private Response handleError(SharedConstants.BackOfficeServerError code) {
        ErrorRecord err = new ErrorRecord(code);
        err.setStatusList(statusList);
        byte[] resp = null;
        try {
            resp = err.getBytes();
        } catch (Exception e) {
            return handleError(e.getMessage());
        }
        return newFixedLengthResponse(Response.Status.OK, CONTENT_TYPE,
                               new ByteArrayInputStream(resp), resp.length);

    }

    @Override
    public Response serve(IHTTPSession session) {
        // Clearing first ensures status entries from an earlier request never leak into this
        // response.
        if( session != null ) {
            statusList.clear();
            // Non-POST methods get an error record (HTTP 200), while a wrong URI gets HTTP 404.
            if (Method.POST != session.getMethod()) {
                return handleError(session.getMethod().toString() + " is not supported.");
            }
            String uri = session.getUri();
            if (! uri.equalsIgnoreCase("/request")) { // Server handles only "/request" URI
                return handleUnsupported("URI not found on server: " + uri);
            }
            Map<String, String> headers = session.getHeaders();
            // The body length comes only from the content-length header, which must be present and
            // numeric.
            int contentLength = Integer.parseInt(headers.get("content-length"));
            DataInputStream in = new DataInputStream(session.getInputStream());
            byte[] payload = new byte[contentLength];
            Record.PropertyMap props = null;
            try {
                // readFully waits for exactly contentLength bytes; a body that ends early raises
                // EOFException, an IOException, and becomes an error record.
                in.readFully(payload, 0, contentLength);
                props = new Record.PropertyMap(payload);
            } catch (IOException e) {
                return handleError(e.getMessage());
            } catch (FlxException e) {
                return handleError(e.getDiagnosticMessage());
            }

            if (props != null) {
                // Each message type goes to its own handler; a sync acknowledgment needs no
                // processing and simply ends the exchange with an empty body.
                switch(props.getMessageType()) {
                    case CAPABILITY_REQUEST:
                        logInfo("Received capability request from " + session.getRemoteHostName());
                        return handleCapabilityRequest(props);  
                    case SYNC_MESSAGE:
                        logInfo("Received sync data from " + session.getRemoteHostName());
                        return handleSyncMessage(props);
                    case SYNC_REQUEST:
                        logInfo("Received sync request from " + session.getRemoteHostName());
                        return handleSyncRequest(props);
                    case SYNC_ACKNOWLEDGMENT:
                        logInfo("Received sync acknowledgement from " + session.getRemoteHostName());
                        return handleSyncEnd();
                    default:
                        logInfo("Received unsupported " + props.getMessageType().toString() + "message from " + session.getRemoteHostName());
                        return handleUnsupported(props.getMessageType().toString() + " is not supported.");
                }
            }
        }
        // Reached only when session is null, since every path through a non-null session returns
        // above.
        return handleError(SharedConstants.BackOfficeServerError.BAD_REQUEST);
    }
    private static void logInfo(String msg) {
        log("Info  ", msg, System.out);
    }
    private static void logWarn(String msg) {
        log("WARN  ", msg, System.out);
    }
    private static void logError(String msg) {
        log("ERROR ", msg, System.err);
    }
    /**
     * Writes one line per line of msg, split on either "\n" or "\r\n", each in the form prefix +
     * ": [HH:mm:ss] " + text; for example, logError("a\nb") prints two ERROR lines.
     */
    private static void log(String prefix, String msg, PrintStream out) {
        // Split message lines to display with prefix
        // \r?\n means - either \r\n or \n
        String substrs[] = msg.split("\\r?\\n");
        for (String str : substrs) {
            StringBuilder strb = new StringBuilder();
            if (prefix != null)
                strb.append(prefix);
            strb.append(": [");
            // The time is read separately for every line, so lines of one message can carry
            // different stamps.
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
     * Never returns: it always ends with System.exit(1), which is why callers can treat each usage
     * call as terminal.
     */
    private static void usage(String message, boolean full) {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    capserverutil -help | -id id-file -template template-dir");
        System.err.println("                    [-port port] [-v]");
        System.err.println();
        if (full) {
            System.err.println("where:");
            System.err.println();
            System.err.println("    -help               Prints this help information and exits.");
            System.err.println();
            System.err.println("    -id id-file         File containing back-office publisher identity.");
            System.err.println("                        Required to sign responses.");
            System.err.println();
            System.err.println("    -template template-dir");
            System.err.println("                        Template directory.");
            System.err.println();
            System.err.println("    -port port          Port to listen on.  Defaults to " + DEFAULT_LISTEN_PORT + ".");
            System.err.println();
            System.err.println("    -v                  Verbose output.");
        } else {
            System.err.println("   Use -help option to get full option descriptions.");
        }
        System.exit(1);
    }
    private static void usage(String message) {
        usage(message, false);
    }
}
