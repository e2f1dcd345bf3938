package javax.security.spec;

import com.certicom.ecc.fips.FIPSException;
import com.certicom.ecc.fips.Zeroizeable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Specifies an elliptic curve by its Object ID (OID).
 *
 * <i>CurveOIDParameterSpec objects are not cloneable.
 * </i>
 */
public class CurveOIDParameterSpec
    implements Zeroizeable, Serializable, AlgorithmParameterSpec {
  /**
   * Must stay fixed: changing it makes streams written with the current value unreadable.
   */
  private static final long serialVersionUID = 5353118964791927251L;
  /**
   * <string> The OID value of a standard curve.
   */
  private String oid;
  protected boolean zeroized = false;

  /**
   * Constructor that creates an uninitialized instance of this class.
   */
  public CurveOIDParameterSpec() {
  }

  /**
   * Constructor that creates an instance of this class with an OID value
   * for a standard elliptic curve.
   *
   * @com.rsa.param oid The elliptic curve Object ID (OID).
   */
  public CurveOIDParameterSpec(String oid) {
    this.oid = oid;
  }

  /**
   * Get the Object ID (OID) of the EC that references
   * the defined curve parameters.
   * @com.rsa.return The dot (.) separated OID.
   */
  public String getOID() {
    return oid;
  }

  /**
   * Returns a printable string of the contents of this class.
   *
   * @com.rsa.return The String representation of this object.
   */
  public String toString() {
    // Returns null for an instance built with the no-argument constructor.
    return oid;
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
    // Uses a placeholder rather than null, so getOID and toString stay non-null after zeroize.
    oid = "0.0.0.0";
    zeroized = true;
  }

  protected void finalize() throws Throwable {
    super.finalize();
    if (!isZeroized())
      zeroize();
  }

  /**
   * Custom form: the OID and then the flag. readObject must read them in this same order. Subclass
   * fields are written by their own writeObject.
   */
  private void writeObject(ObjectOutputStream oos) throws IOException {
    oos.writeObject(oid);
    oos.writeBoolean(zeroized);
  }

  private void readObject(ObjectInputStream ois)
      throws IOException, ClassNotFoundException {
    oid = (String) ois.readObject();
    zeroized = ois.readBoolean();
  }
}
