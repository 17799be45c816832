package unnamed;

/**
 * Event listener with an event type, a 3D-mode flag and a periodic tick.
 */
public interface Callback {
    void onEvent(int eventType, boolean is3DMode);

    void onTick();
}
