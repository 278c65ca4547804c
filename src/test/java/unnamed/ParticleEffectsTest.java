/*
 * Checks that CompositeEffect hands the particle to each of its six effects, even when all six are
 * the same one, and that StatModifier stops a stat at its limit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The particle rules the level's monster and bonus effects rest on. */
public class ParticleEffectsTest {

    @Test
    public void everyCallbackRunsAndAStatStopsAtItsLimit() {
        Particle p = new Particle();
        // The assertions show stat 0 is speed and stat 1 is lifetime, each moved by the step and
        // bounded by the third argument.
        StatModifier up = new StatModifier(0, 1, 100);
        new CompositeEffect(up, up, up, up, up, up).handle(p, 1);
        assertEquals(6, p.speed);
        p.lifetime = 7;
        StatModifier decay = new StatModifier(1, -1, 5);
        decay.handle(p, 1);
        assertEquals(6, p.lifetime);
        // A step of 3 from 6 would reach 3, but the result stops at the limit of 5.
        decay.handle(p, 3);
        assertEquals(5, p.lifetime);
    }
}
