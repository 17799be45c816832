/*
 * A timed splash screen. isEnabled either sets a colored background or loads an image with white
 * behind it, and starts a countdown. Each non-dirty onShow then ticks the countdown down until
 * current becomes next. onItemChanged ends the countdown at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effect extends Component {

    private Component next;

    private int timer;

    /**
     * Holds the constructor's resourceId. isEnabled passes it on as the background argument when
     * silent, or as the image id otherwise.
     */
    private int duration;

    private int fadeFrames;

    private Image image;

    private boolean silent;

    public Effect(int resourceId,
            Component next,
            boolean silent) {
        duration = resourceId;
        this.next = next;
        fadeFrames = 60;
        this.silent = silent;
    }

    public final boolean isEnabled() {
        try {
            if (silent) {
                GameScreen.setBackground(0x3B74DC, duration);
            } else {
                image = SoundManager.loadImage(duration);
                GameScreen.setBackground(0xFFFFFF, -1);
            }
            // With fadeFrames at 60, timer counts 59 down to 0 and first goes below zero on the
            // 61st non-dirty onShow, which moves to next.
            timer = fadeFrames;
        } catch (Exception e) {

        }
        // Returns true even when loading throws. The exception is dropped, and timer keeps its old
        // value if the throw came first.
        return true;
    }

    public final boolean handleKey(int key) {
        image = null;
        next = null;
        GameScreen.showAim = true;
        return true;
    }

    public final void paint(Graphics g, int w, int h) {
        if (!silent && image != null) {
            // Anchor 0x1 | 0x2 is HCENTER | VCENTER, so the image is centred on the middle of the
            // w by h area.
            g.drawImage(image, w / 2, h / 2, 0x1 | 0x2);
        }
    }

    public final void onShow() {
        if (dirty) {
            return;
        }
        timer--;
        if (timer < 0) {
            current = next;
        }
    }

    public final void onItemChanged(int index) {
        // From -1 the next non-dirty onShow drops timer to -2 and switches to next on that call.
        this.timer = -1;
    }
}
