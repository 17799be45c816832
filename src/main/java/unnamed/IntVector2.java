/*
 * Two fixed-point components with a fixed-point dot product.
 */
package unnamed;

// Represents a vector of two integer components in fixed-point (FixedMath.shift)
public final class IntVector2 {

	/**
	* Construct zero-length vector.
	*/
	public IntVector2() {
	}

	/**
	* Construct vector with specified components.
	* @param x X-component (fixed)
	* @param y Y-component (fixed)
	*/
	public IntVector2(int x, int y) {
		this.xComp = x;
		this.yComp = y;
	}

	/**
	* Calculate dot product of two vectors (fixed point).
	* @param a First vector
	* @param b Second vector
	* @return Dot product (fixed)
	*/
	public static final int dot(IntVector2 a, IntVector2 b) {
		// Products are taken in long so they cannot overflow int before the shift. With shift s,
		// (2<<s)*(3<<s) is 6<<2s, which is shifted back to 6<<s.
		return (int) ((((long) a.xComp * (long) b.xComp) + ((long) a.yComp * (long) b.yComp)) >> FixedMath.shift);
	}

	public int xComp;
	public int yComp;

}
