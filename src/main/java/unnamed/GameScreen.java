/*
 * Main game canvas: it picks soft-key codes, then initialize builds the camera, text, menus,
 * transition chain and sounds once. Each frame, updateFrame runs fixed 66 ms ticks on the active
 * component (Component.NONE) and the current level, steps the intro fade and the music volume,
 * swaps in any queued Component.current behind the spinner thread, and then paints. paint draws
 * the level and the active component in 3D, then 2D overlays. Much of the state is static and
 * shared with menus, levels, SpinnerThread and SoundManager.
 */
package unnamed;

import com.drarevex.MainMIDlet;

import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Transform;
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends GameCanvas {
    // Order in which stage map files are looked up
    public static final byte[] mapOrder = {8, 0, 7, 14, 15, 11, 12, 13, 9, 3, 10, 2, 4, 1, 5, 6};

    // Default key codes
    private int keyCodeA = -6;
    /**
     * The constructor replaces both codes according to the FIRE key code, and mapKeyToAction
     * compares raw key codes against them.
     */
    private int keyCodeB = -7;

    // Rendering state
    private float timeAccumulator = 0.0F;  // fixed timestep accumulator

    // 3D view
    static float viewWidth;
    static float viewHeight;
    /**
     * Ticked and drawn beneath the active component, except when the active component is this
     * level itself or gameLevelStage.
     */
    public static Config currentLevel;
    private static Image compassImage;
    private static Camera camera;
    static Transform cameraTransform;
    private static Background background;

    public static MainMIDlet midlet;
    /**
     * Previous frame's timestamp. It is reset after a screen swap so that loading time is not
     * counted as elapsed time.
     */
    private static long lastFrameTime;
    /**
     * False while a SpinnerThread runs. It gates painting, flushing and both key handlers, and
     * changes through setRenderEnabled.
     */
    private static boolean renderEnabled;
    /**
     * Set by pauseGame. While set, paint draws the pause band and the next key press only clears
     * the pause.
     */
    private static boolean paused;
    private static Image tileImage;
    /**
     * Intro fade counter, moved one step toward 0 per tick while inputReady is false. paint draws
     * fade frame fadeTimer / 3.
     */
    private static int fadeTimer;
    /**
     * False while the fade counter is running; it becomes true when the counter reaches 0.
     */
    private static boolean inputReady;
    private static GameString titleText;
    private static GameString helpText;
    private static GameString hudText;
    private static GameString headerText;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * When false, drawCompass draws nothing.
     */
    public static boolean showAim;

    // Stages
    public static short mapCount;

    // Theme
    public static Image logoImage;
    public static Config mainStage;

    // UI
    private static Menu optionsMenu;
    public static Menu pauseMenu;
    public static ScrollList scoreboard;
    /**
     * Rebuilt by buildLevelMenu; gameMenu's first item is pointed at the current instance.
     */
    public static Menu levelMenu;
    private static Menu mainMenu;
    private static Menu settingsMenu;
    /**
     * Compared against the active component, so currentLevel is neither ticked nor drawn while
     * this screen is showing.
     */
    private static Config gameLevelStage;
    private static Menu creditsMenu;
    private static Menu selectMenu;
    private static Menu soundMenu;
    private static Menu helpMenu;
    private static Menu stageMenu;
    private static Menu extrasMenu;
    private static Menu gameMenu;
    private static Menu confirmMenu;
    /**
     * Startup transition chain: fadeOutEffect is built around fadeInEffect, which wraps a
     * ScreenSwap to confirmMenu.
     */
    private static Effect fadeInEffect;
    private static Effect fadeOutEffect;

    // Text resource
    public static CharMap textResource;

    static {
        viewWidth = 100.0F;
        viewHeight = 100.0F;
        camera = new Camera();
        cameraTransform = new Transform();
        background = new Background();
        // Set at class load, so the first frame's delta is measured from then.
        lastFrameTime = System.currentTimeMillis();
        // Rendering stays off until SpinnerThread.stop turns it on.
        renderEnabled = false;
        paused = false;
    }

    public GameScreen(MainMIDlet midlet) {
        super(false);
        setFullScreenMode(true);
        GameScreen.midlet = midlet;

        // choose the soft key codes from the platform's fire key code
        switch (Math.abs(getKeyCode(Canvas.FIRE))) {
            // For an absolute FIRE code of 5, the codes -202/-203 are used only when the device
            // names both of them; otherwise -6/-7 are used.
            case 5:
                if (hasKeyName(-202) && hasKeyName(-203)) {
                    keyCodeA = -202;
                    keyCodeB = -203;
                    return;
                }
                keyCodeA = -6;
                keyCodeB = -7;
                return;
            case 14:
                keyCodeA = -20;
                keyCodeB = -21;
                return;
            case 20:
                keyCodeA = -21;
                keyCodeB = -22;
                return;
            case 26:
                keyCodeA = -1;
                keyCodeB = -4;
                return;
            case 53:
                keyCodeA = -6;
                keyCodeB = -7;
                return;
            // Any other FIRE code keeps -6/-7, the same as the field defaults.
            default:
                keyCodeA = -6;
                keyCodeB = -7;
        }
    }

    /**
     * A key code counts as present when getKeyName returns a name. A null result or an exception,
     * such as the IllegalArgumentException MIDP throws for an invalid code, counts as absent.
     */
    private boolean hasKeyName(int keyCode) {
        try {
            String name = getKeyName(keyCode);
            if (name != null) return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Does nothing when loadAssets is false. The order matters: mapCount must be known before
     * buildLevelMenu, textResource before any GameString, and each menu must exist before it is
     * linked into another menu or the transition chain.
     */
    public final void initialize(boolean loadAssets) {
        if (!loadAssets) return;

        // Count the stage map files that exist, taken in mapOrder order
        Displayable self = this;
        GameScreen screen = this;
        // Counts the consecutive map files that exist.
        int i = 0;
        String nextPath = null;
        boolean stop = false;
        // With mapOrder starting {8, 0, ...}, the paths tried are /map08.map, /map00.map, and so
        // on; if /map00.map is absent, mapCount becomes 1 even when later files exist.
        do {
            if (i < GameScreen.mapOrder.length) {
                byte order = GameScreen.mapOrder[i];
                nextPath = "/map";
                if (order < 10) {
                    nextPath = new StringBuffer().append(nextPath).append("0").toString();
                }
                nextPath = new StringBuffer().append(nextPath).append(order).append(".map").toString();
                // The stream is opened only to test that the resource exists, and it is closed at
                // once.
                InputStream probe = screen.getClass().getResourceAsStream(nextPath);
                if (probe != null) {
                    try {
                        probe.close();
                    } catch (IOException e) {
                    }
                    i++;
                } else {
                    stop = true;
                }
            } else {
                stop = true;
            }
        } while (!stop);

        // Never more than mapOrder.length, which is 16.
        GameScreen.mapCount = (short) i;
        SoundManager.resetScores(false);

        // exterior view setup
        Transform viewTransform = new Transform();

        // Composed as T(0,0,-50)·R(60° about x)·T(0,0,360). This puts the camera at roughly (0,
        // -312, 130), looking along about (0, 0.87, -0.5).
        viewTransform.postTranslate(0.0F, 0.0F, -50.0F);
        viewTransform.postRotate(60.0f, 1.0f, 0.0f, 0.0f);

        // step back a bit for the view
        viewTransform.postTranslate(0.0F, 0.0F, 360.0F);

        // Shared transform: paint passes it to setCamera and to every render3D call.
        GameScreen.cameraTransform.set(viewTransform); // set as exterior look

        // white background, no image
        setBackground(16777215, -1);
        // The size must be stored before updateCamera, which derives the aspect ratio from it.
        GameScreen.screenWidth = self.getWidth();
        GameScreen.screenHeight = self.getHeight();
        GameScreen.updateCamera();

        Displayable selfD = self;
        // Starts the loading spinner, which turns rendering off until updateFrame handles the
        // first queued screen and calls SpinnerThread.stop.
        new SpinnerThread();

        // text library
        textResource = new CharMap("/text.ftxt");
        titleText = new GameString(3, GameScreen.textResource);
        helpText = new GameString(18, GameScreen.textResource);
        hudText = new GameString(36, GameScreen.textResource);
        headerText = new GameString(37, GameScreen.textResource);

        // theme image
        logoImage = SoundManager.loadImage(469);

        // load start stage
        mainStage = new Config();
        // No level yet; updateFrame and paint skip the level while it is null.
        currentLevel = null;

        // menu screens
        scoreboard = new ScrollList(GameScreen.screenWidth, GameScreen.screenHeight, GameScreen.textResource);
        // Relies on mapCount, mainStage and textResource set above. gameMenu is still null here,
        // so no relinking happens.
        buildLevelMenu(SoundManager.unlockedLevel);

        // main menu
        Layer[] mainItems = {
                new ActionItem(new GameString(1, GameScreen.textResource), 26),
                new ActionItem(new GameString(2, GameScreen.textResource))
        };
        mainMenu = new Menu(mainItems, Alignment.DEFAULT_SLOTS);

        // settings menu
        Layer[] settingsItems = {
                new ToggleItem(new GameString(1, GameScreen.textResource), 16, selfD.getWidth())
        };
        settingsMenu = new Menu(settingsItems, Alignment.SLOT_MAP);

        // Created before selectMenu because its second entry targets this stage.
        GameScreen.gameLevelStage = new Config();

        // credits menu
        Layer[] creditsItems = {
                new ToggleItem(new GameString(1, GameScreen.textResource), 15, selfD.getWidth())
        };
        creditsMenu = new Menu(creditsItems, Alignment.SLOT_MAP);

        // game select menu
        Layer[] selectItems = {
                new ActionItem(new GameString(12, GameScreen.textResource), creditsMenu, 34),
                new ActionItem(new GameString(13, GameScreen.textResource), gameLevelStage, 35),
                new ActionItem(new GameString(14, GameScreen.textResource), settingsMenu, 36),
                new ActionItem(new GameString(0, GameScreen.textResource))
        };
        selectMenu = new Menu(selectItems, Alignment.DEFAULT_SLOTS);

        // sounds menu
        Layer[] soundItems = {
                new ActionItem(new GameString(1, GameScreen.textResource), 24),
                new ActionItem(new GameString(2, GameScreen.textResource))
        };
        soundMenu = new Menu(soundItems, Alignment.DEFAULT_SLOTS);

        // help menu
        Layer[] helpItems = {
                new ActionItem(new GameString(1, GameScreen.textResource), 22),
                new ActionItem(new GameString(2, GameScreen.textResource), 23)
        };
        helpMenu = new Menu(helpItems, Alignment.DEFAULT_SLOTS);

        // stage submenu
        Layer[] stageItems = {
                new ActionItem(new GameString(1, GameScreen.textResource), 25),
                new ActionItem(new GameString(2, GameScreen.textResource), 21)
        };
        stageMenu = new Menu(stageItems, Alignment.DEFAULT_SLOTS);

        // options submenu
        Layer[] optionItems = {
                new ActionItem(new GameString(29, GameScreen.textResource), 32),
                new ActionItem(new GameString(30, GameScreen.textResource), 33)
        };
        optionsMenu = new Menu(optionItems, Alignment.DEFAULT_SLOTS);

        // extras submenu
        Layer[] extraItems = {
                new ActionItem(new GameString(9, GameScreen.textResource), stageMenu),
                new ActionItem(new GameString(10, GameScreen.textResource), helpMenu),
                new ActionItem(new GameString(28, GameScreen.textResource), optionsMenu),
                new ActionItem(new GameString(11, GameScreen.textResource), soundMenu),
                new ActionItem(new GameString(0, GameScreen.textResource))
        };
        extrasMenu = new Menu(extraItems, Alignment.DEFAULT_SLOTS);

        // main level menu
        Layer[] gameItems = {
                new ActionItem(new GameString(4, GameScreen.textResource), levelMenu, 28),
                new ActionItem(new GameString(5, GameScreen.textResource), extrasMenu, 29),
                new ActionItem(new GameString(6, GameScreen.textResource), selectMenu, 30),
                new ActionItem(new GameString(7, GameScreen.textResource), scoreboard, 31),
                new ActionItem(new GameString(8, GameScreen.textResource), mainMenu)
        };
        gameMenu = new Menu(gameItems, Alignment.DEFAULT_SLOTS);
        // Preview stays off for this menu; levelMenu and pauseMenu turn theirs on.
        GameScreen.gameMenu.showPreview = false;

        // pause menu
        buildPauseMenu();

        // confirmation menu
        Layer[] confirmItems = {
                new ActionItem(new GameString(1, GameScreen.textResource), GameScreen.gameMenu, 25),
                new ActionItem(new GameString(2, GameScreen.textResource), GameScreen.gameMenu, 21)
        };
        confirmMenu = new Menu(confirmItems, Alignment.DEFAULT_SLOTS);
        confirmMenu.previewLabel = helpText;

        // transitions
        fadeInEffect = new Effect(456, new ScreenSwap(confirmMenu), true);
        // fadeOutEffect is the first screen that updateFrame switches to.
        fadeOutEffect = new Effect(21, fadeInEffect, false);

        // some interlinks and start state
        scoreboard.pendingScreen = gameMenu;
        // mainStage continues to pauseMenu; buildPauseMenu repeats this link whenever it replaces
        // the menu.
        mainStage.nextScreen = pauseMenu;
        gameLevelStage.nextScreen = selectMenu;
        gameMenu.linkItems(null);
        // Queued as the next screen; updateFrame performs the switch on its next frame.
        Component.current = fadeOutEffect;

        // sounds
        SoundManager.playSound("/menu.mid", 1);
        SoundManager.playSound("/birds.amr", 1);
        SoundManager.playSound("/brook.amr", 1);
        SoundManager.playSound("/canoninsert.amr", 1);
        SoundManager.playSound("/hen.amr", 1);
        SoundManager.playSound("/sheeepsingle.amr", 1);
        SoundManager.playSound("/sheepmultiple.amr", 1);
        SoundManager.playSound("/smash.amr", 1);
        SoundManager.playSound("/traktor.amr", 1);
        SoundManager.playSound("/trampoline.amr", 1);
        SoundManager.playSound("/watercross.amr", 1);
        SoundManager.playSound("/watersplash.amr", 1);
        SoundManager.playSound("/smasher.amr", 1);
        SoundManager.playSound("/wolf.amr", 1);
        SoundManager.playSound("/mlask.amr", 1);


        // On a first run, defaults with vibration and music on are saved. Otherwise the stored
        // settings record is applied.
        if (SoundManager.isFirstRun()) {
            SoundManager.vibrationEnabled = 1;
            SoundManager.musicEnabled = 1;
            SoundManager.saveSettings();
        } else {
            SoundManager.applySettings(SoundManager.readSettingsRecord());
        }

        // apply the saved settings again
        SoundManager.applySettings(SoundManager.readSettingsRecord());

        // No fade is pending: with fadeTimer at 0, paint draws no fade tiles.
        fadeTimer = 0;
        inputReady = true;

        try {
            // If loading throws, the stack trace is printed, any image not yet loaded stays null,
            // and startup has already finished.
            tileImage = SoundManager.loadImage(112);
            compassImage = SoundManager.loadImage(111);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses an 80 degree field of view with near plane 20 and far plane 6300. A 240x320 screen
     * gives an aspect of 0.75. updateCamera then repeats the same call from the stored size.
     */
    public final void sizeChanged(int width, int height) {
        camera.setPerspective(80.0F, (float) width / (float) height, 20.0F, 6300.0F);
        screenWidth = width;
        screenHeight = height;
        updateCamera();
    }

    /**
     * The aspect ratio comes from the stored screenWidth and screenHeight, so those must be set
     * first. For example, 176x208 gives about 0.846.
     */
    private static void updateCamera() {
        camera.setPerspective(80.0F, (float) screenWidth / (float) screenHeight, 20.0F, 6300.0F);
    }

    /**
     * An id of -1 means plain colour clearing, with backgroundType used as the 0xRRGGBB colour.
     * Any other id loads that image resource.
     */
    public static void setBackground(int backgroundType, int imageResourceId) {
        if (imageResourceId != -1) {
            applyBackground(backgroundType, SoundManager.loadImage(imageResourceId));
        } else {
            applyBackground(backgroundType, null);
        }
    }

    /**
     * With an image, the clear colour is left unchanged and the image is wrapped as an M3G Image2D
     * in RGB format (99). If that throws, the stack trace is printed and the previous background
     * stays.
     */
    private static void applyBackground(int backgroundType, Image image) {
        if (image == null) {
            background.setImage(null);
            background.setColorClearEnable(true);
            background.setColor(backgroundType);
            return;
        }
        try {
            background.setColorClearEnable(true);
            background.setImage(new Image2D(99, image));
            updateCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates one entry per map, labelled with text 17 plus " n" counting from 1, each leading to
     * mainStage with code 41, followed by a back entry from text 0. Entries after index
     * unlockedCount get selected set to true: with unlockedCount 2 and 5 maps, entries 0 to 2 are
     * false and entries 3 and 4 are true.
     */
    public static void buildLevelMenu(int unlockedCount) {
        if (GameScreen.levelMenu != null) {
            levelMenu = null;
        }

        // One extra slot holds the back entry at index mapCount.
        Layer[] menuItems = new Layer[GameScreen.mapCount + 1];
        for (int i = 0; i < GameScreen.mapCount; i++) {
            String numStr = new StringBuffer().append(" ").append(i + 1).toString();
            GameString name = GameString.concat(
                    new GameString(17, GameScreen.textResource),
                    new GameString(numStr, GameScreen.textResource)
            );
            menuItems[i] = new ActionItem(name, mainStage, 41);
            if (i <= unlockedCount) {
                menuItems[i].selected = false;
            } else {
                menuItems[i].selected = true;
            }
        }

        menuItems[GameScreen.mapCount] = new ActionItem(new GameString(0, GameScreen.textResource));
        GameScreen.levelMenu = new Menu(menuItems, Alignment.DEFAULT_SLOTS);
        // gameMenu is null during initialize, because it is built later and takes levelMenu
        // directly.
        if (gameMenu != null) {
            GameScreen.gameMenu.items[0].node = GameScreen.levelMenu;
            gameMenu.linkItems(null);
        }

        GameScreen.levelMenu.showPreview = true;
        GameScreen.levelMenu.previewLabel = headerText;
    }

    /**
     * Offers three entries (code 42, code 43, back to gameMenu) when the current level is below
     * both unlockedLevel and the last map index; otherwise only the last two. For example, with 16
     * maps and unlockedLevel 5, level 4 gets three entries and level 5 gets two. It then rebuilds
     * hudText as the preview label.
     */
    public static void buildPauseMenu() {
        if (GameScreen.pauseMenu != null) {
            pauseMenu = null;
        }

        Layer[] pauseItems = null;

        if (Config.currentLevel < SoundManager.unlockedLevel && Config.currentLevel < GameScreen.mapCount - 1) {
            Layer[] items = new Layer[3];
            items[0] = new ActionItem(new GameString(20, GameScreen.textResource), mainStage, 42);
            items[1] = new ActionItem(new GameString(21, GameScreen.textResource), mainStage, 43);
            items[2] = new ActionItem(new GameString(19, GameScreen.textResource), gameMenu);
            pauseItems = items;
        } else {
            Layer[] items = new Layer[2];
            items[0] = new ActionItem(new GameString(21, GameScreen.textResource), mainStage, 43);
            items[1] = new ActionItem(new GameString(19, GameScreen.textResource), gameMenu);
            pauseItems = items;
        }

        GameScreen.pauseMenu = new Menu(pauseItems, Alignment.DEFAULT_SLOTS);
        GameScreen.hudText = null;
        // Shows the stage number counting from 1, so currentLevel 0 gives ": 1".
        String stageLabel = new StringBuffer().append(": ").append(Config.currentLevel + 1).toString();
        GameScreen.hudText = GameString.concat(
                new GameString(36, GameScreen.textResource),
                new GameString(stageLabel, GameScreen.textResource)
        );
        // The links are skipped while mainStage or gameMenu does not exist yet.
        if (mainStage != null) {
            mainStage.nextScreen = pauseMenu;
        }
        if (gameMenu != null) {
            gameMenu.linkItems(null);
        }

        GameScreen.pauseMenu.previewLabel = GameScreen.hudText;
        GameScreen.pauseMenu.showPreview = true;
    }

    /**
     * Elapsed milliseconds are added to an accumulator capped at 198, and one 66 ms tick runs
     * while the accumulator is above 0. A 150 ms delta runs ticks at 150, 84 and 18, carrying -48
     * into the next frame. Because of the cap, at most three ticks run per frame.
     */
    public final void updateFrame() {
        try {
            long currentTime = System.currentTimeMillis();
            long deltaTime = currentTime - GameScreen.lastFrameTime;
            GameScreen.lastFrameTime = currentTime;

            Graphics graphics = getGraphics();
            GameScreen.viewWidth = getWidth();
            GameScreen.viewHeight = getHeight();

            try {
                timeAccumulator += deltaTime;
                timeAccumulator = Math.min(timeAccumulator, 198.0F);
                while (timeAccumulator > 0.0F) {
                    // The level ticks before the active component does.
                    if (GameScreen.currentLevel != null && Component.NONE != GameScreen.currentLevel && Component.NONE != GameScreen.gameLevelStage) {
                        GameScreen.currentLevel.onShow();
                    }

                    Component.NONE.onShow();
                    // From startIntro's value of 15 this takes 15 ticks, about 990 ms, before
                    // inputReady becomes true again.
                    if (!inputReady) {
                        if (fadeTimer < 0) {
                            fadeTimer = fadeTimer + 1;
                        }
                        if (fadeTimer > 0) {
                            fadeTimer = fadeTimer - 1;
                        }
                        if (fadeTimer == 0) {
                            inputReady = true;
                        }
                    }

                    // Moves volume toward targetVolume by 2 per tick and clamps at the target;
                    // reaching 0 stops the track and starts a pending fade target, if any.
                    if (SoundManager.targetVolume != SoundManager.volume) {
                        int diff = (SoundManager.targetVolume - SoundManager.volume);
                        if (diff > 0) {
                            int st = (SoundManager.volume + 2);
                            SoundManager.volume = st;
                            if (st >= SoundManager.targetVolume) {
                                SoundManager.volume = SoundManager.targetVolume;
                            }
                        } else {
                            int st = (SoundManager.volume - 2);
                            SoundManager.volume = st;
                            if (st <= SoundManager.targetVolume) {
                                SoundManager.volume = SoundManager.targetVolume;
                                if (SoundManager.volume == 0) {
                                    SoundManager.stopCurrent();
                                    if (SoundManager.fadeActive) {
                                        SoundManager.stopFade();
                                        SoundManager.playTrack(
                                                SoundManager.fadeTarget, 50
                                        );
                                    }
                                }
                            }
                        }
                        // Each started player is set to the new volume minus (50 - its duration),
                        // floored at 0. For example, volume 40 with duration 30 gives 20.
                        for (int i = 0; i < SoundManager.players.size(); i++) {
                            SoundEntry entry = (SoundEntry) SoundManager.players.elementAt(i);
                            Player player = entry.player;
                            if (player != null && player.getState() == Player.STARTED) {
                                ((VolumeControl) ((Controllable) player)
                                        .getControl("VolumeControl"))
                                        .setLevel(Math.max(0, SoundManager.volume - (50 - entry.duration)));
                            }
                        }
                    }

                    timeAccumulator = (timeAccumulator - 66.0F);
                }
                // Handles a queued screen switch: the spinner starts, the old component gets
                // handleKey(-1) and its overlay is stopped, isEnabled is called on the new one,
                // and then the spinner stops.
                if (Component.current != null) {
                    Component ds = Component.NONE;
                    ds.markDirty();

                    new SpinnerThread();

                    if (ds.overlay != null) {
                        ds.overlay.stop();
                    }

                    ds.handleKey(-1);
                    Component.current.isEnabled();
                    SpinnerThread.stop();

                    Component.current.dirty = false;
                    // From here on, the new component is the active one used for ticking, painting
                    // and key handling.
                    Component.NONE = Component.current;
                    Component.current = null;

                    textResource.close();
                    // Resetting the timestamp keeps the switching time out of the next frame's
                    // delta, so it cannot trigger the 3-second pause below.
                    GameScreen.lastFrameTime = System.currentTimeMillis();
                } else if (deltaTime > 3000L) {
                    // Without a switch, a gap of more than 3000 ms between frames pauses the game.
                    pauseGame();
                }

                // Drawing and flushing are skipped while a spinner has rendering turned off.
                if (renderEnabled) {
                    paint(graphics);
                    graphics.setColor(8454016);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (renderEnabled) {
                flushGraphics();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the active component and any level dirty, stops the current sound and sets paused.
     * keyPressed undoes this by clearing paused and both dirty fields.
     */
    public static void pauseGame() {
        Component.NONE.markDirty();

        if (currentLevel != null) {
            currentLevel.markDirty();
        }

        SoundManager.stopCurrent();
        paused = true;
    }

    /**
     * Losing visibility pauses the game. showNotify does not resume it; a key press does.
     */
    public final void hideNotify() {
        pauseGame();
    }

    public final void showNotify() {
    }

    /**
     * Draws in layers: onReset on the level and the active component, the camera and background
     * clear, the 3D level and then the 3D component. The 3D target is released in finally even on
     * error. After that come the component's 2D paint, the fade overlay and the pause band.
     */
    public final void paint(Graphics graphics) {
        screenWidth = getWidth();
        screenHeight = getHeight();
        Graphics3D graphics3D = Graphics3D.getInstance();
        graphics3D.bindTarget(graphics);

        try {
            if (currentLevel != null && Component.NONE != currentLevel && Component.NONE != gameLevelStage) {
                currentLevel.onReset();
            }

            Component.NONE.onReset();
            graphics3D.setCamera(camera, cameraTransform);
            graphics3D.clear(background);

            if (currentLevel != null && Component.NONE != currentLevel && Component.NONE != gameLevelStage) {
                currentLevel.render3D(graphics3D, cameraTransform);
            }

            Component.NONE.render3D(graphics3D, cameraTransform);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            graphics3D.releaseTarget();
        }

        Component.NONE.paint(graphics, screenWidth, screenHeight);

        // fadeTimer 15 gives tile 5, which fills the screen black. Tiles 4 to 1 cover the screen
        // with 22-pixel frame (tile - 1) of tileImage, so fadeTimer 7 gives tile 2 at source x 22.
        // Values below 3 give tile 0, which draws nothing.
        int tile = fadeTimer / 3;
        int dx, dy;
        if (tile > 0) {
            if (tile > 4) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
            } else {
                // The +1 covers the partial column and row at the edges; a width of 176 gives 9
                // columns.
                for (dx = 0; dx < screenWidth / 22 + 1; dx++) {
                    for (dy = 0; dy < screenHeight / 22 + 1; dy++) {
                        graphics.drawRegion(tileImage, (tile - 1) * 22, 0, 22, 22, 0, dx * 22, dy * 22, 0);
                    }
                }
            }
        }

        if (paused) {
            // A 20-pixel band centred vertically, with lines on both edges and the title text in
            // the middle.
            int bandTop = screenHeight / 2 - 10;
            short bandHeight = 20;
            graphics.setColor(16759569);
            graphics.fillRect(0, bandTop, screenWidth, bandHeight);
            graphics.setColor(0);
            graphics.drawLine(0, bandTop, screenWidth, bandTop);
            graphics.drawLine(0, bandTop + bandHeight, screenWidth, bandTop + bandHeight);
            titleText.draw(graphics, screenWidth / 2, screenHeight / 2, CharMap.ALIGN_CENTERED_BLOCK);
        }
    }

    /**
     * Ignored while rendering is off. While paused, a press only unpauses and clears the dirty
     * flags and is not passed on. Otherwise the mapped action goes to the active component's
     * onItemChanged.
     */
    protected final void keyPressed(int keyCode) {
        if (!renderEnabled) return;
        int action = mapKeyToAction(keyCode);
        if (paused) {
            paused = false;
            Component dsActive = Component.NONE;
            dsActive.dirty = false;
            if (GameScreen.currentLevel != null) {
                GameScreen.currentLevel.dirty = false;
            }
            return;
        }

        Component.NONE.onItemChanged(action);
    }

    /**
     * Releases go to onScroll with the same action code, even while paused.
     */
    protected final void keyReleased(int keyCode) {
        if (!renderEnabled) return;
        int action = mapKeyToAction(keyCode);
        Component.NONE.onScroll(action);
    }

    /**
     * The soft keys are checked first, so they take priority over any game action mapped to them.
     * Soft key A gives 5 and B gives 6. UP gives 0, DOWN 1, LEFT 2, RIGHT 3, FIRE 4, and anything
     * else 7.
     */
    private int mapKeyToAction(int keyCode) {
        if (keyCode == keyCodeA) {
            return 5;
        } else if (keyCode == keyCodeB) {
            return 6;
        } else {
            switch (getGameAction(keyCode)) {
                case UP:
                    return 0;
                case LEFT:
                    return 2;
                case RIGHT:
                    return 3;
                case DOWN:
                    return 1;
                case FIRE:
                    return 4;
                default:
                    return 7;
            }
        }
    }

    /**
     * Called from SpinnerThread's constructor and stop.
     */
    public static synchronized void setRenderEnabled(boolean enabled) {
        renderEnabled = enabled;
    }

    /**
     * Draws straight to the canvas buffer and flushes it, outside paint, when called from the
     * spinner thread. The needle is 8 pixels long, using sin(angle) for x and sin(angle - 90) for
     * y, so angle 0 points up and angle 90 points right.
     */
    public final void drawCompass(int angle) {
        if (showAim) {
            Graphics g = getGraphics();
            g.drawImage(compassImage, getWidth() / 2 - 13, getHeight() / 2 - 19, 0);
            g.setColor(0);
            g.drawLine(getWidth() / 2, getHeight() / 2,
                    (int) ((float) (getWidth() / 2) + SoundManager.sinDegrees(angle) * 8.0F),
                    (int) ((float) (getHeight() / 2) + SoundManager.sinDegrees(angle - 90) * 8.0F));
            flushGraphics();
        }
    }

    /**
     * Starts the tile fade: fadeTimer counts down from 15, and inputReady stays false until it
     * reaches 0.
     */
    public static void startIntro() {
        fadeTimer = 15;
        inputReady = false;
    }
}
