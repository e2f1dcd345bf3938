package javax.security.spec;

import com.certicom.ecc.fips.FIPSException;
import com.certicom.ecc.util.Conversion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.security.interfaces.F2mParams;

/**
 * Elliptic curve domain parameter specification for F2m field
 */
public class F2mParameterSpec extends ECParameterSpec
    implements Serializable, F2mParams
{

    /**
     * Keep this value fixed; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -7363284560829679215L;

    /**
     * K1 of the F2m field (-1 if not used)
     */
    private int k1 = -1; 

    /**
     * K2 of the F2m field (-1 if not used)
     */
    private int k2 = -1;

    /**
     * K3 of the F2m field (-1 if not used)
     */
    private int k3 = -1;

    /**
     * Default constructor
     */
    public F2mParameterSpec() {
        // -1 marks each k as not set; getBasis returns null while k1 is -1.
        k1 = k2 = k3 = -1;
    }

    /**
     * Creates a F2m elliptic curve parameters specification from the supplied parameters
     * 
     * @param a
     *            the curve a parameter.
     * @param b
     *            the curve b parameter.
     * @param seed
     *            the seed used to generate this curve.
     * @param baseX
     *            the affine x of the base point of this curve.
     * @param baseY
     *            the affine y of the base point of this curve.
     * @param pointOrder
     *            the order of the base point of this curve.
     * @param cofactor
     *            the recomended cofactor.
     * @param size
     *            the size in bits of the field order.
     * @param oid
     *            the curve OID
     */
    public F2mParameterSpec(byte[] a, byte[] b,
                            byte[] seed, byte[] baseX, byte[] baseY,
                            byte[] pointOrder,
                            int cofactor, int size, String oid)
    {
        super(a, b, seed, baseX, baseY, pointOrder, cofactor, size, oid);
        // No k value is given, so getBasis will return null.
        k1 = k2 = k3 = -1;
    }

    /**
     * Creates a F2m elliptic curve parameters specification from the supplied parameters, using one k value
     * 
     * @param a
     *            the curve a parameter.
     * @param b
     *            the curve b parameter.
     * @param seed
     *            the seed used to generate this curve.
     * @param baseX
     *            the affine x of the base point of this curve.
     * @param baseY
     *            the affine y of the base point of this curve.
     * @param pointOrder
     *            the order of the base point of this curve.
     * @param cofactor
     *            the recomended cofactor.
     * @param size
     *            the size in bits of the field order.
     * @param k1
     *            the k1 value
     * @param oid
     *            the curve OID
     */
    public F2mParameterSpec(byte[] a, byte[] b,
                            byte[] seed, byte[] baseX, byte[] baseY,
                            byte[] pointOrder,
                            int cofactor, int size,
                            int k1, String oid)
    {
        super(a, b, seed, baseX, baseY, pointOrder, cofactor, size, oid);
        this.k1 = k1;
        // One k value describes a trinomial basis; k2 = -1 makes getBasis return a single element.
        this.k2 = this.k3 = -1;
    }


    /**
     * Creates a F2m elliptic curve parameters specification from the
     * supplied parameters, using three k values
     *
     * @param a the curve a parameter.
     * @param b the curve b parameter.
     * @param seed the seed used to generate this curve.
     * @param baseX the affine x of the base point of this curve.
     * @param baseY the affine y of the base point of this curve.
     * @param pointOrder the order of the base point of this curve.
     * @param cofactor the recomended cofactor.
     * @param size the size in bits of the field order.
     * @param k1 the k1 value
     * @param k2 the k2 value
     * @param k3 the k3 value
     * @param oid the curve OID
     */
    public F2mParameterSpec(byte[] a, byte[] b,
                            byte[] seed, byte[] baseX, byte[] baseY,
                            byte[] pointOrder,
                            int cofactor, int size,
                            int k1, int k2, int k3, String oid)
    {
        super(a, b, seed, baseX, baseY, pointOrder, cofactor, size, oid);
        // Values are stored unchecked; a k2 of -1 here makes getBasis report a one-element basis
        // and drop k3.
        this.k1 = k1;
        this.k2 = k2;
        this.k3 = k3;
    }

    /**
     * Creates a F2m elliptic curve parameters specification from the supplied
     * parameters. The content of basis allow to determine if trinomial or
     * pentanomial is used: <code>basis == null</code> then no k value is set,
     * length is 1 then trinomial is assumed
     * length is 3 then pentanomial is assumed else IllegalArgumentException
     * 
     * @param a
     *            the curve a parameter.
     * @param b
     *            the curve b parameter.
     * @param seed
     *            the seed used to generate this curve.
     * @param baseX
     *            the affine x of the base point of this curve.
     * @param baseY
     *            the affine y of the base point of this curve.
     * @param pointOrder
     *            the order of the base point of this curve.
     * @param cofactor
     *            the recommended cofactor.
     * @param size
     *            the size in bits of the field order.
     * @param basis
     *            an array containing k values.
     * @param oid
     *            the curve OID
     * @exception IllegalArgumentException
     *                if basis length != 1 and != 3
     */
    public F2mParameterSpec(byte[] a, byte[] b,
                            byte[] seed, byte[] baseX, byte[] baseY,
                            byte[] pointOrder,
                            int cofactor, int size, int[] basis, String oid)
    {
        super(a, b, seed, baseX, baseY, pointOrder, cofactor, size, oid);
        // A null basis leaves every k at -1. Only lengths 1 and 3 are accepted, so an empty array
        // or two values throw.
        if (basis != null) {
            if (basis.length == 1) {
                this.k1 = basis[0];
                this.k2 = this.k3 = -1;
            } else if (basis.length == 3) {
                this.k1 = basis[0];
                this.k2 = basis[1];
                this.k3 = basis[2];
            } else {
                throw new IllegalArgumentException("basis not recognized");
            }
        } 
    }

    /**
     * return the curve basis or null if no k value is set
     */
    public int[] getBasis() {
        // Only k1 and k2 are tested; k3 is never consulted. For example k1 = 5, k2 = -1 gives {5},
        // while k1 = 5, k2 = 3, k3 = 2 gives {5, 3, 2}.
        if (this.k1 == -1) {
            return null;
        } else if (this.k2 == -1) {
            // A new array is built on each call, so changing the result does not touch the fields.
            return new int[]{ this.k1 };
        } else {
            return new int[]{ this.k1, this.k2, this.k3 };
        }
    }

    /**
     * Zeroize all private fields.
     */
    @Override
    public void zeroize() throws FIPSException {
        // Reset to the -1 marker rather than 0, so getBasis returns null after zeroizing.
        this.k1 = this.k2 = this.k3 = -1;
        super.zeroize();
    }

    /**
     * String description of this object.
     * @return the description
     */
    @Override
    public String toString() {

        byte[] seed = getSeed();
 
        return 
            "[ " + "Curve = " + getOID() +
            " FieldType: F2m"+ 
            " curveAtA: " + Conversion.OS2Hex(getA(), 8) +
            " curveAtB: " + Conversion.OS2Hex(getB(), 8) +
            " seed: " + (null == seed ? "NULL" : Conversion.OS2Hex(seed, 8)) +
            " baseAtX: " + Conversion.OS2Hex(getGx(), 8) +
            " baseAtY: " + Conversion.OS2Hex(getGy(), 8) +
            " order: " + Conversion.OS2Hex(getPointOrder(), 8) +
            " cf: " + Integer.toString(getCofactor()) +
            " size: " + Integer.toString(getSize()) +
            " basis: " +
            " k: " + ((this.k1 == -1) ? "NULL " : Integer.toString(this.k1)) +
            " k2: " + ((this.k2 == -1) ? "NULL " : Integer.toString(this.k2)) +
            " k3: " + ((this.k3 == -1) ? "NULL " : Integer.toString(this.k3)) +
            " ]";
    }

    /**
     * Writes only k1, k2 and k3, in that order; readObject must read the same order, and a new
     * field must be added to both methods.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        s.writeInt(this.k1);
        s.writeInt(this.k2);
        s.writeInt(this.k3);
    }

    private void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException
    {
        // Same order as writeObject; reordering would swap the k values on deserialization.
        this.k1 = s.readInt();
        this.k2 = s.readInt();
        this.k3 = s.readInt();
    }
}
