/*
 * Covers helpers that the command line tools and the server rely on. ArgumentHelper walks an
 * argument array, Timestamp converts and compares times across units, and HostId parses host id
 * type names. StringUtil and DateUtil parse and format text forms. Each test pairs accepted inputs
 * and their results with bad inputs that must throw.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Rules the tools and the server rest on: command lines, times, host id types, text forms. */
class SupportRulesTest
{
    @Test
    void argumentsMatchCaseInsensitivelyAndNeedTheirValues()
    {
        // ArgumentHelper consumes the array from left to right: getNextOption moves to the next
        // option, and the checks after it look at that option and the values that follow.
        ArgumentHelper ah = new ArgumentHelper(new String[] { "-requestTime", "5", "-status", "X" });
        ah.getNextOption();
        // "-requesttime" matches "-requestTime", so option names ignore case, and getNext then
        // returns the option's value.
        assertTrue(ah.isOptionWithValue("-requesttime") && "5".equals(ah.getNext()));
        ah.getNextOption();
        assertFalse(ah.isOptionWithValues("-status", 2));   // only one value left
        // haveNextMatching only looks at the next argument, since getNext still returns "X"
        // afterwards; "[A-Z]" matches the whole of "X" and "\\d+" does not.
        assertTrue(ah.haveNextMatching("[A-Z]") && !ah.haveNextMatching("\\d+"));
        assertEquals("X", ah.getNext());
        // Once the array is used up, both calls return null instead of throwing.
        assertNull(ah.getNextOption());
        assertNull(ah.getNext());
    }

    @Test
    void timestampsCompareAcrossUnitsAndKeepPermanent()
    {
        Timestamp millis = new Timestamp(1500, PropTimeUnits.MILLISECONDS);
        Timestamp seconds = new Timestamp(1L);
        // 1500 ms is 1,500,000 µs, and getSeconds truncates it to 1.
        assertEquals(1500000, millis.getTime(PropTimeUnits.MICROSECONDS));
        assertEquals(1, millis.getSeconds());
        // Comparison uses the actual time, so 1.5 s sorts after 1 s even though the units differ.
        assertTrue(millis.compareTo(seconds) > 0);
        // Equality also holds across units: 1000 ms equals one second.
        assertEquals(new Timestamp(1000, PropTimeUnits.MILLISECONDS), seconds);
        // PERMANENT passes through unit conversion unchanged instead of being scaled.
        assertEquals(Timestamp.PERMANENT, new Timestamp(Timestamp.PERMANENT).getTime(PropTimeUnits.MICROSECONDS));
        // SEQUENCE values are not scaled either, so 7 stays 7 when read as seconds.
        assertEquals(7, new Timestamp(7, PropTimeUnits.SEQUENCE).getTime(PropTimeUnits.SECONDS));
        // min and max skip null entries.
        assertEquals(seconds, Timestamp.min(null, seconds));
        assertEquals(millis, Timestamp.max(new Timestamp[] { null, seconds, millis }));
        // parse accepts leading whitespace and throws IllegalArgumentException on text, while the
        // string constructor throws java.text.ParseException.
        assertEquals(42, Timestamp.parse(" 42"));
        assertThrows(IllegalArgumentException.class, () -> Timestamp.parse("soon"));
        assertThrows(java.text.ParseException.class, () -> new Timestamp("soon", PropTimeUnits.MILLISECONDS));
    }

    @Test
    void hostIdTypesParseByUnambiguousPrefix()
    {
        // A prefix selects a type when only one type name starts with it.
        assertEquals(HostIdType.STRING, HostId.parseIdType("str"));
        assertEquals(HostIdType.INTERNET, HostId.parseIdType("internet"));   // exact beats prefix of INTERNET6
        // Both names are refused: "flexid" as well as the unknown "nope".
        assertThrows(IllegalArgumentException.class, () -> HostId.parseIdType("flexid"));
        assertThrows(IllegalArgumentException.class, () -> HostId.parseIdType("nope"));
        // The name list is wrapped into lines that each start with the given indent and fit within
        // the width of 30.
        for (String line : HostId.getSupportedIdTypeNames("  ", 30).split(System.lineSeparator()))
            assertTrue(line.startsWith("  ") && line.length() <= 30, line);
    }

    @Test
    void textFormsRejectBadInput()
    {
        // A plain number counts as seconds, and "2H" is 2 × 3600 = 7200, so an upper-case unit
        // letter is accepted; "w" is not a known unit.
        assertEquals(90, StringUtil.fromDuration("90", "x"));
        assertEquals(7200, StringUtil.fromDuration("2H", "x"));
        assertThrows(IllegalArgumentException.class, () -> StringUtil.fromDuration("1w", "x"));
        assertThrows(IllegalArgumentException.class, () -> StringUtil.fromHex("abc"));
        // "Hi" is not hex, so fromHexOrText takes its bytes as text, and toHexWithText prints them
        // as 0x4869 followed by the quoted text.
        assertEquals("0x4869 (\"Hi\")", StringUtil.toHexWithText(StringUtil.fromHexOrText("Hi")));
        // A space is kept, "%" becomes %25, and "é" becomes its two UTF-8 bytes %C3%A9.
        assertEquals("a b%25%C3%A9", StringUtil.encodeHttpHeader("a b%é"));
        assertTrue(StringUtil.isUrl("https://localhost:8080/request") && !StringUtil.isUrl("file.bin"));
        // normalizeExpiration drops the day's leading zero and lowercases both the month and the
        // word permanent.
        assertEquals("5-mar-2031", DateUtil.normalizeExpiration("05-Mar-2031", true));
        assertEquals("permanent", DateUtil.normalizeExpiration("PERMANENT", true));
        // With true as the second argument a past date is refused, and with false it is accepted;
        // a date that does not exist, 31 February, is refused either way.
        assertThrows(IllegalArgumentException.class, () -> DateUtil.normalizeExpiration("1-jan-2001", true));
        assertEquals("1-jan-2001", DateUtil.normalizeExpiration("1-jan-2001", false));
        assertThrows(IllegalArgumentException.class, () -> DateUtil.normalizeExpiration("31-feb-2031", false));
    }
}
