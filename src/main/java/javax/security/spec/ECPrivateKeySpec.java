package javax.security.spec;

import com.certicom.ecc.fips.FIPSException;

import java.util.Arrays;

public class ECPrivateKeySpec extends ECKeySpec {
	private byte[] exp = null;

	public ECPrivateKeySpec(byte[] exp, ECParameterSpec params) {
		// Params must be set first, because toFixedLength reads the order size through
		// getParams().
		super(params);
		this.exp = toFixedLength(exp, 0, exp.length, getParams().getOrderSizeBytes());
	}

	public byte[] getExp() {
		return toFixedLength(exp, 0, exp.length, getParams().getOrderSizeBytes());
	}

	/**
	 * Zeroize the parameters of this object.
	 * <b>Note:</b> Although these parameters are part of
	 * an asymmetric key pair, they are being zeroized in
	 * this implementation by a design consideration.
	 */
	public void zeroize() throws FIPSException {
		//Zero out every element.
		Arrays.fill(exp, (byte)0);
		// The exponent is cleared before the parent clears the parameters.
		super.zeroize();
	}

	public String toString() {
		ECParameterSpec params = getParams();
		// The exponent is never printed, only the parameters.
		return new StringBuffer("[ exp = ").append("<not shown>")
				.append(" params = ").append((params==null)?"null":params.toString()).append(" ]").toString();
	}
}
