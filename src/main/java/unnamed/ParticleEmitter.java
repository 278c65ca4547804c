/*
 * A sprite that builds a chained movement path from a randomly chosen table of five-int segments:
 * start x%, start y%, end x%, end y%, and a fifth value passed to Interpolator. x percentages
 * scale across the width left after the sprite, and y percentages scale against the root height.
 * emitBurst spawns shots, kills the sprite and uses BrickGame.deathPaths; emitLine uses
 * BrickGame.monsterPaths.
 */
package unnamed;

public final class ParticleEmitter extends Sprite {
    Interpolator effect;
    boolean started = false;
    long startTime = System.currentTimeMillis() + Config.startDelay;
    /**
     * Shots spawned by emitBurst; 0 or less spawns none.
     */
    int burstCount;

    public final void emitBurst() {
        int pathIndex;
        if (this.burstCount > 0) {
            BrickGame.instance.spawnMonsterShot(this, this.burstCount);
        }

        this.kill();
        this.effect = Interpolator.create(false);
        pathIndex = Math.abs(random.nextInt()) % BrickGame.deathPaths.size();
        int[] path = (int[]) BrickGame.deathPaths.elementAt(pathIndex);
        int segment = 0;
        // Runs length/5 times, so trailing values beyond a multiple of five are ignored.
        while (segment < path.length / 5) {
            int offset = segment*5;
            // With layoutWidth 176, width 32, scale 2 and x% 50, the shift is (176-16)*2*50/100 =
            // 160 added to origin.x. y moves up from origin.y by rootHeight*y%/100*scale.
            int startX = this.bounds.origin.x + (Config.layoutWidth - this.bounds.width / Config.scale) * Config.scale * path[offset] / 100;
            int startY = this.bounds.origin.y - Config.rootHeight * path[offset + 1] / 100 * Config.scale;
            int endX = this.bounds.origin.x + (Config.layoutWidth - this.bounds.width / Config.scale) * Config.scale * path[offset + 2] / 100;
            int endY = this.bounds.origin.y - Config.rootHeight * path[offset + 3] / 100 * Config.scale;
            Interpolator step = new Interpolator(startX, startY, endX, endY, path[offset + 4], true);
            // Each segment is appended at the end, keeping table order.
            this.effect.insert(step, this.effect.getCount());
            ++segment;
        }
    }

    /**
     * Builds a looping path with y percentages halved, so the path stays in the lower half. The
     * sprite is placed at the final endpoint and left alive.
     */
    public final void emitLine() {
        int pathIndex = Math.abs(random.nextInt()) % BrickGame.monsterPaths.size();
        int[] monsterPath = ((int[]) BrickGame.monsterPaths.elementAt(pathIndex));

        ParticleEmitter emitter = this;
        emitter.effect = Interpolator.create(true);

        int endX = 0;
        int endY = 0;

        int segment = 0;
        while (segment < monsterPath.length / 5) {
            int offset = segment*5;
            int startX = (Config.layoutWidth - emitter.bounds.width / Config.scale) * Config.scale * monsterPath[offset] / 100;
            // With rootHeight 208, y% 100, scale 2 and height 20, this gives (208-104)*2-20 = 188.
            // y% 0 puts the sprite's bottom at rootHeight*scale.
            int startY = (Config.rootHeight - Config.rootHeight * monsterPath[offset + 1] / 200) * Config.scale - emitter.bounds.height;
            endX = (Config.layoutWidth - emitter.bounds.width / Config.scale) * Config.scale * monsterPath[offset + 2] / 100;
            endY = (Config.rootHeight - Config.rootHeight * monsterPath[offset + 3] / 200) * Config.scale - emitter.bounds.height;
            Interpolator step = new Interpolator(startX, startY, endX, endY, monsterPath[offset + 4], true);
            emitter.effect.insert(step, emitter.effect.getCount());
            ++segment;
        }

        // endX and endY stay 0 when the path holds fewer than five values.
        emitter.setPosition(endX, endY);
        dead = false;
    }
}
