/*
 * Holds one shared M3G texture and a byte per tile for it, all in static fields. loadTiles reads a
 * length-prefixed name and loads the texture from it only if none exists yet. It then sets the
 * tile size and reads one byte for each tile. Every failure is printed and returned as false
 * rather than thrown.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

public final class TextureAtlas {
    static short[] palette = new short[]{0, 255, 0, 0, 255, 255, 255, 0};
    public static byte[] tileIndices;
    static Texture2D texture;
    static int tileWidth;
    static int tileHeight;
    static int textureSize;

    static {
        // The static block runs after the field initializer above, so these values replace the
        // first palette.
        palette = new short[]{0, 63, 0, 0, 63, 63, 63, 0};
        tileWidth = 32;
        tileHeight = 32;
        textureSize = 256;
    }

    public static Texture2D getTexture() {
        if (texture != null) return texture;
        return null;
    }

    private static boolean loadTexture(String name) {
        try {
            Image image;
            // Only the first char of the name is used: it is parsed as a digit to pick the image.
            // A non-digit throws NumberFormatException, which the catch turns into false.
            if ((image = SoundManager.loadImage(Integer.parseInt("" + name.charAt(0)))) == null) return false;
            int width;
            // M3G textures need power-of-two sizes; only 4 through 256 are accepted in each
            // dimension.
            if ((width = image.getWidth()) != 4 && width != 8 && width != 16 && width != 32 && width != 64 && width != 128 && width != 256) return false;
            int height;
            if ((height = image.getHeight()) != 4 && height != 8 && height != 16 && height != 32 && height != 64 && height != 128 && height != 256) return false;
            texture = new Texture2D(new Image2D(99, image));
            texture.setBlending(228);
            texture.setWrapping(240, 240);
            texture.setFiltering(208, 210);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean loadTiles(DataInputStream in) {
        try {
            String name = "";
            short length = in.readShort();

            for (int i = 0; i < length; ++i) name = name + in.readChar();

            // An existing texture is reused, so after the first load the name is still read from
            // the stream but ignored.
            if (getTexture() == null && !loadTexture(name)) return false;
            short width = in.readShort();
            short height = in.readShort();
            tileWidth = width;
            tileHeight = height;
            // Evaluated left to right as rows times image width, divided by tile width. A 256 by
            // 256 image with 32 by 32 tiles gives 8 * 256 / 32 = 64 entries. A zero tile size
            // throws, and the catch returns false.
            tileIndices = new byte[texture.getImage().getHeight() / tileHeight * texture.getImage().getWidth() / tileWidth];
            return readTileData(in);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean readTileData(DataInputStream in) {
        try {
            // A stream shorter than the table throws EOFException and returns false, leaving the
            // table partly filled.
            for (int i = 0; i < tileIndices.length; ++i) tileIndices[i] = in.readByte();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
