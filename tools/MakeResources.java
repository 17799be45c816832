import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

/**
 * Writes the files the game loads into src/main/resources, in the formats its loading code reads:
 * the maps, the text and font file, the animated model files and their tables, and blank art
 * (single-colour images, empty M3G files, silent sounds). Run by hand from the project root:
 *
 *     java tools/MakeResources.java src/main/resources
 *
 * The glyphs are drawn with the JDK's SansSerif font (fontconfig fonts, such as Debian's
 * fonts-dejavu-core, must be installed).
 */
public class MakeResources {

    static File dir;

    public static void main(String[] args) throws IOException {
        dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        dir.mkdirs();
        images();
        text();
        maps();
        models();
        art();
    }

    // ---------------------------------------------------------------- helpers

    static void write(String name, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        }
    }

    static int tag(String name) {
        return (name.charAt(0) << 24) | (name.charAt(1) << 16) | (name.charAt(2) << 8) | name.charAt(3);
    }

    /** A short length, then the chars. */
    static void writeName(DataOutputStream out, String name) throws IOException {
        out.writeShort(name.length());
        out.writeChars(name);
    }

    // ---------------------------------------------------------------- images

    /**
     * A single-colour indexed PNG with its fixed parts cut away, as SoundManager.readResource reads
     * it: IHDR, PLTE and tRNS, then IDAT in pieces of 8192 bytes; each a short length, the chunk
     * data and its CRC.
     */
    static byte[] cutPng(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 3, 0, 0, 0});
        cutChunk(out, "IHDR", ihdr.toByteArray());
        cutChunk(out, "PLTE", new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        cutChunk(out, "tRNS", new byte[] {(byte) 255});
        byte[] raw = new byte[(width + 1) * height]; // filter byte 0 and palette index 0 per pixel
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            z.write(buffer, 0, deflater.deflate(buffer));
        }
        byte[] idat = z.toByteArray();
        for (int at = 0; at < idat.length; at += 8192) {
            byte[] piece = new byte[Math.min(8192, idat.length - at)];
            System.arraycopy(idat, at, piece, 0, piece.length);
            cutChunk(out, "IDAT", piece);
        }
        if (idat.length % 8192 == 0) {
            out.writeShort(-1);
        }
        return bytes.toByteArray();
    }

    static void cutChunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeShort(data.length);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    static void images() throws IOException {
        write("21", cutPng(64, 64, 0x3B74DC));       // first splash
        write("456", cutPng(176, 220, 0x3B74DC));    // second splash background
        write("469", cutPng(64, 24, 0x8B5A2B));      // logo above the menu lists
        write("111", cutPng(26, 38, 0xB0B0B0));      // loading compass
        write("112", cutPng(88, 22, 0x000000));      // fade tiles, four 22x22 frames
        write("114", cutPng(14, 14, 0xE08020));      // menu highlight tile
        write("266", cutPng(256, 32, 0xF0F0F0));     // particle texture
        write("468", cutPng(24, 40, 0x8B5A2B));      // level text box icon
        write("470", cutPng(8, 8, 0xFFFFFF));        // its arrow
        write("0", cutPng(64, 64, 0x4C9A2A));        // terrain atlas, 16x16 tiles
    }

    // ---------------------------------------------------------------- text and font

    static final String CHARS = " ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
            + ".,!?:;'\"()-+/_$#^*[]{}<>=%&@`";

    static final int TEXT_COUNT = 120;

    /** Each text says what the calling code uses it for. */
    static String[] texts() {
        String[] t = new String[TEXT_COUNT];
        t[0] = "Back";
        t[1] = "Yes";
        t[2] = "No";
        t[3] = "Paused: press a key";
        t[4] = "Play";
        t[5] = "Extras";
        t[6] = "Help";
        t[7] = "Best times";
        t[8] = "Quit";
        t[9] = "Sound";
        t[10] = "Vibration";
        t[11] = "Reset scores";
        t[12] = "Credits";
        t[13] = "Help walk";
        t[14] = "Instructions";
        t[15] = "Credits. This text stands in for the credits of the game. It is long enough to be"
                + " wrapped over many lines, so that the up and down keys scroll it in its box."
                + " A game of sheep, pens, wolves and a clock, for a phone with a small screen."
                + " Thanks for playing. Press the left soft key to go back.";
        t[16] = "Instructions. Bring every sheep into the pen of its colour before the clock runs"
                + " out. Walk with the arrow keys: sheep run away from you, so come from behind."
                + " Wolves scare the sheep, bad wolves eat them, tractors and smashers crush"
                + " everything. Water drowns you unless you take the ford or a moving log."
                + " Trampolines throw you across the field. In the cannon, hold fire to charge"
                + " and let go to fly. The right soft key pauses the level.";
        t[17] = "Level";
        t[18] = "Sound on?";
        t[19] = "Back to menu";
        t[20] = "Next level";
        t[21] = "Retry";
        t[22] = "Time";
        t[23] = "Sound on";
        t[24] = "Sound off";
        t[25] = "Quit level";
        t[26] = "Continue";
        t[27] = "Paused";
        t[28] = "Options";
        t[29] = "Detail high";
        t[30] = "Detail low";
        t[31] = "You were killed!";
        t[32] = "Time is up!";
        t[33] = "Too few sheep left!";
        t[34] = "Level passed!";
        t[35] = "Left soft key: go on";
        t[36] = "Level";
        t[37] = "Choose a level";
        t[38] = "All sheep in!";
        t[39] = "New best time!";
        t[119] = "All levels done!";
        // level text pages, named by the camera path points of each map
        t[40] = "Level 1. Bring the white sheep into the top pen and the black sheep into the"
                + " bottom pen. Mind the water: cross at the ford.";
        t[41] = "The trampoline throws you to the right. The wolf scares the sheep away.";
        t[42] = "Level 2. A river with a moving log, a tractor, a smasher, a cannon and a bad wolf"
                + " that eats sheep.";
        t[43] = "Get into the cannon, hold fire to charge and let go to fly over the river.";
        // the help walk
        t[44] = "Help walk. This is a sheep. It runs away from you, so walk behind it to drive it.";
        t[45] = "This is a pen. A sheep inside it counts on the screen. Fill every pen.";
        t[46] = "Water drowns. Cross it at a ford or on a moving log. The walk now ends.";
        return t;
    }

    static void text() throws IOException {
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = probe.createGraphics().getFontMetrics(font);
        int height = metrics.getAscent() + metrics.getDescent();
        byte[][] glyphs = new byte[CHARS.length()][];
        for (int i = 0; i < CHARS.length(); i++) {
            char c = CHARS.charAt(i);
            BufferedImage image = new BufferedImage(Math.max(1, metrics.charWidth(c)), height,
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setFont(font);
            g.setColor(new Color(0x808080)); // mid grey shows on the black and the white screens
            g.drawString(String.valueOf(c), 0, metrics.getAscent());
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            glyphs[i] = png.toByteArray();
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(body);
        b.writeInt(0); // no skipped bytes
        b.writeByte(CHARS.length());
        b.writeChars(CHARS);
        for (byte[] glyph : glyphs) {
            b.writeShort(glyph.length);
            b.write(glyph);
        }
        // records follow the glyphs; their file positions come first
        int recordsAt = 4 + 4 + 4 * TEXT_COUNT + body.size();
        String[] texts = texts();
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        DataOutputStream r = new DataOutputStream(records);
        int[] positions = new int[TEXT_COUNT];
        int empty = recordsAt;
        r.writeShort(0); // one empty record for the ids no code asks for
        for (int id = 0; id < TEXT_COUNT; id++) {
            if (texts[id] == null) {
                positions[id] = empty;
                continue;
            }
            positions[id] = recordsAt + records.size();
            String s = texts[id];
            r.writeShort(s.length());
            for (int k = 0; k < s.length(); k++) {
                int glyph = s.charAt(k) == '\n' ? -1 : CHARS.indexOf(s.charAt(k));
                if (glyph < 0 && s.charAt(k) != '\n') {
                    throw new IllegalStateException("no glyph for " + s.charAt(k));
                }
                r.writeByte(glyph);
            }
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(file);
        f.writeInt(tag("BFO2"));
        f.writeInt(TEXT_COUNT);
        for (int p : positions) {
            f.writeInt(p);
        }
        body.writeTo(file);
        records.writeTo(file);
        write("text.ftxt", file.toByteArray());
    }

    // ---------------------------------------------------------------- maps

    /** Atlas tile kinds (Terrain.sampleHeight, Pane.update), one per 16x16 tile of image 0. */
    static final byte[] ATLAS_KINDS = {0, 2, 4, 7, 8, 9, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * One quad per character: '.' grass, '#' fence (blocked), 'a' and 'b' the pens of the first
     * and second kind of sheep, '~' water that drowns, 'f' a ford, 'p' a pit, 'h' a hill, 'H' a hill
     * that drowns, 'd' dusty ground, 'x' deadly, 'w' the water flag, '>' '<' 'v' '^' trampolines
     * (+x, -x, +y, -y), 'c' a camera hint.
     */
    static void tile(DataOutputStream out, char c, int row, int col) throws IOException {
        int atlas = 0;
        int flags = 0;
        int group = -1;
        switch (c) {
            case '#': flags = 0x40; group = 0; break;
            case 'a': flags = 0x80; break;
            case 'b': flags = 0x100; break;
            case '~': atlas = 1; break;
            case 'p': atlas = 2; break;
            case 'H': atlas = 3; break;
            case 'd': atlas = 4; break;
            case 'f': atlas = 5; break;
            case 'h': atlas = 6; break;
            case 'x': flags = 2; break;
            case 'w': flags = 1; break;
            case '<': flags = 4; break;
            case '>': flags = 8; break;
            case 'v': flags = 0x10; break;
            case '^': flags = 0x20; break;
            case 'c': flags = 1 << 9; break;
            default: break;
        }
        out.writeShort(0);                    // height
        out.writeByte(atlas);                 // atlas tile
        out.writeByte((row + col) % 8);       // UV order
        out.writeShort(flags);
        out.writeByte(group);                 // mesh, -1 none
        out.writeByte(new int[] {5, 3, 6, 0}[(row + col) % 4]); // rotation
        out.writeShort(0);                    // mesh z offset
    }

    /** A path of points given as {row, col, text id}; the points sit at the centres of quads. */
    static void path(DataOutputStream out, int size, int[][] points) throws IOException {
        out.writeInt(0);
        out.writeInt(tag("BCHP"));
        out.writeInt(0);
        out.writeInt(points.length);
        out.writeInt(0);
        out.writeInt(tag("BCPS"));
        for (int[] p : points) {
            out.writeFloat(centre(size, p[1]));
            out.writeFloat(centre(size, p[0]));
            out.writeFloat(0);
        }
        out.writeInt(tag("BCAD"));
        for (int[] p : points) {
            out.writeInt(p[2]);
        }
        out.writeInt(tag("BCND"));
    }

    static float centre(int size, int index) {
        return index * 600 - size * 300 + 300;
    }

    /**
     * rows: the quads; amp: clock, quota of the first kind, quota of the second; paths: each a
     * list of {row, col, text id}; entities: {type, data, path index, row, col}.
     */
    static void map(String name, String[] rows, int[] amp, int[][][] paths, int[][] entities) throws IOException {
        int size = rows.length;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(tag("BMA4"));
        out.writeInt(0);
        out.writeInt(tag("BDIM"));
        out.writeInt(size + 1);
        out.writeInt(size + 1);
        out.writeInt(0);
        out.writeInt(tag("BTEX"));
        writeName(out, "0");
        out.writeShort(16);
        out.writeShort(16);
        out.write(ATLAS_KINDS);
        out.writeInt(0);
        out.writeInt(tag("BMSH"));
        writeName(out, "tiles.m3g");
        out.writeInt(0);
        out.writeInt(tag("BDAT"));
        for (int r = 0; r <= size; r++) {
            for (int c = 0; c <= size; c++) {
                // the last row and column only close the grid of corner points
                tile(out, r < size && c < size ? rows[r].charAt(c) : '.', r, c);
            }
        }
        out.writeInt(0);
        out.writeInt(tag("BAMP"));
        out.writeInt(amp.length);
        for (int v : amp) {
            out.writeInt(v);
        }
        out.writeInt(0);
        out.writeInt(tag("BCPP"));
        out.writeInt(paths.length);
        for (int[][] p : paths) {
            path(out, size, p);
        }
        out.writeInt(0);
        for (int[] e : entities) {
            out.writeInt(tag("BENT"));
            out.writeInt(e[0]);
            out.writeInt(e[1]);
            out.writeInt(e[2]);
            out.writeFloat(centre(size, e[4]));
            out.writeFloat(centre(size, e[3]));
            out.writeFloat(0);
            out.writeInt(0);
        }
        out.writeInt(tag("BEND"));
        write(name, bytes.toByteArray());
    }

    static void maps() throws IOException {
        // the field behind the menus: a looping camera path whose points name no text
        map("mapmenu.map", new String[] {
            "#######",
            "#.....#",
            "#.a.b.#",
            "#.....#",
            "#..~~.#",
            "#.....#",
            "#######"},
            new int[] {0, 0, 0},
            new int[][][] {{{2, 2, -1}, {2, 4, -1}, {4, 4, -1}, {4, 2, -1}}},
            new int[][] {{13, 0, 0, 3, 3}, {4, 0, -1, 3, 2}, {5, 0, -1, 3, 4}});
        // the help walk: its points name the help texts; at the last one it returns to its menu
        map("maphelp.map", new String[] {
            "#######",
            "#.....#",
            "#.aa..#",
            "#.....#",
            "#~~f~~#",
            "#.....#",
            "#######"},
            new int[] {0, 0, 0},
            new int[][][] {{{1, 1, 44}, {2, 2, 45}, {4, 3, 46}, {5, 5, -1}}},
            new int[][] {{13, 0, 0, 1, 1}, {4, 0, -1, 1, 2}});
        // level 1: the player starts west of the first kind, and pen a opens to the west, so the
        // sheep pushed east along rows 1 and 2 go into a dead end (one turned back by its east
        // fence may still wander out)
        map("map08.map", new String[] {
            "###########",
            "#......aa##",
            "#.d....aa##",
            "#.....###.#",
            "#.......p<#",
            "#.>.......#",
            "#.....h.c.#",
            "#.........#",
            "#.w...#bb.#",
            "#~~f~~#bb.#",
            "###########"},
            new int[] {1800, 2, 1},
            new int[][][] {{{4, 1, 40}, {2, 7, 41}, {4, 2, -1}}},
            new int[][] {
                {13, 0, 0, 4, 1},
                {10, 0, -1, 1, 1},
                {4, 0, -1, 2, 4},
                {4, 0, -1, 1, 5},
                {5, 0, -1, 7, 4},
                {1, 0, -1, 5, 8}});
        // level 2: the wolves keep to their paths in the corner below the river, far from the sheep;
        // the player starts west of the first kind, and pen a opens to the west; the tractor's path
        // keeps out of the smasher's 3 by 3 tiles, whose blocking flag would stop it dead
        map("map00.map", new String[] {
            "###########",
            "#......aa##",
            "#......aa##",
            "#.....###v#",
            "#.H.x.....#",
            "#~~~~~~~~~#",
            "#^........#",
            "#.........#",
            "#.....#bb.#",
            "#.....#bb.#",
            "###########"},
            new int[] {2400, 2, 1},
            new int[][][] {
                {{7, 1, 42}, {5, 4, 43}, {7, 2, -1}},
                {{5, 2, -1}, {5, 8, -1}},
                {{6, 7, -1}, {6, 9, -1}},
                {{3, 2, -1}, {3, 8, -1}},
                {{8, 1, -1}, {9, 1, -1}},
                {{9, 1, -1}, {9, 2, -1}}},
            new int[][] {
                {13, 0, 0, 7, 1},
                {12, 0, 3, 3, 2},
                {10, 0, -1, 1, 1},
                {4, 0, -1, 1, 5},
                {4, 0, -1, 2, 4},
                {4, 0, -1, 2, 5},
                {5, 0, -1, 9, 9},
                {1, 0, 4, 8, 1},
                {6, 0, -1, 8, 9},
                {0, 0, -1, 7, 4},
                {8, 0, 5, 9, 2},
                {2, 0, -1, 7, 6},
                {3, 0, 1, 5, 2},
                {9, 0, 2, 6, 7},
                {11, 0, -1, 1, 8}});
    }

    // ---------------------------------------------------------------- models

    /** A .chr file and its animation table: loops, next track, start and end frame, speed. */
    static void model(String name, int[] next) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeInt(tag("BAFN"));
        writeName(out, name + ".anm");
        out.writeInt(tag("BM3G"));
        writeName(out, name + ".m3g");
        out.writeInt(tag("BEND"));
        write(name + ".chr", bytes.toByteArray());

        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeInt(next.length);
        out.writeInt(tag("BALC"));
        for (int i = 0; i < next.length; i++) {
            out.writeInt(1);
        }
        out.writeInt(tag("BANA"));
        for (int n : next) {
            out.writeInt(n);
        }
        out.writeInt(tag("BASE"));
        for (int i = 0; i < next.length; i++) {
            out.writeInt(i * 100);
            out.writeInt(i * 100 + 99);
        }
        out.writeInt(tag("BASP"));
        for (int i = 0; i < next.length; i++) {
            out.writeFloat(0.1f);
        }
        out.writeInt(tag("BEND"));
        write(name + ".anm", bytes.toByteArray());
        write(name + ".m3g", new byte[0]);
    }

    static void models() throws IOException {
        model("cowboy", new int[] {0, 1, 2, 0, 4}); // idle 0..2, jump 3, run 4
        model("wolf", new int[] {0, 1, 2, 3});      // stands 1, runs 3
        model("badwolf", new int[] {0, 1, 2, 3});
        model("angel", new int[] {0});
    }

    // ---------------------------------------------------------------- blank art

    static void art() throws IOException {
        String[] meshes = {"drewno", "sheep", "arrowRed", "traktor", "armata", "tiles"};
        for (String m : meshes) {
            write(m + ".m3g", new byte[0]);
        }
        // a MIDI file of one empty track
        write("menu.mid", new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0});
        String[] sounds = {"birds", "brook", "canoninsert", "hen", "sheeepsingle", "sheepmultiple",
            "smash", "traktor", "trampoline", "watercross", "watersplash", "smasher", "wolf", "mlask"};
        for (String s : sounds) {
            // the AMR header and ten frames of no data
            write(s + ".amr", "#!AMR\n||||||||||".getBytes("US-ASCII"));
        }
    }
}
