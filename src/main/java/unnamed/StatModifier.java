/*
 * Acts as a particle Callback that shifts one field by amount times runcount and then clamps it at
 * limit. The stat code picks the field: 0 speed, 1 lifetime, 2 size, 3 opacity, 4 x, 5 dx. A
 * negative amount makes limit a floor and any other amount makes it a ceiling, so repeated calls
 * push the field toward the bound and hold it there.
 */
package unnamed;

public final class StatModifier implements Callback
{
    /**
     * Type of stat to modify.
     */
    private int stat;

    /**
     * Max or Min stat value for the callback.
     */
    private int limit;

    /**
     * Amount of value to add or substract to stat.
     */
    private int amount;

    /**
     * Argument order is stat, amount, limit, while the fields are declared stat, limit, amount;
     * callers must pass the step before the bound.
     */
    public StatModifier(final int stat, final int amount, final int limit)
    {
        this.stat = stat;
        this.amount = amount;
        this.limit = limit;
    }

    /**
     * Handle the callback. The particle status is modified depending on the runcount.
     * @param particle cause of the callback
     * @param runcount number of particle run
     */
    public final void handle(final Particle particle, final int runcount)
    {
        // Any stat outside 0 to 5 matches no case, so the particle is left unchanged.
        switch (stat)
        {
            case 0:
                // The step scales with runcount: with amount -2, runcount 3, limit 1 and speed 5,
                // speed becomes 5 - 6 = -1, which is at or below 1, so it is clamped to 1.
                particle.speed += amount * runcount;

                if (amount < 0)
                {
                    if (particle.speed <= limit)
                    {
                        particle.speed = limit;
                        return; //clear
                    }
                }
                else // amount > 0
                {
                    // An amount of zero also lands here, so a field already at or above limit is
                    // forced down to limit even though it was not moved.
                    if (particle.speed >= limit)
                    {
                        particle.speed = limit;
                        return; // clear
                    }
                }
                break;

            case 1:
                particle.lifetime += amount * runcount;

                if (amount < 0)
                {
                    if (particle.lifetime <= limit)
                    {
                        particle.lifetime = limit;
                        return; // clear
                    }
                }
                else // amount > 0
                {
                    if (particle.lifetime >= limit)
                    {
                        particle.lifetime = limit;
                        return; // clear
                    }
                }
                break;
            case 2:
                particle.size += amount * runcount;


                if (amount < 0)
                {
                    if (particle.size <= limit)
                    {
                        particle.size = limit;
                        return;
                    }
                }
                else
                {
                    if (particle.size >= limit)
                    {
                        particle.size = limit;
                        return;
                    }
                }
                break;
            case 3:
                particle.opacity += amount * runcount;


                if (amount < 0)
                {
                    if (particle.opacity <= limit)
                    {
                        particle.opacity = limit;
                        return;
                    }
                }
                else
                {
                    if (particle.opacity >= limit)
                    {
                        particle.opacity = limit;
                        return;
                    }
                }
                break;
            case 4:
                // Only x moves; adding zero times runcount leaves y and z as they were before the
                // clamps below.
                particle.x += amount * runcount;
                particle.y += 0 * runcount;
                particle.z += 0 * runcount;

                if (amount < 0)
                {
                    if (particle.x <= limit)
                    {
                        particle.x = limit;
                    }
                }
                else
                {
                    if (particle.x >= limit)
                    {
                        particle.x = limit;
                    }
                }
                // Whatever the sign of amount, y and z are capped at zero: any value of 0 or more
                // becomes 0, while negative values are kept.
                if (particle.y >= 0)
                {
                    particle.y = 0;
                }
                if (particle.z >= 0)
                {
                    particle.z = 0;
                    return; // clear
                }
                break;
            case 5:
                // Same pattern as case 4 for the velocity fields: dx moves and is clamped against
                // limit, while dy and dz get no step and are capped at zero.
                particle.dx += amount * runcount;
                particle.dy += 0 * runcount;
                particle.dz += 0 * runcount;
                if (amount < 0)
                {
                    if (particle.dx <= limit)
                    {
                        particle.dx = limit;
                    }
                }
                else
                {
                    if (particle.dx >= limit)
                    {
                        particle.dx = limit;
                    }
                }
                if (particle.dy >= 0)
                {
                    particle.dy = 0;
                }
                if (particle.dz >= 0)
                {
                    particle.dz = 0;
                }
                break;
        }
    }
}
