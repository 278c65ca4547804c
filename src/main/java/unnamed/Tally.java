/*
 * Holds three public counters, found, missed and skipped, all starting at zero; the constructor
 * does nothing with its owner.
 */
package unnamed;

final class Tally
{

    public int found;
    public int missed;
    public int skipped;

    Tally(final Owner owner) {
    }
}
