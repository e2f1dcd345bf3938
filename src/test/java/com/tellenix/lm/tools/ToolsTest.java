/*
 * Runs the error, binary-compare and instrumentation-dump tools in process and checks their
 * printed output. capture points System.out and System.err at one buffer while a main runs and
 * restores them afterwards; the other tool tests in this package call it as well. Inputs are
 * written by ErrorUtil or built directly from property maps.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.SharedConstants.BackOfficeServerError;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.binary.ErrorRecord;
import com.tellenix.lm.binary.FneVersion;
import com.tellenix.lm.binary.Record;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The message tools run through their main, on messages the library writes. */
class ToolsTest
{
    @TempDir
    Path dir;

    /**
     * Like Runnable, but run may throw checked exceptions, so a tool's main fits in a lambda.
     */
    interface Main
    {
        void run() throws Exception;
    }

    /** Runs a main and returns what it printed on stdout and stderr. */
    static String capture(Main main) throws Exception
    {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush, and both streams share it, so stdout and stderr text keeps its order.
        PrintStream ps = new PrintStream(buffer, true);
        System.setOut(ps);
        System.setErr(ps);
        try
        {
            main.run();
        }
        finally
        {
            System.setOut(out);
            System.setErr(err);
        }
        // Normalised to \n so expected strings do not depend on the platform.
        return buffer.toString().replace(System.lineSeparator(), "\n");
    }

