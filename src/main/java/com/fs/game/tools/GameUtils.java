/*
 * Static helpers shared by the game: a seeded pseudo-random generator kept in
 * GameConfig.startTime, bitmap loading and drawing through the lcdui wrapper types, and byte I/O
 * for the resource directory, internal app storage and packaged assets. Numeric resource ids
 * become file names through resourceName, are read by readFileBytes and openFile, passed through
 * Encrypter.once, and then lose their first two bytes; readResource and readAsset both follow this
 * path, and loadBitmap decodes its result. Size helpers either double a value when c.S is set or
 * multiply it by the shared factor c.U. Most I/O failures are logged through GameConfig.logger
 * when it is set, and the caller gets null or nothing back.
 */
package com.fs.game.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.fs.game.GameConfig;
import com.fs.game.screen.UiConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.ZipInputStream;

public final class GameUtils {

    /**
     * Created once by the static initializer below.
     */
    static final GameUtils instance;

    static {
        instance = new GameUtils();
    }

    /**
     * Gates debugLog output; the later static block sets it to false.
     */
    public static boolean debugEnabled;

    /**
     * Advances the shared seed as seed = seed * 67591 masked to 31 bits, so it stays non-negative
     * and fits an int, then maps it into the inclusive range [n, n2] by modulo. For n=1 and n2=6
     * the result is seed % 6 + 1, which is 1 to 6. Each call changes GameConfig.startTime, so
     * every caller draws from the same sequence. n2 must be at least n: equal bounds always return
     * n, and n2 = n - 1 makes the divisor zero.
     */
    public static int nextRandom(final int n, final int n2) {
        return (int)(GameConfig.startTime = (GameConfig.startTime * 67591L & 0x7FFFFFFFL)) % (n2 - n + 1) + n;
    }

    /**
     * Creates a transparent n4 x n5 ARGB bitmap, decodes resource n, and passes the decoded bitmap
     * with offsets and sizes clamped against the two sizes. Returns the result wrapped by j.a. A
     * missing or empty resource returns j.a(null) rather than null.
     */
    public static javax.microedition.lcdui.j loadBitmap(final int n, final int n2, final int n3, final int n4, final int n5) {
        final Bitmap mutable = Bitmap.createBitmap(n4, n5, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(mutable);
        final javax.microedition.lcdui.i graphics = new javax.microedition.lcdui.i(canvas);
        // Colour 0 leaves every pixel fully transparent, so areas the source does not reach stay
        // see-through.
        mutable.eraseColor(0);
        final byte[] resource = readResource(n);
        if (resource == null || resource.length == 0) {
            return javax.microedition.lcdui.j.a((Bitmap) null);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(resource, 0, resource.length);
        // Unless debug mode or c.S is set, the decoded image is halved in both dimensions, and the
        // offset math below works on the halved size.
        if (!GameConfig.debugMode && !javax.microedition.lcdui.c.S) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() >> 1, bitmap.getHeight() >> 1, true);
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        int n6 = 0;
        int n7 = 0;
        int n8 = n2;
        int n9 = n3;
        // A negative x offset becomes position 0, a shortened width and a start column of -n2. For
        // n2=-10, n4=100 and a width of 200, the values are n8=0, n6=min(200,90)=90 and n7=10. For
        // n2=30 they are n6=min(100,170)=100 and n7=0.
        if (n2 < 0) {
            n8 = 0;
            n6 = Math.min(width, n4 + n2);
            n7 = -n2;
        }
        else {
            n6 = Math.min(n4, width - n2);
        }
        int n10 = 0;
        int n11 = 0;
        // Same clamping for the vertical offset n3, using n5 and the bitmap height.
        if (n3 < 0) {
            n10 = Math.min(height, n5 + n3);
            n11 = -n3;
            n9 = 0;
        }
        else {
            n10 = Math.min(n5, height - n3);
            n11 = 0;
        }
        graphics.a(bitmap, n8, n9, n6, n10, n7, n11);
        return javax.microedition.lcdui.j.a(mutable);
    }

    /**
     * Replaces the file at pathname with all of b. An existing file is deleted; if the file is
     * absent, missing parent directories are created first. Every failure, including a null b, is
     * caught and logged, so callers get no signal.
     */
    public static void writeFile(final String pathname, final byte[] b) {
        try {
            final File file = new File(pathname);
            if (file.exists()) {
                file.delete();
            }
            else if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
            final DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(file));
            dataOutputStream.write(b, 0, b.length);
            dataOutputStream.close();
        }
        catch (Exception e) {
            if (GameConfig.logger != null) {
                GameConfig.logger.info(e.toString());
            }
        }
    }

