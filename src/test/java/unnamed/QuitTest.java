/*
 * Starts the emulated game and keeps the JVM up when the MIDlet is destroyed. It then picks Quit
 * and Yes from the game menu and waits up to ten seconds for the emulator's current MIDlet to
 * change.
 */
package unnamed;

import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.drarevex.MainMIDlet;

/** Quit from the main menu ends the MIDlet. */
public class QuitTest {

    @Test
    public void quitEndsTheMidlet() throws Throwable {
        Game.start();
        // the emulator would end the JVM when the MIDlet is destroyed; here it stays up
        Field instance = org.microemu.app.Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Field exit = org.microemu.app.Common.class.getDeclaredField("exitOnMIDletDestroy");
        exit.setAccessible(true);
        exit.setBoolean(instance.get(null), false);
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        Game.run(getClass(), "quit");
        // Polls every 50 ms for at most 10 s; a MIDlet still current afterwards fails the
        // assertion.
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == game && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }

    static void quit() throws Exception {
        Game.toGameMenu();
        // Four steps down reach the Quit entry of the game menu.
        for (int i = 0; i < 4; i++) {
            Game.key(1);
        }
        Game.key(4); // Quit
        Game.shows((Component) Game.get(GameScreen.class, null, "mainMenu"));
        Game.key(4); // Yes
        // The static running flag of MainMIDlet turning false shows the game loop has ended.
        Game.until("the game loop stops", new Game.Check() {
            public boolean ok() throws Exception {
                return !((Boolean) Game.get(MainMIDlet.class, null, "running")).booleanValue();
            }
        });
    }
}
