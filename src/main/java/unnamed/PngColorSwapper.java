/*
 * Recolours a palette PNG held in a byte array. It scans for the PLTE chunk before any IDAT, swaps
 * matching RGB palette entries, then recomputes that chunk's CRC-32 with a table built once in the
 * static initializer. The array passed in is itself changed and returned.
 */
package unnamed;

public final class PngColorSwapper {
    /**
     * Lookup table for byte-at-a-time CRC-32, indexed by the low byte of the running value.
     */
    private static int[] crcTable;

    static {
        PngColorSwapper.crcTable = new int[256];
        for (int n = 0; n < 256; ++n) {
            int h = n;
            for (int k = 0; k < 8; ++k) {
                if ((h & 0x1) == 0x1) {
                    // The reflected CRC-32 polynomial, the checksum PNG chunks carry.
                    h = 0xEDB88320 ^ h >>> 1;
                }
                else {
                    h >>>= 1;
                }
                // Written on every bit step, so the value that stays is the one after the eighth
                // shift.
                PngColorSwapper.crcTable[n] = h;
            }
        }
    }

    /**
     * Colours are 0xRRGGBB ints; mainColorHex[i] maps to replaceColorHex[i], or to the last
     * replacement when there are fewer replacements. replaceColorHex must hold at least one
     * colour, or the indexing throws.
     */
    public static byte[] recolor(byte[] pic, int[] mainColorHex, int[] replaceColorHex) {
        if (pic == null || replaceColorHex == null) {
            return null;
        }
        // An alias, not a copy, so pic is edited in place.
        byte[] data = pic;
        int[] range = null;
        if (pic != null) {
            // Find the PLTE chunk (start of its data and its length); stop at IDAT
            final String[] plteHex = { "50", "4c", "54", "45" };
            final String[] idatHex = { "49", "44", "41", "54" };
            int tagIndex = 0;
            for (int j = 0; j < pic.length; ++j) {
                // Bytes are sign-extended, so only bytes below 0x80 can match these two-digit
                // strings; one counter tracks either tag, and a mismatch resets it without
                // retesting that byte.
                if (Integer.toHexString(pic[j]).equals(plteHex[tagIndex])) {
                    ++tagIndex;
                    if (tagIndex < 4) {
                        continue;
                    }
                    // s is the first data byte and the big-endian length is the four bytes before
                    // the type: for a PLTE right after IHDR, the type is at 37..40, s is 41 and
                    // the length is read from 33..36.
                    final int s = j + 1;
                    final int l = ((pic[s - 4 - 4] & 0xFF) << 24) + ((pic[s - 4 - 3] & 0xFF) << 16) + ((pic[s - 4 - 2] & 0xFF) << 8) + (pic[s - 4 - 1] & 0xFF);
                    range = new int[] { s, l };
                    break;
                }
                else if (Integer.toHexString(pic[j]).equals(idatHex[tagIndex])) {
                    ++tagIndex;
                    if (tagIndex < 4) {
                        continue;
                    }
                    // IDAT came first, so range stays null and the bytes come back unchanged.
                    break;
                }
                else {
                    if (tagIndex == 0) {
                        continue;
                    }
                    tagIndex = 0;
                }
            }
        }
        if (range != null) {
            // Each palette entry is three bytes: red, green, blue.
            for (int k = range[0]; k < range[0] + range[1]; k += 3) {
                if (mainColorHex != null) {
                    for (int i = 0; i < mainColorHex.length; ++i) {
                        // Byte casts keep the low eight bits: 0x12AB34 gives red 0x12, green 0xAB,
                        // blue 0x34.
                        byte red = (byte)(mainColorHex[i] >> 16);
                        byte green = (byte)(mainColorHex[i] >> 8);
                        byte blue = (byte)mainColorHex[i];
                        byte newRed;
                        byte newGreen;
                        byte newBlue;
                        if (i < replaceColorHex.length) {
                            newRed = (byte)(replaceColorHex[i] >> 16);
                            newGreen = (byte)(replaceColorHex[i] >> 8);
                            newBlue = (byte)replaceColorHex[i];
                        }
                        else {
                            newRed = (byte)(replaceColorHex[replaceColorHex.length - 1] >> 16);
                            newGreen = (byte)(replaceColorHex[replaceColorHex.length - 1] >> 8);
                            newBlue = (byte)replaceColorHex[replaceColorHex.length - 1];
                        }
                        if (data[k] == red && data[k + 1] == green && data[k + 2] == blue) {
                            data[k] = newRed;
                            data[k + 1] = newGreen;
                            data[k + 2] = newBlue;
                            // Only the first matching main colour is applied to an entry.
                            break;
                        }
                    }
                }
                else {
                    // With no main colours, every entry becomes the first replacement.
                    byte newRed = (byte)(replaceColorHex[0] >> 16);
                    byte newGreen = (byte)(replaceColorHex[0] >> 8);
                    byte newBlue = (byte)replaceColorHex[0];
                    data[k] = newRed;
                    data[k + 1] = newGreen;
                    data[k + 2] = newBlue;
                }
            }
            // Recompute the chunk CRC over type and data, written big-endian after the data
            final int offset = range[0] - 4;
            int len = range[1] + 4;
            // Starting from all ones and inverting at the end gives the standard CRC-32 value.
            int c = -1;
            for (int i = 0; i < len; ++i) {
                c = PngColorSwapper.crcTable[(c ^ data[offset + i]) & 0xFF] ^ c >>> 8;
            }
            c = ~c;
            // The CRC field starts at index s+l, so its low byte lands at s+l+3.
            data[range[0] - 1 + range[1] + 4] = (byte)c;
            data[range[0] - 1 + range[1] + 3] = (byte)(c >>> 8);
            data[range[0] - 1 + range[1] + 2] = (byte)(c >>> 16);
            data[range[0] - 1 + range[1] + 1] = (byte)(c >> 24);
        }
        return data;
    }

}
