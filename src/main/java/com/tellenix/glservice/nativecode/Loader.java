package com.tellenix.glservice.nativecode;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Optional;
import java.util.Properties;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/****************************************************************************\
|                                                                            |
|  Loader.java                                                               |
| _________________________________________________________________________  |
|                                                                            |
| The Loader class loads the native library.                                 |
|                                                                            |
\****************************************************************************/
public class Loader {

    // ****************************************************************************
    // Class data
    // ****************************************************************************
    private static final Logger logger;
    private static volatile boolean loaded;
    private static String libraryPath;
    private static byte[] expectedDigest;
    private static int[] key;
    private static boolean flag;
    private static final String[] strings;


    // ****************************************************************************
    // Loader - Load the native library (if not already loaded)
    // ****************************************************************************
    public static boolean load(Optional<String> extractTo) {

        try {
            if (!loaded) {

                // Get the OS-dependent filename for our native library.
                String filename = System.mapLibraryName(strings[24]);

                if (filename != null && filename.endsWith(strings[4])) {
                    filename = filename.replace(strings[36], strings[11]);
                }

                // Make sure the native library is present among the resources.
                String resourceBaseDir = strings[2] + getPlatformId();
                if (Loader.class.getResource(resourceBaseDir + "/" + filename) == null) {
                    throw new Exception(strings[33] + resourceBaseDir + "/" + filename);
                }

                String outputBaseDir = extractTo.isPresent()
                        ? new File(extractTo.get()).getAbsolutePath()
                        : new File(System.getProperty(strings[37])).getAbsolutePath();

                // Extract the native library.
                long startTime = System.currentTimeMillis();
                loaded = extractLibrary(resourceBaseDir, filename, outputBaseDir);
                logger.debug(strings[26] + (System.currentTimeMillis() - startTime) + strings[14]);
            }

            return loaded;

        } catch (Exception e) {
            logger.error(strings[27], e);
            return false;
        }
    }

    private static boolean matchesToken(String line, String nameToTest) {
        String [] tokens = line.split("-");

        if (tokens.length >= 4) {

            if (tokens[2].equals(nameToTest)) {
                return true;
            }
        }

        return false;
     }

    // ****************************************************************************
    // readExpectedDigest - Look up the packaged digest for this platform variant
    // ****************************************************************************
    private static byte[] readExpectedDigest() {
        final boolean flagCleared = isFlagCleared();
        final String packagedLibType = getLinkVariant();
        byte[] ret = null;

        try(BufferedReader br = new BufferedReader(new InputStreamReader(Loader.class.getResourceAsStream(strings[35]), StandardCharsets.UTF_8))) {
            String line;

            while ((line = br.readLine()) != null)   {
                if (flagCleared) {
                    return null;
                }

                if (line.isEmpty()) {
                    continue;
                }

                if (line.charAt(0) == '#' && !flagCleared) {
                    continue;
                }

                String [] tokens = line.split("\\s+");

                if (tokens.length >= 2) {
                    if (matchesToken(tokens[0],packagedLibType)) {
                        ret = DatatypeConverter.parseHexBinary(tokens[1]);
                        break;
                    }
                }

                if (flagCleared) {
                    break;
                }
            }
        } catch (IOException e) {
            logger.error(strings[34], e);
        }
        return ret;
    }

    private static String readProperty() {
        URL propertyURL = Loader.class.getResource(strings[15]);
        String ret = strings[25];
        if (propertyURL != null) {
            try (InputStream propertyStream = propertyURL.openStream()) {
                Properties property = new Properties();
                property.load(propertyStream);
                String propVersion = property.getProperty(strings[17], ret);
                ret = propVersion;
            } catch (IOException e) {
                // keep the default on error
            }
        }
        return ret;
    }

