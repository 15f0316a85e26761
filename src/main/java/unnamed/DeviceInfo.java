/*
 * Fills static fields once at start from the platform property, the application properties and a
 * trial MIDI player. These give the model code, whether images are sliced per region, the soft-key
 * codes written into KeyMap, whether sound can be offered, and a debug flag.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

/**
 * What the game knows of the phone: screen size, model code and the choices that hang on them.
 */
public final class DeviceInfo {

    // One cell of the play area is one screen of this size.
    public static int screenWidth;
    public static int screenHeight;
    public static String deviceCode = "";
    public static boolean sliceImages;
    public static boolean soundSelected;
    public static boolean debug;

    /**
     * The model is the last word of microedition.platform: "motorola E398" gives "E398".
     */
    public static void init(MIDlet midlet) {
        String platform = System.getProperty("microedition.platform");
        if (platform == null) {
            platform = "";
        }
        // With no space the whole string is kept, since lastIndexOf gives -1; a missing property
        // gives an empty code.
        deviceCode = platform.substring(platform.lastIndexOf(' ') + 1);
        // The Motorola models cut each region into its own image and use their own soft keys.
        sliceImages = deviceCode.equals("E2") || deviceCode.equals("E398") || deviceCode.equals("L6")
            || deviceCode.equals("L7") || deviceCode.equals("K1") || deviceCode.equals("V8");
        // These codes are written into KeyMap, which every screen compares keys against.
        KeyMap.softLeft = sliceImages ? -21 : -6;
        KeyMap.softRight = sliceImages ? -22 : -7;
        // The sound prompt is shown where a MIDI player can be made.
        try {
            // The player is closed at once, because only whether it can be created matters; a
            // missing resource also lands in the catch.
            Manager.createPlayer(DeviceInfo.class.getResourceAsStream("/music/game1.mid"), "audio/midi").close();
            soundSelected = true;
        } catch (Exception ex) {
            soundSelected = false;
        }
        // Only an application property of exactly "true" turns debug on; a missing one gives
        // false.
        debug = "true".equals(midlet.getAppProperty("Debug"));
    }
}
