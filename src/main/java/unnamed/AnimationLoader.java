/*
 * Reads a ".anu" animation resource into a new AnimationData, one section at a time in stream
 * order. It covers actions, frames, part sets, regions on image sheets, four blocks it reads and
 * drops, and extras. The region step scans the part data read earlier to learn which mirrored
 * copies each region needs. With DeviceInfo.sliceImages it cuts each region into its own images;
 * otherwise it keeps the sheets and their rectangles.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// ---------------------------------------------
// Animation Loader
// ---------------------------------------------
public final class AnimationLoader {

    public static AnimationData loadAnimation(String fileName, int[] oldPal, int[] newPal) {
        if (fileName == null || fileName.equals("")) {
            // Refuses null or empty names before any resource is opened.
            throw new IllegalArgumentException ("Image Loader cannot be null");
        }
        DataInputStream inputStream = null;
        short[] actions = null;
        short[] frames = null;
        short[] parts = null;
        short[] frameCoords = null;
        short[] extras = null;
        short[] frameParts = null;
        short[] listRegionStart = null;
        short[][][] frameRects = null;
        AnimationData animData = new AnimationData();
        // Opens "/av/<name>.anu"; sheets are read from "/av/image/<name>" with the list number
        // from 1, such as "bullet1.png".
        inputStream = new DataInputStream(
            new String().getClass().getResourceAsStream(
                new StringBuffer().append("/av/")
                    .append(fileName).append(".anu").toString()));
        try {
            // Header, not used
            inputStream.readShort();
            inputStream.readUTF();
            int id, i;
            byte actionCount;
            short frameCount;
            { // Actions
            	actionCount = inputStream.readByte();
                // Two shorts per action, first and last frame, matching setAction's lookup.
                actions = new short[actionCount << 1];
                for (i = 0; i < actionCount; i++) {
                    actions[(i << 1) + 0] = inputStream.readShort(); // First frame
                    actions[(i << 1) + 1] = inputStream.readShort(); // Last frame
                }
            }
            { // Frames
            	frameCount = inputStream.readShort();
                // Four slots per frame; only slot 0, the part set, is read by AnimatedSprite.
                frames = new short[frameCount << 2];
                for (i = 0; i < frameCount; i++) {
                    frames[(i << 2) + 0] = inputStream.readShort(); // Frame part set index
                    frames[(i << 2) + 1] = inputStream.readByte();
                    frames[(i << 2) + 2] = inputStream.readShort();
                    frames[(i << 2) + 3] = inputStream.readShort();
                }  
            }
            int x, y, w, h;
            short frameIdx;
            { // Frame parts
            	i = inputStream.readShort();
                // The first short is the total length of parts, so shifting it by two gives the
                // box count used by the region scan below.
                id = i >> 2;
                parts = new short[i];
                i = inputStream.readShort();
                frameIdx = 0;
                frameParts = new short[i << 1];
                for (int part = 0; part < i; part++) {
                    int offset = part << 1;
                    // Each set stores its first and last index in parts: a set of 2 boxes starting
                    // at 0 stores 0 and 7.
                    frameParts[offset + 0] = frameIdx;
                    int boxCount = inputStream.readShort();
                    for (int box = 0; box < boxCount; box++) {
                        parts[frameIdx++] =inputStream.readShort(); // Part index
                        parts[frameIdx++] = inputStream.readShort(); // Offset x
                        parts[frameIdx++] =inputStream.readShort(); // Offset y
                        parts[frameIdx++] = inputStream.readByte();  // Image index & flip
                    }
                    frameParts[offset + 1] = (short)(frameIdx - 1);
                }
            }
            { // Frame coords
            	int coordCount = inputStream.readShort();
            	i = inputStream.readByte();
                if (!DeviceInfo.sliceImages)
                    animData.images = new Image[i];
                frameCoords = new short[coordCount << 2];
                frameIdx = 0;
                listRegionStart = new short[i];
                int f, imgIndex = 0;
                for (int list = 0; list < i; list++) {
                    // Regions are numbered across all lists: lists of 5 and 3 regions start at 0
                    // and 5, so part index 6 in list 1 is region 1.
                    listRegionStart[list] = (short)imgIndex;
                    int listSize = inputStream.readShort();
                    short[][] coords = null;
                    Image[][] temp = new Image[listSize][];
                    Image image = null;
                    for (f = 0; f < listSize; f++) {
                        x = frameCoords[frameIdx++] = inputStream.readShort();
                        y = frameCoords[frameIdx++] = inputStream.readShort();
                        w = frameCoords[frameIdx++] = inputStream.readShort();
                        h = frameCoords[frameIdx++] = inputStream.readShort();
                        byte flags = 0;
                        // Collect the transforms used on this region
                        for (int part = 0; part < id; part++) {
                            short pimg = parts[(part << 2) + 0],
                                pattr = parts[(part << 2) + 3];
                            byte plist = (byte)((pattr & 0xF8) >> 3);
                            int region = pimg - listRegionStart[plist];
                            if ((region == f) && ((pattr & 1) == 0)
                                    && (plist == list))
                                flags |= (byte)(pattr & 7);
                        }
                        if (DeviceInfo.sliceImages) {
                            // flip 1 or 3 builds the mirrored copy and 2 or 3 the 180-degree copy;
                            // unused slots stay null.
                            byte flip = (byte)(flags >> 1);
                            Image sheet = (newPal != null) ?
                                MathUtil.loadPaletteImage(
    (new StringBuffer().append("/av/image/")).append(fileName)
        .append(list + 1).append(".png").toString(), oldPal, newPal)
                                :
                                ResourceLoader.loadImage(
    (new StringBuffer().append("/av/image/")).append(fileName)
        .append(list + 1).append(".png").toString());
                            temp[f] = new Image[]{
                                Image.createImage(sheet, x, y, w, h, Sprite.TRANS_NONE),// Real Size
                                (flip == 1 || flip == 3) ?
                                    Image.createImage(sheet, x, y, w, h, Sprite.TRANS_MIRROR)// Flip X
                                    : null,
                                (flip == 2 || flip == 3) ?
                                    Image.createImage(sheet, x, y, w, h, Sprite.TRANS_MIRROR_ROT180)// Flip Y
                                    : null
                            };
                        }
                        else {
                            image = (newPal != null) ?
                                MathUtil.loadPaletteImage(
    (new StringBuffer().append("/av/image/")).append(fileName)
        .append(list + 1).append(".png").toString(), oldPal, newPal)
                                :
                                ResourceLoader.loadImage(
    (new StringBuffer().append("/av/image/")).append(fileName)
        .append(list + 1).append(".png").toString());
                            // Each region keeps its rectangle, and the list keeps the last sheet
                            // loaded.
                            coords = MathUtil.appendRect(coords,
                                new short[] {
                                    (short)x, (short)y, (short)w, (short)h
                                }
                            );
                        }
                    }
                    // Running total that gives the next list's start.
                    imgIndex += temp.length;
                    if (DeviceInfo.sliceImages) {
                        animData.imageGroups.addElement(temp);
                    }
                    else {
                        frameRects = MathUtil.appendRectGroup(frameRects, coords);
                        animData.images[list] = image;
                    }
                }
            }
            { // Skipped block 1 (read and discarded)

            	// These blocks are still read so the stream reaches the extras section.
            	i = inputStream.readShort();
                int[] collideData = new int[i * 5];
                for (id = 0; id < i; id++) {
                    collideData[id * 5] = inputStream.readShort();
                    collideData[id * 5 + 1] = inputStream.readShort();
                    collideData[id * 5 + 2] = inputStream.readShort();
                    collideData[id * 5 + 3] = inputStream.readShort();
                    collideData[id * 5 + 4] = inputStream.readInt();
                }
            }
            { // Skipped block 2 (read and discarded)
            	i = inputStream.readShort();
                int[] collideData = new int[i * 3];
                for (id = 0; id < i; id++) {
                    collideData[id * 3] = inputStream.readShort();
                    collideData[id * 3 + 1] = inputStream.readShort();
                    collideData[id * 3 + 2] = inputStream.readInt();
                }
            }
            { // Skipped block 3 (read and discarded)
            	i = inputStream.readShort();
                int[] collideData = new int[i * 3];
                for (id = 0; id < i; id++) {
                    collideData[id * 3] = inputStream.readShort();
                    collideData[id * 3 + 1] = inputStream.readShort();
                    collideData[id * 3 + 2] = inputStream.readInt();
                }
            }
            { 
            	// Skipped block 4 (read and discarded)
            	i = inputStream.readShort();
                int[] collideData = new int[i * 5];
                for (id = 0; id < i; id++) {
                    collideData[id * 5] = inputStream.readShort();
                    collideData[id * 5 + 1] = inputStream.readShort();
                    collideData[id * 5 + 2] = inputStream.readShort();
                    collideData[id * 5 + 3] = inputStream.readShort();
                    collideData[id * 5 + 4] = inputStream.readInt();
                }
            }
            { // Extras

            	i = inputStream.readShort();
                // Pairs of shorts; AnimatedSprite only checks that the array exists.
                extras = new short[i << 1];
                for (id = 0; id < i; id++) {
                    extras[id * 2] = inputStream.readShort();
                    extras[id * 2 + 1] = inputStream.readShort();
                }
            }
            inputStream.close();
        }
        catch (IOException e) {
            // The trace is printed and the arrays read so far are still returned; sections not
            // reached stay null.
            e.printStackTrace();
        }
        animData.actions = actions;
        animData.frames = frames;
        animData.frameParts = frameParts;
        animData.parts = parts;
        animData.frameCoords = frameCoords;
        animData.extras = extras;
        animData.listRegionStart = listRegionStart;
        animData.frameRects = frameRects;
        return animData;
    }
   
}
