package unnamed;

/**
 * Per-cell state stored in the terrain grid.
 */
public final class HitResult {
    // bit flags; bit 0x40 is the marked flag
    public short flags;
    byte layer;
    byte animFrame;
    short width;
    public short height;

    byte group = -1;
    
    public float posX;
    public float posY;
    
    public byte priority;

    /**
     * Checks the marked flag (bit 0x40).
     * @return true if the flag is set
     */
    public final boolean isFlagged() {
        // Only bit 0x40 decides the result; every other bit of flags is ignored.
        if ((flags & 0x40) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets or clears the marked flag (bit 0x40).
     * @param set true to set, false to clear
     */
    public final void setFlagged(boolean set) {
        // Goes through addFlags and removeFlags, so all other bits of flags are left as they were.
        if (set) {
            addFlags(0x40);
        } else {
            removeFlags(0x40);
        }
    }

    /**
     * Sets the position fields.
     * @param x new X coordinate
     * @param y new Y coordinate
     */
    public final void setPosition(float x, float y) {
        posX = x;
        posY = y;
    }

    /**
     * Adds flags to the flags field.
     * @param flagMask bits to add
     */
    public final void addFlags(int flagMask) {
        // The compound assignment narrows back to short, so mask bits above the low 16 are
        // dropped.
        flags |= flagMask;
    }

    /**
     * Removes flags from the flags field.
     * @param flagMask bits to remove
     */
    public final void removeFlags(int flagMask) {
        flags &= ~flagMask;
    }
}
