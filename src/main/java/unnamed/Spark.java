package unnamed;

public final class Spark extends Sprite {

  public Spark() {
    super();
    this.offsetY = 3000;
    this.offsetX = 0;
    this.setFrames(BrickGame.bulletSprite);
  }

  /**
   * Moves up by offsetY and dies once past the top of the board. offsetX moves it sideways.
   */
  public final void update() {
    this.bounds.origin.y += this.offsetY;
    if (this.bounds.origin.y > Config.scaledHeight) {
      this.kill();
    }
    this.bounds.origin.x += this.offsetX;
    this.nextFrame();
  }

  public final void start() {
    this.offsetY = 3000;
  }

}
