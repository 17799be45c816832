/*
 * Cow is a Pane that moves normally for its first 19 updates and flags the 3 by 3 tiles around it.
 * After that it stops calling Pane.update and advances spawnTimer. Past a quarter of spawnLimit it
 * clears those flags. Past spawnLimit it emits eight particle segments, vibrates, plays a
 * distance-scaled sound, restarts both counters and marks the surrounding tiles with flag bit 2.
 * Bit 2 is cleared again once updateCount passes 5.
 */
package unnamed;

import java.util.Vector;

public final class Cow extends Pane {

	public static final int spawnInterval;
	private static final int spawnLimit; // Particle segment spawn threshold
	
	public int spawnTimer;
	public int updateCount;
	private HitResult cell;

	public Cow() {
		cell = new HitResult();
		this.radius = 0;
		this.mask = 1024;
		// Resolves the tile under the position, converted from fixed point to whole units. In
		// Cow(Entity) this runs before copyXY, so it sees the position as it was before the copy.
		cell = Terrain.tileAt((float) (this.vectorX >> FixedMath.shift), (float) (this.vectorY >> FixedMath.shift));
	}

	public Cow(Entity base) {
		this();
		super.copyXY(base);
	}

	public final void update(Vector input) {
		this.updateCount++;
		this.cell = Terrain.tileAt((float) (this.vectorX >> FixedMath.shift), (float) (this.vectorY >> FixedMath.shift));
		int radius = Terrain.tileSize;
		int dx, dy;
		// Each neighbourhood loop visits offsets -radius, 0 and +radius on each axis, which is
		// nine tiles one tile apart.
		if (updateCount > 5 && (cell.flags & 2) != 0) {
			for (dy = -radius; dy <= radius; dy += radius) {
				for (dx = -radius; dx <= radius; dx += radius) {
					cell = Terrain.tileAt((float) ((vectorX >> FixedMath.shift) + dx),
						   (float) ((vectorY >> FixedMath.shift) + dy));
					cell.removeFlags(2);
				}
			}
		}
		if (this.updateCount < 20) {
			super.update(input);
			if (!cell.isFlagged()) {
				for (dy = -radius; dy <= radius; dy += radius) {
					for (dx = -radius; dx <= radius; dx += radius) {
						cell = Terrain.tileAt((float) ((vectorX >> FixedMath.shift) + dx),
							   (float) ((vectorY >> FixedMath.shift) + dy));
						cell.setFlagged(true);
					}
				}
			} else return;
		} 
		else {
			spawnTimer += spawnInterval;
			if (spawnTimer > spawnLimit / 4 && cell.isFlagged()) {
				for (dy = -radius; dy <= radius; dy += radius) {
					for (dx = -radius; dx <= radius; dx += radius) {
						cell = Terrain.tileAt((float) ((this.vectorX >> FixedMath.shift) + dx),
							   (float) ((this.vectorY >> FixedMath.shift) + dy));
						cell.setFlagged(false);
					}
				}
			}
			if (this.spawnTimer > spawnLimit) {
				// cell is the centre tile here, or the (+radius, +radius) tile if the clearing
				// loop above just ran.
				cell.setFlagged(true);
				this.spawnTimer = 0;
				this.updateCount = 0;
				// The array from toArray is shifted by FixedMath offsets between calls, so the
				// eight segments land at points spread around the cow. addSegment may drop any
				// segment that is too far from the Terrain reference point or finds no free slot.
				int[] offsets = this.toArray();
				offsets[0] -= FixedMath.THOUSAND; 
				offsets[1] += FixedMath.THREE_HUNDRED;
				Particles.addSegment(0, offsets);
				offsets[1] -= FixedMath.SIX_HUNDRED;
				Particles.addSegment(0, offsets);
				offsets[0] += FixedMath.TWO_THOUSAND;
				Particles.addSegment(0, offsets);
				offsets[1] += FixedMath.SIX_HUNDRED;
				Particles.addSegment(0, offsets);
				offsets[0] -= FixedMath.THOUSAND; 
				offsets[1] -= FixedMath.THREE_HUNDRED;
				offsets[1] -= FixedMath.THOUSAND;
				offsets[0] += FixedMath.THREE_HUNDRED;
				Particles.addSegment(0, offsets);
				offsets[0] -= FixedMath.SIX_HUNDRED;
				Particles.addSegment(0, offsets);
				offsets[1] += FixedMath.TWO_THOUSAND;
				Particles.addSegment(0, offsets);
				offsets[0] += FixedMath.SIX_HUNDRED;
				Particles.addSegment(0, offsets);

				Config.setZoom(false);

				SoundManager.vibrate();
				SoundManager.updateDistanceVolume(12, this.toArray(), Terrain.tmpFloats, GameConstants.scale);

				for (dy = -radius; dy <= radius; dy += radius) {
					for (dx = -radius; dx <= radius; dx += radius) {
						cell = Terrain.tileAt((float) ((this.vectorX >> FixedMath.shift) + dx), (float) ((this.vectorY >> FixedMath.shift) + dy));
						cell.addFlags(2);
					}
				}
			}
		}

	}

	// Static initializer block for spawn limit
	static {
		spawnInterval = FixedMath.divideFixed(GameConstants.tileWidth, 150 << FixedMath.shift);
		spawnLimit = FixedMath.multiplyFixed(spawnInterval, FixedMath.THREE_HUNDRED);
	}
}
