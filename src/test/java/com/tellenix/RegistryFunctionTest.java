/*
 * Runs Lua code through Lua, either a precompiled blob or a script source whose run function is
 * called, passing the table built by RegistryFunction.register as the first argument, asc. The
 * tests cover reading a jar's manifest and signer certificates, the nil-and-message result of a
 * failing call, loading classes, creating instances and reading properties, and installing a
 * policy and security manager from Lua. Each test builds its jars and key store in its own
 * temporary directory.
 */
package com.tellenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellenix.glservice.asc.Lua;
import com.tellenix.glservice.asc.Precompiled;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Policy;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledForJreRange;
import org.junit.jupiter.api.condition.JRE;
import org.junit.jupiter.api.io.TempDir;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

// The registry functions called from Lua, as ASC hands them to its programs.
class RegistryFunctionTest {
    private final Lua lua = new Lua();
    /**
     * The returned table is the asc argument of every script below.
     */
    private final LuaTable registry = RegistryFunction.register(new LuaTable());

    @TempDir
    Path dir;

    @Test
    void readsManifestAndCertificatesOfAJar() throws Exception {
        Path keys = dir.resolve("keys.p12");
        // keytool from the running JDK creates a PKCS12 store holding one EC key pair with a
        // self-signed certificate for CN=Test under alias t.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", keys.toString(), "-storepass", "secret", "-alias", "t", "-dname", "CN=Test",
                "-keyalg", "EC").redirectErrorStream(true).start();
        // Draining the merged output before waitFor keeps keytool from blocking on a full pipe.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(Files.newInputStream(keys), "secret".toCharArray());
        X509Certificate cert = (X509Certificate) store.getCertificate("t");

        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Created-By", "test");
        // The jar never holds lib/a.txt; only its manifest section is read back.
        manifest.getEntries().computeIfAbsent("lib/a.txt", n -> new Attributes()).putValue("Binding", "host");
        Path jar = dir.resolve("a.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
            // The only entry holds the certificate in DER form, which jar_certificates reads
            // below.
            out.putNextEntry(new JarEntry("META-INF/TEST.CER"));
            out.write(cert.getEncoded());
        }

        // Main attributes come back as top-level keys, and each per-entry section as a nested
        // table under its entry name.
        LuaValue info = lua.executeBytecode(Precompiled.getStream(Precompiled.Blob.read_binding_info),
                "read_binding_info", new Object[] {registry, jar.toString()});
        assertEquals("test", info.get("Created-By").tojstring());
        assertEquals("host", info.get("lib/a.txt").get("Binding").tojstring());

        LuaValue certs = lua.executeScript("function run(asc, path)\n"
                + "  local jar = asc.open_jar(path)\n"
                + "  local entry = luajava.newInstance('java.util.zip.ZipEntry', 'META-INF/TEST.CER')\n"
                + "  return asc.jar_certificates(jar, entry, 'X.509', 'alg', 'issuer', 'sig', 'print', 'SHA-256')\n"
                + "end", "run", new Object[] {registry, jar.toString()});
        // Results are keyed by serial number in hex as BigInteger.toString(16) writes it; the
        // string arguments after the type name the fields, of which alg, issuer and print are
        // checked.
        LuaValue found = certs.get(cert.getSerialNumber().toString(16));
        assertEquals(cert.getSigAlgName(), found.get("alg").tojstring());
        assertEquals("CN=Test", found.get("issuer").tojstring());
        // SHA-256 gives 32 bytes, so the fingerprint is 32 uppercase hex pairs joined by colons.
        assertTrue(found.get("print").tojstring().matches("[0-9A-F]{2}(:[0-9A-F]{2}){31}"));
    }

    @Test
    void aBadJarGivesNilAndTheReason() throws Exception {
        Path notAJar = Files.writeString(dir.resolve("b.jar"), "not a jar");
        // The table constructor keeps both return values: nil at index 1, the reason at index 2.
        LuaValue result = lua.executeScript("function run(asc, path) return { asc.open_jar(path) } end", "run",
                new Object[] {registry, notAJar.toString()});
        assertTrue(result.get(1).isnil());
        assertTrue(result.get(2).isstring());
    }

    @Test
    void loadsClassesCreatesInstancesAndReadsProperties() throws Exception {
        // load_class takes the slash form of the class name, and create_instance with no name
        // gives a SecurityManager. select(2, ...) keeps a failed call's message; inside the
        // constructor it is cut to one value, while the last one expands, so index 8 holds its
        // first value.
        LuaValue result = lua.executeScript("function run(asc, loader)\n"
                + "  return { asc.load_class(loader, 'java/util/ArrayList'), asc.create_instance('java/util/ArrayList'),\n"
                + "      asc.create_instance(), asc.get_system_property('java.version'), asc.get_function_class(),\n"
                + "      select(2, asc.load_class(loader, 'no.such.Type')), select(2, asc.create_instance('no.such.Type')),\n"
                + "      select(2, asc.get_system_property('no.such.property')) }\n"
                + "end", "run", new Object[] {registry, ClassLoader.getSystemClassLoader()});
        assertEquals(ArrayList.class, result.get(1).touserdata());
        assertInstanceOf(ArrayList.class, result.get(2).touserdata());
        assertInstanceOf(SecurityManager.class, result.get(3).touserdata());
        assertEquals(System.getProperty("java.version"), result.get(4).tojstring());
        assertEquals(GetFunctionClass.class, result.get(5).touserdata());
        assertTrue(result.get(6).tojstring().contains("no.such.Type"));
        assertTrue(result.get(7).tojstring().contains("no.such.Type"));
        assertTrue(result.get(8).isstring());
    }

    /**
     * From Java 18 on, installing a security manager at run time is refused by default, so this
     * test runs only up to Java 17.
     */
    @Test
    @EnabledForJreRange(max = JRE.JAVA_17)
    void policyAndSecurityManagerDenyWhatTheTableLeavesOut() throws Exception {
        Policy policy = Policy.getPolicy();
        LuaValue result;
        try {
            // The policy grants setSecurityManager so the finally block can remove the manager
            // again, and allows reading java.version through a name-to-actions table. Reading
            // user.home is then denied, so pcall returns false and the error.
            result = lua.executeScript("function run(asc)\n"
                    + "  assert(asc.set_policy({ asc.new_permission('java.lang.RuntimePermission', 'setSecurityManager'),\n"
                    + "      asc.new_permission('java.util.PropertyPermission', { ['java.version'] = 'read' }) }))\n"
                    + "  assert(asc.set_security_manager(asc.create_instance()))\n"
                    + "  return { asc.get_system_property('java.version'), pcall(asc.get_system_property, 'user.home') }\n"
                    + "end", "run", new Object[] {registry});
        } finally {
            // Resetting in finally keeps a failing script from leaving the manager and policy
            // active for later tests; the assertions come after it for the same reason.
            System.setSecurityManager(null);
            Policy.setPolicy(policy);
        }
        assertEquals(System.getProperty("java.version"), result.get(1).tojstring());
        assertEquals(LuaValue.FALSE, result.get(2));
        assertTrue(result.get(3).tojstring().contains("access denied"));
        assertNull(System.getSecurityManager());
    }
}
