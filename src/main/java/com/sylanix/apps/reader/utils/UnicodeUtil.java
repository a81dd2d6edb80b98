package com.sylanix.apps.reader.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts Unicode Tamil into TSC, the TSCII 1.7 encoding that the TSC fonts read. Each char of the
 * result is one TSCII byte (char value = byte value), in the order that glibc's TSCII converter
 * gives: the signs that stand before a consonant come before it. Text that is not Tamil, and a
 * Tamil char that TSCII has no code for, passes unchanged.
 */
public class UnicodeUtil {
    private static final String CONSONANTS = "கஙசஞடணதநபமயரலவழளறன";
    // The consonant+ு and consonant+ூ codes, in the order of CONSONANTS
    private static final String WITH_U = "\u00cc\u0099\u00cd\u009a\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d7\u00d8\u00d9\u00da\u00db";
    private static final String WITH_UU = "\u00dc\u009b\u00dd\u009c\u00de\u00df\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb";
    private static final String[] GRANTHA = {"ஜ", "ஷ", "ஸ", "ஹ", "க்ஷ"};
    // The longest Unicode sequence that has a code of its own: ஸ்ரீ
    private static final int LONGEST = 4;
    private static final Map<String, String> TSC = new HashMap<>();

    static {
        // Vowels, ஃ and the vowel signs, each one code
        String letters = "அஆஇஈஉஊஎஏஐஒஓஔஃாிீுூெேைௗ";
        String codes = "\u00ab\u00ac\u00fe\u00ae\u00af\u00b0\u00b1\u00b2\u00b3\u00b4\u00b5\u00b6\u00b7"
                + "\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00a8\u00aa";
        for (int k = 0; k < letters.length(); k++) {
            TSC.put(letters.substring(k, k + 1), codes.substring(k, k + 1));
        }
        // The two-part signs: the part before the consonant, then the part after it
        TSC.put("ொ", TSC.get("ெ") + TSC.get("ா"));
        TSC.put("ோ", TSC.get("ே") + TSC.get("ா"));
        TSC.put("ௌ", TSC.get("ே") + TSC.get("ௗ"));

        for (int k = 0; k < CONSONANTS.length(); k++) {
            String consonant = CONSONANTS.substring(k, k + 1);
            String base = String.valueOf((char) (0xb8 + k));
            TSC.put(consonant, base);
            TSC.put(consonant + "்", String.valueOf((char) (0xec + k)));
            TSC.put(consonant + "ு", WITH_U.substring(k, k + 1));
            TSC.put(consonant + "ூ", WITH_UU.substring(k, k + 1));
            for (String sign : new String[]{"ெ", "ே", "ை", "ொ", "ோ", "ௌ"}) {
                String signCode = TSC.get(sign);
                TSC.put(consonant + sign, signCode.charAt(0) + base + signCode.substring(1));
            }
        }
        TSC.put("டி", "\u00ca");
        TSC.put("டீ", "\u00cb");

        // Grantha letters keep their vowel signs in Unicode order; ஸ and ஹ take ு and ூ after
        // their ் form
        for (int k = 0; k < GRANTHA.length; k++) {
            TSC.put(GRANTHA[k], String.valueOf((char) (0x83 + k)));
            TSC.put(GRANTHA[k] + "்", String.valueOf((char) (0x88 + k)));
        }
        for (String consonant : new String[]{"ஸ", "ஹ"}) {
            TSC.put(consonant + "ு", TSC.get(consonant + "்") + TSC.get("ு"));
            TSC.put(consonant + "ூ", TSC.get(consonant + "்") + TSC.get("ூ"));
        }
        TSC.put("ஸ்ரீ", "\u0082");
    }

    public static String unicode2tsc(String text) {
        StringBuilder tsc = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            // The longest sequence from i that has a code wins
            int length = Math.min(LONGEST, text.length() - i);
            while (length > 0 && !TSC.containsKey(text.substring(i, i + length))) {
                length--;
            }
            if (length == 0) {
                tsc.append(text.charAt(i++));
            } else {
                tsc.append(TSC.get(text.substring(i, i + length)));
                i += length;
            }
        }
        return tsc.toString();
    }
}
