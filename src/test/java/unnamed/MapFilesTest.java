package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Terrain.loadLevel: every shipped map loads; a file of another kind and a missing one are refused;
 * a grid that is not square and a lightmap read in pieces load.
 */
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
        assertEquals(1800, Terrain.levelGoals[0]);
        assertTrue(Terrain.tiles[1][7].flags == 0x80);

        assertFalse("not a map", Terrain.loadLevel("/text.ftxt"));
        assertFalse("missing", Terrain.loadLevel("/map99.map"));

        // a grass map of 5 rows and 9 columns of quads: fenced on all four sides, and a point at
        // the east edge finds the tile there
        writeGrass("/wide.map", 5, 9);
        Score.objects.removeAllElements();
        assertTrue("5x9", Terrain.loadLevel("/wide.map"));
        assertEquals(6, Terrain.tiles.length);
        assertEquals(10, Terrain.tiles[0].length);
        assertTrue(Terrain.tiles[3][8].isFlagged() && Terrain.tiles[4][3].isFlagged());
        assertFalse(Terrain.tiles[3][7].isFlagged());
        assertSame(Terrain.tiles[3][8], Terrain.tileAt(2600, 300));
        Terrain.sampleHeight(new int[] {2600 << FixedMath.shift, 300 << FixedMath.shift, 0});
        assertSame(Terrain.tiles[3][8], Terrain.currentTile);

        // a lightmap whose stream hands its bytes on in pieces, as a packed resource may
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        new DataOutputStream(chunk).writeInt(png.size());
        png.writeTo(chunk);
        TextureLoader lightmap = new TextureLoader();
        assertTrue(lightmap.loadFromStream(new DataInputStream(new ByteArrayInputStream(chunk.toByteArray()) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 32));
            }
        })));
        assertEquals(16, lightmap.texture.getImage().getWidth());
    }

    /** Writes a map of grass quads, rows by cols, beside the test classes, in the map format. */
    static void writeGrass(String name, int rows, int cols) throws Exception {
        File file = new File(new File(MapFilesTest.class.getResource("/unnamed").toURI()).getParentFile(), name);
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeInt(0x424D4134); // BMA4
        out.writeInt(0);
        out.writeInt(0x4244494D); // BDIM: corner points
        out.writeInt(rows + 1);
        out.writeInt(cols + 1);
        out.writeInt(0);
        out.writeInt(0x42544558); // BTEX: the atlas already loaded, 16x16 tiles, kind 0 each
        out.writeShort(1);
        out.writeChars("0");
        out.writeShort(16);
        out.writeShort(16);
        out.write(new byte[16]);
        out.writeInt(0);
        out.writeInt(0x42444154); // BDAT: 10-byte tile records, all zero
        out.write(new byte[(rows + 1) * (cols + 1) * 10]);
        out.writeInt(0);
        out.writeInt(0x42454E44); // BEND
        out.close();
    }
}
