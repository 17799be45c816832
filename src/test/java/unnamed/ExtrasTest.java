package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Extras: sound, vibration, options and reset scores, kept in the record store for the next start. */
public class ExtrasTest {

    @Test
    public void settingsChangeAndAreKeptForTheNextStart() throws Throwable {
        Game.run(getClass(), "extras");
    }

    /** From the extras list: opens entry, chooses choice (0 yes, 1 no) and comes back. */
    static void choose(int entry, int choice) throws Exception {
        Alignment extras = (Alignment) Game.get(GameScreen.class, null, "extrasMenu");
        while (extras.currentIndex() != entry) {
            Game.key(1);
        }
        Game.key(4);
        Alignment choices = (Alignment) extras.items[entry].node;
        Game.shows(choices);
        while (choices.currentIndex() != choice) {
            Game.key(1);
        }
        Game.key(4);
        Game.shows(extras);
    }

    static void extras() throws Exception {
        Game.toGameMenu(); // sound off
        Game.key(1);
        Game.key(4);
        Game.shows((Component) Game.get(GameScreen.class, null, "extrasMenu"));

        choose(0, 0); // sound on
        assertEquals(1, SoundManager.soundEnabled);
        choose(1, 1); // vibration off
        assertEquals(0, SoundManager.vibrationEnabled);
        choose(2, 1); // options: detail low
        assertEquals(0, SoundManager.musicEnabled);
        SoundManager.unlockedLevel = 1;
        SoundManager.bestTimes[1] = 5000;
        choose(3, 1); // reset scores: no
        assertEquals(1, SoundManager.unlockedLevel);
        choose(3, 0); // reset scores: yes
        assertEquals(0, SoundManager.unlockedLevel);
        assertEquals(3000000, SoundManager.bestTimes[1]);

        // the next start applies the stored record; sound is asked for again
        byte[] stored = SoundManager.readSettingsRecord();
        assertEquals(1, stored[1]);
        SoundManager.vibrationEnabled = 1;
        SoundManager.musicEnabled = 1;
        SoundManager.unlockedLevel = 1;
        SoundManager.applySettings(stored);
        assertEquals(0, SoundManager.vibrationEnabled);
        assertEquals(0, SoundManager.musicEnabled);
        assertEquals(0, SoundManager.unlockedLevel);
        assertEquals(0, SoundManager.soundEnabled);
        assertEquals(3000000, SoundManager.bestTimes[1]);
    }
}
