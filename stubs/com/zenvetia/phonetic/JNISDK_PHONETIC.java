/*
 * Stand-in for the maker's native phonetic library (com.zenvetia.phonetic), which can't be had:
 * Pinyin initials from pinyin4j, Bopomofo initials from a Pinyin-initial table, stroke counts
 * from the platform ICU's stroke index, Hangul by arithmetic, Japanese readings from Lucene's
 * kuromoji analyzer, katakana to hiragana by code point. Hanja readings, which no served package
 * knows, are "none": 0xFFFF.
 */
package com.zenvetia.phonetic;

import android.icu.text.AlphabeticIndex;
import android.icu.util.ULocale;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.apache.lucene.analysis.ja.JapaneseTokenizer;
import org.apache.lucene.analysis.ja.tokenattributes.ReadingAttribute;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

import java.io.IOException;
import java.io.StringReader;
import java.text.Normalizer;

public class JNISDK_PHONETIC {
    private static final char NONE = 0xFFFF;
    private static AlphabeticIndex.ImmutableIndex<Object> strokeIndex;
    /** Compatibility jamo of the 19 Hangul initial consonants, in syllable order. */
    private static final String HANGUL_INITIALS = "\u3131\u3132\u3134\u3137\u3138\u3139\u3141\u3142"
            + "\u3143\u3145\u3146\u3147\u3148\u3149\u314a\u314b\u314c\u314d\u314e";
    private static final String[] PINYIN = {"zh", "ch", "sh", "b", "p", "m", "f", "d", "t", "n", "l",
            "g", "k", "h", "j", "q", "x", "r", "z", "c", "s", "yu", "yong", "y", "w",
            "er", "ang", "eng", "an", "en", "ai", "ei", "ao", "ou", "a", "o", "e"};
    private static final String BOPOMOFO = "\u3113\u3114\u3115\u3105\u3106\u3107\u3108\u3109\u310a"
            + "\u310b\u310c\u310d\u310e\u310f\u3110\u3111\u3112\u3116\u3117\u3118\u3119\u3129\u3129"
            + "\u3127\u3128\u3126\u3124\u3125\u3122\u3123\u311e\u311f\u3120\u3121\u311a\u311b\u311c";
    /** The Thai consonants in index order (U+0E24 and U+0E26 are vowels). */
    private static final String THAI = "\u0e01\u0e02\u0e03\u0e04\u0e05\u0e06\u0e07\u0e08\u0e09\u0e0a"
            + "\u0e0b\u0e0c\u0e0d\u0e0e\u0e0f\u0e10\u0e11\u0e12\u0e13\u0e14\u0e15\u0e16\u0e17\u0e18\u0e19"
            + "\u0e1a\u0e1b\u0e1c\u0e1d\u0e1e\u0e1f\u0e20\u0e21\u0e22\u0e23\u0e25\u0e27\u0e28\u0e29\u0e2a"
            + "\u0e2b\u0e2c\u0e2d\u0e2e";

    /** Korean: mode 0 the initial consonant jamo, mode 1 the Hangul syllable reading. */
    public static char KSFindVoice(char c, int mode) {
        boolean syllable = c >= '\uac00' && c <= '\ud7a3';
        if (mode == 0) {
            if (syllable) return HANGUL_INITIALS.charAt((c - 0xAC00) / (21 * 28));
            if (HANGUL_INITIALS.indexOf(c) >= 0) return c;
        } else if (mode == 1 && syllable) {
            return c;
        }
        return NONE;
    }

    /** Japanese: hiragana reading of kana or kanji text into out; 1 when found, 0 otherwise. */
    public static int JPFindVoice(char[] text, char[] out, byte[] dataDir, byte mode) {
        String s = reading(Normalizer.normalize(new String(text).trim(), Normalizer.Form.NFKC));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '\u30a1' && c <= '\u30f6') c -= 0x60;
            else if (!(c >= '\u3041' && c <= '\u3096') && c != '\u30fc' && c != '\u30fb' && c != ' ') return 0;
            sb.append(c);
        }
        if (sb.length() == 0 || sb.length() > out.length) return 0;
        sb.getChars(0, sb.length(), out, 0);
        for (int i = sb.length(); i < out.length; i++) out[i] = '\0';
        return 1;
    }

    /** Each word's katakana reading where kuromoji knows one, else the word as written. */
    private static String reading(String s) {
        StringBuilder sb = new StringBuilder();
        try (JapaneseTokenizer tokenizer = new JapaneseTokenizer(null, false, JapaneseTokenizer.Mode.NORMAL)) {
            tokenizer.setReader(new StringReader(s));
            tokenizer.reset();
            while (tokenizer.incrementToken()) {
                String reading = tokenizer.getAttribute(ReadingAttribute.class).getReading();
                sb.append(reading != null ? reading : tokenizer.getAttribute(CharTermAttribute.class));
            }
            tokenizer.end();
        } catch (IOException e) {
            return s;
        }
        return sb.toString();
    }

    /** Chinese: mode 1 Bopomofo initial, mode 2 Pinyin initial letter, mode 3 stroke count. */
    public static char CHFindVoice(char c, int mode) {
        if (mode == 3) {
            if (strokeIndex == null) {
                strokeIndex = new AlphabeticIndex<>(ULocale.forLanguageTag("zh-Hant-u-co-stroke")).buildImmutableIndex();
            }
            // the stroke index labels its buckets "4\u5283" (4 strokes); the others hold no count
            String count = strokeIndex.getBucket(strokeIndex.getBucketIndex(String.valueOf(c))).getLabel().replaceAll("\\D", "");
            return count.isEmpty() ? NONE : (char) Integer.parseInt(count);
        }
        String[] readings = mode == 1 || mode == 2 ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
        if (readings == null || readings.length == 0 || readings[0].isEmpty()) return NONE;
        String pinyin = readings[0];
        if (mode == 2) return Character.toUpperCase(pinyin.charAt(0));
        for (int i = 0; i < PINYIN.length; i++) {
            if (pinyin.startsWith(PINYIN[i])) return BOPOMOFO.charAt(i);
        }
        return NONE;
    }

    /** Index of the leading Thai consonant (after a leading vowel) in the consonant table, or -1. */
    public static byte Thai2index(char[] text) {
        int i = 0;
        while (i < text.length && text[i] >= '\u0e40' && text[i] <= '\u0e44') i++;
        return i < text.length ? (byte) THAI.indexOf(text[i]) : -1;
    }
}
