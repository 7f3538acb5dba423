/*
 * Stand-in for com.mogua.localization.KoreanTextMatcher, which no registry reached here serves.
 * Written from the app's calls (Choseong.isMatch(text, "^" + typed)): only the member it uses.
 */
package com.mogua.localization;

public class KoreanTextMatcher {

    /**
     * True when pattern occurs in text. A leading '^' anchors it at the start of text; an initial
     * consonant in the pattern matches any syllable that begins with it.
     */
    public static boolean isMatch(String text, String pattern) {
        boolean anchored = pattern.startsWith("^");
        String p = anchored ? pattern.substring(1) : pattern;
        int last = anchored ? 0 : text.length() - p.length();
        for (int start = 0; start <= last; start++) {
            if (matchesAt(text, p, start)) return true;
        }
        return false;
    }

    private static boolean matchesAt(String text, String p, int start) {
        if (start + p.length() > text.length()) return false;
        for (int i = 0; i < p.length(); i++) {
            char pc = p.charAt(i);
            char tc = text.charAt(start + i);
            if (pc != tc && !(KoreanChar.isCompatibilityChoseong(pc) && KoreanChar.getChoseong(tc) == pc)) {
                return false;
            }
        }
        return true;
    }
}
