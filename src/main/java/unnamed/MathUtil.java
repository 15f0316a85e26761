/*
 * Static helpers used across the game. Arrays here grow by copying into a new array one slot
 * longer, and null stands for an empty list, so callers keep the returned array and pass null to
 * start one. Text resources are read as UTF-8 and cut into tables by tag and separator. Boxes are
 * x, y, w, h; hitTest counts touching edges while rectsOverlap needs a shared pixel.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: key lists, box tests, sprites, resources, tables, random numbers and arrays
 * that grow by one slot a call.
 */
public final class MathUtil {

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Leaves two pixels between lines of the small system font.
     */
    public static int lineSpacing = font.getHeight() + 2;
    /**
     * Seeded from the clock, so each run gets different numbers.
     */
    private static Random random = new Random(System.currentTimeMillis());
    // The colour that recoloured sheets are drawn in, and the colours that palStart 1, 2, ... pick.
    private static final int[] SHEET_COLOUR = {0xFF0000};
    /**
     * palStart indexes this table modulo its length: 1 picks 0x00E0E0, and 4 wraps back to
     * 0xFF0000.
     */
    private static final int[] COLOURS = {0xFF0000, 0x00E0E0, 0xFF80C0, 0xFFA000};

    public static boolean containsKey(int[] keys, int key) {
        for (int i = 0; keys != null && i < keys.length; i++) {
            if (keys[i] == key) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does not check for duplicates; removeKey drops every copy.
     */
    public static int[] addKey(int[] keys, int key) {
        return appendValue(keys, key);
    }

    /**
     * Null once the last key is gone.
     */
    public static int[] removeKey(int[] keys, int key) {
        int[] arr = null;
        for (int i = 0; keys != null && i < keys.length; i++) {
            // Every slot equal to key goes, not just the first.
            if (keys[i] != key) {
                arr = appendValue(arr, keys[i]);
            }
        }
        return arr;
    }

    /**
     * Whether box (px, py, pw, ph) touches box (x, y, w, h), edges included; pw = ph = 0 tests a
     * point.
     */
    public static boolean hitTest(int x, int y, int w, int h, int px, int py, int pw, int ph) {
        // Edges count: a box at x 0 with w 10 and a point at x 10 touch, since 10 <= 0 + 10.
        return px + pw >= x && px <= x + w && py + ph >= y && py <= y + h;
    }

    /**
     * Whether two x, y, w, h boxes share at least one pixel.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The tests are strict: boxes at x 0 with w 10 and at x 10 with w 5 do not overlap, since
        // 10 < 10 fails.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public static boolean rectsOverlap(short[] a, short[] b) {
        // A null box never overlaps anything.
        if (a == null || b == null) {
            return false;
        }
        return rectsOverlap(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
    }

    public static boolean intersects(short[] a, short[] b) {
        return rectsOverlap(a, b);
    }

    /**
     * palStart 0 uses the shared plain animation; a positive palStart recolours the sheet.
     */
    public static AnimatedSprite createSprite(String anim, int palStart, int action, int x, int y) {
        AnimatedSprite sprite = new AnimatedSprite();
        if (palStart > 0) {
            sprite.load(anim, palStart, SHEET_COLOUR, new int[] {COLOURS[palStart % COLOURS.length]});
        } else {
            sprite.load(anim, palStart, null, null);
        }
        sprite.setAction(action);
        sprite.setFrame(0);
        // Positions are cut to short, so they must stay within -32768 to 32767.
        sprite.x = (short) x;
        sprite.y = (short) y;
        return sprite;
    }

    public static Image loadPaletteImage(String path, int[] oldPal, int[] newPal) {
        try {
            byte[] data = PngColorSwapper.recolor(readBytes(path), oldPal, newPal);
            // Any failure in reading, recolouring or decoding is printed and gives null.
            return Image.createImage(data, 0, data.length);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static byte[] readBytes(String path) throws java.io.IOException {
        InputStream in = MathUtil.class.getResourceAsStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        // Stops at the first read that returns 0 or -1; a missing resource gives a null stream,
        // which fails here and is caught by readText and loadPaletteImage.
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static String readText(String path) {
        try {
            // Null on any failure.
            return new String(readBytes(path), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The rows between startTag and endTag, each split by separator; rows end at rowSeparator,
     * or at a line break when it is null. Empty rows are left out.
     */
    public static String[][] splitTable(String text, String startTag, String endTag, String rowSeparator, String separator) {
        // The text starts just after the first startTag and ends at the first endTag after it;
        // both tags must be present, or indexOf gives -1 and substring throws.
        int start = text.indexOf(startTag) + startTag.length();
        String[] rows = split(text.substring(start, text.indexOf(endTag, start)), rowSeparator == null ? "\n" : rowSeparator);
        Vector table = new Vector();
        for (int i = 0; i < rows.length; i++) {
            // Rows are trimmed, so a carriage return before the line break and any indent are
            // dropped, and blank rows are skipped.
            String row = rows[i].trim();
            if (row.length() > 0) {
                table.addElement(split(row, separator));
            }
        }
        String[][] result = new String[table.size()][];
        table.copyInto(result);
        return result;
    }

    private static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int from = 0;
        // Each piece is trimmed; separators side by side give an empty piece ("a\t\tb" gives "a",
        // "", "b"), and text with no separator gives a single piece.
        for (int at = text.indexOf(separator); at >= 0; at = text.indexOf(separator, from)) {
            parts.addElement(text.substring(from, at).trim());
            from = at + separator.length();
        }
        parts.addElement(text.substring(from).trim());
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static short parseShort(String text) {
        return (short) Integer.parseInt(text.trim());
    }

    public static byte parseByte(String text) {
        return (byte) Integer.parseInt(text.trim());
    }

    /**
     * Both ends included.
     */
    public static int randomInRange(int min, int max) {
        // nextInt() >>> 1 is never negative, so the remainder lies in 0 to max - min:
        // randomInRange(2, 4) gives 2, 3 or 4.
        return min + (random.nextInt() >>> 1) % (max - min + 1);
    }

    public static int randomBetween(int min, int max) {
        return randomInRange(min, max);
    }

    public static short[][] appendRect(short[][] rects, short[] rect) {
        // null counts as empty, so appendRect(null, r) gives a one-slot array.
        short[][] arr = new short[rects == null ? 1 : rects.length + 1][];
        if (rects != null) {
            System.arraycopy(rects, 0, arr, 0, rects.length);
        }
        // The given array itself is stored, so later changes to it show up here.
        arr[arr.length - 1] = rect;
        return arr;
    }

    public static short[][][] appendRectGroup(short[][][] groups, short[][] group) {
        short[][][] arr = new short[groups == null ? 1 : groups.length + 1][][];
        if (groups != null) {
            System.arraycopy(groups, 0, arr, 0, groups.length);
        }
        arr[arr.length - 1] = group;
        return arr;
    }

    public static int[] appendValue(int[] values, int value) {
        int[] arr = new int[values == null ? 1 : values.length + 1];
        if (values != null) {
            System.arraycopy(values, 0, arr, 0, values.length);
        }
        arr[arr.length - 1] = value;
        return arr;
    }

    public static byte[] appendByte(byte[] values, byte value) {
        byte[] arr = new byte[values == null ? 1 : values.length + 1];
        if (values != null) {
            System.arraycopy(values, 0, arr, 0, values.length);
        }
        arr[arr.length - 1] = value;
        return arr;
    }

    /**
     * Drops the first slot holding value; null once empty.
     */
    public static byte[] removeValue(byte[] values, int value) {
        byte[] arr = null;
        boolean removed = false;
        for (int i = 0; values != null && i < values.length; i++) {
            // removed lets only the first match go: removing 3 from {3, 1, 3} gives {1, 3}.
            if (values[i] == value && !removed) {
                removed = true;
            } else {
                arr = appendByte(arr, values[i]);
            }
        }
        return arr;
    }
}
