/*
 * Mutable three-component fixed-point vector that game objects extend for their position; it also
 * serves as scratch storage for direction math. The XY-suffixed methods leave vectorZ as it is, so
 * length() still counts whatever Z the vector already held.
 */
package unnamed;

public class Entity {
    public int vectorX;
    public int vectorY;
    public int vectorZ;

    private static final int[] scratch = new int[4];

    public Entity() {
    }

    public Entity(int x, int y) {
        vectorX = x;
        vectorY = y;
    }

    public Entity(int x, int y, int z) {
        vectorX = x;
        vectorY = y;
        vectorZ = z;
    }

    public Entity(Entity other) {
        vectorX = other.vectorX;
        vectorY = other.vectorY;
        vectorZ = other.vectorZ;
    }

    public final void set(int x, int y, int z) {
        vectorX = x;
        vectorY = y;
        vectorZ = z;
    }

    public final void setXY(int x, int y) {
        vectorX = x;
        vectorY = y;
    }

    public final void copyXY(Entity other) {
        vectorX = other.vectorX;
        vectorY = other.vectorY;
    }

    public final void copyFrom(Entity other) {
        vectorX = other.vectorX;
        vectorY = other.vectorY;
        vectorZ = other.vectorZ;
    }

    public final void add(Entity other) {
        vectorX += other.vectorX;
        vectorY += other.vectorY;
        vectorZ += other.vectorZ;
    }

    public final void offsetXY(int dx, int dy) {
        vectorX += dx;
        vectorY += dy;
    }

    public final void offset(int dx, int dy, int dz) {
        vectorX += dx;
        vectorY += dy;
        vectorZ += dz;
    }

    public final void subtractXY(Entity other) {
        vectorX -= other.vectorX;
        vectorY -= other.vectorY;
    }

    public final void subtract(Entity other) {
        vectorX -= other.vectorX;
        vectorY -= other.vectorY;
        vectorZ -= other.vectorZ;
    }

    /**
     * Fills and returns one static array shared by every Entity, so each call overwrites the last
     * result; copy the values to keep them.
     */
    public final int[] toArray() {
        scratch[0] = vectorX;
        scratch[1] = vectorY;
        scratch[2] = vectorZ;
        return scratch;
    }

    public final int lengthXY() {
        long sx = ((long) vectorX * (long) vectorX) >> FixedMath.shift;
        long sy = ((long) vectorY * (long) vectorY) >> FixedMath.shift;
        long sum = (sx + sy) >> FixedMath.shift;
        return FixedMath.sqrt(sum) << FixedMath.shift;
    }

    public final int length() {
        // Each square is shifted back once to stay in fixed point, and the sum is shifted again,
        // so only whole units reach FixedMath.sqrt and any fraction is dropped; the root is then
        // shifted back up. For (3, 4, 0) in whole units, the sum reduces to 25 before the root.
        long sx = ((long) vectorX * (long) vectorX) >> FixedMath.shift;
        long sy = ((long) vectorY * (long) vectorY) >> FixedMath.shift;
        long sz = ((long) vectorZ * (long) vectorZ) >> FixedMath.shift;
        long sum = (sx + sy + sz) >> FixedMath.shift;
        return FixedMath.sqrt(sum) << FixedMath.shift;
    }
}
