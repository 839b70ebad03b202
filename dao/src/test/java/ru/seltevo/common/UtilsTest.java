/*
 * Pins the edge cases of Utils: defaults on bad input, trimming and skipping of empty items, and
 * bit positions counted from first.
 */
package ru.seltevo.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class UtilsTest {
    @Test
    void parseIntFallsBackToDefault() {
        assertEquals(12, Utils.parseInt(" 12 ", 5));
        assertEquals(5, Utils.parseInt(null, 5));
        // Blank input trims to an empty string, which fails to parse and so takes the default.
        assertEquals(5, Utils.parseInt("  ", 5));
        assertEquals(5, Utils.parseInt("new", 5));
        assertEquals(0, Utils.parseInt("new"));
    }

    @Test
    void toListTrimsAndSkipsEmptyValues() {
        assertEquals(List.of("1", "2", "3"), Utils.toList(" 1, ,2,,3 "));
        assertEquals(List.of(), Utils.toList(null));
        assertEquals(List.of(3, 5), Utils.toIntegerList("3, 5"));
    }

    @Test
    void packValuesSetsBitsFromFirst() {
        assertEquals(0b101L, Utils.packValues(List.of("0", "2"), 0));
        assertEquals(0b101L, Utils.packValues(List.of("1", "3"), 1));
        // Bit 59 needs a long shift; an int shift would wrap.
        assertEquals(1L << 59, Utils.packValues(List.of("59"), 0));
        // An empty list sets no bits, whatever first is.
        assertEquals(0L, Utils.packValues(List.of(), 1));
    }
}
