package com.tellenix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SecurityFlags {
	private static boolean flag = true;

	static String getWriteErrorMessage() {
		return writeErrorMessage;
	}

	static String getReadErrorMessage() {
		return readErrorMessage;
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

	static {
		// decodes the length-prefixed chunks of the packed text
		String[] decoded = new String[2];
		int count = 0;
		String packed = "]\u001e\u001fxEq\u0010u\u0012\u0016|Cq\u001ew[\u0002rC8\u0010u\u0017\u0003jR|_\u001aJ\u001e\u001etVt\u0018c\u001a\u0018tXvQw\u0014\u0018=Vt\u001dv\u000c\u0009y\u0019";
		int packedLength = "]\u001e\u001fxEq\u0010u\u0012\u0016|Cq\u001ew[\u0002rC8\u0010u\u0017\u0003jR|_\u001aJ\u001e\u001etVt\u0018c\u001a\u0018tXvQw\u0014\u0018=Vt\u001dv\u000c\u0009y\u0019".length();
		char chunkLength = (char) 28;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int key = 86;
			for (int i = 0; i < chars.length; i++) {
				int pp = i % 7;
				char mask = pp == 0 ? (char) 79 :
						pp == 1 ? (char) 45 :
								pp == 2 ? (char) 58 :
										pp == 3 ? (char) 75 :
												pp == 4 ? (char) 97 :
														pp == 5 ? (char) 78 :
																(char) 39;
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
			} else break;
		}
		writeErrorMessage = new String(decoded[1]);
		readErrorMessage = new String(decoded[0]);
	}

	public static void setFlag(boolean flag) {
		SecurityFlags.flag = flag;
	}

	public static boolean isFlag() {
		return flag;
	}

	public static boolean isFlagCleared() {
		return !isFlag();
	}

}
