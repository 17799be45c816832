/*
 * Moves a ground entity one tick at a time by building a displacement and adding it to the
 * position. update saves the start position, classifies the ground under the entity, and on the
 * ground collects pushes from other Panes, the tile, a waypoint, a target or a random wander
 * angle. It then caps the push at radius, applies it, and reacts to tile flags. A move that ends
 * in a flagged cell, or cuts diagonally between two of them, is undone and turned into a slide
 * toward open neighbours. Last, a trail countdown may add particles and heading eases toward
 * wander.
 */
package unnamed;

import java.util.Vector;

/**
 * Ground mover. displacement holds the move of one tick; add(displacement) applies it near the end
 * of update.
 */
public class Pane extends BonusCalculator implements ItemSource {

    /**
     * Cleared by every onHit call.
     */
    private boolean alive;
    /**
     * When false, update returns before doing anything.
     */
    public boolean moving;
    // set by update: true while clear of the ground (ground 16)
    public boolean airborne;
    /**
     * Moved a quarter of the way toward wander at the end of each update, and returned by
     * getHeading.
     */
    public int heading;
    /**
     * Ticks left before wander takes a new random turn. It is reset to pauseMax after a turn and
     * on every tick a waypoint steers.
     */
    private int pauseTimer;
    private int pauseMax;
    /**
     * Despite its name, holds the position at the start of update. It is used to find the start
     * cell and to put back a blocked move.
     */
    private Entity velocity;
    Entity displacement;
    /**
     * When set, it is added to displacement on each ground tick, in place of neighbour, tile,
     * target and wander steering.
     */
    Entity waypoint;
    /**
     * Followed on the ground when no waypoint is set. Its current() point is the goal, and
     * advance() is called once the entity is within tileWidth of it.
     */
    public Mover target;
    /**
     * Length of one target step, cap for the push length, and the sideways distance used to slide
     * round an obstacle.
     */
    int radius;
    /**
     * Wanted angle in fixed-point degrees. Random turns change it, capping the push resets it to
     * the push direction, and the push tile flags set it to an axis.
     */
    int wander;
    /**
     * Lower bound used when capping the push.
     */
    private static int unit;
    /**
     * The share of radius used for one wander push.
     */
    private static int speed;
    private static int offset;
    /**
     * A blocked move is undone only while the height sample is below this.
     */
    private static int range;
    private static int gap;
    /**
     * Unit +y vector; its dot with a normalised push is the push's y part.
     */
    private static final IntVector2 origin;
    /**
     * Four tile pushes, copied into displacement when push tile flags are met.
     */
    private static final Entity[] directions;
    /**
     * Shared scratch grid filled during the blocked-move check. Each entry is true when that
     * neighbour tile is not flagged.
     */
    private static boolean[][] blocked;
    /**
     * Trail countdown. While it is above zero, a particle segment is added every 8th tick.
     */
    int timer;
    public boolean active;
    /**
     * Shared scratch vector for the target direction, overwritten on every target step.
     */
    private static Entity pathVector;

    public final boolean isMoving() {
        return this.moving;
    }

    /**
     * Also drops any waypoint and replaces displacement with a new Entity, so steering starts over.
     */
    public void setMoving(boolean moving) {
        this.moving = moving;
        this.waypoint = null;
        this.displacement = new Entity();
    }

