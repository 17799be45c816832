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

	public final void update(Vector objects) {
		super.update(objects);
		for (int i = 0; i < objects.size(); i++) {
			Object other;
			Pane pane;
			if ((other = objects.elementAt(i)) instanceof Pane
			&& (pane = (Pane) other).mask == 2) {
				neighborhood.copyFrom(pane);
				neighborhood.subtract(this);
				if (neighborhood.length() < MIN_DISTANCE) {
					pane.onHit(2);
				}
			}
		}
	}

	// Static initializer block for constant
	static {
		MIN_DISTANCE = GameConstants.halfTileWidth + GameConstants.halfTileWidth;
	}
}
