package unnamed;

/**
 * One particle of a ParticleSystem: position, motion, remaining lifetime and the values the
 * particle callbacks set.
 */
public final class Particle {
    public int x;
    public int y;
    public int z;
    /**
     * Velocity per time unit, as Owner.handle applies it; dy falls under gravity.
     */
    public int dx;
    public int dy;
    public int dz;
    public int age;
    public int lifetime;
    public int speed;
    public int size;
    public int opacity;
    public int gr;
    public int bl;
    public int al;
    public int state;
    public int mode;
    public int style;
    public int flags;
}