    public void update(Vector renderables) {
        if (!this.moving) {
            return;
        }
        // Saves the start position before anything moves, so the obstruction check can compare
        // against it and copy it back.
        this.velocity.copyXY(this);
        // Fixed-point height sample treated as height above the surface. A negative value lifts
        // vectorZ by that amount just below.
        int xPos = ((int) Terrain.sampleHeight(this.toArray())) << FixedMath.shift;
        boolean isWater = (Terrain.currentTile.flags & 1) != 0;
        // Sound 2 plays only when a random draw out of 100 hits 7, so it is rare.
        if (isWater && SoundManager.randomInt(100) == 7) {
            SoundManager.updateDistanceVolume(2, this.toArray(), Terrain.tmpFloats, GameConstants.scale);
        }
        // On water the entity counts as half of Cannon.INITIAL_LEVEL lower, so it is classed as on
        // the ground from higher up.
        xPos += isWater ? -Cannon.INITIAL_LEVEL / 2 : 0;
        // tile kind under the entity, or 16 when it is clear of the ground
        int ground = xPos < GameConstants.twoUnits ? (isWater ? 1 : Terrain.tileType) : 16;

        // Below the surface, vectorZ is lifted by the shortfall and the Z push is halved and made
        // positive, so a Z push of -8 becomes 4. Above it, DEFAULT_OFFSET is added to the Z push
        // each tick.
        if (xPos < 0) {
            vectorZ = vectorZ - xPos;
            displacement.vectorZ = Math
                    .abs((int) ((((long) displacement.vectorZ << FixedMath.shift) / FixedMath.TWO)));
        } else
            displacement.offset(0, 0, BonusCalculator.DEFAULT_OFFSET);
        // Ground kinds 2 and 7 are treated as airborne and call onHit(0), then fall into the empty
        // 16 case. Any other ground kind zeroes the XY push, so grounded movement is rebuilt each
        // tick.
        switch (ground) {
            case 2:
            case 7:
                ground = 16;
                onHit(0);
            case 16:
                break;
            default:
                displacement.setXY(0, 0);
                break;
        }
        this.airborne = ground == 16;
        Pane other;
        if (ground != 16) {
            if (this.waypoint == null) {
                // changed is cleared before the neighbour pass. If it is set once the pass and the
                // tile push are done, target and wander steering are skipped this tick.
                this.changed = false;
                // A coin flip chooses forward or backward order. Each other Pane in renderables,
                // but not this one, adds its calculateBonus result to displacement.
                if (SoundManager.randomInt(2) == 0)
                    for (int i = 0; i < renderables.size(); i++) {
                        Object item = renderables.elementAt(i);
                        if ((item instanceof Pane) && (item != this)) {
                            other = (Pane) item;
                            applyVelocity(calculateBonus(other));
                        }
                    }
                else {
                    for (int i = renderables.size() - 1; i >= 0; i--) {
                        Object item = renderables.elementAt(i);
                        if ((item instanceof Pane) && (item != this)) {
                            other = (Pane) item;
                            applyVelocity(calculateBonus(other));
                        }
                    }
                }
                if (ground != 16) {
                    // Adds the tile's posX and posY to the push. Any exception from the lookup is
                    // dropped and the push stays as it was.
                    try {
                        HitResult result = Terrain.tileAt(super.vectorX >> FixedMath.shift,
                                this.vectorY >> FixedMath.shift);
                        moveBy((int) result.posX, (int) result.posY);
                    } catch (Exception e) {
                    }
                }
                if (!this.changed) {
                    if (target != null) {
                        pathVector.copyXY(target.current());
                        pathVector.subtractXY(this);
                        int distance = pathVector.lengthXY();
                        // Beyond tileWidth, step radius toward the target. normal is the fixed-point
                        // reciprocal of distance, so a target (30,40) away gives distance 50 and a
                        // step of (0.6,0.8) times radius. Within tileWidth the target is advanced
                        // instead.
                        if (distance > GameConstants.tileWidth) {
                            int normal = ((int) ((((long) FixedMath.ONE << FixedMath.shift) / distance)));
                            moveBy(
                                    (int) ((((long) pathVector.vectorX
                                            * (((long) normal * radius) >> FixedMath.shift)) >> FixedMath.shift)),
                                    (int) (((long) pathVector.vectorY
                                            * (((long) normal * radius) >> FixedMath.shift)) >> FixedMath.shift)
                            );
                        } else
                            target.advance();
                    } else if (this.pauseTimer-- < 0) {
                        wander += (GameConstants.randomInt(360) - 180) << FixedMath.shift;
                        this.pauseTimer = pauseMax;
                    } else {
                        // magnitude is radius times speed. With speed at 0.05, a radius of 20
                        // gives a push of length 1 each tick in the direction taken from wander.
                        int magnitude = (int) (((long) radius * speed) >> FixedMath.shift);
                        applyVelocity(new Entity(
                                (int) (((long) -SoundManager.cosFixed(-wander) * magnitude) >> FixedMath.shift),
                                (int) (((long) -SoundManager.sinFixed(-wander) * magnitude) >> FixedMath.shift)
                        ));
                    }
                }
            } else {
                // The waypoint is added on every ground tick and keeps pauseTimer at pauseMax, so
                // wander never turns while it steers.
                applyVelocity(this.waypoint);
                this.pauseTimer = pauseMax;
            }
        }
        // Ground kind 9 adds a rare sound 10 and falls through. Every grounded kind then has its
        // push capped, while airborne (16) skips the capping.
        switch (ground) {
            case 9:
                if (SoundManager.randomInt(20) == 7) {
                    SoundManager.updateDistanceVolume(10, this.toArray(), Terrain.tmpFloats, GameConstants.scale);
                }
            default:
                other = this;
                // Once the XY push is longer than unit and at least radius - unit, it is rescaled
                // to exactly radius and wander takes its direction. With radius 10, a push of
                // (9,12) has length 15, so vec is (0.6,0.8) and the push becomes (6,8). A push of
                // length 9.5 is stretched to 10.
                int distOffset = other.displacement.lengthXY();
                if (distOffset > unit && distOffset >= other.radius - unit) {
                    IntVector2 vec = new IntVector2(
                            (int) ((((long) other.displacement.vectorX * (int) (((long) FixedMath.ONE << FixedMath.shift) / distOffset)) >> FixedMath.shift)),
                            (int) ((((long) other.displacement.vectorY * (int) (((long) FixedMath.ONE << FixedMath.shift) / distOffset)) >> FixedMath.shift))
                    );
                    // vec.yComp is the dot with origin (0,1), so the angle term spans 0 to 2*NINETY.
                    // For example, vec (1,0) gives TWO_SEVENTY + NINETY, and vec (0,1) gives
                    // TWO_SEVENTY - 2*NINETY.
                    other.wander = ((int) (vec.xComp > 0 ?
                            ((((long) (IntVector2.dot(vec, origin) + FixedMath.ONE) * FixedMath.NINETY) >> FixedMath.shift)) :
                            ((((long) -(IntVector2.dot(vec, origin) + FixedMath.ONE) * FixedMath.NINETY) >> FixedMath.shift))))
                            - -FixedMath.TWO_SEVENTY;
                    other.displacement.setXY(
                            (int) (((long) vec.xComp * other.radius) >> FixedMath.shift),
                            (int) (((long) vec.yComp * other.radius) >> FixedMath.shift)
                    );
                }
                break;
            case 16:
        }
        // Applies the whole push, Z included. The tile checks below use this new position.
        add(this.displacement);
        HitResult result = Terrain.tileAt(super.vectorX >> FixedMath.shift, this.vectorY >> FixedMath.shift);
        short flags = result.flags;
        int mask = this.mask;
        // Flag 2 under the new position hits masks 1, 2, 4 and 8 through onHit(1), and the rest of
        // update still runs.
        if (((flags & 2) != 0) && ((mask == 2) || (mask == 4) || (mask == 1) || (mask == 8))) {
            this.onHit(1);
        }
        // Any of flags 0x10, 0x20, 4 or 8 under a grounded entity with one of those masks snaps
        // its XY to a cell centre and replaces its push. With n entries per row the grid spans n-1
        // tiles centred on 0, so n of 5 and tileSize 10 put column 0's centre at 0 - 20 + 5 = -15.
        if ((((flags & 0x20) != 0)
                || ((flags & 0x10) != 0)
                || ((flags & 4) != 0)
                || ((flags & 8) != 0))
                && (ground != 16) && ((mask == 2)
                || (mask == 4) || (mask == 1) || (mask == 8))) {
            this.setXY(
                    ((Terrain.columnAt(super.vectorX >> FixedMath.shift) * Terrain.tileSize)
                            - (((Terrain.tiles[0].length - 1) * Terrain.tileSize) / 2)
                            + (Terrain.tileSize / 2)) << FixedMath.shift,
                    ((Terrain.rowAt(this.vectorY >> FixedMath.shift) * Terrain.tileSize)
                            - (((Terrain.tiles.length - 1) * Terrain.tileSize) / 2)
                            + (Terrain.tileSize / 2)) << FixedMath.shift
            );
            // Checked in order 0x10, 0x20, 4, 8, and each pairs a directions entry with a matching
            // wander: +y, -y, -x, +x. A new Entity is built each time because displacement is
            // changed in place later.
            if ((flags & 0x10) != 0) {
                this.wander = FixedMath.NINETY;
                this.displacement = new Entity(directions[0]);
            } else if ((flags & 0x20) != 0) {
                this.wander = FixedMath.TWO_SEVENTY;
                this.displacement = new Entity(directions[1]);
            } else if ((flags & 4) != 0) {
                this.wander = FixedMath.ONE_EIGHTY;
                this.displacement = new Entity(directions[2]);
            } else if ((flags & 8) != 0) {
                this.wander = FixedMath.ZERO;
                this.displacement = new Entity(directions[3]);
            }
            // Mask 1 must only be used on Player2 instances, or this cast throws.
            if (mask == 1) {
                ((Player2) this).model.setTrack(3);
            }
            // Sound 9 follows every snap.
            SoundManager.updateDistanceVolume(9, this.toArray(), Terrain.tmpFloats, GameConstants.scale);
        }
        // The values are swapped below: afterwards x and y hold the start position, and fromX and
        // fromY hold the new one.
        float x = (float) (super.vectorX >> FixedMath.shift);
        float y = (float) (this.vectorY >> FixedMath.shift);
        float fromX = (float) (this.velocity.vectorX >> FixedMath.shift);
        float fromY = (float) (this.velocity.vectorY >> FixedMath.shift);

        float toX = x;
        float toY = y;
        x = fromX;
        y = fromY;
        fromX = toX;
        fromY = toY;
        boolean obstructed = false;
        // Adding half the world size turns coordinates centred on 0 into grid coordinates. Cell
        // indices are clamped to 0 through length-2.
        toX = fromX + Terrain.halfWorldWidth;
        toY = fromY + Terrain.halfWorldHeight;
        int fromCol = Math.max(0, Math.min(Terrain.tiles[0].length - 2, (int) (toX * Terrain.invTileSize)));
        int fromRow = Math.max(0, Math.min(Terrain.tiles.length - 2, (int) (toY * Terrain.invTileSize)));
        // Ending inside a flagged cell is always obstructed.
        if (Terrain.tiles[fromRow][fromCol].isFlagged()) {
            obstructed = true;
        } else {
            toX = x + Terrain.halfWorldWidth;
            toY = y + Terrain.halfWorldHeight;
            int toCol = Math.max(0, Math.min(Terrain.tiles[0].length - 2, (int) (toX * Terrain.invTileSize)));
            int toRow = Math.max(0, Math.min(Terrain.tiles.length - 2, (int) (toY * Terrain.invTileSize)));
            // Staying in the same cell, or sharing its row or column, passes. A diagonal step is
            // obstructed only when both cells beside it are flagged. For example, going from row 2
            // col 2 to row 3 col 3 checks row 2 col 3 and row 3 col 2.
            if (toCol == fromCol && toRow == fromRow) {
            } else if (toCol == fromCol || toRow == fromRow) {
            } else {
                obstructed = (Terrain.tiles[toRow][fromCol].isFlagged() && Terrain.tiles[fromRow][toCol].isFlagged());
            }
        }
        // Mask 1024 is never stopped. Other masks are stopped only while the height sample is
        // below range: the position goes back to the start, and onHit(4) follows if that tile is
        // flagged too.
        if (obstructed && mask != 1024) {
            if (((int) (Terrain.sampleHeight(this.toArray())) << FixedMath.shift) < range) {
                Terrain.sampleHeight(this.toArray());
                this.copyXY(this.velocity);
                HitResult result1 = Terrain.tileAt(super.vectorX >> FixedMath.shift, this.vectorY >> FixedMath.shift);
                if (result1.isFlagged()) {
                    this.onHit(4);
                } else {
                    x = (float) (super.vectorX >> FixedMath.shift);
                    y = (float) (this.vectorY >> FixedMath.shift);
                    boolean[][] blocked2 = blocked;
                    fromX = x;
                    toX = fromX + Terrain.halfWorldWidth;
                    fromY = y;
                    toY = fromY + Terrain.halfWorldHeight;
                    // These indices are not clamped, so the start cell must have a neighbour on
                    // every side in tiles.
                    fromCol = (int) (toX * Terrain.invTileSize);
                    fromRow = (int) (toY * Terrain.invTileSize);
                    // 3x3 neighbourhood of the current tile, first row at fromRow + 1
                    blocked2[0][0] = !Terrain.tiles[fromRow + 1][fromCol - 1].isFlagged();
                    blocked2[0][1] = !Terrain.tiles[fromRow + 1][fromCol].isFlagged();
                    blocked2[0][2] = !Terrain.tiles[fromRow + 1][fromCol + 1].isFlagged();
                    blocked2[1][0] = !Terrain.tiles[fromRow][fromCol - 1].isFlagged();
                    blocked2[1][1] = !Terrain.tiles[fromRow][fromCol].isFlagged();
                    blocked2[1][2] = !Terrain.tiles[fromRow][fromCol + 1].isFlagged();
                    blocked2[2][0] = !Terrain.tiles[fromRow - 1][fromCol - 1].isFlagged();
                    blocked2[2][1] = !Terrain.tiles[fromRow - 1][fromCol].isFlagged();
                    blocked2[2][2] = !Terrain.tiles[fromRow - 1][fromCol + 1].isFlagged();

                    // Row 0 of blocked is the +y side and row 2 the -y side; column 0 is -x and
                    // column 2 is +x.
                    boolean movingY = false;
                    boolean movingX = false;
                    if (this.displacement.vectorX != 0) {
                        movingX = true;
                    }
                    if (this.displacement.vectorY != 0) {
                        movingY = true;
                    }
                    // When the side in x is flagged and the push also has a y part, the entity
                    // shifts radius that way if that side is open, else the push is zeroed. With
                    // no y part it tries +y then -y when moving -x, and -y then +y when moving +x.
                    if (movingX) {
                        if (this.displacement.vectorX < 0) {
                            if (!blocked[1][0]) {
                                if (this.displacement.vectorY < 0) {
                                    if (blocked[2][1]) {
                                        this.offset(0, -radius, 0);
                                    } else {
                                        this.displacement.set(0, 0, 0);
                                    }
                                } else if (this.displacement.vectorY > 0) {
                                    if (blocked[0][1]) {
                                        this.offset(0, radius, 0);
                                    } else {
                                        this.displacement.set(0, 0, 0);
                                    }
                                } else if (blocked[0][1]) {
                                    this.offset(0, radius, 0);
                                } else if (blocked[2][1]) {
                                    this.offset(0, -radius, 0);
                                } else {
                                    this.displacement.set(0, 0, 0);
                                }
                            }
                        } else if (this.displacement.vectorX > 0) {
                            if (!blocked[1][2]) {
                                if (this.displacement.vectorY < 0) {
                                    if (blocked[2][1]) {
                                        this.offset(0, -radius, 0);
                                    } else {
                                        this.displacement.set(0, 0, 0);
                                    }
                                } else if (this.displacement.vectorY > 0) {
                                    if (blocked[0][1]) {
                                        this.offset(0, radius, 0);
                                    } else {
                                        this.displacement.set(0, 0, 0);
                                    }
                                } else if (blocked[2][1]) {
                                    this.offset(0, -radius, 0);
                                } else if (blocked[0][1]) {
                                    this.offset(0, radius, 0);
                                } else {
                                    this.displacement.set(0, 0, 0);
                                }
                            }
                        }
                    }
                    // movingY was read before the x block, but the push is read again here. If the
                    // x block zeroed it, vectorY is 0 and nothing below runs. Otherwise the same
                    // rule holds along x: with no x part it tries -x then +x when moving -y, and
                    // +x then -x when moving +y.
                    if (movingY) {
                        if (this.displacement.vectorY < 0) {
                            if (!blocked[2][1]) {
                                if (this.displacement.vectorX < 0) {
                                    if (blocked[1][0]) {
                                        this.offset(-radius, 0, 0);
                                    } else {
                                        this.displacement.set(0, 0, 0);
                                    }
                                } else if (this.displacement.vectorX > 0) {
                                    if (blocked[1][2]) {
                                        this.offset(radius, 0, 0);
                                    } else {
                                        this.displacement.set(0, 0, 0);
                                    }
                                } else if (blocked[1][0]) {
                                    this.offset(-radius, 0, 0);
                                } else if (blocked[1][2]) {
                                    this.offset(radius, 0, 0);
                                } else {
                                    this.displacement.set(0, 0, 0);
                                }
                            }
                        } else if (this.displacement.vectorY > 0) {
                            if (!blocked[0][1]) {
                                if (this.displacement.vectorX < 0) {
                                    if (blocked[1][0]) {
                                        this.offset(-radius, 0, 0);
                                    } else {
                                        this.displacement.set(0, 0, 0);
                                    }
                                } else if (this.displacement.vectorX > 0) {
                                    if (blocked[1][2]) {
                                        this.offset(radius, 0, 0);
                                    } else {
                                        this.displacement.set(0, 0, 0);
                                    }
                                } else if (blocked[1][2]) {
                                    this.offset(radius, 0, 0);
                                } else if (blocked[1][0]) {
                                    this.offset(-radius, 0, 0);
                                } else {
                                    this.displacement.set(0, 0, 0);
                                }
                            }
                        }
                    }
                }
            }
        }
        // A timer of 33 gives trail particles at 32, 24, 16 and 8. Values at or below zero give
        // none.
        this.timer--;
        if (this.timer > 0 && this.timer % 8 == 0) {
            Particles.addSegment(0, this.toArray());
        }
        // heading becomes (3 * heading + wander) / 4 in fixed point, closing a quarter of the gap
        // each tick. With wander 80, heading goes 0, 20, 35, 46.25.
        this.heading = (int) ((((((long) this.heading * FixedMath.THREE) >> FixedMath.shift) + this.wander) << FixedMath.shift) / FixedMath.FOUR);
    }

