package unnamed;

import java.util.Vector;

/**
 * Global game state: active objects, input routing and panel counters.
 */
public final class Score {
    public static Vector objects = new Vector();
    // Panels counters
    public static int type1Count;
    public static int type2Count;
    public static int savedType1Count;
    public static int savedType2Count;
    public static int pennedType1Count;
    public static int pennedType2Count;
    public static int type1Quota;
    public static int type2Quota;
    public static Callback inputHandler;
    public static Mover cameraPath;
    public static Mover secondPath;
    public static Player2 player;

    /**
     * Update all objects; inactive ones are removed.
     */
    public static synchronized void updateAll() {
        // Walks backwards so removing the current object does not skip the next one. Objects
        // appended during an update wait for the next pass.
        for (int i = objects.size() - 1; i > -1; i--) {
            ItemSource src = (ItemSource) objects.elementAt(i);
            src.update(objects);
            if (!src.isAlive()) {
                objects.removeElement(src);
            }
        }
    }

    /**
     * Reset various scoring state.
     */
    public static void reset(int quota1, int quota2) {
        type1Quota = quota1;
        type2Quota = quota2;
        pennedType1Count = pennedType2Count = 0;
        type1Count = type2Count = 0;

        // Scan objects for panels to reconstruct counts
        for (int i = 0; i < objects.size(); i++) {
            Object obj = objects.elementAt(i);
            if (!(obj instanceof Pane)) continue;
            Pane pane = (Pane) obj;
            if (pane.mask == 2) {
                // Any pane of kind 2 must be a MenuPanel or the cast throws. Modes other than 1
                // and 2 are not counted.
                int mode = ((MenuPanel) pane).mode;
                if (mode == 1) {
                    type1Count++;
                } else if (mode == 2) {
                    type2Count++;
                }
            }
        }

        // Snapshot of the rebuilt counts.
        savedType1Count = type1Count;
        savedType2Count = type2Count;
    }

    /**
     * Set a key state on current input handler.
     */
    public static void setKeyState(int key, boolean pressed) {
        // Key events are dropped while no handler is set.
        if (inputHandler != null) {
            inputHandler.onEvent(key, pressed);
        }
    }

    /**
     * Create and add a menu panel Pane to the global object list.
     */
    public static MenuPanel spawn(Entity pos, int type) {
        MenuPanel pane = new MenuPanel(pos, type);
        objects.addElement(pane);
        return pane;
    }
}
