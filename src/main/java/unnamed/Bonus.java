package unnamed;

public final class Bonus extends Sprite {
	public static int[] types;
	public static int[] scores;
	public static FrameSet[] capsuleFrames;

    int type;
    int level;
	public Bonus(FrameSet frameSet) {
		// Moves straight down 2000 units per advance with no sideways drift.
		offsetY = -2000;
		offsetX = 0;
		setFrames(frameSet);
		level = 0;
		type = 13;
	}

	/**
	 * types and capsuleFrames must be filled and hold an entry for bonusLevel, or this throws.
	 */
	public Bonus(int bonusLevel) {
		level = bonusLevel;
		type = types[level];
		offsetY = -1000;
        // Level 13 moves at twice the usual speed, -2000 instead of -1000.
        if(level == 13) offsetY <<= 1;
		setFrames(capsuleFrames[level]);
	}

	public final void advance() {
		bounds.origin.y += offsetY;
		bounds.origin.x += offsetX;
		nextFrame();
		// Falling below the bottom edge kills it.
		if (bounds.getBottom() <= 0) {
			kill();
		}
	}
	
}
