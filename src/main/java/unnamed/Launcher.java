package unnamed;

import java.util.Vector;

/**
 * Launcher that picks up nearby Panes, spins, and launches the held
 * Panes with a strength charged while key 4 is held.
 */
public final class Launcher extends Entity implements ItemSource, Callback {
    // launch offset expressed in the internal fixed-point coordinates
    public static final int LAUNCH_OFFSET =
        FixedMath.multiplyFixed(GameConstants.tileWidth, FixedMath.divideFixed(FixedMath.TWELVE, FixedMath.TEN));
    
    // phase step per tick while idle
    private static final int STEP = FixedMath.FIVE;

    // strength increment per tick while charging
    private static final int STRENGTH_STEP =
        FixedMath.multiplyFixed(FixedMath.divideFixed(GameConstants.tileWidth, FixedMath.FOUR_HUNDRED), FixedMath.TWO);

    public static final int START_STRENGTH = FixedMath.divideFixed(GameConstants.tileWidth, FixedMath.TEN);
    private static int maxStrength;
    private static int strengthRange = (maxStrength = FixedMath.divideFixed(GameConstants.tileWidth, FixedMath.TWO)) - START_STRENGTH;
    public static final int INVERSE_STRENGTH_RANGE = FixedMath.divideFixed(FixedMath.ONE, strengthRange);

    // maximum pick-up distance
    private static final int RANGE_LIMIT = GameConstants.tileWidth;

    // auxiliary vector used for distance computations
    private Entity tempVector = new Entity();

    // tick counter
    private int tickCount = 0;

    public int strength = START_STRENGTH; // current launch strength
    private boolean spinning = false; // launcher currently holds a pane
    private Vector heldPanes = new Vector(); // panes held for launching

    public int phase; // current spin phase in fixed-point
    private int layer;
    private boolean[] keysDown = new boolean[5]; // per-key input states
    private boolean wasFiring = false;
    private boolean readyToFire = false;
    public boolean hasTarget;

    public Launcher(Entity origin) {
        super(origin);

        layer = 2048;
        wasFiring = false;
        readyToFire = true;
    }

    public final int getHeading() {
        return phase;
    }

    public final boolean isAlive() {
        return true;
    }

    // Callback invoked when an input key state changes (key index, pressed)
    public final void onEvent(int key, boolean pressed) {
        // key must be 0 to 4; any other index throws.
        keysDown[key] = pressed;
    }

    public final void update(Vector items) {
        tickCount++;
        // The pick-up scan runs on every fifth tick only.
        if (tickCount % 5 == 0) {
            // Search for nearby drop candidates (Panes)
            for (int i = 0; i < items.size(); i++) {
                Object obj = items.elementAt(i);
                if (!(obj instanceof Pane)) {
                    continue;
                }
                Pane pane = (Pane) obj;

                int typeVal;
                // Only kinds 1, 2, 4 and 8 can be picked up.
                if ((typeVal = pane.mask) == 2 || typeVal == 4 || typeVal == 1 || typeVal == 8) {
                    tempVector.copyFrom(pane);
                    tempVector.subtract(this);
                    if (tempVector.length() < RANGE_LIMIT) {
                        pane.setMoving(false);
                        heldPanes.addElement(pane);
                        pane.set(vectorX, vectorY, vectorZ + LAUNCH_OFFSET);
                        // A Player2 loses input: its keys are cleared, it is deactivated, and key
                        // events go to this launcher.
                        if (pane instanceof Player2) {
                            ((Player2) pane).releaseKeys();
                            ((Player2) pane).setActive(false);
                            spinning = true;
                            Score.inputHandler = this;
                        }
                        pane.active = false;
                        SoundManager.updateDistanceVolume(3, toArray(), Terrain.tmpFloats, GameConstants.scale);
                    }
                }
            }
        }

        if (spinning) {
            // charge while key 4 is held, launch on release
            if (keysDown[4]) {
                // The first tick of a hold restarts the charge.
                if (!wasFiring) {
                    strength = START_STRENGTH;
                    wasFiring = true;
                }
                strength += STRENGTH_STEP;
                // Holding too long wraps the charge. With tileWidth 600 it runs from 60 to 300
                // in steps of 3, wrapping after 80 ticks.
                if (strength > maxStrength) {
                    strength = START_STRENGTH;
                }
            } else if (wasFiring) {
                // The launch happens on the release edge, and only the first held pane goes per
                // release.
                wasFiring = false;
                readyToFire = true;
                if (heldPanes.size() > 0) {
                    Pane projectile = (Pane) heldPanes.firstElement();
                    projectile.set(vectorX, vectorY, vectorZ + LAUNCH_OFFSET);
                    if (projectile instanceof Player2) {
                        // Input returns to the launched Player2, and the launcher clears its own
                        // keys so nothing stays held.
                        Score.inputHandler = (Callback) projectile;
                        ((Callback) projectile).releaseKeys();
                        ((Player2) projectile).setActive(true);
                        releaseKeys();
                    }
                    projectile.active = true;
                    projectile.setMoving(true);

                    // The horizontal direction follows phase plus 90, scaled by the charge; the Z
                    // part equals the charge.
                    projectile.displacement = new Entity(
                        (int) ((long) SoundManager.sinFixed(phase + FixedMath.NINETY) * strength >> FixedMath.shift),
                        (int) ((long) SoundManager.cosFixed(phase + FixedMath.NINETY) * strength >> FixedMath.shift),
                        strength
                    );
                    projectile.timer = 40;
                    heldPanes.removeElement(projectile);
                    projectile.wander = phase;

                    Config.setZoom(true);
                    SoundManager.vibrate();

                    strength = START_STRENGTH;

                    SoundManager.updateDistanceVolume(9, toArray(), Terrain.tmpFloats, GameConstants.scale);
                }
            } else if (readyToFire) {
                // update spin phase
                phase += STEP;
                // wrap to a full turn
                phase %= FixedMath.THREE_SIXTY;
                if (phase < 0) {
                    phase -= FixedMath.THREE_SIXTY;
                }
            }
        }

        // Once every pane has gone, spinning stops and launches are allowed again.
        if (heldPanes.size() == 0) {
            if (!readyToFire) {
                readyToFire = true;
            }
            if (spinning) {
                spinning = false;
            }
            hasTarget = false;
        } else if (tickCount % 3 == 0) {
            // Re-rolled every third tick while panes are held.
            hasTarget = SoundManager.randomInt(4) < 3;
        }
    }

    public final int getLayer() {
        return layer;
    }

    public final boolean isMoving() {
        return spinning;
    }

    /**
     * Clears every key so a key held when input changes hands does not carry over.
     */
    public final void releaseKeys() {
        for (int i = 0; i < keysDown.length; i++) {
            keysDown[i] = false;
        }
    }
}
