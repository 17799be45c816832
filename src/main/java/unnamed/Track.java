/*
 * Holds a frame span and playback settings for a track. length() is end minus start, so 10 to 25
 * gives 15.
 */
package unnamed;

public final class Track {

    int start;

    int end;

    float speed;

    int loopCount;

    int nextTrack;

    int loopsLeft;

    protected final int length() {
        return end - start;
    }

    public Track() {
        loopCount = 0;
        nextTrack = 0;
    }
}
