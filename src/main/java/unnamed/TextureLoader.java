package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.VertexArray;

/**
 * Utility loader for 2D textures.
 * Reads an image blob from a data stream, wraps it in a
 * {@link Texture2D} and builds texture coordinates for grid cells.
 */
public final class TextureLoader {
    
    // underlying loaded texture object
    Texture2D texture;

    /**
     * Create a texture and configure blending and filtering
     * @param data image payload byte array
     * @return true if texture was created successfully
     */
    private boolean loadTexture(byte[] data) {
        try {
            Image image;
            if ((image = Image.createImage(data, 0, data.length)) == null) {
                return false;
            }

            int width ;
            // M3G textures need power-of-two sides. Only 4 to 256 pixels is accepted here, and any
            // other width or height returns false before a texture is built.
            if ((width = image.getWidth()) != 4 && width != 8 && width != 16
                && width != 32 && width != 64 && width != 128 && width != 256) {
                return false;
            }

            int height;
            if ((height = image.getHeight()) != 4 && height != 8 && height != 16
                && height != 32 && height != 64 && height != 128 && height != 256) {
                return false;
            }

            // Image2D.LUMINANCE
            texture = new Texture2D(new Image2D(97, image));
            // Texture2D.FUNC_BLEND
            texture.setBlending(225);
            // Texture2D.WRAP_CLAMP for S and T
            texture.setWrapping(240, 240);
            // Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_LINEAR
            texture.setFiltering(208, 209);

            return true;
        } catch (Exception e) {
            // Any failure, including a decode error from createImage, is reported as false instead
            // of being thrown.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a vertex array containing texture coordinates for a rectangular grid.
     * Emits 4 vertices per cell. Coordinates are in texture pixels.
     *
     * @param width number of columns (cells)
     * @param height number of rows (cells)
     * @param originX starting column
     * @param originY starting row
     * @param texWidth number of cell columns across the texture
     * @param texHeight number of cell rows across the texture
     * @return VertexArray containing the tiled quads
     */
    public final VertexArray buildQuadArray(int width, int height, int originX, int originY, int texWidth, int texHeight) {
        // 8 shorts per cell: 4 vertices with 2 components each
        int vertexCount = (width * height) << 1;
        // For 3 by 2 cells: 6 cells, 12 after the first shift, then 48 shorts, which is 4 corners
        // of 2 components for each cell.
        int componentCount = vertexCount << 2;
        short[] vertices = new short[componentCount];
        int index = 0;

        // Needs texture to be loaded. A stream whose length header is zero or less returns true
        // without setting it.
        float scaleX = (float) this.texture.getImage().getWidth();
        // Pixels per cell: a 128-pixel wide texture with texWidth 8 gives 16, so column 3 spans 48
        // to 64.
        scaleX /= texWidth;
        float scaleY = (float) this.texture.getImage().getHeight();
        scaleY /= texHeight;

        // Populate vertex buffer with per-cell quads
        for (int i = originY; i < height + originY; i++) {
            for (int j = originX; j < width + originX; j++) {
                // Corners go (j, i), (j, i+1), (j+1, i), (j+1, i+1); the cast to short drops any
                // fraction.
                vertices[index++] = (short) (j * scaleX);
                vertices[index++] = (short) (i * scaleY);
                vertices[index++] = (short) (j * scaleX);
                vertices[index++] = (short) ((i + 1) * scaleY);
                vertices[index++] = (short) ((j + 1) * scaleX);
                vertices[index++] = (short) (i * scaleY);
                vertices[index++] = (short) ((j + 1) * scaleX);
                vertices[index++] = (short) ((i + 1) * scaleY);
            }
        }

        // 2 components per vertex
        VertexArray array = new VertexArray(vertices.length / 2, 2, 2);
        array.set(0, vertices.length / 2, vertices);
        return array;
    }

    /**
     * Loads the texture payload from a DataInputStream.
     * The stream is expected to contain a 4-byte big-endian length
     * followed by the image payload bytes.
     * @param dataStream stream positioned at the start of the length header
     * @return true on success or when no image is present
     */
    public final boolean loadFromStream(DataInputStream dataStream) {
        try {
            int imageLen;
            // A zero or negative length means no image and counts as success; the texture is not
            // touched.
            if ((imageLen = dataStream.readInt()) <= 0) {
                return true;
            }
            byte[] imageData = new byte[imageLen];
            dataStream.readFully(imageData);
            if (!this.loadTexture(imageData)) return false;

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
