package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Terrain.loadLevel: every shipped map loads; a file of another kind and a missing one are refused. */
public class MapFilesTest {

    @Test
    public void shippedMapsLoadAndBadOnesAreRefused() throws Throwable {
        Game.run(getClass(), "maps");
    }

    static void maps() throws Exception {
        Game.toGameMenu();
        GameScreen.pauseGame(); // the menu field stops while the maps are swapped under it
        String[] maps = {"/mapmenu.map", "/maphelp.map", "/map00.map", "/map08.map"};
        for (int i = 0; i < maps.length; i++) {
            Score.objects.removeAllElements();
            assertTrue(maps[i], Terrain.loadLevel(maps[i]));
        }
        // map08: 11x11 quads within a border, the player and the sheep, clock and quotas
        assertEquals(12, Terrain.tiles.length);
        assertEquals(5, Score.objects.size());
        assertEquals(1800, Terrain.tileIndices[0]);
        assertTrue(Terrain.tiles[1][7].flags == 0x80);

        assertFalse("not a map", Terrain.loadLevel("/text.ftxt"));
        assertFalse("missing", Terrain.loadLevel("/map99.map"));
    }
}