    public final void stop() {
        // Clears all three parts, Z too, unlike the XY-only zeroing in update.
        this.displacement.set(0, 0, 0);
    }

    private void moveBy(int deltaX,
                        int deltaY) {
        // Adds to the push, not to the position as offset does.
        this.displacement.offsetXY(deltaX, deltaY);
    }

    private void applyVelocity(Entity velocity) {
        // Adds only the XY parts of the argument.
        this.displacement.vectorX += velocity.vectorX;
        this.displacement.vectorY += velocity.vectorY;
    }

    public final boolean isAlive() {
        return this.alive;
    }

    public Pane() {
        this.alive = true;
        this.moving = true;
        this.displacement = new Entity();
        this.target = null;
        // wander starts as randomInt(20) - 10, a raw value not shifted into fixed point as later
        // turns are.
        this.wander = ((GameConstants.randomInt(20)) - 10);
        this.velocity = new Entity();
        this.pauseTimer = GameConstants.randomInt(100);
        // pauseMax of 10 plus randomInt(20) and a random starting pauseTimer spread the turns of
        // different Panes apart.
        this.pauseMax = 10 + GameConstants.randomInt(20);
        // -1 keeps the trail off until timer is set above zero.
        this.timer = -1;
        this.active = true;
    }

    public void onHit(int value) {
        // Every value clears alive. Value 0 also puts vectorZ 100 units above the sampled surface
        // and adds a kind-1 particle segment. Sounds: 0 gives 11, 1 gives 7, 2 gives 14, and any
        // other value, such as 4, plays none.
        this.alive = false;
        if (value == 0) {
            int xPos = ((int) Terrain.sampleHeight(this.toArray())) << FixedMath.shift;
            this.vectorZ = (this.vectorZ - xPos) + (100 << FixedMath.shift);
            Particles.addSegment(1, this.toArray());
        }
        switch (value) {
            case 0:
                SoundManager.updateDistanceVolume(11, this.toArray(), Terrain.tmpFloats, GameConstants.scale);
                return;
            case 1:
                SoundManager.updateDistanceVolume(7, this.toArray(), Terrain.tmpFloats, GameConstants.scale);
                return;
            case 2:
                SoundManager.updateDistanceVolume(14, this.toArray(), Terrain.tmpFloats, GameConstants.scale);
        }
    }

    public final int getHeading() {
        return this.heading;
    }

    static {
        Pane.unit
                = FixedMath.divideFixed(FixedMath.ONE, FixedMath.ONE);
        // FIVE over 100 units in fixed point is 0.05, so a wander push is a twentieth of radius.
        speed = FixedMath.divideFixed(FixedMath.FIVE, 100 << FixedMath.shift);
        Pane.offset = 168 << FixedMath.shift;
        // Half a tile, in fixed point.
        Pane.range
                = FixedMath.divideFixed(Terrain.tileSize << FixedMath.shift, FixedMath.TWO);
        Pane.gap = 145 << FixedMath.shift;
        origin = new IntVector2(0, FixedMath.ONE);
        // Each push carries gap as its Z part, so a push tile also lifts the entity as well as
        // moving it 168 along one axis.
        directions = new Entity[]{
                new Entity(0, Pane.offset, Pane.gap),
                new Entity(0, -Pane.offset, Pane.gap),
                new Entity(-Pane.offset, 0, Pane.gap),
                new Entity(Pane.offset, 0, Pane.gap)};
        // Allocated once and reused by the blocked-move check of every Pane.
        Pane.blocked = new boolean[3][3];
        Pane.pathVector = new Entity();
    }
}
