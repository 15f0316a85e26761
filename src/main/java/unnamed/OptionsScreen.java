/*
 * Shows the settings page and toggles sound from it; handleKey changes the shared sound flag and
 * music volume and saves them at once, and the right soft key goes back to the main menu by
 * resetting GameCanvas's state and mode.
 */
package unnamed;

import com.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The settings page (state 10), opened from the main menu: sound on or off.
 */
public final class OptionsScreen {

    /**
     * Left, right or fire toggles the sound and saves it; the right soft key returns to the menu.
     */
    public final void handleKey(int kc) {
        if (kc == KeyMap.LEFT || kc == KeyMap.RIGHT || kc == KeyMap.FIRE) {
            RecordStorage.soundEnabled = !RecordStorage.soundEnabled;
            // The volume follows the flag on every toggle: 80 when sound is on, 0 when it is off.
            CardData.musicVolume = (short) (RecordStorage.soundEnabled ? 80 : 0);
            // The change is saved on every press, so no separate save step is needed when the page
            // is left.
            RecordStorage.saveData();
        } else if (kc == KeyMap.softRight) {
            // Leaving sets the menu mode (1) before state 3, and then drops this screen, so the
            // next opening builds a new one.
            GameCanvas.instance.mapScreen.mode = 1;
            GameCanvas.state = 3;
            GameCanvas.instance.optionsScreen = null;
        }
    }

    public final void paint(Graphics g) {
        int w = GameCanvas.instance.getWidth();
        int h = GameCanvas.instance.getHeight();
        g.setFont(MathUtil.font);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);
        g.drawString("Настройки", w / 2, 10, Graphics.TOP | Graphics.HCENTER);
        g.drawString(RecordStorage.soundEnabled ? "Звук: Вкл" : "Звук: Выкл",
                w / 2, h / 2 - MathUtil.lineSpacing, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Влево/вправо - изменить", w / 2, h / 2 + MathUtil.lineSpacing, Graphics.TOP | Graphics.HCENTER);
        // 65 / 2 is integer division, so the label is centred 32 px in from the right edge (208 on
        // a 240-wide screen) and half a font height above 15 px from the bottom.
        g.drawString("Назад", w - 65 / 2, h - 15 - MathUtil.font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }
}
