package unnamed;

public final class Track {

    int start;

    int end;

    float scale;

    int count;

    int index;

    int size;

    /**
     * Span from start to end. It is negative if end precedes start.
     */
    protected final int length() {
        return end - start;
    }

    public Track() {
        count = 0;
        index = 0;
    }
}
