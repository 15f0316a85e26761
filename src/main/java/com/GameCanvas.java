/*
 * Runs the game's display loop and routes input to the screen that the static state selects. start
 * launches a thread whose run method repaints at a target of 25 ms per frame, and paint draws the
 * sound prompt, splash, map, game, pause, exit or options screen for the current state. keyPressed
 * and pointerPressed switch on the same state: they handle the prompt, exit and pause themselves
 * and pass other input to the matching screen object. keyPressed and paint both lock the canvas,
 * so key handling and painting never overlap. hideNotify switches to the pause state, and a key
 * pressed there picks the screen to resume.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.CardData;
import unnamed.Config;
import unnamed.DeviceInfo;
import unnamed.KeyMap;
import unnamed.MapScreen;
import unnamed.MathUtil;
import unnamed.OptionsScreen;
import unnamed.ResourceLoader;
import unnamed.SplashScreen;

public final class GameCanvas extends javax.microedition.lcdui.Canvas
    implements Runnable {

    /**
     * Set by the constructor so other classes can reach the canvas; a canvas constructed later
     * replaces it.
     */
    public static GameCanvas instance;
    /**
     * Frame counter that run advances once per painted frame and keeps between 0 and 126; the fps
     * estimate is refreshed when it is a multiple of 20.
     */
    public static short frameIndex;
    private boolean running;
    public boolean paused;
    /**
     * Time the current frame's repaint began. frameTime is read after serviceRepaints and now
     * after the sleep, so now minus frameStart is the whole frame including padding.
     */
    private long frameStart;
    private long frameTime;
    private long now;
    /**
     * Last frames-per-second estimate, shown only in the debug overlay.
     */
    private long fps;
    /**
     * Minimum frame length in milliseconds; run pads each frame up to it.
     */
    private short frameDelay;
    /**
     * Stops start from launching a second thread while one is recorded; run clears it when its
     * loop exits.
     */
    private boolean threadStarted;

    private Thread thread = null;

    // 0 blank, 1 sound prompt, 2 splash, 3 map screen, 4 game, 5 exit notice, 6 paused, 10 options
    public static byte state;
    /**
     * Seeded from the clock on the first construction only and shared by all instances.
     */
    private static java.util.Random random;
    /**
     * Translated codes of keys currently held, added on press only when containsKey reports them
     * absent and removed on release.
     */
    public int[] heldKeys;
    /**
     * Reported size, which can differ from the real canvas size after the constructor's
     * adjustments.
     */
    private short width;
    private short height;
    private Display display;
    /**
     * Static, unlike the other screen fields, so it is also reachable as GameCanvas.gameScreen.
     */
    public static Config gameScreen;
    public MapScreen mapScreen;
    public SplashScreen splashScreen;
    public OptionsScreen optionsScreen;
    Image soundPromptImage;
    private Image logoImage;





    /**
     * Leaves running false, so frames are painted only after start is called.
     */
    protected GameCanvas(Display display) {

        this.display = display;
        setFullScreenMode(true);
        GameCanvas.instance = this;
        this.frameDelay = 25;
        this.running = false;
        this.paused = false;
        if (random == null) {
            random = new java.util.Random();
            random.setSeed(System.currentTimeMillis());
        }
        // super is needed here because getWidth and getHeight below are overridden to return these
        // stored values.
        this.width = (short) super.getWidth();
        this.height = (short) super.getHeight();
        // Height is normalised for two widths: a 128-wide canvas always reports 160, and a
        // 176-wide canvas shorter than 220 reports 208, e.g. 176 by 204 becomes 176 by 208.
        if (this.width == 128) {
            this.height = 160;
            return;

        }
        if (this.width == 176 && this.height < 220) {
            this.height = 208;

        }

    }

    /**
     * Overrides Canvas so every layout calculation in this class uses the adjusted size, not the
     * device's own.
     */
    public final int getWidth() {

        return this.width;

    }

    public final int getHeight() {

        return this.height;

    }

    /**
     * A worker thread is created when none runs, also after stop() has ended the last one. Calls
     * while one runs set running and show the canvas.
     */
    public final void start() {

        this.running = true;
        if (this.thread == null && !this.threadStarted) {
            this.thread = new Thread(this);
            this.thread.start();
            this.threadStarted = true;
        }
        this.display.setCurrent(this);

    }

    /**
     * Only clears running; run sees it at its next loop check, after the current frame or, while
     * paused, after its 2-second sleep.
     */
    public final void stop() {

        this.running = false;

    }

    /**
     * Hiding during the options screen (state 10) changes nothing; otherwise music stops and the
     * state becomes 6, whose case in keyPressed decides where to return.
     */
    protected final void hideNotify() {

        if (GameCanvas.state == 10) {
            return;
        }
        this.paused = true;
        if (Main.music != null) {
            Main.music.stop();

        }
        Main.self.stopMusic();
        GameCanvas.state = 6;

    }

    protected final void showNotify() {

        this.paused = false;

    }

    protected final void keyPressed(int keyCode) {

        // Translated before taking the lock; the cases compare against translated codes such as
        // KeyMap.softLeft.
        int kc = KeyMap.translate(keyCode);
        synchronized (this) {
            switch (GameCanvas.state) {

                // Sound prompt: the left soft key turns music on at volume 80, the right one sets
                // it to 0, and either continues through showCover; other keys do nothing.
                case 1:
                    if (kc == KeyMap.softLeft) {
                        CardData.musicVolume = 80;
                        Main.self.showCover();
                    } else if (kc == KeyMap.softRight) {
                        CardData.musicVolume = 0;
                        Main.self.showCover();
                    }
                    break;
                case 3:

                    if (mapScreen != null) {
                        mapScreen.handleKey(kc);

                    }
                    break;
                case 4:

                    if (gameScreen != null) {
                        gameScreen.handleKey(kc);

                    }
                    break;
                // Exit notice: any key ends the application; a MIDletStateChangeException is only
                // printed.
                case 5:

                    try {
                        Main.self.destroyApp(true);
                    } catch (MIDletStateChangeException ex) {
                        ex.printStackTrace();
                    }
                    break;
                // Any key resumes the first screen that exists, checked in the order splash, map,
                // game, and falling back to the sound prompt. Only resuming the game restarts
                // music. A key means the canvas is shown again, so the loop paints again too,
                // also where the host's showNotify came before its hideNotify.
                case 6:
                    this.paused = false;

                    if (this.splashScreen != null) {
                        state = 2;
                        break;
                    }
                    if (this.mapScreen != null) {
                        state = 3;
                        break;
                    }
                    if (this.gameScreen != null) {
                        Main.self.playMusic("/music/game1.mid", -1, CardData.musicVolume);
                        state = 4;
                        break;
                    }
                    state = 1;

                    break;
                // The options screen receives every key.
                case 10:
                    optionsScreen.handleKey(kc);
                    break;
                default:
                    break;

            }

        }

        // Runs outside the lock and in every state, including those that ignore the key.
        if (!MathUtil.containsKey(this.heldKeys, kc)) {
            this.heldKeys = MathUtil.addKey(this.heldKeys, kc);
        }

    }

    /**
     * Keys that were never recorded are ignored on release.
     */
    protected final void keyReleased(int keyCode) {

        int kc = KeyMap.translate(keyCode);
        if (MathUtil.containsKey(this.heldKeys, kc)) {
            this.heldKeys = MathUtil.removeKey(this.heldKeys, kc);
        }

    }

    public final void pointerPressed(int tx, int ty) {
        if (GameCanvas.state == 5) {
            try {
                Main.self.destroyApp(true);
            } catch (MIDletStateChangeException ex) {
                ex.printStackTrace();
            }
            return;
        }
        if(state == 1){
              // The bottom-left 40-pixel box matches the left soft key (music at 80); the
              // bottom-right box matches the right soft key (music off).
              if (MathUtil.hitTest(0, this.getHeight() - 40,40, 40, tx, ty, 0, 0)) {
                        CardData.musicVolume = 80;
                        Main.self.showCover();
                    return;
                }else if (MathUtil.hitTest(this.getWidth() - 40, this.getHeight() - 40,40, 40, tx, ty, 0, 0)) {
                        CardData.musicVolume = 0;
                        Main.self.showCover();
                        return;
                    }
  }else if(state == 3){
            if(mapScreen!=null){
              if(mapScreen.mode==0){
                    // This box uses fixed coordinates (x 10, y 287) rather than ones measured from
                    // the screen edges.
                    if (MathUtil.hitTest(10, 287, 65, 30, tx, ty, 0, 0)) {
                    mapScreen.handleKey(KeyMap.softLeft);
                    return;
                }
              }else if(mapScreen.mode==1||mapScreen.mode==10||mapScreen.mode==11){
                    // Two 65 by 30 boxes along the bottom edge; the right one starts 65 pixels
                    // from the right, e.g. x 175 on a 240-wide screen.
                    if (MathUtil.hitTest(0, GameCanvas.instance.getHeight()- 30, 65, 30, tx, ty, 0, 0)) {
                    mapScreen.handleKey(KeyMap.softLeft);
                    return;
                }else if (MathUtil.hitTest(GameCanvas.instance.getWidth()-65,GameCanvas.instance.getHeight()- 30, 65, 30, tx, ty, 0, 0)) {
                    mapScreen.handleKey(KeyMap.softRight);
                    return;
                }
              }else if(mapScreen.mode==7){
                    // The right box's x is the width minus a 16-pixel margin minus its 44-pixel
                    // width, e.g. 180 on a 240-wide screen.
                    if (MathUtil.hitTest(16, 188, 44, 24, tx, ty, 0, 0)) {
                    mapScreen.handleKey(KeyMap.softLeft);
                    return;
                }else if (MathUtil.hitTest(GameCanvas.instance.getWidth() - 16-44,188, 44, 24, tx, ty, 0, 0)) {
                    mapScreen.handleKey(KeyMap.softRight);
                    return;
                }
              }else if(mapScreen.mode==3||mapScreen.mode==4||mapScreen.mode==5){

                    // Width minus a 10-pixel margin minus 65, e.g. 165 on a 240-wide screen.
                    if (MathUtil.hitTest(GameCanvas.instance.getWidth() - 10-65,287, 65, 30, tx, ty, 0, 0)) {
                    mapScreen.handleKey(KeyMap.softRight);
                    return;
                }
              }else if(mapScreen.mode==8){
                  // In mode 8 any tap puts the map screen back in mode 0 without a key call.
                  mapScreen.mode=0;
              }
             // Returns on every tap while the map screen exists, even when no box was hit.
             return;
            }

        }else if (state == 4){
            // The game screen receives the raw tap coordinates.
            if (this.gameScreen != null) {
                        this.gameScreen.pointerPressed(tx, ty);
                    return;

                }

        }
    }

    public final void pointerDragged(int tx, int ty) {
    }

    public final void pointerReleased(int tx, int ty) {
    }

    /**
     * Each unpaused pass paints one frame, advances frameIndex, pads the frame to frameDelay and
     * sometimes updates fps. Paused passes paint nothing.
     */
    public final void run() {
        while (this.running) {
            if (!this.paused) {
                this.frameStart = System.currentTimeMillis();
                repaint();

                // Blocks until paint has finished, so the measured frame time includes drawing.
                serviceRepaints();

                frameIndex++;
                if (frameIndex >= 127) {
                    frameIndex = 0;
                }
                this.frameTime = System.currentTimeMillis();
                // On these two device codes every frame sleeps a fixed 10 ms, whatever the frame
                // took.
                if (DeviceInfo.deviceCode != null && (DeviceInfo.deviceCode.equals("L6") || DeviceInfo.deviceCode.equals("L7"))) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                } else if (this.frameTime - this.frameStart < this.frameDelay) {
                    // Example: a frame that took 15 ms sleeps 10 ms more and lasts about 25 ms; a
                    // frame of 25 ms or longer gets no sleep.
                    try {
                        Thread.sleep(this.frameDelay - (this.frameTime - this.frameStart));
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                this.now = System.currentTimeMillis();
                // Requiring now greater than frameStart prevents division by zero; a 25 ms frame
                // gives 1000 / 25 = 40. Only frames where frameIndex is 0, 20, …, 120 update it.
                if (this.now > this.frameStart && frameIndex % 20 == 0) {
                    this.fps = (1000L / (this.now - this.frameStart));
                }
                continue;

            }
            // While paused, the running and paused flags are rechecked every 2 seconds.
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();

            }
        }
        // Cleared so the flag and the field reflect that the loop has exited.
        this.threadStarted = false;
        this.thread = null;

    }


    /**
     * In states 2 to 4 nothing is drawn when the matching screen object is null.
     */
    protected final void paint(Graphics g) {
        synchronized (this) {
        g.setFont(MathUtil.font);
        switch (GameCanvas.state) {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
                break;
            case 1:
                  g.setColor(0);
                g.fillRect(0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
             // Each image is loaded the first time the prompt is painted and then kept; if the
             // loader gives null, drawing is skipped and the load is tried again on the next
             // frame.
             if(soundPromptImage==null)soundPromptImage=ResourceLoader.loadImage("/pic/fmt.png");
            if(logoImage==null)logoImage=ResourceLoader.loadImage("/g_logo.png");
            // The prompt image's bottom edge sits at the screen centre, and the logo starts 10
            // pixels below it.
            if(soundPromptImage!=null)  g.drawImage(soundPromptImage,GameCanvas.instance.getWidth()/2, GameCanvas.instance.getHeight()/2,Graphics.BOTTOM|Graphics.HCENTER);
            if(logoImage!=null)  g.drawImage(logoImage,GameCanvas.instance.getWidth()/2, GameCanvas.instance.getHeight()/2+10,Graphics.TOP|Graphics.HCENTER);
            g.setColor(0xFFFFFF);
              g.drawString("Включить звук?",GameCanvas.instance.getWidth()/2, GameCanvas.instance.getHeight()-30,Graphics.BOTTOM|Graphics.HCENTER);
              g.setColor(0xFFFFFF);
// On these device codes the yes and no labels swap sides; elsewhere yes is on the left, next to
// the left soft key that turns music on.
if(DeviceInfo.deviceCode.equals("E2") || DeviceInfo.deviceCode.equals("E398") || DeviceInfo.deviceCode.equals("L6") || DeviceInfo.deviceCode.equals("L7") || DeviceInfo.deviceCode.equals("K1")|| DeviceInfo.deviceCode.equals("V8")){
g.drawString("Да",GameCanvas.instance.getWidth()-1, GameCanvas.instance.getHeight()-1,Graphics.BOTTOM|Graphics.RIGHT);
g.drawString("Нет",1, GameCanvas.instance.getHeight()-1,Graphics.BOTTOM|Graphics.LEFT);
}else{
g.drawString("Нет",GameCanvas.instance.getWidth()-1, GameCanvas.instance.getHeight()-1,Graphics.BOTTOM|Graphics.RIGHT);
g.drawString("Да",1, GameCanvas.instance.getHeight()-1,Graphics.BOTTOM|Graphics.LEFT);
}
                break;
            case 2:
                    if (this.splashScreen != null) {
                        this.splashScreen.paint(g);
                    }
                break;
            case 3:
                    if (this.mapScreen != null) {
                        this.mapScreen.paint(g);
                    }
                break;
            case 4:
                    if (this.gameScreen != null) {
                        this.gameScreen.paint(g);
                    }
                break;
            case 6:
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
                g.setColor(0xFFFFFF);
                // TOP anchor raised by half a line height so the single line is vertically
                // centred.
                g.drawString("Нажми 5 для продолжения.",GameCanvas.instance.getWidth()/2, GameCanvas.instance.getHeight()/2-MathUtil.lineSpacing/2,Graphics.TOP|Graphics.HCENTER);
               
                break;
            case 5:
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
                g.setColor(0xFF0000);
                // Three BOTTOM-anchored lines one lineSpacing apart, the middle one ending at the
                // screen centre.
                g.drawString("Поддержка подлинными!",GameCanvas.instance.getWidth()/2, GameCanvas.instance.getHeight()/2-MathUtil.lineSpacing,Graphics.BOTTOM|Graphics.HCENTER);
                g.drawString("Пожалуйста, позвоните",GameCanvas.instance.getWidth()/2, GameCanvas.instance.getHeight()/2,Graphics.BOTTOM|Graphics.HCENTER);
                g.drawString("Игра",GameCanvas.instance.getWidth()/2, GameCanvas.instance.getHeight()/2+MathUtil.lineSpacing,Graphics.BOTTOM|Graphics.HCENTER);
                break;
                case 10:
                    optionsScreen.paint(g);
                break;

        }
        // Debug overlay drawn over every state: free and total heap in kilobytes (shifting by 10
        // divides by 1024) on the bottom line, fps one line above it.
        if(DeviceInfo.debug){
            g.setColor(0xFFFFFF);

            String str = "Память:" + (Runtime.getRuntime().freeMemory() >> 10) +
                    "/" + (Runtime.getRuntime().totalMemory() >> 10);
            g.drawString(str, 2,GameCanvas.instance.getHeight()-2,Graphics.LEFT|Graphics.BOTTOM);
             g.drawString("FPS:" + GameCanvas.instance.fps,2,GameCanvas.instance.getHeight()-MathUtil.lineSpacing-2,Graphics.LEFT|Graphics.BOTTOM);

        }
        }


    }

}
