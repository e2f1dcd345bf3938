package javax.security.spec;

import com.certicom.ecc.fips.FIPSException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.security.interfaces.ECParams;

/** ECParameterSpec is a set of parameters for elliptic curve cryptography.
 * <pre>
 * This class is not final.
 *
 * ECParameterSpec is used to pass elliptic curve
 * parameters when creating a key. The parameters inform the
 * objects to be created for asymmetric cryptographic algorithms,
 * such as EC keys, signatures, and key agreement.
 * </pre>
 * <i>ECParameterSpec are not Cloneable.</i>
 */
public abstract class ECParameterSpec extends CurveOIDParameterSpec implements AlgorithmParameterSpec, ECParams {
	/**
	 * Must stay fixed: changing it makes streams written with the current value unreadable.
	 */
	private static final long serialVersionUID = -2071633733885415248L;
	private byte[] curveA = null;
	private byte[] curveB = null;
	private byte[] seed  = null;
	private byte[] gx = null;
	private byte[] gy = null;
	private byte[] pointOrder = null;
	private int size = 0;
	private int cofactor = 0;

	/**
	 Creates an uninitialized instance.
	 */
	public ECParameterSpec() {
	}

	//========================= Initialization ================================
	/** This constructor is used internally by subclasses.
	 * @param curveA The a field element of the elliptic curve.
	 * @param curveB The b field element of the elliptic curve.
	 * @param seed The seed used to generate the elliptic curve, may be null.
	 * @param gx The x field element of the generator point.
	 * @param gy The y field element of the generator point.
	 * @param pointOrder The order of the generator point.
	 * @param cofactor The cofactor.
	 * @param size The desired size of the spec.
	 * @param oid The Object ID of the curve.
	 */
	protected ECParameterSpec(
			byte[] curveA, byte[] curveB, byte[] seed, byte[] gx, byte[] gy,
			byte[] pointOrder, int cofactor, int size, String oid) {
		super(oid);
		this.size = size;
		// Bytes needed to hold size bits, rounded up: 256 gives 32 and 521 gives 66. a, b, gx and
		// gy are stored zero-padded to this length.
		int coord_len = (size + 7) / 8;
		// Only seed may be null. A null a, b, gx, gy or pointOrder throws NullPointerException
		// when its length is read. A value with more significant bytes than coord_len throws
		// IllegalArgumentException.
		this.curveA = copyStrippedBytes(curveA, 0, curveA.length, coord_len);
		this.curveB = copyStrippedBytes(curveB, 0, curveB.length, coord_len);
		// With -1, the seed and the point order keep their input length, leading zeros included.
		this.seed = (seed != null) ? copyStrippedBytes(seed, 0, seed.length, -1) : null;
		this.gx = copyStrippedBytes(gx, 0, gx.length, coord_len);
		this.gy = copyStrippedBytes(gy, 0, gy.length, coord_len);
		this.pointOrder = copyStrippedBytes(pointOrder, 0, pointOrder.length, -1);
		this.cofactor = cofactor;
	}

	/**
	 * Returns the size of this elliptic curve, as an <it>int</it>.
	 * @return The size of the EC field in bits.
	 */
	public int getSize() {
		return size;
	}

	/**
	 * Returns the order size of this elliptic curve, in bytes.
	 * @return The order size of the EC group in bytes.
	 */
	public int getOrderSizeBytes() {
		// This is the length given to the constructor, including any leading zero bytes.
		return pointOrder.length;
	}

	/**
	 * Returns the coefficient a of the elliptic curve.
	 * @return The element a as a byte array in OS2IP format.
	 */
	public byte[] getA() {
		// With -1 the result is a same-length copy, so the stored padding is kept and callers
		// cannot modify the held array.
		return copyStrippedBytes(curveA, 0, curveA.length, -1);
	}

	/**
	 * Returns the coefficient b of the elliptic curve.
	 *
	 * @return The element b as a byte array in OS2IP format.
	 */
	public byte[] getB() {
		return copyStrippedBytes(curveB, 0, curveB.length, -1);
	}

	/**
	 * Returns the seed used to generate the elliptic curve.
	 * Null implies implicit definition of the domain parameters.
	 * @return The EC seed bytes.
	 */
	public byte[] getSeed() {
		if(seed == null) return null;
		return copyStrippedBytes(seed, 0, seed.length, -1);
	}

