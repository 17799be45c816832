/*
 * Trailer is a Pane of kind 512. On each update it calls onHit(1) on every Pane of kind 1, 2, 4 or
 * 8 closer than tileWidth. It adds a particle segment every 15th frame while moving and refreshes a
 * distance-scaled sound every 200th frame.
 */
package unnamed;

import java.util.Vector;

public final class Trailer extends Pane {

	public int frameCounter;
	private Entity neighborhood;
	
	public Trailer() {
		// A random start offsets these frame cycles between trailers.
		this.frameCounter = SoundManager.randomInt(1000);
		this.neighborhood = new Entity();
		this.radius = GameConstants.iconSize;
		this.mask = 512;
	}

	public Trailer(Entity position) {
		this();
		super.copyXY(position);
	}

	public final void update(Vector candidates) {
		int i;
		super.update(candidates);
		for (i = 0; i < candidates.size(); i++) {
			Object entry;
			if ((entry = candidates.elementAt(i)) instanceof Pane) {
				Pane pane = (Pane) entry;
				int kind;
				if ((kind = pane.mask) == 2 || kind == 4 || kind == 1 || kind == 8) {
					neighborhood.copyFrom(pane);
					neighborhood.subtract(this);
					if (neighborhood.length() < GameConstants.tileWidth) pane.onHit(1);
				}
			}
		}
		this.frameCounter++;
		if (this.frameCounter % 15 == 0 && this.moving) {
			Particles.addSegment(0, this.toArray());
		}
		if (frameCounter % 200 == 0) {
			SoundManager.updateDistanceVolume(8, this.toArray(), Terrain.tmpFloats, 6 * Terrain.tileSize);
		}
	}
		
}
