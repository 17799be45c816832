package unnamed;

/**
 * HUD state; blink flags are true when the item should be drawn, and turn to the blink phase while
 * a change is highlighted.
 */
public final class PlayerState {
    public boolean active;
    public boolean visible;
    public boolean enabled;
    public short currentStep;
    public short targetStep;
    public short maxStep;
    public short minStep;
    public short width;
    public short height;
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
    public long lastKey;
    public static CharMap palette;
    public GameString labelHeader;
    public GameString labelCounter;
    public GameString labelTime;
    public GameString labelMode;
    public GameString labelDate;
    public GameString[] digitLabels;
    public GameString pendingLabel;

    public PlayerState(boolean visible, boolean enabled, int width, int height, CharMap charMap) {
        // The char map is static, so the latest instance sets it for every instance.
        palette = charMap;
        this.active = true;
        this.visible = visible;
        this.enabled = enabled;
        this.width = (short)width;
        this.height = (short)height;
        this.digits = new byte[4];
        this.digitBlinkEnd = new long[4];
        this.digitBlink = new boolean[4];
        this.frameCount = 0L;
        // The phase flips every 3 frames once frameCount passes nextToggle.
        this.nextToggle = this.frameCount + 3L;
        this.labelHeader = new GameString("$ 00:00", palette);
        this.labelCounter = new GameString("# 00", palette);
        this.labelTime = new GameString("^ 00/00", palette);
        this.labelMode = new GameString("* 00", palette);
        this.labelDate = new GameString("^ 00/00", palette);
        this.digitLabels = new GameString[4];
        this.blinkPhase = true;
        this.blinkPrimary = true;
        this.blinkSecondary = true;
        this.blinkTertiary = true;
        this.blinkQuaternary = true;
        this.blinkQuinary = true;
        char[] brackets = new char[]{'[', ']', '{', '}'};
        Object unused = null;

        // Each digit label has the form "[ 00", and chars 2 and 3 hold the two digits.
        for (byte i = 0; i < 4; ++i) {
            this.digitBlink[i] = true;
            this.digits[i] = 0;
            String text = brackets[i] + " " + "00";
            this.digitLabels[i] = new GameString(text, palette);
            char[] data = toDigits(this.digits[i]);
            this.digitLabels[i].setChar(2, palette.charIndex(data[0]));
            this.digitLabels[i].setChar(3, palette.charIndex(data[1]));
        }

        this.setPendingLabel(null);
    }

    public final void setCurrentStep(int value, boolean blink) {
        // A changed value with blink set flashes for 37 frames; an unchanged value leaves any
        // running flash alone.
        if (this.currentStep != value && blink) this.blinkEndA = this.frameCount + 37L;
        this.currentStep = (short)value;
    }

    public final void setTargetStep(int value, boolean blink) {
        if (this.targetStep != value && blink) this.blinkEndB = this.frameCount + 37L;
        this.targetStep = (short)value;
    }

    public final void setMaxStep(int value, boolean blink) {
        if (this.maxStep != value && blink) this.blinkEndC = this.frameCount + 37L;
        this.maxStep = (short)value;
    }

    public final void setMinStep(int value, boolean blink) {
        if (this.minStep != value && blink) this.blinkEndD = this.frameCount + 37L;
        this.minStep = (short)value;
    }

    public final void tick(long key) {
        ++this.frameCount;
        // -2 means no key this frame, so the last real key is kept.
        if (key != -2L) this.lastKey = key;
        if (this.frameCount > this.nextToggle) {
            this.blinkPhase = !this.blinkPhase;
            this.nextToggle = this.frameCount + 3L;
        }

        // Primary blinks only in a frame with a key whose code lies between 1 and 453.
        if (this.lastKey < 454L && this.lastKey > 0L && key != -2L) this.blinkPrimary = this.blinkPhase;
        else this.blinkPrimary = true;

        if (this.frameCount < this.blinkEndA) this.blinkSecondary = this.blinkPhase;
        else this.blinkSecondary = true;

        if (this.frameCount < this.blinkEndB) this.blinkTertiary = this.blinkPhase;
        else this.blinkTertiary = true;

        if (this.frameCount < this.blinkEndC) this.blinkQuaternary = this.blinkPhase;
        else this.blinkQuaternary = true;

        if (this.frameCount < this.blinkEndD) this.blinkQuinary = this.blinkPhase;
        else this.blinkQuinary = true;

        for (int i = 0; i < 4; ++i) {
            // Digits at zero are hidden rather than shown steady.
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
        this.activeSince = -1L;
    }

    public final void setPendingLabel(GameString label) {
        if (this.pendingLabel != null) this.pendingLabel = null;
        this.pendingLabel = label;
    }

    /**
     * Pads single digits to two chars, e.g. 7 gives "07"; values of 100 and up return more than
     * two chars and negatives come back unpadded.
     */
    public static char[] toDigits(int value) {
        String text = String.valueOf(value);
        Object unused = null;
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
