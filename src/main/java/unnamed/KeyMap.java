/*
 * Maps key codes for the game. translate returns the fixed negative constants that the screens
 * compare against, while softLeft and softRight are fields because DeviceInfo.init sets them per
 * model.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Turns the phone's raw key codes into the game's keys: the arrows and 2/4/6/8 into the four
 * directions, 5 and select into fire. Soft keys and every other code pass unchanged.
 */
public final class KeyMap {

    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    // -6 and -7 on most phones, -21 and -22 on the Motorola models (DeviceInfo.init).
    public static int softLeft = -6;
    public static int softRight = -7;

    /**
     * Only the five number keys are changed; any other code, soft keys included, comes back as
     * given.
     */
    public static int translate(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                return UP;
            case Canvas.KEY_NUM8:
                return DOWN;
            case Canvas.KEY_NUM4:
                return LEFT;
            case Canvas.KEY_NUM6:
                return RIGHT;
            case Canvas.KEY_NUM5:
                return FIRE;
            default:
                return keyCode;
        }
    }
}
