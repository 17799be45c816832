package unnamed;

import java.util.Vector;

/**
 * A source of selectable items; getIndices and getSelected refer to entries that fill adds to the
 * vector.
 */
public interface ItemSource {
    boolean isEmpty();

    int[] getIndices();

    void fill(Vector items);

    int getCount();

    boolean isReady();

    int getSelected();
}
