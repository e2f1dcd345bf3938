/*
 * Builds a publisher identity record from command-line options and then either writes it to three
 * identity files or passes it to a graphical or console input dialog. main first loads an existing
 * back-office file, if one is present, into a single static PublisherIdentityRecord. It then
 * applies options in command-line order and finally picks silent, certificate or interactive mode.
 * In certificate mode, parseCertificateFile pulls public-key bytes out of a text file and stores
 * them on the record before save writes it. Every failed check goes through usage, which prints
 * help and exits with status 1, so no caller continues after an error.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.PublisherKeys;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.resources.Resources;
import com.tellenix.lm.signer.RsaSigner;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state lives in static fields, so the class works as a single-run program. Its setters and
 * save() act on whatever record main has built.
 */
public class PublisherIdentityUtil {

    /**
     * This is the one record that the back-office load, every option and the certificate parser
     * write into. save() writes this same object to all three identity files.
     */
    private static PublisherIdentityRecord publisherIdentity;

    /**
     * These are output paths. Of the identity files, only the back-office file is also read, in
     * setBackOfficeIdFile.
     */
    private static File clientIdFile;

    private static File clientServerIdFile;

    private static File backOfficeIdFile;

    /**
     * Text file read by parseCertificateFile. It is set only by the -certificate option and stays
     * null otherwise.
     */
    private static File certificateFile;

    static {
        // Registers the message bundles at class load, before main runs, so that
        // Resources.getString in message() can resolve labels from either bundle.
        Resources.addLast("com.tellenix.lm.signer.SignerResources");
        Resources.addLast("com.tellenix.lm.tools.PublisherIdentityResources");
    }

