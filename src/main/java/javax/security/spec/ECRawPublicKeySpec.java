package javax.security.spec;

import com.certicom.ecc.fips.FIPSException;
import com.certicom.ecc.util.Conversion;

/**
 * A Raw elliptic curve public key specification.
 */
public class ECRawPublicKeySpec extends ECKeySpec {

	/**
	 * The raw point
	 */
	private byte[] pt;

	/**
	 * This constructor constructs the spec from an elliptic curve point and an
	 * elliptic curve parameters specification.
	 *
	 * @param pt
	 *            The raw point
	 * @param params
	 *            The elliptic curve spec for this key
	 */
	public ECRawPublicKeySpec(final byte[] pt, final ECParameterSpec params) {

		super(params);
		// A null point throws NullPointerException when its length is read.
		this.pt = a(pt, 0, pt.length, -1);
	}

	/**
	 * Returns the raw point.
	 *
	 * @return The pt
	 */
	public byte[] getPt() {

		return (a(pt, 0, pt.length, -1));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see Zeroizeable#zeroize()
	 */
	@Override
	public void zeroize() throws FIPSException {

		// The point is cleared in place and keeps its length.
		java.util.Arrays.fill(this.pt, (byte) 0x00);
		super.zeroize();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Parameters may be null and then print as "null".
		return "[ pt = " + Conversion.OS2Hex(this.pt, 8) + " params = "
				+ (null != getParams() ? getParams().toString() : "null") + " ]";
	}
}
