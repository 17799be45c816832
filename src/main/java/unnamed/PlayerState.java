/*
 * HUD state: live and penned counts with their quotas, four two-digit tallies, text labels, and
 * blink flags. A true blink flag means the item is shown in the current frame. tick advances a
 * frame counter, flips a blink phase every four frames, and decides for each item whether it stays
 * shown or follows the phase. Each count setter opens a 37-frame blink window when the value
 * changes and blink is requested. font is static, so every new instance replaces the font used by
 * all.
 */
package unnamed;

public final class PlayerState {
    public boolean active;
    public boolean showType1;
    public boolean showType2;
    public short type1Count;
    public short type2Count;
    public short pennedType1Count;
    public short pennedType2Count;
    public short type1Quota;
    public short type2Quota;
    public byte[] digits;
    public GameString activeLabel;
    public long activeSince;
    public long frameCount;
    public boolean blinkPrimary;
    private long blinkEndA;
    public boolean blinkSecondary;
    private long blinkEndB;
    public boolean blinkTertiary;
    private long blinkEndC;
    public boolean blinkQuaternary;
    private long blinkEndD;
    public boolean blinkQuinary;
    private long[] digitBlinkEnd;
    public boolean[] digitBlink;
    private boolean blinkPhase;
    private long nextToggle;
    public long timeLeft;
    public static CharMap font;
    public GameString clockLabel;
    public GameString type1CountLabel;
    public GameString type1PennedLabel;
    public GameString type2CountLabel;
    public GameString type2PennedLabel;
    public GameString[] digitLabels;
    public GameString pendingLabel;

    public PlayerState(boolean showType1, boolean showType2, int type1Quota, int type2Quota, CharMap charMap) {
        font = charMap;
        this.active = true;
        this.showType1 = showType1;
        this.showType2 = showType2;
        this.type1Quota = (short)type1Quota;
        this.type2Quota = (short)type2Quota;
        this.digits = new byte[4];
        this.digitBlinkEnd = new long[4];
        this.digitBlink = new boolean[4];
        this.frameCount = 0L;
        // With nextToggle at 3, the phase first flips at frame 4 and then sets nextToggle to 7, so
        // it flips every fourth tick.
        this.nextToggle = this.frameCount + 3L;
        this.clockLabel = new GameString("$ 00:00", font);
        this.type1CountLabel = new GameString("# 00", font);
        this.type1PennedLabel = new GameString("^ 00/00", font);
        this.type2CountLabel = new GameString("* 00", font);
        this.type2PennedLabel = new GameString("^ 00/00", font);
        this.digitLabels = new GameString[4];
        this.blinkPhase = true;
        this.blinkPrimary = true;
        this.blinkSecondary = true;
        this.blinkTertiary = true;
        this.blinkQuaternary = true;
        this.blinkQuinary = true;
        // Each tally label reads like "[ 00"; its chars 2 and 3 are replaced by the digits from
        // toDigits.
        char[] brackets = new char[]{'[', ']', '{', '}'};

        for (byte i = 0; i < 4; ++i) {
            this.digitBlink[i] = true;
            this.digits[i] = 0;
            String text = brackets[i] + " " + "00";
            this.digitLabels[i] = new GameString(text, font);
            char[] data = toDigits(this.digits[i]);
            this.digitLabels[i].setChar(2, font.charIndex(data[0]));
            this.digitLabels[i].setChar(3, font.charIndex(data[1]));
        }

        this.setPendingLabel(null);
    }

    public final void setType1Count(int value, boolean blink) {
        // Example: a changed value set with blink at frameCount 100 sets blinkEndA to 137, so
        // blinkSecondary follows the phase from frame 101 through 136. The comparison uses the int
        // value before it is narrowed to short.
        if (this.type1Count != value && blink) this.blinkEndA = this.frameCount + 37L;
        this.type1Count = (short)value;
    }

    public final void setType2Count(int value, boolean blink) {
        // Type 2 changes drive blinkTertiary, and the penned setters below drive blinkQuaternary
        // and blinkQuinary.
        if (this.type2Count != value && blink) this.blinkEndB = this.frameCount + 37L;
        this.type2Count = (short)value;
    }

    public final void setPennedType1Count(int value, boolean blink) {
        if (this.pennedType1Count != value && blink) this.blinkEndC = this.frameCount + 37L;
        this.pennedType1Count = (short)value;
    }

    public final void setPennedType2Count(int value, boolean blink) {
        if (this.pennedType2Count != value && blink) this.blinkEndD = this.frameCount + 37L;
        this.pennedType2Count = (short)value;
    }

    public final void tick(long time) {
        // frameCount is raised before any window is checked, so a window set at frame N starts
        // taking effect at N + 1.
        ++this.frameCount;
        // -2 means no time this frame, so the last time given is kept.
        if (time != -2L) this.timeLeft = time;
        if (this.frameCount > this.nextToggle) {
            this.blinkPhase = !this.blinkPhase;
            this.nextToggle = this.frameCount + 3L;
        }

        // Primary blinks only in a frame with a time between 1 and 453.
        if (this.timeLeft < 454L && this.timeLeft > 0L && time != -2L) this.blinkPrimary = this.blinkPhase;
        else this.blinkPrimary = true;

        // Outside its window each flag is forced back to true, so an item never ends its blink
        // hidden.
        if (this.frameCount < this.blinkEndA) this.blinkSecondary = this.blinkPhase;
        else this.blinkSecondary = true;

        if (this.frameCount < this.blinkEndB) this.blinkTertiary = this.blinkPhase;
        else this.blinkTertiary = true;

        if (this.frameCount < this.blinkEndC) this.blinkQuaternary = this.blinkPhase;
        else this.blinkQuaternary = true;

        if (this.frameCount < this.blinkEndD) this.blinkQuinary = this.blinkPhase;
        else this.blinkQuinary = true;

        // A zero tally is hidden. A nonzero tally blinks within its digit window and is shown
        // otherwise.
        for (int i = 0; i < 4; ++i) {
            if (this.digits[i] > 0) {
                if (this.frameCount < this.digitBlinkEnd[i]) this.digitBlink[i] = this.blinkPhase;
                else this.digitBlink[i] = true;
            } else {
                this.digitBlink[i] = false;
            }
        }
    }

    public final void setActiveLabel(GameString label) {
        this.activeLabel = label;
        // Setting a label resets activeSince to -1.
        this.activeSince = -1L;
    }

    public final void setPendingLabel(GameString label) {
        if (this.pendingLabel != null) this.pendingLabel = null;
        this.pendingLabel = label;
    }

    /**
     * Example: 7 gives '0','7' and 42 gives '4','2'. From 100 up, every digit is returned, and
     * callers that read only two chars get the leading two, so 123 gives '1','2'.
     */
    public static char[] toDigits(int value) {
        String text = String.valueOf(value);
        char[] result = new char[2];
        char[] chars = text.toCharArray();
        if (value < 10) {
            result[1] = chars[0];
            result[0] = '0';
        } else {
            result = chars;
        }
        return result;
    }
}
