package unnamed;

/**
 * Base of the full-screen scenes that are not built from the menu layout (ScoreSubmitter).
 */
public abstract class Screen {
}