    public static void main(String args[]) throws IOException, FlxException {
        boolean consoleMode = false;

        boolean silentMode = false;

        boolean fnpMode = false;

        String rsaTypeName = null;

        // Starts true and is cleared by -strength. It is checked only after the loop, so -rsaType
        // and -strength conflict whatever their order.
        boolean extendedRsaMode = true;

        // If we are on Mac, do the about box trick.
        if (System.getProperty("mrj.version") != null) {
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Publisher Identity");
        }

        // The record must exist before the default back-office file is loaded, so that
        // loadFromFile has something to parse into. Because the defaults are set before option
        // parsing, command-line values are applied on top of anything read from an existing
        // IdentityBackOffice.bin.
        publisherIdentity = new PublisherIdentityRecord();
        setBackOfficeIdFile("IdentityBackOffice.bin");
        setClientServerIdFile("IdentityClientServer.bin");
        // Only the back-office setter reads an existing file. The client-server and client paths
        // are just remembered for save().
        setClientIdFile("IdentityClient.bin");

        ArgumentHelper argumentHelper = new ArgumentHelper(args);

        // Options are handled one at a time in command-line order. Each branch ends with continue,
        // and anything unmatched falls through to the usage call at the bottom, which exits.
        while (argumentHelper.getNextOption() != null) {

            if (argumentHelper.isOption("-help")) {
                // usage always ends with System.exit(1), so -help prints the long form and then
                // exits with status 1.
                usage("Generates or updates publisher identity files.", true);
                continue;
            }

            if (argumentHelper.isOption("-listRsaTypes")) {
                // printRsaTypes exits with status 0, so options after -listRsaTypes are never read
                // and nothing is saved.
                printRsaTypes();
                continue;
            }

            if (argumentHelper.isOptionWithValue("-backOffice")) {
                // If the named file exists, it is parsed into the record at this point, in the
                // middle of option processing.
                setBackOfficeIdFile(argumentHelper.getNext());
                continue;
            }

            if (argumentHelper.isOptionWithValue("-clientServer")) {
                setClientServerIdFile(argumentHelper.getNext());
                continue;
            }

            if (argumentHelper.isOptionWithValue("-client")) {
                setClientIdFile(argumentHelper.getNext());
                continue;
            }

            if (argumentHelper.isOptionWithValue("-name")) {
                publisherIdentity.setPublisherName(argumentHelper.getNext());
                continue;
            }

            if (argumentHelper.isOptionWithValue("-identityName")) {
                publisherIdentity.setName(argumentHelper.getNext());
                continue;
            }

            if (argumentHelper.isOptionWithValue("-keys")) {
                String value = argumentHelper.getNext();
                // For -keys A B C D E, the first parse sees only "A" and gets fewer than five
                // keys. The next four arguments are then joined as "A,B,C,D,E" and parsed again. A
                // single argument "A,B,C,D,E" parses on the first try.
                int[] keys = stringToPublisherKeys(value);
                if ((keys == null || keys.length < 5) && argumentHelper.haveNext(4)) {
                    // Assume user supplied comma or space separated numbers.
                    for (int j = 0; j < 4; j++) {
                        value = value + "," + argumentHelper.getNext();
                    }
                    keys = stringToPublisherKeys(value);
                }
                // A non-null result with fewer than five keys is still accepted when four further
                // arguments are not available.
                if (keys == null) {
                    usage("Bad publisher keys.");
                }
                publisherIdentity.setPublisherKeys(keys);
                continue;
            }

            if (argumentHelper.isOptionWithValue("-type")) {
                String typeName = argumentHelper.getNext();
                // Names are matched case-insensitively: lk, trl (stored as EC_DSA), rsa or custom.
                SharedConstants.CryptoType signatureType = stringToSignatureType(typeName);
                if (signatureType == SharedConstants.CryptoType.UNKNOWN) {
                    usage("Unknown signature type: " + typeName);
                }
                publisherIdentity.setSignatureType(signatureType);
                continue;
            }

            if (argumentHelper.isOptionWithValue("-rsaType")) {
                rsaTypeName = argumentHelper.getNext();
                continue;
            }

            if (argumentHelper.isOptionWithValue("-signer")) {
                String signerClassName = argumentHelper.getNext();
                // The signer instance is used only to check the class name and read its type. The
                // record keeps the class name, not the object.
                Signer signer = SignerFactory.getInstance(SharedConstants.CryptoType.CUSTOM, signerClassName);
                if (signer == null) {
                    usage("Unknown custom signer class: " + signerClassName);
                }
                publisherIdentity.setSignatureType(signer.getType());
                publisherIdentity.setCustomSignatureClassName(signerClassName);
                continue;
            }

            if (argumentHelper.isOptionWithValue("-strength")) {
                try {
                    publisherIdentity.setSignatureStrength(Integer.parseInt(argumentHelper.getNext()));
                } catch (NumberFormatException e) {
                    usage("Strength option expects an integer value.");
                }
                // Records that a numeric strength was given, so the check after the loop can
                // reject a combined -rsaType.
                extendedRsaMode = false;
                continue;
            }

            if (argumentHelper.isOption("-console")) {
                consoleMode = true;
                continue;
            }

            if (argumentHelper.isOption("-silent")) {
                silentMode = true;
                continue;
            }

            if (argumentHelper.isOptionWithValue("-certificate")) {
                // Switches on certificate mode in both the record and the local flag. The file is
                // only remembered here and is read after all options, so -certificateSigType and
                // -certificateSigStrength may appear before or after it.
                fnpMode = true;
                publisherIdentity.setFnpCertificateMode(fnpMode);
                setCertificateFile(argumentHelper.getNext());
                continue;
            }

            if (argumentHelper.isOptionWithValue("-certificateSigType")) {
                String typeName = argumentHelper.getNext();
                // Accepts lk, sign or sign2 case-insensitively. A null result means none of them
                // matched.
                SharedConstants.PropCertificateSigType signatureType = stringToCertificateSigType(typeName);
                if (signatureType == null) {
                    usage("Unknown certificate signature type: " + typeName);
                }
                publisherIdentity.setCertificateSignatureType(signatureType);
                continue;
            }

            if (argumentHelper.isOptionWithValue("-certificateSigStrength")) {
                try {
                    publisherIdentity.setCertificateSignatureStrength(Integer.parseInt(argumentHelper.getNext()));
                } catch (NumberFormatException e) {
                    usage("Strength option expects an integer value.");
                }
                continue;
            }

            if (argumentHelper.isOption("-certificateCaseSensitive")) {
                    publisherIdentity.setCertificateCaseSentivity(true);
                    continue;
            }

            if (argumentHelper.isOptionWithValue("-checkoutFile")) {
                // The script file must already exist. Its whole text is stored on the record under
                // the name "checkout".
                String strFilePath = argumentHelper.getNext();
                File filepath = new File(strFilePath);
                if (!filepath.exists()) {
                    usage("Checkout script path does not exist: " + strFilePath);
                }
                publisherIdentity.setNamedScript("checkout", readFileAsString(filepath));
                continue;
            }

            usage("Unknown option: " + argumentHelper.getOption());
        }

        // This runs after the loop so the conflict with -strength is caught in either argument
        // order. The parsed RSA type's id replaces any strength already in the record.
        if (rsaTypeName != null) {
            if (!extendedRsaMode) {
                usage("-rsaType switch cannot be used with -strength");
            }
            try {
                SharedConstants.CryptoStrengthRsa extendedSignatureType = SharedConstants.CryptoStrengthRsa.parse(rsaTypeName);
                publisherIdentity.setSignatureStrength(extendedSignatureType.getId());
            } catch (Exception ex) {
                usage("Unknown extended rsa type: " + rsaTypeName);
            }
        }

        // There are three outcomes. -silent alone validates and saves. -certificate validates and
        // saves without any UI, with or without -silent. Otherwise an interactive dialog receives
        // the record.
        if (silentMode && !fnpMode) {
            // These checks read the record after both the file load and the options, so values
            // from an existing back-office file can satisfy them.
            if (publisherIdentity.getName() == null
                    || publisherIdentity.getPublisherKeys() == null
                    || publisherIdentity.getPublisherName() == null) {
                usage("Must have identity name, publisher name and keys for -silent option");
            }
            save();
        } else if (fnpMode) {
            // This must run before the check below, because it is what sets the certificate public
            // keys. It exits through usage on any parse problem.
            parseCertificateFile();
            if (publisherIdentity.getName() == null
                    || publisherIdentity.getPublisherKeys() == null
                    || publisherIdentity.getPublisherName() == null
                    || publisherIdentity.getCertificatePublicKeys()== null) {
               usage("Must have identity name, publisher name, publisher keys and certificate keys for -certificate option");
            }
            save();
        } else {
            if (!consoleMode) {
                try {
                    // A headless JVM skips the display. Otherwise getLocalGraphicsEnvironment is
                    // called as a probe, and any Throwable from it, errors included, also falls
                    // back to console mode.
                    if (GraphicsEnvironment.isHeadless()) {
                        consoleMode = true;
                    } else {
                        GraphicsEnvironment.getLocalGraphicsEnvironment();
                    }
                } catch (Throwable t) {
                    consoleMode = true;
                }
                if (consoleMode) {
                    System.out.println("No graphical display available: using console mode.");
                }
            }
            PublisherIdentityInput dialog;
            if (consoleMode) {
                dialog = new PublisherIdentityConsole();
            } else {
                dialog = new PublisherIdentityUI();
            }
            // No save() call follows in this branch; main ends once show returns.
            dialog.show(publisherIdentity);
          }
    }

