/*
 * A Wolf built with argument 8. After Wolf's own update, it calls onHit(2) on every Pane of kind 2
 * whose distance is below MIN_DISTANCE, which is twice halfTileWidth.
 */
package unnamed;

import java.util.Vector;

public final class Grouping extends Wolf {

	private static final int MIN_DISTANCE;
	/**
	 * A scratch entity reused for the offset, so no object is allocated per check.
	 */
	private Entity neighborhood;

	public Grouping() {
		super(8);
		this.neighborhood = new Entity();
	}

	public Grouping(Entity entity) {
		this();
		this.copyXY(entity);
	}

	public final void update(Vector arc) {
		super.update(arc);
		for (int i = 0; i < arc.size(); i++) {
			Object other;
			Pane cast;
			if ((other = arc.elementAt(i)) instanceof Pane
			&& (cast = (Pane) other).mask == 2) {
				neighborhood.copyFrom(cast);
				neighborhood.subtract(this);
				if (neighborhood.length() < MIN_DISTANCE) {
					cast.onHit(2);
				}
			}
		}
	}

	// Static initializer block for constant
	static {
		MIN_DISTANCE = GameConstants.halfTileWidth + GameConstants.halfTileWidth;
	}
}
