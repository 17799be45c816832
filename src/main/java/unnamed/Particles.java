/*
 * Keeps a fixed pool of 16 textured particle quads for M3G rendering. initMesh must run first: it
 * loads the texture, sizes the shared position and texture-coordinate arrays, and builds one
 * triangle strip that covers all 16 quads. addSegment then claims a free slot in segmentHistory
 * and fills its position, spawn parameters and texture coordinates, then raises dirty. All state
 * is static, so every caller shares one pool.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class Particles {

	/**
	 * Texture coordinates per type, 8 shorts per quad (four u,v corners). The vertex buffer scales
	 * them by 1/255, so 32 becomes about 0.125 and 255 becomes 1.0. addSegment copies only entry
	 * [type][0].
	 */
	static final short[][][] SEGMENT_UVS = {
		
		{
			{ 0, 255, 0, 0, 32, 255, 32, 0 },
			{ 32, 255, 32, 0, 64, 255, 64, 0 },
			{ 64, 255, 64, 0, 96, 255, 96, 0 },
			{ 96, 255, 96, 0, 128, 255, 128, 0 }
		},
		{
			{ 128, 255, 128, 0, 160, 255, 160, 0 },
			{ 160, 255, 160, 0, 192, 255, 192, 0 },
			{ 192, 255, 192, 0, 224, 255, 224, 0 },
			{ 224, 255, 224, 0, 256, 255, 256, 0 }
		}
		
	};

	static final short[] ZERO_SHORTS = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Spawn values per type, where row k is copied into segmentHistory[slot][k+1]. The first value
	 * of row 2 later marks the slot as in use, because a slot counts as free while
	 * segmentHistory[slot][3][0] is zero or less.
	 */
	private static final float[][][] SEGMENT_PARAMS = {
		
		{
			{ 1.0F, 1.0F, 10.0F, 0.0F },
			{ 0.0F, 0.0F, 0.0F, 0.156F },
			{ 2.5F, 0.0F, 150.0F, 0.0F },
			{ -0.1F, 10.0F, 20.0F, 0.0F }
		},
		
		{
			{ 0.0F, 0.0F, 0.0F, 0.0F },
			{ 0.0F, 0.0F, 0.0F, 0.156F },
			{ 2.5F, 0.0F, 100.0F, 0.0F },
			{ -0.1F, 5.0F, 30.0F, 1.0F }
		}
	};

	private static final float[] scratchPos = new float[4];
	static boolean dirty;

	// Dynamic geometry descriptors for M3G
	static TriangleStripArray stripArray; // For the particle quads
	static short[] texCoordData; // Copied from SEGMENT_UVS
	static VertexArray texCoordArray; // For M3G TexCoord0
	static VertexArray positionArray; // For M3G positions
	static short[] positionData; // Particle corner positions

	static VertexBuffer vertexBuffer = new VertexBuffer();
	static Appearance appearance = new Appearance();
	/**
	 * One record per slot: entry 0 is the position in whole units, and entries 1 to 4 hold the
	 * copied SEGMENT_PARAMS rows. Everything starts at zero, so every slot begins free.
	 */
	static float[][][] segmentHistory = new float[16][5][4];
	private static int[] segmentSource = new int[16];
	static int headIndex = 0;
	static Transform transform = new Transform();
	private static float[] scratchPos2 = new float[4];

	public Particles() {
	}

	/**
	* Initialize M3G mesh and particle system.
	* Returns early if the texture cannot be loaded or has an unsupported size.
	*/
	public static void initMesh() {
		Texture2D particleTexture;
		Image image;
		int w, h;
		try {
			image = SoundManager.loadImage(266);
			if (image == null)
				return; // Resource missing or failed to load
			w = image.getWidth();
			h = image.getHeight();
			// Texture dimensions must be a power of two from 4 to 256
			if (!(w == 4 || w == 8 || w == 16 || w == 32 || w == 64 || w == 128 || w == 256))
				return;
			if (!(h == 4 || h == 8 || h == 16 || h == 32 || h == 64 || h == 128 || h == 256))
				return;
			// If loading fails, initMesh returns before any array below is allocated, and those
			// static fields stay null.
			particleTexture = new Texture2D(new Image2D(javax.microedition.m3g.Image2D.RGBA, image));
			// Texture colour replaces the fragment colour
			particleTexture.setBlending(Texture2D.FUNC_REPLACE);
			// Wrap mode CLAMP for edge safety
			particleTexture.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
			// Base level only, nearest filtering
			particleTexture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Allocate position array for up to 16 particles
		positionData = new short[16 * 4 * 3];
		// 64 vertices of 3 components, each stored in 2 bytes to match the short array.
		positionArray = new VertexArray(positionData.length / 3, 3, 2);
		// Positions use a scale of 1 and no bias
		vertexBuffer.setPositions(positionArray, 1.0F, null);
		// Build index array for 16 quads joined into one strip
		int[] indices = new int[16 * 6 - 2];

		// Generate triangle strip indices for 16 quads, joined by degenerate triangles
		int idx = -1, count = 0;
		// Each quad adds its four vertices. Between quads, the last index is repeated and the next
		// quad's first index is added, which gives degenerate triangles. For quads 0 and 1 this
		// yields 0,1,2,3,3,4,4,5,6,7, and 16 quads give 16*4 + 15*2 = 94 indices.
		for (int i = 0; i < 16; i++) {
			for (int j = 0; j < 4; j++) {
				indices[count++] = ++idx;
			}
			if (i != 15) {
				indices[count++] = idx;
				indices[count++] = ++idx;
				// Undoes the look-ahead so the next quad starts at the index that was just
				// repeated.
				--idx;
			}
		}
		
		// Create strip array for M3G
		stripArray = new TriangleStripArray(indices, new int[] { indices.length });
		// Set up appearance (material, polygon mode)
		appearance = new Appearance();
		PolygonMode polyMode = new PolygonMode();
		// Set clockwise winding for front face
		polyMode.setWinding(PolygonMode.WINDING_CW);
		// Cull back faces
		polyMode.setCulling(PolygonMode.CULL_BACK);
		appearance.setPolygonMode(polyMode);

		// Allocate texture coordinate array for 16 particles (4 verts x 2 coords)
		texCoordData = new short[4 * 2 * 16];
		// 128 shorts hold 64 two-component coordinates, one per vertex, in the same order as
		// positionData.
		texCoordArray = new VertexArray(texCoordData.length / 2, 2, 2);
		appearance.setTexture(0, particleTexture);
		CompositingMode blend = new CompositingMode();
		blend.setBlending(CompositingMode.ALPHA);
		// Don't write to depth buffer
		blend.setDepthWriteEnable(false);
		
		// With depth writes off, a transparent quad drawn first does not block later quads behind
		// it.
		appearance.setCompositingMode(blend);
		// Set texture coordinate array for vertex buffer (0.003921569 = 1/255)
		vertexBuffer.setTexCoords(0, texCoordArray, (float) 1 / 255, null);
	}

	/**
	* Add a particle segment to the history.
	* @param particleType Particle type
	* @param position Position vector (fixed point)
	*/
	public static void addSegment(int particleType, int[] position) {
		// Convert fixed point to whole units
		SoundManager.setVector(scratchPos, position[0] >> FixedMath.shift,
			position[1] >> FixedMath.shift,
			position[2] >> FixedMath.shift);
		// Offset from the point held in Terrain.tmpFloats. Segments farther than eight tiles
		// (tileSize << 3) from that point are dropped.
		SoundManager.subtractVector(scratchPos2, Terrain.tmpFloats, scratchPos);
		// Reject if too far away
		if (SoundManager.approxLength(scratchPos2) > (Terrain.tileSize << 3)) {
			return;
		}
		// Only add if particle type is valid
		if (particleType >= 0) {
			// The search starts at headIndex and wraps modulo 16, and headIndex is not advanced
			// here. If all 16 slots are busy, the segment is silently dropped. Only types 0 and 1
			// have table rows.
			int i = 0;
			while (i < 16) {
				// Only allow up to 16 segments
				if (segmentHistory[(headIndex + i) % 16][3][0] <= 0.0F) {
					// Found a free segment
					int idx = (headIndex + i) % 16;
					// Store position in segment history
					SoundManager.copyVector(segmentHistory[idx][0], scratchPos);
					// Copy in spawn parameters for this segment
					for (int j = 1; j < 5; j++) {
						float[] dst = segmentHistory[idx][j];
						float[] src = SEGMENT_PARAMS[particleType][j - 1];
						dst[0] = src[0];
						dst[1] = src[1];
						dst[2] = src[2];
						dst[3] = src[3];
					}
					// Copy texture coordinates for this segment
					System.arraycopy(SEGMENT_UVS[particleType][0], 0, texCoordData, idx << 3, 8);
					dirty = true;
					segmentSource[idx] = particleType;
					return;
				}
				i++;
			}
		}
	}
}
