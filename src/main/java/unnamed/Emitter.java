/*
 * An Entity that stays where it is put. While active, it adds a particle segment of kind 0 at its
 * position on every 15th update. Its layer is fixed at 8192 and its heading at 0.
 */
package unnamed;

import java.util.Vector;

public final class Emitter extends Entity implements ItemSource {

    private boolean active;

    private boolean alive = true;

    private int layer;

    private int tickCount;

    /**
     * Always true, since alive is never cleared.
     */
    public final boolean isAlive() {
        return alive;
    }

    public Emitter() {
        active = true;
        layer = 8192;
    }

    public final void update(Vector renderables) {
        // tickCount++ runs before active is checked, so the count moves on every update. Counts 0,
        // 15, 30 and so on emit.
        if (tickCount++ % 15 == 0 && active) {
            Particles.addSegment(0, this.toArray());
        }
    }

    public final boolean isMoving() {
        return active;
    }

    public Emitter(Entity position) {
        this();
        // Takes its position from the given entity after the default setup.
        copyFrom(position);
    }

    public final int getLayer() {
        return layer;
    }

    public final int getHeading() {
        return 0;
    }
}
