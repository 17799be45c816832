/*
 * A Pane ground mover drawn with an animated model. The constructor gives it half a panel width as
 * radius and preset 5 as its only rule. It loads one of two models by mask and starts on track 3.
 * Each update runs Pane movement, picks the idle or moving track from the push length, advances
 * the animation and sometimes plays a sound. A hit also adds an AngelSprite to Score.objects.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public class Wolf extends Pane {
   private AnimatedModel renderer;
   private static Template[] templates;

   public Wolf(int mask) {
      this.radius = GameConstants.halfPanelWidth;
      // Clears the inherited entries before adding each template, which the static block sets to
      // preset 5 alone.
      this.entries.removeAllElements();

      for(int i = 0; i < templates.length; ++i) {
         this.addRule(templates[i]);
      }

      this.mask = mask;
      this.renderer = new AnimatedModel();

      try {
         if(mask == 8) {
            this.renderer.loadModel("/badwolf.chr");
         } else {
            this.renderer.loadModel("/wolf.chr");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.renderer.setTrack(3);
   }

   public Wolf(Entity spawn) {
      // Mask 4 is one of the masks (1, 2, 4, 8) that Pane.update tests against tile flags.
      this(4);
      this.copyXY(spawn);
   }

   public void update(Vector renderables) {
      super.update(renderables);
      // When the displacement is under FIVE and currentTrack is 3, switch to track 1. When moving
      // and not on frame 3, return to track 3.
      if(this.displacement.lengthXY() < FixedMath.FIVE) {
         if(this.renderer.currentTrack == 3) {
            this.renderer.setTrack(1);
         }
      } else if(this.renderer.currentTrack != 3) {
         this.renderer.setTrack(3);
      }

      // Runs after the track choice, so a newly chosen track is advanced in the same update.
      this.renderer.advance(171);
      // Sound 13 plays only when a random draw out of 80 hits 31.
      if(SoundManager.randomInt(80) == 31) {
         SoundManager.updateDistanceVolume(13, this.toArray(), Terrain.tmpFloats, GameConstants.scale);
      }

   }

   public final void onHit(int type) {
      super.onHit(type);
      // Pane.onHit runs first, so alive is already false and its sound has played before the
      // sprite is added.
      AngelSprite sprite = new AngelSprite(128, this);
      Score.objects.addElement(sprite);
   }

   public final void render(Graphics3D g3d, Transform transform) {
      // animate runs before render, so each frame draws the pose set by the latest advance.
      this.renderer.animate();
      this.renderer.render(g3d, transform);
   }

   static {
      templates = new Template[]{GameConstants.presets[5]};
   }
}
