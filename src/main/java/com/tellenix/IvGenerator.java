package com.tellenix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;

public class IvGenerator {
	private byte[] ivBytes;

	public IvGenerator(int salt) throws NoSuchAlgorithmException {
		final String[] parts = {" ", digestAlgorithm};
		final MessageDigest md = MessageDigest.getInstance(parts[1]);
		String text = new String(parts[0]);
		text = text + salt;
		ivBytes = md.digest(text.getBytes());
		ivBytes = Arrays.copyOf(ivBytes, 16);
	}

	public IvParameterSpec createIvSpec() {
		return new IvParameterSpec(ivBytes);
	}

	private final void writeObject(ObjectOutputStream stream) throws IOException {
		throw new IOException(CipherUtil.getWriteErrorMessage());
	}

	private final void readObject(ObjectInputStream stream) throws IOException {
		throw new IOException(CipherUtil.getReadErrorMessage());
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	private static final String digestAlgorithm;

	static {
		// decodes the digest algorithm name
		char[] chars = "MR\u0010\u0019h\u0000\u0018".toCharArray();
		int length = chars.length;
		int key = 97;
		int index = 0;
		while (true) {
			if (length > index) {
				char current = chars[index];
				final int hh = index % 7;
				char mask = hh == 0 ? (char) 127 :
						hh == 1 ? (char) 123 :
								hh == 2 ? (char) 48 :
										hh == 3 ? (char) 85 :
												hh == 4 ? (char) 59 :
														hh == 5 ? (char) 84 :
																(char) 79;
				chars[index] = (char) (current ^ (key ^ mask));
				index++;
			} else break;
		}
		digestAlgorithm = new String(chars).intern();
	}
}
