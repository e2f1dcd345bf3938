/*
 * Tests the decryption inherited from CipherDecryptor against data encrypted here with
 * AES/CBC/PKCS5Padding, then CipherUtil's resource lookup through nested jars and its hex
 * encoding. The first test encrypts with the key derived the same way and an IV from IvGenerator,
 * and checks that only the right key and length give back the plaintext.
 */
package com.tellenix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Decryption with the derived key and the length-derived IV; resources in nested jars.
class CipherTest extends CipherDecryptor {
    private static final String KEY = Base64.getEncoder().encodeToString("a key".getBytes(StandardCharsets.UTF_8));

    @TempDir
    Path dir;

    @Test
    void decryptsWhatTheKeyEncrypted() throws Exception {
        byte[] plain = "licence data".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, CipherUtil.deriveKey(TextEncoder.decode(KEY)),
                new IvGenerator((plain.length / 16 + 1) * 16).createIvSpec());
        byte[] encrypted = cipher.doFinal(plain);

        assertArrayEquals(plain, decryptBytes(encrypted, KEY));
        String otherKey = Base64.getEncoder().encodeToString("other".getBytes(StandardCharsets.UTF_8));
        assertFalse(Arrays.equals(plain, decryptBytes(encrypted, otherKey)));
        // One more block changes the length the IV is derived from; the test expects decryptBytes
        // to return wrong bytes here rather than throw.
        assertFalse(Arrays.equals(plain, decryptBytes(Arrays.copyOf(encrypted, encrypted.length + 16), KEY)));
    }

    @Test
    void findsAResourceInANestedJar() throws Exception {
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        // Closing the inner stream finishes the archive before its bytes are copied into the outer
        // jar.
        try (JarOutputStream out = new JarOutputStream(inner)) {
            out.putNextEntry(new JarEntry("data/res.txt"));
            out.write("found".getBytes(StandardCharsets.UTF_8));
        }
        Path jar = dir.resolve("outer.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("lib/inner.jar"));
            out.write(inner.toByteArray());
        }
        // The URL names data/res.txt directly in outer.jar, but that entry exists only inside
        // lib/inner.jar, so openResource has to search nested jars.
        assertEquals("found", new String(CipherUtil.openResource("jar:file:" + jar + "!/data/res.txt").readAllBytes(),
                StandardCharsets.UTF_8));
        // Each byte becomes two lowercase hex digits, with -1 read as ff.
        assertEquals("0aff", CipherUtil.encodeHex(new byte[] {10, -1}));
    }
}