    private String errorFile(String name, String... args) throws Exception
    {
        String file = dir.resolve(name).toString();
        // The output path is appended as the last argument.
        String[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = file;
        ErrorUtil.main(all);
        return file;
    }

    @Test
    void errorutilWritesAnErrorMessage() throws Exception
    {
        // One status is given by name and one by number 77, each followed by its detail text.
        String file = errorFile("e.bin", "-backoffice", "signature_invalid", "-status", "HOST_ID_INVALID", "bad host",
                                "-status", "77", "other");
        Record record = new Record();
        try (FileInputStream in = new FileInputStream(file))
        {
            record.parseAll(in);
        }
        ErrorRecord error = new ErrorRecord(record.getProperties(0));
        assertEquals(BackOfficeServerError.SIGNATURE_INVALID, error.getBackOfficeServerError());
        assertEquals("[Back-office error SIGNATURE_INVALID, HOST_ID_INVALID: bad host, 77: other]",
                     error.getMessages().toString());

        Record.PropertyMap server = new Record.PropertyMap(
            Files.readAllBytes(Path.of(errorFile("s.bin", "-server", "feature_not_found"))));
        assertEquals("ERROR message\n    MESSAGE_TYPE=ERROR\n    SERVER_ERROR=FEATURE_NOT_FOUND\n",
                     server.toString().replace(System.lineSeparator(), "\n"));
    }

    @Test
    void diffbinReportsDifferencesUnlessExcluded() throws Exception
    {
        // a and b differ in ERROR_CODE (5 vs 6) and in the status detail (x vs y).
        String a = errorFile("a.bin", "-publisher", "5", "-status", "RIGHTS_ID_INVALID", "x");
        String b = errorFile("b.bin", "-publisher", "6", "-status", "RIGHTS_ID_INVALID", "y");

        // A file compared with itself prints nothing.
        assertEquals("", capture(() -> CompareBinary.main(new String[] { a, a })));
        assertEquals("message 1/ERROR_CODE differs: 5 vs 6\nmessage 1/STATUS/STATUS_DETAIL differs: \"x\" vs \"y\"\n",
                     capture(() -> CompareBinary.main(new String[] { a, b })));
        assertEquals("Input files differ.\n", capture(() -> CompareBinary.main(new String[] { "-brief", a, b })));

        // by name (case ignored) and by id, from the command line and from a file
        Path excludes = dir.resolve("ex.txt");
        // The excludes file names STATUS_DETAIL by numeric id, while -exclude names ERROR_CODE in
        // lowercase, so both differences are suppressed.
        Files.writeString(excludes, PropName.STATUS_DETAIL.getId() + "\n");
        assertEquals("", capture(() -> CompareBinary.main(
            new String[] { "-exclude", "error_code", "-excludes", excludes.toString(), a, b })));
    }

    @Test
    void diffbinAtAnOldLevelIgnoresNewPropertiesAndFlagsNewKinds() throws Exception
    {
        Record.PropertyMap first = new Record.PropertyMap();
        first.setStringValue(PropName.VENDOR, "v");
        // second starts as a copy of first and adds DELETED_START, so the files differ only by
        // that property.
        Record.PropertyMap second = new Record.PropertyMap(first);
        second.setLongValue(PropName.DELETED_START, 1L);     // protocol 2 property of a 3.1.0 kind
        Path a = dir.resolve("a.bin");
        Path b = dir.resolve("b.bin");
        Files.write(a, first.getBytes());
        Files.write(b, second.getBytes());

        String detail = capture(() -> CompareBinary.main(new String[] { a.toString(), b.toString() }));
        assertEquals("message 1/DELETED_START only in second file\n", detail);
        // At protocol 1 the new property's type is reported as one that would fail.
        assertEquals("Input files have types that would fail in specified protocol level.\n",
                     capture(() -> CompareBinary.main(new String[] { "-brief", "-protocol", "1", a.toString(), b.toString() })));
        assertEquals("Input files differ.\n",
                     capture(() -> CompareBinary.main(new String[] { "-brief", "-version", "3.1", a.toString(), b.toString() })));
        // At version 2 the new property is reported by its extended type.
        assertTrue(capture(() -> CompareBinary.main(new String[] { "-version", "2", a.toString(), b.toString() }))
            .contains("message 1/DELETED_START has extended type long\n"));
    }

    @Test
    void dumpinstrumentationPrintsEachLogEntry() throws Exception
    {
        Record.PropertyMap entry = new Record.PropertyMap();
        entry.setStringValue(PropName.FEATURE_NAME, "f1");
        entry.setStructValue(PropName.FNE_VERSION, new FneVersion());
        Record.PropertyMap second = new Record.PropertyMap();
        second.setIntValue(PropName.FEATURE_COUNT, 3);

        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // One entry whose payload holds two maps back to back, which are printed as two messages.
        writeEntry(log, entry.getSignedBytes(null), second.getSignedBytes(null));   // one entry, two bare maps
        writeEntry(log, entry.getSignedBytes(null));
        // An entry of size 0 ends the log, so the entry after it never appears in the output.
        writeEntry(log);                                                   // size 0 ends the log
        writeEntry(log, second.getSignedBytes(null));                          // never read
        Path file = dir.resolve("instr.log");
        Files.write(file, log.toByteArray());

        String out = capture(() -> DumpInstrumentation.main(new String[] { file.toString() }));
        assertEquals("UNTYPED message\n    FEATURE_NAME=f1\nUNTYPED message\n    FEATURE_COUNT=3\n"
                     + "UNTYPED message\n    FEATURE_NAME=f1\n", out);
        // -full also prints the FNE_VERSION struct that the plain dump leaves out.
        String full = capture(() -> DumpInstrumentation.main(new String[] { "-full", file.toString() }));
        assertTrue(full.endsWith("    FEATURE_NAME=f1\n    FNE_VERSION={\n        FNE_VERSION_MAJOR=2021\n"
                                 + "        FNE_VERSION_MINOR=1\n        FNE_VERSION_MAINT=0\n    }\n"), full);
    }

    /** One instrumentation entry: 4 bytes ignored, size (little-endian), 4 spare, 8 reserved, payload. */
    private static void writeEntry(ByteArrayOutputStream log, byte[]... maps) throws IOException
    {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (byte[] m : maps)
            payload.write(m);
        int size = payload.size();
        log.write(new byte[4]);
        // Little-endian: a size of 300 is written as 0x2C, 0x01, 0, 0.
        log.write(new byte[] { (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24) });
        // A zero-size entry stops after its size field, since the reader ends the log there.
        if (size > 0)
        {
            log.write(new byte[12]);
            payload.writeTo(log);
        }
    }
}