    // ****************************************************************************
    // extractLibrary - Extract native library from resources and load into memory
    // ****************************************************************************
    private static boolean extractLibrary(String resourceBaseDir, String filename, String outputBaseDir) {
        final String resourcePath = resourceBaseDir + "/" + filename;

        expectedDigest = readExpectedDigest();

        final String packageSuffix = strings[28] + readProperty() + "-" + getArch() + "-";
        String extractedName = packageSuffix + filename;
        File libraryFile = new File(outputBaseDir, extractedName);
        final String absolutePath = libraryFile.getAbsolutePath();

        try {

            if (expectedDigest == null) {
                // No packaged digest matched - use the digest of the resource itself.
                expectedDigest = computeDigest(Loader.class.getResourceAsStream(resourcePath));
            }

            if (libraryFile.exists()) {
                // if the file exists - check if its a valid file
                byte[] loadedDigest = computeDigest(new FileInputStream(libraryFile));
                if (Arrays.equals(expectedDigest, loadedDigest)) {
                    return loadLibrary(outputBaseDir, extractedName);
                } else {
                    Path path;

                    try {
                        path = Paths.get(libraryFile.getCanonicalPath());
                        Files.delete(path);
                    } catch (IOException e) {
                        logger.error(strings[1]);
                        throw e;
                    }
                }
            }
            // Copy the library out of the resources.
            InputStream inputStream = Loader.class.getResourceAsStream(resourcePath);
            Files.copy(inputStream, Paths.get(absolutePath));

            if (!System.getProperty(strings[9]).contains(strings[7])) {
                Files.setPosixFilePermissions(Paths.get(libraryFile.getCanonicalPath()), PosixFilePermissions.fromString(strings[8]));
            }

            // Load the library.
            return loadLibrary(outputBaseDir, extractedName);

        } catch (IOException e) {
            logger.error(strings[27], e);
            return false;
        }
    }

