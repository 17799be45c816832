package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** BonusCalculator.calculateBonus with the game's own presets, through Template. */
public class SteeringRuleTest {

    /** The steering that a calculator of the given mask gets from one at distance units along +x. */
    private static Entity steer(int mask, Template rule, int distance) {
        BonusCalculator self = new BonusCalculator();
        self.mask = mask;
        BonusCalculator other = new BonusCalculator();
        other.setXY(distance << FixedMath.shift, 0);
        other.addRule(rule);
        return new Entity(self.calculateBonus(other));
    }

    private static int units(int fixed) {
        return Math.round(fixed / (float) FixedMath.ONE);
    }

    @Test
    public void nearRangePushesAwayAndFarRangePulls() {
        // presets[2]: within 300 push by 800, up to 1200 pull by 25, for mask 2
        Entity near = steer(2, GameConstants.presets[2], 200);
        assertEquals(-800, units(near.vectorX), 2);
        assertEquals(0, near.vectorY);
        Entity far = steer(2, GameConstants.presets[2], 1000);
        assertEquals(25, units(far.vectorX), 1);
    }

    @Test
    public void nothingBeyondTheFarRange() {
        Entity beyond = steer(2, GameConstants.presets[2], 1300);
        assertEquals(0, beyond.vectorX);
        assertEquals(0, beyond.vectorY);
    }

    @Test
    public void onlyAnObjectWhoseMaskBitTheRuleNames() {
        // presets[5], the wolf's rule, names mask 2 (sheep) only
        assertEquals(0, steer(4, GameConstants.presets[5], 500).vectorX);
        assertTrue(steer(2, GameConstants.presets[5], 500).vectorX < 0);
        // presets[4] names masks 4 and 8 (12): both feel it, a positive force pulls
        assertTrue(steer(8, GameConstants.presets[4], 500).vectorX > 0);
        assertTrue(steer(4, GameConstants.presets[4], 500).vectorX > 0);
    }

    @Test
    public void changedOnlyWhenARuleApplied() {
        BonusCalculator self = new BonusCalculator();
        self.mask = 4;
        BonusCalculator other = new BonusCalculator();
        other.setXY(500 << FixedMath.shift, 0);
        other.addRule(GameConstants.presets[5]);
        self.calculateBonus(other);
        assertFalse(self.changed);
        self.mask = 2;
        self.calculateBonus(other);
        assertTrue(self.changed);
    }
}
