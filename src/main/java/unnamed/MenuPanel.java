/*
 * A Pane that starts with two preset rules, plays positional sounds, and keeps the penned tallies
 * in Score and on the timer HUD in step with the tile it stands on. mode 1 or 2 picks which
 * counters it feeds; any other mode changes no counter. onHit lowers the live count, runs the Pane
 * hit handling and adds an AngelSprite to Score.objects.
 */
package unnamed;

import java.util.Vector;

public final class MenuPanel extends Pane {
    private static Template[] templates;
    private boolean wasVisible = false;
    public int mode;
    private boolean highlighted;

    static {
        // Presets 2 and 4 are shared by every instance.
        templates = new Template[]{GameConstants.presets[2], GameConstants.presets[4]};
    }

    public MenuPanel() {
        this.radius = GameConstants.buttonSize;
        // Clears whatever entries the Pane constructor left before the template rules are added.
        this.entries.removeAllElements();

        for (int i = 0; i < templates.length; ++i) this.addRule(templates[i]);

        this.mask = 2;
    }

    public MenuPanel(Entity entity, int mode) {
        this();
        this.add(entity);
        this.mode = mode;
    }

    public final void update(Vector items) {
        super.update(items);
        // While inactive, sound 5 plays only on updates where randomInt(80) returns 31. wasVisible
        // is cleared so the next active update plays it at once.
        if (!this.active) {
            if (SoundManager.randomInt(80) == 31) SoundManager.updateDistanceVolume(5, this.toArray(), Terrain.tmpFloats, GameConstants.scale);

            this.wasVisible = false;
        } else {
            // On the first update after becoming active the sound plays immediately; after that it
            // plays only on rare random updates, choosing sound 5 or 6.
            if (!this.wasVisible) SoundManager.updateDistanceVolume(5, this.toArray(), Terrain.tmpFloats, GameConstants.scale);

            this.wasVisible = true;
            if (SoundManager.randomInt(600) == 31) SoundManager.updateDistanceVolume(SoundManager.randomInt(2) == 0 ? 6 : 5, this.toArray(), Terrain.tmpFloats, GameConstants.scale);
        }

        // The position is fixed point, so shifting by FixedMath.shift gives the whole tile
        // coordinates.
        HitResult tile = Terrain.tileAt(this.vectorX >> FixedMath.shift, this.vectorY >> FixedMath.shift);
        int currentMode;
        // highlighted records whether this entity is already counted as penned. Each entry into a
        // flagged tile raises the count once and each exit lowers it once, rather than on every
        // update. Flag 128 applies to mode 1 and flag 256 to mode 2.
        if ((currentMode = this.mode) == 1) {
            if ((tile.flags & 128) != 0 && !this.highlighted) {
                this.highlighted = true;
                ++Score.pennedType1Count;
                if (Config.timerHud != null) Config.timerHud.setPennedType1Count(Score.pennedType1Count, true);
            } else if ((tile.flags & 128) == 0 && this.highlighted) {
                this.highlighted = false;
                --Score.pennedType1Count;
                if (Config.timerHud != null) Config.timerHud.setPennedType1Count(Score.pennedType1Count, true);
            }
        } else if (currentMode == 2) {
            if ((tile.flags & 256) != 0 && !this.highlighted) {
                this.highlighted = true;
                ++Score.pennedType2Count;
                if (Config.timerHud != null) Config.timerHud.setPennedType2Count(Score.pennedType2Count, true);
            } else if ((tile.flags & 256) == 0 && this.highlighted) {
                this.highlighted = false;
                --Score.pennedType2Count;
                if (Config.timerHud != null) Config.timerHud.setPennedType2Count(Score.pennedType2Count, true);
            }
        }
    }

    public final void onHit(int cause) {
        int currentMode;
        if ((currentMode = this.mode) == 1) {
            // The live count drops before super.onHit runs, and the HUD is asked to blink the
            // changed value.
            --Score.type1Count;
            if (Config.timerHud != null) Config.timerHud.setType1Count(Score.type1Count, true);
        } else if (currentMode == 2) {
            --Score.type2Count;
            if (Config.timerHud != null) Config.timerHud.setType2Count(Score.type2Count, true);
        }

        super.onHit(cause);
        AngelSprite angel = new AngelSprite(16, this);
        Score.objects.addElement(angel);
    }
}
