/*
 * Plays one action of loaded AnimationData. setAction picks a range of frames, and setFrame,
 * advanceFrame and rewindFrame move within it, mapping the frame to a part set. paint draws each
 * part of that set, from pre-sliced images or from sheet regions depending on
 * DeviceInfo.sliceImages. load and then setAction must run before any stepping or painting, since
 * those steps read data and the range.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite {

    private AnimationData data;
    private int action;
    private int frameCount;
    /**
     * Frame relative to the action's first frame.
     */
    private int frame;
    /**
     * Part set drawn by paint, looked up by setFrame.
     */
    private int frameIndex;
    public short x;
    public short y;  
    /**
     * Becomes a 14-by-14 box around the origin when a part's attribute is 0xF and extras exist; a
     * change of action clears it.
     */
    private short[] clip;
    private byte flip;
    public boolean visible;

    public final void load(String animName, int palStart, int[] oldPal, int[] newPal) {
        visible = true;
        flip = 0;
        if (newPal != null) {
            data = AnimationLoader
                .loadAnimation(animName, oldPal, newPal);
        }
        else {
            // Without a new palette, animations come from ResourceLoader instead of
            // AnimationLoader.
            data = ResourceLoader.loadAnimation(animName, 0);
        }
    }

    // SET ACTION
    public final void setAction(int actionID) {
        if (action != actionID) {
            clip = null;
        }
        action = actionID;
        // actions holds first and last frame pairs, so an action spanning frames 4 to 7 yields 4
        // frames; the current frame is kept, and callers reset it with setFrame.
        int offset = (action << 1);
        if (data.actions !=
                        null && offset < data.actions.length) {
            frameCount = data.actions[offset + 1] -
                            data.actions[offset + 0] + 1;
        }
        else {
            System.out.println("Current animation action does not exist");
        }
    }

    // GET FRAME COUNT
    public final int getFrameCount() {
        return frameCount;
    }

    // GET CURRENT FRAME
    public final int getFrame() {
        return frame;
    }

    // SET FRAME
    public final void setFrame(int index) {
        frame = index;
        // Adds the action's first frame: frame 3 of an action starting at 10 reads the part set
        // from frames[52].
        int frameElement = frame + data.actions[action << 1];
        frameIndex = data.frames[(frameElement << 2)];
    }

    // FRAME ADVANCE (repeat or not)
    public final void advanceFrame(boolean repeat) {
        // With repeat false, the frame moves on up to the last one and stays there.
        if (repeat) {
            // With 4 frames, frame 3 wraps to 0.
            if (frame >= frameCount - 1) {
                frame = 0;
            }
            else {
                frame++;
            }
        }
        else if (frame < frameCount - 1) {
            frame++;
        }
        setFrame(frame);
    }

    // FRAME REWIND (always wraps)
    public final void rewindFrame(boolean repeat, boolean startAtLast) {
        if (frame > 0) {
            frame--;
        }
        else {
            // Frame 0 wraps to frameCount - 1.
            frame = frameCount - 1;
        }
        setFrame(frame);
    }

    // SPRITE RENDERER
    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        int offset = (frameIndex << 1);
        // frameParts gives the first and last used index into parts, four values per part, so an
        // empty set never enters the loop.
        int partIndex = data.frameParts[offset + 0],
            partEnd = data.frameParts[offset + 1];
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        short i;
        while (partIndex < partEnd) {
            int index = data.parts[partIndex++],
                x = data.parts[partIndex++],
                y = data.parts[partIndex++],
                attr = (byte)data.parts[partIndex++];
            if (data.extras != null && attr == 0xF && clip == null) {
                clip = new short[] {-7, -7, 14, 14};
            }
            // Parts with bit 0 set are skipped; for a drawn part, transforms 0 to 2 pick none, a
            // horizontal mirror or a 180-degree mirror.
            if ((attr & 1) == 0) {
                // Bits 3-7 select the image, bits 1-2 the transform
                int list = (byte)((attr & 0xF8) >> 3);
                byte transform = (byte)((0x7 & attr) >> 1);
                // frameCoords keeps x, y, w and h per region; this reads w and h.
                int coord = (index << 2) + 2;
                short w = data.frameCoords[coord++],
                    h = data.frameCoords[coord++];
                if (flip == 1) {
                    x = -x - w;
                }
                else if (flip == 2) {
                    y = -y - h;
                }
                // Sliced images are indexed by region within the list and by transform slot.
                if (DeviceInfo.sliceImages) {
                    Image image = null;
                    if (transform == 0) {
                        image = ((Image[][])data.imageGroups
                            .elementAt(list))[index
                                - data.listRegionStart[list]][0];
                    }
                    else if (transform == 1) {
                        image = ((Image[][])data.imageGroups
                            .elementAt(list))[index
                                - data.listRegionStart[list]][1];
                    }
                    else if (transform == 2) {
                        image = ((Image[][])data.imageGroups
                            .elementAt(list))[index
                                - data.listRegionStart[list]][2];
                    }
                    g.drawImage(image, x + this.x,
                        y + this.y, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    x += this.x;
                    y += this.y;
                    int region = index;
                    // Subtracts the sizes of earlier lists to get the index within that list, the
                    // same as subtracting listRegionStart.
                    if (list > 0)
                        for (i = 0; i < list; i++)
                            region -= data.frameRects[i].length;
                    short[] rect =
                        data.frameRects[list][region];
                    if (transform == 0) {
                        g.drawRegion(data.images[list],
                            rect[0],  // X
                            rect[1],  // Y
                            rect[2],  // W
                            rect[3],  // H
                            Sprite.TRANS_NONE,
                            x,
                            y, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (transform == 1) {    // Flip h
                        g.drawRegion(data.images[list],
                            rect[0],  // X
                            rect[1],  // Y
                            rect[2],  // W
                            rect[3],  // H
                            Sprite.TRANS_MIRROR,
                            x,
                            y, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (transform == 2) {    // Flip v
                        g.drawRegion(data.images[list],
                            rect[0],  // X
                            rect[1],  // Y
                            rect[2],  // W
                            rect[3],  // H
                            Sprite.TRANS_MIRROR_ROT180,
                            x,
                            y, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
                // Restores the clip read before the loop after every part.
                g.setClip(
                    clipX,
                    clipY,
                    clipW,
                    clipH);
        }

    }
   
}
