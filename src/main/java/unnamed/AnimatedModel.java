/*
 * Loads a skinned M3G model and a table of animation tracks from tagged binary resources, then
 * steps an animation clock through those tracks and draws the mesh. loadModel reads chunks until
 * the end tag. One chunk names a track file, which is handed to loadTracks. Another names an M3G
 * file: its first root object is taken as the World and searched for a SkinnedMesh. Loaded object
 * arrays are cached by path in a static table that all instances share. Each frame, advance moves
 * time by delta times the current track's speed, animate applies that time to the world, and
 * render draws the mesh.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class AnimatedModel {
    private World world = null;
    private SkinnedMesh mesh;
    private static Hashtable cache = new Hashtable();
    public int currentTrack;
    private float time = 0.0F;
    private Track[] tracks;

    public final void loadModel(String path) throws Exception {
        DataInputStream in = SoundManager.openResource(path);
        // The first int of the resource is read and discarded before the chunks start.
        in.readInt();
        int tag = 0;

        // tagged chunks until the end tag
        while ((tag = in.readInt()) != 1111838276)
            switch (tag) {
            case 1111574094:
                // A path is stored as a short length followed by that many two-byte chars. "/" is
                // put in front so the name resolves from the resource root.
                short trackPathLength = in.readShort();
                String trackPath = "/";
                for (int i = 0; i < trackPathLength; ++i) trackPath = trackPath + in.readChar();
                this.loadTracks(trackPath);
                break;
            case 1112355655:
                short modelPathLength = in.readShort();
                String modelPath = "/";
                for (int i = 0; i < modelPathLength; ++i) modelPath = modelPath + in.readChar();
                Object loaded = null;
                // The cache key is the full path, so models loading the same file share one
                // Object3D array and therefore one World and mesh.
                if ((loaded = cache.get(modelPath)) == null) {
                    loaded = Loader.load(modelPath);
                    cache.put(modelPath, loaded);
                }
                Object3D[] objects = (Object3D[])loaded;
                // objects[0] is cast to World here and to Group on the next line; World extends
                // Group, so both casts hold only if the first root is a World.
                this.world = (World)objects[0];
                this.mesh = findSkinnedMesh((Group)objects[0]);
                if (this.mesh == null) throw new Exception("Current M3G file has no SkinnedMeshes in it!");
                this.mesh.getSkeleton().getAnimationTrack(0).getKeyframeSequence().getDuration();
                break;
            }
        in.close();
    }

    private void loadTracks(String path) throws Exception {
        DataInputStream in = SoundManager.openResource(path);
        in.readInt();
        // The track count comes right after the header. Every Track is created before the chunks
        // are read, so a chunk that is absent leaves that field at its Track default for all
        // tracks.
        this.tracks = new Track[in.readInt()];

        for (int i = 0; i < this.tracks.length; ++i) this.tracks[i] = new Track();

        int tag = 0;

        // Each chunk holds one value per track, in track order; the start/end chunk holds a start
        // and end pair per track.
        while ((tag = in.readInt()) != 1111838276)
            switch (tag) {
            case 1111575619:
                for (int i = 0; i < this.tracks.length; ++i) this.tracks[i].loopCount = in.readInt();
                break;
            case 1111576129:
                for (int i = 0; i < this.tracks.length; ++i) this.tracks[i].nextTrack = in.readInt();
                break;
            case 1111577413:
                for (int i = 0; i < this.tracks.length; ++i) {
                    this.tracks[i].start = in.readInt();
                    this.tracks[i].end = in.readInt();
                }
                break;
            case 1111577424:
                for (int i = 0; i < this.tracks.length; ++i) this.tracks[i].speed = in.readFloat();
                break;
            }
        in.close();
    }

    /**
     * Searches depth-first in child order and returns the first SkinnedMesh found, or null if the
     * tree has none.
     */
    private static SkinnedMesh findSkinnedMesh(Group group) throws Exception {
        for (int i = 0; i < group.getChildCount(); ++i) {
            if (group.getChild(i) instanceof Group) {
                SkinnedMesh found;
                if ((found = findSkinnedMesh((Group)group.getChild(i))) != null) return found;
            } else if (group.getChild(i) instanceof SkinnedMesh) {
                return (SkinnedMesh)group.getChild(i);
            }
        }
        return null;
    }

    public final void render(Graphics3D g3d, Transform transform) { g3d.render(this.mesh, transform); }

    /**
     * The step is delta times the track speed: delta 40 at speed 0.5 adds 20 to time. Time stays a
     * float so fractional steps add up across frames.
     */
    public final void advance(int delta) {
        float step = delta * this.tracks[this.currentTrack].speed;
        this.time += step;
        int frame = (int)this.time;
        // Wrapping starts only once the whole frame number passes end; a frame equal to end still
        // plays.
        if (frame > this.tracks[this.currentTrack].end) {
            boolean finished = false;
            // loopsLeft drops once per pass beyond end. With loopCount 1, the first overrun
            // already finishes the track.
            if (--this.tracks[this.currentTrack].loopsLeft <= 0) finished = true;
            if (finished) {
                // overflow is taken from the old track's start and length() before setTrack
                // replaces currentTrack. setTrack then sets time to the next track's start, and
                // overflow is added on top of it.
                int overflow = (frame - this.tracks[this.currentTrack].start) % this.tracks[this.currentTrack].length();
                this.setTrack(this.tracks[this.currentTrack].nextTrack);
                this.time += overflow;
            } else {
                // When the track repeats, time goes back into the track at the same offset modulo
                // length(), and the fractional part of time is lost.
                this.time = this.tracks[this.currentTrack].start + (frame - this.tracks[this.currentTrack].start) % this.tracks[this.currentTrack].length();
            }
        }
    }

    /**
     * The float clock is truncated to the int world time that M3G animation takes.
     */
    public final void animate() { this.world.animate((int)this.time); }

    public final void setTrack(int index) {
        // The index is taken modulo the track count, so an index equal to the count selects track
        // 0. Picking a track also resets its time to start and refills its loop counter.
        int track = index % this.tracks.length;
        this.time = this.tracks[track].start;
        this.tracks[track].loopsLeft = this.tracks[track].loopCount;
        this.currentTrack = track;
    }
}