    /**
     * Reads certificateFile and turns its key text for the record's certificate signature type
     * into bytes stored on the record. Type and strength are read from the record, so the related
     * options work in any order. Every failure, including exceptions thrown by the parsing steps,
     * ends in usage and exits.
     */
    private static void parseCertificateFile() {

        String fileData = null;
        SharedConstants.PropCertificateSigType type = publisherIdentity.getCertificateSignatureType();
        int strength = publisherIdentity.getCertificatesSignatureStrength();

        byte[] publicKey = null;
        List<String> values = new ArrayList<String>();
        String value = "";

        try {
            fileData = readFileAsString(getCertificateFile());

            // LK requires strength 0 and reads two seed values from C-style #define lines.
            if (type == SharedConstants.PropCertificateSigType.LK) {
                if (strength != 0)
                    usage("Invalid certificate strength option for License Key signature type");

                // Splits only on runs of spaces, CR and LF, so tabs stay inside words.
                // "#define\tENCRYPTION_SEED1" therefore would not match.
                String[] word = fileData.split("[ \r\n]+");
                for (int i = 0; i < word.length; i++) {
                    if (word[i].equals("#define") && i + 1 < word.length
                            && (word[i + 1].equals("ENCRYPTION_SEED1") || word[i + 1].equals("ENCRYPTION_SEED2"))
                            && i + 2 < word.length) {
                        // The value is the token two places after #define. Values keep file order,
                        // not SEED1-then-SEED2 order.
                        values.add(word[i + 2]);
                    }
                }
                // Exactly two matches are needed; a repeated define gives three and is rejected.
                if (values.size() != 2)
                    usage("Invalid certificate file - No public keys present.");

                // substring(2) drops the first two characters of each value before hex decoding. A
                // one-character token throws here and lands in the catch.
                byte[] seed1 = StringUtil.fromHex(values.get(0).substring(2));
                byte[] seed2 = StringUtil.fromHex(values.get(1).substring(2));
                // The key is seed1's bytes followed by seed2's bytes.
                publicKey = appendByteArrays(seed1, seed2);
            }

            if (type == SharedConstants.PropCertificateSigType.SIGN) {
                // findId checks that the strength names a known EC-DSA strength. The value is
                // later also used as a list index, so only 0, 1 or 2 can select a key.
                if (SharedConstants.CryptoStrengthEcDsa.findId(strength) == null)
                    usage("Invalid certificate strength option for SIGN signature type");

                // The pattern is non-greedy and has no DOTALL flag. Each match therefore runs from
                // a '{' to the nearest '}' on the same line, and brace groups spanning lines are
                // not found.
                Pattern pubKeys = Pattern.compile("\\{.*?\\}");
                Matcher matchPubKeys = pubKeys.matcher(fileData);
                while (matchPubKeys.find()) {
                    String match = matchPubKeys.group();
                    // Only groups with at least four comma-separated parts count as key arrays, so
                    // short brace groups are skipped.
                    if (match.split(",").length > 3) {
                        values.add(match);
                    }
                }
                // Keys are expected in sets of three, one per strength, and SIGN uses the last set
                // found. With no matches the count is 0, which passes this test, but subList(-3,
                // 0) then throws into the catch.
                if (values.size() % 3 != 0)
                    usage("Invalid certificate file.");

                List<String> keySet = values.subList(values.size() - 3, values.size());
                String pk = keySet.get(strength);
                // For the match "{ {0x1, 0x2, 0x3, 0x4}", lastIndexOf("{") skips past the outer
                // brace, and dropping the final '}' leaves "0x1, 0x2, 0x3, 0x4".
                value = pk.substring(pk.lastIndexOf("{") + 1, pk.length() - 1);
                publicKey = generatePublicKey(value);
            }

            if (type == SharedConstants.PropCertificateSigType.SIGN2) {
                if (SharedConstants.CryptoStrengthEcDsa.findId(strength) == null)
                    usage("Invalid certificate strength option for SIGN2 signature type");

                Pattern pubKeys = Pattern.compile("\\{.*?\\}");
                Matcher matchPubKeys = pubKeys.matcher(fileData);
                while (matchPubKeys.find()) {
                    String match = matchPubKeys.group();
                    if (match.split(",").length > 3) {
                        values.add(match);
                    }
                }
                // SIGN2 needs at least two sets of three and takes the first set, whereas SIGN
                // takes the last.
                if (values.size() < 6)
                    usage("Invalid certificate file.");

                List<String> keySet = values.subList(0, 3);
                String pk = keySet.get(strength);
                value = pk.substring(pk.lastIndexOf("{") + 1, pk.length() - 1);
                publicKey = generatePublicKey(value);
            }

            // publicKey is still null here when the type matches none of the LK, SIGN or SIGN2
            // branches.
            if (publicKey == null)
                usage("Invalid certificate file.");

            publisherIdentity.setCertificatePublicKeys(publicKey);

        } catch (Exception e) {
            // This also catches exceptions from the index lookups, hex decoding and key parsing
            // above. System.exit inside usage does not throw, so usage calls inside the try end
            // the program directly.
            usage("Invalid certificate File.");
        }

    }

