/*
 * Loads images and animation data from resources; images are read fresh on every call, and
 * animations are loaded once and then shared from a name-keyed table.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

    /**
     * Keyed by animation name; entries are never removed, so a loaded animation stays for the life
     * of the class.
     */
    private static Hashtable animations = new Hashtable();

    /**
     * Returns null when the image cannot be read.
     */
    public static Image loadImage(String path) {
        try {
            // Any failure is printed and turned into null, so callers must check the result.
            return Image.createImage(path);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Each animation is read once and kept by name, so all sprites of it share the data.
     */
    public static AnimationData loadAnimation(String name, int slot) {
        // A null name is left to AnimationLoader, which refuses it.
        AnimationData data = name == null ? null : (AnimationData) animations.get(name);
        if (data == null) {
            // On a cache miss the data is read without palette arrays and stored, so every later
            // call with this name returns the same object.
            data = AnimationLoader.loadAnimation(name, null, null);
            animations.put(name, data);
        }
        return data;
    }
}
