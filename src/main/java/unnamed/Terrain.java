/*
 * Holds the level terrain as a static grid of HitResult corner points, along with everything built
 * from that grid. loadLevel reads a chunked level file: a size chunk resizes the grid, the tile
 * chunk fills it, markEdges flags borders and shifts cells beside open ones, and buildMeshes turns
 * the grid into M3G triangle-strip meshes textured from TextureAtlas and an optional lightmap.
 * Other chunks create game objects in Score. At run time tileAt, columnAt, rowAt and sampleHeight
 * map centred world coordinates back to grid cells, and sampleHeight also publishes the cell it
 * hit through currentTile and tileType. Since all state is static, one level is held at a time.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class Terrain {
    private static int gridCols;
    private static int gridRows;
    /**
     * Number of mesh chunks per axis; the grid's quad count on each axis must divide by it, and
     * with the value 1 set below the whole map is one mesh.
     */
    private static int chunkSpan;
    public static int tileType;
    /**
     * Set by sampleHeight to the cell under the last sampled point; Player2 reads its flags.
     */
    public static HitResult currentTile;
    private static float[] tmpPosition;
    static int[] levelGoals;
    private static int worldWidth;
    private static int worldHeight;
    public static int halfWorldWidth;
    public static int halfWorldHeight;
    private static int chunkCols;
    private static int chunkRows;
    public static float[] tmpFloats;
    /**
     * Indexed [row][column]; each entry is a corner point, so R by C entries span R-1 by C-1
     * quads.
     */
    public static HitResult[][] tiles;
    public static int tileSize;
    /**
     * Cached reciprocal of tileSize so index lookups multiply instead of divide; it has to be
     * recomputed whenever tileSize changes.
     */
    public static float invTileSize;
    /**
     * Filled by buildMeshes as [row][col], chunkSpan by chunkSpan, and null until a tile chunk has
     * been built.
     */
    static Mesh[][] chunkMeshes;
    static Transform identityTransform;
    /**
     * Rotations of 90, 180 and 270 degrees about the z axis, built once below.
     */
    static Transform[] rotations;

    static {
        gridCols = 5;
        gridRows = 5;
        chunkSpan = 1;
        tileType = 0;
        tmpPosition = new float[4];
        tmpFloats = new float[4];
        // The array starts holding nulls; resetGrid is what puts a HitResult in each cell.
        tiles = new HitResult[gridRows][gridCols];
        tileSize = 600;
        invTileSize = 1.0F / tileSize;
        chunkMeshes = null;
        identityTransform = new Transform();
        rotations = new Transform[]{new Transform(), new Transform(), new Transform()};
        rotations[0].postRotate(90.0F, 0.0F, 0.0F, 1.0F);
        rotations[1].postRotate(180.0F, 0.0F, 0.0F, 1.0F);
        rotations[2].postRotate(270.0F, 0.0F, 0.0F, 1.0F);
    }

    /**
     * Takes rows before columns, and resetGrid discards every existing tile, so this must run
     * before tile data is read.
     */
    public static void resize(int rows, int cols) {
        gridCols = cols;
        gridRows = rows;
        resetGrid();
    }

    /**
     * The early checks reject a grid smaller than 2 by 2 corners, quad counts that don't divide by
     * chunkSpan, or a missing atlas texture, and return false before chunkMeshes is replaced; any
     * exception later also returns false.
     */
    private static boolean buildMeshes(TextureLoader lm) {
        try {
            if (tiles == null || tiles.length < 2 || tiles[0].length < 2) {
                return false;
            }

            if ((tiles.length - 1) % chunkSpan != 0 || (tiles[0].length - 1) % chunkSpan != 0) {
                return false;
            }

            if (TextureAtlas.getTexture() == null) {
                return false;
            }

            // Example: a 5 by 5 corner grid has 4 quads per axis, so the world is 2400 units wide,
            // centred from -1200 to 1200, and with chunkSpan 1 one chunk holds 4 by 4 quads.
            worldWidth = (tiles[0].length - 1) * tileSize;
            worldHeight = (tiles.length - 1) * tileSize;
            halfWorldWidth = worldWidth / 2;
            halfWorldHeight = worldHeight / 2;
            chunkCols = (tiles[0].length - 1) / chunkSpan;
            chunkRows = (tiles.length - 1) / chunkSpan;
            int numQuads = chunkCols * chunkRows;
            // Each quad gets its own four vertices, so neighbours duplicate shared corners, and
            // two joining indices go between quads: 16 quads give 64 vertices and 64 + 15 * 2 = 94
            // indices.
            int numVertices = numQuads << 2;
            int stripLength = numVertices + (numQuads - 1 << 1);
            int[] stripIndices = new int[stripLength];

            int idx = -1;
            int stripIdx = 0;

            int z;
            // Produces 0,1,2,3,3,4,4,5,6,7,...: repeating the last index of one quad and the first
            // of the next makes zero-area triangles, and the two extra entries keep the count even
            // so every quad starts with the same winding.
            for (z = 0; z < numQuads; ++z) {
                for (int corner = 0; corner < 4; ++corner) {
                    ++idx;
                    stripIndices[stripIdx++] = idx;
                }

                if (z != numQuads - 1) {
                    stripIndices[stripIdx++] = idx;
                    ++idx;
                    stripIndices[stripIdx++] = idx;
                    --idx;
                }
            }

            // One index strip serves every chunk, because each chunk has the same quad count and
            // vertex layout.
            TriangleStripArray stripArray = new TriangleStripArray(
                    stripIndices, new int[]{stripLength});

            Appearance appearance = new Appearance();
            PolygonMode polygonMode = new PolygonMode();
            polygonMode.setWinding(169);
            polygonMode.setCulling(160);
            appearance.setPolygonMode(polygonMode);
            appearance.setTexture(0, TextureAtlas.getTexture());
            // The lightmap is bound as the second texture only when SoundManager.musicEnabled is
            // 1, while its coordinates below are set whenever a lightmap exists.
            if ((SoundManager.musicEnabled == 1 ? true : false) && lm.texture != null) {
                appearance.setTexture(1, lm.texture);
            }

            CompositingMode compositingMode = new CompositingMode();
            compositingMode.setBlending(68);
            appearance.setCompositingMode(compositingMode);

            // Replaced on each build that gets this far, dropping meshes from an earlier level.
            chunkMeshes = new Mesh[chunkSpan][chunkSpan];
            int baseX;
            int baseY;
            int x;

            for (int row = 0; row < chunkSpan; ++row) {
                for (int col = 0; col < chunkSpan; ++col) {
                    // Chunk (row, col) covers the quads that start at column chunkCols * col and
                    // row chunkRows * row.
                    baseX = chunkCols * col;
                    baseY = chunkRows * row;
                    VertexBuffer vertBuffer = new VertexBuffer();
                    short[] vertexData = new short[numVertices * 3];
                    int vIdx = 0;

                    for (x = baseY; x < chunkRows + baseY; ++x) {
                        // Corners go out as (i,x), (i,x+1), (i+1,x), (i+1,x+1), matching strip
                        // indices 0 to 3, so each quad is two triangles. Values are cast to short,
                        // so the centred extent must fit in -32768..32767; at tileSize 600 that
                        // allows at most 109 quads per axis.
                        for (int i = baseX; i < baseX + chunkCols; ++i) {
                            vertexData[vIdx++] = (short) (i * tileSize - halfWorldWidth);
                            vertexData[vIdx++] = (short) (x * tileSize - halfWorldHeight);
                            vertexData[vIdx++] = tiles[x][i].height;
                            vertexData[vIdx++] = (short) (i * tileSize - halfWorldWidth);
                            vertexData[vIdx++] = (short) ((x + 1) * tileSize - halfWorldHeight);
                            vertexData[vIdx++] = tiles[x + 1][i].height;
                            vertexData[vIdx++] = (short) ((i + 1) * tileSize - halfWorldWidth);
                            vertexData[vIdx++] = (short) (x * tileSize - halfWorldHeight);
                            vertexData[vIdx++] = tiles[x][i + 1].height;
                            vertexData[vIdx++] = (short) ((i + 1) * tileSize - halfWorldWidth);
                            vertexData[vIdx++] = (short) ((x + 1) * tileSize - halfWorldHeight);
                            vertexData[vIdx++] = tiles[x + 1][i + 1].height;
                        }
                    }

                    // Three components of two bytes each per vertex, matching the short array.
                    VertexArray vertArray = new VertexArray(
                            vertexData.length / 3, 3, 2);
                    vertArray.set(0, vertexData.length / 3, vertexData);
                    // Scale 1 and no bias, so vertex units equal world units.
                    vertBuffer.setPositions(vertArray, 1.0F, null);

                    int i;
                    short v;
                    int y;
                    short variant;
                    int z1;
                    int textureBounds;

                    short tileIdx;
                    short[] uv;


                    // Eight shorts per quad: a (u, v) pair for each of its four vertices, in the
                    // same corner order as the positions.
                    short[] texCoords = new short[(numQuads << 1) << 2];
                    int texIdx = 0;

                    for (i = baseY; i < chunkRows + baseY; ++i) {
                        for (y = baseX; y < baseX + chunkCols; ++y) {
                            v = (short) tiles[i][y].animFrame;
                            variant = (short) tiles[i][y].priority;

                            tileIdx = v;
                            // Without an atlas image the previously computed UVs are reused
                            if (TextureAtlas.texture != null) {
                                // Tiles per atlas row and column come from the image size over the
                                // tile size in pixels, and textureSize over those counts gives one
                                // tile's span in texture units. Example with assumed values: 4
                                // tiles per row and textureSize 256 give 64 units per tile, so
                                // tile 6 sits at column 2, row 1, origin (128, 64).
                                textureBounds = TextureAtlas.texture.getImage().getWidth()
                                        / TextureAtlas.tileWidth;
                                int textureHeightInTiles = TextureAtlas.texture.getImage().getHeight()
                                        / TextureAtlas.tileHeight;
                                short tileWidthPx = (short) (TextureAtlas.textureSize
                                        / textureBounds);
                                short tileHeightPx = (short) (TextureAtlas.textureSize
                                        / textureHeightInTiles);
                                short localX = (short) (tileIdx % textureBounds);
                                short localY = (short) (tileIdx / textureBounds);
                                short worldXPx = (short) (localX * tileWidthPx);
                                short worldYPx = (short) (localY * tileHeightPx);

                                // priority picks one of eight assignments of the tile's four
                                // texture corners to the quad's vertices, which are its rotations
                                // and mirror images. A value outside 0..7 leaves palette as an
                                // earlier tile set it. The -1 keeps the far edge on the tile's own
                                // last unit: with origin 128 and span 64 it ends at 191, not at
                                // 192 in the next tile.
                                switch (variant) {
                                    case 0:
                                        TextureAtlas.palette = new short[]{
                                                worldXPx,
                                                (short) (worldYPx + tileHeightPx - 1),
                                                worldXPx,
                                                worldYPx,
                                                (short) (worldXPx + tileWidthPx - 1),
                                                (short) (worldYPx + tileHeightPx - 1),
                                                (short) (worldXPx + tileWidthPx - 1),
                                                worldYPx};
                                        break;
                                    case 1:
                                        TextureAtlas.palette = new short[]{
                                                worldXPx,
                                                worldYPx,
                                                worldXPx,
                                                (short) (worldYPx + tileHeightPx - 1),
                                                (short) (worldXPx + tileWidthPx - 1),
                                                worldYPx,
                                                (short) (worldXPx + tileWidthPx - 1),
                                                (short) (worldYPx + tileHeightPx - 1)};
                                        break;
                                    case 2:
                                        TextureAtlas.palette = new short[]{
                                                (short) (worldXPx + tileWidthPx - 1),
                                                (short) (worldYPx + tileHeightPx - 1),
                                                (short) (worldXPx + tileWidthPx - 1),
                                                worldYPx,
                                                worldXPx,
                                                (short) (worldYPx + tileHeightPx - 1),
                                                worldXPx,
                                                worldYPx};
                                        break;
                                    case 3:
                                        TextureAtlas.palette = new short[]{
                                                (short) (worldXPx + tileWidthPx - 1),
                                                worldYPx,
                                                (short) (worldXPx + tileWidthPx - 1),
                                                (short) (worldYPx + tileHeightPx - 1),
                                                worldXPx,
                                                worldYPx,
                                                worldXPx,
                                                (short) (worldYPx + tileHeightPx - 1)};
                                        break;
                                    case 4:
                                        TextureAtlas.palette = new short[]{
                                                worldXPx,
                                                (short) (worldYPx + tileHeightPx - 1),
                                                (short) (worldXPx + tileWidthPx - 1),
                                                (short) (worldYPx + tileHeightPx - 1),
                                                worldXPx,
                                                worldYPx,
                                                (short) (worldXPx + tileWidthPx - 1),
                                                worldYPx};
                                        break;
                                    case 5:
                                        TextureAtlas.palette = new short[]{
                                                worldXPx,
                                                worldYPx,
                                                (short) (worldXPx + tileWidthPx - 1),
                                                worldYPx,
                                                worldXPx,
                                                (short) (worldYPx + tileHeightPx - 1),
                                                (short) (worldXPx + tileWidthPx - 1),
                                                (short) (worldYPx + tileHeightPx - 1)};
                                        break;
                                    case 6:
                                        TextureAtlas.palette = new short[]{
                                                (short) (worldXPx + tileWidthPx - 1),
                                                (short) (worldYPx + tileHeightPx - 1),
                                                worldXPx,
                                                (short) (worldYPx + tileHeightPx - 1),
                                                (short) (worldXPx + tileWidthPx - 1),
                                                worldYPx,
                                                worldXPx,
                                                worldYPx};
                                        break;
                                    case 7:
                                        TextureAtlas.palette = new short[]{
                                                (short) (worldXPx + tileWidthPx - 1),
                                                worldYPx,
                                                worldXPx,
                                                worldYPx,
                                                (short) (worldXPx + tileWidthPx - 1),
                                                (short) (worldYPx + tileHeightPx - 1),
                                                worldXPx,
                                                (short) (worldYPx + tileHeightPx - 1)};
                                }
                            }

                            uv = TextureAtlas.palette;

                            for (z1 = 0; z1 < 8; ++z1) {
                                texCoords[texIdx++] = uv[z1];
                            }
                        }
                    }

                    VertexArray textureCoords = new VertexArray(
                            texCoords.length / 2, 2, 2);
                    textureCoords.set(0, texCoords.length / 2, texCoords);
                    // The scale 1/255 maps texture coordinate 255 to 1.0.
                    vertBuffer.setTexCoords(0, textureCoords,
                            0.003921569F, null);

                    if (lm.texture != null) {
                        // The lightmap loader builds coordinates for this chunk's window of the
                        // whole quad grid, and they are scaled by 1/128.
                        vertBuffer.setTexCoords(1, lm.buildQuadArray(chunkCols, chunkRows,
                                baseX, baseY, tiles[0].length - 1, tiles.length - 1), 0.0078125F, null);
                    }

                    // Every chunk shares stripArray and appearance, and only the vertex buffer
                    // differs.
                    chunkMeshes[row][col] = new Mesh(vertBuffer, stripArray,
                            appearance);
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shifts centred world coordinates to grid-local ones and clamps the quad index to the last
     * quad, so points off the map return a border cell. Example on a 5 by 5 grid: worldX 1300
     * gives local 2500 and index 4, clamped to 3; worldX -1900 gives index -1, clamped to 0.
     */
    public static HitResult tileAt(float worldX, float worldY) {
        float localX = worldX + halfWorldWidth;
        float localY = worldY + halfWorldHeight;
        int i = Math.max(0, Math.min(tiles[0].length - 2, (int) (localX * invTileSize)));
        int j = Math.max(0, Math.min(tiles.length - 2, (int) (localY * invTileSize)));
        return tiles[j][i];
    }

    /**
     * Unlike tileAt this does not clamp, and the cast truncates toward zero, so points up to one
     * tile left of the map still give 0 while farther ones give negative or out-of-range columns.
     */
    public static int columnAt(float worldX) {
        return (int) ((worldX + halfWorldWidth) * invTileSize);
    }

    /**
     * Same unclamped conversion for rows, measured against halfWorldHeight.
     */
    public static int rowAt(float z) {
        return (int) ((z + halfWorldHeight) * invTileSize);
    }

    /**
     * Returns how far the fixed-point position lies above the terrain: its z minus the bilinear
     * height of the quad under it, plus a bonus by tile type. It also stores that quad in
     * currentTile and its atlas type in tileType, so those fields always describe the last sampled
     * point.
     */
    public static float sampleHeight(int[] pos) {
        SoundManager.setVector(tmpPosition, pos[0] >> FixedMath.shift,
                pos[1] >> FixedMath.shift, pos[2] >> FixedMath.shift);
        // Clamping to worldWidth - tileSize keeps col at most the last quad index, so col + 1
        // stays inside the grid; at the limit fx is 0.
        float clampedX = Math.max(0.0F,
                Math.min(worldWidth - tileSize, tmpPosition[0] + halfWorldWidth));
        float clampedY = Math.max(0.0F,
                Math.min(worldHeight - tileSize, tmpPosition[1] + halfWorldHeight));
        int col = (int) (clampedX * invTileSize);
        int row = (int) (clampedY * invTileSize);
        currentTile = tiles[row][col];
        tileType = TextureAtlas.tileIndices[tiles[row][col].animFrame];

        float t00 = tiles[row][col].height;
        float t10 = tiles[row][col + 1].height;
        float t01 = tiles[row + 1][col].height;
        float t11 = tiles[row + 1][col + 1].height;
        // fx and fy are the fraction across the quad; the expression blends t00 to t10 and t01 to
        // t11 along x, then blends those two results along y. Example: t00 = t01 = 0, t10 = t11 =
        // 100 and fx = 0.5 give 50 for any fy.
        float fx = (clampedX % tileSize) * invTileSize;
        float fy = (clampedY % tileSize) * invTileSize;

        float interpolated = t00 + (t10 - t00) * fx
                + ((t01 + (t11 - t01) * fx) - (t00 + (t10 - t00) * fx)) * fy;

        // The result rises with slopeBonus, so the effective surface is the interpolated height
        // minus it. Types 2 and 9 lower the surface by 50. Type 4 raises it by up to 175 (0.5 *
        // 350) at the quad centre, falling to 0 at its edges. Types 7 and 10 lower it by up to 150
        // at the centre.
        float slopeBonus = 0.0F;
        switch (tileType) {
            case 2:
                slopeBonus = 50.0F;
                break;
            case 4: {
                float dx = Math.abs(fx - 0.5F);
                float dy = Math.abs(fy - 0.5F);
                slopeBonus = -((0.5F - Math.max(dx, dy)) * 350.0F);
                break;
            }
            case 7:
            case 10: {
                float dx = Math.abs(fx - 0.5F);
                float dy = Math.abs(fy - 0.5F);
                slopeBonus = (0.5F - Math.max(dx, dy)) * 300.0F;
                break;
            }
            case 9:
                slopeBonus = 50.0F;
        }

        return tmpPosition[2] - interpolated + slopeBonus;
    }

    /**
     * The clearing loop uses the old array's dimensions; afterwards every earlier HitResult is
     * gone from the grid, so a held reference such as currentTile points at a cell no longer in
     * it.
     */
    public static void resetGrid() {
        int i;
        int j;
        for (i = 0; i < tiles.length; ++i) {
            for (j = 0; j < tiles[0].length; ++j) {
                tiles[i][j] = null;
            }
        }

        // The grid is allocated as [gridRows][gridCols] and every cell receives a fresh HitResult,
        // so readTiles can write into it without null checks.
        tiles = new HitResult[gridRows][gridCols];

        for (i = 0; i < tiles.length; ++i) {
            for (j = 0; j < tiles[0].length; ++j) {
                tiles[i][j] = new HitResult();
            }
        }
    }

    /**
     * Reads the level as chunks, each an int header, its payload and one trailing int, up to the
     * end header. Returns true only when that end header is reached. Returns false on a wrong file
     * identifier, a failed sub-loader or any exception, and objects created before a failure stay
     * in Score.objects.
     */
    public static boolean loadLevel(String path) {
        TextureLoader lightmap = new TextureLoader();
        DataInputStream dis = null;

        try {
            dis = SoundManager.openResource(path);

            // The first int must match the file identifier; the second is read and ignored.
            if (dis.readInt() != 1112359220) {
                return false;
            } else {
                Vector spawns = new Vector();
                dis.readInt();

                int chunkHeader;
                // A header the switch does not list has no payload read, only the trailing int
                // below, so the stream stays aligned only if such chunks carry no data.
                while ((chunkHeader = dis.readInt()) != 1111838276) {
                    Mover spawn;
                    Entity position;
                    int data;
                    Entity entity;
                    int count;
                    switch (chunkHeader) {
                        // levelGoals is replaced by a freshly read array of the stated length; a
                        // negative count throws and fails the load.
                        case 1111575888: // the level clock and the quotas
                            data = dis.readInt();
                            int[] indices = new int[data];

                            for (count = 0; count < indices.length; ++count) {
                                indices[count] = dis.readInt();
                            }

                            levelGoals = indices;
                            break;
                        case 1111707728: // spawns
                            // spawns keeps file order, so entity chunks refer to paths by position
                            // and must come after the spawn chunk they use.
                            chunkHeader = dis.readInt();

                            for (data = 0; data < chunkHeader; ++data) {
                                spawn = new Mover();

                                if (!spawn.load(dis)) {
                                    return false;
                                }

                                spawns.addElement(spawn);
                            }
                            break;
                        case 1111769428: // tiles
                            if (!readTiles(dis)) {
                                return false;
                            }

                            markEdges();
                            // The mesh build needs the texture and lightmap chunks to have been
                            // read earlier to bind them.
                            if (!buildMeshes(lightmap)) {
                                return false;
                            }
                            break;
                        // resize calls resetGrid, so this chunk must precede the tile chunk;
                        // coming after it, it would discard the tiles just read.
                        case 1111771469: // size
                            gridRows = dis.readInt();
                            gridCols = dis.readInt();
                            resize(gridRows, gridCols);
                            break;
                        case 1111838292: // entity
                            // chunkHeader is reused for the entity type, which does no harm
                            // because the while condition reads a fresh header each pass. Each
                            // position float is truncated to int and shifted into fixed point.
                            chunkHeader = dis.readInt();
                            data = dis.readInt();
                            int spawnIdx = dis.readInt();
                            position = new Entity((int) dis.readFloat() << FixedMath.shift,
                                    (int) dis.readFloat() << FixedMath.shift,
                                    (int) dis.readFloat() << FixedMath.shift);
                            spawn = null;

                            // An index of -1 means no path, and an index past the end throws and
                            // fails the load.
                            if (spawnIdx > -1) {
                                spawn = (Mover) spawns.elementAt(spawnIdx);
                            }

                            Cow proj;
                            Launcher crt;
                            Cannon spring;
                            Pane panel;
                            int rating;
                            int state;
                            // Type 7 and unlisted types create nothing, though their fields were
                            // still read.
                            switch (chunkHeader) {
                                case 0:
                                    proj = new Cow(position);
                                    Score.objects.addElement(proj);
                                    proj.updateCount = data;

                                    // A Cow with data above 20 starts with a timer of
                                    // spawnInterval times (data - 20) in fixed point; data 25, for
                                    // example, gives five intervals.
                                    if (data > 20) {
                                        proj.spawnTimer = FixedMath.multiplyFixed(Cow.spawnInterval,
                                                (data - 20) << FixedMath.shift);
                                    } else {
                                        proj.spawnTimer = 0;
                                    }
                                    break;
                                case 1:
                                    panel = new Wolf(position);
                                    Score.objects.addElement(panel);
                                    panel.target = spawn;
                                    break;
                                case 2:
                                    crt = new Launcher(position);
                                    Score.objects.addElement(crt);
                                    crt.phase = data;
                                    break;
                                case 3:
                                    spring = new Cannon(position, data);
                                    Score.objects.addElement(spring);
                                    spring.target = spawn;
                                    break;
                                case 4:
                                    // Types 4, 5 and 6 differ only in the value 1, 2 or 4 passed
                                    // to Score.spawn.
                                    rating = 1;
                                    state = rating;
                                    panel = Score.spawn(position, state);
                                    panel.target = spawn;
                                    break;
                                case 5:
                                    rating = 2;
                                    state = rating;
                                    panel = Score.spawn(position, state);
                                    panel.target = spawn;
                                    break;
                                case 6:
                                    rating = 4;
                                    state = rating;
                                    panel = Score.spawn(position, state);
                                    panel.target = spawn;
                                    break;
                                case 8:
                                    panel = new Grouping(position);
                                    Score.objects.addElement(panel);
                                    panel.target = spawn;
                                    break;
                                case 9:
                                    panel = new Trailer(position);
                                    Score.objects.addElement(panel);
                                    panel.target = spawn;
                                    break;
                                case 10:
                                    entity = position;
                                    // A second player entity removes the first from Score.objects
                                    // before the new one becomes both player and input handler.
                                    if (Score.player != null) {
                                        Score.objects.removeElement(Score.player);
                                        Score.player = null;
                                    }

                                    Score.player = new Player2(entity);
                                    Score.objects.addElement(Score.player);
                                    Score.inputHandler = Score.player;
                                    break;
                                case 11:
                                    Emitter endpoint = new Emitter(position);
                                    Score.objects.addElement(endpoint);
                                    break;
                                case 12:
                                    // Types 12 and 13 create no object; they hand the spawn path
                                    // to Score, which stays null when the index is -1.
                                    Score.secondPath = spawn;
                                    break;
                                case 13:
                                    Score.cameraPath = spawn;
                            }
                            break;
                        case 1112363848: // meshes
                            if (!MeshLoader.readMeshes(dis)) {
                                return false;
                            }
                            break;
                        case 1112755540: // lightmaps
                            if (!lightmap.loadFromStream(dis)) {
                                return false;
                            }
                            break;
                        case 1112819032: // textures
                            if (!TextureAtlas.loadTiles(dis)) {
                                return false;
                            }
                    }

                    // Trailing int of every chunk, read and ignored.
                    dis.readInt();
                }

                dis.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // A refused or broken file is closed too; closing twice does nothing.
            try {
                dis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each tile record is 10 bytes: height, atlas tile, UV order, flags, mesh group, rotation
     * layer and a final short for the mesh z offset.
     */
    private static boolean readTiles(DataInputStream dis) {
        // Records are read row by row, left to right, into cells resetGrid already allocated; a
        // truncated stream returns false with the earlier cells already overwritten.
        try {
            for (int i = 0; i < tiles.length; ++i) {
                for (int j = 0; j < tiles[0].length; ++j) {
                    tiles[i][j].height = dis.readShort();
                    tiles[i][j].animFrame = (byte) dis.readByte();
                    tiles[i][j].priority = (byte) dis.readByte();
                    tiles[i][j].flags = dis.readShort();
                    tiles[i][j].group = (byte) dis.readByte();
                    tiles[i][j].layer = (byte) dis.readByte();
                    tiles[i][j].width = dis.readShort();
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A cell counts as open when it is flagged or when its atlas tile type is 2 or 7, so the
     * borders markEdges flags count as open too.
     */
    private static boolean isOpen(HitResult tile) {
        if (!tile.isFlagged()) {
            short tt = (short) tile.animFrame;
            if (TextureAtlas.tileIndices[tt] != 2) {
                tt = (short) tile.animFrame;
                if (TextureAtlas.tileIndices[tt] != 7) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Flags the border quads as open, then moves each closed cell touching an open one by
     * GameConstants.bottomY through setPosition. It subtracts along the axis where the open
     * neighbour has the lower index and adds where it has the higher. Flagging runs first so
     * closed cells beside the border are shifted as well.
     */
    private static void markEdges() {
        int i;
        int j;
        for (i = 0; i < tiles.length; ++i) {
            tiles[i][0].setFlagged(true);
            // tiles holds corner points, so the last column of quads is tiles[0].length - 2 and
            // the last row tiles.length - 2.
            tiles[i][tiles[0].length - 2].setFlagged(true);
        }

        for (i = 0; i < tiles[0].length; ++i) {
            tiles[0][i].setFlagged(true);
            tiles[tiles.length - 2][i].setFlagged(true);
        }

        // Shifts build up because each setPosition starts from the current posX and posY, so a
        // closed cell with open neighbours on two sides moves along both axes.
        for (i = 0; i < tiles.length - 1; ++i) {
            for (j = 0; j < tiles[0].length - 1; ++j) {
                if (isOpen(tiles[i][j]) && !isOpen(tiles[i + 1][j])) {
                    tiles[i + 1][j].setPosition(tiles[i + 1][j].posX,
                            tiles[i + 1][j].posY - GameConstants.bottomY);
                }

                if (isOpen(tiles[i][j]) && !isOpen(tiles[i][j + 1])) {
                    tiles[i][j + 1].setPosition(
                            tiles[i][j + 1].posX - GameConstants.bottomY,
                            tiles[i][j + 1].posY);
                }
            }
        }

        for (i = 1; i < tiles.length; ++i) {
            for (j = 1; j < tiles[0].length; ++j) {
                if (isOpen(tiles[i][j]) && !isOpen(tiles[i - 1][j])) {
                    tiles[i - 1][j].setPosition(tiles[i - 1][j].posX,
                            tiles[i - 1][j].posY + GameConstants.bottomY);
                }

                if (isOpen(tiles[i][j]) && !isOpen(tiles[i][j - 1])) {
                    tiles[i][j - 1].setPosition(
                            tiles[i][j - 1].posX + GameConstants.bottomY,
                            tiles[i][j - 1].posY);
                }
            }
        }

        // The diagonal passes handle an open cell whose three neighbours toward one corner are all
        // closed, moving the diagonal one on both axes. Example: open [i][j] with closed [i+1][j],
        // [i][j+1] and [i+1][j+1] moves [i+1][j+1] by -bottomY in x and in y.
        for (i = 0; i < tiles.length - 1; ++i) {
            for (j = 0; j < tiles[0].length - 1; ++j) {
                if (isOpen(tiles[i][j]) && !isOpen(tiles[i + 1][j])
                        && !isOpen(tiles[i + 1][j + 1])
                        && !isOpen(tiles[i][j + 1])) {
                    tiles[i + 1][j + 1].setPosition(
                            tiles[i + 1][j + 1].posX - GameConstants.bottomY,
                            tiles[i + 1][j + 1].posY - GameConstants.bottomY);
                }
            }
        }

        // Loops that read index i - 1 or j - 1 start at 1 to stay inside the array.
        for (i = 1; i < tiles.length - 1; ++i) {
            for (j = 0; j < tiles[0].length - 1; ++j) {
                if (isOpen(tiles[i][j]) && !isOpen(tiles[i - 1][j])
                        && !isOpen(tiles[i - 1][j + 1])
                        && !isOpen(tiles[i][j + 1])) {
                    tiles[i - 1][j + 1].setPosition(
                            tiles[i - 1][j + 1].posX - GameConstants.bottomY,
                            tiles[i - 1][j + 1].posY + GameConstants.bottomY);
                }
            }
        }

        for (i = 0; i < tiles.length - 1; ++i) {
            for (j = 1; j < tiles[0].length - 1; ++j) {
                if (isOpen(tiles[i][j]) && !isOpen(tiles[i + 1][j])
                        && !isOpen(tiles[i + 1][j - 1])
                        && !isOpen(tiles[i][j - 1])) {
                    tiles[i + 1][j - 1].setPosition(
                            tiles[i + 1][j - 1].posX + GameConstants.bottomY,
                            tiles[i + 1][j - 1].posY - GameConstants.bottomY);
                }
            }
        }

        for (i = 1; i < tiles.length - 1; ++i) {
            for (j = 1; j < tiles[0].length - 1; ++j) {
                if (isOpen(tiles[i][j]) && !isOpen(tiles[i - 1][j])
                        && !isOpen(tiles[i - 1][j - 1])
                        && !isOpen(tiles[i][j - 1])) {
                    tiles[i - 1][j - 1].setPosition(
                            tiles[i - 1][j - 1].posX + GameConstants.bottomY,
                            tiles[i - 1][j - 1].posY + GameConstants.bottomY);
                }
            }
        }

    }
}