    /**
     * Passes n to g.a, then passes g.c a rectangle at the origin whose two sizes are the
     * UiConstants values plus 10 each.
     */
    public static void setClipAndSize(final javax.microedition.lcdui.h g, final int n) {
        g.a(n);
        g.c(0, 0, UiConstants.colorLight + 10, UiConstants.colorDark + 10);
    }

    public static void drawImage(final javax.microedition.lcdui.h g, final javax.microedition.lcdui.j image, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        g.a(image, n, n2, n3, n4, n5, n6);
    }

    /**
     * The single factor n7 is passed twice, together with the fixed value 3.
     */
    public static void drawImageScaled(final javax.microedition.lcdui.h g, final javax.microedition.lcdui.j image, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final float n7) {
        g.a(image, n, n2, n3, n4, n5, n6, 3, n7, n7);
    }

    /**
     * Clamps the rectangle (n, n2, n3, n4) before passing it on. A negative origin moves to 0 and
     * loses its overhang from the size. Any part reaching past image.b() or image.c() is trimmed.
     * For n=-5, n3=20 and image.b()=100, the result is n11=0 and n9=15. For n=90 and n3=20, the
     * 10-pixel overhang leaves n9=10.
     */
    public static void drawImageClipped(final javax.microedition.lcdui.h g, final javax.microedition.lcdui.j image, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        int n9 = n3;
        int n10 = n4;
        int n11 = n;
        int n12 = n2;
        if (n < 0) {
            n9 -= -n;
            n11 = 0;
        }
        if (n2 < 0) {
            n10 -= -n2;
            n12 = 0;
        }
        final int n13 = n11 + n9 - image.b();
        final int n14 = n12 + n10 - image.c();
        if (n13 > 0) {
            n9 -= n13;
        }
        if (n14 > 0) {
            n10 -= n14;
        }
        // A rectangle clipped down to zero or less on either axis is skipped entirely.
        if (n9 <= 0 || n10 <= 0) {
            return;
        }
        g.a(image, n11, n12, n9, n10, n5, n6, n7, n8);
    }

    /**
     * Uses strict comparisons, so a point lying exactly on any edge counts as outside. For
     * example, x equal to n3 returns false.
     */
    public static boolean inRect(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        return n > n3 && n < n3 + n5 && n2 > n4 && n2 < n4 + n6;
    }

    /**
     * Reads the file named by resourceName(n) from the resource directory, decodes it with
     * Encrypter.once, and drops the first two bytes. Any exception returns null. This includes a
     * decoded result shorter than two bytes, which makes the array size negative.
     */
    public static byte[] readResource(final int n) {
        final String resourceName = resourceName(n);
        byte[] byteArray = null;
        try {
            final byte[] once = Encrypter.once(readFileBytes(resourceName));
            byteArray = new byte[once.length - 2];
            System.arraycopy(once, 2, byteArray, 0, byteArray.length);
        }
        catch (Exception e) {
            if (GameConfig.logger != null) {
                GameConfig.logger.info(e.toString());
            }
            byteArray = null;
        }
        return byteArray;
    }

