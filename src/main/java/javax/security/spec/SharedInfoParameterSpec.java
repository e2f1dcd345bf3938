package javax.security.spec;

import com.certicom.ecc.fips.FIPSException;
import com.certicom.ecc.fips.Zeroizeable;
import com.certicom.ecc.util.Conversion;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Keeps its own copies of the shared-info arrays. The getters hand out copies, so callers can't
 * change the stored bytes.
 */
public class SharedInfoParameterSpec implements Zeroizeable, AlgorithmParameterSpec {

	private byte[][] sharedInfo = null;

	private boolean zeroized = false;

	protected SharedInfoParameterSpec() {
	}

	/**
	 * Creates a shared information parameter specification from the supplied
	 * sharedInfo data.
	 *
	 * @param sharedInfo
	 *            shared information data.
	 */
	public SharedInfoParameterSpec(final byte[][] sharedInfo) {

		if (sharedInfo == null)
			throw new IllegalArgumentException("sharedInfo is null.");

		// Deep copy: null entries stay null, and later changes to the caller's arrays do not reach
		// this spec.
		this.sharedInfo = new byte[sharedInfo.length][];
		for (int i = 0; i < sharedInfo.length; i++) {
			if (sharedInfo[i] != null) {
				this.sharedInfo[i] = new byte[sharedInfo[i].length];
				System.arraycopy(sharedInfo[i], 0, this.sharedInfo[i], 0, sharedInfo[i].length);
			}
		}
	}

	/**
	 * Creates a shared information parameter specification from the supplied
	 * sharedInfo data.
	 *
	 * @param sharedInfo
	 *            shared information data.
	 * @param offsets
	 *            sharedInfo offset values
	 * @param lengths
	 *            sharedInfo length values
	 * @exception IllegalArgumentException
	 *                if the length of sharedInfo, length or offset arrays
	 *                do not match
	 */
	public SharedInfoParameterSpec(byte[][] sharedInfo, int[] offsets, int[] lengths) {
		if ((sharedInfo == null) || (offsets == null) || (lengths == null)) {
			throw new IllegalArgumentException("sharedInfo is null.");
		}

		// All three arrays must have the same length; offsets[i] and lengths[i] apply to
		// sharedInfo[i].
		if ((sharedInfo.length != offsets.length) || (offsets.length != lengths.length)) {
			throw new IllegalArgumentException("different length arguments");
		}

		this.sharedInfo = new byte[sharedInfo.length][];
		for (int i = 0; i < sharedInfo.length; i++) {
			if (sharedInfo[i] != null) {
				// Only the end is checked, and only for non-null entries. With length 10 and
				// offset 4, length 6 passes and 7 fails. Negative values pass here and make
				// arraycopy throw instead.
				if (offsets[i] + lengths[i] > sharedInfo[i].length) {
					throw new IllegalArgumentException("wrong length arguments.");
				}
				this.sharedInfo[i] = new byte[lengths[i]];
				System.arraycopy(sharedInfo[i], offsets[i], this.sharedInfo[i], 0, lengths[i]);
			}
		}
	}

	/**
	 * Get all shared information data
	 */
	public byte[][] getSharedInfo() {

		// Only the protected no-argument constructor leaves sharedInfo null.
		if (this.sharedInfo == null) {
			return null;
		}
		byte[][] tmp = new byte[this.sharedInfo.length][];
		for (int i = 0; i < this.sharedInfo.length; i++) {
			if (this.sharedInfo[i] != null) {
				tmp[i] = new byte[this.sharedInfo[i].length];
				System.arraycopy(this.sharedInfo[i], 0, tmp[i], 0, tmp[i].length);
			}
		}
		return tmp;
	}

	/**
	 * get the indexed shared information
	 */
	public byte[] getSharedInfo(int index) {
		if (this.sharedInfo == null) {
			return null;
		}

		// An index out of range throws IllegalArgumentException, not
		// ArrayIndexOutOfBoundsException.
		if ((index < 0) || (index >= this.sharedInfo.length)) {
			throw new IllegalArgumentException("index incorrect.");
		}

		if (this.sharedInfo[index] == null) {
			return null;
		}

		byte[] tmp = new byte[this.sharedInfo[index].length];
		System.arraycopy(this.sharedInfo[index], 0, tmp, 0, tmp.length);
		return tmp;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.certicom.ecc.fips.Zeroizeable#isZeroized()
	 */
	public boolean isZeroized() {

		return this.zeroized;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.certicom.ecc.fips.Zeroizeable#testZeroizationState()
	 */
	public boolean testZeroizationState() {

		return this.zeroized;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.certicom.ecc.fips.Zeroizeable#canReuse()
	 */
	public boolean canReuse() {

		// Always false, zeroized or not.
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.certicom.ecc.fips.Zeroizeable#zeroize()
	 */
	public void zeroize() throws FIPSException {

		// Bytes are cleared in place. Lengths and null entries remain, so later getters return
		// zero-filled copies.
		if (this.sharedInfo != null) {
			for (int i = 0; i < this.sharedInfo.length; i++) {
				if (this.sharedInfo[i] != null) {
					java.util.Arrays.fill(this.sharedInfo[i], (byte) 0);
				}
			}
		}
		// Set even when there was nothing to clear, so finalize does not zeroize again.
		this.zeroized = true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {

		// Clears the bytes of an object collected without an explicit zeroize.
		super.finalize();
		if (!isZeroized()) {
			zeroize();
		}
	}

	/**
	 * String description of this object.
	 *
	 * @return the description
	 */
	public String toString() {

		StringBuffer desc = new StringBuffer("[ ");
		for (int i = 0; i < this.sharedInfo.length; i++) {
			// Each entry prints as "index = value"; a null entry prints as null.
			desc.append(Integer.toString(i)).append(" = ");
			if (this.sharedInfo[i] != null) {
				desc.append(Conversion.OS2Hex(this.sharedInfo[i], 2)).append(" ");
			} else {
				desc.append("null").append(" ");
			}
		}
		desc.append("]");
		return desc.toString();
	}
}
