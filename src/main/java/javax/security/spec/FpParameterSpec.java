package javax.security.spec;

import com.certicom.ecc.fips.FIPSException;
import com.certicom.ecc.util.Conversion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.security.interfaces.FpParams;

/**
 * Elliptic curve parameters over a prime field; the field size comes from the bit length of the
 * prime.
 */
public class FpParameterSpec extends ECParameterSpec implements FpParams {

	private static final long serialVersionUID = -4983700769181133807L;

	/**
	 * The prime (bytes)
	 */
	private byte[] prime = null;

	public FpParameterSpec() {
	}

	/**
	 * Creates a Fp elliptic curve parameters specification from the supplied
	 * parameters; the field size is derived from the bit length of the prime
	 *
	 * @param a
	 *            the curve a parameter
	 * @param b
	 *            the curve b parameter
	 * @param seed
	 *            the seed used to generate this curve or null
	 * @param baseX
	 *            the affine x of the base point of this curve
	 * @param baseY
	 *            the affine y of the base point of this curve
	 * @param pointOrder
	 *            the order of the base point of this curve (n)
	 * @param cofactor
	 *            the recomended cofactor (h)
	 * @param prime
	 *            the prime
	 * @param oid
	 *            the curve OID
	 */
	public FpParameterSpec(final byte[] a, final byte[] b, final byte[] seed, final byte[] baseX, final byte[] baseY,
			final byte[] pointOrder, final int cofactor, final byte[] prime, final String oid) {
		// bitLength runs before the superclass constructor, so a null prime throws
		// IllegalArgumentException there.
		super(a, b, seed, baseX, baseY, pointOrder, cofactor, bitLength(prime), oid);
		// (getSize() + 7) / 8 rounds bits up to bytes: 256 bits give 32, 521 give 66.
		this.prime = a(prime, 0, prime.length, (getSize() + 7) / 8);
	}

	/**
	 * Returns the prime.
	 *
	 * @return The prime
	 */
	public byte[] getPrime() {

		return (a(this.prime, 0, this.prime.length, (getSize() + 7) / 8));
	}

	/**
	 * Returns the number of bits necessary to represent the big-endian value,
	 * found from the position of its most significant set bit.
	 *
	 * @param k
	 *            The byte-array
	 * @return Bit-length
	 */
	private static int bitLength(final byte[] k) {
		if (k == null) {
			throw new IllegalArgumentException("array is null");
		}
		int i = 0;
		while (i < k.length && k[i] == 0) {
			i++;
		}
		if (i == k.length) {
			return 0;
		}
		// Example {0x00, 0x01, 0x80}: i = 1, num starts at 8, and the top set bit of 0x01 at t = 0
		// adds 1, giving 9.
		int num = ((k.length - i) - 1) * 8;
		int t = 7;
		do {
			// The byte is sign-extended to int, but masking after the shift still reads exactly
			// bit t for t in 0..7.
			if ((((k[i] >>> t) & 1) == 1)) {
				num += t + 1;
				break;
			}
		} while (--t >= 0);
		return num;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see Zeroizeable#zeroize()
	 */
	public void zeroize() throws FIPSException {

		// prime is null after the no-argument constructor, so zeroize then throws
		// NullPointerException.
		java.util.Arrays.fill(this.prime, (byte) 0x00);
		super.zeroize();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		byte[] seed = getSeed();
		return "[ " + "Curve = " + getOID() + " FieldType: Fp" + " curveAtA: " + Conversion.OS2Hex(getA(), 8)
				+ " curveAtB: " + Conversion.OS2Hex(getB(), 8) + " seed: "
				+ (null == seed ? "NULL" : Conversion.OS2Hex(seed, 8)) + " baseAtX: " + Conversion.OS2Hex(getGx(), 8)
				+ " baseAtY: " + Conversion.OS2Hex(getGy(), 8) + " order: " + Conversion.OS2Hex(getPointOrder(), 8)
				+ " size: " + Integer.toString(getSize()) + " prime: " + Conversion.OS2Hex(this.prime, 8) + " ]";
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		s.writeObject(this.prime);
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		this.prime = (byte[]) s.readObject();
	}

}
