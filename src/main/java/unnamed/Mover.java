/*
 * A Vector of Tally records loaded from a tagged binary stream, with a wrapping cursor for
 * stepping through them.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class Mover extends Vector {
	
	public int index = 0;

	/**
	 * Clears the list, checks the header marker, creates count Tally objects, then reads tagged
	 * blocks until the end tag. Floats are truncated before the shift, so 2.7 becomes 2 << shift.
	 * Unrecognised tags consume nothing more. Any exception returns false.
	 */
	public final boolean load(DataInputStream stream) {
		try {
			stream.readInt();
			int magic = stream.readInt();
			this.removeAllElements();
			if (magic != 0x42434850) return false;
			
			stream.readInt();
			int count = stream.readInt(); // number of entries
			stream.readInt();
			
			for (int j = 0; j < count; j++) {
				this.addElement(new Tally());
			}
			
			while ((magic = stream.readInt()) != 0x42434E44) {
				switch (magic) {
					case 0x42434144:
						for (int j = 0; j < count; j++) 
							((Tally)this.elementAt(j)).value = stream.readInt();
						break;
					case 0x42435053:
						for (int j = 0; j < count; j++) {
							((Tally)this.elementAt(j)).set(
								(int)stream.readFloat() << FixedMath.shift,
								(int)stream.readFloat() << FixedMath.shift, 
								(int)stream.readFloat() << FixedMath.shift
							);
						}
				}
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	public final boolean advance() {
		this.index++;
		// Returns true only when the cursor wraps back to 0.
		if (this.index > this.size() - 1) {
			this.index = 0;
			return true;
		}
		return false;
	}

	public final Tally current() {
		if (this.index < this.size()) return ((Tally)this.elementAt(this.index));
		else return new Tally();
	}
}
