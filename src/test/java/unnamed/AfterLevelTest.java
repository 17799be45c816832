package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The menu after a level: next level only when unlocked, retry, back; after the last level the board. */
public class AfterLevelTest {

    @Test
    public void nextRetryBackAndTheBoardAfterTheLastLevel() throws Throwable {
        Game.run(getClass(), "afterLevel");
    }

    static void gameOver(int result) throws Exception {
        Game.result(result);
        Game.key(5);
    }

    static void quitLevel() throws Exception {
        Game.key(6);
        Game.key(1);
        Game.key(4); // Quit level
        Game.shows(GameScreen.pauseMenu);
    }

    static void afterLevel() throws Exception {
        Component gameMenu = (Component) Game.get(GameScreen.class, null, "gameMenu");
        Game.toGameMenu();
        Game.playLevel(0);
        quitLevel();
        assertEquals(2, GameScreen.pauseMenu.items.length); // level 2 is locked: no next level

        Game.key(4); // Retry
        Game.shows(GameScreen.mainStage);
        assertEquals(0, Config.currentLevel);
        assertEquals(5, Score.objects.size());
        assertEquals(-1, Config.levelResult);
        Game.skipToPlay();
        Game.herdAll();
        gameOver(4);
        Game.shows(GameScreen.pauseMenu);
        assertEquals(3, GameScreen.pauseMenu.items.length);

        Game.key(4); // Next level
        Game.shows(GameScreen.mainStage);
        assertEquals(1, Config.currentLevel);
        Game.skipToPlay();
        Game.herdAll();
        gameOver(4);
        assertEquals(6, Config.levelResult); // the last level: "all levels done" first
        Game.key(5);
        Game.shows(GameScreen.scoreboard);

        Game.key(4);
        Game.shows(gameMenu);
        Game.playLevel(0);
        quitLevel();
        Game.key(1);
        Game.key(1);
        Game.key(4); // Back to menu
        Game.shows(gameMenu);
        assertSame(GameScreen.mainStage, GameScreen.currentLevel);
        assertEquals(8, Terrain.tiles.length); // the menu field again
    }
}