    /**
     * Reads to end of stream in 10 KB chunks and skips zero-length reads. The stream is not closed
     * here; callers close it.
     */
    public static byte[] readStream(final InputStream inputStream) throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final byte[] array = new byte[10240];
        for (int read = inputStream.read(array); read >= 0; read = inputStream.read(array)) {
            if (read > 0) {
                byteArrayOutputStream.write(array, 0, read);
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Returns the uncompressed content of the first entry of an in-memory ZIP archive; any later
     * entries are ignored. It returns null when the archive has no entry or an IOException occurs.
     */
    public static byte[] unzip(final byte[] array) {
        byte[] byteArray = null;
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
            final ZipInputStream zipInputStream = new ZipInputStream(byteArrayInputStream);
            if (zipInputStream.getNextEntry() != null) {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final byte[] array2 = new byte[1024];
                while (true) {
                    final int read = zipInputStream.read(array2, 0, 1024);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(array2, 0, read);
                }
                byteArray = byteArrayOutputStream.toByteArray();
                byteArrayInputStream.close();
                zipInputStream.close();
                byteArrayOutputStream.close();
                return byteArray;
            }
            byteArrayInputStream.close();
            zipInputStream.close();
            return null;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the whole internal file s through GameConfig.display.openFileInput, without the decode
     * step that readResource applies. Returns null if the file cannot be opened or read. The
     * finally block closes the stream on both paths.
     */
    public static byte[] loadInternalFile(final String s) {
        byte[] array = null;
        FileInputStream openFileInput = null;
        try {
            openFileInput = GameConfig.display.openFileInput(s);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final byte[] array2 = new byte[1024];
            while (true) {
                final int read = openFileInput.read(array2);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(array2, 0, read);
            }
            array = byteArrayOutputStream.toByteArray();
        }
        catch (Exception e) {
            if (GameConfig.logger != null) {
                GameConfig.logger.info(e.toString());
            }
        }
        finally {
            if (openFileInput != null) {
                try {
                    openFileInput.close();
                }
                catch (IOException e) {
                    if (GameConfig.logger != null) {
                        GameConfig.logger.info(e.toString());
                    }
                }
            }
        }
        return array;
    }

    /* Splits at the separator and trims each part; null for a null or empty string. */
    public static String[] split(final String s, final char separator) {
        if (s == null) {
            return null;
        }
        final char[] chars = s.toCharArray();
        if (chars.length == 0) {
            return null;
        }
        // The part count is the number of separators plus one, unless the string ends with the
        // separator. A trailing separator therefore adds no empty last part: "a,b," gives 2 parts,
        // while "a,,b" gives 3 with an empty middle part.
        int count = 0;
        for (int i = 0; i < chars.length; ++i) {
            if (separator == chars[i]) {
                ++count;
            }
        }
        if (chars[chars.length - 1] != separator) {
            ++count;
        }
        if (count == 0) {
            return null;
        }
        final String[] parts = new String[count];
        int end = -1;
        // Each part starts just after the previous separator; once no separator remains, the rest
        // of the string is taken. A lone "," gives a single empty part.
        for (int i = 0; i < parts.length; ++i) {
            final int start = end + 1;
            end = s.indexOf(separator, end + 1);
            if (end == -1) {
                parts[i] = s.substring(start).trim();
            }
            else {
                parts[i] = s.substring(start, end).trim();
            }
        }
        return parts;
    }

    /**
     * Opens "fsres/" + str through c.W; the leading slash of the built path is always removed. The
     * bytes are then decoded and the first two dropped, as in readResource. Returns null when the
     * stream is absent or any step throws.
     */
    public static byte[] readAsset(final String str) {
        byte[] array = null;
        try {
            String string = "/fsres/" + str;
            if (string.startsWith("/")) {
                string = string.substring(1);
            }
            final InputStream open = javax.microedition.lcdui.c.W.open(string);
            if (open != null) {
                final byte[] once = Encrypter.once(readStream(open));
                final byte[] array2 = new byte[once.length - 2];
                System.arraycopy(once, 2, array2, 0, array2.length);
                open.close();
                array = array2;
            }
        }
        catch (Exception e) {
            if (GameConfig.logger != null) {
                GameConfig.logger.info(e.toString());
            }
        }
        return array;
    }

    /**
     * Zero-pads the id to at least four digits after "res": 7 gives "res0007", 835 gives
     * "res0835", and 12345 gives "res12345".
     */
    public static String resourceName(int id) {
        final String s = "res";
        String string = Integer.toString(id);
        while (string.length() < 4) {
            string = "0" + string;
        }
        return String.valueOf(s) + string;
    }

    /**
     * Writes b to the internal file s through GameConfig.display.openFileOutput with mode 0.
     * Failures are logged and swallowed.
     */
    public static void writeInternalFile(final String s, final byte[] b) {
        try {
            final FileOutputStream openFileOutput = GameConfig.display.openFileOutput(s, 0);
            openFileOutput.write(b, 0, b.length);
            openFileOutput.close();
        }
        catch (Exception e) {
            if (GameConfig.logger != null) {
                GameConfig.logger.info(e.toString());
            }
        }
    }

    /**
     * Counts the minus sign too, so -42 gives 3.
     */
    public static int digitCount(final int n) {
        return Integer.toString(n).length();
    }

    /**
     * Hashes the UTF-8 bytes with the standard "SHA" (SHA-1) digest and formats each byte as two
     * hex digits. The result is a 40-character lowercase string, or "" if hashing fails.
     */
    public static String sha1Hex(final String s) {
        String string = "";
        try {
            final MessageDigest instance = MessageDigest.getInstance("SHA");
            final byte[] digest = instance.digest(s.getBytes("UTF-8"));
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; ++i) {
                sb.append(String.format("%02X", digest[i]));
            }
            string = sb.toString();
            return string.toLowerCase();
        }
        catch (Exception e) {
            if (GameConfig.logger != null) {
                GameConfig.logger.info(e.toString());
            }
            return "";
        }
    }

    /**
     * Multiplies by the shared factor c.U and truncates toward zero; with a factor of 1.5, 7
     * becomes 10.
     */
    public static int scaleSize(int val) {
        return (int)(val * javax.microedition.lcdui.c.U);
    }

    /**
     * Forwards the arguments to g.a with 0 inserted as the second coordinate and as the last
     * argument.
     */
    public static void drawImageAtY(final javax.microedition.lcdui.h g, final javax.microedition.lcdui.j image, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        g.a(image, n, 0, n2, n3, n4, n5, n6, 0);
    }

    /**
     * Doubles the value when c.S is set. This is the same flag that stops loadBitmap from halving
     * decoded images.
     */
    public static int scaleForDevice(final int n) {
        if (javax.microedition.lcdui.c.S) {
            return n << 1;
        }
        return n;
    }

    /**
     * scale, scaleHeight, scaleForText and scalePosition all return scaleForDevice; scaleValue,
     * scalePrecise and scaleByWidth all return scaleSize.
     */
    public static int scale(final int n) {
        return scaleForDevice(n);
    }

    public static void drawRegion(final javax.microedition.lcdui.h g, final javax.microedition.lcdui.j image, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        drawImage(g, image, n, n2, n3, n4, n5, n6);
    }

    public static void fillScreen(final javax.microedition.lcdui.h g, final int n) {
        setClipAndSize(g, n);
    }

    public static String[] splitString(final String s, final char separator) {
        return split(s, separator);
    }

    /**
     * Returns null when the file is absent or reading fails, and closes the stream after a
     * successful read.
     */
    private static byte[] readFileBytes(final String name) {
        byte[] readStream = null;
        try {
            final InputStream inputStream = openFile(name);
            if (inputStream != null) {
                final byte[] data = readStream(inputStream);
                inputStream.close();
                readStream = data;
            }
        }
        catch (Exception e) {
            if (GameConfig.logger != null) {
                GameConfig.logger.info(e.toString());
            }
        }
        return readStream;
    }

    /**
     * The name is appended directly to GameConfig.resourceDir, so the path is only correct when
     * resourceDir ends with a separator.
     */
    private static InputStream openFile(final String name) {
        try {
            final File file = new File(GameConfig.resourceDir + name);
            if (file.exists()) {
                return (InputStream)new FileInputStream(file);
            }
            // A missing file is reported only through debugLog and yields null.
            debugLog("没有这个资源 fileName = " + name);
            return null;
        }
        catch (Exception e) {
            if (GameConfig.logger != null) {
                GameConfig.logger.info(e.toString());
            }
            return null;
        }
    }

    /**
     * Prints to standard output only while debugEnabled is true.
     */
    public static void debugLog(final String str) {
        if (GameUtils.debugEnabled) {
            System.out.println(str);
        }
    }

    static {
        GameUtils.debugEnabled = false;
    }

    public static int scaleValue(final int n) {
        return scaleSize(n);
    }

    public static int scalePrecise(final int n) {
        return scaleSize(n);
    }

    public static int scaleByWidth(final int n) {
        return scaleSize(n);
    }

    public static int scaleHeight(final int n) {
        return scaleForDevice(n);
    }

    /**
     * drawImageRegion and drawRegion both forward their arguments unchanged to drawImage.
     */
    public static void drawImageRegion(final javax.microedition.lcdui.h g, final javax.microedition.lcdui.j image, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        drawImage(g, image, n, n2, n3, n4, n5, n6);
    }

    public static int scaleForText(final int n) {
        return scaleForDevice(n);
    }

    public static int scalePosition(final int n) {
        return scaleForDevice(n);
    }
}
