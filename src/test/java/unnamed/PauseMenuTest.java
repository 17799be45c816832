/*
 * Drives the pause menu inside level 0. Key 6 opens it and stops both the clock and the timer HUD,
 * and Continue restarts them. Two downs and select toggle sound and close the menu, while one down
 * and select quits to the pause-menu screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause menu in a level: continue resumes the clock, the sound entry, quit. */
public class PauseMenuTest {

    @Test
    public void continueSoundAndQuit() throws Throwable {
        Game.run(getClass(), "pause");
    }

    /**
     * Reads the private static countdown by reflection; it falls while play runs.
     */
    static int clock() throws Exception {
        return Game.intOf(Config.class, "stateTimer");
    }

    static void pause() throws Exception {
        Game.toGameMenu(); // sound off
        Game.playLevel(0);
        Game.key(6);
        assertNotNull(Game.get(Config.class, null, "popupMenu"));
        assertTrue(!Config.timerHud.active);
        int stopped = clock();
        // With the menu open, 400 ms pass and the clock must not move.
        Game.sleep(400);
        assertEquals(stopped, clock());

        Game.key(4); // Continue
        assertNull(Game.get(Config.class, null, "popupMenu"));
        Game.sleep(400);
        assertTrue(clock() < stopped);
        assertTrue(Config.timerHud.active);

        Game.key(6);
        Game.key(1);
        Game.key(1);
        Game.key(4); // Sound on
        assertEquals(1, SoundManager.soundEnabled);
        assertNull(Game.get(Config.class, null, "popupMenu"));
        Game.key(6);
        Game.key(1);
        Game.key(1);
        Game.key(4); // Sound off
        assertEquals(0, SoundManager.soundEnabled);

        Game.key(6);
        Game.key(1);
        Game.key(4); // Quit level
        Game.shows(GameScreen.pauseMenu);
    }
}
