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

    /** A coordinate in fixed point as a position on the map, in quads. */
    static float tiles(int fixed) {
        return ((fixed >> FixedMath.shift) + Terrain.halfWorldWidth) / (float) Terrain.tileSize;
    }

    /** The westernmost live sheep of the kind (MenuPanel.mode) west of the column and not counted in its pen, or null. */
    static MenuPanel westOf(int mode, float column) throws Exception {
        MenuPanel found = null;
        for (int i = 0; i < Score.objects.size(); i++) {
            Object o = Score.objects.elementAt(i);
            if (o instanceof MenuPanel) {
                MenuPanel sheep = (MenuPanel) o;
                if (sheep.mode == mode && sheep.isAlive() && tiles(sheep.vectorX) < column && !penned(sheep)
                        && (found == null || sheep.vectorX < found.vectorX)) {
                    found = sheep;
                }
            }
        }
        return found;
    }

    static boolean penned(MenuPanel sheep) throws Exception {
        return ((Boolean) Game.get(MenuPanel.class, sheep, "highlighted")).booleanValue();
    }

    /** The key held on each axis (0 up and down, 1 left and right), or -1. */
    static final int[] held = {-1, -1};

    static void hold(int axis, int action) throws Exception {
        if (held[axis] != action) {
            if (held[axis] >= 0) {
                Game.up(held[axis]);
            }
            if (action >= 0) {
                Game.down(action);
            }
            held[axis] = action;
        }
    }

    static void release() throws Exception {
        hold(0, -1);
        hold(1, -1);
    }

    /** Holds the keys that keep the player the given quads before (lower row, column) the point (y, x). */
    static void keepBehind(int y, int x, float rows, float columns) throws Exception {
        Player2 player = Score.player;
        float gap = tiles(y) - tiles(player.vectorY) - rows;
        hold(0, gap > 0.25f ? 0 : gap < -0.25f ? 1 : -1); // up walks to higher rows
        gap = tiles(x) - tiles(player.vectorX) - columns;
        hold(1, gap > 0.25f ? 3 : gap < -0.25f ? 2 : -1);
    }

    /** Walks the player to quad (row, col), unless the level ends. */
    static void walkTo(final int row, final int col) throws Exception {
        Game.until("the player at " + row + ", " + col, new Game.Check() {
            public boolean ok() throws Exception {
                keepBehind(Game.centre(row), Game.centre(col), 0, 0);
                return Game.state() != 2 || held[0] < 0 && held[1] < 0;
            }
        });
        release();
    }

    /** Pushes the sheep of the kind east along their rows until each is in its pen or east of the column. */
    static void pushEast(final int mode, final float column) throws Exception {
        Game.until("the sheep of kind " + mode + " pushed east", new Game.Check() {
            public boolean ok() throws Exception {
                MenuPanel sheep = westOf(mode, column);
                if (sheep == null || Game.state() != 2) {
                    return true;
                }
                keepBehind(sheep.vectorY, sheep.vectorX, 0, 0.9f);
                return false;
            }
        });
        release();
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

        // the keys herd until the level ends; a penned sheep may wander out again, so the rounds repeat
        for (int round = 0; Game.state() == 2; round++) {
            assertTrue("all sheep in within three rounds", round < 3);
            // the first kind east along rows 1 and 2 into pen a
            pushEast(1, 10);
            // down the west fence, the second kind east along row 7, then from above into pen b
            walkTo(1, 1);
            walkTo(7, 1);
            pushEast(2, 8);
            final MenuPanel black = westOf(2, 10);
            if (black != null) {
                Game.until("the second kind in pen b", new Game.Check() {
                    public boolean ok() throws Exception {
                        // toward the middle of the pen, so it goes in between the fence and the open east side
                        keepBehind(black.vectorY, black.vectorX, 0.9f, 8 - tiles(black.vectorX));
                        return Game.state() != 2 || penned(black) || !black.isAlive();
                    }
                });
                release();
            }
            // back along row 7 and up the west fence
            walkTo(7, 8);
            walkTo(7, 1);
            walkTo(1, 1);
        }

        // all sheep in: result 4, the best time stored and level 2 unlocked
        Game.result(4);
        assertEquals(2, Config.timerHud.pennedType1Count); // the first kind penned, on the HUD
        assertEquals(1, SoundManager.unlockedLevel);
        assertTrue(SoundManager.bestTimes[0] < 3000000);
        DataInputStream stored = new DataInputStream(new ByteArrayInputStream(SoundManager.readSettingsRecord()));
        stored.skipBytes(3);
        assertEquals(1, stored.readByte());
        assertEquals(SoundManager.bestTimes[0], stored.readInt());
    }
}
