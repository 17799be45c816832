package unnamed;

public final class ScreenSwap extends Component {
    private Component parent;

    public ScreenSwap(Component parent) { this.parent = parent; }

    /**
     * The spinner runs only while the main stage loads; Config.pendingMode is set before loadLevel and the
     * level is marked clean after it.
     */
    public final boolean isEnabled() {
        new SpinnerThread();
        Config.pendingMode = -3;
        (GameScreen.currentLevel = GameScreen.mainStage).loadLevel();
        SpinnerThread.stop();
        GameScreen.currentLevel.dirty = false;
        GameScreen.setBackground(0, -1);
        return true;
    }

    public final boolean handleKey(int key) { return true; }

    public final void onShow() {
        GameScreen.startIntro();
        // Hands control back to the screen that was showing before the swap.
        Component.current = this.parent;
    }
}
