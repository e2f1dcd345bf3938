package javax.security.interfaces;

import com.certicom.ecc.interfaces.PointParams;

import java.security.PublicKey;

/**
 * public key interface for EC algorithm.
 */
public interface ECPublicKey extends PublicKey, ECKey {
  /**
   * The x and y coordinates of the public point, as byte arrays.
   */
  byte[] getX();

  byte[] getY();

  PointParams getPoint();
}
