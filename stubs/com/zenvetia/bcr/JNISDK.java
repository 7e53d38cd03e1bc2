/*
 * Stand-in for the maker's native business-card recogniser (com.zenvetia.bcr), which can't be had.
 * The image goes to Debian's `tesseract` command; its TSV words are gathered into lines with boxes,
 * and the lines are sorted into the record buffer that ParserUtil.parseKernelResult reads: e-mail,
 * web and phone by pattern (phones found by libphonenumber) or by a label word before them
 * ("Phone +1 555 0123", "E-mail: ..."), the rest by position from the top:
 * name, title, company, then address. Nothing read gives -1. The JPEG helpers use Android's Bitmap.
 * SortTextLines sorts pasted text the same way, for the e-mail signature stand-in.
 */
package com.zenvetia.bcr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.google.i18n.phonenumbers.PhoneNumberMatch;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JNISDK {
    /** Tesseract language and phone region of each recognition language kernel id. */
    private static final String[][] LANGS = {{"chi_tra", "TW"}, {"chi_tra", "HK"}, {"chi_sim", "CN"},
            {"eng", "US"}, {"deu", "DE"}, {"fra", "FR"}, {"ita", "IT"}, {"spa", "ES"}, {"nor", "NO"},
            {"hun", "HU"}, {"pol", "PL"}, {"swe", "SE"}, {"nld", "NL"}, {"tur", "TR"}, {"rus", "RU"},
            {"jpn", "JP"}, {"kor", "KR"}, {"dan", "DK"}, {"fin", "FI"}, {"por", "PT"}, {"ell", "GR"},
            {"por", "BR"}, {"spa", "MX"}, {"ces", "CZ"}, {"slk", "SK"}, {"ara", "AE"}, {"tha", "TH"}};
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");
    private static final Pattern WEB = Pattern.compile("(?i)(https?://|www\\.)[^\\s,;]+"
            + "|[a-z0-9-]+(\\.[a-z0-9-]+)*\\.(com|net|org|edu|gov|biz|info|io)(\\.[a-z]{2})?(/[^\\s,;]*)?");
    private static final Pattern FAX = Pattern.compile("(?i)fax|\\bf\\b|傳真|传真|ファックス");
    private static final Pattern MOBILE = Pattern.compile("(?i)mob|cell|\\bm\\b|handy|手機|手机|携帯");
    /** A label word before a number or address its pattern does not take: "Phone +1 555 0123". */
    private static final Pattern PHONE_LABEL = Pattern.compile("(?i)(?:phone|tel(?:ephone)?|mob(?:ile)?|cell|fax)\\b[\\s.:]*([+(]?\\d[\\d\\s().-]*\\d)");
    private static final Pattern ADDRESS_LABEL = Pattern.compile("(?i)(?:(e-?mail)|web(?:site)?)\\b[\\s.:]*(\\w\\S*)");
    private static final Pattern ROTATE = Pattern.compile("Rotate: (\\d+)");
    private static String sInstalledLangs;

    private static class Line {
        String text = "";
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right, bottom;
    }

    /**
     * Reads the card image into result (record buffer). With orientation -1 the orientation is
     * detected and the clockwise rotation that straightens the image is returned (boxes are then
     * in the straightened image); otherwise 0. -1 when nothing is read.
     */
    public static int Understanding_BizCard_Batch(byte[] dataDir, byte[] image, int isJpeg, int zoomSize,
                                                  char[] result, byte orientation, byte recogLang,
                                                  byte exportLang, byte[] signature) {
        Arrays.fill(result, '\0');
        File file = null;
        try {
            file = File.createTempFile("bizcard", ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(image);
            }
            String path = file.getPath();
            int rotate = 0;
            if (orientation == -1) {
                Matcher m = ROTATE.matcher(tesseract(path, "-", "--psm", "0"));
                rotate = m.find() ? Integer.parseInt(m.group(1)) % 360 : 0;
                if (rotate != 0 && JpegFileRotation(path.getBytes(), rotate, path.getBytes()) < 0) rotate = 0;
            }
            String[] lang = LANGS[recogLang >= 0 && recogLang < LANGS.length ? recogLang : 3];
            if (sInstalledLangs == null) sInstalledLangs = tesseract("--list-langs");
            String tessLang = !lang[0].equals("eng") && sInstalledLangs.contains("\n" + lang[0] + "\n")
                    ? lang[0] + "+eng" : "eng";
            List<Line> lines = readLines(tesseract(path, "-", "-l", tessLang, "tsv"));
            return sortLines(lines, recogLang, lang[1], result, true) > 0 ? rotate : -1;
        } catch (IOException | InterruptedException e) {
            return -1;
        } finally {
            if (file != null) file.delete();
        }
    }

    /**
     * Sorts the lines of text (an e-mail signature) as a card's lines into records without
     * rectangles, the name as family and given name records; returns the record count.
     */
    public static int SortTextLines(String text, char[] result) {
        List<Line> lines = new ArrayList<>();
        for (String s : text.split("\\r?\\n")) {
            Line line = new Line();
            line.text = s.trim();
            lines.add(line);
        }
        return sortLines(lines, (byte) 3, "US", result, false);
    }

    /** Rotates the JPEG file clockwise by degrees (90, 180, 270) into dstPath. */
    public static int JpegFileRotation(byte[] srcPath, int degrees, byte[] dstPath) {
        return save(rotate(decode(srcPath, null), degrees), new String(dstPath));
    }

    /** Rotates the JPEG bytes clockwise by degrees and writes them to dstPath. */
    public static int JpegBufferRotation(byte[] jpeg, int degrees, byte[] dstPath) {
        Bitmap src = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return save(rotate(src, degrees), new String(dstPath));
    }

    /** Decodes with sampleSize, fits the longer side within maxSide and writes the JPEG to dstPath. */
    public static int JpegFileResize(byte[] srcPath, int sampleSize, int maxSide, byte[] dstPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = Math.max(1, sampleSize);
        Bitmap bmp = decode(srcPath, opts);
        if (bmp == null) return -1;
        int side = Math.max(bmp.getWidth(), bmp.getHeight());
        if (maxSide > 0 && side > maxSide) {
            float scale = (float) maxSide / side;
            bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                    Math.max(1, Math.round(bmp.getHeight() * scale)), true);
        }
        return save(bmp, new String(dstPath));
    }

    private static Bitmap decode(byte[] path, BitmapFactory.Options opts) {
        try {
            byte[] jpeg = Files.readAllBytes(Paths.get(new String(path)));
            return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap rotate(Bitmap src, int degrees) {
        if (src == null) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    private static int save(Bitmap bmp, String path) {
        if (bmp == null) return -1;
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bmp.compress(Bitmap.CompressFormat.JPEG, 95, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Runs tesseract with args and returns what it prints on standard output. */
    private static String tesseract(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add("tesseract");
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.to(new File("/dev/null")));
        // One thread: tesseract's OpenMP threads slow it down many times over on a busy machine.
        builder.environment().put("OMP_THREAD_LIMIT", "1");
        Process p = builder.start();
        StringBuilder sb = new StringBuilder("\n");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String s; (s = in.readLine()) != null; ) sb.append(s).append('\n');
        }
        if (!p.waitFor(120, TimeUnit.SECONDS)) p.destroy();
        return sb.toString();
    }

    /** Word rows of tesseract's TSV (level 5) joined into lines with their bounding boxes. */
    private static List<Line> readLines(String tsv) {
        Map<String, Line> lines = new LinkedHashMap<>();
        for (String row : tsv.split("\n")) {
            String[] f = row.split("\t", -1);
            if (f.length < 12 || !f[0].equals("5") || f[11].trim().isEmpty()) continue;
            if (Float.parseFloat(f[10]) < 30) continue;
            Line line = lines.computeIfAbsent(f[2] + "." + f[3] + "." + f[4], k -> new Line());
            int left = Integer.parseInt(f[6]), top = Integer.parseInt(f[7]);
            line.text = line.text.isEmpty() ? f[11].trim() : line.text + " " + f[11].trim();
            line.left = Math.min(line.left, left);
            line.top = Math.min(line.top, top);
            line.right = Math.max(line.right, left + Integer.parseInt(f[8]));
            line.bottom = Math.max(line.bottom, top + Integer.parseInt(f[9]));
        }
        List<Line> list = new ArrayList<>(lines.values());
        list.sort((a, b) -> a.top - b.top);
        return list;
    }

    /** Sorts the lines into records in result, with rectangles when boxes; returns the record count. */
    private static int sortLines(List<Line> lines, byte recogLang, String region, char[] result, boolean boxes) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        if (recogLang == 3 && util.getSupportedRegions().contains(Locale.getDefault().getCountry())) {
            region = Locale.getDefault().getCountry();
        }
        int[] pos = {1};
        List<Line> rest = new ArrayList<>();
        for (Line line : lines) {
            Line box = boxes ? line : null;
            String text = line.text;
            boolean found = false;
            Matcher m = EMAIL.matcher(text);
            while (m.find()) {
                put(result, pos, box, '\u13c3', m.group());
                found = true;
            }
            text = m.replaceAll(" ");
            m = WEB.matcher(text);
            while (m.find()) {
                put(result, pos, box, '\u13c5', m.group());
                found = true;
            }
            text = m.replaceAll(" ");
            int from = 0;
            for (PhoneNumberMatch pm : util.findNumbers(text, region, PhoneNumberUtil.Leniency.VALID, Long.MAX_VALUE)) {
                char type = phoneType(text.substring(from, pm.start()));
                String number = pm.rawString();
                String ext = pm.number().getExtension();
                int at = ext.isEmpty() ? -1 : number.lastIndexOf(ext);
                if (at > 0) {
                    while (at > 0 && !Character.isDigit(number.charAt(at - 1)) && number.charAt(at - 1) != ')') at--;
                    number = number.substring(0, at) + "#" + ext;
                }
                put(result, pos, box, type, number);
                from = pm.end();
                found = true;
            }
            Matcher label = PHONE_LABEL.matcher(text);
            if (!found && label.matches()) {
                put(result, pos, box, phoneType(text), label.group(1));
                found = true;
            }
            label = ADDRESS_LABEL.matcher(text);
            if (!found && label.matches()) {
                put(result, pos, box, label.group(1) != null ? '\u13c3' : '\u13c5', label.group(2));
                found = true;
            }
            int letters = 0;
            for (char c : text.toCharArray()) if (Character.isLetterOrDigit(c)) letters++;
            if (!found && letters >= 2) rest.add(line);
        }
        List<String> address = new ArrayList<>();
        for (int i = 0; i < rest.size(); i++) {
            Line line = rest.get(i);
            Line box = boxes ? line : null;
            if (i == 0 && boxes) put(result, pos, line, '\u13bb', name(line.text, recogLang));
            else if (i == 0) {
                // Without rectangles (a signature) the parser reads the family and given name records.
                String[] name = name(line.text, recogLang).split("\n");
                put(result, pos, null, '\u13d4', name[0]);
                if (name.length > 1) put(result, pos, null, '\u13d5', name[1]);
            } else if (i == 1) put(result, pos, box, '\u13bc', line.text);
            else if (i == 2) put(result, pos, box, '\u13bd', line.text);
            else address.add(line.text);
        }
        if (!address.isEmpty()) {
            Line box = new Line();
            for (Line line : rest.subList(3, rest.size())) {
                box.left = Math.min(box.left, line.left);
                box.top = Math.min(box.top, line.top);
                box.right = Math.max(box.right, line.right);
                box.bottom = Math.max(box.bottom, line.bottom);
            }
            put(result, pos, boxes ? box : null, '\u13be', String.join(", ", address));
        }
        return result[0];
    }

    /** The phone record type a label names: fax, mobile or phone. */
    private static char phoneType(String label) {
        return FAX.matcher(label).find() ? '\u13c0' : MOBILE.matcher(label).find() ? '\u13c2' : '\u13bf';
    }

    /** "Family\nGiven": Western names end with the family name, Chinese and Korean start with it. */
    private static String name(String text, byte recogLang) {
        boolean eastAsian = recogLang == 0 || recogLang == 1 || recogLang == 2 || recogLang == 15 || recogLang == 16;
        int space = eastAsian ? text.indexOf(' ') : text.lastIndexOf(' ');
        if (space > 0) {
            String first = text.substring(0, space).trim(), last = text.substring(space + 1).trim();
            return eastAsian ? first + "\n" + last : last + "\n" + first;
        }
        if (eastAsian && recogLang != 15 && text.length() >= 2 && text.length() <= 4) {
            return text.charAt(0) + "\n" + text.substring(1);
        }
        return text;
    }

    /** Appends one record ([rectangle,] type, length, data) when it fits, and counts it. */
    private static void put(char[] result, int[] pos, Line box, char type, String data) {
        int p = pos[0];
        if (data.isEmpty() || p + (box == null ? 2 : 6) + data.length() > result.length) return;
        if (box != null) {
            result[p++] = (char) box.left;
            result[p++] = (char) box.top;
            result[p++] = (char) box.right;
            result[p++] = (char) box.bottom;
        }
        result[p++] = type;
        result[p++] = (char) data.length();
        data.getChars(0, data.length(), result, p);
        pos[0] = p + data.length();
        result[0]++;
    }
}
