/*
 * Acts as a menu group: it holds a list of Layer items, tracks the selected one in current2, and
 * maps key codes 0 to 7 to action codes through actionByKey. onItemChanged turns a key into
 * navigation, text scrolling, a settings or level side effect, or a switch of Component.current to
 * another component. linkItems walks the menu tree so that nested groups know where back and
 * confirm lead. Items are started, stopped and updated as a whole set.
 */
package unnamed;

import com.drarevex.MainMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public class Alignment extends Component {

    /** Key/action pairs for item lists */
    public static final int[][] DEFAULT_SLOTS = {
        {4, 1},
        {1, 4},
        {0, 5},
        {6, 27}
    };

    /** Key/action pairs for scrolling text */
    public static final int[][] SLOT_MAP = {
        {4, 1},
        {0, 6},
        {1, 7},
        {6, 27}
    };

    /** Items of this group */
    public Layer[] items = new Layer[0];

    /**
     * The selected item, compared by reference in currentIndex.
     */
    Layer current2;
    /**
     * Indexed by key code, so keys must be 0 to 7. Unmapped keys keep action 0, which
     * onItemChanged ignores.
     */
    private int[] actionByKey = new int[8];

    /** Creates an empty group. */
    public Alignment() {}

    /** Item-list constructor */
    private Alignment(Layer[] items) {
        // Every item gets this group as defaultNode, and the first item starts selected, so the
        // array must not be empty.
        this.items = items;
        for (int i = 0; i < this.items.length; i++) {
            items[i].defaultNode = this;
        }
        current2 = this.items[0];
    }

    /** Mapping-aware constructor */
    public Alignment(Layer[] items, int[][] mapping) {
        // Later pairs with the same key overwrite earlier ones.
        this(items);
        for (int i = 0; i < mapping.length; i++) {
            int key = mapping[i][0];
            int value = mapping[i][1];
            actionByKey[key] = value;
        }
    }

    /** Links child groups back to this group. */
    public final void linkItems(Object origin) {
        // Recurses into child groups with this group as origin, so a child does not walk back into
        // its parent through an item that points upward. A child whose key 6 maps to back (0x1B)
        // gets this group as pending. Any of the child's items without a node get this group, so
        // confirming them returns here.
        for (int i = 0; i < items.length; i++) {
            Layer item = items[i];
            Component node = item.node;
            if (node instanceof Alignment && !node.equals(origin)) {
                Alignment g = (Alignment)node;
                g.linkItems(this);
                if (g.actionByKey[6] == 0x1B) {
                    // Back action returns to this group
                    g.pending = this;
                }
                // Assign missing child nodes
                Alignment owner = this;
                Alignment group = g;
                for (int j = 0; j < group.items.length; j++) {
                    Layer child = group.items[j];
                    if (child.node == null) {
                        child.node = owner;
                    }
                }
            }
        }
    }

    /** Stops all items. */
    public final boolean handleKey(int key) {
        Alignment self = this;
        // Returns true after stopping every item; the key is never examined.
        for (int i = 0; i < self.items.length; i++) {
            if (i != -1) {
                self.items[i].stop();
            }
        }
        return true;
    }

    /** Initialize group subitems. */
    public boolean isEnabled() {
        Alignment self = this;
        // Starts every item, then re-selects the item found by currentIndex.
        for (int i = 0; i < self.items.length; i++) {
            self.items[i].start();
        }
        if (self.items.length > 0) {
            self.select(self.currentIndex() % self.items.length);
        }
        return true;
    }

    /** Move to the next item. */
    public Layer next() {
        // Wraps forward: with 3 items, index 2 goes to 0. If current2 is not in the list,
        // currentIndex gives -1 and this selects item 0.
        int inc = (currentIndex() + 1) % items.length;
        return select(inc);
    }

    /** Move to the previous item. */
    public Layer previous() {
        // Wraps backward: index 0 goes to the last item.
        int dec = currentIndex() - 1;
        if (dec < 0) {
            dec = items.length - 1;
        }
        return select(dec);
    }

    /** Returns the current index */
    public final int currentIndex() {
        // Linear reference search that returns -1 when current2 is not among the items.
        int index = -1;
        int i = 0;
        int len = items.length;
        while (i < len) {
            if (current2 == items[i]) {
                index = i;
                break;
            }
            i++;
        }
        return index;
    }

    /** Select an item and return it. */
    private Layer select(int val) {
        Alignment self = this;
        self.current2 = self.items[val];
        return self.current2;
    }

    /** No 3D rendering. */
    public final void render3D(Graphics3D graphics, Transform transform) {
    }

    /** No 2D painting. */
    public void paint(Graphics g, int x, int y) {
    }

    /** Updates all items and the overlay. */
    public void onShow() {
        Alignment self = this;
        for (int i = 0; i < self.items.length; i++) {
            self.items[i].update();
        }
        if (self.overlay != null) {
            self.overlay.update();
        }
    }

    /** Runs the action mapped to the given key. */
    public final void onItemChanged(int key) {
        // Actions are 4 next, 5 previous, 6 and 7 scroll a ToggleItem's text, 1 confirm, and 0x1B
        // back. Any other value, including the 0 of unmapped keys, reaches the final return and
        // does nothing.
        int val = actionByKey[key];
        Alignment menu = this;

        // Leaving this block with break confirm runs the confirm tail below it; every other path
        // returns first.
        confirm: {
            switch (val) {
                case 0x4:
                    menu.next();
                    return;
                case 0x5:
                    menu.previous();
                    return;
                case 0x6:
                    Layer item = menu.current2;
                    if (item instanceof ToggleItem) {
                        ToggleItem ti = (ToggleItem)item;
                        // Scrolls up by 40 but never past 0: a scrollOffset of -100 gives -60, and
                        // -20 gives 0.
                        ti.targetOffset = Math.min(0, ti.scrollOffset + 40);
                    }
                    break;
                case 0x7:
                    item = menu.current2;
                    if (item instanceof ToggleItem) {
                        ToggleItem ti = (ToggleItem)item;
                        // The lower bound is three quarters of the text height at lineHeight + 3
                        // per line. With lineHeight 12 and 20 lines it is -15 * 20 * 3 / 4 = -225,
                        // so a scrollOffset of -200 moves to -225, not -240.
                        int lineStep = -(ti.label.charset.lineHeight + 3);
                        GameString label = ti.label;
                        ti.targetOffset = Math.max(lineStep * label.lineCount * 3 / 4, ti.scrollOffset - 40);
                    }
                    break;
                case 0x1:
                    // Confirming an item marked selected only plays track 5 and stays on this
                    // group.
                    if (menu.current2.selected) {
                        SoundManager.playTrack(5, 50);
                        return;
                    }
                    // The side effect is chosen by the item's index. Every case, including unknown
                    // indexes, then takes the confirm tail, so nothing falls through to the back
                    // case.
                    switch (menu.current2.index) {
                        case 0x14:
                            SoundManager.setSoundEnabled(true);
                            SoundManager.playTrack(5, 50);
                            break confirm;
                        case 0x15:
                            SoundManager.targetVolume = 0;
                            SoundManager.fadeActive = false;
                            SoundManager.setSoundEnabled(false);
                            break confirm;
                        case 0x16:
                            SoundManager.setVibrationEnabled(true);
                            SoundManager.vibrate();
                            break confirm;
                        case 0x17:
                            SoundManager.setVibrationEnabled(false);
                            break confirm;
                        case 0x18:
                            SoundManager.resetScores(true);
                            break confirm;
                        case 0x19:
                            SoundManager.setSoundEnabled(true);
                            SoundManager.playTrack(0, 50);
                            break confirm;
                        case 0x1A:
                            MainMIDlet.getCanvas();
                            GameScreen.midlet.close();
                            break confirm;
                        case 0x1C:
                            Config.setLevel(-1);
                            GameScreen.buildLevelMenu(SoundManager.unlockedLevel);
                            break confirm;
                        case 0x20:
                            SoundManager.setMusicEnabled(true);
                            break confirm;
                        case 0x21:
                            SoundManager.setMusicEnabled(false);
                            break confirm;
                        case 0x23:
                            Config.setLevel(-2);
                            break confirm;
                        case 0x25:
                            Config.closePopup(true);
                            break confirm;
                        case 0x26:
                            GameScreen.buildPauseMenu();
                            GameScreen.startIntro();
                            Config.transitioning = true;
                            Config.closePopup(false);
                            break confirm;
                        case 0x27:
                            SoundManager.setSoundEnabled(true);
                            SoundManager.playTrack(5, 50);
                            Config.closePopup(true);
                            break confirm;
                        case 0x28:
                            SoundManager.setSoundEnabled(false);
                            SoundManager.targetVolume = 0;
                            SoundManager.fadeActive = false;
                            Config.closePopup(true);
                            break confirm;
                        case 0x29:
                            // Uses the level menu's own selection, not this group's, and sets the
                            // level only when that item is not marked selected.
                            int index = GameScreen.levelMenu.currentIndex();
                            if (!GameScreen.levelMenu.current2.selected) {
                                Config.setLevel(index);
                            }
                            break confirm;
                        case 0x2A:
                            Config.setLevel(Config.currentLevel + 1);
                            break confirm;
                        case 0x2B:
                            Config.setLevel(Config.currentLevel);
                            break confirm;
                        default:
                            break confirm;
                    }
                case 0x1B:
                    // Back moves to the pending group when linkItems set one; otherwise only the
                    // vibration happens.
                    SoundManager.vibrate();
                    if (menu.pending != null) {
                        Component.current = menu.pending;
                        return;
                    }
                    break;
            }

            return;
        }

        // The confirm tail switches to the item's node when it has one, which linkItems may have
        // filled in with the parent group.
        SoundManager.vibrate();
        if (menu.current2.node != null) {
            Component.current = menu.current2.node;
        }

    }
}
