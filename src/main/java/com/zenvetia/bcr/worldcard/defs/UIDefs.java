package com.zenvetia.bcr.worldcard.defs;

/**
 * Tables of the card list's index bar, one per sort language of
 * CardModelManager.getSortLangFromIndexMode, and the kana tables of CardModelManager.getHiragana.
 * Each index table lists the section texts (CardHolderAdapter) in list order, with "#" last; the
 * cardholder comparators order the cards by the same tables. An INTERVALS table holds the table
 * positions the bar draws, ascending; dotted bars draw every few letters.
 */
public class UIDefs {

    private static final String LATIN = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /** Thai consonants, indexed by JNISDK_PHONETIC.Thai2index. */
    public static final String[] THAI_TABLE = letters(
            "\u0e01\u0e02\u0e03\u0e04\u0e05\u0e06\u0e07\u0e08\u0e09\u0e0a\u0e0b\u0e0c\u0e0d\u0e0e\u0e0f"
            + "\u0e10\u0e11\u0e12\u0e13\u0e14\u0e15\u0e16\u0e17\u0e18\u0e19\u0e1a\u0e1b\u0e1c\u0e1d\u0e1e"
            + "\u0e1f\u0e20\u0e21\u0e22\u0e23\u0e25\u0e27\u0e28\u0e29\u0e2a\u0e2b\u0e2c\u0e2d\u0e2e");

    public static final String[] INDEX_BAR_TABLE_ENGLISH = letters(LATIN + "#");

    /** Hangul initial consonants, then Latin. */
    public static final String[] INDEX_BAR_TABLE_KOREAN = letters(
            "\u3131\u3132\u3134\u3137\u3138\u3139\u3141\u3142\u3143\u3145\u3146\u3147\u3148\u3149"
            + "\u314a\u314b\u314c\u314d\u314e" + LATIN + "#");

    /** Hiragana row heads as CardModelManager.getHiraganaIndex gives them, then Latin. */
    public static final String[] INDEX_BAR_TABLE_JAPANESE = letters(
            "\u3042\u3044\u3046\u3048\u304a\u304b\u304d\u304f\u3051\u3053\u3055\u3057\u3059\u305b"
            + "\u305d\u305f\u3061\u3064\u3066\u3068\u306a\u306b\u306c\u306d\u306e\u306f\u3072\u3075"
            + "\u3078\u307b\u307e\u307f\u3080\u3081\u3082\u3084\u3086\u3088\u3089\u308a\u308b\u308c"
            + "\u308d\u308f\u3090\u3091\u3092\u3093" + LATIN + "#");

    /** Bopomofo U+3105..U+3129, then Latin. */
    public static final String[] INDEX_BAR_TABLE_ZHUYIN = letters(range('\u3105', 37) + LATIN + "#");

    /** Stroke counts 1..48 as decimal text (CardHolderAdapter labels stroke keys so), then Latin. */
    public static final String[] INDEX_BAR_TABLE_STROKE = strokes();

    public static final String[] INDEX_BAR_TABLE_THAI = concat(THAI_TABLE, letters(LATIN + "#"));

    public static final String[] INDEX_BAR_TABLE_SWEDEN = letters(LATIN + "\u00c5\u00c4\u00d6#");

    public static final int[] INDEX_BAR_TABLE_INTERVALS_ENGLISH = every(INDEX_BAR_TABLE_ENGLISH, 1);
    public static final int[] INDEX_BAR_TABLE_INTERVALS_KOREAN = every(INDEX_BAR_TABLE_KOREAN, 2);
    public static final int[] INDEX_BAR_TABLE_INTERVALS_JAPANESE = every(INDEX_BAR_TABLE_JAPANESE, 3);
    public static final int[] INDEX_BAR_TABLE_INTERVALS_ZHUYIN = every(INDEX_BAR_TABLE_ZHUYIN, 3);
    public static final int[] INDEX_BAR_TABLE_INTERVALS_STROKE = every(INDEX_BAR_TABLE_STROKE, 3);
    public static final int[] INDEX_BAR_TABLE_INTERVALS_THAI = every(INDEX_BAR_TABLE_THAI, 3);
    public static final int[] INDEX_BAR_TABLE_INTERVALS_SWEDEN = every(INDEX_BAR_TABLE_SWEDEN, 1);

    /** Katakana U+30A1..U+30F6 and the hiragana at the same positions. */
    public static final char[] JAPAN_KATAKANA = range('\u30a1', 86).toCharArray();
    public static final char[] JAPAN_HIRAGANA = range('\u3041', 86).toCharArray();

    private static String[] letters(String s) {
        String[] table = new String[s.length()];
        for (int i = 0; i < s.length(); i++) {
            table[i] = String.valueOf(s.charAt(i));
        }
        return table;
    }

    private static String range(char first, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append((char) (first + i));
        }
        return sb.toString();
    }

    private static String[] strokes() {
        String[] counts = new String[48];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = String.valueOf(i + 1);
        }
        return concat(counts, letters(LATIN + "#"));
    }

    private static String[] concat(String[] a, String[] b) {
        String[] table = new String[a.length + b.length];
        System.arraycopy(a, 0, table, 0, a.length);
        System.arraycopy(b, 0, table, a.length, b.length);
        return table;
    }

    // positions 0, step, 2*step, ... and always the last one ("#")
    private static int[] every(String[] table, int step) {
        int count = (table.length - 2) / step + 2;
        int[] positions = new int[count];
        for (int i = 0; i < count - 1; i++) {
            positions[i] = i * step;
        }
        positions[count - 1] = table.length - 1;
        return positions;
    }
}
