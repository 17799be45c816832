package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Credits and instructions scroll; the help walk pages its texts and returns to its menu. */
public class TextsTest {

    @Test
    public void creditsInstructionsAndTheHelpWalk() throws Throwable {
        Game.run(getClass(), "texts");
    }

    /** Opens entry of the help list, a scrolling text, scrolls it down and up, and goes back. */
    static void scroll(int entry, final Alignment help) throws Exception {
        while (help.currentIndex() != entry) {
            Game.key(1);
        }
        Game.key(4);
        Alignment text = (Alignment) help.items[entry].node;
        Game.shows(text);
        final ToggleItem item = (ToggleItem) text.items[0];
        assertTrue(item.label.lineCount > 4);
        Game.key(1);
        assertEquals(-40, item.targetOffset);
        Game.until("scrolled down", new Game.Check() {
            public boolean ok() {
                return item.scrollOffset == -40;
            }
        });
        Game.key(0);
        assertEquals(0, item.targetOffset);
        Game.key(6); // back
        Game.shows(help);
    }

    static void texts() throws Exception {
        Game.toGameMenu();
        Game.key(1);
        Game.key(1);
        Game.key(4);
        Alignment help = (Alignment) Game.get(GameScreen.class, null, "selectMenu");
        Game.shows(help);
        scroll(0, help); // credits
        scroll(2, help); // instructions

        Game.key(0);
        Game.key(4); // help walk
        Component walk = (Component) Game.get(GameScreen.class, null, "gameLevelStage");
        Game.shows(walk);
        assertEquals(5, Game.state()); // STATE_INTRO
        final TextLayout pages = (TextLayout) Game.get(Config.class, null, "progressHud");
        assertEquals(44, Game.get(TextLayout.class, pages, "startIndex"));
        Game.until("a full page", new Game.Check() {
            public boolean ok() {
                return pages.pendingRedraw;
            }
        });
        Game.key(1); // next page
        assertFalse(pages.pendingRedraw);
        assertEquals(1, pages.lineOffset);
        Game.key(4);
        assertEquals(45, Game.get(TextLayout.class, pages, "startIndex"));
        Game.key(4);
        assertEquals(46, Game.get(TextLayout.class, pages, "startIndex"));
        Game.key(4);
        Game.key(4); // past the last point the walk returns to its menu
        Game.shows(help);
    }
}