	/**
	 * Returns the x coordinate of the generator point of the elliptic curve.
	 * @return The generator point x-coordinate as a byte
	 * array in OS2IP format.
	 */
	public byte[] getGx() {
		return copyStrippedBytes(gx, 0, gx.length, -1);
	}

	/**
	 * Returns the y coordinate of the generator point of the elliptic curve.
	 * @return The generator point y-coordinate as a byte
	 * array in OS2IP format.
	 */
	public byte[] getGy() {
		return copyStrippedBytes(gy, 0, gy.length, -1);
	}

	/**
	 * Get the order of the generator point for the elliptic curve.
	 * @return The generator point order as a byte array
	 * in OS2IP format.
	 */
	public byte[] getPointOrder() {
		return copyStrippedBytes(pointOrder, 0, pointOrder.length, -1);
	}

	/**
	 * Get the cofactor associated with the prime divisor of the
	 * order of the elliptic curve group.
	 * @return The cofactor value as an int.
	 */
	public int getCofactor() {
		return cofactor;
	}//end method getCofactor()

	/**
	 * Internal utility method.  Validates and moves data from the input buffer to a new buffer
	 * stripped of leading 0 values and right-justified to the output length.
	 * @param input   The input data buffer.
	 * @param inOff   Offset into a data buffer at which to start validating the input.
	 * @param inLen   Input element length in bytes.
	 * @param outBytes Output length of buffer to allocate, or -1 to use inLen.
	 * @return a new byte array of length outBytes
	 */
	protected final byte[] copyStrippedBytes(final byte[] input, int inOff, int inLen, int outBytes) {
		//Check the array length
		if(input == null || input.length - inOff < inLen)
			throw new IllegalArgumentException(
					"parameter(s) relating to input buffer invalid");
		// Example: {00,00,01,02} with outBytes 3 strips to {01,02} and gives {00,01,02}. With -1,
		// outBytes is the original inLen 4, so the result is a plain copy.
		if(outBytes == -1)
			outBytes = inLen;
		//Strip off all non-significant 0 bytes.
		while(inLen > 0 && input[inOff] == 0x00) {
			inOff++;
			inLen--;
		}
		//Even all 0 bytes are allowed.
		if(inLen == 0)
			return new byte[outBytes];
		// Checked after stripping, so leading zero bytes do not count against outBytes.
		if(inLen > outBytes)
			throw new IllegalArgumentException(
					"output buffer is too small.");
		byte[] data = new byte[outBytes];
		System.arraycopy(input, inOff, data, outBytes - inLen, inLen);
		return data;
	}

	/**
	 * Zeroize the parameters of this object.
	 * <b>Note:</b> Although these parameters are part of
	 * an asymmetric key pair, they are being zeroized in
	 * this implementation by a design consideration.
	 */
	public void zeroize() throws FIPSException {
		//Zero out every element.
		Arrays.fill(curveA, (byte)0);
		Arrays.fill(curveB, (byte)0);
		if(seed != null) Arrays.fill(seed, (byte)0);
		Arrays.fill(gx, (byte)0);
		Arrays.fill(gy, (byte)0);
		Arrays.fill(pointOrder, (byte)0);
		size = 0;
		cofactor = 0;
		// Runs last, so the OID placeholder and the flag are set only after every array has been
		// cleared.
		super.zeroize();
	}

	/**
	 * Writes only this class's fields. Java serialization handles the superclass first, through
	 * CurveOIDParameterSpec.writeObject for the OID and the flag. readObject must read the fields
	 * in this same order.
	 */
	private void writeObject(java.io.ObjectOutputStream oos) throws IOException {
		oos.writeObject( curveA);
		oos.writeObject(curveB);
		oos.writeObject(seed);
		oos.writeObject(gx);
		oos.writeObject(gy);
		oos.writeObject(pointOrder);
		oos.writeInt(size);
		oos.writeInt(cofactor);
	}

	private void readObject(java.io.ObjectInputStream ois) throws IOException, ClassNotFoundException {
		curveA = (byte [])ois.readObject();
		curveB = (byte [])ois.readObject();
		seed = (byte [])ois.readObject();
		gx = (byte [])ois.readObject();
		gy = (byte [])ois.readObject();
		pointOrder = (byte [])ois.readObject();
		size = ois.readInt();
		cofactor = ois.readInt();
	}
}
