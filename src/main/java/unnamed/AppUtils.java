/*
 * String, date, number, colour and bitmap helpers for an Android app. Callers reach them through
 * one shared instance, also exposed as defaultInstance and DisplayUtil, plus a few static methods.
 * String methods largely pass their input through trimOrEmpty first, so null input acts as the
 * empty string and results come back trimmed. Date helpers build a new SimpleDateFormat on each
 * call with the default locale and time zone, and convert between yyyy-MM-dd and dd-MM-yyyy.
 * Pixel, dp and screen-size helpers read the display metrics of the Activity passed in, while
 * month names come from string resources of a context obtained from AppController.defaultInstance.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dradavex.pl.AppController;
import com.dradavex.pl.R;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    /**
     * Set as a side effect of the chained assignment below, so once the class is initialized this
     * field, instance and DisplayUtil all hold the same object.
     */
    public static AppUtils defaultInstance;

    public static AppUtils instance = AppUtils.defaultInstance = new AppUtils();
    // The same helpers under the name a dictionary parser uses.
    public static AppUtils DisplayUtil = instance;

    /**
     * Fits the bitmap inside maxWidth by maxHeight while keeping its aspect ratio, by shrinking
     * whichever box side is too generous. Example: a 400x200 image (ratio 2.0) into 100x100 gives
     * 100/100 = 1, which is not above 2, so the height becomes 100/2 = 50 and the result is
     * 100x50. Smaller images are scaled up to the box the same way. Either bound below 1 returns
     * the original bitmap untouched.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if ((maxHeight >= 1) && (maxWidth >= 1)) {
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            float width = maxWidth;
            float height = maxHeight;
            if (width / height > ratio) {
                // Box is relatively wider than the image, so the full height is kept and the width
                // is derived; the int cast truncates, e.g. 100 * 1.333 gives 133.
                maxWidth = ((int) (height * ratio));
            } else {
                maxHeight = ((int) (width / ratio));
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
        }
        return bitmap;
    }

    /**
     * Compresses the bitmap as PNG, where the quality value 100 is ignored, and Base64-encodes the
     * bytes with DEFAULT flags, which wrap lines at 76 characters. Any exception, such as one from
     * a null bitmap, is swallowed and yields the empty string rather than null.
     */
    public static String encodeBitmapToBase64(Bitmap nativeBitmap) {
        String encoded = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            nativeBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            encoded = Base64.encodeToString(b, Base64.DEFAULT);
        }
        catch (Exception e) {
        }
        // A failed encode is still null here and becomes ""; trimming also removes the newline
        // that DEFAULT encoding puts at the end.
        return AppUtils.instance.trimOrEmpty(encoded);
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset, or null if MD5 is unavailable; a null argument throws NullPointerException.
     */
    public static String md5(String s) {
        try {
            //getInstance() method is called with algorithm MD5
            MessageDigest md = MessageDigest.getInstance("MD5");

            //digest() method is called to calculate message digest of the input string
            byte[] messageDigest = md.digest(s.getBytes());

            //Convert byte array into signum representation
            BigInteger number = new BigInteger(1, messageDigest);
            // Signum 1 makes BigInteger treat the digest as unsigned, and toString(16) drops
            // leading zero nibbles, so a digest starting with byte 0x0a yields only 31 digits
            // here.
            String hashtext = number.toString(16);

            // Left-pads with '0' back to the fixed 32 hex digits of a 128-bit digest.
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
            //return the HashText
            return hashtext.trim();
        }
        //for specifying wrong message digest algorithms
        catch (NoSuchAlgorithmException e) {
            Log.e("MD5", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Null-safe trim under the name a dictionary parser uses.
     */
    public String clean(String s) {
        return trimOrEmpty(s);
    }

    /**
     * Shared null guard: null becomes "", and anything else loses leading and trailing chars at or
     * below U+0020 via String.trim.
     */
    public String trimOrEmpty(String s) {
        return s == null ? "" : s.trim();
    }

    /*
     *	Konwertuje wartości np. paddings podane w px na dp
     */
    public int pxToDp(Activity activity, int pixels) {
        // densityDpi over the 160 dpi baseline is the scale factor, and pixels are divided by it
        // and rounded: at 480 dpi the factor is 3, so 90 px gives 30 dp and 100 px gives 33.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float xDpi = dm.densityDpi;
        float dpi = 160;
        return Math.round(pixels / (xDpi / dpi));
    }

    /**
     * Same cleanup as normalizeText with no delimiter, so the result contains no CR or LF at all.
     */
    public String collapseWhitespace(String s) {
        return this.normalizeText(s, "");
    }

    /**
     * Flattens text to one line, then optionally re-breaks it. CR, LF and CRLF turn into single
     * spaces, NUL is removed, and each occurrence of the trimmed delimiter becomes LF. Example
     * with delimiter "|": "a\r\n\r\nb | c" gives "a b \n c", so spaces beside the delimiter are
     * kept.
     */
    public String normalizeText(String text, String delimiter) {
        String result = "";
        String ctrl0 = Character.toString((char) 0);
        String newline = Character.toString('\n');
        String space = Character.toString(' ');

        String doubleSpace = space + space;

        result = this.trimOrEmpty(text);
        // Each pass maps line breaks to spaces and then halves space runs, because String.replace
        // does not rescan its own output ("    " becomes "  " in one pass). Five identical passes
        // therefore reduce a run of up to 32 spaces to one.
        result = result.replace("\r\n\r\n", "\r\n").replace("\r\n", space).replace("\n\n", "\n").replace("\r\r", "\r").replace("\n", space).replace("\r", space).replace(doubleSpace, space).replace(ctrl0, "");
        result = result.replace("\r\n\r\n", "\r\n").replace("\r\n", space).replace("\n\n", "\n").replace("\r\r", "\r").replace("\n", space).replace("\r", space).replace(doubleSpace, space).replace(ctrl0, "");
        result = result.replace("\r\n\r\n", "\r\n").replace("\r\n", space).replace("\n\n", "\n").replace("\r\r", "\r").replace("\n", space).replace("\r", space).replace(doubleSpace, space).replace(ctrl0, "");
        result = result.replace("\r\n\r\n", "\r\n").replace("\r\n", space).replace("\n\n", "\n").replace("\r\r", "\r").replace("\n", space).replace("\r", space).replace(doubleSpace, space).replace(ctrl0, "");
        result = result.replace("\r\n\r\n", "\r\n").replace("\r\n", space).replace("\n\n", "\n").replace("\r\r", "\r").replace("\n", space).replace("\r", space).replace(doubleSpace, space).replace(ctrl0, "");

        // The delimiter is trimmed too, so one made only of whitespace counts as none, and null or
        // empty leaves the text on a single line.
        delimiter = this.trimOrEmpty(delimiter);
        if (delimiter.length() >= 1) {
            result = result.replace(delimiter, newline);
        }
        // The final trim also removes an LF produced where the delimiter stood at the very start
        // or end.
        return result.trim();
    }

    /**
     * For use inside a double-quoted JS string literal. Only '\', '"', LF and CR are escaped, and NUL
     * is dropped. Trimming happens before escaping, so inner line breaks remain as \n and \r text.
     */
    public String escapeJs(String text) {
        String result = "";

        String ctrl0 = Character.toString((char) 0);
        String newline = Character.toString('\n');
        String cr = Character.toString('\r');

        result = this.trimOrEmpty(text);
        // Backslashes must be doubled first; doing it later would double the backslashes just
        // added for quotes and line breaks. Example: a"b becomes a\"b rather than a\\"b.
        result = result.replace("\\", "\\\\").replace("\"", "\\\"").replace(newline, "\\n").replace(cr, "\\r").replace(ctrl0, "");

        return result.trim();
    }

    /**
     * Like escapeJs, but CR and LF are deleted with nothing in their place, so two words split by
     * a line break are joined with no space.
     */
    public String escapeJsSingleLine(String text) {
        String result = "";

        String ctrl0 = Character.toString((char) 0);
        String newline = Character.toString('\n');
        String cr = Character.toString('\r');

        result = this.trimOrEmpty(text);

        result = result.replace("\\", "\\\\").replace("\"", "\\\"").replace(newline, "").replace(cr, "").replace(ctrl0, "");
        return result.trim();
    }

    /**
     * Scales, rounds with Math.round (ties toward positive infinity) and scales back: 3.14159 with
     * precision 2 gives 314.159, then 314, then 3.14. A negative precision throws
     * IllegalArgumentException. The result is still a binary double and may not equal the decimal
     * shown exactly.
     */
    public double roundTo(double num, int precission) {
        if (precission < 0) throw new IllegalArgumentException();

        // The long cast clamps: above precision 18, 10^precision exceeds Long.MAX_VALUE and the
        // multiplier becomes Long.MAX_VALUE.
        double multiplier = (long) Math.pow(10.0, precission);
        return Math.round(num * multiplier) / multiplier;
    }

    /**
     * Parses yyyy-MM-dd as midnight in the default time zone, returning null on failure, including
     * for null or empty input. SimpleDateFormat is lenient by default, so "2024-02-30" parses as 1
     * March 2024, and parse ignores any text after a valid date.
     */
    public Date parseDate(String dateStr) {
        DateFormat df;
        Date result = null;
        String toParse;

        df = new SimpleDateFormat("yyyy-MM-dd");
        result = new Date();
        toParse = this.trimOrEmpty(dateStr);

        try {
            result = df.parse(toParse);
        } catch (ParseException e) {
            result = null;
        }

        return result;
    }

    /**
     * Round-trips the string through yyyy-MM-dd parsing and formatting to give the canonical form.
     * Lenient parsing pads and rolls values: "2024-1-5" gives "2024-01-05", and "2024-13-01" gives
     * "2025-01-01".
     */
    public String normalizeDate(String dateStr) {
        DateFormat df;
        String result = "";
        String toParse;

        df = new SimpleDateFormat("yyyy-MM-dd");
        toParse = this.trimOrEmpty(dateStr);

        result = null;
        try {
            result = df.format(df.parse(toParse));
        } catch (ParseException ex) {
            result = null;
        }
        // A failed parse leaves null, which becomes "".
        result = this.trimOrEmpty(result);

        return result;
    }

    /**
     * Builds a hyphen-joined slug. It lowercases, keeps a-z and 0-9, turns '-', '/', ',', '.' and
     * spaces into separators, folds Polish diacritics to base letters, and drops or keeps other
     * characters per ignoreUnknown. Example: "Łódź, 2024/05" maps to "lodz  2024 05", then
     * "lodz-2024-05". Separators at either end survive as hyphens, so "-abc-" stays "-abc-".
     */
    public String toSlug(String text, boolean ignoreUnknown) {
        String result = "";
        String tmpchar = "";
        String itemchar = "";

        String space = " ";

        text = this.trimOrEmpty(text);
        // toLowerCase uses the default locale and lowers uppercase Polish letters before the
        // switch sees them.
        text = text.toLowerCase();

        // "&nbsp;" and U+00A0 become ordinary spaces first, so they end up as hyphens.
        text = text.replace("&nbsp;", " ");
        text = text.replace(Character.toString((char) (160)), " ");

        for (int i = 0; i < text.length(); i++) {
            itemchar = "";
            // Walks one UTF-16 char at a time; a character outside the BMP arrives as two halves,
            // each handled by the default branch.
            tmpchar = text.substring(i, i + 1);

            switch (tmpchar) {
                case "0":
                    itemchar = Character.toString('0');
                    break;
                case "1":
                    itemchar = Character.toString('1');
                    break;
                case "2":
                    itemchar = Character.toString('2');
                    break;
                case "3":
                    itemchar = Character.toString('3');
                    break;
                case "4":
                    itemchar = Character.toString('4');
                    break;
                case "5":
                    itemchar = Character.toString('5');
                    break;
                case "6":
                    itemchar = Character.toString('6');
                    break;
                case "7":
                    itemchar = Character.toString('7');
                    break;
                case "8":
                    itemchar = Character.toString('8');
                    break;
                case "9":
                    itemchar = Character.toString('9');
                    break;

                // These marks become spaces so that they merge with real spaces into a single
                // hyphen below.
                case "-":
                    itemchar = Character.toString(' ');
                    break;
                case "/":
                    itemchar = Character.toString(' ');
                    break;
                case ",":
                    itemchar = Character.toString(' ');
                    break;
                case ".":
                    itemchar = Character.toString(' ');
                    break;
                case " ":
                    itemchar = Character.toString(' ');
                    break;

                case "a":
                    itemchar = Character.toString('a');
                    break;
                case "b":
                    itemchar = Character.toString('b');
                    break;
                case "c":
                    itemchar = Character.toString('c');
                    break;
                case "d":
                    itemchar = Character.toString('d');
                    break;
                case "e":
                    itemchar = Character.toString('e');
                    break;
                case "f":
                    itemchar = Character.toString('f');
                    break;
                case "g":
                    itemchar = Character.toString('g');
                    break;
                case "h":
                    itemchar = Character.toString('h');
                    break;
                case "i":
                    itemchar = Character.toString('i');
                    break;
                case "j":
                    itemchar = Character.toString('j');
                    break;
                case "k":
                    itemchar = Character.toString('k');
                    break;
                case "l":
                    itemchar = Character.toString('l');
                    break;
                case "m":
                    itemchar = Character.toString('m');
                    break;
                case "n":
                    itemchar = Character.toString('n');
                    break;
                case "o":
                    itemchar = Character.toString('o');
                    break;
                case "p":
                    itemchar = Character.toString('p');
                    break;
                case "q":
                    itemchar = Character.toString('q');
                    break;
                case "r":
                    itemchar = Character.toString('r');
                    break;
                case "s":
                    itemchar = Character.toString('s');
                    break;
                case "t":
                    itemchar = Character.toString('t');
                    break;
                case "u":
                    itemchar = Character.toString('u');
                    break;
                case "v":
                    itemchar = Character.toString('v');
                    break;
                case "w":
                    itemchar = Character.toString('w');
                    break;
                case "x":
                    itemchar = Character.toString('x');
                    break;
                case "y":
                    itemchar = Character.toString('y');
                    break;
                case "z":
                    itemchar = Character.toString('z');
                    break;

                case "ó":
                    itemchar = Character.toString('o');
                    break;
                case "Ó":
                    itemchar = Character.toString('o');
                    break;

                case "Ł":
                    itemchar = Character.toString('l');
                    break;
                case "ł":
                    itemchar = Character.toString('l');
                    break;

                case "ś":
                    itemchar = Character.toString('s');
                    break;
                case "Ś":
                    itemchar = Character.toString('s');
                    break;

                case "ż":
                    itemchar = Character.toString('z');
                    break;
                case "Ż":
                    itemchar = Character.toString('z');
                    break;
                case "ź":
                    itemchar = Character.toString('z');
                    break;
                case "Ź":
                    itemchar = Character.toString('z');
                    break;

                case "Ą":
                    itemchar = Character.toString('a');
                    break;
                case "ą":
                    itemchar = Character.toString('a');
                    break;

                case "ć":
                    itemchar = Character.toString('c');
                    break;
                case "Ć":
                    itemchar = Character.toString('c');
                    break;

                case "Ę":
                    itemchar = Character.toString('e');
                    break;
                case "ę":
                    itemchar = Character.toString('e');
                    break;

                case "ń":
                    itemchar = Character.toString('n');
                    break;
                case "Ń":
                    itemchar = Character.toString('n');
                    break;

                // With ignoreUnknown false, any unmapped character, such as another accented
                // letter or a symbol, passes through unchanged; with true it is dropped.
                default:
                    if (ignoreUnknown) {
                        itemchar = "";
                    } else {
                        itemchar = tmpchar;
                    }
                    break;
            }

            result += itemchar;
        }

        space = Character.toString(' ') + Character.toString(' ');
        // Ten halving passes, since replace does not rescan its output, collapse space runs of up
        // to 1024 to one before each space becomes a hyphen.
        for (int i = 0; i < 10; i++) {
            result = result.replace(space, Character.toString(' '));
        }
        result = result.replace(Character.toString(' '), "-");

        return result;
    }

    /**
     * Substring by start and length that clamps out-of-range positions; null counts as "". A
     * negative start counts from the end, and the sign of length is ignored. Examples with
     * "hello": (1, 3) gives "ell", (-3, 2) gives "ll", (0, -2) gives "he", (9, 2) gives "", and
     * (-9, 2) clamps start to 0 and gives "he".
     */
    public String safeSubstring(String text, int start, int length) {
        String result = "";

        if (text == null) {
            result = "";
        } else {
            result = text;
        }

        // Math.abs(Integer.MIN_VALUE) stays negative, which the next check turns into 0.
        length = Math.abs(length);

        if (length <= 0) {
            length = 0;
        }

        if (start <= (0 - result.length())) {
            start = 0 - result.length();
        }

        if (start >= result.length()) {
            start = result.length();
        }

        // From here on, length holds the exclusive end index, not a count.
        if (start >= 0) {
            length = start + length;
        } else {
            // Example: start -3 on a 5-char string becomes index 2.
            start = result.length() - Math.abs(start);
            length = start + length;
        }

        if (length > result.length()) {
            length = result.length();
        }

        result = result.substring(start, length);
        return result;
    }

    public void logMessage(String in_mess) {
    }

    /**
     * Joins both values as "first / second" and passes the text to logMessage.
     */
    public void logPair(String first, String second) {
        String mess = first + " / " + second;
        this.logMessage(mess);
    }

    /**
     * Only ASCII spaces become U+00A0; a null argument throws NullPointerException.
     */
    public String replaceSpacesWithNbsp(String first) {
        return first.replace(" ", "\u00a0");
    }

    /**
     * Turns a string starting with yyyy-MM into a month name from string resources: the short name
     * alone, or the long name plus a space and the year. Example: "2024-03-15" with short_name
     * false gives the dict_month_long_03 text plus " 2024". A year outside 1900-2100, a month
     * outside 1-12 or a null context gives "".
     */
    public String formatMonthName(String in_month, boolean short_name) {
        Context ctx;
        String month_no;
        String month_name;
        int month_no_int;
        String month_year;
        int month_year_int;

        month_name = "";

        ctx = AppController.defaultInstance.getAppContext();
        if (ctx == null) {
            return this.trimOrEmpty(null);
        }

        in_month = this.trimOrEmpty(in_month);

        // Precondition: after trimming, the input needs at least 7 chars, so null, empty or short
        // input throws StringIndexOutOfBoundsException. The char at index 4 is never checked, so
        // "2024/03" reads like "2024-03".
        month_year = this.trimOrEmpty(in_month.substring(0, 4));
        month_no = this.trimOrEmpty(in_month.substring(5, 7));

        // pobierz rok
        try {
            // An unparseable year or month becomes 0, which the range check below rejects.
            month_year_int = Integer.parseInt(month_year);
        } catch (NumberFormatException nfe) {
            month_year_int = 0;
        }

        // pobierz miesiąc
        try {
            month_no_int = Integer.parseInt(month_no);
        } catch (NumberFormatException nfe) {
            month_no_int = 0;
        }

        // sprawdź czy rok i miesiąc są w porządku
        if ((month_year_int < 1900) || (month_year_int > 2100) || (month_no_int < 1) || (month_no_int > 12)) {
            return "";
        }
        else {
            if (short_name) {
                switch (month_no_int) {
                    case 1:
                        month_name = ctx.getResources().getString(R.string.dict_month_short_01);

                        break;
                    case 2:
                        month_name = ctx.getResources().getString(R.string.dict_month_short_02);
                        break;
                    case 3:
                        month_name = ctx.getResources().getString(R.string.dict_month_short_03);
                        break;
                    case 4:
                        month_name = ctx.getResources().getString(R.string.dict_month_short_04);
                        break;
                    case 5:
                        month_name = ctx.getResources().getString(R.string.dict_month_short_05);
                        break;
                    case 6:
                        month_name = ctx.getResources().getString(R.string.dict_month_short_06);
                        break;
                    case 7:
                        month_name = ctx.getResources().getString(R.string.dict_month_short_07);
                        break;
                    case 8:
                        month_name = ctx.getResources().getString(R.string.dict_month_short_08);
                        break;
                    case 9:
                        month_name = ctx.getResources().getString(R.string.dict_month_short_09);
                        break;
                    case 10:
                        month_name = ctx.getResources().getString(R.string.dict_month_short_10);
                        break;
                    case 11:
                        month_name = ctx.getResources().getString(R.string.dict_month_short_11);
                        break;
                    case 12:
                        month_name = ctx.getResources().getString(R.string.dict_month_short_12);
                        break;
                    default:
                        break;
                }

                month_name = this.trimOrEmpty(month_name);
            } else {
                switch (month_no_int) {
                    case 1:
                        month_name = ctx.getResources().getString(R.string.dict_month_long_01);
                        break;
                    case 2:
                        month_name = ctx.getResources().getString(R.string.dict_month_long_02);
                        break;
                    case 3:
                        month_name = ctx.getResources().getString(R.string.dict_month_long_03);
                        break;
                    case 4:
                        month_name = ctx.getResources().getString(R.string.dict_month_long_04);
                        break;
                    case 5:
                        month_name = ctx.getResources().getString(R.string.dict_month_long_05);
                        break;
                    case 6:
                        month_name = ctx.getResources().getString(R.string.dict_month_long_06);
                        break;
                    case 7:
                        month_name = ctx.getResources().getString(R.string.dict_month_long_07);
                        break;
                    case 8:
                        month_name = ctx.getResources().getString(R.string.dict_month_long_08);
                        break;
                    case 9:
                        month_name = ctx.getResources().getString(R.string.dict_month_long_09);
                        break;
                    case 10:
                        month_name = ctx.getResources().getString(R.string.dict_month_long_10);
                        break;
                    case 11:
                        month_name = ctx.getResources().getString(R.string.dict_month_long_11);
                        break;
                    case 12:
                        month_name = ctx.getResources().getString(R.string.dict_month_long_12);
                        break;
                    default:
                        break;
                }

                // Only the long form appends the year.
                month_name = this.trimOrEmpty(month_name + " " + month_year);
            }
        }

        return month_name;
    }

    public String formatMonthLong(String in_month) {
        return this.formatMonthName(in_month, false);
    }

    /**
     * Reads the same yyyy-MM layout but treats the two digits after the year as a quarter 1-4,
     * returning "III kwartał 2024" for "2024-03". Values 05-12, a year outside 1900-2100 or
     * unparseable parts give "". Input shorter than 7 chars after trimming throws
     * StringIndexOutOfBoundsException.
     */
    public String formatQuarter(String in_month) {
        String result;

        String month_year;
        String month_no;
        int month_year_int;
        int month_no_int;

        result = "";

        in_month = this.trimOrEmpty(in_month);

        month_year = this.trimOrEmpty(in_month.substring(0, 4));
        month_no = this.trimOrEmpty(in_month.substring(5, 7));

        // pobierz rok
        try {
            month_year_int = Integer.parseInt(month_year);
        } catch (NumberFormatException nfe) {
            month_year_int = 0;
        }

        // pobierz miesiąc
        try {
            month_no_int = Integer.parseInt(month_no);
        } catch (NumberFormatException nfe) {
            month_no_int = 0;
        }

        // sprawdź czy rok i miesiąc są w porządku
        if ((month_year_int < 1900) || (month_year_int > 2100) || (month_no_int < 1) || (month_no_int > 4)) {
            return "";
        }
        else {
            switch (month_no_int) {
                case 1:
                    result = "I kwartał";
                    break;
                case 2:
                    result = "II kwartał";
                    break;
                case 3:
                    result = "III kwartał";
                    break;
                case 4:
                    result = "IV kwartał";
                    break;
            }
            result = this.trimOrEmpty(result + " " + month_year);
        }

        return result;
    }

    /**
     * Shifts by whole calendar days in the default time zone, keeping the time of day. Negative
     * values go back, and month or year boundaries roll over, e.g. 30 January plus 3 gives 2
     * February. A null date throws NullPointerException.
     */
    public Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    public int booleanToInt(boolean condition) {
        return (condition) ? (1) : (0);
    }

    /**
     * Country of the default locale, lowercased; empty when the locale has no country.
     */
    public String getCountryCode() {
        return Locale.getDefault().getCountry().toLowerCase().trim();
    }

    public String formatPrice(double num) {
        return this.formatPriceOptions(num, true);
    }

    public String formatPriceOptions(double num, boolean decimals) {
        return this.formatNumber(num, decimals, false);
    }

    /**
     * Rounds to two places with roundTo, then formats with the locale's decimal and grouping
     * separators overridden. simple_format gives plain digits with '.', e.g. 1234567.891 prints as
     * "1234567.89". Otherwise spaces group thousands and ',' marks decimals, giving "1 234
     * 567,89". With decimals false, DecimalFormat drops the fraction with half-even rounding, so
     * 1234567.89 gives "1 234 568" and 2.5 gives "2".
     */
    public String formatNumber(double num_in, boolean decimals, boolean simple_format) {
        DecimalFormat df;
        DecimalFormatSymbols separators;
        String result;
        double num;

        separators = new DecimalFormatSymbols(Locale.getDefault());
        if (simple_format) {
            separators.setDecimalSeparator('.');
            // This grouping symbol never appears, because the simple patterns contain no grouping
            // commas.
            separators.setGroupingSeparator((char) 0);
            num = this.roundTo(num_in, 2);
            df = (decimals) ? (new DecimalFormat("########0.00", separators)) : (new DecimalFormat("########0", separators));
        } else {
            separators.setDecimalSeparator(',');
            separators.setGroupingSeparator(' ');
            num = this.roundTo(num_in, 2);
            df = (decimals) ? (new DecimalFormat("###,###,##0.00", separators)) : (new DecimalFormat("###,###,##0", separators));
        }

        result = df.format(num);

        return result;
    }

    /**
     * Unlike formatNumber, this uses the default locale's symbols, so 3.14159 prints as "3.14", or
     * as "3,14" in a locale with a comma decimal mark.
     */
    public String format2Decimals(double num) {
        DecimalFormat df;
        String result;
        double num_rounded;

        num_rounded = this.roundTo(num, 2);
        df = new DecimalFormat("0.00");
        result = df.format(num_rounded).trim();

        return result;
    }

    /**
     * Current date as yyyy-MM-dd in the default time zone.
     */
    public String getTodayDate() {
        SimpleDateFormat df;
        String result = "";

        df = new SimpleDateFormat("yyyy-MM-dd");
        result = df.format(new Date()).trim();

        return result;
    }

    /**
     * HH is the 24-hour clock, so 3 pm appears as 15 in the time part.
     */
    public String getNowDateTime() {
        SimpleDateFormat df;
        String result = "";

        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        result = df.format(new Date()).trim();

        return result;
    }

    /**
     * A null date throws NullPointerException rather than returning "".
     */
    public String formatDate(Date date) {
        String result;
        DateFormat df;

        df = new SimpleDateFormat("yyyy-MM-dd");
        result = df.format(date).trim();

        return result;
    }

    /*
     *	Konwertuje wartości np. paddings podane w dp na px
     */
    public int dpToPx(Activity activity, int dps) {
        // Inverse of pxToDp with the same densityDpi / 160 factor: at 480 dpi, 16 dp gives 48 px.
        // Rounding lets a round trip drift, e.g. 100 px to 33 dp and back gives 99 px.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float xDpi = dm.densityDpi;
        float dpi = 160;
        int res = Math.round((dps * (xDpi / dpi)));

        return res;
    }

    public String toPolishDate(String dateStr) {
        return this.convertDateFormat(dateStr, "en2pl");
    }

    public String toEnglishDate(String dateStr) {
        return this.convertDateFormat(dateStr, "pl2en");
    }

    /**
     * Converts between yyyy-MM-dd and dd-MM-yyyy: "en2pl" turns "2024-03-15" into "15-03-2024",
     * and "pl2en" does the reverse. Any other format value, null input or a failed parse gives "".
     * Parsing is lenient, so "32-01-2024" with "pl2en" gives "2024-02-01".
     */
    public String convertDateFormat(String dateStr, String format) {
        DateFormat df_from;
        DateFormat df_to;
        Date tmp;
        String result;

        result = "";

        if ("pl2en".equals(format)) {
            df_from = new SimpleDateFormat("dd-MM-yyyy");
            df_to = new SimpleDateFormat("yyyy-MM-dd");
            tmp = new Date();
            dateStr = this.trimOrEmpty(dateStr);

            tmp = null;
            try {
                tmp = df_from.parse(dateStr);
                result = df_to.format(tmp);
            } catch (ParseException ex) {
                tmp = null;
            }
        } else if ("en2pl".equals(format)) {
            df_from = new SimpleDateFormat("yyyy-MM-dd");
            df_to = new SimpleDateFormat("dd-MM-yyyy");
            tmp = new Date();

            dateStr = this.trimOrEmpty(dateStr);

            tmp = null;
            try {
                tmp = df_from.parse(dateStr);
                result = df_to.format(tmp);
            } catch (ParseException ex) {
                tmp = null;
            }
        }

        result = this.trimOrEmpty(result);
        return result;
    }

    /**
     * Size in physical pixels, taken from the Activity's resource display metrics.
     */
    public int getScreenHeight(Activity act) {
        return act.getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth(Activity act) {
        return act.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Accepts hex with or without '#' and the short #RGB form, returning the ARGB int. When
     * Color.parseColor rejects the string, for example for empty input, it returns 0; that same
     * value also stands for fully transparent black.
     */
    public int parseColor(String colorStr) {
        int result;

        result = 0;
        colorStr = AppUtils.instance.trimOrEmpty(colorStr).toUpperCase().trim();

        if (!colorStr.startsWith("#")) {
            colorStr = ("#" + colorStr).trim();
        }

        // expand the short "#RGB" form to "#RRGGBB"
        if ((colorStr.length() == 4) && (colorStr.substring(0, 1).equals("#"))) {
            // Each digit is doubled: "F0A" becomes "#FF00AA".
            colorStr = ("#" + (colorStr.substring(1, 2) + colorStr.substring(1, 2)).trim() +
                    (colorStr.substring(2, 3) + colorStr.substring(2, 3)).trim() +
                    (colorStr.substring(3, 4) + colorStr.substring(3, 4)).trim()).trim().toUpperCase();
        }

        try {
            result = Color.parseColor(colorStr);
        } catch (Exception ex) {
            result = 0;
        }

        return result;
    }

    /**
     * Strips an optional 0x prefix and decodes hex digit pairs into chars, one per byte value, so
     * "0x41" gives "A". An odd trailing digit is ignored, and the final trim drops decoded chars
     * at or below U+0020 at either end.
     */
    public String hexToString(String input) {
        String result;

        input = AppUtils.instance.trimOrEmpty(input).toLowerCase();

        if (input.startsWith("0x")) {
            input = input.substring(2);
        }

        String hex = input.toLowerCase();

        try {
            StringBuilder sb = new StringBuilder();
            char[] hexData = hex.toCharArray();
            for (int count = 0; count < hexData.length - 1; count += 2) {
                int firstDigit = Character.digit(hexData[count], 16);
                int lastDigit = Character.digit(hexData[count + 1], 16);
                // Two hex digits give a value from 0 to 255, e.g. '4' and '1' give 4*16+1 = 65.
                int decimal = firstDigit * 16 + lastDigit;
                sb.append((char) decimal);
            }
            result = sb.toString();

        } catch (Exception ex) {
            result = null;
        }

        result = AppUtils.instance.trimOrEmpty(result);

        return result;
    }

    /**
     * Language of the default locale, lowercased.
     */
    public String getLanguageCode() {
        return Locale.getDefault().getLanguage().toLowerCase().trim();
    }
}
