package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.drarevex.MainMIDlet;

/**
 * Runs the game as the emulator does: MicroEmulator's Headless starts MainMIDlet once per JVM
 * (surefire forks a JVM for each test class), and a test's body runs in a copy of its class that
 * the MIDlet's class loader loads, so that it reaches the running game's classes and resources.
 * Classes loaded that way are rewritten by MicroEmulator's old ASM: no lambdas in them.
 */
final class Game {
    private static ClassLoader loader;

    static synchronized void start() {
        if (loader == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {MainMIDlet.class.getName()});
            loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        }
    }

    /** Runs the static method named body of the test class inside the running game. */
    static void run(Class<?> test, String body) throws Throwable {
        start();
        Method method = Class.forName(test.getName(), true, loader).getDeclaredMethod(body);
        method.setAccessible(true);
        try {
            method.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    // ------------------------------------------------------------------ used inside the game

    /** A condition that until() waits for. */
    interface Check {
        boolean ok() throws Exception;
    }

    static void until(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static void sleep(long ms) throws InterruptedException {
        Thread.sleep(ms);
    }

    /** The key that GameScreen maps to the action: 0 up, 1 down, 2 left, 3 right, 4 fire, 5 and 6 soft keys. */
    static int keyCode(int action) throws Exception {
        GameScreen canvas = MainMIDlet.getCanvas();
        switch (action) {
            case 0: return canvas.getKeyCode(Canvas.UP);
            case 1: return canvas.getKeyCode(Canvas.DOWN);
            case 2: return canvas.getKeyCode(Canvas.LEFT);
            case 3: return canvas.getKeyCode(Canvas.RIGHT);
            case 4: return canvas.getKeyCode(Canvas.FIRE);
            case 5: return ((Integer) get(GameScreen.class, canvas, "keyCodeA")).intValue();
            default: return ((Integer) get(GameScreen.class, canvas, "keyCodeB")).intValue();
        }
    }

    static void down(int action) throws Exception {
        waitRendering();
        MainMIDlet.getCanvas().keyPressed(keyCode(action));
    }

    static void up(int action) throws Exception {
        MainMIDlet.getCanvas().keyReleased(keyCode(action));
    }

    /** Presses and releases the key, once the canvas takes keys. */
    static void key(int action) throws Exception {
        down(action);
        up(action);
        sleep(150);
    }

    static void waitRendering() throws Exception {
        until("rendering on", new Check() {
            public boolean ok() throws Exception {
                return ((Boolean) get(GameScreen.class, null, "renderEnabled")).booleanValue();
            }
        });
    }

    /** Waits until the screen is active (switched to and prepared). */
    static void shows(final Component screen) throws Exception {
        until("screen " + screen, new Check() {
            public boolean ok() {
                return Component.NONE == screen && Component.current == null && !screen.dirty;
            }
        });
        sleep(100);
    }

    static Object get(Class<?> type, Object target, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }

    static int intOf(Class<?> type, String field) throws Exception {
        return ((Integer) get(type, null, field)).intValue();
    }

    /** Skips the two splashes and answers the sound question with No: the game menu shows. */
    static void toGameMenu() throws Exception {
        until("sound question", new Check() {
            public boolean ok() throws Exception {
                if (Component.NONE instanceof Effect && Component.current == null) {
                    key(4);
                }
                return Component.NONE == get(GameScreen.class, null, "confirmMenu");
            }
        });
        shows(Component.NONE);
        key(1);
        key(4);
        shows((Component) get(GameScreen.class, null, "gameMenu"));
    }

    static int state() throws Exception {
        return intOf(Config.class, "gameState");
    }

    /** From the game menu: opens the level list, chooses the level and skips its intro to play. */
    static void playLevel(int index) throws Exception {
        key(4);
        shows(GameScreen.levelMenu);
        for (int i = 0; i < index; i++) {
            key(1);
        }
        key(4);
        shows(GameScreen.mainStage);
        skipToPlay();
    }

    /** In a level's intro or text pages, the left soft key starts play. */
    static void skipToPlay() throws Exception {
        until("play", new Check() {
            public boolean ok() throws Exception {
                if (state() != 2) {
                    key(5);
                }
                return state() == 2;
            }
        });
    }

    /** Waits for the end of the level and checks its result. */
    static void result(final int result) throws Exception {
        until("the level's end", new Check() {
            public boolean ok() throws Exception {
                return state() == 3;
            }
        });
        sleep(200);
        if (Config.levelResult != result) {
            throw new AssertionError("result " + Config.levelResult + ", expected " + result);
        }
    }

    /** The centre of quad (row, col) of the loaded map, in fixed point. */
    static int centre(int index) {
        return (index * Terrain.tileSize - Terrain.halfWorldWidth + Terrain.tileSize / 2) << FixedMath.shift;
    }

    /** Puts every sheep of the given kind (MenuPanel.mode) on quad (row, col). */
    static void herd(int mode, int row, int col) {
        for (int i = 0; i < Score.objects.size(); i++) {
            Object o = Score.objects.elementAt(i);
            if (o instanceof MenuPanel && ((MenuPanel) o).mode == mode) {
                ((MenuPanel) o).setXY(centre(col), centre(row));
            }
        }
    }

    /** Puts both kinds of sheep into their pens (rows 1-2 and 8-9, columns 7-8, in both levels). */
    static void herdAll() {
        herd(1, 1, 7);
        herd(2, 8, 7);
    }
}
