package javax.security.spec;

import com.certicom.ecc.fips.FIPSException;
import com.certicom.ecc.fips.Zeroizeable;
import com.certicom.ecc.util.Conversion;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;

/** <p>
 AESParameterSpec specifies the parameters for Cipher objects.
 </p>
 <p>
 Cipher objects need parameter specs encapsulating parameters such as
 initialization vectors. This class supports AES parameters.
 </p>
 <p>
 This class does not support asymmetric cipher parameters.
 </p>
 <p><i>
 Note: The AESParameterSpec objects encapsulating AES parameters do have
 loggable values, e.g. IVs.
 </i></p>*/
public class AESParameterSpec implements Zeroizeable, AlgorithmParameterSpec {
  /**<int> Indicates what is encoded in the contained information byte array.
   Signifies that only the initialization vector is encoded.*/
  public static final int IV_ONLY = 0;
  /**<int> Indicates what is encoded in the contained information byte array.
   Signifies that nothing is encoded.*/
  public static final int EMPTY = 1;
  /**<int> Indicates what is encoded in the contained information byte array.
   Signifies that both the block length and initialization vector are encoded.*/
  public static final int COMPLETE = 2;
  /**
   * Records which constructor filled the spec. setEncodingStyle can overwrite it without changing
   * iv or blockLen, so the two may disagree.
   */
  private int encodingStyle = IV_ONLY;
  private int blockLen;
  private byte[] iv;
  private boolean zeroized = false;

  /**
   Constructor with the block length and the initialization vector.
   If 'iv' is null, then EMPTY parameters are engaged, otherwise
   COMPLETE parameters are engaged.
   @com.rsa.param iv The initialization vector.
   @com.rsa.param blockLen The desired block length.*/
  public AESParameterSpec(int blockLen, byte[] iv) {
    this.blockLen = blockLen;
    if (iv != null) {
      // The IV is copied, so later changes to the caller's array do not reach this spec, and
      // zeroize clears only this copy.
      this.iv = new byte[iv.length];
      System.arraycopy(iv, 0, this.iv, 0, iv.length);
      encodingStyle = COMPLETE;
    } else {
      this.iv = null;
      encodingStyle = EMPTY;
    }
  }

  /**
   Constructor with the initialization vector only.
   If 'iv' is null, then EMPTY parameters are engaged.
   @com.rsa.param iv The initialization vector.*/
  public AESParameterSpec(byte[] iv) {
    if (iv != null) {
      this.iv = new byte[iv.length];
      System.arraycopy(iv, 0, this.iv, 0, iv.length);
      encodingStyle = IV_ONLY;
    } else {
      this.iv = null;
      encodingStyle = EMPTY;
    }
  }

  /**
   Constructor with no data.
   The EMPTY parameters are engaged.*/
  public AESParameterSpec() {
    // blockLen stays 0 and iv stays null.
    encodingStyle = EMPTY;
  }

  /**
   Get method for the block length.
   @com.rsa.return A new Integer object with the block length.*/
  public Integer getblockLen() {
    // Returns 0 after zeroize.
    return new Integer(blockLen);
  }

  /**
   Get method for the initialization vector.
   @com.rsa.return The initialization vector in a new buffer.*/
  public byte[] getIV() {
    if (iv == null)
      return null;
    else {
      // Returns a fresh copy, so callers cannot alter or clear the held IV.
      byte[] returnBytes = new byte[iv.length];
      System.arraycopy(iv, 0, returnBytes, 0, iv.length);
      return returnBytes;
    }
  }

  /**
   Returns an integer describing what is encoded in the contained information byte array.
   @com.rsa.return The encodingStyle of this AESParameterSpec.*/
  public int getEncodingStyle() {
    return encodingStyle;
  }

  /**
   Sets the encodingStyle of this instance to the state defined
   by the input. Can be used to modify the state of the object after
   generation.
   @com.rsa.param encodingStyle The new encodingStyle of this AESParameterSpec.*/
  public void setEncodingStyle(int encodingStyle) {
    this.encodingStyle = encodingStyle;
  }

  /**
   Get the parameters for the given algorithm parameter specification
   parameter. Packages itself as an IvParameterSpec.
   @com.rsa.param paramSpec The requested java spec.
   @com.rsa.return The AlgorithmParameterSpec spec implementation of this type*/
  public AlgorithmParameterSpec getParameterSpec(Class paramSpec) {
    // paramSpec is ignored: any requested class gets an IvParameterSpec built from the IV, or null
    // when there is no IV.
    if (iv != null)
      return new IvParameterSpec(iv);
    else
      return null;
  }

  public boolean isZeroized() {
    return zeroized;
  }

  public boolean testZeroizationState() {
    return zeroized;
  }

  public boolean canReuse() {
    return false;
  }

  /**
   Zeroizes all parameters.*/
  public void zeroize() throws FIPSException {
    //Zero out every element.
    if (iv != null)
      Arrays.fill(iv, (byte) 0);
    // The iv array stays non-null after zeroize. getIV then returns zero bytes of the original
    // length.
    blockLen = 0;
    zeroized = true;
  }

  /**
   * Zeroizes only if that has not already happened. The JVM does not guarantee that finalize runs.
   */
  protected void finalize() throws Throwable {
    super.finalize();
    if (!isZeroized())
      zeroize();
  }

  /**
   Get the String representation.
   @com.rsa.return A string to be printed containing IV data.*/
  public String toString() {
    // Prints the IV in hex. Without an IV the result is "null " with a trailing space.
    return iv == null ? "null " : Conversion.OS2Hex(iv, 2);
  }

}
