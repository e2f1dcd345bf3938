package javax.security.spec;

import com.certicom.ecc.fips.FIPSException;
import com.certicom.ecc.fips.Zeroizeable;
import com.certicom.ecc.util.Conversion;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

/** <p>
 CCMSTARParameterSpec specifies the parameters for Cipher objects.
 </p>
 <p>
 Cipher objects need parameter specs encapsulating parameters such as
 initialization vectors. This class supports CCMSTAR parameters.
 </p>
 <p>
 This class does not support asymmetric cipher parameters.
 </p>
 <p><i>
 Note: The CCMSTARParameterSpec objects encapsulating CCMSTAR parameters do have
 loggable values, e.g. nonce.
 </i></p>*/
public class CCMSTARParameterSpec implements Zeroizeable, AlgorithmParameterSpec {
  /** <int> Indicates what is encoded in the contained information byte array.
   Signifies that nothing is encoded.*/
  public static final int EMPTY = 0;
  /** <int> Indicates what is encoded in the contained information byte array.
   Signifies that only the nonce is encoded.*/
  public static final int NO_AUTH = 1;
  /** <int> Indicates what is encoded in the contained information byte array.
   Signifies that all elements are encoded within the parameters.*/
  public static final int AUTH = 2;
  /**
   * Stays EMPTY whenever the nonce is null.
   */
  private int encodingStyle = EMPTY;
  private int macLength;
  private byte[] nonce;
  private byte[] associatedData;
  private boolean zeroized = false;

  /**
   Constructor with the nonce.
   If 'nonce' is null, then EMPTY parameters are engaged.
   @com.rsa.param nonce The nonce.*/
  public CCMSTARParameterSpec(byte[] nonce) {
    // The nonce is copied. A null nonce leaves the style EMPTY.
    if (nonce != null) {
      this.nonce = new byte[nonce.length];
      System.arraycopy(nonce, 0, this.nonce, 0, nonce.length);
      encodingStyle = NO_AUTH;
    }
  }

  /**
   Constructor with the nonce, the associated data and the mac length.
   A positive mac length engages AUTH parameters.
   @com.rsa.param nonce The nonce.
   @com.rsa.param associatedData The associated data if available.
   @com.rsa.param macLength The desired mac length.*/
  public CCMSTARParameterSpec(byte[] nonce, byte[] associatedData, int macLength) {
    // this(nonce) must run first because it sets EMPTY or NO_AUTH. A positive macLength then
    // overrides that with AUTH, even when the nonce is null. Zero or negative keeps the earlier
    // style.
    this(nonce);
    this.macLength = macLength;
    // The caller's array is kept as is, not copied, and getAssociatedData returns that same array.
    // Changes made on either side show through.
    this.associatedData = associatedData;
    if (macLength > 0)
      encodingStyle = AUTH;
  }

  /**
   Get method for the mac length.
   @com.rsa.return A new Integer object with the mac length.*/
  public Integer getMacLength() {
    // Returns 0 after zeroize.
    return new Integer(macLength);
  }

  /**
   Get method for the nonce.
   @com.rsa.return The nonce in a new buffer.*/
  public byte[] getNonce() {
    if (nonce == null)
      return null;
    else {
      byte[] returnBytes = new byte[nonce.length];
      System.arraycopy(nonce, 0, returnBytes, 0, nonce.length);
      return returnBytes;
    }
  }

  /**
   Get method for the associated data.
   @com.rsa.return The associated data.*/
  public byte[] getAssociatedData() {
    return associatedData;
  }

  /**
   Returns an integer describing what is encoded in the contained information byte array.
   @com.rsa.return The encodingStyle.*/
  public int getEncodingStyle() {
    return encodingStyle;
  }

  /**
   Sets the encodingStyle of this instance to the state defined
   by the input. Can be used to modify the state of the object after
   generation.
   @com.rsa.param encodingStyle The new encodingStyle of this CCMSTARParameterSpec.*/
  public void setEncodingStyle(int encodingStyle) {
    this.encodingStyle = encodingStyle;
  }

  /**
   Get the parameters for the given algorithm parameter specification
   parameter.
   @com.rsa.param paramSpec The requested java parameter spec.
   @com.rsa.return The AlgorithmParameterSpec spec implementation of this type*/
  public AlgorithmParameterSpec getParameterSpec(Class paramSpec) {
    // Returns this only when paramSpec is CCMSTARParameterSpec or a subclass of it. Requesting
    // AlgorithmParameterSpec itself gives null. The Class lookup happens once and is then cached.
    return ((cachedClass != null) ? cachedClass : (cachedClass =
        loadClass("javax.security.spec.CCMSTARParameterSpec"))).isAssignableFrom(paramSpec) ? this : null;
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
    if (nonce != null)
      Arrays.fill(nonce, (byte) 0);
    // The associated data is dropped rather than filled with zeros, so the caller's array is left
    // untouched.
    associatedData = null;
    macLength = 0;
    zeroized = true;
  }

  protected void finalize() throws Throwable {
    super.finalize();
    if (!isZeroized())
      zeroize();
  }

  /**
   Get the String representation.
   @com.rsa.return A string to be printed containing Nonce, associated_data, and macLength data.*/
  public String toString() {
    // Nonce, associated data and macLength are printed on separate lines, with byte values in hex.
    String s = new String();
    s = s + (nonce == null ? "null " : "Nonce "
        + Conversion.OS2Hex(nonce, 2));
    s = s + "\n";
    s = s + (associatedData == null ? "null " : "associated_data "
        + Conversion.OS2Hex(associatedData, 2));
    s = s + "\n";
    s = s + "macLength = ";
    s = s + macLength;
    return s;
  }

  /**
   * Unsynchronized static cache. Concurrent first calls may each look the class up, and
   * Class.forName yields the same Class either way.
   */
  static Class cachedClass;

  // Loads a class by name, failing with NoClassDefFoundError if it is missing
  static Class loadClass(String className) {
    // Class.forName resolves through this class's own class loader.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }

}
