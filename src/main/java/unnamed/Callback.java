/*
 * Receives a particle with an int value through a single method.
 */
package unnamed;

public interface Callback {
   void handle(Particle particle, int value);
}
