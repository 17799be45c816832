package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.drarevex.MainMIDlet;

/**
 * The best-times board shows the stored times inside its frame and returns to the game menu on a
 * key.
 */
public class BestTimesTest {

    @Test
    public void showsTheStoredTimesAndReturns() throws Throwable {
        Game.run(getClass(), "board");
    }

    static void board() throws Exception {
        Game.toGameMenu();
        SoundManager.bestTimes[0] = 83000; // 1 minute 23 seconds, in milliseconds
        SoundManager.saveSettings();
        Game.key(1);
        Game.key(1);
        Game.key(1);
        Game.key(4); // Best times
        Game.shows(GameScreen.scoreboard);
        GameString[] times = (GameString[]) Game.get(ScrollList.class, GameScreen.scoreboard, "items");
        assertArrayEquals(new GameString("01''23", GameScreen.textResource).chars, times[0].chars);
        assertArrayEquals(new GameString("-", GameScreen.textResource).chars, times[1].chars);
        assertTrue("text right of the frame", textInsideFrame());
        Game.key(4);
        Game.shows((Component) Game.get(GameScreen.class, null, "gameMenu"));
    }

    /** Paints the board on black: no glyph pixel (the font's grey) lies right of the frame. */
    static boolean textInsideFrame() {
        int width = MainMIDlet.getCanvas().getWidth(), height = MainMIDlet.getCanvas().getHeight();
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        GameScreen.scoreboard.paint(g, width, height);
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        // the frame's right edge, and the rows it spans there (Menu.drawFrame's colours)
        int right = 0, top = height, bottom = 0;
        for (int i = 0; i < rgb.length; i++) {
            int c = rgb[i] & 0xFFFFFF;
            if ((c == 0x443300 || c == 0xB3810B || c == 0xFFBB11) && i % width >= right) {
                top = i % width > right ? i / width : top;
                right = i % width;
                bottom = i / width;
            }
        }
        for (int y = top; y <= bottom; y++) {
            for (int x = right + 1; x < width; x++) {
                if ((rgb[y * width + x] & 0xFFFFFF) == 0x808080) {
                    return false;
                }
            }
        }
        return right > 0;
    }
}
