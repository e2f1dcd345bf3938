package com.tellenix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;

public class CipherDecryptor {
	protected byte[] decryptStream(InputStream dis, String key) {
		byte[] buf = new byte[8000];
		int len;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			while (-1 != (len = dis.read(buf))) {
				bos.write(buf, 0, len);
			}
		} catch (IOException ne) {
		}
		return decryptBytes(bos.toByteArray(), key);
	}

	private final void writeObject(ObjectOutputStream stream) throws IOException {
		throw new IOException(CipherDecryptor.writeErrorMessage);
	}

	private final void readObject(ObjectInputStream stream) throws IOException {
		throw new IOException(CipherDecryptor.readErrorMessage);
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	private static final String writeErrorMessage, readErrorMessage;
	private static final String[] cipherNames;

	static {
		// decodes the length-prefixed chunks of the packed text
		String[] decoded = new String[3];
		int count = 0;
		String packed = "u*\u000e3LH\u0002]&\u00077JH\u000c_o\u00139J\u0001\u0002]#\u0012![EM\u001ab*\u000f?_M\nK.\u0009?QOC_ \u0009v_M\u000f^8\u00182\u0010\u0014p\n.y}c \u001e\u001f6\u0015m\u00143P+\u0019?PF";
		int packedLength = "u*\u000e3LH\u0002]&\u00077JH\u000c_o\u00139J\u0001\u0002]#\u0012![EM\u001ab*\u000f?_M\nK.\u0009?QOC_ \u0009v_M\u000f^8\u00182\u0010\u0014p\n.y}c \u001e\u001f6\u0015m\u00143P+\u0019?PF".length();
		char chunkLength = (char) 28;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int key = 40;
			for (int i = 0; i < chars.length; i++) {
				int pp = i % 7;
				char mask = pp == 0 ? (char) 25 :
						pp == 1 ? (char) 103 :
								pp == 2 ? (char) 85 :
										pp == 3 ? (char) 126 :
												pp == 4 ? (char) 22 :
														pp == 5 ? (char) 9 :
																(char) 75;
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
			} else break;
		}
		cipherNames = decoded;
		writeErrorMessage = new String(cipherNames[1]);
		readErrorMessage = new String(cipherNames[0]);
	}

	protected byte[] decryptBytes(final byte[] bytes, final String key) {
		return decryptInput(new ByteArrayInputStream(bytes), key);
	}

	protected byte[] decryptInput(final ByteArrayInputStream inStream, final String key) {
		Cipher cipher;
		byte[] buf;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// the IV is derived from the size of the encrypted data
			IvGenerator iv = new IvGenerator(inStream.available());
			cipher = Cipher.getInstance(cipherNames[2]);
			cipher.init(Cipher.DECRYPT_MODE, CipherUtil.deriveKey(TextEncoder.decode(key)),
					iv.createIvSpec());
			CipherInputStream cis = new CipherInputStream(inStream, cipher);
			buf = new byte[1024];
			int len;
			while ((len = cis.read(buf)) >= 0) {
				bos.write(buf, 0, len);
			}
			cis.close();
		} catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException e) {
		}
		return bos.toByteArray();
	}

}
