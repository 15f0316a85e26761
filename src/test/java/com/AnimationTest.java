/*
 * Checks the shipped animation files through AnimatedSprite: frames step and draw in the right
 * place, mirrored and sliced drawing work, recoloured PNG sheets stay valid, and bad names are
 * refused. Each drawing check paints one sprite at (100, 100) on a fresh white image and samples
 * corners and the pixels just outside a 40x40 box. The phone is started once before any test, and
 * the global slice flag is always restored.
 */
package com;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.zip.CRC32;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;
import unnamed.*;

/** Issue 3: the shipped .anu files loaded, stepped and drawn in both modes; recoloured sheets. */
public class AnimationTest {

    /**
     * RGB values with alpha removed, as rgb() returns them.
     */
    static final int WHITE = 0xFFFFFF, YELLOW = 0xFFFF00, ORANGE = 0xFF8000, RED = 0xFF0000;

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    static int rgb(Image img, int x, int y) {
        int[] px = new int[1];
        img.getRGB(px, 0, 1, x, y, 1, 1);
        // The mask drops alpha so pixels compare with the plain RGB constants.
        return px[0] & 0xFFFFFF;
    }

    // Paints s at (100, 100) on white; its 40x40 region must fill (80, top)..(119, top + 39) in
    // the colour returned, and nothing around it.
    static int box(AnimatedSprite s, int top) {
        Image img = Image.createImage(240, 320);
        s.x = 100;
        s.y = 100;
        s.paint(img.getGraphics());
        // Frame offsets give the box: offset (-20, -28) puts the top-left at (80, 72), and (-20,
        // -30) at (80, 70).
        int c = rgb(img, 80, top);
        assertEquals(c, rgb(img, 119, top + 39));
        // Pairs of (x, y) just outside each side: left column 79, right column 120, the row above
        // and the row below.
        int[] out = {79, top, 120, top + 39, 80, top - 1, 119, top + 40};
        for (int i = 0; i < out.length; i += 2) {
            assertEquals(WHITE, rgb(img, out[i], out[i + 1]));
        }
        return c;
    }

    @Test
    public void spriteStepsThroughTheFramesOfItsFileAndDrawsThem() {
        // player.anu: 8 actions of 2 frames; frame 0 at (-20, -28), frame 1 at (-20, -30).
        AnimatedSprite s = MathUtil.createSprite("player", 0, 0, 0, 0);
        assertEquals(2, s.getFrameCount());
        assertEquals(YELLOW, box(s, 72));
        // With looping on, two advances from frame 0 go 0, 1, 0.
        s.advanceFrame(true);
        assertEquals(YELLOW, box(s, 70));
        s.advanceFrame(true);
        assertEquals(0, s.getFrame());
        // Rewinding from frame 0 wraps back to frame 1, so the box top is 70 again.
        s.rewindFrame(true, true);
        assertEquals(YELLOW, box(s, 70));
        // Actions 4-7 draw from the second sheet; action 6 mirrors its part (attribute 10).
        s.setAction(6);
        s.setFrame(0);
        assertEquals(ORANGE, box(s, 72));
        s.setAction(2);
        s.setFrame(1);
        assertEquals(YELLOW, box(s, 70));
        s.setFrame(0);
        s.advanceFrame(false); // a one-shot run stops on its last frame
        s.advanceFrame(false);
        assertEquals(1, s.getFrame());
    }

    @Test
    public void sliceModeCutsEachRegionAndItsMirrorAndDrawsThem() {
        // The slice flag is global, so the finally block resets it for the other tests.
        DeviceInfo.sliceImages = true;
        try {
            // Unlike ResourceLoader's cached load, a palette load (here a no-op) reads afresh.
            AnimatedSprite s = new AnimatedSprite();
            s.load("player", 0, new int[0], new int[0]);
            s.setAction(6); // second list, mirrored
            s.setFrame(0);
            assertEquals(ORANGE, box(s, 72));
            s.setAction(2); // first list, mirrored
            s.setFrame(1);
            assertEquals(YELLOW, box(s, 70));
        } finally {
            DeviceInfo.sliceImages = false;
        }
    }

    static int int32(byte[] b, int at) {
        // Reads a big-endian 32-bit value, the byte order of PNG chunk fields.
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | b[at + 3] & 0xFF;
    }

    @Test
    public void recolouredSheetDrawsInItsNewColourFromAValidPng() throws Exception {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/av/image/patroller1.png"));
        byte[] png = new byte[in.available()];
        in.readFully(png);
        png = PngColorSwapper.recolor(png, new int[] {RED}, new int[] {0x3366CC});
        // Starts after the 8-byte PNG signature.
        int at = 8;
        while (!new String(png, at + 4, 4, "US-ASCII").equals("PLTE")) {
            // Each chunk takes 4 length bytes, 4 type bytes, the data and a 4-byte CRC, hence 12
            // plus its length.
            at += 12 + int32(png, at);
        }
        CRC32 crc = new CRC32();
        // The CRC covers the type and the data: 4 + length bytes from at + 4.
        crc.update(png, at + 4, 4 + int32(png, at));
        // The stored CRC follows the data, at at + 8 + length; a match shows the palette's
        // checksum was rewritten.
        assertEquals((int) crc.getValue(), int32(png, at + 8 + int32(png, at)));
        assertEquals(0x3366CC, rgb(Image.createImage(png, 0, png.length), 0, 0));
        // Patrollers: palStart 0 is the plain sheet, each positive palStart its own colour.
        assertEquals(RED, box(MathUtil.createSprite("patroller", 0, 0, 0, 0), 72));
        int one = box(MathUtil.createSprite("patroller", 1, 0, 0, 0), 72);
        int two = box(MathUtil.createSprite("patroller", 2, 0, 0, 0), 72);
        assertTrue(one != RED && two != RED && one != two);
    }

    @Test
    public void nullOrEmptyNameIsRefused() {
        String[] names = {null, ""};
        // i runs 0 to 3, so each name is tried with palStart 0 (i / 2 = 0) and palStart 1.
        for (int i = 0; i < 4; i++) {
            try {
                MathUtil.createSprite(names[i % 2], i / 2, 0, 0, 0);
                fail(names[i % 2] + ", palStart " + i / 2);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
