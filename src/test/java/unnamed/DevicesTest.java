package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Level 2 can be played: left alone it keeps its sheep; each device acts on what meets it. */
public class DevicesTest {

    @Test
    public void eachDeviceActsOnWhatMeetsIt() throws Throwable {
        Game.run(getClass(), "devices");
    }

    static Object find(Class<?> type) {
        for (int i = 0; i < Score.objects.size(); i++) {
            if (Score.objects.elementAt(i).getClass() == type) {
                return Score.objects.elementAt(i);
            }
        }
        throw new AssertionError("no " + type);
    }

    /** A sheep that counts for neither pen, at (x, y) in fixed point. */
    static MenuPanel sheep(int x, int y) {
        synchronized (Score.class) { // Score.updateAll holds it while it walks the objects
            return Score.spawn(new Entity(x, y, 0), 4);
        }
    }

    /** The sheep alive on the field. */
    static int sheepAlive() {
        int alive = 0;
        for (int i = 0; i < Score.objects.size(); i++) {
            Object o = Score.objects.elementAt(i);
            if (o instanceof MenuPanel && ((MenuPanel) o).isAlive()) {
                alive++;
            }
        }
        return alive;
    }

    static void dies(final Pane pane, String what) throws Exception {
        Game.until(what, new Game.Check() {
            public boolean ok() {
                return !pane.isAlive();
            }
        });
    }

    static final int UNIT = 1 << FixedMath.shift;

    static void devices() throws Exception {
        SoundManager.unlockedLevel = 1;
        Game.toGameMenu();
        Game.playLevel(1);
        final Player2 player = Score.player;

        // with no key pressed, the level keeps its five sheep and stays in play for 300 frames
        final int clock = Game.intOf(Config.class, "stateTimer");
        Game.until("300 frames of play", new Game.Check() {
            public boolean ok() throws Exception {
                return Game.state() != 2 || Game.intOf(Config.class, "stateTimer") <= clock - 300;
            }
        });
        assertEquals(2, Game.state());
        assertEquals(5, sheepAlive());

        // a trampoline (flag 0x20 at row 6) throws the player up the field, over the river
        player.setXY(Game.centre(1), Game.centre(6));
        Game.until("thrown over the river", new Game.Check() {
            public boolean ok() {
                return player.vectorY < Game.centre(4);
            }
        });
        Game.until("landed", new Game.Check() {
            public boolean ok() {
                return !player.airborne && player.displacement.vectorY == 0;
            }
        });

        // the moving log: the water tiles under it carry flag 1, and it follows its path
        final Cannon log = (Cannon) find(Cannon.class);
        int col = Terrain.columnAt(log.vectorX >> FixedMath.shift);
        for (int c = col - 1; c <= col + 1; c++) {
            assertEquals(1, Terrain.tiles[5][c].flags & 1);
        }
        player.setXY(log.vectorX, log.vectorY); // standing on it over the water
        final int x = log.vectorX;
        Game.sleep(400);
        assertTrue(player.isAlive());
        assertTrue(log.vectorX > x);
        player.setXY(Game.centre(8), Game.centre(7));

        // the cannon takes the player in; fire charges it, and letting go launches him
        final Launcher cannon = (Launcher) find(Launcher.class);
        player.setXY(cannon.vectorX, cannon.vectorY);
        Game.until("in the cannon", new Game.Check() {
            public boolean ok() {
                return Score.inputHandler == cannon && !player.moving;
            }
        });
        Game.down(4);
        Game.sleep(400);
        assertTrue(cannon.strength > Launcher.START_STRENGTH);
        Game.up(4);
        Game.until("launched", new Game.Check() {
            public boolean ok() {
                return Score.inputHandler == player && player.moving && player.airborne;
            }
        });
        assertEquals(Launcher.START_STRENGTH, cannon.strength);

        // water drowns the player, then a sheep; the other devices go on after the level ends
        player.setXY(Game.centre(9), Game.centre(5));
        dies(player, "the player drowned");
        dies(sheep(Game.centre(9), Game.centre(5)), "a sheep drowned");

        // a wolf scares a sheep away; a bad wolf kills one near it
        Wolf wolf = (Wolf) find(Wolf.class);
        wolf.setXY(Game.centre(3), Game.centre(9));
        Entity lair = new Entity(wolf);
        MenuPanel scared = sheep(wolf.vectorX + 400 * UNIT, wolf.vectorY);
        Game.sleep(400);
        Entity away = new Entity(scared);
        away.subtractXY(lair);
        assertTrue(away.lengthXY() > 500 * UNIT);
        Wolf bad = (Wolf) find(Grouping.class);
        dies(sheep(bad.vectorX + 300 * UNIT, bad.vectorY), "a sheep eaten by the bad wolf");

        // the tractor runs along its path over a sheep
        final Trailer tractor = (Trailer) find(Trailer.class);
        final int tx = tractor.vectorX;
        dies(sheep(tractor.vectorX, tractor.vectorY + 300 * UNIT), "a sheep run over");
        Game.until("the tractor going on", new Game.Check() {
            public boolean ok() {
                return tractor.vectorX != tx; // the sheep may die in a frame where the tractor turns and stands
            }
        });

        // the smasher: a smash marks the 3x3 tiles around it deadly, and a sheep there dies
        Cow smasher = (Cow) find(Cow.class);
        final int row = Terrain.rowAt(smasher.vectorY >> FixedMath.shift);
        final int column = Terrain.columnAt(smasher.vectorX >> FixedMath.shift);
        MenuPanel crushed = sheep(Game.centre(column + 1), Game.centre(row));
        smasher.updateCount = 25;
        smasher.spawnTimer = Integer.MAX_VALUE / 2;
        Game.until("a smash", new Game.Check() {
            public boolean ok() {
                return (Terrain.tiles[row + 1][column - 1].flags & 2) != 0;
            }
        });
        dies(crushed, "a sheep under the smasher");
        assertFalse(crushed.isAlive());
    }
}
