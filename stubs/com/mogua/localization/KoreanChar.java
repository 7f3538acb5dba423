/*
 * Stand-in for com.mogua.localization.KoreanChar, which no registry reached here serves.
 * Written from the app's calls (Choseong): only the member it uses.
 */
package com.mogua.localization;

public class KoreanChar {

    /** Hangul Compatibility Jamo initial consonants, in the order of the syllable block. */
    static final String CHOSEONG = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

    public static boolean isCompatibilityChoseong(char c) {
        return CHOSEONG.indexOf(c) >= 0;
    }

    /** The initial consonant of a Hangul syllable, or 0 for any other character. */
    static char getChoseong(char c) {
        if (c < 0xAC00 || c > 0xD7A3) return 0;
        return CHOSEONG.charAt((c - 0xAC00) / (21 * 28));
    }
}
