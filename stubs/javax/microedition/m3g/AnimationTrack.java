/*
 * Stand-in for the M3G renderer (JSR-184), which no registry serves: a plain class that keeps what
 * is set on it so the game runs; it draws no 3D geometry.
 */
package javax.microedition.m3g;

public class AnimationTrack extends Object3D {
    private final KeyframeSequence sequence;

    public AnimationTrack(KeyframeSequence sequence) {
        this.sequence = sequence;
    }

    public KeyframeSequence getKeyframeSequence() {
        return sequence;
    }
}
