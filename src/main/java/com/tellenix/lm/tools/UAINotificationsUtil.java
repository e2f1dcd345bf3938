/*
 * Generates, sends and inspects UAI notification messages from the command line: main passes the
 * arguments to processArgs, which sets one or more mode flags and the shared fields (identity,
 * signers, host IDs, platform, files, URL), then calls processRequest, which runs only the first
 * set mode in a fixed order. The generator modes build signed Record subclasses and save them
 * through writeOutputFile, which can re-encode the binary file as XML. The HTTP modes send a GET
 * or POST, parse the reply as a Record, classify its signature and print or save it. The template
 * and manifest modes write plain text files. Argument errors are thrown as UsageException, and
 * main turns them into a usage message and exit status 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.ClientRegistrationRequestRecord;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.LoggingInputStream;
import com.tellenix.lm.binary.NotificationItem;
import com.tellenix.lm.binary.NotificationsRequestRecord;
import com.tellenix.lm.binary.NotificationsResponseRecord;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StatusLog;
import com.tellenix.lm.binary.StatusLogRequestRecord;
import com.tellenix.lm.binary.XmlRecord;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The UAINotificationsUtil tool is a command line utility for UAI Notifications
 * messages.  It does the following:
 *
 *   - generate client registration, notifications and status log request messages
 *     and save them to a binary (or XML) file.
 *   - generate a notifications response from a template file.
 *   - generate notification templates and download manifests.
 *   - Make http GET and POST request(s) to the specified server and check the
 *     signature of the response.
 *
 */
public class UAINotificationsUtil {

    // publisher identity used to create the signers
    private PublisherIdentityRecord id;
    
    /**
     * Publisher name taken from the parsed identity record in setIdentityFile; it is passed to
     * every addClient call.
     */
    private String publisher;
    
    /**
     * Identity name taken from the same identity record (getName) and passed to addClient next to
     * the publisher.
     */
    private String identity;
    
    /**
     * Set only by -registration-request; it is used only when building the registration record.
     */
    private String activationId;
    
    /**
     * Language value from -notifications-request or -status-log, passed unchanged to addProduct
     * together with productId and platform.
     */
    private String language;
    
    /**
     * Product ID from -notifications-request or -status-log; the registration mode leaves it
     * unset.
     */
    private String productId;
    
    /**
     * Platform name, already checked by getPlatform against supportedPlatforms, so it is one of
     * those exact strings.
     */
    private String platform;
    
    // signer used to sign the client message
    private Signer clientSigner;
    
    // signer used to verify the response signature
    private Signer backOfficeSigner;
    
    // alternative signer used to verify the response signature against server key
    private Signer serverSigner;
    
    /**
     * Host IDs gathered from the request options; when a record is built only element 0 is used.
     * setHostIdType can replace entries in place, which is why this is a mutable list.
     */
    private List<HostId> hostIds = new LinkedList<>();
    
    // The URL of the server to process the message
    private URL url;
    
    // File to save the generated message or the server's response to
    private File outputFile;
    
    // Name of file containing message to post
    private File inputFile;

    // Name of file containing template
    private File templateFile;
    
    // formatting applied when printing contents of message
    private Record.PrintFormat format = new Record.PrintFormat(Record.PrintMode.COMPACT);
    
    /**
     * The mode flags are set by processArgs. processRequest tests them in the order GET, POST,
     * template, registration, notifications request, notifications response, status log, manifest,
     * so if several are set only the first in that order runs.
     */
    private boolean isRegistration = false;
    
    private boolean isRequestNotifications = false;
    
    /**
     * Set by -http-get; it is the first mode processRequest checks.
     */
    private boolean isGetRequest = false;
    
    /**
     * Set by -http-post; that mode needs inputFile, which is set only when processArgs collects
     * exactly two files.
     */
    private boolean isPostRequest = false;
    
    /**
     * Set by -generate-template; the fixed sample template goes to outputFile.
     */
    private boolean isGenTemplateRequest = false;
    
    // mode to generate a notifications response
    private boolean isNotificationResponse = false;

    //mode to generate status log record
    private boolean isStatusLog = false;
    
    /**
     * Set by every -generate-manifest occurrence; the entries accumulate in manifestEntries.
     */
    private boolean isGenerateManifest = false;
    
    // whether to write output file as XmlRecord instead of binary
    private boolean generateXml = false;

    /**
     * Built at the end of -status-log parsing from the two resolved codes and the notification ID
     * and name, and attached to the request in processRequest.
     */
    private StatusLog statusLog;

    /**
     * One entry per -generate-manifest occurrence, written in command line order by
     * generateManifest.
     */
    private ArrayList<ManifestEntry> manifestEntries = new ArrayList<>();
    
    /**
     * getPlatform matches these with List.contains, so the check is exact and case sensitive
     * ("win32" is rejected). The usage text prints the same array.
     */
    private static String []supportedPlatforms = {
        "WIN32", "WIN64", "LINUX32", "LINUX64", "APPLEOSX32", "APPLEOSX64"
    };
    
    /**
     * Outcome of the signature check in httpRequest. Only the message is read, and it is printed
     * above the response dump.
     */
    private enum SignatureStatus {
        NOT_SIGNED("Response is not signed.", false),
        INVALID_SIGNATURE("Response has invalid signature.", false),
        VALID_BACK_OFFICE("Response has valid back-office signature", true),
        VALID_CLIENT_SERVER("Response has valid client-server signature.", true)
        ;
        
        /**
         * Text printed by httpRequest for this outcome.
         */
        private String message;
        
        /**
         * Only the message argument is stored in the instance.
         */
        private SignatureStatus(String message, boolean success) {
            this.message = message;
        }
        
        /**
         * Returns the fixed message for this outcome.
         */
        public String getMessage() {
            return message;
        }
    }

    /**
     * The status-code argument of -status-log must be one of these constant names exactly, because
     * it is resolved with valueOf. The number is cast to int before going into StatusLog; every
     * value here fits in an int.
     */
    private enum SupportedStatusCodes {
        NOTIFICATION_DOWNLOAD_START(16433),
        NOTIFICATION_DOWNLOAD_SUCCESS(16434),
        NOTIFICATION_DOWNLOAD_FAILURE(16435),
        NOTIFICATION_INSTALL_START(16436),
        NOTIFICATION_INSTALL_COMPLETE(16437),
        NOTIFICATION_SIGNATURE_CHECK_FAILURE(16438),
        NOTIFICATION_MSG_READ(16439),
        NOTIFICATION_MSG_HIDDEN(16440),
        NOTIFICATION_MSG_DELIVERED(16441)
        ;
        /**
         * Numeric value sent for this status.
         */
        private long numVal;
        /**
         * Takes the numeric value for the constant.
         */
        private SupportedStatusCodes(long numVal) {
            this.numVal = numVal;
        }

