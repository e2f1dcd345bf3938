package javax.security.spec;

import com.certicom.ecc.fips.FIPSException;
import com.certicom.ecc.fips.Zeroizeable;

import java.security.spec.KeySpec;

/**
 * spec to create ECPublicKey and ECPrivate Key.
 *
 *
 * @see java.security.KeyFactory
 * @see java.security.PublicKey
 */
public abstract class ECKeySpec implements Zeroizeable, KeySpec {
  private ECParameterSpec params = null;
  protected boolean zeroized = false;

  /**
   * Constructor by parameter.
   *
   * @com.rsa.param params The EC parameters.
   */
  protected ECKeySpec(ECParameterSpec params) {
    // Required at construction. After zeroize, getParams returns null.
    if (params == null) {
      throw new IllegalArgumentException(
          "params is null");
    }
    this.params = params;
  }

  /**
   * Return the parameters.
   *
   * @return The ECParameterSpec object with these spec parameters.
   */
  public final ECParameterSpec getParams() {
    return params;
  }

  /**
   * Internal utility method.  Validates and moves data from the input buffer to a new buffer
   * right-justified to the output length.
   *
   * @param input    The input data buffer.
   * @param inOff    Offset into a data buffer at which to start validating the input.
   * @param inLen    Input element length in bytes.
   * @param outBytes Output length of buffer to allocate, or -1 to use inLen.
   * @return a new byte array of length outBytes
   */
  protected final byte[] toFixedLength(byte[] input, int inOff, int inLen, int outBytes) {
    //Check the array length
    if (input == null || input.length - inOff < inLen)
      throw new IllegalArgumentException(
          "parameter(s) relating to input buffer invalid");
    // -1 means the output has the same length as the input.
    if (outBytes == -1)
      outBytes = inLen;
    if (inLen > outBytes) {
      throw new IllegalArgumentException(
          "output buffer is too small.");
    }
    byte[] data = new byte[outBytes];
    // Right-justified with zero fill: inLen 3 and outBytes 5 give two zero bytes followed by the
    // input. Leading zeros are not stripped, so inLen above outBytes always throws.
    System.arraycopy(input, inOff, data, outBytes - inLen, inLen);
    return data;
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
   * Zeroize the parameters of this object.
   */
  public void zeroize() throws FIPSException {
    //Zero out every element.
    params = null;
    // The params object is only dereferenced, not zeroized, so other holders of it are unaffected.
    zeroized = true;
  }

  protected void finalize() throws Throwable {
    super.finalize();
    if (!isZeroized())
      zeroize();
  }


}
