package unnamed;

public final class Bonus extends Sprite {
	public static int[] sizes;
	public static int[] speeds;
	public static FrameSet[] frames2;

    int radius;
    int level;
	public Bonus(FrameSet frameSet) {
		// Moves straight up 2000 units per advance with no sideways drift.
		offsetY = -2000;
		offsetX = 0;
		setFrames(frameSet);
		level = 0;
		radius = 13;
	}

	/**
	 * sizes and frames2 must be filled and hold an entry for bonusLevel, or this throws.
	 */
	public Bonus(int bonusLevel) {
		level = bonusLevel;
		radius = sizes[level];
		offsetY = -1000;
        // Level 13 moves at twice the usual speed, -2000 instead of -1000.
        if(level == 13) offsetY <<= 1;
		setFrames(frames2[level]);
	}

	public final void advance() {
		bounds.origin.y += offsetY;
		bounds.origin.x += offsetX;
		nextFrame();
		// Reaching the top edge calls activate.
		if (bounds.getBottom() <= 0) {
			activate();
		}
	}
	
}
