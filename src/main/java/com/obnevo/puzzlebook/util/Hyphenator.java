package com.obnevo.puzzlebook.util;

import java.util.Vector;

/**
 * Splits a Russian or Latin word into syllables by its vowels; the pieces joined give the word
 * back, and no '-' is added. Between two vowels a single consonant goes to the next syllable
 * (мо-ло-ко), of two or more consonants the first stays behind (кар-ман); ь, ъ and й never start
 * a syllable. No piece is a single letter, and a break needs letters on both sides. A word that
 * can't be split comes back as one piece.
 */
public class Hyphenator {
    private static final String VOWELS = "аеёиоуыэюяaeiouy";
    private static final String NO_START = "ьъй";

    public Vector<String> hyphenateWord(String word) {
        Vector<String> result = new Vector<String>();
        if (word == null) {
            result.add(word);
            return result;
        }
        char[] chars = word.toCharArray();
        for (int i = 0; i < chars.length; i++) chars[i] = Character.toLowerCase(chars[i]);
        String lower = new String(chars);
        int n = lower.length();
        int start = 0;
        int prevVowel = -1;
        for (int i = 0; i < n; i++) {
            if (VOWELS.indexOf(lower.charAt(i)) < 0) continue;
            if (prevVowel >= 0) {
                int consonants = i - prevVowel - 1;
                int brk = consonants <= 1 ? prevVowel + 1 : prevVowel + 2;
                while (brk < i && NO_START.indexOf(lower.charAt(brk)) >= 0) brk++;
                if (brk - start >= 2 && canBreak(word, brk) && hasVowelAfter(lower, brk, 2)) {
                    result.add(word.substring(start, brk));
                    start = brk;
                }
            }
            prevVowel = i;
        }
        result.add(word.substring(start));
        return result;
    }

    private static boolean canBreak(String word, int pos) {
        return pos > 0 && pos < word.length()
                && Character.isLetter(word.charAt(pos - 1)) && Character.isLetter(word.charAt(pos));
    }

    // The rest of the word must still hold a vowel and at least minLength letters.
    private static boolean hasVowelAfter(String lower, int pos, int minLength) {
        int letters = 0;
        boolean vowel = false;
        for (int i = pos; i < lower.length(); i++) {
            if (Character.isLetter(lower.charAt(i))) letters++;
            if (VOWELS.indexOf(lower.charAt(i)) >= 0) vowel = true;
        }
        return vowel && letters >= minLength;
    }
}
