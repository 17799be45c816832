package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Choose a level and play it to its result. */
public class LevelTest {

    @Test
    public void chooseAndPlayALevelToItsResult() throws Throwable {
        Game.run(getClass(), "play");
    }

    static void play() throws Exception {
        Game.toGameMenu();
        Game.key(4);
        Game.shows(GameScreen.levelMenu);
        // level 2 is locked: choosing it leaves the list
        Game.key(1);
        Game.key(4);
        Game.sleep(300);
        assertSame(GameScreen.levelMenu, Component.NONE);
        assertNull(Component.current);

        Game.key(0);
        Game.key(4);
        Game.shows(GameScreen.mainStage);
        assertEquals(0, Config.currentLevel);
        assertEquals(12, Terrain.tiles.length);
        // the intro, then the level's first text page
        Game.until("first text page", new Game.Check() {
            public boolean ok() throws Exception {
                return Game.state() == 1;
            }
        });
        final TextLayout pages = (TextLayout) Game.get(Config.class, null, "progressHud");
        assertEquals(40, Game.get(TextLayout.class, pages, "startIndex"));
        Game.key(4);
        assertEquals(41, Game.get(TextLayout.class, pages, "startIndex"));
        Game.until("play", new Game.Check() {
            public boolean ok() throws Exception {
                if (Game.state() == 1) {
                    Game.key(4);
                }
                return Game.state() == 2;
            }
        });
        assertTrue(Config.timerHud.active);

        // the keys move the player
        Player2 player = Score.lastMissile;
        int x = player.vectorX;
        Game.down(3);
        Game.sleep(500);
        Game.up(3);
        assertTrue(player.vectorX > x + (300 << FixedMath.shift));

        // a sheep brought onto its pen counts on the HUD
        MenuPanel sheep = null;
        for (int i = 0; sheep == null; i++) {
            Object o = Score.objects.elementAt(i);
            if (o instanceof MenuPanel && ((MenuPanel) o).mode == 1) {
                sheep = (MenuPanel) o;
            }
        }
        sheep.setXY(Game.centre(7), Game.centre(1));
        Game.until("a sheep in its pen", new Game.Check() {
            public boolean ok() {
                return Config.timerHud.maxStep == 1;
            }
        });
        assertEquals(2, Game.state());

        // all sheep in: result 4, the best time stored and level 2 unlocked
        Game.herdAll();
        Game.result(4);
        assertEquals(1, SoundManager.level);
        assertTrue(SoundManager.bestTimes[0] < 3000000);
        DataInputStream stored = new DataInputStream(new ByteArrayInputStream(SoundManager.readSettingsRecord()));
        stored.skipBytes(3);
        assertEquals(1, stored.readByte());
        assertEquals(SoundManager.bestTimes[0], stored.readInt());
    }
}
