package javax.security.interfaces;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

/**
 * ECParams defines the interface to an EC algorithm
 * parameter spec. This interface allows retrieval of
 * the parameter values of the EC.
 * <pre>
 *    All elliptic curve keys have parameters. These
 * parameters define the EC properties.
 *
 * The ECParams interface allows the retrieval of
 * the following values:
 *
 * size: The size of the elliptic curve in bits.
 * a: Elliptic curve coefficient a.
 * b: Elliptic curve coefficient b.
 * S: Elliptic curve seed (optional).
 * Gx: The x-coordinate of the generator point
 *   for the elliptic curve.
 * Gy: The y-coordinate of the generator point
 *   for the elliptic curve.
 * order: The order of the generator point (Gx, Gy).
 * cofactor: The cofactor of the elliptic curve group.
 * OID: The Object ID of the curve.
 * </pre>
 */
public interface ECParams extends Serializable, AlgorithmParameterSpec {
  /**
   * Get the size of the EC.
   * @return The EC size in bits.
   */
  int getSize();

  /**
   * Get the a in Fq.
   * @return The EC element a as a byte array in OS2IP format.
   */
  byte[] getA();

  /**
   * Get the b in Fq.
   * @return The EC element b as a byte array in OS2IP format.
   */
  byte[] getB();

  /**
   * Get the EC seed.
   * @return The EC seed bytes.
   */
  byte[] getSeed();

  /**
   * Get the Gx in Fq of the generator point of the curve.
   * @return The generator point x-coordinate as a byte
   * array in OS2IP format.
   */
  byte[] getGx();

  /**
   * Get the Gy in Fq of the generator point of the curve.
   * @return The generator point y-coordinate as a byte
   * array in OS2IP format.
   */
  byte[] getGy();

  /**
   * Get the order of the generator point of the curve.
   * @return The generator point order as a byte
   * array in OS2IP format.
   */
  byte[] getPointOrder();

  /**
   * Get the cofactor associated with the prime divisor of
   * of the order of the elliptic curve group.
   * @return The cofactor value as an int.
   */
  int getCofactor();

  /**
   * Get the Object ID (OID) of the EC that provides
   * a shortcut for curve parameters.
   * @return The dot (.) separated OID value of the EC.
   */
  String getOID();
}//end interface ECParams