        /**
         * Returns the numeric value; processArgs casts it to int.
         */
        public long getNumVal() {
            return numVal;
        }
    };

    /**
     * The error-code argument of -status-log is resolved by exact name with valueOf. An unknown
     * name throws IllegalArgumentException, which processArgs turns into a usage message for the
     * option.
     */
    private enum SupportedErrorCodes {
      NOTIFICATION_ERR_NONE(16384),
      NOTIFICATION_ERR_SERVER_EXCEPTION(16385),
      NOTIFICATION_ERR_SERVER_AUTH(16386),
      NOTIFICATION_ERR_UNUSED1(16387),
      NOTIFICATION_ERR_SERVER_INTERNAL(16388),
      NOTIFICATION_ERR_INVALID_PACKAGE_ID(16389),
      NOTIFICATION_ERR_UNUSED2(16390),
      NOTIFICATION_ERR_CLIENT_INTERNAL(16391),
      NOTIFICATION_ERR_CLIENT_COMM(16392),
      NOTIFICATION_ERR_CLIENT_INSTALL_FAIL(16393),
      NOTIFICATION_ERR_CLIENT_INSTALL_CANCEL(16400),
      NOTIFICATION_ERR_CLIENT_BAD_MANIFEST(16401),
      NOTIFICATION_ERR_FILE_DOWNLOAD_BAD_SIGNATURE(16402)
      ;
      /**
       * Numeric value sent for this error code.
       */
      private long numVal;
      /**
       * Takes the numeric value for the constant.
       */
      private SupportedErrorCodes(long numVal) {
        this.numVal = numVal;
      }

      /**
       * Returns the numeric value; processArgs casts it to int.
       */
      public long getNumVal() {
        return numVal;
      }
    };

    /**
     * Writes outputFile as text: a first line "1.0", then one semicolon-separated line per
     * manifest entry, in the order the options were given. If the file can't be opened, the
     * message goes to stderr and the process exits with status 1.
     */
    public void generateManifest(){
        try {
            // PrintWriter(File) creates or truncates the file and throws FileNotFoundException if
            // it can't be opened.
            PrintWriter out = new PrintWriter(outputFile);
            out.println("1.0");
            for (int i = 0; i < manifestEntries.size(); i++) {
                 ManifestEntry entry = manifestEntries.get(i) ;
                 // The command line field and its leading separator appear only when the entry has
                 // a non-empty command line. Non-executable entries get an empty one, so their
                 // lines end at the execute flag.
                 String cmd = "";
                 if (entry.getCmdLine().length() != 0) {
                    cmd = ";"+entry.getCmdLine();
                 }
                 // Field order: URL, file size in decimal, getHashEntry, getHash, execute flag.
                 // For example, URL "/a.exe", size 2048, flag "yes" and command "-q" give
                 // "/a.exe;2048;<hashEntry>;<hash>;yes;-q".
                 String strEntry = entry.getUrl() + ";" + 
                    Long.toString(entry.getFileSize()) + ";" + 
                    entry.getHashEntry() + ";" +
                    entry.getHash() + ";" +
                    entry.getExecuteFlag() + cmd;
                out.println(strEntry);
            }
            // Closing flushes the buffered lines; without it the file could stay empty.
            out.close();
        } catch (FileNotFoundException ex) {
            // A manifest that can't be written stops the tool instead of returning.
            System.err.println(ex.getMessage());
            System.exit(1);
        }
    }

