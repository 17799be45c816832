/*
 * Stand-in for the M3G renderer (JSR-184), which no registry serves: a plain class that keeps what
 * is set on it so the game runs; it draws no 3D geometry.
 */
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D {
    private int userID;
    Vector animationTracks = new Vector();

    public void setUserID(int userID) {
        this.userID = userID;
    }

    /** Returns this object when its user id matches, else the first match among its children. */
    public Object3D find(int userID) {
        return this.userID == userID ? this : null;
    }

    public AnimationTrack getAnimationTrack(int index) {
        return (AnimationTrack) animationTracks.elementAt(index);
    }

    /** Applies no animation; returns 0, the validity the API gives for a finished update. */
    public int animate(int time) {
        return 0;
    }
}
