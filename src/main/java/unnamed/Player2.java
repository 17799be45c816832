/*
 * Controls the player character: key events arriving through Callback set five input flags, and
 * each update turns the four direction flags into a waypoint offset that the Pane base class moves
 * toward, then reads the tile under the player and advances the animated model. Animation follows
 * input: track 4 while any direction key is held, a track from SoundManager.randomInt(3) once all
 * are released, and track 3 on setActive. onHit spawns an AngelSprite, clears the input handler,
 * sets levelResult to 0 and queues state 3.
 */
package unnamed;

import java.util.Vector;

public final class Player2 extends Pane implements Callback {
    /**
     * Row 0 is used when not crouching and row 1 when crouching; crouching is still false in the
     * constructor, so only row 0's template is added.
     */
    private static Template[][] slots = new Template[][]{{GameConstants.presets[3]},
            {GameConstants.presets[7], GameConstants.presets[8]}};
    public static final int[] tileHeadings = new int[]{0, FixedMath.ONE_EIGHTY, FixedMath.ONE,
            FixedMath.ONE, FixedMath.NINETY, 135 << FixedMath.shift,
            45 << FixedMath.shift, FixedMath.NINETY, FixedMath.TWO_SEVENTY,
            225 << FixedMath.shift, 305 << FixedMath.shift, FixedMath.TWO_SEVENTY,
            FixedMath.ONE, FixedMath.ONE, FixedMath.ONE, 0};
    public AnimatedModel model;
    private int frameCounter;
    public int currentTileType;
    private boolean crouching;
    /**
     * Indices 0 to 3 are the direction keys (0 and 1 along y, 2 and 3 along x) and 4 is crouch;
     * onEvent indexes this array by key directly.
     */
    private boolean[] inputs;
    private Entity offset;

    public Player2() {
        this.inputs = new boolean[5];
        this.offset = new Entity();
        this.radius = GameConstants.panelWidth;
        this.entries.removeAllElements();

        for (int i = 0; i < slots[!this.crouching ? 0 : 1].length; ++i) {
            this.addRule(slots[!this.crouching ? 0 : 1][i]);
        }

        this.mask = 1;
        this.model = new AnimatedModel();

        try {
            this.model.loadModel("/cowboy.chr");
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.model.setTrack(0);
    }

    public Player2(Entity pos) {
        this();
        this.copyXY(pos);
    }

    public final void onEvent(int key, boolean pressed) {
        this.inputs[key] = pressed;
        if (pressed) {
            if ((this.inputs[1] || this.inputs[2] || this.inputs[0] || this.inputs[3])
                    && this.model.currentTrack != 4) {
                this.model.setTrack(4);
            }
        } else if (!this.inputs[1] && !this.inputs[2] && !this.inputs[0] && !this.inputs[3]
                && this.model.currentTrack == 4) {
            this.model.setTrack(SoundManager.randomInt(3));
        }

    }

    public final void update(Vector entities) {
        // Opposite keys cancel: holding 2 and 3 gives x = -radius + radius = 0, and holding 0 and
        // 3 gives (radius, -radius).
        this.offset.set(
                (!this.inputs[2] ? 0 : -this.radius) + (!this.inputs[3] ? 0 : this.radius),
                (!this.inputs[0] ? 0 : -this.radius) + (!this.inputs[1] ? 0 : this.radius),
                0);
        this.waypoint = this.offset;
        super.update(entities);
        if (!this.airborne) {
            this.currentTileType = Terrain.currentTile.flags;
            // frameCounter only advances while grounded, so this fires on every fifteenth grounded
            // update, and only when the last displacement was nonzero.
            if (this.frameCounter++ % 15 == 0
                    && (this.displacement.vectorX != 0 || this.displacement.vectorY != 0)) {
                short tileIndex = (short) Terrain.currentTile.animFrame;
                if (TextureAtlas.tileIndices[tileIndex] == 8) {
                    Particles.addSegment(0, this.toArray());
                }
            }
        }

        boolean crouchPressed = this.inputs[4];
        if (this.crouching != crouchPressed) {
            this.crouching = crouchPressed;
        }

        this.model.advance(0xab);
    }

    public final void releaseKeys() {
        for (int i = 0; i < this.inputs.length; ++i) {
            this.inputs[i] = false;
        }

    }

    public final void onHit(int param) {
        super.onHit(param);
        AngelSprite angel = new AngelSprite(64, this);
        Score.objects.addElement(angel);
        // Undoes the assignment loadLevel makes when it creates the player.
        Score.inputHandler = null;
        Config.levelResult = 0;
        Config.setStatePending(3);
    }

    public final void setActive(boolean active) {
        this.model.setTrack(3);
        super.setMoving(active);
    }
}
