/*
 * Plays sounds and also holds game settings, resource loading, vector helpers, M3G model access
 * and sine lookup tables, all as static members sharing static state. Sounds are registered in
 * order by playSound into the players list, and playTrack later starts one by its index in that
 * list. playTrack checks the sound flag, a volume gate tied to startFade/stopFade, and the
 * priority of the track already playing. Settings and best times go to record 1 of the "data"
 * record store; readSettingsRecord's bytes are meant for applySettings, and every setter writes
 * the store again through saveSettings.
 */
package unnamed;

import com.drarevex.MainMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SoundManager {
    /**
     * Current volume, 0 to 50 in the shown code's arithmetic; playTrack refuses to start a track
     * while it exceeds targetVolume and subtracts the distance attenuation from it.
     */
    static int volume;
    public static int targetVolume = 0;
    public static boolean fadeActive = false;
    static int fadeTarget = -1;
    static final String[] SOUND_NAMES = new String[] { "SOUND_THEME",
            "SOUND_BIRDS", "SOUND_BROOK", "SOUND_CANON", "SOUND_HEN",
            "SOUND_SHEEP_SINGLE", "SOUND_SHEEP_MULTIPLE", "SOUND_SMASH",
            "SOUND_TRAKTOR", "SOUND_TRAMPOLINE", "SOUND_WATER_CROSS",
            "SOUND_WATER_SPLASH", "SOUND_BUM", "SOUND_WOLF", "SOUND_MLASK" };
    public static int unlockedLevel = 0;
    private static Random random = new Random();
    static private final short[] NEAR_OFFSETS = new short[] { 0, -10, -10, 0,
            -10, 10, 0, 10, 10, 0, 10, -10 };
    static private final short[] NEAR_OFFSETS_2 = new short[] { -10, 0, -10,
            10, 0, -10, 10, 0, 10, -10, 0, 10 };
    /**
     * Scratch vectors for updateDistanceVolume; because they are shared statics, concurrent
     * callers would overwrite each other's values.
     */
    static float[] vectorA = new float[3];
    private static float[] vectorB = new float[3];
    static private final float[] MATRIX_IDENTITY = new float[] { 1, 0f, 0f, 0f,
            0f, 1, 0f, 0f, 0f, 0f, 1, 0f, 0f, 0f, 0f, 1 };
    static private final float[] VEC3_ZERO = new float[] { 0f, 0f, 0f };
    static Vector players = new Vector();
    /**
     * Index into players of the track last started; starts at 0, so element 0 must exist before
     * playTrack or stopCurrent can do anything.
     */
    private static int playingIndex = 0;
    static byte vibrationEnabled = 1;
    public static byte musicEnabled = 1;
    /**
     * Starts at 0 and applySettings forces it back to 0, so effects stay silent until
     * setSoundEnabled(true).
     */
    static byte soundEnabled = 0;
    private static Group sceneGroup = null;
    private static Object3D[] models = null;
    public static int[] bestTimes = null;
    static private float[] sinTable;
    static private int[] scaledSinTable;

    static {
        int i;
        /* Prepare regular sine array. */
        if (sinTable == null) {
            // One entry per whole degree, e.g. sinTable[30] is about 0.5.
            sinTable = new float[360];
            for (i = 0; i < 360; i++) {
                sinTable[i] = (float) Math.sin(i * 3.141592653589793D / 180d);
            }
        }
        /* Prepare fixed point sine array. */
        if (scaledSinTable == null) {
            // Same curve scaled by FixedMath.ONE, so entry 30 is about half of ONE.
            scaledSinTable = new int[360];
            for (i = 0; i < 360; i++) {
                scaledSinTable[i] = (int) ((float) FixedMath.ONE * (float) Math
                        .sin(i * 3.141592653589793D / 180d));
            }
        }
    }

    public static Image loadImage(int imageId) {
        try {
            // Resources are named by the numeric id alone; the bytes are rebuilt by readResource
            // before decoding, and any failure yields null.
            byte[] d = readResource("/" + imageId);
            Object obj = null;
            return Image.createImage(d, 0, d.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a signed 16-bit length s; -1 means no chunk. Otherwise it reads s + 4 bytes and writes
     * s as an int, then the marker, then those bytes. It returns 0 only for s of 8192 or more,
     * which is the signal for readResource to keep reading.
     */
    private static final short copyChunk(DataInputStream in, DataOutputStream o,
            int marker) throws Exception {
        short s = in.readShort();
        if (s == -1) {
            return -1;
        }
        byte[] b = new byte[(s + 4)];
        in.readFully(b);
        o.writeInt(s);
        o.writeInt(marker);
        o.write(b);
        /* Only a full-size chunk is followed by another one. */
        if (s < 8192) {
            return -1;
        }
        return 0;
    }

    private static byte[] readResource(String path) throws Exception {
        DataInputStream in = openResource(path);
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bOut);
        // Writes fixed header ints, three single chunks with fixed markers, then repeated chunks
        // until one is shorter than 8192 bytes. It ends with a zero-length entry made of two more
        // fixed ints, so the returned array is the complete data that Image.createImage decodes.
        o.writeInt(-1991225785);
        o.writeInt(218765834);
        copyChunk(in, o, 1229472850);
        copyChunk(in, o, 1347179589);
        copyChunk(in, o, 1951551059);
        while (copyChunk(in, o, 1229209940) == 0) {
        }
        in.close();
        o.writeInt(0);
        o.writeInt(1229278788);
        o.writeInt(-1371381630);
        byte[] b = bOut.toByteArray();
        return b;
    }

    public static final void startFade(int target) {
        // Lowering targetVolume below volume makes playTrack refuse new tracks until stopFade
        // raises it to 50 again.
        targetVolume = 0;
        fadeActive = true;
        fadeTarget = target;
    }

    public static final void stopFade() {
        targetVolume = 50;
        fadeActive = false;
    }

    public static void playSound(String path, int volume) {
        Player sound = null;
        try {
            Class clazz = new Object().getClass();
            InputStream is;
            is = clazz.getResourceAsStream(path);
            // The format is taken from the first dot to the end, so "/x.mid" gives ".mid" but
            // "/a.b.mid" gives ".b.mid" and is rejected. A path with no dot or an unknown
            // extension returns without adding an entry.
            int i = path.indexOf(".");
            if (i == -1) {
                return;
            }
            String format = new String(path.getBytes(), i, path.length() - i);
            if (format.compareTo(".mid") == 0) {
                sound = Manager.createPlayer(is, "audio/midi");
                // MIDI loops without end (-1), while AMR below plays once.
                sound.setLoopCount(-1);
            } else if (format.compareTo(".amr") != 0) {
                return;
            } else {
                sound = Manager.createPlayer(is, "audio/amr");
                sound.setLoopCount(1);
            }
            sound.realize();
            sound.prefetch();
            VolumeControl volCtrl = (VolumeControl) ((Controllable) sound)
                    .getControl("VolumeControl");
            volCtrl.setLevel(50);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached even when creation threw, so the entry's player can be null. This still keeps
        // later indices matching registration order, and playTrack returns on a null player.
        players.addElement(new SoundEntry(sound));
    }

    public static void updateDistanceVolume(int index, int[] position,
            float[] cameraPosition, float radius) {
        // Position is fixed point, shifted down to whole units before the difference to the camera
        // is taken; only x and y count because approxLength ignores z.
        copyFixedVector(vectorB, position);
        subtractVector(vectorA, vectorB, cameraPosition);
        // Example: distance 50 with radius 100 gives alpha 0.5, then 0.5 + 0.25 = 0.75, which is
        // inside [0.5, 0.95]. 50 × 0.75 = 37.5 truncates to 37. Sources at 95% of the radius or
        // farther are not played at all.
        float alpha = 1f - approxLength(vectorA) / radius;
        if (alpha > .05f) {
            alpha = (int) (50f * Math.max(Math.min(.5f + alpha * .5f, .95f),
                    .5f));
            playTrack(index, (int) alpha);
        }

    }

    public static void playTrack(int index, int alpha) {
        Player p = null;
        if (soundEnabled == 0) {
            return;
        }
        if (index < 0) {
            return;
        }
        // startFade sets targetVolume to 0 and stopFade sets it to 50, so with volume at 50 no
        // track starts while a fade is running.
        if (targetVolume < volume) {
            return;
        }
        try {
            if (playingIndex > -1) {
                // elementAt throws if players is shorter than the index, which the outer catch
                // reports and ignores.
                SoundEntry current = (SoundEntry) players.elementAt(playingIndex);
                p = current.player;
                if (p == null) {
                    /* Sound hasn't been initialized. */
                    return;
                }
                SoundEntry s = (SoundEntry) players.elementAt(index);
                /*
                 * Only replace a stopped or lower priority sound, or restart
                 * the menu music.
                 */
                if (p.getState() != Player.STARTED || current.state < s.state
                        || index == 0 && playingIndex == 0) {
                    p = s.player;
                    if (p == null) {
                        /* Sound hasn't been initialized. */
                        return;
                    }
                    if (index == 0) {
                        /* Menu music that already plays is restarted. */
                        if (p.getState() == Player.STARTED) {
                            p.stop();
                        }
                    }
                    try {
                        // Keeps the attenuation for this entry. The level below drops volume by 50
                        // - alpha and stops at 0: alpha 37 with volume 50 gives 37, and with
                        // volume 20 gives 7.
                        s.duration = Math.max(0, alpha);
                        VolumeControl volCtrl = (VolumeControl) ((Controllable) p)
                                .getControl("VolumeControl");
                        volCtrl.setLevel(Math.max(0, volume - (50 - alpha)));
                        p.start();
                        // Only updated after start succeeds; a MediaException leaves the previous
                        // index in place.
                        playingIndex = index;
                    } catch (MediaException e2) {
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopCurrent() {
        Player sound = null;
        try {
            // Only stops the player; playingIndex is kept, so a later playTrack compares against
            // this now-stopped entry and will replace it.
            if (playingIndex > -1) {
                SoundEntry s = (SoundEntry) players.elementAt(playingIndex);
                sound = s.player;
                if (sound != null) {
                    if (sound.getState() == Player.STARTED) {
                        try {
                            sound.stop();
                        } catch (Exception e2) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void vibrate() {
        if (vibrationEnabled == 1) {
            MainMIDlet.vibrate(100);
        }
    }

    public static void setSoundEnabled(boolean value) {
        // Each setter persists immediately; enabling sound also calls stopFade so the playTrack
        // volume gate opens again.
        soundEnabled = value ? (byte) 1 : (byte) 0;
        SoundManager.saveSettings();
        if (value) {
            stopFade();
        }
    }

    public static void setMusicEnabled(boolean value) {
        musicEnabled = value ? (byte) 1 : (byte) 0;
        SoundManager.saveSettings();
    }

    public static void setVibrationEnabled(boolean value) {
        vibrationEnabled = value ? (byte) 1 : (byte) 0;
        SoundManager.saveSettings();
    }

    public static void resetScores(boolean save) {
        unlockedLevel = 0;
        if (bestTimes == null) {
            // Sized once from GameScreen.mapCount; an existing array is reused and only refilled
            // with 3000000.
            bestTimes = new int[GameScreen.mapCount];
        }
        for (int i = 0; i < bestTimes.length; i++) {
            bestTimes[i] = 3000000;
        }
        if (save) {
            SoundManager.saveSettings();
        }
    }

    public static void saveSettings() {
        try {
            RecordStore store;
            // Creates the store if needed. Layout is four bytes (vibration, sound, music, low byte
            // of unlockedLevel) followed by one 4-byte int per best time. If bestTimes is null,
            // the resulting exception is caught and nothing is written.
            store = RecordStore.openRecordStore("data", true);
            int numRecords = store.getNumRecords();
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bout);

            o.write(vibrationEnabled);
            o.write(soundEnabled);
            o.write(musicEnabled);
            o.write((byte) unlockedLevel);

            for (int i = 0; i < bestTimes.length; i++) {
                o.writeInt(bestTimes[i]);
            }

            o.close();
            byte by[] = bout.toByteArray();
            bout.close();
            // A fresh store's first added record gets id 1, which setRecord and getRecord rely on
            // afterwards.
            if (numRecords < 1) {
                store.addRecord(by, 0, by.length);
            } else {
                store.setRecord(1, by, 0, by.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] readSettingsRecord() {
        RecordStore store;
        // Default when there is no record or opening fails: three zero bytes. That is too short
        // for applySettings beyond the third flag.
        byte data[] = new byte[3];
        try {
            store = RecordStore.openRecordStore("data", true);
            int numRecords = store.getNumRecords();
            if (numRecords > 0) {
                data = store.getRecord(1);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static void applySettings(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(
                    new ByteArrayInputStream(data));

            /* Sound starts disabled; its stored flag is skipped. */
            vibrationEnabled = in.readByte();
            // With the three-byte default, reading unlockedLevel hits end of data. The swallowed
            // exception leaves vibration and music at 0 and keeps unlockedLevel and bestTimes
            // unchanged.
            soundEnabled = (byte) 0;
            in.readByte();
            musicEnabled = in.readByte();
            // Masking keeps the value 0 to 255, matching the single byte saveSettings writes.
            unlockedLevel = (in.readByte() & 0xFF);

            /* Best times follow the flags. */
            for (int i = 0; i < bestTimes.length; i++) {
                bestTimes[i] = in.readInt();
            }

            in.close();

        } catch (Exception e) {

        }
    }

    public static int getScoreCount() {
        if (bestTimes != null) {
            return bestTimes.length;
        } else {
            return 0;
        }
    }

    public static boolean isFirstRun() {
        RecordStore store;
        int records = 0;
        try {
            // Opening creates an empty store if absent, and a failed open also leaves records at
            // 0, so both cases count as a first run.
            store = RecordStore.openRecordStore("data", true);
            records = store.getNumRecords();
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
        if (records == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void setVector(float[] vector, float x, float y, float z) {
        vector[0] = x;
        vector[1] = y;
        vector[2] = z;
    }

    /**
     * An approximation for the length of the given vector's x and y
     * components.
     */
    public static final float approxLength(float[] vector) {
        float absX = vector[0] >= 0 ? vector[0] : -vector[0];
        float absY = vector[1] >= 0 ? vector[1] : -vector[1];
        // Max-min estimate of the 2D length, e.g. (3, 4) gives 0.941246 × 4 + 0.41 × 3 ≈ 4.995
        // against the exact 5.
        return absX > absY ? +0.941246f * absX + 0.41f * absY : +0.941246f
                * absY + 0.41f * absX;
    }

    public static final void copyVector(float[] vector, float[] source) {
        vector[0] = source[0];
        vector[1] = source[1];
        vector[2] = source[2];
    }

    public static final void copyFixedVector(float[] vector, int[] source) {
        vector[0] = source[0] >> FixedMath.shift;
        vector[1] = source[1] >> FixedMath.shift;
        vector[2] = source[2] >> FixedMath.shift;
    }

    public static final void addVector(float[] vector, float[] addition) {
        vector[0] += addition[0];
        vector[1] += addition[1];
        vector[2] += addition[2];
    }

    public static final void subtractVector(float[] vector, float[] operand,
            float[] subtraction) {
        vector[0] = operand[0] - subtraction[0];
        vector[1] = operand[1] - subtraction[1];
        vector[2] = operand[2] - subtraction[2];
    }

    public static final void scaleVector(float[] vector, float factor) {
        vector[0] *= factor;
        vector[1] *= factor;
        vector[2] *= factor;
    }

    public static int randomInt(int maximum) {
        // The unsigned shift clears the sign bit, so the result lies in 0 to maximum - 1; maximum
        // 0 throws ArithmeticException.
        return (random.nextInt() >>> 1) % maximum;
    }

    public static DataInputStream openResource(String path) {
        try {
            // Paths are resolved as absolute resources through the Object class; exceptions while
            // wrapping give null.
            Class clazz = new Object().getClass();
            InputStream is = clazz.getResourceAsStream(path);
            return new DataInputStream(is);
        } catch (Exception e) {
            return null;
        }
    }

    public static void loadModels(String aName) {
        try {
            try {
                // Any load failure, including running out of memory, leaves models as it was, so
                // getMesh may then see null or an older array.
                models = Loader.load(aName);
            } catch (Exception e) {
            }
        } catch (OutOfMemoryError oome) {
        }
    }

    public static void releaseModels() {
        models = null;
        sceneGroup = null;
        // Drops both references and requests a collection, then pauses 200 ms before returning.
        System.gc();
        try {
            Thread.currentThread();
            Thread.sleep(200);
        } catch (Exception e) {

        }
    }

    public static Mesh getMesh(int id, int clipTo) {
        // Expects the first loaded object to be a Group. A mesh is accepted only if its runtime
        // class is exactly Mesh, not a subclass, otherwise the result is null.
        sceneGroup = (Group) models[0];
        Mesh[] meshCollection = new Mesh[1];
        if (sceneGroup.find(id) != null) {
            if (sceneGroup.find(id)
                    .getClass() == (meshClass == null ? (meshClass = classForName("javax.microedition.m3g.Mesh"))
                            : meshClass)) {
                meshCollection[0] = (Mesh) sceneGroup.find(id);
            }
        }
        CompositingMode cm = null;
        sceneGroup = null;
        try {
            cm = new CompositingMode();
            cm.setAlphaWriteEnable(false);
            cm.setDepthTestEnable(false);
            cm.setDepthWriteEnable(false);
            // Adjusts appearance 0's polygon mode in place. Any exception there is swallowed and
            // the mesh is still returned.
            if (meshCollection[0] != null) {
                meshCollection[0].getAppearance(0).getPolygonMode()
                        .setLocalCameraLightingEnable(false);
                meshCollection[0].getAppearance(0).getPolygonMode()
                        .setPerspectiveCorrectionEnable(true);
                meshCollection[0].getAppearance(0).getPolygonMode()
                        .setCulling(PolygonMode.CULL_BACK);
            }
        } catch (Exception e) {
        }
        return meshCollection[0];
    }

    public static float sinDegrees(int value) {
        // Java's remainder keeps the sign, so -30 becomes 330 here.
        value = value % 360;
        return sinTable[value < 0 ? 360 + value : value];
    }

    public static int cosFixed(int value) {
        return sinFixed(value - FixedMath.NINETY);
    }

    public static int sinFixed(int value) {
        // The fixed-point angle is shifted down to whole degrees before the same wrap, e.g. 450
        // degrees maps to entry 90.
        value = (value >> FixedMath.shift) % 360;
        return scaledSinTable[value < 0 ? 360 + value : value];
    }

    private static Class meshClass;

    /**
     * Turns a missing class into NoClassDefFoundError; getMesh caches the result in meshClass
     * after the first lookup.
     */
    private static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
