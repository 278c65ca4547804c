/*
 * Keeps a bounded list of particles whose behaviour comes from three CompositeEffect handlers. The
 * initializer runs once for each new particle in emit, the decayer runs on every particle in each
 * update and the particle is removed once its lifetime is zero or less, and the mover advances
 * only the particles that remain. The active flag records whether any particles remain and lets
 * update return early.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class ParticleSystem {
   private CompositeEffect initializer;
   private CompositeEffect mover;
   private CompositeEffect decayer;
   public Vector particles; // Vector<Particle>
   public boolean active;
   public static Random random = new Random();
   private NodeSource host = null;
   private int capacity;

   public ParticleSystem(int size, CompositeEffect initializer, CompositeEffect mover, CompositeEffect decayer) {
      this.particles = new Vector(size);
      this.initializer = initializer;
      this.mover = mover;
      this.decayer = decayer;
      this.active = false;
      this.capacity = size;
   }

   /**
    * E.g. with capacity 10 and 8 live particles, emit(5, ...) adds only 2.
    */
   public final void emit(int count, int x, int y, int extra) {
      int newSize = this.particles.size();

      // Adding stops once the starting size plus i reaches capacity, so a large count is cut short.
      for(int i = 0; i < count && newSize + i < this.capacity; ++i) {
         Particle particle = new Particle();
         particle.x = x;
         particle.y = y;
         particle.age = 0;
         this.initializer.handle(particle, 0);
         this.particles.addElement(particle);
      }

      // A call that adds nothing still leaves active true when older particles exist.
      if (this.particles.size() > 0) {
         this.active = true;
      }

   }

   public final void update(int dt) {
      if (!this.active || this.particles.size() == 0) {
         return;
      }

      int i = 0;

      // i advances only for kept particles, because removeElementAt shifts the next particle into
      // slot i.
      while(i < this.particles.size()) {
         Particle particle = (Particle)this.particles.elementAt(i);
         this.decayer.handle(particle, 1);
         if (particle.lifetime <= 0) {
            this.particles.removeElementAt(i);
         } else {
            ++i;
            this.mover.handle(particle, 1);
         }
      }

      if (this.particles.size() == 0) {
         this.active = false;
      }

   }

   public final void clear() {
      this.active = false;
      this.particles.removeAllElements();
   }
}
