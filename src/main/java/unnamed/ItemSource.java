package unnamed;

import java.util.Vector;

/**
 * A world object in Score.objects: updated each tick with the whole list, drawn at toArray with
 * its heading, by the renderer chosen by its layer.
 */
public interface ItemSource {
    boolean isAlive();

    int[] toArray();

    void update(Vector items);

    int getLayer();

    boolean isMoving();

    int getHeading();
}