    /**
     * Concatenates two arrays: [1,2] and [3] give [1,2,3]. The second loop continues i from where
     * the first stopped, while j walks array2 from 0.
     */
    private static byte[] appendByteArrays(byte array1[], byte array2[]) {

        int size = array1.length + array2.length;
        byte append[] = new byte[size];
        int i, j;

        for (i = 0; i < array1.length; i++) {
            append[i] = array1[i];
        }

        for (j = 0; i < size; i++) {
            if (j < array2.length) {
                append[i] = array2[j];
            }
            j++;
        }

        return append;
    }

    /**
     * Removes all whitespace, parses the rest through stringToPublisherKeys and keeps only the low
     * 8 bits of each value. For example, 511 becomes -1. Null or empty input returns null.
     */
    private static byte[] generatePublicKey(String keysString) {

        if (keysString == null || keysString.length() == 0) {
            return null;
        }
        keysString = keysString.replaceAll("\\s", "");
        // After whitespace removal only commas separate the values, which matches the comma branch
        // of the split pattern.
        int[] keys = stringToPublisherKeys(keysString);
        byte[] publicKey = new byte[keys.length];
        for (int i = 0; i < publicKey.length; i++) {
            publicKey[i] = (byte) keys[i];
        }
        return publicKey;
    }

