package unnamed;

public final class Spark extends Sprite {

  public Spark() {
    super();
    this.offsetY = 3000;
    this.offsetX = 0;
    this.setFrames(BrickGame.bulletSprite);
  }

  /**
   * Adds offsetY to the shared time and activates once it passes Config.spawnDelay. offsetX adds
   * to the shared distance.
   */
  public final void update() {
    Behavior.stats.time += this.offsetY;
    if (Behavior.stats.time > Config.spawnDelay) {
      this.activate();
    }
    Behavior.stats.distance += this.offsetX;
    this.nextFrame();
  }

  public final void reset2() {
    this.offsetY = 3000;
  }

}
