/*
 * Checks Alignment.onItemChanged on a three-item list of ActionItems: action 0 moves the selection
 * up and wraps from the first item to the last, 1 moves it down, 2 changes nothing, 4 opens the
 * selected item's node unless that item's selected flag is set, and 6 goes back to a parent menu
 * only after linkItems has linked it.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

/** Alignment.onItemChanged: the key actions of a menu list (DEFAULT_SLOTS) and linkItems. */
public class AlignmentTest {
    private final Layer first = new ActionItem(null, 0);
    private final Layer second = new ActionItem(null, 0);
    private final Layer third = new ActionItem(null, 0);
    private Alignment menu;

    @Before
    public void setUp() {
        SoundManager.vibrationEnabled = 0; // no phone to vibrate here
        // Each test asserts on Component.current, so it starts from null and any switch a test
        // expects is one it caused itself.
        Component.current = null;
        menu = new Alignment(new Layer[] {first, second, third}, Alignment.DEFAULT_SLOTS);
    }

    @Test
    public void downAndUpWrapAround() {
        // Trace: up from first wraps to third; the two downs then go third to first, first to
        // second.
        menu.onItemChanged(0); // up from the first
        assertSame(third, menu.current2);
        menu.onItemChanged(1);
        menu.onItemChanged(1);
        assertSame(second, menu.current2);
        menu.onItemChanged(2); // not mapped
        assertSame(second, menu.current2);
        assertNull(Component.current);
    }

    @Test
    public void confirmOpensTheNodeUnlessTheItemIsLocked() {
        Component page = new Component();
        first.node = page;
        first.selected = true;
        menu.onItemChanged(4);
        assertNull(Component.current);
        first.selected = false;
        menu.onItemChanged(4);
        assertSame(page, Component.current);
    }

    @Test
    public void linkedSubmenuLeadsBackToItsParent() {
        Layer leaf = new ActionItem(null, 0);
        Alignment sub = new Alignment(new Layer[] {leaf}, Alignment.DEFAULT_SLOTS);
        second.node = sub;
        sub.onItemChanged(6); // back, before linking: nowhere to go
        assertNull(Component.current);
        // Linking the top menu sets the parent of the submenu held in second.node, so back from
        // that submenu now makes menu current.
        menu.linkItems(null);
        sub.onItemChanged(6);
        assertSame(menu, Component.current);
        // Cleared so that the next assertion sees a new switch, not the one left by the back key.
        Component.current = null;
        sub.onItemChanged(4); // its item had no node: confirming returns too
        assertSame(menu, Component.current);
    }
}
