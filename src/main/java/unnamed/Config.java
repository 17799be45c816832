/*
 * Runs the in-game screen: it loads a map, keeps a small state machine of menu, help, play, game
 * over, intro and splash states in static fields, and drives the 3D scene, HUD and text panel from
 * that state. loadLevel, called from isEnabled or handleKey, picks the map and start state from
 * pendingMode, which setLevel sets beforehand. Each frame, onShow updates particles, camera,
 * typewriter text, timers and the level outcome; onReset builds the camera transform; render3D
 * draws terrain, objects and particles; and paint draws the 2D overlay. During a frame, state
 * changes are only requested through setStatePending; paint applies them later and runs the new
 * state's setup. Key presses arrive in onItemChanged and releases in onScroll, and an open
 * popupMenu takes the keys and freezes onShow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

public final class Config extends Component {

    /**
     * Values of gameState. onShow's timer may request -1 through setStatePending, which paint
     * turns into gameState + 1, so the 40-frame STATE_MENU countdown leads into STATE_HELP.
     */
    private static final byte STATE_MENU = 0;
    private static final byte STATE_HELP = 1;
    private static final byte STATE_PLAY = 2;
    private static final byte STATE_GAMEOVER = 3;
    private static final byte STATE_INTRO = 5;
    private static final byte STATE_SPLASH = 6;
    /**
     * Camera distance per state, read at gameState + 1, so STATE_PLAY uses 3750, STATE_GAMEOVER
     * 2300 and STATE_SPLASH 2800. Each frame, onShow eases cameraDistance a sixteenth of the way
     * toward the entry.
     */
    private static final float[] zoomTargets = {
                                                    3000.0f,
                                                    3000.0f,
                                                    3000.0f,
                                                    3750.0f,
                                                    2300.0f,
                                                    2300.0f,
                                                    3750.0f,
                                                    2800.0f,
                                                    3000.0f,
                                                    3750.0f,
                                                    2300.0f,
                                                    2300.0f,};
    /**
     * Countdown per state, indexed by gameState. -1 means the state never times out. For
     * STATE_PLAY only the sign is read, because the start value is replaced by timeLimit. Index 4 has
     * no named state.
     */
    private static final int[] stateTimers = {
            40,
            -1,
            3651,
            -1,
            -1,
            -1,
            -1,};
    /**
     * Scratch transform rebuilt for every drawn object in render3D; it is static, so all instances
     * share it.
     */
    private static Transform tmpTransform = new Transform();
    /**
     * Object meshes, loaded by the first loadLevel and kept across levels. render3D reads slots 0
     * and 1 for MenuPanel, 3 for Trailer, 6 for layer 256, 7 for the Launcher arrow, and 8 and 9
     * for Launcher.
     */
    private static Mesh meshes[];
    /**
     * Time in milliseconds when the pause menu was opened or key 6 was last pressed on it;
     * onScroll compares a key 6 release against it.
     */
    private static long lastPauseTime;

    /**
     * Camera focus point in world units. Each frame, onShow moves it a thirty-second of the way
     * toward its target and clamps x and y; onReset and render3D read it.
     */
    private static float[] position = {
                                           0.0f,
                                           0.0f,
                                           0,
                                           1.0f,};

    /**
     * Amplitude of the camera z wobble in onReset. setZoom sets 400 or 200, and onShow lowers it
     * by 20 per frame, so it lasts 20 or 10 frames and ends exactly at 0.
     */
    private static float cameraShake = 0;
    /**
     * Result messages indexed by levelResult. Entry 5 is appended for a new best time, and entry 6
     * is shown after the last map. They are built only when pendingMode is not -3.
     */
    private static GameString hudSprites[];
    private static GameString messageSprite;
    private static GameString resumeSprite;
    /**
     * Pause menu. While it is non-null it receives every key press, onShow returns at once, and
     * the text panel is not painted.
     */
    private static Menu popupMenu;
    /**
     * Outcome of the level: -1 after loading, 1 when time ran out short of a quota, 2, 3 and 4
     * from onShow's checks, and 6 after the final-level message. Results 3 and 4 unlock the next
     * level.
     */
    public static int levelResult;
    /**
     * Current camera distance behind the focus point, applied as the last translation in onReset.
     */
    private static float cameraDistance;
    /**
     * Receives a copy of the current camera path point in loadLevel.
     */
    private float[] tmpVector = {
                                    0,
                                    0,
                                    0,
                                    1.0f,};
    /**
     * Scratch vector holding each object's position during culling in render3D.
     */
    private static float[] screenPos = {
                                           0,
                                           0,
                                           0,
                                           1.0f,};
    public static int currentLevel;
    /**
     * Frames left in the current state. Its start value comes from stateTimers, or from timeLimit
     * in STATE_PLAY.
     */
    private static int stateTimer = stateTimers[STATE_HELP];
    private static int gameState = STATE_MENU;
    /**
     * Pending state. It equals gameState when nothing is pending; setStatePending stores a request
     * here and paint applies it, with -1 meaning gameState + 1.
     */
    private static int previousState = STATE_MENU;
    /**
     * Frames run by onShow; it drives the shake phase and the every-fourth-frame outcome check.
     */
    private int frameCount = 0;

    /**
     * Camera yaw in degrees, kept within 0 to 360 by onShow.
     */
    private float heading = 0;
    private Transform cameraTransform;
    /**
     * Screen that paint makes current once transitioning is set.
     */
    Component nextScreen;
    /**
     * When set, the next paint replaces Component.current with nextScreen and skips state changes.
     */
    public static boolean transitioning;
    /**
     * Decays by a sixteenth per frame in onShow until its size is 0.1 or less.
     */
    private static float sway = 0;
    /**
     * Clock and count HUD; it is created only when a numbered level is loaded.
     */
    public static PlayerState timerHud;
    /**
     * Typewriter text panel; it is null after loading the menu map.
     */
    private static TextLayout progressHud;
    private Image helpIcon;
    private Image warningIcon;
    /**
     * Tick budget of the level, the first entry of Terrain.levelGoals. STATE_PLAY's timer starts
     * from it, and the best time is measured against it.
     */
    private int timeLimit;
    /**
     * Map to load next: -3 loads the menu map in STATE_SPLASH, -2 the help map in STATE_INTRO, and
     * -1 the map of currentLevel in STATE_MENU. It is set through setLevel.
     */
    public static int pendingMode = -3;

    /**
     * Releases the player's keys, if there is a player, before the base class marks the screen.
     */
    public final void markDirty() {
        Player2 player;

        if ((player = Score.player) != null) {
            player.releaseKeys();
        }

        super.markDirty();
    }

    /**
     * Reloads the screen from scratch: it drops the old level's state, then returns whether
     * loadLevel read its map.
     */
    public final boolean isEnabled() {
        releaseResources();

        return loadLevel();
    }


    /**
     * Loads the map chosen by pendingMode and sets up texts, meshes, HUD, paths and the start
     * state. The only false return is a failed map load. A failed mesh load is printed and loading
     * continues.
     */
    public final boolean loadLevel() {
        heading = 0;
        GameScreen.startIntro();
        GameScreen.setBackground(0, -1);
        // Requests a garbage collection before the map and models are allocated.
        System.gc();
        levelResult = -1;
        Terrain.resize(3, 3);
        // New camera path; onShow and nextStage follow its points in the help, intro and splash
        // states.
        Score.cameraPath = new Mover();

        // Every path starts with /map, and .map is appended at the load call.
        String filePath = "/map";
        switch (pendingMode) {
            case -2:
                filePath = "/maphelp";
                break;

            case -1:
                // Level files use two digits: mapOrder 7 loads "/map07.map" and 12 loads
                // "/map12.map".
                if (GameScreen.mapOrder[currentLevel] < 10) {
                    filePath += "0";
                }
                filePath += GameScreen.mapOrder[currentLevel];
                break;

            default:
                // Any pendingMode other than -2 and -1, including -3, loads the menu map.
                filePath = "/mapmenu";
                break;
        }

        // On a failed load the method returns before any text, HUD or state is touched, and dirty
        // keeps its value.
        if (!Terrain.loadLevel(filePath + ".map")) {
            return false;
        }

        // Result texts are built only when the menu map is not being loaded.
        if (pendingMode != -3) {

            // level text descriptions
            hudSprites = new GameString[7];
            hudSprites[0] = new GameString(31, GameScreen.textResource);
            hudSprites[1] = new GameString(32, GameScreen.textResource);
            hudSprites[2] = new GameString(33, GameScreen.textResource);
            hudSprites[3] = new GameString(34, GameScreen.textResource);
            hudSprites[4] = new GameString(38, GameScreen.textResource);
            hudSprites[5] = new GameString(39, GameScreen.textResource);
            hudSprites[6] = new GameString(119, GameScreen.textResource);
            int i = 0;
            // Each result text is wrapped to the screen width here, before paint ever draws it.
            for (; i < hudSprites.length; i++) {
                GameString.wrapText(hudSprites[i], GameScreen.screenWidth);
            }
        }

        // Text that timerHud shows at the bottom-left from game over on.
        messageSprite = new GameString(35, GameScreen.textResource);

        try {

            // The meshes are static, so later loads reuse them. Each model file is released right
            // after its meshes are taken, so only one file is held at a time.
            if (meshes == null) {
                meshes = new Mesh[10];
                SoundManager.loadModels("/drewno.m3g");
                meshes[6] = SoundManager.getMesh(1, 1);
                SoundManager.releaseModels();
                SoundManager.loadModels("/sheep.m3g");
                meshes[0] = SoundManager.getMesh(1, 1);
                meshes[1] = SoundManager.getMesh(2, 1);
                SoundManager.releaseModels();
                SoundManager.loadModels("/arrowRed.m3g");
                meshes[7] = SoundManager.getMesh(1, 1);
                SoundManager.releaseModels();
                SoundManager.loadModels("/traktor.m3g");
                meshes[3] = SoundManager.getMesh(1, 1);
                SoundManager.releaseModels();
                SoundManager.loadModels("/armata.m3g");
                meshes[8] = SoundManager.getMesh(1, 1);
                meshes[9] = SoundManager.getMesh(2, 1);
                SoundManager.releaseModels();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        Particles.initMesh();
        Score.inputHandler = null;
        transitioning = false;
        heading = 0;

        // Start state per map: the help map opens in STATE_INTRO with text 0 as the panel's
        // source, a level opens in STATE_MENU, and the menu map opens in STATE_SPLASH.
        switch (pendingMode) {

            case -2:
                gameState = STATE_INTRO;

                resumeSprite = new GameString(0, GameScreen.textResource);
                break;

            case -1:
                gameState = STATE_MENU;
                break;

            default:
                gameState = STATE_SPLASH;
                break;
        }

        // A matching previousState means no change is pending at the start.
        previousState = gameState;
        stateTimer = stateTimers[gameState];
        SoundManager.copyFixedVector(tmpVector, Score.cameraPath.current().toArray());
        int[] goals = Terrain.levelGoals;
        // levelGoals supplies the time limit first, then the two values handed to Score.reset.
        timeLimit = goals[0];
        Score.reset(goals[1], goals[2]);

        // Only a numbered level gets the timer HUD. It starts inactive, and paint activates it
        // when STATE_PLAY begins.
        if (pendingMode == -1) {
            Score.pennedType2Count = Score.pennedType1Count = 0;

            boolean showType1 = true;
            boolean showType2 = true;

            // A type is hidden on the HUD when either its count or its quota is zero or below.
            if (Score.type1Count <= 0 || Score.type1Quota <= 0) {
                showType1 = false;
            }

            if (Score.type2Count <= 0 || Score.type2Quota <= 0) {
                showType2 = false;
            }

            timerHud = new PlayerState(showType1, showType2, Score.type1Quota, Score.type2Quota, GameScreen.textResource);

            timerHud.setType1Count(Score.type1Count, false);
            timerHud.setType2Count(Score.type2Count, false);
            timerHud.setPennedType1Count(Score.pennedType1Count, false);
            timerHud.setPennedType2Count(Score.pennedType2Count, false);
            timerHud.active = false;
        }

        if (pendingMode != -3) {

            // Screens narrower than 176 pixels get no icons, so paint skips the icon images.
            if (GameScreen.screenWidth < 176) {
                helpIcon = warningIcon = null;
            }
            else {
                helpIcon = SoundManager.loadImage(468);
                warningIcon = SoundManager.loadImage(470);
            }

            progressHud = new TextLayout(GameScreen.screenWidth, GameScreen.screenHeight, GameScreen.textResource, helpIcon, warningIcon);

            if (pendingMode == -2) {
                progressHud.setSourceText(resumeSprite);
            }

            // The panel starts focused and disabled, which stops onShow's typewriter, unless the
            // help map's current point has text.
            progressHud.focused = true;
            progressHud.enabled = false;
            int slot;

            // on the help map, open the text of the current path point if it has one
            if (pendingMode == -2 && (slot = Score.cameraPath.current().value) >= 0) {
                progressHud.loadTextAt(slot);
                progressHud.focused = false;
                progressHud.enabled = true;
            }
        }

        // Clearing dirty lets onShow start updating.
        dirty = false;

        return true;
    }

    /**
     * Ignores the key and reloads the menu map in STATE_SPLASH. Always returns true.
     */
    public final boolean handleKey(int i) {

        releaseResources();
        setLevel(-3);
        loadLevel();

        return true;
    }


    /**
     * Drops the current level's HUDs, texts, paths and objects, and puts the shared camera
     * transform back into a fixed pose. Always returns true.
     */
    private boolean releaseResources() {

        Terrain.resetGrid();
        timerHud = null;
        progressHud = null;
        helpIcon = null;

        hudSprites = null;
        messageSprite = null;
        Score.cameraPath = null;
        resumeSprite = null;
        Transform transform;
        (transform = new Transform()).postTranslate(0.0f, 0.0f, -50f);
        transform.postRotate(60f, 1.0f, 0.0f, 0.0f);
        transform.postTranslate(0.0f, 0.0f, 360f);
        GameScreen.cameraTransform.set(transform);
        // With all objects removed, render3D and Score.updateAll see nothing from the old level.
        Score.objects.removeAllElements();
        Score.inputHandler = null;
        Score.player = null;

        if (Score.cameraPath != null) {
            Score.cameraPath.removeAllElements();
            Score.cameraPath = null;
        }

        if (Score.secondPath != null) {
            Score.secondPath.removeAllElements();
            Score.secondPath = null;
        }

        return true;
    }


    /**
     * Draws the scene in three passes: terrain tiles near the camera, each visible object by its
     * layer, then one batch of particle quads. Each pass catches its own exceptions, and an
     * exception inside one object skips only that object.
     */
    public final void render3D(Graphics3D graphics3D, Transform transform) {
        try {

            Graphics3D g3d = graphics3D;
            float[] cam = position;
            SoundManager.copyVector(Terrain.tmpFloats, cam);

            // render terrain with mesh loader
            try {
                Terrain.identityTransform.setIdentity();

                // Chunk [0][0] is drawn untransformed beneath the tiles.
                if (Terrain.chunkMeshes != null) {
                    g3d.render(Terrain.chunkMeshes[0][0], Terrain.identityTransform);
                }

                // Finds the tile under the camera focus: world coordinates are shifted by half the
                // world size so the grid starts at 0, then divided by tileSize. For example, with
                // tileSize 600 and halfWorldWidth 3000, x 0 gives column 5.
                int difX = (int) ((cam[0] + Terrain.halfWorldWidth) / Terrain.tileSize);
                int difY = (int) ((cam[1] + Terrain.halfWorldHeight) / Terrain.tileSize);
                float hTh = Terrain.tileSize * 0.5f;
                // The columns drawn on each side grow with the view's width-to-height ratio; rows
                // run 7 behind and 10 ahead of the camera tile.
                final int MAX_SPAN_X = (int) (10.0f * (GameScreen.viewWidth / GameScreen.viewHeight));
                final int MAX_SPAN_Y = 10 - 3;
                int sx = Math.max(difX - MAX_SPAN_X, 0);
                int sy = Math.max(difY - MAX_SPAN_Y, 0);
                // Ranges are clamped to the grid, and the loops exclude ex and ey themselves.
                int ex = Math.min(difX + MAX_SPAN_X, Terrain.tiles[0].length - 1);
                int ey = Math.min(difY + 10, Terrain.tiles.length - 1);

                for (int y = sy; y < ey; y++) {
                    for (int x = sx; x < ex; x++) {

                        // Tiles whose group, read as a short, is negative are skipped.
                        if ((short) Terrain.tiles[y][x].group < 0) {
                            continue;
                        }

                        Terrain.identityTransform.setIdentity();
                        // Places the mesh at the tile's center, half a tile in from its corner,
                        // with the tile's width field as the z offset.
                        Terrain.identityTransform.postTranslate(x * Terrain.tileSize - Terrain.halfWorldWidth + hTh, y * Terrain.tileSize - Terrain.halfWorldHeight + hTh, Terrain.tiles[y][x].width);

                        // Layers 5, 3 and 6 turn the tile by rotations 0, 1 and 2; other layers
                        // draw unrotated.
                        switch ((short) Terrain.tiles[y][x].layer) {

                            case 5:
                                Terrain.identityTransform.postMultiply(Terrain.rotations[0]);
                                break;

                            case 3:
                                Terrain.identityTransform.postMultiply(Terrain.rotations[1]);
                                break;

                            case 6:
                                Terrain.identityTransform.postMultiply(Terrain.rotations[2]);
                                break;
                        }

                        Mesh terrainMesh;

                        // Groups that MeshLoader returns no mesh for are skipped.
                        if ((terrainMesh = MeshLoader.getMesh((short) Terrain.tiles[y][x].group)) != null) {
                            g3d.render(terrainMesh, Terrain.identityTransform);
                        }
                    }
                }
            }
            catch (Exception e) {
            }

            // screen x and y pos to cull offscreen objects
            float maxViewW = 4200f * (GameScreen.viewWidth / GameScreen.viewHeight);
            // Objects are drawn only inside a window around the camera focus: x within 4200 times
            // the view ratio on either side, and y from 3000 below to 4800 above.
            float maxViewH = 4800f;
            float maxViewMinusH = 3000f;

            for (int i = 0; i < Score.objects.size(); i++) {

                try {

                    // do not render pane nodes if they are not currently visible
                    ItemSource object = (ItemSource) Score.objects.elementAt(i);
                    boolean visible = true;

                    // Pane objects are also hidden while not active.
                    if (object instanceof Pane) {
                        Pane node = (Pane) object;
                        visible = node.active;
                    }

                    // cull objects that are offscreen
                    SoundManager.copyFixedVector(screenPos, object.toArray());

                    if (screenPos[0] < position[0] - maxViewW || screenPos[0] > position[0] + maxViewW || screenPos[1] > position[1] + maxViewH
                            || screenPos[1] < position[1] - maxViewMinusH) {
                        visible = false;
                    }
                    if (!visible) {
                        continue;
                    }

                    tmpTransform.setIdentity();
                    tmpTransform.postTranslate(screenPos[0], screenPos[1], screenPos[2]);
                    // Fixed-point heading shifted down to degrees, plus 180. MenuPanel and layer
                    // 256 subtract the 180 again.
                    float rot = (object.getHeading() >> FixedMath.shift) + 180;
                    // The layer picks how the object is drawn; layers not listed draw nothing.
                    switch (object.getLayer()) {

                        // animate runs only when the player is drawn, so a culled player's model
                        // does not advance.
                        case 1:
                            tmpTransform.postRotate(rot, 0, 0, 1);
                            Player2 player = (Player2) object;
                            player.model.animate();
                            player.model.render(graphics3D, tmpTransform);
                            break;

                        // Mode 1 draws mesh 0; any other mode draws mesh 1.
                        case 2:
                            tmpTransform.postRotate(rot - 180, 0, 0, 1);
                            g3d.render(meshes[((MenuPanel) object).mode == 1 ? 0 : 1], tmpTransform);
                            break;

                        // Layers 4 and 8 both draw as Wolf.
                        case 4:
                            tmpTransform.postRotate(rot, 0, 0, 1);
                            ((Wolf) object).render(graphics3D, tmpTransform);
                            break;

                        case 8:
                            tmpTransform.postRotate(rot, 0, 0, 1);
                            ((Wolf) object).render(graphics3D, tmpTransform);
                            break;

                        // Layers 16 to 128 are drawn, and their skeleton animated, only while the
                        // object is moving.
                        case 16:
                        case 32:
                        case 64:
                        case 128:
                            if (object.isMoving()) {
                                tmpTransform.postRotate(rot, 0, 0, 1);
                                AngelSprite entity = (AngelSprite) object;
                                entity.skeleton.animate();
                                entity.skeleton.render(graphics3D, tmpTransform);
                            }
                            break;

                        case 256:
                            tmpTransform.postRotate(rot - 180, 0, 0, 1);
                            g3d.render(meshes[6], tmpTransform);
                            break;

                        case 512:
                            tmpTransform.postRotate(rot, 0, 0, 1);
                            // Pulses the z scale between 0.8 and 1.2, with frameCounter stepping 32
                            // degrees. For example, frameCounter 3 gives sin 96 ≈ 0.995 and a scale of
                            // ≈ 1.199.
                            tmpTransform.postScale(1, 1, SoundManager.sinDegrees(((Trailer) object).frameCounter << 5) * 0.2f + 1);
                            g3d.render(meshes[3], tmpTransform);
                            break;

                        // Cow meshes are not rotated; the spawn timer, shifted out of fixed point,
                        // lifts the mesh along z.
                        case 1024:
                            tmpTransform.postTranslate(0, 0, ((Cow) object).spawnTimer >> FixedMath.shift);
                            g3d.render(MeshLoader.getMesh(15), tmpTransform);
                            break;

                        // Draws mesh 9 while the launcher has a target, and mesh 8 otherwise.
                        case 2048:
                            Launcher weapon = (Launcher) object;

                            tmpTransform.postRotate(rot, 0, 0, 1);
                            g3d.render(meshes[weapon.hasTarget ? 9 : 8], tmpTransform);

                            if (object.isMoving()) {

                                // strength beyond START_STRENGTH, scaled by
                                // INVERSE_STRENGTH_RANGE << 4 in long arithmetic and reduced twice
                                // by the fixed-point shift. The arrow is drawn only above 0.1.
                                float recoil = (long) (weapon.strength - Launcher.START_STRENGTH) * (Launcher.INVERSE_STRENGTH_RANGE << 4) >> FixedMath.shift >> FixedMath.shift;

                                // draw recoil animation
                                if (recoil > 0.1f) {
                                    // The arrow is offset -300 on x and 300 on z and stretches
                                    // along x by a quarter of the recoil, so recoil 2 gives scale
                                    // 1.5.
                                    tmpTransform.postTranslate(-300, 0, 300);
                                    tmpTransform.postScale(recoil * 0.25f + 1, 1, 1);
                                    g3d.render(meshes[7], tmpTransform);
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
                catch (Exception e) {
                }
            }
            // render sprite effects
            g3d = graphics3D;

            try {

                // Set once any slot is alive, so nothing is uploaded or drawn when all 16 slots
                // are dead.
                boolean draw = false;

                for (int pi = 0; pi < 16; pi++) {

                    // Row 3 element 0 is the slot's life; row 0 gives the quad center, and row 3
                    // gives its rotation and corner distance.
                    if (Particles.segmentHistory[pi][3][0] > 0) {
                        float offset = Particles.segmentHistory[pi][3][2];
                        float px = Particles.segmentHistory[pi][0][0];
                        float py = Particles.segmentHistory[pi][0][1];
                        short pz = (short) Particles.segmentHistory[pi][0][2];
                        int rot = (int) Particles.segmentHistory[pi][3][1];
                        // Each slot owns 12 shorts, four corners of three coordinates each, so
                        // slot 2 starts at 24.
                        int pivot = 12 * pi;
                        // Corners lie at distance offset from the center at angles rot, rot + 270,
                        // rot + 90 and rot + 180, in that order for the strip, with sin(a - 90)
                        // giving the y part. For rot 0 and offset 10, the first corner is (px, py
                        // - 10).
                        Particles.positionData[pivot] = (short) (px + SoundManager.sinDegrees(rot) * offset);
                        Particles.positionData[pivot + 1] = (short) (py + SoundManager.sinDegrees(rot - 90) * offset);
                        Particles.positionData[pivot + 2] = pz;
                        pivot += 3;
                        Particles.positionData[pivot] = (short) (px + SoundManager.sinDegrees(rot + 270) * offset);
                        Particles.positionData[pivot + 1] = (short) (py + SoundManager.sinDegrees(rot + 270 - 90) * offset);
                        Particles.positionData[pivot + 2] = pz;
                        pivot += 3;
                        Particles.positionData[pivot] = (short) (px + SoundManager.sinDegrees(rot + 90) * offset);
                        Particles.positionData[pivot + 1] = (short) (py + SoundManager.sinDegrees(rot + 90 - 90) * offset);
                        Particles.positionData[pivot + 2] = pz;
                        pivot += 3;
                        Particles.positionData[pivot] = (short) (px + SoundManager.sinDegrees(rot + 180) * offset);
                        Particles.positionData[pivot + 1] = (short) (py + SoundManager.sinDegrees(rot + 180 - 90) * offset);
                        Particles.positionData[pivot + 2] = pz;
                        draw = true;
                    }
                }

                // The vertex buffer is uploaded only when some particle is alive. Texture
                // coordinates are uploaded only after a frame change set dirty.
                if (draw) {
                    // All slots are uploaded, dead ones included, as onShow left them.
                    Particles.positionArray.set(0, Particles.positionData.length / 3, Particles.positionData);

                    if (Particles.dirty) {
                        Particles.dirty = false;
                        Particles.texCoordArray.set(0, Particles.texCoordData.length / 2, Particles.texCoordData);
                    }

                    g3d.render(Particles.vertexBuffer, Particles.stripArray, Particles.appearance, Particles.transform);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws the HUD, text panel and pause menu, then applies any pending state change and runs the
     * new state's entry steps. A request made in onShow therefore takes effect in the following
     * paint.
     */
    public final void paint(Graphics g, int viewWidth, int viewHeight) {
        // paint UI elements
        if (timerHud != null) {
            PlayerState hud = timerHud;

            if (hud.active) {
                int lineHeight;
                // Rows stack from one line down, each one font line plus 2 pixels below the last.
                int y = lineHeight = PlayerState.font.lineHeight + 2;
                // Right edge inset by a thirty-second of the width, so a width of 240 gives 233.
                int x = viewWidth - (viewWidth >> 5);
                // hud.timeLeft counts 66 ms ticks. 1000 ticks gives 66 s, shown as minutes 1 and
                // seconds 6.
                long seconds = hud.timeLeft * 66L / 1000L;
                byte[] clock = new byte[2];
                clock[0] = (byte) (seconds / 60L);
                clock[1] = (byte) (seconds % 60L);

                // minutes and seconds of the level clock
                char[] digits = PlayerState.toDigits(clock[0]);
                // Each label has two digit slots at 2 and 3 (and, for the penned rows, also 5 and
                // 6); only those characters are rewritten.
                hud.clockLabel.setChar(2, PlayerState.font.charIndex(digits[0]));
                hud.clockLabel.setChar(3, PlayerState.font.charIndex(digits[1]));
                digits = PlayerState.toDigits(clock[1]);
                hud.clockLabel.setChar(5, PlayerState.font.charIndex(digits[0]));
                hud.clockLabel.setChar(6, PlayerState.font.charIndex(digits[1]));

                // A cleared blink flag hides the row for this frame, but y still advances, so the
                // rows below keep their place.
                if (hud.blinkPrimary) {
                    hud.clockLabel.draw(g, x, y, CharMap.ALIGN_RIGHT);
                }
                y += lineHeight;

                if (hud.showType1) {
                    digits = PlayerState.toDigits(hud.type1Count);
                    hud.type1CountLabel.setChar(2, PlayerState.font.charIndex(digits[0]));
                    hud.type1CountLabel.setChar(3, PlayerState.font.charIndex(digits[1]));

                    if (hud.blinkSecondary) {
                        hud.type1CountLabel.draw(g, x, y, CharMap.ALIGN_RIGHT);
                    }
                    y += lineHeight;
                    digits = PlayerState.toDigits(hud.pennedType1Count);
                    hud.type1PennedLabel.setChar(2, PlayerState.font.charIndex(digits[0]));
                    hud.type1PennedLabel.setChar(3, PlayerState.font.charIndex(digits[1]));
                    digits = PlayerState.toDigits(hud.type1Quota);
                    hud.type1PennedLabel.setChar(5, PlayerState.font.charIndex(digits[0]));
                    hud.type1PennedLabel.setChar(6, PlayerState.font.charIndex(digits[1]));

                    if (hud.blinkQuaternary) {
                        hud.type1PennedLabel.draw(g, x, y, CharMap.ALIGN_RIGHT);
                    }
                    y += lineHeight;
                }

                if (hud.showType2) {
                    digits = PlayerState.toDigits(hud.type2Count);
                    hud.type2CountLabel.setChar(2, PlayerState.font.charIndex(digits[0]));
                    hud.type2CountLabel.setChar(3, PlayerState.font.charIndex(digits[1]));

                    if (hud.blinkTertiary) {
                        hud.type2CountLabel.draw(g, x, y, CharMap.ALIGN_RIGHT);
                    }
                    y += lineHeight;
                    digits = PlayerState.toDigits(hud.pennedType2Count);
                    hud.type2PennedLabel.setChar(2, PlayerState.font.charIndex(digits[0]));
                    hud.type2PennedLabel.setChar(3, PlayerState.font.charIndex(digits[1]));
                    digits = PlayerState.toDigits(hud.type2Quota);
                    hud.type2PennedLabel.setChar(5, PlayerState.font.charIndex(digits[0]));
                    hud.type2PennedLabel.setChar(6, PlayerState.font.charIndex(digits[1]));

                    if (hud.blinkQuinary) {
                        hud.type2PennedLabel.draw(g, x, y, CharMap.ALIGN_RIGHT);
                    }
                    y += lineHeight;
                }

                // Up to four extra rows; each is drawn and given space only when its value is
                // above 0.
                for (byte b = 0; b < 4; b++) {
                    if (hud.digits[b] > 0) {
                        digits = PlayerState.toDigits(hud.digits[b]);
                        hud.digitLabels[b].setChar(2, PlayerState.font.charIndex(digits[0]));
                        hud.digitLabels[b].setChar(3, PlayerState.font.charIndex(digits[1]));

                        if (hud.digitBlink[b]) {
                            hud.digitLabels[b].draw(g, x, y, CharMap.ALIGN_RIGHT);
                        }
                        y += lineHeight;
                    }
                }
            }

            // The pending label sits in the bottom-left corner.
            if (hud.pendingLabel != null) {
                hud.pendingLabel.draw(g, 2, viewHeight - 2, CharMap.ALIGN_BOTTOM_LEFT);
            }

            if (hud.activeLabel != null) {
                // activeSince is in milliseconds, compared against 66 ms ticks. -1 keeps the
                // message up indefinitely, and 1 clears it on the next paint.
                if (hud.activeSince != 1L && hud.frameCount * 66L < hud.activeSince || hud.activeSince == -1L) {
                    hud.activeLabel.draw(g, viewWidth >> 1, viewHeight >> 1, CharMap.ALIGN_CENTERED_BLOCK);
                }
                else {
                    hud.activeLabel = null;
                }
            }
        }

        // level description text panel
        if (progressHud != null && popupMenu == null) {
            // The panel is drawn only while enabled and while no pause menu is open.
            TextLayout pvs = progressHud;

            if (pvs.enabled) {
                // When a cursor text is shown, the panel is raised by one more line.
                int top = 1;

                if (pvs.cursorText != null) {
                    top = pvs.font.lineHeight + 3;
                }
                pvs.layout(viewWidth, viewHeight, false);

                if (pvs.iconImage != null) {
                    g.drawImage(pvs.iconImage, pvs.padding, pvs.topY - top, Graphics.TOP | Graphics.LEFT);

                    // The arrow image blinks with the wrapped flag that onShow toggles.
                    if (pvs.arrowImage != null && pvs.wrapped) {
                        g.drawImage(pvs.arrowImage, pvs.padding + 23, pvs.topY - top + 29, Graphics.TOP | Graphics.LEFT);
                    }
                }

                if (pvs.wrappedText != null && pvs.ready) {
                    // Only the lines from lineOffset up to lineOffset + pageIndex are drawn, so
                    // the window scrolls as onShow drops the top line.
                    pvs.wrappedText.substring(pvs.lineStarts[pvs.lineOffset], pvs.lineStarts[pvs.lineOffset + pvs.pageIndex]).draw(g, pvs.textX, pvs.topY - top, CharMap.ALIGN_TOP_LEFT);
                }

                if (pvs.cursorText != null) {
                    pvs.cursorText.draw(g, viewWidth - 2, viewHeight - 2, CharMap.ALIGN_BOTTOM_RIGHT);
                }
                Menu.drawFrame(g, pvs.padding, pvs.topY - top - 2, pvs.contentWidth - 1, pvs.lineHeight + 2);

                // page marker: arrow while more text waits, cross at the end
                if (pvs.pendingRedraw || pvs.isAtEnd()) {
                    // Marker centered under the last line: a triangle while a page waits for a
                    // key, and a cross once the text has ended.
                    int cx = viewWidth / 2;
                    int cy = pvs.topY - top + pvs.lineHeight;
                    int color = 16777215;

                    // alignment cycles from 0 to 4 in onShow, so the inner color changes on frames
                    // 3 and 4 of every five and the marker blinks.
                    if (pvs.alignment > 2) {
                        color = 8947848;
                    }
                    g.setColor(0);

                    // Black triangle first, then a smaller colored one inside it.
                    if (pvs.pendingRedraw) {
                        g.fillTriangle(cx - 6, cy, cx + 6, cy, cx - 1, cy + 7);
                        g.setColor(color);
                        g.fillTriangle(cx - 4, cy + 1, cx + 4, cy + 1, cx, cy + 5);
                    }
                    else if (pvs.isAtEnd()) {
                        // Four shifted black lines per stroke give a thick cross; two colored
                        // lines go inside it.
                        for (int d = -2; d <= 1; d++) {
                            g.drawLine(cx - 3 + d, cy, cx + 3 + d, cy + 6);
                            g.drawLine(cx + 3 + d, cy, cx - 3 + d, cy + 6);
                        }
                        g.setColor(color);
                        for (int d = -1; d <= 0; d++) {
                            g.drawLine(cx - 2 + d, cy + 1, cx + 2 + d, cy + 5);
                            g.drawLine(cx + 2 + d, cy + 1, cx - 2 + d, cy + 5);
                        }
                    }
                }
            }
        }

        // paint menu
        if (popupMenu != null) {
            // The pause menu is painted over everything else.
            popupMenu.paint(g, viewWidth, viewHeight);
        }

        // A pending screen switch wins, and state changes wait for a later paint.
        if (transitioning) {
            Component.current = nextScreen;
            return;
        }

        // Applies a request from setStatePending: previousState holds the target, or -1 for the
        // next state.
        if (previousState != gameState) {

            int newState = previousState;
            transitioning = false;

            switch (gameState) {

                case STATE_PLAY:

                    // the play state ended by running out of time
                    if (newState == STATE_GAMEOVER && stateTimer <= 0) {

                        // Leaving play on a timeout scores 3 when both penned counts meet their
                        // quotas and 1 otherwise. This replaces any result set earlier.
                        levelResult = (Score.pennedType1Count >= Score.type1Quota && Score.pennedType2Count >= Score.type2Quota) ? 3 : 1;
                    }
                    break;
            }

            if (newState == -1) {
                gameState++;
            }
            else {
                gameState = newState;
            }

            // previousState now matches, so a new request can be stored.
            previousState = gameState;

            switch (gameState) {

                // Entering help or intro opens the text of the current path point, or hides the
                // panel when the point has none, and hides the timer HUD.
                case STATE_HELP:
                case STATE_INTRO:

                    if (progressHud != null) {
                        int slot;

                        if ((slot = Score.cameraPath.current().value) != -1) {
                            progressHud.loadTextAt(slot);
                            progressHud.focused = false;
                            progressHud.enabled = true;
                        }
                        else {
                            progressHud.focused = true;
                            progressHud.enabled = false;
                        }
                    }

                    if (timerHud != null) {
                        timerHud.active = false;
                    }
                    break;

                // Entering play shows the timer HUD and starts a fade with -1.
                case STATE_PLAY:
                    if (timerHud != null) {
                        timerHud.active = true;
                    }
                    SoundManager.startFade(-1);
                    break;

                // Entering game over starts a fade with 0, freezes the player, posts messageSprite
                // and the result text, and builds the pause menu.
                case STATE_GAMEOVER:
                    SoundManager.startFade(0);

                    if (timerHud != null) {
                        timerHud.active = false;
                        timerHud.setPendingLabel(messageSprite);
                    }

                    if (progressHud != null) {
                        progressHud.enabled = false;
                    }

                    Score.player.stop();
                    Score.player.releaseKeys();
                    Score.player.setActive(false);

                    // show action message
                    if (levelResult < hudSprites.length && levelResult >= 0) {
                        timerHud.setActiveLabel(hudSprites[levelResult]);
                    }

                    // advance to next level
                    if (levelResult == 3 || levelResult == 4) {

                        // A win unlocks the following level unless it is already unlocked.
                        if (SoundManager.unlockedLevel <= currentLevel) {
                            SoundManager.unlockedLevel = currentLevel + 1;
                        }
                        GameScreen.buildPauseMenu();

                        if (levelResult == 4) {

                            // Result 4 also records a best time for this level.
                            int prevScore = SoundManager.bestTimes[currentLevel];
                            int score;
                            boolean bestScore = false;

                            // Elapsed play time in milliseconds from the ticks used. For example,
                            // timeLimit 3000 and stateTimer 1000 give 2000 * 66 = 132000. Only a
                            // lower value replaces the stored best.
                            if ((score = (int) ((timeLimit - stateTimer) * 66.0f)) < prevScore) {
                                prevScore = SoundManager.bestTimes[currentLevel] = score;
                                bestScore = true;
                            }

                            // Settings are saved after every result 4, whether or not it set a new
                            // best.
                            SoundManager.saveSettings();

                            if (bestScore == true) {
                                // A new best prefixes entry 5 with a line break and shows it after
                                // the result text.
                                hudSprites[5] = GameString.concat(new GameString("\n", GameScreen.textResource), hudSprites[5]);
                                timerHud.setActiveLabel(GameString.concat(hudSprites[levelResult], hudSprites[5]));
                            }
                        }
                    }
                    else
                    {
                        GameScreen.buildPauseMenu();
                    }
                    break;
            }

            // STATE_PLAY counts down from timeLimit, the first value of Terrain.levelGoals. Every
            // other state restarts from its stateTimers entry. The player receives input only
            // during play.
            if (gameState == STATE_PLAY) {
                stateTimer = timeLimit;
                Score.inputHandler = Score.player;
            }
            else {
                stateTimer = stateTimers[gameState];

                if (Score.inputHandler != null) {
                    Score.inputHandler.releaseKeys();
                }
                Score.inputHandler = null;
            }
        }
    }


    /**
     * Starts a camera wobble of 400 when isZoomed is false and 200 when true; onShow winds it down
     * by 20 per frame.
     */
    public static void setZoom(boolean isZoomed) {
        cameraShake = !isZoomed ? 400 : 200;
    }

    /**
     * Rebuilds the shared GameScreen camera transform from position, heading and cameraDistance.
     */
    public final void onReset() {

        cameraTransform = GameScreen.cameraTransform;

        // camera global transform
        cameraTransform.setIdentity();
        // While cameraShake is positive, z wobbles by sin(frameCount × 113 degrees) × cameraShake.
        // For example, frameCount 2 gives sin 226 ≈ -0.72, which is about -288 at amplitude 400.
        cameraTransform.postTranslate(position[0], position[1], position[2] + (cameraShake > 0 ? SoundManager.sinDegrees((int) (frameCount * 113.0f)) * cameraShake : 0));
        // Turns to heading + 180, tilts 20 degrees about x, then backs off by cameraDistance along
        // the tilted z axis.
        cameraTransform.postRotate((heading + 180), 0, 0, 1);
        cameraTransform.postRotate(20f, 1, 0, 0);
        cameraTransform.postTranslate(0, 0, cameraDistance);
    }


    /**
     * Per-frame update, skipped while dirty or while the pause menu is open. It runs in this
     * order: objects and particles, camera heading and zoom, HUD tick, typewriter text, state
     * timer, outcome check, then camera target and path.
     */
    public final void onShow() {
        if (dirty == true || popupMenu != null) {
            return;
        }

        // update particle effects
        Score.updateAll();

        // For each of the 16 slots, row 1 is added to row 0 (the position), then row 2 to row 1,
        // and finally row 4 to row 3.
        for (int p = 0; p < 16; p++) {

            if (Particles.segmentHistory[p][3][0] > 0) {

                // sum emitter position with particle
                SoundManager.addVector(Particles.segmentHistory[p][0], Particles.segmentHistory[p][1]);

                // advance frame
                int oldZAxis = (int) Particles.segmentHistory[p][1][3];
                float[] pos = Particles.segmentHistory[p][1];
                float[] vel = Particles.segmentHistory[p][2];
                pos[0] += vel[0];
                pos[1] += vel[1];
                pos[2] += vel[2];
                pos[3] += vel[3];

                // A change in the integer part of row 1 element 3 means the texture frame has
                // changed.
                if (oldZAxis != (int) Particles.segmentHistory[p][1][3]) {
                    Particles.dirty = true;
                }

                // Adding row [4] to row [3] changes life, rotation and size each frame. Element 3
                // of row [4] selects the frame sequence in SEGMENT_UVS.
                SoundManager.addVector(Particles.segmentHistory[p][3], Particles.segmentHistory[p][4]);

                // test life cycle
                if (Particles.segmentHistory[p][3][0] > 0) {
                    // Once dirty is set, every later live slot also copies its current frame
                    // this pass. Each slot holds 8 uv values (4 corners times 2) at p << 3.
                    if (Particles.dirty == true) {
                        // change animation frame
                        System.arraycopy(Particles.SEGMENT_UVS[(int) Particles.segmentHistory[p][4][3]][(int) Particles.segmentHistory[p][1][3]], 0, Particles.texCoordData, p << 3, 8);
                    }
                } // idle
                else {
                    // A slot whose life ends on this frame has its 12 coordinates zeroed, so it
                    // draws nothing.
                    System.arraycopy(Particles.ZERO_SHORTS, 0, Particles.positionData, 12 * p, 12);
                }
            }
            else {
                // headIndex ends as the highest slot that was already dead at the start of this
                // frame; a slot that dies on this frame is not counted.
                Particles.headIndex = p;
            }
        }

        frameCount++;

        if (cameraShake > 0) {
            cameraShake -= 20;
        }

        float lookAtAngle = heading;
        float diff;
        // displace camera
        lookAtAngle = (gameState == STATE_GAMEOVER || gameState == STATE_MENU || gameState == STATE_SPLASH)
            ? lookAtAngle + (gameState == STATE_SPLASH ? 10 : 100)
            : 180;

        // Target yaw: in game over, menu and splash it stays 100 degrees ahead (10 in splash), so
        // the camera keeps turning; in the other states it is 180. The difference is wrapped into
        // -180 to 180 so the camera turns the short way.
        if ((diff = (lookAtAngle - (heading))) > 180) {
            diff = -(360 - diff);
        }
        else if (diff < -180) {
            diff = 360 + diff;
        }

        // The turn is a fifth of the difference, capped at 3 degrees: a difference of 100 turns 3,
        // 10 turns 2, and 5 turns 1.
        heading += (Math.abs(diff * 0.2f) > 3 ? (diff < 0 ? -3 : 3) : diff * 0.2f);
        // Wraps heading back into 0 to 360, since % alone can leave a negative value.
        heading %= 360;

        if (heading < 0) {
            heading = 360 + heading;
        }

        // ease camera distance toward the state's target
        if (Math.abs(cameraDistance - zoomTargets[gameState + 1]) > 0.1f) {
            // Moves a sixteenth of the gap, so 3000 heading toward 3750 becomes 3046.875.
            cameraDistance = (cameraDistance * 15 + zoomTargets[gameState + 1]) * 0.0625f;
        }
        sway = Math.abs(sway) > 0.1f ? sway * 15 * 0.0625f : sway;

        // update gameplay and UI widgets
        switch (gameState) {

            // level description
            case STATE_HELP:
            // The HUD clock ticks with the full limit before play and with the live countdown
            // during play; other states pass -2 or 0.
            case STATE_INTRO:
                if (timerHud != null) {
                    timerHud.tick(timeLimit);
                }
                break;

            // in-game
            case STATE_PLAY:
                if (timerHud != null) {
                    timerHud.tick(stateTimer);
                }
                break;

            // level completed (or not)
            case STATE_GAMEOVER:
                switch (levelResult) {

                    case 0:
                    case 2:
                        if (timerHud != null) {
                            // After game over, only results 0 and 2 tick the HUD.
                            timerHud.tick(-2L);
                        }
                        break;
                }
                break;

            default:
                if (timerHud != null) {
                    timerHud.tick(0);
                }
        }

        // typewriter text animation
        if (progressHud != null) {
            TextLayout pvs = progressHud;

            // alignment cycles from 0 to 4 each frame; paint uses it for the marker color.
            if (++pvs.alignment > 4) {
                pvs.alignment = 0;
            }

            // arrow animation
            if (pvs.arrowImage != null) {
                if (!pvs.pendingRedraw && !pvs.isAtEnd()) {

                    // The arrow toggles after a random countdown that restarts from randomInt(6) +
                    // 1, and it stays hidden while a page waits or once the text has ended.
                    if (--pvs.offsetY < 0) {
                        pvs.offsetY = SoundManager.randomInt(6) + 1;
                        pvs.wrapped = !pvs.wrapped;
                    }
                }
                else {
                    pvs.wrapped = false;
                }
            }

            // Reveals one character per frame while the panel is unfocused and not waiting for a
            // key.
            if (!pvs.focused && !pvs.pendingRedraw) {
                pvs.lastChange++;

                if (pvs.text != null && pvs.wrappedText != null && pvs.charPos < pvs.text.length()) {

                    // A -1 character ends a line: pageIndex counts the visible lines, and
                    // scrollOffset counts the lines since the last page turn.
                    if (pvs.text.charAt(pvs.charPos) == -1) {
                        pvs.pageIndex++;
                        pvs.scrollOffset++;

                        // After linesPerPage new lines, the reveal stops until key 1 clears
                        // pendingRedraw.
                        if (pvs.scrollOffset >= pvs.linesPerPage) {
                            pvs.pendingRedraw = true;
                        }

                        // crop previous line 
                        if (pvs.pageIndex > pvs.linesPerPage && !pvs.pendingRedraw) {

                            // With more than linesPerPage visible lines the top one is dropped,
                            // but lineOffset moves only while lines remain below.
                            if (pvs.lineOffset + pvs.pageIndex < pvs.lineCount) {
                                pvs.lineOffset++;
                            }
                            pvs.pageIndex--;
                        }
                    }

                    // While waiting, this character is held back; key 1 reveals it.
                    if (!pvs.pendingRedraw) {
                        pvs.wrappedText.setChar(pvs.charPos, pvs.text.charAt(pvs.charPos));
                        pvs.charPos++;
                    }
                }
            }
        }

        // Only states with a non-negative stateTimers entry count down, which among the named
        // states means STATE_MENU and STATE_PLAY.
        if (stateTimers[gameState] >= 0) {

            if (stateTimer > 0) {
                stateTimer--;
            }

            // At zero the timer requests game over from play, or the next state otherwise. The
            // request repeats each frame, but setStatePending keeps only the first.
            if (stateTimer <= 0) {
                stateTimer = 0;

                if (gameState == STATE_PLAY) {
                    setStatePending(STATE_GAMEOVER);
                }
                else {
                    setStatePending(-1);
                }
            }
        }

        // check the level outcome every fourth frame
        if (gameState == STATE_PLAY && (frameCount & 0x03) == 3) {

            // Runs on frames 3, 7, 11 and so on. Result 2 is set when type1Count or type2Count is
            // below its quota.
            if (Score.type2Count < Score.type2Quota || Score.type1Count < Score.type1Quota) {
                levelResult = 2;
                setStatePending(STATE_GAMEOVER);
            }
            else if ((Score.pennedType1Count == Score.savedType1Count || Score.type1Quota == 0) && (Score.pennedType2Count == Score.savedType2Count || Score.type2Quota == 0)) {
                // Result 4 is set when each type's penned count equals its saved count or its
                // quota is 0.
                levelResult = 4;
                setStatePending(STATE_GAMEOVER);
            }
            else {
                // Otherwise result 3 needs each quota met (or 0), plus either the timer at zero or
                // every penned count equal to its saved count or its total count.
                boolean pass = ((Score.pennedType1Count >= Score.type1Quota) || Score.type1Quota == 0) && ((Score.pennedType2Count >= Score.type2Quota) || Score.type2Quota == 0);

                if (pass && (stateTimer <= 0
                        || ((Score.pennedType2Count == Score.savedType2Count || Score.type2Quota == 0) && (Score.pennedType1Count == Score.savedType1Count || Score.type1Quota == 0))
                        || ((Score.pennedType2Count == Score.type2Count || Score.type2Quota == 0) && (Score.pennedType1Count == Score.type1Count || Score.type1Quota == 0)))) {
                    levelResult = 3;
                    setStatePending(STATE_GAMEOVER);
                }
            }
        }

        // Camera target: the current path point in help, intro and splash, and otherwise a point
        // near the player.
        float[] target = new float[4];
        if (gameState == STATE_HELP || gameState == STATE_INTRO || gameState == STATE_SPLASH) {
            SoundManager.copyFixedVector(target, Score.cameraPath.current().toArray());
        }
        else {
            Player2 player = Score.player;
            int[] pos = player.toArray();

            int distance = 0;
            int angle = player.heading;

            if (player.airborne) {
                distance = FixedMath.EIGHTEEN_HUNDRED;
            }
            else {
                // Bits 9 to 12 of the tile type pick one of 16 tileHeadings entries. A non-zero
                // entry replaces the heading and brings in the camera offset.
                if ((angle = Player2.tileHeadings[(player.currentTileType & 0x1e00) >> 9]) != 0) {
                    distance = FixedMath.EIGHTEEN_HUNDRED;
                }
                else {
                    angle = player.heading;
                }

                // On the ground, the target is lowered by Launcher.LAUNCH_OFFSET.
                pos[2] -= Launcher.LAUNCH_OFFSET;
            }

            // Pulls the camera target back by distance along -angle in fixed point. The distance
            // is FixedMath.EIGHTEEN_HUNDRED when airborne or when a tileHeadings entry applied, and
            // zero otherwise.
            pos[0] -= ((long) SoundManager.cosFixed(-angle) * distance) >> FixedMath.shift;
            pos[1] -= ((long) SoundManager.sinFixed(-angle) * distance) >> FixedMath.shift;

            SoundManager.copyFixedVector(target, pos);
        }

        // The difference between focus and target is used only to test whether they are more than
        // 0.1 apart.
        SoundManager.vectorA[0] = position[0] - target[0];
        SoundManager.vectorA[1] = position[1] - target[1];
        SoundManager.vectorA[2] = position[2] - target[2];

        if ((float) Math.sqrt(SoundManager.vectorA[0] * SoundManager.vectorA[0] + SoundManager.vectorA[1] * SoundManager.vectorA[1]
                + SoundManager.vectorA[2] * SoundManager.vectorA[2]) > 0.1f) {
            // New focus = (31 × focus + target) / 32, so x 0 heading toward 3200 moves to 100.
            SoundManager.scaleVector(position, 31);
            SoundManager.addVector(position, target);
            SoundManager.scaleVector(position, 0.03125f);
        }

        // offset camera based on screen width
        float maxViewW = 6000 * (0.5f + 1.0f / (GameScreen.viewWidth / GameScreen.viewHeight) * 0.5f);

        // limit camera
        float maxViewH = 6000;
        float maxViewMinusH = 6900;
        // maxViewW is 6000 × (0.5 + 0.5 / ratio), so ratio 1 gives 6000 and ratio 2 gives 4500; y
        // is held between -6900 and 6000.
        position[0] = Math.min(Math.max(-maxViewW, position[0]), maxViewW);
        position[1] = Math.min(Math.max(-maxViewMinusH, position[1]), maxViewH);

        // advance along the path when the camera comes close to the current point
        if (gameState == STATE_HELP || gameState == STATE_INTRO || gameState == STATE_SPLASH) {
            Entity tmp = new Entity();
            Entity camera = new Entity();
            tmp.copyXY(Score.cameraPath.current());
            // The focus is scaled by 65536 before it is compared with the path point.
            camera.setXY((int) (position[0] * 65536.0f), (int) (position[1] * 65536.0f));
            tmp.subtractXY(camera);

            // Advances only from path points without text (value == -1). Points with text wait for
            // a key in onItemChanged.
            if (tmp.lengthXY() < GameConstants.tileWidth && Score.cameraPath.current().value == -1) {
                nextStage();
            }
        }

        // play a ditty
        if (SoundManager.randomInt(300) == 22) {
            // When randomInt(300) returns 22, one of tracks 1 and 4 is played at 50.
            int[] tracks = {1, 4};
            SoundManager.playTrack(tracks[SoundManager.randomInt(tracks.length)], 50);
        }
    }

    /**
     * Moves the camera path to its next point and opens that point's text. At the last point it
     * ends the path instead: help requests play, intro switches screens, and splash calls advance
     * again.
     */
    private void nextStage() {
        if (!(Score.cameraPath.index >= Score.cameraPath.size() - 1)) {
            Score.cameraPath.advance();
            int slot;

            if ((slot = Score.cameraPath.current().value) != -1 && progressHud != null) {
                // next screen
                progressHud.loadTextAt(slot);
                progressHud.focused = false;
                progressHud.enabled = true;
            }
        }
        else {
            // At the end of the help path, play is requested, the panel is hidden and the text
            // resource is closed.
            if (gameState == STATE_HELP) {
                setStatePending(STATE_PLAY);
                progressHud.focused = true;
                progressHud.enabled = false;
                GameScreen.textResource.close();
            }
            else {
                // return to previous screen
                if (gameState != STATE_SPLASH) {
                    // At the end of the intro path, the intro is started and the next paint hands
                    // over to nextScreen.
                    GameScreen.startIntro();
                    transitioning = true;
                }
                else {
                    Score.cameraPath.advance();
                }
            }
        }
    }


    /**
     * Stores a state request for paint. Only the first request since the last applied change is
     * kept; later ones are ignored until paint applies it.
     */
    public static void setStatePending(int state) {

        if (previousState == gameState) {
            previousState = state;
        }
    }

    /**
     * Handles a key press. The pause menu gets every key first, and in splash no key is handled.
     * Keys 0, 2, 3 and 4 set Score key states 1, 2, 3 and 4, and key 1 sets state 0.
     */
    public final void onItemChanged(int keyCode) {

        // event handling
        if (popupMenu != null) {
            popupMenu.onItemChanged(keyCode);

            // Key 6 on the open menu restarts the time that onScroll measures the release against.
            if (keyCode == 6) {
                lastPauseTime = System.currentTimeMillis();
            }
        }
        else if (gameState != STATE_SPLASH) {
            switch (keyCode) {

                case 0:
                    Score.setKeyState(1, true);
                    break;

                case 1:
                    // In help and intro, key 1 turns the text page: it resumes a waiting reveal by
                    // dropping the top line, and at the end of the text it moves to the next
                    // stage.
                    if (gameState == STATE_HELP || gameState == STATE_INTRO) {

                        if (progressHud != null) {
                            TextLayout pvs;

                            if ((pvs = progressHud).pendingRedraw) {
                                pvs.pendingRedraw = false;
                                pvs.scrollOffset = 0;
                                pvs.lineOffset++;
                                pvs.pageIndex--;
                                // The character that onShow held back is revealed here, so it is
                                // not skipped.
                                pvs.wrappedText.setChar(pvs.charPos, pvs.text.charAt(pvs.charPos));
                                pvs.charPos++;
                            }

                            if (progressHud.isAtEnd()) {
                                nextStage();
                            }
                        }
                    }
                    else {
                        Score.setKeyState(0, true);
                    }
                    break;

                case 2:
                    Score.setKeyState(2, true);
                    break;

                case 3:
                    Score.setKeyState(3, true);
                    break;

                case 4:
                    // In help and intro, key 4 skips straight to the next stage.
                    if (gameState == STATE_HELP || gameState == STATE_INTRO) {
                        nextStage();
                    }
                    else {
                        Score.setKeyState(4, true);
                    }
                    break;

                case 5:
                    switch (gameState) {

                        case STATE_GAMEOVER:

                            // go to score page or next level
                            if (currentLevel < GameScreen.mapCount - 1) {
                                // Before the last map, key 5 after game over switches to
                                // nextScreen whatever the result.
                                GameScreen.startIntro();
                                transitioning = true;
                            }
                            else {
                                // On the last map, a win first shows entry 6 and sets result 6,
                                // and the next key 5 opens the scoreboard. Any other result
                                // returns to the pause menu.
                                if (levelResult == 3 || levelResult == 4) {
                                    levelResult = 6;
                                    timerHud.setActiveLabel(hudSprites[6]);
                                }
                                else if (levelResult == 6) {
                                    nextScreen = GameScreen.scoreboard;
                                    GameScreen.startIntro();
                                    transitioning = true;
                                }
                                else {
                                    // return to previous screen
                                    nextScreen = GameScreen.pauseMenu;
                                    GameScreen.startIntro();
                                    transitioning = true;
                                }
                            }
                            break;

                        case STATE_MENU:
                        case STATE_HELP:
                            if (progressHud != null) {
                                progressHud.focused = true;
                                progressHud.enabled = false;
                            }
                            // Key 5 in menu or help skips to play and closes the text resource.
                            GameScreen.textResource.close();
                            setStatePending(STATE_PLAY);
                            break;
                    }
                    break;

                case 6:

                    // Key 6 opens the pause menu in every state but intro, where it leaves the
                    // screen instead.
                    if (gameState != STATE_INTRO) {
                        CharMap font = GameScreen.textResource;
                        // Three entries with action codes 37, 38, and 39 or 40; the third one
                        // depends on SoundManager.soundEnabled.
                        popupMenu = new Menu(new Layer[]{
                            new ActionItem(new GameString(26, font), 37),
                            new ActionItem(new GameString(25, font), 38),
                            SoundManager.soundEnabled == 0 ? (new ActionItem(new GameString(23, font), 39))
                            : (new ActionItem(new GameString(24, font), 40)),}, Alignment.DEFAULT_SLOTS);

                        ((Component) popupMenu).overlay = new ActionItem(new GameString(27, font));
                        popupMenu.isEnabled();
                        GameScreen.textResource.close();

                        if (timerHud != null) {
                            timerHud.active = false;
                        }

                        if (progressHud != null) {
                            progressHud.focused = true;
                        }

                        // Opening the menu hides the HUD, stops the player and releases its keys;
                        // the fade with 0 runs only in play.
                        Score.player.stop();
                        Score.player.releaseKeys();

                        if (gameState == STATE_PLAY) {
                            SoundManager.startFade(0);
                        }
                        lastPauseTime = System.currentTimeMillis();
                    }
                    else {
                        GameScreen.startIntro();
                        transitioning = true;
                    }
            }
        }
    }


    /**
     * Handles a key release by clearing the same Score key states that onItemChanged sets. Key 1
     * clears state 0 in help and intro too.
     */
    public final void onScroll(int keyCode) {
        if (popupMenu == null && gameState != STATE_SPLASH) {
            switch (keyCode) {

                case 0:
                    Score.setKeyState(1, false);
                    break;

                case 1:
                    Score.setKeyState(0, false);
                    break;

                case 2:
                    Score.setKeyState(2, false);
                    break;

                case 3:
                    Score.setKeyState(3, false);
                    break;

                case 4:
                    Score.setKeyState(4, false);
                    break;
            }
        }

        // releasing the pause key more than five seconds after the menu opened
        if (popupMenu != null && keyCode == 6) {

            // Releasing key 6 more than 5000 ms after the last key 6 press or menu opening sets
            // both penned counts to their totals and closes the menu without the in-game fade.
            if (System.currentTimeMillis() - lastPauseTime > 5000) {
                Score.pennedType1Count = Score.type1Count;
                Score.pennedType2Count = Score.type2Count;
                closePopup(false);
            }
        }
    }


    /**
     * A negative label selects a special map through pendingMode; zero or above selects that level
     * with mode -1. It takes effect at the next loadLevel.
     */
    public static void setLevel(int label) {
        if (label < 0) {
            pendingMode = label;
            return;
        }

        currentLevel = label;
        pendingMode = -1;
    }

    /**
     * Closes the pause menu, restores the HUD in play and lets the text panel run again. The fade
     * with -1 runs only when isIngame is set during play.
     */
    public static void closePopup(boolean isIngame) {
        // popupMenu must be open here, since it is dereferenced before being cleared.
        popupMenu.handleKey(-1);
        popupMenu = null;

        if (timerHud != null && gameState == STATE_PLAY) {
            timerHud.active = true;
        }

        if (progressHud != null) {
            progressHud.focused = false;
        }

        if (isIngame && gameState == STATE_PLAY) {
            SoundManager.startFade(-1);
        }
    }
}
