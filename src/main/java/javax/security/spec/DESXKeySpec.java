package javax.security.spec;

import com.certicom.ecc.fips.FIPSException;
import com.certicom.ecc.fips.Zeroizeable;
import com.certicom.ecc.util.Conversion;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;
import java.util.Arrays;

/** A key specification for DESX keys.
 *
 * <p>An application can specify the DESX key used in a SecretKeyFactory
 * as a byte array.
 * @see javax.crypto.SecretKeyFactory
 *
 */
public class DESXKeySpec implements Zeroizeable, KeySpec {
	private byte[] key;
	private boolean zeroized = false;

	/** Creates a DESXKeySpec using the first 24 bytes in key as key material
	 * for the DESX key.
	 * @throws InvalidKeyException if <code>key</code> is null or
	 * shorter than 24 bytes.
	 * @param key the buffer with the first 24 bytes containing the key.
	 */
	public DESXKeySpec(byte[] key) throws InvalidKeyException {
		this(key, 0);
	}
	/** Creates a DESXKeySpec using the bytes beginning at offset in key
	 * as key material for the DESX key.
	 * @param key the buffer containing the DESX key material
	 * @param offset the offset in key at which the key material begins
	 * @throws InvalidKeyException if <code>key</code> is null or there are
	 * less than 24 bytes in <code>key</code> starting at offset.
	 */
	public DESXKeySpec(byte[] key, int offset) throws InvalidKeyException {
		if (key == null)
			throw new InvalidKeyException("Need key data");
		// Only the first 24 bytes from offset are used. Example: a 32-byte buffer accepts offset 8
		// and rejects offset 9.
		if (key.length - offset < 24)
			throw new InvalidKeyException("DESX key too short");
		// Always exactly 24 bytes. The copy means zeroize clears only this object's buffer.
		this.key = new byte[24];
		System.arraycopy(key, offset, this.key, 0, 24);
	}
	/** Returns the first 24 bytes of key material.  
	 * @return the first 24 bytes of key material.
	 */
	public byte[] getKey() {
		// Returns a fresh copy on every call. After zeroize, the copy holds 24 zero bytes.
		byte[] ret = new byte[24];
		System.arraycopy(key, 0, ret, 0, 24);
		return ret;
	}

	public boolean isZeroized() {
		return zeroized;
	}

	public boolean testZeroizationState() {
		return zeroized;
	}

	public boolean canReuse() {
		return false;
	}

	public void zeroize() throws FIPSException {
		Arrays.fill(key, (byte)0);  // Ok, since it is a defensive copy.
		zeroized = true;
	}

	protected void finalize() throws Throwable {
		super.finalize();
		if (!isZeroized())
			zeroize();
	}

	/** Returns the key material as a hex string
	 * in a format suitable for printing.
	 * @return the string representation
	 */
	public String toString() {
		// Prints the raw key material in hex.
		return Conversion.OS2Hex(key,2);
	}

}
