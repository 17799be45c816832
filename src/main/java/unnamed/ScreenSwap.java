package unnamed;

public final class ScreenSwap extends Screen {
    private Screen parent;

    public ScreenSwap(Screen parent) { this.parent = parent; }

    /**
     * The spinner runs only while the main stage loads; Config.state is set before load and the
     * level is marked clean after it.
     */
    public final boolean enter() {
        new SpinnerThread();
        Config.state = -3;
        (GameScreen.currentLevel = GameScreen.mainStage).load();
        SpinnerThread.stop();
        GameScreen.currentLevel.dirty = false;
        GameScreen.setBackground(0, -1);
        return true;
    }

    public final boolean handleKey(int key) { return true; }

    public final void onShow() {
        GameScreen.startIntro();
        // Hands control back to the screen that was showing before the swap.
        Screen.current = this.parent;
    }
}
