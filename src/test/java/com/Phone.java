/*
 * Starts the game MIDlet once per test run in the headless emulator and hands out its canvas;
 * every test that needs the phone calls start, and only the first call launches.
 */
package com;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once for all tests in MicroEmulator's headless runner, as a phone would.
 */
public final class Phone {

    /**
     * Guarded by the synchronized start, so tests on several threads launch the emulator only
     * once.
     */
    private static boolean started;

    public static synchronized GameCanvas start() throws Exception {
        if (!started) {
            started = true;
            // The MIDlet attribute Debug: true, as a jad would give it (the debug overlay's job);
            // the overlay is turned off again below so that other tests see plain screens.
            java.io.File jad = new java.io.File("target/debug.jad");
            java.io.FileOutputStream out = new java.io.FileOutputStream(jad);
            out.write("Debug: true\n".getBytes("UTF-8"));
            out.close();
            // A resizable 240x320 screen, an in-memory record store and the system class loader,
            // so the tests see the same classes and statics as the MIDlet.
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
                "--appclassloader", "system", "com.Main", "--propertiesjad", jad.getAbsolutePath()});
            // Until the canvas is shown: its first showNotify would undo a test's pause.
            for (int i = 0; i < 100 && (GameCanvas.instance == null || !GameCanvas.instance.isShown()); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(100);
            unnamed.DeviceInfo.debug = false;
        }
        return GameCanvas.instance;
    }
}
