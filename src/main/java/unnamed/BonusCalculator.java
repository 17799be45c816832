/*
 * Sums a force on another calculator from that calculator's rules. Only rules whose mask shares a
 * bit with this mask count. Each one applies a force, chosen by distance, along the XY vector from
 * this to the other, scaled down by that distance. The total goes into a shared static vector, so
 * each call overwrites the result returned by the previous one.
 */
package unnamed;

import java.util.Vector;

public class BonusCalculator extends Entity {
	public static final int DEFAULT_OFFSET = -13 << FixedMath.shift;
	int mask;
	boolean changed;
	Vector entries = new Vector();
	private static Entity scratchVector = new Entity();
	private static Entity resultVector = new Entity();
	private static int minDistance =
	FixedMath.divideFixed(FixedMath.TEN, FixedMath.THOUSAND);

	public final int getLayer() {
		return mask;
	}

	public final Entity calculateBonus(BonusCalculator other) {
		scratchVector.copyXY(other);
		scratchVector.subtractXY(this);
		int totalBonus = 0;
		int distance = scratchVector.length();
		resultVector.setXY(0, 0);
		for (int idx = 0; idx < other.entries.size(); idx++) {
			Template rule = (Template) other.entries.elementAt(idx);
			int bit = rule.mask;
			boolean hasBit = (mask & bit) != 0;
			if (!hasBit) {
				continue;
			}
			int bonusType = 0;
			// Near range is tested first, so a distance inside both ranges gets nearForce; beyond
			// farRange the force stays zero and the rule is skipped.
			if (distance < rule.nearRange) {
				bonusType = rule.nearForce;
			} else if (distance < rule.farRange) {
				bonusType = rule.farForce;
			}
			if (bonusType == 0 || distance <= minDistance) {
				continue;
			}
			// The skip above for distances at or below minDistance keeps this division away from
			// zero.
			int inv = (int)(((long)FixedMath.ONE << FixedMath.shift) / distance);
			resultVector.offsetXY(
				(int)((scratchVector.vectorX * ((long)inv * bonusType >> FixedMath.shift)) >> FixedMath.shift),
				(int)((scratchVector.vectorY * ((long)inv * bonusType >> FixedMath.shift)) >> FixedMath.shift));
			changed = true;
		}
		return resultVector;
	}

	public final void addRule(Template t) {
		entries.addElement(t);
	}
}
