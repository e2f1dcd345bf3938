/*
 * Declares a password-based secret key that exposes its password, salt and iteration count.
 */
package javax.crypto.interfaces;

import java.io.Serializable;
import java.security.Key;

import javax.crypto.SecretKey;

public interface PBEKey extends Serializable, Key, SecretKey {
  int getIterationCount() ;
  char[] getPassword();
  byte[] getSalt();
}
