package unnamed;

/**
 * Key listener: a key's press or release, and the release of every key it holds.
 */
public interface Callback {
    void onEvent(int key, boolean pressed);

    void releaseKeys();
}
