package com;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once for all tests in MicroEmulator's headless runner, as a phone would.
 */
public final class Phone {

    private static boolean started;

    public static synchronized GameCanvas start() throws Exception {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
                "--appclassloader", "system", "com.Main"});
            for (int i = 0; i < 100 && GameCanvas.instance == null; i++) {
                Thread.sleep(50);
            }
        }
        return GameCanvas.instance;
    }
}
