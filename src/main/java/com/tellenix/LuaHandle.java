package com.tellenix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public class LuaHandle implements ScriptValue, Comparable<LuaHandle> {
	private int seedA;
	private int seedB;
	private DataTable L;
	private boolean inited;

	private int kind;

	private static final int KIND_ALPHA = 5700579;
	private static final int KIND_BETA = 3867612;
	private static final int KIND_GAMMA = 51865341;
	private static final int KIND_DELTA = 19203209;
	private static final int KIND_NONE = 0;
	private static final int KIND_OMEGA = 36856436;
	private static final int KIND_EPSILON = 6973965 + 233010;

	// stores the seeds and kind returned by the table
	private void initFrom(Varargs x) {
		seedA = x.arg(1).toint();
		seedB = x.arg(2).toint();
		kind = x.arg(3).toint();
		inited = true;
	}

	public LuaHandle(DataTable L, int n) {
		this.L = L;
		initFrom(L.invokeVarargs(32156167, 0, LuaValue.varargsOf(LuaValue.valueOf(n), JavaToLuaCoercer.coerce(this))));
	}

	public LuaHandle(DataTable L) {
		this.L = L;
		initFrom(L.invokeVarargs(3676696, 0, LuaValue.varargsOf(LuaValue.valueOf(0), JavaToLuaCoercer.coerce(this))));
	}

	public LuaHandle(LuaHandle h) {
		L = h.L;
		initFrom(L.invokeVarargs(80603200, 0, LuaValue.varargsOf(LuaValue.valueOf(h.combinedId()), JavaToLuaCoercer.coerce(this))));
	}

	// id in the table: both seeds xor-ed with a mask chosen by the kind
	private int combinedId() {
		int mask = 0;
		int seed = seedA ^ seedB;
		if (KIND_ALPHA == kind) mask = 34169256;
		if (KIND_BETA == kind) mask = 40147351;
		if (KIND_GAMMA == kind) mask = 21560502;
		if (KIND_DELTA == kind) mask = 58367682;
		assert mask != 0;
		mask ^= seed;
		assert 0 != mask;
		return mask;
	}

	@Override
	public int compareTo(LuaHandle h) {
		if (inited) {
			int id0 = L.invokeVarargs(40879509, combinedId(), LuaValue.valueOf(h.combinedId())).arg(1).toint();
			int id1 = L.invokeVarargs(40879509, h.combinedId(), LuaValue.valueOf(combinedId())).arg(1).toint();
			return id0 != id1 ? id0 != 0 ? -1 : id1 : id1;
		}
		return -1;
	}

	@Override
	public Varargs invokeWith(int operation, ScriptValue other) {
		if (inited) return L.invokeVarargs(operation, combinedId(), LuaValue.valueOf(((LuaHandle) other).combinedId()));
		else return LuaValue.NIL;
	}

	@Override
	public Varargs invokeValue(int k) {
		if (inited) return L.invokeVarargs(49702027, combinedId(), LuaValue.valueOf(k));
		else return LuaValue.NIL;
	}

	@Override
	public int getLength() {
		if (inited) return L.invokeVarargs(49088950, combinedId(), LuaValue.varargsOf(LuaValue.NIL, LuaValue.NIL)).arg(1).toint();
		else return 0;
	}

	public void release() {
		L.invokeVarargs(90463172, combinedId(), LuaValue.varargsOf(LuaValue.NIL, LuaValue.NIL));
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
		String packed = "*J/v(Xa\u0003N)v&Z(\u0017@)?:Ax\u0009@/k,P\u001d=J.z;]i\u0015F'~=]g\u0017\u000f3p=\u0014{\u000c_-p;@m\u001d";
		int packedLength = "*J/v(Xa\u0003N)v&Z(\u0017@)?:Ax\u0009@/k,P\u001d=J.z;]i\u0015F'~=]g\u0017\u000f3p=\u0014{\u000c_-p;@m\u001d".length();
		char chunkLength = (char) 27;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int key = 85;
			for (int i = 0; i < chars.length; i++) {
				int pp = i % 7;
				char mask = pp == 0 ? (char) 44 :
						pp == 1 ? (char) 122 :
								pp == 2 ? (char) 8 :
										pp == 3 ? (char) 74 :
												pp == 4 ? (char) 28 :
														pp == 5 ? (char) 97 :
																(char) 93;
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
			} else break;
		}
		writeErrorMessage = new String(decoded[0]);
		readErrorMessage = new String(decoded[1]);
	}
}
