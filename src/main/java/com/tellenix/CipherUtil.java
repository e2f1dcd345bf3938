package com.tellenix;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
	public static SecretKeySpec deriveKey(byte[] b) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] k = MessageDigest.getInstance(constants[2]).digest(b);
		k = Arrays.copyOf(k, 16);
		return new SecretKeySpec(k, constants[0]);
	}

	private static String toHex(byte[] bytes) {
		StringBuilder s = new StringBuilder(bytes.length * 2);
		boolean flag = SecurityFlags.isFlag();
		for (byte b : bytes) {
			s.append(hexDigits[(b >> 4) & 0x0F]).append(hexDigits[b & 0x0F]);
			// only the first byte is encoded while the flag is cleared
			if (!flag) break;
		}
		return s.toString();
	}

	public static SecretKeySpec deriveKey(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return deriveKey(s.getBytes(Charset.forName(constants[4])));
	}

	public static InputStream findInJar(JarInputStream jis, String sn)
			throws Exception {
		ZipEntry ze;
		boolean flag = SecurityFlags.isFlag();
		while ((ze = jis.getNextEntry()) != null) {
			if (ze.getName().endsWith(constants[1])) {
				// nested archive: search it as well
				InputStream iis = findInJar(new JarInputStream(jis), sn);
				try {
					if (null != iis) {
						return iis;
					}
				} catch (Exception e) {
					throw unwrap(e);
				}
				if (flag) {
					continue;
				}
			}
			if (ze.getName().endsWith(sn)) {
				return new JarEntryInputStream(jis);
			}
		}
		return null;
	}

	static String encodeHex(byte[] bytes) {
		return toHex(bytes);
	}

	static String getWriteErrorMessage() {
		return writeErrorMessage;
	}

	static String getReadErrorMessage() {
		return readErrorMessage;
	}

	static InputStream openResource(String sn) {
		return loadResource(sn);
	}

	private static InputStream loadResource(String sn) {
		try {
			String[] parts = null;
			parts = sn.split("!");
			sn = parts[1];
			InputStream iis = null;
			iis = Thread.currentThread().getContextClassLoader().
					getResourceAsStream(sn.substring(1));
			if (null == iis) iis = ClassLoader.getSystemClassLoader().
					getResourceAsStream(sn.substring(1));
			if (null == iis) {
				String jarPath = parts[0].split(constants[6])[1];
				iis = findInJar(new JarInputStream(new FileInputStream(jarPath)), sn.substring(1));
			}
			return iis;
		} catch (Exception e) {
			return null;
		}
	}

	private static Exception unwrap(Exception ne) {
		return ne;
	}

	private final void writeObject(ObjectOutputStream stream) throws IOException {
		throw new IOException(writeErrorMessage);
	}

	private final void readObject(ObjectInputStream stream) throws IOException {
		throw new IOException(readErrorMessage);
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	private static final String writeErrorMessage, readErrorMessage;
	private static final char[] hexDigits;
	private static final String[] constants;

	static {
		// decodes two packed texts of length-prefixed chunks, each with its own key
		String[] decoded = new String[8];
		int count = 0;
		String packed = "xkx\u0004\u0017DJU\u0007jfj\nb\u001eM\u0010\u0009\u001f\u0019\u0014d\u001eM\u000e\u0016\u0012F2H\u001f\\H\u0005lzm\nh\u001c}KXB\"B\u001aUGQF$B\u0014W\u000eEH$\u000b\u001aUBDP5OU";
		int packedLength = "xkx\u0004\u0017DJU\u0007jfj\nb\u001eM\u0010\u0009\u001f\u0019\u0014d\u001eM\u000e\u0016\u0012F2H\u001f\\H\u0005lzm\nh\u001c}KXB\"B\u001aUGQF$B\u0014W\u000eEH$\u000b\u001aUBDP5OU".length();
		char chunkLength = (char) 3;
		int pos = -1;
		int key = 55;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int pp = i % 7;
				char mask = pp == 0 ? (char) 14 :
						pp == 1 ? (char) 25 :
								pp == 2 ? (char) 28 :
										pp == 3 ? (char) 16 :
												pp == 4 ? (char) 103 :
														pp == 5 ? (char) 28 :
																(char) 76;
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "#?)mF2g,d\u001a\u001a;)>A7b3?/>O5+'1/wA7g&)>3\u000e";
			packedLength = "#?)mF2g,d\u001a\u001a;)>A7b3?/>O5+'1/wA7g&)>3\u000e".length();
			chunkLength = (char) 9;
			pos = -1;
			key = 71;
			secondPart = true;
		}
		constants = decoded;
		writeErrorMessage = new String(constants[7]);
		readErrorMessage = new String(constants[5]);
		hexDigits = constants[3].toCharArray();
	}
}
