/*
 * Tests the binary message encoding end to end. sample() builds one property map that uses every
 * value kind, nested structs, arrays and repeated SIGNATURE entries. The tests serialize that map,
 * parse it back through Record or Record.PropertyMap, and compare both the bytes and the values.
 * Other tests edit raw bytes by hand to check that an unknown property id and kind survive a
 * rewrite, and that each truncated or corrupted input ends in Record.ParseException. The last test
 * prints the sample through Record.print in the COMPACT, RAW and PRETTY modes and checks chosen
 * lines of the output.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropStatusCode;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RecordFormatTest
{
    /** A message with every value kind, nested and repeated properties, and two signatures. */
    static Record.PropertyMap sample()
    {
        // The host id map is used twice below, as HOST_ID and as the first ACTIVATION element, so
        // one struct appears in two places in a single message.
        Record.PropertyMap host = HostId.newInstance(com.tellenix.lm.SharedConstants.HostIdType.ETHERNET, "00AB")
                                        .toPropertyMap();
        Record.PropertyMap map = new Record.PropertyMap();
        map.setIntValue(PropName.MESSAGE_TYPE, PropMessageType.CAPABILITY_REQUEST.getId());
        // The non-ASCII "démo" checks that strings survive encoding and decoding and that every
        // print mode shows them unchanged.
        map.setStringValue(PropName.VENDOR, "démo");
        // 1L << 40 does not fit in 32 bits, so the round trip fails if the value is cut to an int
        // anywhere along the way.
        map.setLongValue(PropName.MESSAGE_TIME, 1L << 40);
        map.setBytesValue(PropName.HOST_UUID, StringUtil.fromUUID("12121212-2323-3434-4545-565656565656"));
        map.setStructValue(PropName.HOST_ID, host);
        // setValue with an Object[] stores an array: here an array of strings, and on the next
        // line an array of structs, one of them empty.
        map.setValue(PropName.VENDOR_DICTIONARY_KEY, new Object[] { "a", "b" });
        map.setValue(PropName.ACTIVATION, new Object[] { host, new Record.PropertyMap() });
        StatusList status = new StatusList();
        status.add(PropStatusCode.RIGHTS_ID_INVALID, "r1");
        // A status code with no name and a null detail; the round trip expects it to print as a
        // bare "4711" with no detail part.
        status.add(4711, null);
        map.setStatusList(status);
        // addValue appends rather than replaces, so two SIGNATURE structs with sources 0 and 1 sit
        // under one name, and their third value byte tells them apart.
        for (int source = 0; source < 2; source++)
        {
            Record.PropertyMap sig = new Record.PropertyMap();
            sig.setIntValue(PropName.SIGNATURE_SOURCE, source);
            sig.setBytesValue(PropName.SIGNATURE_VALUE, new byte[] { 1, 2, (byte) source });
            map.addValue(PropName.SIGNATURE, sig);
        }
        return map;
    }

    @Test
    void roundTripKeepsEveryKindOrderAndRepetition() throws Exception
    {
        Record.PropertyMap map = sample();
        byte[] bytes = map.getBytes();
        Record.PropertyMap back = new Record.PropertyMap(bytes);

        // Re-encoding the parsed map must give identical bytes, which shows that order and
        // repetition are kept and not just the values.
        assertArrayEquals(bytes, back.getBytes());
        assertEquals("démo", back.getStringValue(PropName.VENDOR));
        assertEquals(1L << 40, back.getLongValue(PropName.MESSAGE_TIME));
        assertEquals("12121212-2323-3434-4545-565656565656", StringUtil.toUUID(back.getBytesValue(PropName.HOST_UUID)));
        assertEquals(HostId.newInstance(com.tellenix.lm.SharedConstants.HostIdType.ETHERNET, "00AB"),
                     HostId.fromPropertyMap(back.getStructValue(PropName.HOST_ID)));
        assertArrayEquals(new Object[] { "a", "b" }, (Object[]) back.getValue(PropName.VENDOR_DICTIONARY_KEY));
        assertEquals(2, back.getStructValues(PropName.ACTIVATION).length);
        assertEquals(2, back.getStructValues(PropName.SIGNATURE).length);
        // StatusList prints each entry as "NAME: detail" and leaves out the detail part when the
        // detail is null.
        assertEquals("[RIGHTS_ID_INVALID: r1, 4711]", back.getStatusList().toString());
        assertTrue(back.isMessageType(PropMessageType.CAPABILITY_REQUEST));

        // the signed bytes leave out every signature, and only them
        Record.PropertyMap unsigned = new Record.PropertyMap(map);
        // The copy has every SIGNATURE removed, yet its signed bytes equal those of the parsed
        // map, so getSignedBytes ignores signatures however many there are.
        unsigned.remove(PropName.SIGNATURE);
        assertArrayEquals(unsigned.getSignedBytes(null), back.getSignedBytes(null));
        // The signed bytes differ from getMapBytes(false), so that call still includes something
        // that signing leaves out.
        assertFalse(Arrays.equals(back.getSignedBytes(null), back.getMapBytes(false)));

        // several messages in one stream; the copy is deep
        Record record = new Record();
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        // Two messages are written back to back into one stream, and parseAll must find where the
        // first ends in order to read the second.
        both.write(bytes);
        both.write(new ErrorRecord().getBytes());
        record.parseAll(new ByteArrayInputStream(both.toByteArray()));
        assertEquals(2, record.getRecordCount());
        // Record's own isMessageType and haveSignature answer for the first message, which is the
        // sample with its two signatures.
        assertTrue(record.isMessageType(PropMessageType.CAPABILITY_REQUEST) && record.haveSignature());
        assertTrue(record.getProperties(1).isMessageType(PropMessageType.ERROR));
        // The copy was made with new Record.PropertyMap(map); changing its nested HOST_ID must
        // leave the original's struct untouched, which shows the copy is deep.
        unsigned.getStructValue(PropName.HOST_ID).setStringValue(PropName.HOST_ID_VALUE, "changed");
        assertEquals("00AB", map.getStructValue(PropName.HOST_ID).getStringValue(PropName.HOST_ID_VALUE));
    }

    @Test
    void unknownIdsAndKindsSurviveARewrite() throws Exception
    {
        // An empty map is the shortest valid message, so the appended bytes become its only
        // property.
        byte[] bytes = new Record.PropertyMap().getBytes();
        // append one property: id 4000, kind 9, 2 bytes of payload; count and length patched
        byte[] extra = { 0x0f, (byte) 0xa0, 9, 0, 0, 0, 2, 7, 8 };
        byte[] data = Arrays.copyOf(bytes, bytes.length + extra.length);
        System.arraycopy(extra, 0, data, bytes.length, extra.length);
        // The new length is the empty body's 2 plus the 9 appended bytes, 11; writing a single
        // byte is enough while the value stays below 256.
        data[8] = (byte) (2 + extra.length);
        // The property count goes from 0 to 1.
        data[10] = 1;
        Record record = new Record();
        record.parseAll(data);
        // Writing the parsed record back must reproduce the edited bytes exactly, so the payload
        // of the unknown kind is kept as it was read.
        assertArrayEquals(data, record.getBytes());
        assertTrue(record.hasExtendedTypes(null));
        // A property whose id is unknown has no name, and getName returns null instead of failing.
        assertNull(record.getProperties(0).getAll().iterator().next().get(0).getName());
    }

    @Test
    void truncatedOrCorruptInputRaisesParseException() throws Exception
    {
        byte[] bytes = sample().getBytes();
        // Every proper prefix of a valid message, from 1 byte up to one byte short, must throw;
        // the cut position is named in the failure text.
        for (int cut = 1; cut < bytes.length; cut++)
        {
            byte[] part = Arrays.copyOf(bytes, cut);
            assertThrows(Record.ParseException.class, () -> new Record().parseAll(part), "cut at " + cut);
        }
        byte[] badMagic = bytes.clone();
        // Changing only the first byte is enough, and the message names byte 0.
        badMagic[0] = 'X';
        FlxException e = assertThrows(Record.ParseException.class, () -> new Record.PropertyMap(badMagic));
        assertEquals("Not a binary message: bad header at byte 0.", e.getMessage());

        // an INT whose length says 5 bytes
        Record.PropertyMap one = new Record.PropertyMap();
        one.setIntValue(PropName.COPIES, 3);
        byte[] corrupt = Arrays.copyOf(one.getBytes(), one.getBytes().length + 1);
        // Byte 8, the message length, and byte 17, the INT's length, each go up by one, and copyOf
        // added a zero byte, so the framing stays consistent and only the INT size of 5 is wrong.
        corrupt[8]++;
        corrupt[17]++;
        assertThrows(Record.ParseException.class, () -> new Record().parseAll(corrupt));

        // a good message followed by garbage: the good one stays for a partial print
        byte[] twice = Arrays.copyOf(bytes, bytes.length + 3);
        Record partial = new Record();
        assertThrows(Record.ParseException.class, () -> partial.parseAll(twice));
        // parseAll keeps the message it read before it hit the trailing bytes, so a caller can
        // still print that message.
        assertEquals(1, partial.getRecordCount());
        // The PropertyMap constructor takes exactly one message, so the same trailing bytes are an
        // error there as well.
        assertThrows(Record.ParseException.class, () -> new Record.PropertyMap(twice));
    }

    @Test
    void printModesShowFriendlyOrRawValues()
    {
        Record record = new Record();
        // The test shares the package, so it reaches records directly and adds the sample without
        // encoding it.
        record.records.add(sample());

        String compact = print(record, new Record.PrintFormat(Record.PrintMode.COMPACT));
        // COMPACT starts with a title line taken from the message type, then indents each
        // NAME=value line by four spaces and shows ids by name.
        assertTrue(compact.startsWith("CAPABILITY_REQUEST message\n    MESSAGE_TYPE=CAPABILITY_REQUEST\n"), compact);
        // Nested structs are indented by four more spaces.
        assertTrue(compact.contains("        HOST_ID_TYPE=ETHERNET\n"), compact);
        assertTrue(compact.contains("HOST_UUID=12121212-2323-3434-4545-565656565656\n"), compact);
        assertTrue(compact.contains("        STATUS_CODE=RIGHTS_ID_INVALID\n"), compact);
        // The default COMPACT format leaves out SIGNATURE entries.
        assertFalse(compact.contains("SIGNATURE"), compact);

        Record.PrintFormat full = new Record.PrintFormat(Record.PrintMode.RAW);
        // Clearing the exclusion list makes RAW show the signatures too.
        full.setExcluded(null);
        String raw = print(record, full);
        // RAW shows the name, the numeric id in brackets, the kind and the raw value: here the
        // type's id 2 instead of its name.
        assertTrue(raw.contains("    MESSAGE_TYPE [1] int: 2\n"), raw);
        // Bytes print as 0x hex, so the second signature's value 1, 2, 1 gives 0x010201.
        assertTrue(raw.contains("SIGNATURE_VALUE [10] bytes: 0x010201\n"), raw);
        assertTrue(raw.contains("VENDOR [2] string: \"démo\"\n"), raw);

        String pretty = print(record, new Record.PrintFormat(Record.PrintMode.PRETTY));
        assertTrue(pretty.contains("    VENDOR (string): \"démo\"\n"), pretty);
        // PRETTY puts each array element on its own line, indented below the name.
        assertTrue(pretty.contains("    VENDOR_DICTIONARY_KEY (array): [\n        \"a\"\n"), pretty);
    }

    private static String print(Record record, Record.PrintFormat format)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        record.print(new PrintStream(out, true), format);
        // Line ends are turned into "\n" so the expected strings hold on any platform.
        return out.toString().replace(System.lineSeparator(), "\n");
    }
}
