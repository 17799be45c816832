/*
 * Holds the game's shared fixed-point constants and a preset table of Template objects built from
 * them; each value is scaled by FixedMath.shift or derived with FixedMath. The private
 * intermediates sit above presets because static fields initialize in textual order and presets
 * reads them. randomInt draws from one shared Random.
 */
package unnamed;

import java.util.Random;

public final class GameConstants
{
	public static final float scale = 7 * Terrain.tileSize;
	public static final int twoUnits = FixedMath.TWO;
	/**
	 * Fixed-point 1.1, used to stretch offsetB in presets 4 and 7 to about 1980 units.
	 */
	private static int elevenTenths = FixedMath.divideFixed(11 << FixedMath.shift, FixedMath.TEN);
	public static final int panelWidth = 100 << FixedMath.shift;
	public static final int halfPanelWidth = 50 << FixedMath.shift;
	public static final int buttonSize = 44 << FixedMath.shift;
	public static final int iconSize = 25 << FixedMath.shift;
	public static final int tileWidth = FixedMath.SIX_HUNDRED;	
	/**
	 * Half the tile width in fixed point, so halfTileWidth equals 300 units.
	 */
	public static final int halfTileWidth = FixedMath.divideFixed(tileWidth, FixedMath.TWO);
	/**
	 * Multiples of the tile width: offsetA is 1200, offsetB 1800, offsetC 2400 units.
	 */
	private static int offsetA = FixedMath.multiplyFixed(tileWidth, FixedMath.TWO);
	private static int offsetB = FixedMath.multiplyFixed(tileWidth, FixedMath.THREE);
	private static int offsetC = FixedMath.multiplyFixed(tileWidth, FixedMath.FOUR);
	public static final int bottomY = -50 << FixedMath.shift;
	/**
	 * bottomY times four and sixteen gives upperLimit -200 and lowerLimit -800 units.
	 */
	private static int upperLimit = FixedMath.multiplyFixed(bottomY, FixedMath.FOUR);
	private static int lowerLimit = FixedMath.multiplyFixed(bottomY, 16 << FixedMath.shift);
	private static int midY = 25 << FixedMath.shift;
	/**
	 * Scaled from midY 25, highY is 50 and lowY 400 units.
	 */
	private static int highY = FixedMath.multiplyFixed(midY, FixedMath.TWO);
	private static int lowY = FixedMath.multiplyFixed(midY, 16 << FixedMath.shift);
	public static final Template presets[] = 
	{
		new Template(), 
		new Template(halfTileWidth, bottomY, halfTileWidth, midY, 2), 
		new Template(halfTileWidth, lowerLimit, offsetA, midY, 2), 
		new Template(offsetB, lowerLimit, offsetB, bottomY, 6), 
		new Template(FixedMath.multiplyFixed(offsetB, elevenTenths), highY, FixedMath.multiplyFixed(offsetB, elevenTenths), highY, 12), 
		new Template(offsetB, upperLimit, offsetB, upperLimit, 2), 
		new Template(offsetC, upperLimit, offsetC, upperLimit, 6), 
		new Template(FixedMath.multiplyFixed(offsetB, elevenTenths), lowY, FixedMath.multiplyFixed(offsetB, elevenTenths), lowY, 2), 
		new Template(offsetB, lowerLimit, offsetB, bottomY, 4)
	};

	private static Random random = new Random();


	public final static int randomInt(int range)
	{
		// The unsigned shift clears the sign bit, so the result lies in 0 to range-1; range must
		// be positive, and zero throws ArithmeticException.
		return (random.nextInt() >>> 1) % range;
	}
}
