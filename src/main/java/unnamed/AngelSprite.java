/*
 * A short-lived entity that loads and plays an animated model and moves along its z axis on every
 * update. After a short delay it starts flying, advancing its animation and turning its heading.
 * isAlive turns false once its lifetime counter runs out.
 */
package unnamed;

import java.util.Vector;

public final class AngelSprite
        extends Entity
        implements ItemSource {
    private static final int SPEED = (7 << FixedMath.shift);
    private static final int TURN_STEP = -FixedMath.TWO;
    public AnimatedModel skeleton;
    private boolean alive;
    private boolean flying;
    private int layer;
    private int heading;
    private int lifetime;

    public AngelSprite() {
        alive = true;
        lifetime = 300;
        heading = (SoundManager.randomInt(360) << FixedMath.shift);
        layer = 16;
        skeleton = new AnimatedModel();
        try {
            skeleton.loadModel("/angel.chr");
        } catch (Exception e) {
            e.printStackTrace();
        }
        skeleton.setTrack(0);
    }

    public AngelSprite(int layer, Entity e) {
        this();
        this.layer = layer;
        set(e.vectorX, e.vectorY, e.vectorZ - 300);
    }

    public final boolean isAlive() {
        return alive;
    }

    public final void update(Vector vector) {
        offset(0, 0, SPEED);
        // The counter is compared before it is decremented, so from 300 the entity moves on 302
        // updates and is marked dead on the last of them. Flying starts on the 16th update, when
        // lifetime reaches 284.
        if (lifetime-- < 0) {
            alive = false;
            return;
        }
        if (lifetime < 285) {
            flying = true;
            skeleton.advance(66);
            heading += TURN_STEP;
        }
    }

    public final int getLayer() {
        return layer;
    }

    public final boolean isMoving() {
        return flying;
    }

    public final int getHeading() {
        return heading;
    }
}
