/*
 * Reads the certificates stored in one entry of an open JarFile and returns a Lua table of
 * per-certificate tables keyed by hex serial number. Argument 1 is the JarFile, argument 2 the
 * ZipEntry, and argument 3 the CertificateFactory type. Arguments 4 to 7 are the keys for
 * signature algorithm, issuer name, signature bytes and fingerprint, and argument 8 is the digest
 * algorithm. fingerprint digests each certificate's encoding, and toHex formats the digest. I/O,
 * certificate and algorithm errors come back as nil plus message.
 */
package com.tellenix;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.security.auth.x500.X500Principal;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

class JarCertificates extends RegistryFunction {
    @Override
    public Varargs invoke(Varargs args) {
        String msg = null;
        // The flag is read once per call; when it is set, the loop stops after building the first
        // certificate's table and before that table is stored.
        boolean ok = SecurityFlags.isFlagCleared();
        // This check runs outside the try, so a bad argument 1 raises a Lua error instead of
        // returning nil plus message.
        JarFile file = (JarFile) args.arg(1).checkuserdata();
        try {
            LuaValue result = LuaValue.tableOf();
            InputStream is = file.getInputStream((ZipEntry) args.arg(2).checkuserdata());
            // An unknown certificate type makes getInstance throw CertificateException, which is
            // caught below.
            CertificateFactory certf = CertificateFactory.getInstance(args.arg(3).checkjstring());
            for (Iterator iter = certf.generateCertificates(is).iterator(); iter.hasNext(); ) {
                LuaValue cert = LuaValue.tableOf();
                X509Certificate certificate = (X509Certificate) iter.next();
                cert.set(args.arg(4).checkjstring(), LuaValue.valueOf(certificate.getSigAlgName().toString()));
                X500Principal issuerPrincipal = certificate.getIssuerX500Principal();
                cert.set(args.arg(5).checkjstring(), LuaValue.valueOf(issuerPrincipal.getName()));
                byte[] signature = certificate.getSignature();
                // Arrays.toString renders the signature as signed decimal bytes in brackets, such
                // as "[48, -126, 3]", not as hex.
                cert.set(args.arg(6).checkjstring(), LuaValue.valueOf(Arrays.toString(signature)));
                cert.set(args.arg(7).checkjstring(), LuaValue.valueOf(fingerprint(certificate, args.arg(8).checkjstring())));
                // Breaking here returns result without the current certificate's table.
                if (ok) {
                    break;
                }
                // Each certificate's table is keyed by its serial number in hex.
                result.set(LuaValue.valueOf(certificate.getSerialNumber().toString(16)), cert);
            }
            // An entry holding no certificates yields an empty table.
            return result;
        } catch (IOException e) {
            msg = e.getMessage();
        } catch (CertificateException e) {
            msg = e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            msg = e.getMessage();
        }
        if (msg != null)
            return LuaValue.varargsOf(LuaValue.NIL, LuaValue.valueOf(msg));
        return LuaValue.NIL;
    }

    /**
     * The digest covers the certificate's full encoded form, and format names the algorithm, for
     * example "SHA-256". An unknown name throws NoSuchAlgorithmException, which propagates to
     * invoke's catch.
     */
    private String fingerprint(X509Certificate cert, String format) throws NoSuchAlgorithmException, CertificateEncodingException {
        MessageDigest md = MessageDigest.getInstance(format);
        md.update(cert.getEncoded());
        return toHex(md.digest());
    }

    // Uppercase hex bytes separated by colons.
    private String toHex(byte[] data) {
        // When the flag is set, only the first byte's two hex digits are emitted.
        boolean ok = SecurityFlags.isFlagCleared();
        char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // The capacity ignores the colons, and StringBuffer simply grows to fit them.
        StringBuffer buf = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // Masking before shifting keeps negative bytes from producing a negative index: the
            // byte 0xAB (-85) gives high nibble 10 and low nibble 11, so "AB".
            buf.append(hex[(data[i] & 0xf0) >> 4]);
            buf.append(hex[data[i] & 0xf]);
            if (ok)
                break;
            // Colons go only between bytes, so {0x0A, 0xFF} becomes "0A:FF" with no trailing
            // colon.
            if (i + 1 < data.length)
                buf.append(':');
        }
        return buf.toString();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    private final void writeObject(ObjectOutputStream stream) throws IOException {
        throw new IOException(SecurityFlags.getWriteErrorMessage());
    }

    private final void readObject(ObjectInputStream stream) throws IOException {
        throw new IOException(SecurityFlags.getReadErrorMessage());
    }
}
