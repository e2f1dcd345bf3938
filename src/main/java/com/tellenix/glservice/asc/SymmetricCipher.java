package com.tellenix.glservice.asc;

import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymmetricCipher {

    private static final String[] STRINGS;

    static {
        String[] decoded = new String[6];
        int count = decodeStrings("\u007f\rAY`\u0015hN\u0009NS/\u0015 YL\\Vc\u0015\u0003q(\u001a\u0014})|\u0018L#\u000b\u0013<dt\\T\u0018]\u0008K^a\u0006(_\u0003B\u0019{\u0004$P\u0009A^wO/P\u001fJEy\u0008+YBAV{\u0008>Y\u000f@SjO\u0004S\rKR}", 20, 96, decoded, 0);
        decodeStrings("j>k\u0014j>k\u000f[4\u001c\u0004+scKC\u000fJ\u001f\\Iv\u0011", 3, 119, decoded, count);
        STRINGS = decoded;
    }

    private static final Logger LOG = LoggerFactory.getLogger(ASC.class);

    private static final byte[] EMPTY_BYTES = new byte[] {};

    private static final int KEY_LENGTH = 16;
    private static final int IV_LENGTH = 16;
    private static final int ITERATIONS = 5;

    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;

    private static byte[] salt;
    static {
        try {
            Class<?> clazz = Class.forName(STRINGS[3]);
            Method method = clazz.getDeclaredMethod("getExpectedDigest");
            salt = (byte[])method.invoke(null);
        } catch(Exception ex) {
            LOG.error(STRINGS[0], ex);
        }
    }

    // Each chunk of the data is preceded by its length; the first length is passed in
    private static int decodeStrings(String data, int firstLength, int keyBase, String[] target, int start) {
        int count = start;
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (keyBase ^ keyAt(j % 7)));
            }
            target[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= data.length()) {
                return count;
            }
            chunkLength = data.charAt(pos);
        }
    }

    private static int keyAt(int index) {
        switch (index) {
            case 0:
                return 92;
            case 1:
                return 12;
            case 2:
                return 79;
            case 3:
                return 87;
            case 4:
                return 111;
            case 5:
                return 1;
            default:
                return 40;
        }
    }

    public SymmetricCipher() throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(STRINGS[1]);
        byte[][] keyAndIV = deriveKeyAndIv(KEY_LENGTH, IV_LENGTH, digest, salt, EMPTY_BYTES, ITERATIONS);
        keySpec = new SecretKeySpec(keyAndIV[0], STRINGS[4]);
        ivSpec = new IvParameterSpec(keyAndIV[1]);
    }

    public byte[] encrypt(byte[] dataToEncrypt) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(STRINGS[2]);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(dataToEncrypt);
    }

    public byte[] decrypt(byte[] dataToDecrypt) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(STRINGS[5]);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(dataToDecrypt);
    }

    private byte[][] deriveKeyAndIv(int keyLen, int ivLen, MessageDigest md, byte[] data, byte[] salt, int count) {
        byte[] key = new byte[keyLen];
        int keyOff = 0;
        byte[] iv = new byte[ivLen];
        int ivOff = 0;
        byte[][] ret = {key, iv};

        byte[] block = null;
        int i = 0;
        int l, r;
        int keyLeft = keyLen;
        int ivLeft = ivLen;

        if (salt != null) {
            while (true) {
                md.reset();
                if (i++ > 0) {
                    md.update(block);
                }
                md.update(salt);

                if (null != data) {
                    md.update(data, 0, 8);
                }
                block = md.digest();

                for (int j = 1; j < count; j++) {
                    md.reset();
                    md.update(block);
                    block = md.digest();
                }

                for (l = 0; keyLeft > 0 && l < block.length; l++, keyLeft--) {
                    key[keyOff++] = block[l];
                }

                // The IV continues from where the key bytes stopped
                for (r = l; ivLeft > 0 && r < block.length; r++, ivLeft--) {
                    iv[ivOff++] = block[r];
                }

                if (keyLeft == 0 && ivLeft == 0) {
                    break;
                }
            }

            for (int j = 0; j < block.length; j++) {
                block[j] = 0;
            }
        }
        return ret;
    }
}