    /**
     * Compute digest for supplied input stream.
     *
     * @param inputStream
     * @return byte array of digest bytes
     * @throws IOException
     */
    static byte[] computeDigest(InputStream inputStream) throws IOException {
        final boolean flagCleared = isFlagCleared();
        byte[] digest;

        try (BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream) ) {
            MessageDigest messageDigest = MessageDigest.getInstance(strings[10]);

            DigestInputStream digestInputStream = new DigestInputStream(bufferedInputStream, messageDigest);
            while (true) {
                if(  digestInputStream.read() < 0 ){
                    break;
                };
            }
            digest = messageDigest.digest();

        } catch ( NoSuchAlgorithmException ex ) {
            throw new IllegalStateException(strings[23] + ex);
        }
        if (flagCleared) {
            setKey(new int[5]);
        }
        return digest;
    }

    // ****************************************************************************
    // loadLibrary - Load the library from a filename.
    // ****************************************************************************
    private static synchronized boolean loadLibrary(String folderPath, String filename) {
        File file = new File(folderPath, filename);
        if (!file.exists()) {
            return false;
        }

        try {
            System.load(new File(folderPath, filename).getAbsolutePath());
            libraryPath = new File(folderPath, filename).getAbsolutePath();
            return true;
        } catch (UnsatisfiedLinkError e) {
            logger.error(strings[27], e);
            return false;
        }
    }

    // ****************************************************************************
    // getPlatformId - Combine the Operating System and Architecture names.
    // ****************************************************************************
    private static String getPlatformId() {
        return getOs() + "-" + getArch();
    }

    // ****************************************************************************
    // getOs - Get the Operating system name we're running on.
    // ****************************************************************************
    private static String getOs() {
        return normalizeOsName(System.getProperty(strings[16]));
    }

    // ****************************************************************************
    // getArch - Get the architecture we're running on.
    // ****************************************************************************
    private static String getArch() {
        return normalizeArch(System.getProperty(strings[32]));
    }

    // ****************************************************************************
    // normalizeOsName - Map the OS name onto a short platform name.
    // ****************************************************************************

    private static String normalizeOsName(String osName) {

        if (osName.contains(strings[38])) {
            return strings[38];
        } else if (osName.contains(strings[0])) {
            return strings[31];
        } else if (osName.contains(strings[12])) {
            return strings[20];
        } else {
            return osName.replaceAll(strings[13], "");
        }
    }

    // ****************************************************************************
    // getLinkVariant
    // ****************************************************************************
    private static String getLinkVariant() {

        String os = System.getProperty(strings[16]);

        if (os.contains(strings[38])) {

            String property = System.getProperty(strings[3]);
            if (property.equals(strings[22])) {
                return strings[18];
            }

            return strings[29];
        } else if (os.contains(strings[31])) {
            return strings[30];
        } else if (os.contains(strings[20])) {

            String property = System.getProperty(strings[3]);
            if (property.equals(strings[5])) {
                return strings[6];
            }

            return strings[21];
        }

        return strings[39];
    }

    // ****************************************************************************
    // normalizeArch - Strip unwanted characters from the architecture name.
    // ****************************************************************************

    private static String normalizeArch(String arch) {
        return arch.replaceAll(strings[19], "");
    }

    public static String getLibraryPath() {
        return libraryPath;
    }

    public static byte[] getExpectedDigest() {
        return expectedDigest;
    }

    // Decode the string table, then initialise the remaining class data.
    static {
        String[] decoded = new String[40];
        int[] keyTable = new int[4];
        int count = 0;
        setFlag(true);
        String encoded = "\u0012\u0018{)\u0006\u0010{l}hq!\u0014ygfyq1\u0019p\"}i%!\u0010agv<?$\u0005|tw<=,\u0013gc`e\u0008j\u001ftv{j4j\u0007*\u0002;c`\u007f9\u0007k\u001b{k~u3\u0007$\u0010gaz*e\u000b(\u0010vmaC07\u001c#6";
        int encodedLength = "\u0012\u0018{)\u0006\u0010{l}hq!\u0014ygfyq1\u0019p\"}i%!\u0010agv<?$\u0005|tw<=,\u0013gc`e\u0008j\u001ftv{j4j\u0007*\u0002;c`\u007f9\u0007k\u001b{k~u3\u0007$\u0010gaz*e\u000b(\u0010vmaC07\u001c#6".length();
        char chunkLength = '\u0003';
        setKey(keyTable);
        int pos = -1;
        decode:
        while (true) {
            int seed = 114;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int mask = seed;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (currentStage) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    break;
                                }
                                strings = decoded;
                                logger = LoggerFactory.getLogger(Loader.class);
                                libraryPath = "";
                                expectedDigest = null;
                                break decode;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    continue decode;
                                }
                                encoded = "ci\n\u0017\u000c\u001aS\u0009Fw\u001c\u0001N\u0015R\u0019x\u0007[sJ\u001d\u0002\u0000E\u0007gH%^QX\u0016\u0006\u001ad\u001d\u001f\n\u000f\u0003ya\u0007\u000co^%^9\u000c\rN0IJ>\u0003\u0014m\u0017\u0019\u001bn\u0005\u0007\n\u001bE\u001bn\u0005\u0007\n\u001bE\u001ap\u0016\u001c\u0013\u0008R@i\u0001\u0000\u0007[sJ\u001d\u0002\u0000E\u0007Be\u0016\u0000\n\u0002N\u000bXi\n\u0006\u001b2AFmRG\ro^%^9\u000c\rN0IJ<0\u0003ya\u0007\u0009Ya\u0007\u001c\u00102X\u00024\u0007Ua\u0016\u0010\u000b[\u0014 pi\u0003\u0016\u0010\u0019\u0000Ul\u0003\u001c\u0011\u0004T\\mD\u001d\u000c\u0019\u0000Uv\u0005\u001a\u000f\u000cBXe^S\u0003Us\u0007\u0003\u0005.T\u0019za\u0010\u001a\u0015\u0008\u0000Xi\u0006\u0001\u0002\u001fY\u0014l\u000b\u0012\u0007\u0008D\u0014i\nS\u001ewa\n\u001d\u000c\u0019\u0000Xo\u0005\u0017C\u0019HQ \n\u0012\u0017\u0004VQ \u0008\u001a\u0001\u001fAFy\u0004Us\u0007^\u0009Xi\n\u0006\u001b2X\u00024\u000bCi\n\u0017\u000c\u001aSkxRG\u0007ci\n\u0017\u000c\u001aS\u0007[sJ\u0012\u0011\u000eH#za\u0010\u001a\u0015\u0008\u0000Xi\u0006\u0001\u0002\u001fY\u0014r\u0001\u0000\u000c\u0018RWeD\u001d\u000c\u0019\u0000Ro\u0011\u001d\u0007W\u0000&wa\n\u001d\u000c\u0019\u0000Fe\u0005\u0017C\u0019HQ \n\u0012\u0017\u0004VQ \u0008\u001a\u0001\u001fAFyD\u0017\n\nEGt\u0017\u0013\u001bn\u0005\u0007\n\u001bE\u001bd\r\u0014\u0006\u001eTG.\u0010\u000b\u0017\u0007\u001aj\n\u001a\u000f\u0004B\u000e^a\u0012\u0012M\u0004O\u001at\u0009\u0003\u0007\u0004R\u0005xi\n\u0006\u001b\u0007An\u000f\u001d\u000c\u001aN";
                                encodedLength = "ci\n\u0017\u000c\u001aS\u0009Fw\u001c\u0001N\u0015R\u0019x\u0007[sJ\u001d\u0002\u0000E\u0007gH%^QX\u0016\u0006\u001ad\u001d\u001f\n\u000f\u0003ya\u0007\u000co^%^9\u000c\rN0IJ>\u0003\u0014m\u0017\u0019\u001bn\u0005\u0007\n\u001bE\u001bn\u0005\u0007\n\u001bE\u001ap\u0016\u001c\u0013\u0008R@i\u0001\u0000\u0007[sJ\u001d\u0002\u0000E\u0007Be\u0016\u0000\n\u0002N\u000bXi\n\u0006\u001b2AFmRG\ro^%^9\u000c\rN0IJ<0\u0003ya\u0007\u0009Ya\u0007\u001c\u00102X\u00024\u0007Ua\u0016\u0010\u000b[\u0014 pi\u0003\u0016\u0010\u0019\u0000Ul\u0003\u001c\u0011\u0004T\\mD\u001d\u000c\u0019\u0000Uv\u0005\u001a\u000f\u000cBXe^S\u0003Us\u0007\u0003\u0005.T\u0019za\u0010\u001a\u0015\u0008\u0000Xi\u0006\u0001\u0002\u001fY\u0014l\u000b\u0012\u0007\u0008D\u0014i\nS\u001ewa\n\u001d\u000c\u0019\u0000Xo\u0005\u0017C\u0019HQ \n\u0012\u0017\u0004VQ \u0008\u001a\u0001\u001fAFy\u0004Us\u0007^\u0009Xi\n\u0006\u001b2X\u00024\u000bCi\n\u0017\u000c\u001aSkxRG\u0007ci\n\u0017\u000c\u001aS\u0007[sJ\u0012\u0011\u000eH#za\u0010\u001a\u0015\u0008\u0000Xi\u0006\u0001\u0002\u001fY\u0014r\u0001\u0000\u000c\u0018RWeD\u001d\u000c\u0019\u0000Ro\u0011\u001d\u0007W\u0000&wa\n\u001d\u000c\u0019\u0000Fe\u0005\u0017C\u0019HQ \n\u0012\u0017\u0004VQ \u0008\u001a\u0001\u001fAFyD\u0017\n\nEGt\u0017\u0013\u001bn\u0005\u0007\n\u001bE\u001bd\r\u0014\u0006\u001eTG.\u0010\u000b\u0017\u0007\u001aj\n\u001a\u000f\u0004B\u000e^a\u0012\u0012M\u0004O\u001at\u0009\u0003\u0007\u0004R\u0005xi\n\u0006\u001b\u0007An\u000f\u001d\u000c\u001aN".length();
                                chunkLength = '\u0007';
                                pos = -1;
                                break;
                        }
                        seed = 3;
                        pos++;
                        chunk = encoded.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int xorKey;
                    switch (index % 7) {
                        case 0:
                            xorKey = 55;
                            break;
                        case 1:
                            xorKey = 3;
                            break;
                        case 2:
                            xorKey = 103;
                            break;
                        case 3:
                            xorKey = 112;
                            break;
                        case 4:
                            xorKey = 96;
                            break;
                        case 5:
                            xorKey = 110;
                            break;
                        default:
                            xorKey = 35;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (mask ^ xorKey));
                    index++;
                }
            }
        }
    }

    public static void setKey(int[] key) {
        Loader.key = key;
    }

    public static int[] getKey() {
        return key;
    }

    public static void setFlag(boolean flag) {
        Loader.flag = flag;
    }

    public static boolean isFlag() {
        return flag;
    }

    public static boolean isFlagCleared() {
        return !isFlag();
    }

}
