package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The best-times board shows the stored times and returns to the game menu on a key. */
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
        Game.key(4);
        Game.shows((Component) Game.get(GameScreen.class, null, "gameMenu"));
    }
}
