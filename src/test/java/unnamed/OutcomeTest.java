package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Test;

/** The level's outcome rules: too few sheep, the player killed, the clock running out. */
public class OutcomeTest {

    @Test
    public void eachWayALevelEnds() throws Throwable {
        Game.run(getClass(), "outcomes");
    }

    static void retry() throws Exception {
        Game.key(5);
        Game.shows(GameScreen.pauseMenu);
        Game.key(4); // Retry
        Game.shows(GameScreen.mainStage);
        Game.skipToPlay();
    }

    static void timeUp() throws Exception {
        Field clock = Config.class.getDeclaredField("stateTimer");
        clock.setAccessible(true);
        clock.setInt(null, 1);
    }

    static void outcomes() throws Exception {
        Game.toGameMenu();
        Game.playLevel(0);
        Game.herd(1, 9, 1); // into the water: the quota can no longer be met
        Game.result(2);

        retry();
        Score.player.setXY(Game.centre(1), Game.centre(9));
        Game.result(0);
        assertFalse(Score.player.isAlive());

        retry();
        timeUp();
        SoundManager.unlockedLevel = 1; // level 2 as if unlocked before
        Game.result(1);

        // level 2 has three sheep of the first kind and a quota of two
        Game.key(5);
        Game.shows(GameScreen.pauseMenu);
        Game.key(4); // Next level
        Game.shows(GameScreen.mainStage);
        assertEquals(1, Config.currentLevel);
        Game.skipToPlay();
        int moved = 0;
        for (int i = 0; i < Score.objects.size() && moved < 2; i++) {
            Object o = Score.objects.elementAt(i);
            if (o instanceof MenuPanel && ((MenuPanel) o).mode == 1) {
                ((MenuPanel) o).setXY(Game.centre(7 + moved), Game.centre(1));
                moved++;
            }
        }
        Game.herd(2, 8, 7);
        Game.sleep(300);
        assertEquals(2, Game.state()); // the quotas met, one sheep still out: play goes on
        timeUp();
        Game.result(3);
    }
}
