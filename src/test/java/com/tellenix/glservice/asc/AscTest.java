/*
 * Exercises ASC and the Lua layer beneath it. The tests cover the order of a run's callbacks, VM
 * detection against file contents faked inside Lua, and whether each precompiled program still
 * matches its .lua source. They also check writing and reading an anchor file, the Java and C
 * parameter serializers, compiling and running scripts, and a SymmetricCipher round trip. Each
 * test builds its own Lua instance, except that detection loads its program and then calls it
 * within one instance.
 */
package com.tellenix.glservice.asc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellenix.RegistryFunction;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

// ASC's VM detection, its Lua programs and the Lua compiler / runner under them.
class AscTest {
    /**
     * Only the order matters: begin first, terminate last, and every call in between a String. The
     * number of findings depends on the machine running the test.
     */
    @Test
    void runReportsEachFindingBetweenBeginAndTerminate() throws Exception {
        List<Object> calls = new ArrayList<>();
        new ASC().run(new ICallback() {
            public void begin() {
                calls.add("begin");
            }

            public void process(Object info) {
                calls.add(info);
            }

            public void terminate() {
                calls.add("terminate");
            }
        });
        assertEquals("begin", calls.get(0));
        assertEquals("terminate", calls.get(calls.size() - 1));
        calls.forEach(call -> assertTrue(call instanceof String));
    }

    @Test
    void detectionTellsVirtualFromPhysicalMachines() throws Exception {
        // The detection program is loaded first so that the detect script below, run in the same
        // Lua instance, can call get_vm_detection.
        Lua lua = new Lua();
        lua.executeBytecode(Precompiled.getStream(Precompiled.Blob.get_vm_detection), "get_vm_detection",
                new Object[] {RegistryFunction.register(new LuaTable())});
        // Replaces io.open with a fake that serves the two given texts by path, line by line, and
        // gives nil for every other path. io.popen always returns nil, so no command runs and only
        // the faked files decide the result.
        String detect = "function detect(product, cpu)\n"
                + "  local files = { ['/sys/class/dmi/id/product_name'] = product, ['/proc/cpuinfo'] = cpu }\n"
                + "  io.open = function(path) local text = files[path]\n"
                + "    return text and { lines = function() return string.gmatch(text, '[^\\n]+') end,\n"
                + "      close = function() end } end\n"
                + "  io.popen = function() return nil end\n"
                + "  return get_vm_detection()\n"
                + "end";
        // Traced case: the product name's trailing newline is dropped by the line splitting. The
        // first finding is therefore the path, a colon and "VMware Virtual Platform".
        LuaValue vm = lua.executeScript(detect, "detect", new Object[] {"VMware Virtual Platform\n", "flags : fpu\n"});
        assertEquals("/sys/class/dmi/id/product_name: VMware Virtual Platform", vm.get(1).tojstring());
        // Here the product name is a physical server's, so the finding comes from the hypervisor
        // flag in the CPU flags instead.
        LuaValue hypervisor = lua.executeScript(detect, "detect", new Object[] {"PowerEdge R740", "flags : fpu hypervisor\n"});
        assertEquals("/proc/cpuinfo: hypervisor", hypervisor.get(1).tojstring());
        // The flags include vmx but not hypervisor, and the product name is not a virtual one, so
        // no finding is returned.
        assertEquals(0, lua.executeScript(detect, "detect", new Object[] {"PowerEdge R740", "flags : fpu vmx\n"}).length());
    }

    @Test
    void precompiledProgramsAreTheirCompiledSources() throws Exception {
        // The .lua sources are read by a path relative to the working directory, so this test has
        // to run from the project root. Each blob is compiled under its own name and must equal
        // the stored bytes exactly.
        for (Precompiled.Blob blob : Precompiled.Blob.values()) {
            ByteArrayOutputStream code = new ByteArrayOutputStream();
            new Lua().compileScript(Files.readString(Path.of("src/main/java/com/tellenix/glservice/asc",
                    blob + ".lua")), blob.name(), code);
            assertArrayEquals(code.toByteArray(), Precompiled.getArray(blob), blob.name());
        }
    }

    @Test
    void writesAndReadsTheAnchor(@TempDir Path dir) throws Exception {
        // The anchor lives in the per-test temporary directory, and a path with ".none" appended
        // names a file that is never written, so reading it gives nil.
        Lua lua = new Lua();
        String anchor = dir.resolve("anchor").toString();
        assertTrue(lua.executeBytecode(Precompiled.getStream(Precompiled.Blob.write_anchor),
                Precompiled.Blob.write_anchor.name(), new Object[] {anchor, "mark"}).toboolean());
        assertEquals("mark", lua.executeBytecode(Precompiled.getStream(Precompiled.Blob.read_anchor),
                Precompiled.Blob.read_anchor.name(), new Object[] {anchor}).tojstring());
        assertTrue(lua.executeBytecode(Precompiled.getStream(Precompiled.Blob.read_anchor),
                Precompiled.Blob.read_anchor.name(), new Object[] {anchor + ".none"}).isnil());
    }

    @Test
    void serializesParameters() throws Exception {
        Lua lua = new Lua();
        // The Java serializer gets its arguments through encodeArguments, and its output must
        // equal this fixed byte array in full. The C serializer is checked only for its length.
        byte[] expected = {1, 0, 0, 0, 7, 2, 0, 0, 0, 1, 'a', 3, 1, 4, 0, 0, 0, 2, 1, -56};
        LuaValue java = lua.executeBytecode(Precompiled.getStream(Precompiled.Blob.serialize_parameters_java),
                Precompiled.Blob.serialize_parameters_java.name(), lua.encodeArguments(7, "a", true, new byte[] {1, -56}));
        assertArrayEquals(expected, java.checkstring().m_bytes);
        LuaValue c = lua.executeBytecode(Precompiled.getStream(Precompiled.Blob.serialize_parameters_c),
                Precompiled.Blob.serialize_parameters_c.name(), new Object[] {7, "a", true});
        assertEquals(13, c.length());
        // encodeArguments refuses a long argument.
        assertThrows(Exception.class, () -> lua.encodeArguments(7L));
    }

    @Test
    void compilesAndRunsLua() throws Exception {
        Lua lua = new Lua();
        assertEquals(5, lua.executeScript("function add(a, b) return a + b end", "add", new Object[] {2, 3}).toint());
        ByteArrayOutputStream code = new ByteArrayOutputStream();
        lua.compileScript("x = 1", "x", code);
        // Only the first five bytes of the compiled output are compared.
        assertArrayEquals(new byte[] {0x1b, 'L', 'u', 'a', 0x52}, java.util.Arrays.copyOf(code.toByteArray(), 5));
        assertThrows(LuaError.class, () -> lua.executeScript("function (", "f", null));
    }

    @Test
    void symmetricCipherRoundTrips() throws Exception {
        byte[] plain = "vm info".getBytes();
        byte[] encrypted = new SymmetricCipher().encrypt(plain);
        // A 7-byte plaintext must encrypt to 16 bytes. A separate, fresh instance must be able to
        // decrypt it back.
        assertEquals(16, encrypted.length);
        assertArrayEquals(plain, new SymmetricCipher().decrypt(encrypted));
    }
}
