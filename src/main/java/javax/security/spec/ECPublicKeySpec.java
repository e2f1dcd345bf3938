package javax.security.spec;

import com.certicom.ecc.fips.FIPSException;
import com.certicom.ecc.util.Conversion;

/**
 * Public key spec holding the affine point as separate x and y byte arrays.
 */
public class ECPublicKeySpec extends ECKeySpec {

	/**
	 * The affine x-coordinate (bytes)
	 */
	private byte[] x;

	/**
	 * The affine y-coordinate (bytes)
	 */
	private byte[] y;

	/**
	 * Create a public key spec from the affine public point and the elliptic
	 * curve of a elliptic curve public key spec
	 *
	 * @param x
	 *            affine x-coord
	 * @param y
	 *            affine y-coord
	 * @param s
	 *            The elliptic curve spec for this key
	 */
	public ECPublicKeySpec(final byte[] x, final byte[] y, final ECParameterSpec s) {

		super(s);
		// Reading x.length means a null coordinate throws NullPointerException here, after the
		// parameters were already passed up.
		this.x = a(x, 0, x.length, -1);
		this.y = a(y, 0, y.length, -1);

	}

	/**
	 * Returns the x-coord.
	 *
	 * @return The x
	 */
	public byte[] getX() {

		return (a(x, 0, x.length, -1));
	}

	/**
	 * Returns the y-coord.
	 *
	 * @return The y
	 */
	public byte[] getY() {

		return (a(y, 0, y.length, -1));
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see Zeroizeable#zeroize()
	 */
	public void zeroize() throws FIPSException {

		// The coordinate arrays are cleared in place and keep their lengths.
		java.util.Arrays.fill(this.x, (byte) 0x00);
		java.util.Arrays.fill(this.y, (byte) 0x00);
		super.zeroize();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "[ x = " + Conversion.OS2Hex(this.x, 8) + " y = " + Conversion.OS2Hex(this.y, 8) + " params = "
				+ (null != getParams() ? getParams().toString() : "null") + " ]";
	}
}
