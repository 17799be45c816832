/*
 * Runs a background thread that, every 200 ms, advances a shared angle by 30 degrees and has the
 * canvas draw the compass. Creating an instance turns GameScreen rendering off. stop turns
 * rendering back on and ends the loop by clearing the shared thread field.
 */
package unnamed;

import com.drarevex.MainMIDlet;

public final class SpinnerThread implements Runnable {
    private static volatile Thread thread;
    private static int angle;

    public SpinnerThread() {
        thread = new Thread(this);
        MainMIDlet.getCanvas();
        GameScreen.setRenderEnabled(false);
        thread.start();
    }

    public final void run() {
        while (thread != null) {
            try {
                Thread.sleep(200L);
                angle = (angle + 30) % 360;
                MainMIDlet.getCanvas().drawCompass(angle);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void stop() {
        MainMIDlet.getCanvas();
        GameScreen.setRenderEnabled(true);
        thread = null;
        System.gc();
    }
}
