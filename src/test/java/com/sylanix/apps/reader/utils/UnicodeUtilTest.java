/*
 * Checks unicode2tsc against fixed TSCII byte sequences, written as space-separated two-digit hex
 * so that a mismatch shows exactly which byte differs. The cases go from single letters through
 * consonant-and-vowel combinations, signs written before their consonant, Grantha letters and
 * ஸ்ரீ, to whole words mixed with Latin letters, digits and spaces, which must pass through as
 * their own char values.
 */
package com.sylanix.apps.reader.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The expected bytes are what glibc's `iconv -f UTF-8 -t TSCII` gives for the same text.
 */
public class UnicodeUtilTest {

    private static String tscBytes(String unicode) {
        StringBuilder bytes = new StringBuilder();
        // Each result char is printed as its numeric value. A space in the input therefore shows
        // as 20, and a single TSC byte below 0x100 prints as two digits.
        for (char c : UnicodeUtil.unicode2tsc(unicode).toCharArray()) {
            bytes.append(bytes.length() == 0 ? "" : " ").append(String.format("%02x", (int) c));
        }
        return bytes.toString();
    }

    @Test
    public void vowelsConsonantsAndPulliFormsAreOneCodeEach() {
        assertEquals("ab ac fe ae af b0 b1 b2 b3 b4 b5 b6 b7", tscBytes("அஆஇஈஉஊஎஏஐஒஓஔஃ"));
        assertEquals("b8 b9 ba bb bc bd be bf c0 c1 c2 c3 c4 c5 c6 c7 c8 c9", tscBytes("கஙசஞடணதநபமயரலவழளறன"));
        assertEquals("ec ed ee ef f0 f1 f2 f3 f4 f5 f6 f7 f8 f9 fa fb fc fd", tscBytes("க்ங்ச்ஞ்ட்ண்த்ந்ப்ம்ய்ர்ல்வ்ழ்ள்ற்ன்"));
    }

    @Test
    public void consonantsWithUUuAndTtaWithIIiAreOneCode() {
        assertEquals("cc 99 cd 9a ce cf d0 d1 d2 d3 d4 d5 d6 d7 d8 d9 da db", tscBytes("குஙுசுஞுடுணுதுநுபுமுயுருலுவுழுளுறுனு"));
        assertEquals("dc 9b dd 9c de df e0 e1 e2 e3 e4 e5 e6 e7 e8 e9 ea eb", tscBytes("கூஙூசூஞூடூணூதூநூபூமூயூரூலூவூழூளூறூனூ"));
        assertEquals("b8 a1 20 b8 a2 20 b8 a3 20 ca 20 cb", tscBytes("கா கி கீ டி டீ"));
    }

    @Test
    public void signsBeforeTheConsonantComeFirst() {
        assertEquals("a6 b8 20 a7 b8 20 a8 b8", tscBytes("கெ கே கை"));
        assertEquals("a6 b8 a1 20 a7 b8 a1 20 a7 b8 aa", tscBytes("கொ கோ கௌ"));
    }

    @Test
    public void granthaLettersAndSri() {
        assertEquals("83 20 84 20 85 20 86 20 87", tscBytes("ஜ ஷ ஸ ஹ க்ஷ"));
        assertEquals("88 20 89 20 8a 20 8b 20 8c", tscBytes("ஜ் ஷ் ஸ் ஹ் க்ஷ்"));
        assertEquals("8a a4 20 8b a5 20 83 a4 20 83 a6", tscBytes("ஸு ஹூ ஜு ஜெ"));
        // ஸ்ரீ has its own single code and wins as the longest match; without the ீ, ஸ் and ர
        // convert separately.
        assertEquals("82 20 8a c3", tscBytes("ஸ்ரீ ஸ்ர"));
    }

    @Test
    public void wordsConvertAndOtherTextPassesUnchanged() {
        assertEquals("ac fd c1 a3 b8 f5", tscBytes("ஆன்மீகம்"));
        assertEquals("fe a7 c2 cd 20 b8 a2 c8 a2 8a d0", tscBytes("இயேசு கிறிஸ்து"));
        assertEquals("61 62 63 20 31 32 20 a7 b8 aa c3 c5 f5", tscBytes("abc 12 கௌரவம்"));
    }
}
