/*
 * Holds the data of one animation as plain public arrays: actions, frames, parts, coordinates, and
 * the images they are drawn from, kept either as whole sheets or as sliced image groups.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The arrays of one .anu file as AnimationLoader reads them.
 */
public final class AnimationData {

    public short[] actions;
    public short[] frames;
    public short[] frameParts;
    public short[] parts;
    public short[] frameCoords;
    public short[] extras;
    public short[] listRegionStart;
    // One sheet per image list, drawn with drawRegion.
    public short[][][] frameRects;
    public Image[] images;
    // Slice mode: one Image[region][transform] per image list.
    public Vector imageGroups = new Vector();
}
