/*
 * Stand-in for the M3G renderer (JSR-184), which no registry serves: a plain class that keeps what
 * is set on it so the game runs; it draws no 3D geometry.
 */
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {
    /** Number of plain meshes, user ids 1 and up, in every loaded world. */
    static final int MESH_COUNT = 16;

    /**
     * Checks that the resource exists, then returns a plain World without parsing the file: meshes
     * with user ids 1 to 16 and one skinned mesh whose skeleton has one animation track.
     */
    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("M3G resource not found: " + name);
        }
        in.close();
        World world = new World();
        for (int id = 1; id <= MESH_COUNT; id++) {
            Mesh mesh = new Mesh(new VertexBuffer(), null, newAppearance());
            mesh.setUserID(id);
            world.addChild(mesh);
        }
        Group skeleton = new Group();
        skeleton.animationTracks.addElement(new AnimationTrack(new KeyframeSequence()));
        world.addChild(new SkinnedMesh(new VertexBuffer(), null, newAppearance(), skeleton));
        return new Object3D[] {world};
    }

    private static Appearance newAppearance() {
        Appearance appearance = new Appearance();
        appearance.setPolygonMode(new PolygonMode());
        return appearance;
    }
}