    /**
     * Makes HTTP GET or POST request to URL
     * @return code HTTP status code
     * @throws FlxException
     * @throws IOException 
     */
    public int httpRequest(boolean isGet) throws FlxException, IOException {
        // Declared outside the try so that the response phase below can use the same connection.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // For POST the method is never set explicitly: calling getOutputStream while the
            // method is still GET makes HttpURLConnection switch to POST. The GET branch never
            // asks for the output stream, so it stays a GET.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty( "Content-Type", "application/octet-stream");
            if (isGet) {
                conn.setRequestMethod("GET");
            } else {
                // The request body is the bytes of inputFile copied verbatim. inputFile is set
                // only when processArgs collected two files, which the -http-post option supplies.
                OutputStream out = conn.getOutputStream();
                Path path = inputFile.toPath();
                Files.copy(path, out);
                out.flush();
            }
        } catch (Exception e) {
            // A failure while connecting or sending returns -1 at once; no response is read and no
            // output file is written.
            System.err.println("Problem sending request to server:\n    "
                + e.getLocalizedMessage());
            return -1;
        }
        Record response = new Record();
        LoggingInputStream ls = null;
        int code = -1;
        try {
            // getResponseCode completes the exchange if needed and reads the status line; an error
            // here is handled by the catch below with ls still null.
            code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_ACCEPTED) {
                System.err.println("HTTP GET Status code:" + code);
            } if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                System.err.println("URL not found on server: " + url);
                return code;
            }
            if (code == HttpURLConnection.HTTP_UNAVAILABLE) {
                System.err.println("Service unavailable");
                return code;
            }
            // Statuses below 400 are read from the input stream and 400 or above from the error
            // stream, so error bodies are still parsed as records. The logging wrapper keeps the
            // bytes it read for the text fallback below.
            ls = new LoggingInputStream(code < HttpURLConnection.HTTP_BAD_REQUEST
                    ? conn.getInputStream() : conn.getErrorStream(), 10000);
            // parseAll fills response from the stream; if it throws, whatever was parsed before
            // the failure stays in response.
            response.parseAll(ls);
        } catch (Exception e) {
            // Printable test: only the first two bytes are checked, and each must be above 31.
            // Bytes are signed in Java, so a value of 128 or more is negative and counts as
            // binary. For example, "<h" (60, 104) is shown as text, while a record whose first
            // byte is 0 gives the error message.
            byte[] data = ls == null ? null : ls.getLoggedData();
            // a response starting with printable characters is shown as text
            if (data == null || data.length < 2
                || data[0] <= 31 || data[1] <= 31)
            {
                System.err.println("Problem getting response:\n    "
                    + e.getLocalizedMessage());
                return code;
            }
            while (ls.read() > 0) {};
            System.err.println(new String(ls.getLoggedData()));
        }
        
        // Reached both after a clean parse and after the text fallback; in both cases the records
        // parsed so far are written in binary form.
        if (outputFile != null) {
            response.write(new FileOutputStream(outputFile));
        }

        // An empty response skips the signature check and returns the HTTP code.
        if (response.getRecordCount() == 0) {
            System.out.println("Null response received.");
            return code;
        }
        
        // check signature
        SignatureStatus sigStatus;
        // The checks run in order: unsigned, then the back-office signer, then the server signer
        // with the SERVER source, and the first match wins. The signers are set only by
        // setIdentityFile; when none was loaded, both are null and any signed response is
        // classified as INVALID_SIGNATURE.
        if (!response.haveSignature()) {
            sigStatus = SignatureStatus.NOT_SIGNED;

        } else if ((backOfficeSigner != null) 
                && response.isSignatureValid(backOfficeSigner)) {
            
            sigStatus = SignatureStatus.VALID_BACK_OFFICE;

        } else if ((serverSigner != null) 
                && response.isSignatureValid(serverSigner,
                    SharedConstants.PropSigSource.SERVER)) {

            sigStatus = SignatureStatus.VALID_CLIENT_SERVER;

        } else {
            sigStatus = SignatureStatus.INVALID_SIGNATURE;
        }

        // The dump goes to stdout only when there is no output file. It is synchronized on the
        // class object so that the status line and record dump from calls on other threads in the
        // same JVM don't interleave.
        if (outputFile == null) {
            synchronized (UAINotificationsUtil.class) {
                System.out.println();
                System.out.println(sigStatus.getMessage());
                response.print(System.out, format);
            }
        }
        // Returns the HTTP status, or -1 if getResponseCode itself failed. main ignores this
        // value.
        return code;
    }

    /**
     * Wrapper that sends a GET to url through httpRequest.
     */
    public int doHttpGet() throws FlxException, IOException {
        return httpRequest(true);
    }

    /**
     * Wrapper that posts inputFile to url through httpRequest.
     */
    public int doHttpPost() throws FlxException, IOException {
        return httpRequest(false);
    }

    /**
     * Returns the trimmed text after "property=" up to the first newline, tab or carriage return,
     * from the first match only. "NOTIFICATION_NAME=Test1\n" gives "Test1" and an empty value
     * gives "". Quotes are kept, so NOTIFICATION_TITLE="Test Update 1" gives the string with its
     * quotes. A missing key, or a value with no terminator after it, also gives "".
     */
    private String getPropertyValue(String property, String data) {
        // The property name goes into the regex unescaped; the names passed in contain only
        // letters and underscores, so they match literally.
        Pattern pattern = Pattern.compile(property + "=(.*?)[\n\t\r]",Pattern.DOTALL);
        Matcher matcher = pattern.matcher(data);
        if(matcher.find()) {
            String value = matcher.group(1);
            return(value.trim());
        } else {
            return "";
        }

    } 

    /**
     * Reads the whole template into one string in the platform default charset. Each parenthesised
     * block becomes one NotificationItem, in file order; text outside the parentheses, such as the
     * "NOTIFICATION_ITEM=" prefix, is ignored. A file with no parentheses gives an empty list.
     */
    public ArrayList<NotificationItem> getNotificationItems()throws IOException{
        ArrayList<NotificationItem> items = new ArrayList<>();
        String content = new String(Files.readAllBytes(templateFile.toPath()));
        // Lazy and DOTALL: a block spans lines but ends at the first ')', so a ')' inside a value
        // would cut the block short there.
        Pattern pattern = Pattern.compile("\\((.*?)\\)",Pattern.DOTALL);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
                // Only the text between the parentheses is searched, so each key is looked up
                // within its own block.
                String itemProperties = matcher.group(1);
                NotificationItem item = new NotificationItem();
                item.setCommandLine(getPropertyValue("NOTIFICATION_COMMANDLINE", itemProperties));
                item.setContentType(getPropertyValue("NOTIFICATION_CONTENTTYPE", itemProperties));
                item.setDescription(getPropertyValue("NOTIFICATION_DESCRIPTION", itemProperties));
                item.setDetails(getPropertyValue("NOTIFICATION_DETAILS", itemProperties));
                item.setDetailsURL(getPropertyValue("NOTIFICATION_DETAILSURL", itemProperties));
                item.setDownloadType(getPropertyValue("NOTIFICATION_DOWNLOADTYPE", itemProperties));
                item.setDownloadURL(getPropertyValue("NOTIFICATION_DOWNLOADURL", itemProperties));
                item.setElevReq(getPropertyValue("NOTIFICATION_ELEVREQ", itemProperties));
                item.setExpireDate(getPropertyValue("NOTIFICATION_EXPIREDATE", itemProperties));
                item.setId(getPropertyValue("NOTIFICATION_ID", itemProperties));
                item.setName(getPropertyValue("NOTIFICATION_NAME", itemProperties));
                // The language code is the only value parsed as a number: a missing or non-numeric
                // value throws NumberFormatException. During processArgs that exception becomes a
                // usage error.
                item.setLanguageCode(Integer.parseInt(getPropertyValue("NOTIFICATION_LANGUAGECODE", itemProperties)));
                item.setMsgSev(getPropertyValue("NOTIFICATION_MSGSEV", itemProperties));
                item.setMsgType(getPropertyValue("NOTIFICATION_MSGTYPE", itemProperties));
                item.setFromPackageId(getPropertyValue("NOTIFICATION_PACKAGEID", itemProperties));
                item.setSecuritySignature(getPropertyValue("NOTIFICATION_SECURITYSIGNATURE", itemProperties));
                item.setSecurityType(getPropertyValue("NOTIFICATION_SECURITYTYPE", itemProperties));
                item.setStartDate(getPropertyValue("NOTIFICATION_STARTDATE", itemProperties));
                item.setTargetDir(getPropertyValue("NOTIFICATION_TARGETDIR", itemProperties));
                item.setTitle(getPropertyValue("NOTIFICATION_TITLE", itemProperties));
                item.setToPackageId(getPropertyValue("NOTIFICATION_TO_PACKAGEID", itemProperties));
                item.setDownloadSize(getPropertyValue("NOTIFICATION_DOWNLOADSIZE", itemProperties));
                item.setProductName(getPropertyValue("NOTIFICATION_PRNAME", itemProperties));
                item.setVersionid(getPropertyValue("NOTIFICATION_TO_PACKAGEID", itemProperties));

                // Items are appended in the order their blocks appear in the file.
                items.add(item);
            }
        return items;
    }

    /**
     * Writes a sample template with two items in exactly the layout that getNotificationItems
     * parses. The values are fixed; only the package-related values and the texts differ between
     * the two items.
     */
    public void generateTemplate() throws FileNotFoundException {
        // Each key sits on its own line, so the newline ends every value as getPropertyValue
        // expects, and each item is wrapped in parentheses so it forms one match for
        // getNotificationItems.
        String templateString = "NOTIFICATION_ITEM=(\n"
            + "        NOTIFICATION_COMMANDLINE=\n"
            + "        NOTIFICATION_CONTENTTYPE=11\n"
            + "        NOTIFICATION_DESCRIPTION=\"Test Update 1\"\n"
            + "        NOTIFICATION_DETAILS=\"Test Update 1\"\n"
            + "        NOTIFICATION_DETAILSURL=\n"
            + "        NOTIFICATION_DOWNLOADTYPE=0\n"
            + "        NOTIFICATION_DOWNLOADURL=/manifests/7f3910cb-b7d9-47b0-b84c-fa0df2489251\n"
            + "        NOTIFICATION_ELEVREQ=N\n"
            + "        NOTIFICATION_EXPIREDATE=\n"
            + "        NOTIFICATION_ID=U515\n"
            + "        NOTIFICATION_NAME=Test1\n"
            + "        NOTIFICATION_LANGUAGECODE=1033\n"
            + "        NOTIFICATION_MSGSEV=I\n"
            + "        NOTIFICATION_MSGTYPE=U\n"
            + "        NOTIFICATION_PACKAGEID=Test1\n"
            + "        NOTIFICATION_SECURITYSIGNATURE=\n"
            + "        NOTIFICATION_SECURITYTYPE=\n"
            + "        NOTIFICATION_STARTDATE=03/22/18\n"
            + "        NOTIFICATION_TARGETDIR=\n"
            + "        NOTIFICATION_TITLE=\"Test Update 1\"\n"
            + "        NOTIFICATION_TO_PACKAGEID=Test1\n"
            + "        NOTIFICATION_DOWNLOADSIZE=1\n"
            + "        NOTIFICATION_PRNAME=\n"
            + "        NOTIFICATION_VERSIONID=\"not used\"\n"
            + ")\n"
            + "NOTIFICATION_ITEM=(\n"
            + "        NOTIFICATION_COMMANDLINE=\n"
            + "        NOTIFICATION_CONTENTTYPE=11\n"
            + "        NOTIFICATION_DESCRIPTION=\"Test Update 2\"\n"
            + "        NOTIFICATION_DETAILS=\"Test Update 2\"\n"
            + "        NOTIFICATION_DETAILSURL=\n"
            + "        NOTIFICATION_DOWNLOADTYPE=0\n"
            + "        NOTIFICATION_DOWNLOADURL=/manifests/7f3910cb-b7d9-47b0-b84c-fa0df2489251\n"
            + "        NOTIFICATION_ELEVREQ=N\n"
            + "        NOTIFICATION_EXPIREDATE=\n"
            + "        NOTIFICATION_ID=U515\n"
            + "        NOTIFICATION_NAME=Test1\n"
            + "        NOTIFICATION_LANGUAGECODE=1033\n"
            + "        NOTIFICATION_MSGSEV=I\n"
            + "        NOTIFICATION_MSGTYPE=U\n"
            + "        NOTIFICATION_PACKAGEID=Test2\n"
            + "        NOTIFICATION_SECURITYSIGNATURE=\n"
            + "        NOTIFICATION_SECURITYTYPE=\n"
            + "        NOTIFICATION_STARTDATE=03/22/18\n"
            + "        NOTIFICATION_TARGETDIR=\n"
            + "        NOTIFICATION_TITLE=\"Test Update 2\"\n"
            + "        NOTIFICATION_TO_PACKAGEID=Test2\n"
            + "        NOTIFICATION_DOWNLOADSIZE=1\n"
            + "        NOTIFICATION_PRNAME=\n"
            + "        NOTIFICATION_VERSIONID=\"not used\"\n"
            + ")\n";
        // Opening creates or truncates outputFile; FileNotFoundException is declared rather than
        // handled here, so it reaches main.
        PrintWriter out = new PrintWriter(outputFile);
        out.println(templateString);
        out.close();
    }    
    
    /**
     * Writes the record in binary to outputFile. When -xml was given, it then reads that file back
     * into an XmlRecord and overwrites it with XML. The binary write must be closed before the
     * re-read, because the XML is produced from the file and not from rec.
     */
    private void writeOutputFile(
        Record rec)
    {
        try {
            FileOutputStream os;
            
            // Any failure while opening, writing or closing ends the process with status 1,
            // because the next step reads the file back.
            os = new FileOutputStream(outputFile);
            rec.write(os);
            os.close();

        } catch (Exception e) {
            System.err.println("Writing to output file incomplete:");
            System.err.println("    " + e.getLocalizedMessage());
            System.exit(1);
        }
            
        if (generateXml) {
            XmlRecord record = new XmlRecord();
            
            try {
                FileInputStream is;

                is = new FileInputStream(outputFile);
                // Re-parses the binary just written, so the XML reflects the bytes actually saved.
                record.parseAll(is);
                is.close();

            } catch (Exception e) {
                System.err.println("Parse of binary message incomplete:");
                System.err.println("    " + e.getLocalizedMessage());
                System.exit(1);
            }

            try {
                // Opening truncates the binary file before toXML runs. A failure in this step is
                // only reported, so the file can be left partly written and the process keeps
                // going.
                FileOutputStream xmlOut = new FileOutputStream(outputFile);
                record.toXML(xmlOut);
                xmlOut.close();
                
            } catch (Exception e) {
                System.err.println("Problem generating XML output:");
                System.err.println("    " + e.getLocalizedMessage());
            }
        }
    }
    
    /**
     * Runs only the first set mode, in the order GET, POST, template, registration, notifications
     * request, notifications response, status log, manifest. It always returns true. IOException
     * and FlxException from the modes propagate to main.
     */
    public boolean processRequest()
        throws IOException,FileNotFoundException,FlxException
    {
        if (isGetRequest) {
            doHttpGet();
        } else if (isPostRequest) {
            doHttpPost();
        } else if (isGenTemplateRequest) {
            generateTemplate();
        } else if (isRegistration) {
            // create client registration request record and sign it using
            // the loaded client identity. 
            ClientRegistrationRequestRecord registrationReq = 
                new ClientRegistrationRequestRecord(clientSigner);
            // add hostids, platform and activationid to be used in registration.
            registrationReq.setActivationId(activationId);
            // Only the first collected host ID is used. It is always present after parsing,
            // because this option adds one host ID before the flag check passes.
            registrationReq.addClient(hostIds.get(0), platform, publisher, identity);

            // save the generated client request
            writeOutputFile(registrationReq);

        } else if (isRequestNotifications) {

            // create client notifications request record and add product and
            // client. sign the generated record using the loaded client 
            // identity.
            NotificationsRequestRecord notifRequest = 
                new NotificationsRequestRecord(clientSigner);
            // Same client data as the registration request; the product data is added after it.
            notifRequest.addClient(hostIds.get(0), platform, publisher, identity);
            // Language and platform are passed as given on the command line; platform has already
            // been checked by getPlatform.
            notifRequest.addProduct(productId, language, platform);

            // save the generated client request
            writeOutputFile(notifRequest);

        } else if (isNotificationResponse) {

            // The template is parsed again here; processArgs parsed it once only to fail early on
            // a bad file.
            ArrayList<NotificationItem> items = getNotificationItems();

            // create a notification response using backofficeSigner
            NotificationsResponseRecord responseRecord 
                = new NotificationsResponseRecord(backOfficeSigner, 0L);
             // set notification record
            responseRecord.setNotifications(items);

            // save the generated server response       
            writeOutputFile(responseRecord);

        } else if (isStatusLog) {

            // Signed with the client signer, like the other client requests.
            StatusLogRequestRecord statusLogRequest = new StatusLogRequestRecord(clientSigner);

            // add clients to status record.
            statusLogRequest.addClient(hostIds.get(0), platform, publisher, identity);
            // add products to status record.
            statusLogRequest.addProduct(productId, language, platform);

            // statusLog was built at the end of -status-log parsing, so it is non-null whenever
            // this mode runs.
            statusLogRequest.setStatusLog(statusLog);
            // save the generated client request
            writeOutputFile(statusLogRequest);
        } else if (isGenerateManifest) {
            generateManifest();
        }
        
        return(true);
    }
    
    /**
     * A UsageException from argument processing or from a mode prints the usage text and exits
     * with status 1. Other exceptions, such as IOException or FlxException, propagate out of main.
     */
    public static void main(String[] args) throws Exception
    {
        UAINotificationsUtil util = new UAINotificationsUtil();
        
        try {
            util.processArgs(args);
        
            if (!util.processRequest()) {
                System.exit(1);
            }
            
        } catch (UsageException e) {
            usage(e);
            System.exit(1);
        }
    }
    
    /**
     * Creates all three signers from the same publisher identity. With no identity loaded, the
     * existing signers are left unchanged. Any factory failure is wrapped as FlxException with the
     * key "flxErr.signer.create".
     */
    private void initSigners() throws FlxException {
        try {
            if (this.id != null) {
                clientSigner = SignerFactory.getInstance(this.id, SignerFactory.SignatureType.CLIENT);
                backOfficeSigner = SignerFactory.getInstance(this.id, SignerFactory.SignatureType.BACK_OFFICE);
                serverSigner = SignerFactory.getInstance(this.id, SignerFactory.SignatureType.CLIENT_SERVER);
            } 
        } catch (Exception e) {
            throw new FlxException(e, "flxErr.signer.create");
        }
    }
    
    /**
     * Parses the identity file, copies its name and publisher name into the shared fields, then
     * creates the signers. This order matters: initSigners reads id, so it must follow the parse.
     * A missing file raises a UsageException outside the try; any other failure is wrapped as
     * FlxException.
     */
    public void setIdentityFile(
        File idFile)
        throws FlxException
    {
        if (!idFile.exists()) {
            // usage always throws, so nothing below runs for a missing file.
            usage("Identity file does not exist: " + idFile.getPath());
        }
        
        try {
            id = new PublisherIdentityRecord();
            
            FileInputStream is = new FileInputStream(idFile);
            id.parseAll(is);
            is.close();
            // These values feed every addClient call in processRequest.
            identity = id.getName();
            publisher = id.getPublisherName();
            // Runs after the parse, so the signers are built from the identity just loaded.
            initSigners();

        } catch (Exception e) {
            throw new FlxException(e, "flxErr.signer.create");
        }
    }
    
    /**
     * A null type stands for "no type chosen yet" and is stored as STRING. setHostIdType can later
     * rebuild such entries with a real type.
     */
    public void addHostId(
        SharedConstants.HostIdType idType,
        String value)
    {
        hostIds.add(HostId.newInstance(
            (idType == null ? SharedConstants.HostIdType.STRING : idType), value));
    }
    
    /**
     * Returns the list itself rather than a copy, so setHostIdType can replace entries in place.
     */
    private List<HostId> getHostIds() {
        return hostIds;
    }
        
    public void setActivationId(String activationId) {
        this.activationId = activationId;
    }
    
    public void setUrl(URL url) {
        this.url = url;
    }
    
    /**
     * Read by every mode: generators write it, and the HTTP modes save the response to it or print
     * to stdout when it is null.
     */
    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }
    
    public void setInputFile(File inputFile) {
        this.inputFile = inputFile;
    }
    
    public void setProductId(String productId) {
        this.productId = productId;
    }
    
    public void setLanguage(String language) {
        this.language = language;
    }
    
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTemplatePath(File template) {
        this.templateFile = template;
    }

    /**
     * Takes the next argument as the identity path. usage throws on a missing file, so the return
     * is reached only when the file exists.
     */
    private File getIdentityFile(ArgumentHelper ah) {
        String path = ah.getNext();
        File idFile = new File(path);
        if (!idFile.exists()) {
            usage("identity file: " + path + " does not exists");
        }
        return idFile;
    }

    /**
     * Takes the next argument as the template path; it must exist, for the same reason as the
     * identity file.
     */
    private File getTemplateFile(ArgumentHelper ah) {
        String path = ah.getNext();
        File f = new File(path);
        if (!f.exists()) {
            usage("template file: " + path + " does not exists");
        }
        return f;
    }

    /**
     * Output and input paths are collected without any check here; processArgs decides later which
     * one is input and which is output by how many were collected.
     */
    private void addNextFile(ArgumentHelper ah, ArrayList<File> files) {
        File outputFile = new File(ah.getNext());
        files.add(outputFile);        
    }

    /**
     * Always takes the next value. Only a case-insensitive "-xml" turns on XML output; a null or
     * any other value leaves it off.
     */
    private void setXmlFormatRequested(ArgumentHelper ah) {
        String xml = ah.getNext(); //pick up xml

        if (xml != null && xml.equalsIgnoreCase("-xml")) {
            generateXml = true;
        }
    }

    /**
     * Parses the next argument as the host ID type and returns it, so the caller keeps it across
     * options. Only on the first call in a run (idType was null), and only when the parsed type
     * isn't STRING, are the host IDs already in the list rebuilt with that type. A type that can't
     * be parsed becomes a usage error.
     */
    private SharedConstants.HostIdType setHostIdType(ArgumentHelper ah, SharedConstants.HostIdType idType) {
        boolean firstSet = (idType == null);
        try {
            // host id type for subsequently added host(s); host ids added
            // before the first type was set are converted to it
            idType = HostId.parseIdType(ah.getNext());
        } catch (Exception e) {
            usage(e.getLocalizedMessage());
        }
        if (firstSet && idType != SharedConstants.HostIdType.STRING) {
            List<HostId> hostIds = getHostIds();
            for (int hi = 0; hi < hostIds.size(); hi++) {
                HostId hostId = hostIds.get(hi);
                hostIds.set(hi, HostId.newInstance(
                    idType, hostId.getValue()));
            }
        }
        return idType;
    }

    /**
     * Takes the next argument and requires an exact match in supportedPlatforms; a null argument
     * also fails, because contains(null) is false here.
     */
    private String getPlatform(ArgumentHelper ah) {
        String platform = ah.getNext();
        if (!Arrays.asList(supportedPlatforms).contains(platform)) {
            usage("Unsupported platform:"+ platform);
        }
        return platform;
    }

    /**
     * Walks the options and checks each one's value count before reading values in a fixed order.
     * Files are collected in order: one file means an output file, two mean input then output, and
     * with any other count neither field is set. The URL is set only when exactly one was given.
     * Any exception other than a UsageException becomes a usage error that names the current
     * option.
     */
    public void processArgs(String [] args)
    {
        ArrayList<File> files = new ArrayList<File>();
        ArrayList<URL> urls = new ArrayList<URL>();
        SharedConstants.HostIdType idType = null;
        ArgumentHelper ah = new ArgumentHelper(args);
        
        try {
            while (ah.getNextOption() != null) {
                if (ah.isOption("-help")) {
                    usage("Generates UAI messages.", true);

                } else if (ah.isOptionWithValues("-http-get", 2)) {
                    // Collects a URL and an output file; the single file later becomes outputFile.
                    isGetRequest = true;
                    urls.add(new URL(ah.getNext()));
                    addNextFile(ah, files);

                } else if (ah.isOptionWithValues("-http-post", 3)) {
                    // Collects the URL, then the input file (which must exist) and the output
                    // file. With two files in the list, they become inputFile and outputFile.
                    isPostRequest = true;
                    urls.add(new URL(ah.getNext()));
                                        
                    String path = ah.getNext();
                    File inputFile = new File(path);
                    if (!inputFile.exists()) {
                        usage("input-file: " + path + " does not exists");
                    }
                    files.add(inputFile);                    
                    addNextFile(ah, files);

                } else if (ah.isOptionWithValues("-generate-template", 1)) {
                    isGenTemplateRequest = true;
                    addNextFile(ah, files);

                //e.g., -generate-manifest url file-path hash-type is-executable [cmd-line] output-file
                } else if (ah.isOptionWithValues("-generate-manifest", 4)) {
                    // The hash type is checked case-insensitively but stored as typed. The
                    // is-executable value "y" becomes "yes" and "n" becomes "no", and a command
                    // line is read only for "yes". For example, "-generate-manifest u1 f1 md5 n
                    // -generate-manifest u2 f2 sha1 y "-q" out.txt" gives two entries and a single
                    // file, out.txt.
                    isGenerateManifest = true;
                    String entryUrl = "";
                    File downloadFile = null;
                    String hashType = "";
                    String isExecutable = "";
                    String cmdLine = "";
                    entryUrl = ah.getNext();
                    String path = ah.getNext();
                    downloadFile = new File(path);
                    if (!downloadFile.exists()) {
                        usage("download filepath: " + path + " does not exists.");
                    }
                    hashType = ah.getNext();
                    if ((!hashType.equalsIgnoreCase("md5") && !hashType.equalsIgnoreCase("sha1") &&
                        !hashType.equalsIgnoreCase("sha256"))) {
                        usage("unexpected hash-type: " + hashType + " Only md5/sha1/sha256 are supported.");
                    }
                    isExecutable = ah.getNext();
                    if ((!isExecutable.equalsIgnoreCase("y") && !isExecutable.equalsIgnoreCase("n") &&
                        !isExecutable.equalsIgnoreCase("yes") && !isExecutable.equalsIgnoreCase("no"))) {
                        usage("unexpected is-executable value:"+ isExecutable + " y/n or yes/no is supported.");
                    }
                    if (isExecutable.equalsIgnoreCase("y")) {
                        isExecutable = "yes";
                    } else if (isExecutable.equalsIgnoreCase("n")) {
                        isExecutable = "no";
                    }
                    if (isExecutable.equalsIgnoreCase("yes")) {
                        cmdLine = ah.getNext();
                    }
                    // create manifest entry
                    ManifestEntry entry = new ManifestEntry(entryUrl, downloadFile, 
                        hashType, isExecutable, cmdLine);
                    manifestEntries.add(entry);
                    // The output file is read only when haveNextMatching reports no further
                    // -generate-manifest, so only the last occurrence supplies it and the file
                    // list keeps one element.
                    if (!ah.haveNextMatching("-generate-manifest")) {
                        addNextFile(ah, files);
                    }

                } else if (ah.isOptionWithValues("-notifications-response", 3)) {
                    // Identity first, then the template, matching the argument order id-file
                    // template-file output-file.
                    isNotificationResponse = true;
                    setIdentityFile(getIdentityFile(ah));
                    setTemplatePath(getTemplateFile(ah));
                    // Parses the template now only so that a malformed file fails during argument
                    // processing; the result is discarded and read again in processRequest.
                    getNotificationItems();
                    addNextFile(ah, files);
                    setXmlFormatRequested(ah);

                }  else if (ah.isOption("-registration-request")) {
                    // Six values are id-file, host-id-type, host-id, platform-name, activation-id
                    // and output-file; the seventh is the optional -xml.
                    if (ah.isOptionWithValues("-registration-request", 6)
                        || ah.isOptionWithValues("-registration-request", 7)) {
                        isRegistration = true;
                        setIdentityFile(getIdentityFile(ah));
                        // The type must be parsed before the host ID is added, because addHostId
                        // uses the current type.
                        idType = setHostIdType(ah, idType);
                        addHostId(idType, ah.getNext());
                        setPlatform(getPlatform(ah));
                        setActivationId(ah.getNext()); 
                        addNextFile(ah, files);
                        setXmlFormatRequested(ah);
                    } else {
                        usage("wrong number of arguments for -registration-request option");
                    }

                } else if (ah.isOption("-notifications-request")) {
                    // Seven values: the registration fields, but with product-id and language in
                    // place of activation-id; an eighth value is the optional -xml.
                    if (ah.isOptionWithValues("-notifications-request", 7)
                        || ah.isOptionWithValues("-notifications-request", 8)) {
                        isRequestNotifications = true;
                        setIdentityFile(getIdentityFile(ah));
                        idType = setHostIdType(ah, idType);
                        addHostId(idType, ah.getNext());
                        setPlatform(getPlatform(ah));
                        setProductId(ah.getNext());
                        setLanguage(ah.getNext());
                        addNextFile(ah, files);
                        setXmlFormatRequested(ah);
                    } else {
                        usage("wrong number of arguments for -notifications-request option");
                    }

                } else if (ah.isOption("-status-log")) {
                    // Eleven values are id-file, host-id-type, host-id, platform-name, product-id,
                    // language, error-code, status-code, notification-id, notification-name and
                    // output-file; the twelfth is the optional -xml.
                    if (ah.isOptionWithValues("-status-log", 11)
                        || ah.isOptionWithValues("-status-log", 12)) {
                        isStatusLog = true;
                        setIdentityFile(getIdentityFile(ah));
                        idType = setHostIdType(ah, idType);
                        addHostId(idType, ah.getNext());
                        setPlatform(getPlatform(ah));
                        setProductId(ah.getNext());
                        setLanguage(ah.getNext());
                        //set error code,status code,notification-id,notification-name
                        int errorCode = (int) SupportedErrorCodes.valueOf(ah.getNext()).getNumVal();
                        int statusCode = (int) SupportedStatusCodes.valueOf(ah.getNext()).getNumVal();
                        String notificationId = ah.getNext();
                        String notificationName = ah.getNext();
                        addNextFile(ah, files);
                        setXmlFormatRequested(ah);
                        statusLog = new StatusLog(statusCode, errorCode, notificationId, notificationName);
                    } else {
                        usage("wrong number of arguments for -status-log option");
                    }

                } else {
                    usage("Unknown option: " + ah.getOption());
                }
            }
        } catch (UsageException t) {
            // Rethrown unchanged so that the message and the full flag survive; the generic catch
            // below would otherwise rewrap it.
            throw t;

        } catch (Throwable t) {
            // Covers cases such as a malformed URL, an unknown code name and FlxException from
            // loading the identity, all reported as a usage error.
            usage("Problem processing " + ah.getOption() 
                + " command line option:\n    " + ExceptionUtil.toString(t));
        }
        
        // At least one mode must be set; otherwise the run stops with a short usage message.
        if (!isRegistration && !isRequestNotifications 
                && !isGetRequest && !isPostRequest
                && !isGenTemplateRequest && !isNotificationResponse 
                && !isStatusLog && !isGenerateManifest) {
            usage("No option specified.");
        }

        // if it's a single file, we use it as output file
        if (files.size() == 1) {
            setOutputFile(files.get(0));
        }
        // if it's a two files then first is input and second are output
        else if (files.size() == 2) {
            setInputFile(files.get(0));
            setOutputFile(files.get(1));
        }
        if (urls.size() == 1) {
            setUrl(urls.get(0));
        }
    }
    
    /**
     * Unchecked, so usage can be called from any helper without throws clauses. The full flag
     * chooses between the long help and the short hint.
     */
    private static class UsageException extends RuntimeException {
        private boolean full;
        
        public UsageException(String message, boolean full) {
            super(message);
            this.full = full;
        }
        
        public boolean isFull() {
            return(full);
        }
    }
    
    /**
     * Always throws, so code after a call is never reached; callers rely on this instead of
     * returning.
     */
    private static void usage(String message) {
        usage(message, false);
    }
    
    /**
     * Raised with full set to true only by -help.
     */
    private static void usage(String message, boolean full) {
        throw(new UsageException(message, full));
    }
    
    /**
     * Prints the message and the option summary to stderr; the detailed descriptions follow only
     * when the exception carries the full flag.
     */
    private static void usage(UsageException e) {
        System.err.println(e.getMessage());
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    uainotificationsutil -help");
        System.err.println("                   [-http-get server-url output-file]");
        System.err.println();
        System.err.println("                   [-http-post server-url input-file output-file]");
        System.err.println();
        System.err.println("                   [-generate-template output-file");
        System.err.println();
        System.err.println("                   [-generate-manifest url file-path hash-type is-executable [cmd-line]");
        System.err.println("                                       output-file]");
        System.err.println();
        System.err.println("                   [-notifications-response id-file template-file output-file [-xml]]");
        System.err.println();
        System.err.println("                   [-registration-request id-file host-id-type host-id platform-name");
        System.err.println("                                       activation-id output-file [-xml]]");
        System.err.println();
        System.err.println("                   [-notifications-request id-file host-id-type host-id platform-name");
        System.err.println("                                       product-id language output-file [-xml]]");
        System.err.println();
        System.err.println("                   [-status-log id-file host-id-type host-id platform-name product-id");
        System.err.println("                                       language error-code status-code notification-id");
        System.err.println("                                       notification-name output-file [-xml]]");
        System.err.println();

        if (e.isFull()) {
            System.err.println("where:");
            System.err.println();
            System.err.println("    -help               Prints this help information and exits.");
            System.err.println();
            System.err.println("    -http-get server-url output-file");
            System.err.println("                        Makes http GET request to 'server-url'");
            System.err.println("                        Response data will be saved in 'output-file'");
            System.err.println();
            System.err.println("    -http-post server-url input-file output-file");
            System.err.println("                        Makes http POST request to 'server-url'");
            System.err.println("                        The data to be POSTed will be read from 'input-file'");
            System.err.println("                        Response data will be saved in 'output-file'");
            System.err.println();
            System.err.println("    -generate-template output-file");
            System.err.println("                        Generates a template to be used for");
            System.err.println("                        generating notifications response.");
            System.err.println();
            System.err.println("    -generate-manifest url file-path hash-type is-executable [cmd-line]");
            System.err.println("                        output-file");
            System.err.println("                        Generates a manifest file.");
            System.err.println("                        url Specifies the download url to be added into");
            System.err.println("                             manifest entry.");
            System.err.println("                        file-path Specifies the path of the file");
            System.err.println("                             to be downloaded.");
            System.err.println("                        hash-type Indicates the hash functions to be used.");
            System.err.println("                             valid values are md5/sha1/sha256");
            System.err.println("                        is-executable Indicates whether file is executable or not");
            System.err.println("                             valid values are y/n or yes/no");
            System.err.println("                        cmd-line Optional command line if the file is executable.");
            System.err.println("                        Above switches can be specfied multiple times to");
            System.err.println("                        create multiple manifest entries. e.g.");
            System.err.println("                        -generate-manifest url1 file-path1 md5 n -generate-manifest url2");
            System.err.println("                        file-path2 md5 y \"cmd-line\" output-file.");
            System.err.println("                        Specify cmd-line is double-quotes, if empty use \"\".");
            System.err.println("                        The generated response will be saved in 'output-file'");
            System.err.println();
            System.err.println("    -notifications-response id-file template-file output-file [-xml]");
            System.err.println("                        Generates a notifications response.");
            System.err.println("                        id-file  File containing publisher back-office identity.");
            System.err.println("                        template-file Notification items to be added");
            System.err.println("                             into the response are read from this file.");
            System.err.println("                             To generate a sample template file,");
            System.err.println("                             use -generate-template switch.");
            System.err.println("                        output-file A file to write generated data.");
            System.err.println("                        -xml Optional switch, if specified, output-file");
            System.err.println("                             is generated in xml format instead of binary");
            System.err.println();
            System.err.println("    -registration-request id-file host-id-type host-id platform-name");
            System.err.println("                            activation-id output-file [-xml]");
            System.err.println("                        Generates a registration request.");
            System.err.println("                        id-file  File containing publisher back-office identity.");
            System.err.println("                        host-id-type Specifies host-id type. supported values are:");
            System.err.println();
            // The host ID type names come from HostId and are printed in lower case.
            System.err.println(HostId.getSupportedIdTypeNames("                           ", 80).toLowerCase());
            System.err.println();
            System.err.println("                        host-id The host (or transaction) ID.");
            System.err.println("                        platform-name Platform name of the client. Supported platforms:");
            System.err.println();
            System.err.println("                        " + Arrays.toString(supportedPlatforms));
            System.err.println();
            System.err.println("                        activation-id A activation id to register client with.");
            System.err.println("                        output-file A file to write generated data.");
            System.err.println("                        -xml Optional switch, if specified, output-file");
            System.err.println("                             is generated in xml format instead of binary");
            System.err.println();
            System.err.println("    -notifications-request id-file host-id-type host-id platform-name");
            System.err.println("                            product-id language output-file [-xml]");
            System.err.println("                        Generates a notifications request.");
            System.err.println("                        id-file  File containing publisher back-office identity.");
            System.err.println("                        host-id-type Specifies host-id type. supported values are:");
            System.err.println();
            System.err.println(HostId.getSupportedIdTypeNames("                           ", 80).toLowerCase());
            System.err.println();
            System.err.println("                        host-id The host (or transaction) ID.");
            System.err.println("                        platform-name Platform name of the client. Supported platforms:");
            System.err.println();
            System.err.println("                        " + Arrays.toString(supportedPlatforms));
            System.err.println();
            System.err.println("                        product-id A product package id of the client.");
            System.err.println("                        language A numerical lannguage code.");
            System.err.println("                        output-file A file to write generated data.");
            System.err.println("                        -xml Optional switch, if specified, output-file");
            System.err.println("                             is generated in xml format instead of binary");
            System.err.println();
            System.err.println("    -status-log id-file host-id-type host-id platform-name product-id");
            System.err.println("                            language error-code status-code notification-id");
            System.err.println("                            notification-name output-file [-xml]]");
            System.err.println("                        Generates a status log message.");
            System.err.println("                        id-file  File containing publisher back-office identity.");
            System.err.println("                        host-id-type Specifies host-id type. supported values are:");
            System.err.println();
            System.err.println(HostId.getSupportedIdTypeNames("                           ", 80).toLowerCase());
            System.err.println();
            System.err.println("                        host-id The host (or transaction) ID.");
            System.err.println("                        platform-name Platform name of the client. Supported platforms:");
            System.err.println();
            System.err.println("                        " + Arrays.toString(supportedPlatforms));
            System.err.println();
            System.err.println("                        product-id A product package id of the client.");
            System.err.println("                        language A numerical lannguage code.");
            System.err.println("                        error-code Supported error codes are:");
            System.err.println();
            // This list and the status list below are literal text, so they must be edited by hand
            // whenever SupportedErrorCodes or SupportedStatusCodes change.
            System.err.println("                        NOTIFICATION_ERR_NONE(default), NOTIFICATION_ERR_SERVER_EXCEPTION,");
            System.err.println("                        NOTIFICATION_ERR_SERVER_AUTH, NOTIFICATION_ERR_UNUSED1,");
            System.err.println("                        NOTIFICATION_ERR_SERVER_INTERNAL, NOTIFICATION_ERR_INVALID_PACKAGE_ID,");
            System.err.println("                        NOTIFICATION_ERR_UNUSED2, NOTIFICATION_ERR_CLIENT_INTERNAL,");
            System.err.println("                        NOTIFICATION_ERR_CLIENT_COMM, NOTIFICATION_ERR_CLIENT_INSTALL_FAIL,");
            System.err.println("                        NOTIFICATION_ERR_CLIENT_INSTALL_CANCEL, NOTIFICATION_ERR_CLIENT_BAD_MANIFEST,");
            System.err.println("                        NOTIFICATION_ERR_FILE_DOWNLOAD_BAD_SIGNATURE,");
            System.err.println();
            System.err.println("                        status-code Supported status codes are:"); 
            System.err.println();
            System.err.println("                        NOTIFICATION_DOWNLOAD_START, NOTIFICATION_DOWNLOAD_SUCCESS,");
            System.err.println("                        NOTIFICATION_DOWNLOAD_FAILURE, NOTIFICATION_INSTALL_START,");
            System.err.println("                        NOTIFICATION_INSTALL_COMPLETE, NOTIFICATION_SIGNATURE_CHECK_FAILURE,");
            System.err.println("                        OTIFICATION_MSG_READ, NOTIFICATION_MSG_HIDDEN,");
            System.err.println("                        NOTIFICATION_MSG_DELIVERED");
            System.err.println();
            System.err.println("                        notification-id A notification id.");
            System.err.println("                        notification-name A notification name.");
            System.err.println("                        output-file A file to write generated data.");
            System.err.println("                        -xml Optional switch, if specified, output-file");
            System.err.println("                             is generated in xml format instead of binary");
            System.err.println();
        } else {
            // Printed for every usage error other than -help.
            System.err.println("   Use -help option to get full option descriptions.");
        }
    }
}
