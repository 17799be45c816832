/*
 * Moves a three-cell block toward a path's current point and keeps flag bit 1 set on the terrain
 * tiles it covers. Each update first clears the flag on the three tiles at the old cell, then
 * steps toward the target, then sets the flag at the new cell, so the marks follow the block. When
 * the point is within one step, the block lands on it and the target advances to its next point.
 */
package unnamed;

import java.util.Vector;

/**
 * Three-cell block that marks the terrain tiles it covers and moves
 * toward its target.
 */
public final class Cannon extends Entity implements ItemSource {
    private int mode; // 1: spans three rows, 0: spans three columns
    /**
     * Per-axis cap on one update's step; each axis is clamped on its own, so a diagonal step can
     * be longer than this.
     */
    private static final int MAX_SPEED = FixedMath.divideFixed(16 << FixedMath.shift, FixedMath.THREE);
    public static final int INITIAL_LEVEL = GameConstants.halfTileWidth;
    private int layer = 256;

    public Mover target;
    private static Entity scratchVector = new Entity();
    
    public Cannon() {
        mode = 1;
    }

    public final boolean isAlive() {
        return true;
    }

    public final void update(Vector unused) {
        HitResult[][] tiles = Terrain.tiles;
        int cellX = Terrain.columnAt(vectorX >> FixedMath.shift);
        int cellY = Terrain.rowAt(vectorY >> FixedMath.shift);
        // clear the covered tiles at the old position
        for (int k = -1; k < 2; k++) {
            // Mode 1 spreads the cells over rows cellY-1 to cellY+1, mode 0 over columns; either
            // way the block must stay one cell inside the grid or the array indexing throws.
            int row = cellY + (mode == 1 ? k : 0);
            int col = mode == 0 ? k : 0;
            tiles[row][cellX + col].removeFlags(1);
        }
        if (target != null) {
            scratchVector.copyFrom(target.current());
            scratchVector.subtract(this);
            if (scratchVector.length() > MAX_SPEED + FixedMath.ONE) {
                if (scratchVector.vectorX > MAX_SPEED) scratchVector.vectorX = MAX_SPEED;
                else if (scratchVector.vectorX < -MAX_SPEED) scratchVector.vectorX = -MAX_SPEED;
                if (scratchVector.vectorY > MAX_SPEED) scratchVector.vectorY = MAX_SPEED;
                else if (scratchVector.vectorY < -MAX_SPEED) scratchVector.vectorY = -MAX_SPEED;
                if (scratchVector.vectorZ > MAX_SPEED) scratchVector.vectorZ = MAX_SPEED;
                else if (scratchVector.vectorZ < -MAX_SPEED) scratchVector.vectorZ = -MAX_SPEED;
            } else {
                // The full remaining vector is kept here, so the add below puts the block exactly
                // on the point.
                target.advance();
            }
            add(scratchVector);
        }
        // mark the covered tiles at the new position
        int cx = Terrain.columnAt(vectorX >> FixedMath.shift);
        int cy = Terrain.rowAt(vectorY >> FixedMath.shift);
        for (int k = -1; k < 2; k++) {
            int row = cy + (mode == 1 ? k : 0);
            int col = mode == 0 ? k : 0;
            tiles[row][cx + col].addFlags(1);
        }
    }

    public final int getLayer() {
        return layer;
    }

    public final int getHeading() {
        if (mode == 1) {
            return FixedMath.NINETY;
        }
        return 0;
    }

    public final boolean isMoving() {
        return true;
    }

    /**
     * this() sets mode 1 first, and the orientation argument then replaces it.
     */
    public Cannon(Entity src, int orientation) {
        this();
        this.mode = orientation;
        copyFrom(src);
    }
}
