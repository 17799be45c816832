package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Start: the splashes, the sound question over the menu field, then the game menu. */
public class StartTest {

    @Test
    public void soundQuestionLeadsToTheGameMenu() throws Throwable {
        Game.run(getClass(), "start");
    }

    static void start() throws Exception {
        Game.until("sound question", new Game.Check() {
            public boolean ok() throws Exception {
                if (Component.NONE instanceof Effect && Component.current == null) {
                    Game.key(4); // any key ends a splash
                }
                return Component.NONE == Game.get(GameScreen.class, null, "confirmMenu");
            }
        });
        Game.shows(Component.NONE);
        // the switch away from the image splash drops its image before the next screen takes
        // over, and the emulator may repaint the canvas in between: the splash then draws nothing
        Effect splash = (Effect) Game.get(GameScreen.class, null, "fadeOutEffect");
        splash.paint(Image.createImage(176, 208).getGraphics(), 176, 208);
        // the menu field is loaded behind it: its 7x7 quads and its looping camera path
        assertSame(GameScreen.mainStage, GameScreen.currentLevel);
        assertEquals(8, Terrain.tiles.length);
        assertEquals(4, Score.cameraPath.size());
        assertEquals(6, Game.intOf(Config.class, "gameState")); // STATE_SPLASH

        Game.key(4); // Yes
        Game.shows((Component) Game.get(GameScreen.class, null, "gameMenu"));
        assertEquals(1, SoundManager.soundEnabled);
        assertEquals(8, Terrain.tiles.length);
    }
}