    /**
     * Reads the whole file in 1024-character chunks using FileReader's default charset.
     */
    private static String readFileAsString(File filePath) throws java.io.IOException {

        StringBuffer fileData = new StringBuffer();
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    /**
     * Remembers the path and, if the file exists, parses it into the shared record so its values
     * become the starting point. It returns whether a load happened, and main ignores that result.
     */
    public static boolean setBackOfficeIdFile(String idFile) throws IOException, Record.ParseException {
        backOfficeIdFile = new File(idFile);
        if (backOfficeIdFile.exists()) {
            loadFromFile(backOfficeIdFile);
            return true;
        }

        return false;
    }

    public static File getBackOfficeIdFile() {
        return backOfficeIdFile;
    }

    public static void setClientServerIdFile(String idFile) {
        clientServerIdFile = new File(idFile);
    }

    public static File getClientServerIdFile() {
        return clientServerIdFile;
    }

    public static void setClientIdFile(String idFile) {
        clientIdFile = new File(idFile);
    }

    public static File getClientIdFile() {
        return clientIdFile;
    }

    public static void setCertificateFile(String fnpFile) {
        certificateFile = new File(fnpFile);
    }

    public static File getCertificateFile() {
        return certificateFile;
    }

    /**
     * Splits on a comma with optional surrounding spaces, or on a run of whitespace: "1a, 2b 3c"
     * gives ["1a","2b","3c"]. Any exception, including one from a null value, yields null, which
     * callers treat as bad keys.
     */
    public static int[] stringToPublisherKeys(String value) {
        try {
            return (PublisherKeys.fromHex(value.split("(\\s*,\\s*|\\s+)")));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the one record three times, setting its identity type before each write. Afterwards
     * the record's type is left as BackOffice. The method is package-private, so it can be called
     * from within this package.
     */
    static void save() throws IOException, FlxException {
        saveToFile(clientIdFile, PublisherIdentityRecord.IdentityType.Client);
        saveToFile(clientServerIdFile, PublisherIdentityRecord.IdentityType.ClientServer);
        saveToFile(backOfficeIdFile, PublisherIdentityRecord.IdentityType.BackOffice);
    }

    /**
     * Matching is case-insensitive, and "trl" maps to EC_DSA. Anything else returns UNKNOWN, which
     * main reports through usage.
     */
    private static SharedConstants.CryptoType stringToSignatureType(String type) {
        if ("lk".equalsIgnoreCase(type)) {
            return SharedConstants.CryptoType.LICENSE_KEY;
        } else if ("trl".equalsIgnoreCase(type)) {
            return SharedConstants.CryptoType.EC_DSA;
        } else if ("rsa".equalsIgnoreCase(type)) {
            return SharedConstants.CryptoType.RSA;
        } else if ("custom".equalsIgnoreCase(type)) {
            return SharedConstants.CryptoType.CUSTOM;
        } else {
            return SharedConstants.CryptoType.UNKNOWN;
        }
    }

    private static void printRsaTypes() {
        // Prints the CryptoStrengthRsa name of each strength that RsaSigner reports, then exits
        // with status 0.
        RsaSigner signer = new RsaSigner();
        for (int rsaType : signer.getStrengthValues()) {
            System.out.println("\t" + SharedConstants.CryptoStrengthRsa.findId(rsaType).toString());
        }
        System.exit(0);
    }

    private static SharedConstants.PropCertificateSigType stringToCertificateSigType(String type) {
        if ("lk".equalsIgnoreCase(type)) {
            return SharedConstants.PropCertificateSigType.LK;
        } else if ("sign".equalsIgnoreCase(type)) {
            return SharedConstants.PropCertificateSigType.SIGN;
        } else if ("sign2".equalsIgnoreCase(type)) {
            return SharedConstants.PropCertificateSigType.SIGN2;
        } else {
            return null;
        }
    }

    private static void loadFromFile(File file) throws IOException, Record.ParseException {
        final FileInputStream inputStream = new FileInputStream(file);
        // parseAll fills the shared record from the stream, so values read here become what later
        // options and save() build on.
        publisherIdentity.parseAll(inputStream);
        inputStream.close();
    }

    private static void saveToFile(File file, PublisherIdentityRecord.IdentityType type) throws IOException, FlxException {
        // The type must be set before write, because the same record object is written for every
        // identity file.
        publisherIdentity.setIdentityType(type);
        publisherIdentity.write(new FileOutputStream(file));
    }

    public static void message(String label, Throwable t) {
        // The label is a resource key, looked up in the bundles registered by the static block. A
        // non-null throwable is appended after ": " before the newline.
        System.out.print(Resources.getString(label));
        if (t != null) {
            System.out.print(": " + t);
        }
        System.out.println();
    }

    public static void message(String label) {
        message(label, null);
    }

    private static void usage(String message) {
        usage(message, false);
    }

    /**
     * Prints the message and the synopsis to stderr, and the long descriptions only when full is
     * true. It always exits with status 1, and every caller relies on it never returning.
     */
    private static void usage(String message, boolean full) {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    pubidutil -help | [-console] [-silent] [-backOffice id-file]");
        System.err.println("              [-clientServer id-file] [-client id-file]");
        System.err.println("              [-identityName name] [-name pub-name] [-keys pub-keys]");
        System.err.println("              [-type sig-type] [-signer class-name] [-strength sig-strength]");
        System.err.println("              [-listRsaTypes] [-rsaType sig-type]");
        System.err.println("              [-certificate certificate-file] [-certificateSigType sig-type]");
        System.err.println("              [-certificateSigStrength strength] [-certificateCaseSensitive]");
        System.err.println();
        if (full) {
            System.err.println("where options are:");
            System.err.println();
            System.err.println("    -help                   Prints this help information and exits.");
            System.err.println();
            System.err.println("    -console                Don't use the graphical UI.");
            System.err.println();
            System.err.println("    -silent                 Don't use any UI, only command line options.");
            System.err.println();
            System.err.println("    -backOffice id-file     File to use to hold back-office publisher id.");
            System.err.println("                            Defaults to 'IdentityBackOffice.bin'.");
            System.err.println();
            System.err.println("    -clientServer id-file   File to use to hold client-server publisher id.");
            System.err.println("                            Defaults to 'IdentityClientServer.bin'.");
            System.err.println();
            System.err.println("    -client id-file         File to use to hold client publisher id.");
            System.err.println("                            Defaults to 'IdentityClient.bin'.");
            System.err.println();
            System.err.println("    -identityName name      Set identity name directly.");
            System.err.println();
            System.err.println("    -name pub-name          Set publisher name directly.");
            System.err.println();
            System.err.println("    -keys pub-keys          Set publisher keys directly, supplied as five");
            System.err.println("                            comma or space separated values.");
            System.err.println();
            System.err.println("    -type sig-type          Set signature type directly.  Valid values");
            System.err.println("                            are 'lk' (license key), 'rsa', 'trl'");
            System.err.println("                            or 'custom'. The default is 'lk'.");
            System.err.println();
            System.err.println("    -signer class-name      Set class name of the implementation for custom");
            System.err.println("                            signature type.  The default is the first custom");
            System.err.println("                            signer listed in the CustomResources properties");
            System.err.println("                            file.");
            System.err.println();
            System.err.println("    -strength sig-strength  Set signature strength directly.  The strength");
            System.err.println("                            values for TRL and RSA are 0 for low,1 for medium,");
            System.err.println("                            and 2 for high.");
            System.err.println("                            For LK the strength must be 0.");
            System.err.println("                            The default is 0.");
            System.err.println();
            System.err.println("    -listRsaTypes           Prints list of supported RSA types.");
            System.err.println();
            System.err.println("    -rsaType sig-type");
            System.err.println("                            Set extended RSA signature type.");
            System.err.println("                            'sig-type' should be one of the values returned");
            System.err.println("                            by -listRsaTypes switch. This option");
            System.err.println("                            cannot be used with -strength.");
            System.err.println();
            System.err.println("    -certificate certificate-file");
            System.err.println("                            Set legacy TelleNix Publisher certificate mode.");
            System.err.println("                            Input file, created with 'lmnewgen -pubkey',");
            System.err.println("                            containing certificate public keys to be included.");
            System.err.println();
            System.err.println("    -certificateSigType sig-type");
            System.err.println("                            Set signature type directly. Used only with");
            System.err.println("                            certificate option.  Valid values are 'lk' ");
            System.err.println("                            (license key), 'sign' or 'sign2' (both TRL).");
            System.err.println();
            System.err.println("    -certificateSigStrength strength");
            System.err.println("                            Set signature strength directly. Used only with");
            System.err.println("                            values for TRL are 0 for low, 1 for medium");
            System.err.println("                            and 2 for high.  For LK the strength must be 0.");
            System.err.println("                            The default is 0.");
            System.err.println();
            System.err.println("    -certificateCaseSensitive");
            System.err.println("                            Used along with certificate option. Specifying ");
            System.err.println("                            this option sets the certificate case sensitive ");
            System.err.println("                            property to true");
        } else {
            System.err.println("   Use -help option to get full option descriptions.");
        }
        System.exit(1);
    }

}
