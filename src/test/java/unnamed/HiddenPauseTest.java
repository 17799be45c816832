/*
 * Plays level 0, then shows another Form in place of the canvas so the game pauses. With the
 * canvas back, the state timer must stay still until a key arrives. The first right press only
 * unpauses: the timer runs again but the player does not move. A second right press moves him
 * east.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import com.drarevex.MainMIDlet;

/** Hiding the canvas pauses the game; the next key only resumes it. */
public class HiddenPauseTest {

    @Test
    public void hidingPausesAndTheNextKeyOnlyResumes() throws Throwable {
        Game.run(getClass(), "hide");
    }

    static boolean paused() throws Exception {
        return ((Boolean) Game.get(GameScreen.class, null, "paused")).booleanValue();
    }

    static void hide() throws Exception {
        Game.toGameMenu();
        Game.playLevel(0);
        Display display = (Display) Game.get(MainMIDlet.class, null, "display");
        display.setCurrent(new Form("another screen"));
        Game.until("paused", new Game.Check() {
            public boolean ok() throws Exception {
                return paused();
            }
        });
        display.setCurrent(MainMIDlet.getCanvas());
        Player2 player = Score.player;
        int clock = Game.intOf(Config.class, "stateTimer");
        int x = player.vectorX;
        Game.sleep(400);
        // Showing the canvas again does not resume play: the timer is unchanged after 400 ms.
        assertEquals(clock, Game.intOf(Config.class, "stateTimer"));

        Game.down(3); // resumes, and is not taken as a move
        Game.sleep(400);
        Game.up(3);
        assertTrue(!paused());
        assertEquals(x, player.vectorX);
        // stateTimer counts down, so a smaller value shows that play is running again.
        assertTrue(Game.intOf(Config.class, "stateTimer") < clock);

        Game.down(3);
        Game.sleep(400);
        Game.up(3);
        // Right (action 3) raises vectorX once the game is no longer paused.
        assertTrue(player.vectorX > x);
    }
}
