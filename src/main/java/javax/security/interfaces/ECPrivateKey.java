package javax.security.interfaces;

import java.security.PrivateKey;

/**
 * private key interface for EC algorithm.
 * <pre>
 * The private key exponent is a value in the interval [1..r-1]
 * where r indicates the order of the base point specified
 * by the domain parameters.
 * </pre>
 * @see javax.security.spec.ECPrivateKeySpec
 */
public interface ECPrivateKey extends PrivateKey, ECKey {
  /**
   * The private exponent described in the interface comment, returned as a byte array.
   */
  byte[] getExp();
}//end interface ECPrivateKey
