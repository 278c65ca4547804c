/*
 * A paddle sprite whose width steps between frames of BrickGame.racketSprite, carrying timed flag
 * bits. setSlot and setState choose a target frame, and each paintSlots call moves the current
 * frame one step toward it while keeping the paddle centred. tick expires flags and non-zero slots
 * after Config.holdTime, then moves x by offsetX with clamping. stepLeft and stepRight change
 * offsetX, or move the attached balls while flag 4 is set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SlidingPanel extends Sprite {
    /**
     * Time when all flags drop to 0; 0 means no timer.
     */
    private long holdUntil;
    /**
     * Time when the slot returns to 0; 0 means no timer.
     */
    private long resetAt;
    /**
     * Slot whose frame has been reached, set by paintSlots.
     */
    private int settledSlot;
    int flags;
    Vector children;
    /**
     * Frame index that paintSlots moves frameIndex toward.
     */
    private int targetOffset;
    private int slot;
    /**
     * Frame index per slot: slot 0 is the middle frame, slot 1 the last and slot 2 the first, so 7
     * frames give 3, 6 and 0.
     */
    private int[] slotPositions = new int[3];
    boolean lost = false;
    boolean gunFired = false;

    public SlidingPanel() {
        super();
        frames = BrickGame.racketSprite;
        frameCount = BrickGame.racketSprite.frameCount();
        slotPositions[0] = frameCount / 2;
        slotPositions[1] = frameCount - 1;
        slotPositions[2] = 0;
        offsetX = 0;
        settledSlot = 0;
        frameIndex = slotPositions[settledSlot];
        targetOffset = frameIndex;
        slot = settledSlot;
        updateBounds();
    }

    /**
     * Clamps x so the whole width stays within 0..Config.maxWidth, and takes y as given. With
     * maxWidth 240 and width 40, newX 230 becomes 200.
     */
    public final void setPosition(int newX, int newY) {
        if (newX < 0) {
            bounds.origin.x = 0;
        } else {
            if (newX + bounds.width > Config.maxWidth) {
                bounds.origin.x = Config.maxWidth - bounds.width;
            } else {
                bounds.origin.x = newX;
            }
        }
        bounds.origin.y = newY;
    }

    /**
     * Slot 0 is permanent; any other slot returns to 0 after Config.holdTime through tick.
     */
    public final void setSlot(int newSlot) {
        slot = newSlot;
        targetOffset = slotPositions[newSlot];
        if (newSlot != 0) {
            resetAt = System.currentTimeMillis() + Config.holdTime;
            return;
        }
        resetAt = 0;
    }

    /**
     * Replaces every flag with state and restarts the hold timer, so a new state cancels the old
     * one. State 2 also snaps the target back to slot 0, and state 4 calls reset.
     */
    public final void setState(int state) {
        flags = state;
        holdUntil = System.currentTimeMillis() + Config.holdTime;
        switch (state) {
            case 2:
                slot = 0;
                targetOffset = slotPositions[slot];
                break;


            case 4:
                reset();
                break;
        }
    }

    /**
     * Clearing any bit also cancels the hold timer, so the remaining bits stay until set or
     * cleared again.
     */
    public final void clearFlag(int flag) {
        flags = flags & ~flag;
        holdUntil = 0;
    }

    public final boolean isSticky() {
        if ((flags & 1)==1) {
            return true;
        }
        return false;
    }

    public final boolean isLocked() {
        if ((flags & 4)==4) {
            return true;
        }
        return false;
    }

    /**
     * A monster shot caught by the paddle locks it, which ends the life.
     */
    public final void lock() {
        lost = true;
    }

    public final boolean isDone() {
        return lost;
    }

    /**
     * Expired flags and slot are cleared first; then x advances by offsetX and is clamped by
     * setPosition.
     */
    public final void tick() {
        if (holdUntil > 0) {
            if (System.currentTimeMillis() >= holdUntil) {
                holdUntil = 0;
                flags = 0;
            }
        }
        if (resetAt > 0) {
            if (System.currentTimeMillis() >= resetAt) {
                resetAt = 0;
                setSlot(0);
            }
        }
        this.setPosition(bounds.origin.x + offsetX, bounds.origin.y);
    }

    public final void stepLeft() {
        int index;
        if (isLocked()) {
            // While flag 4 is set, each ball in children steps instead of the paddle; a null list
            // does nothing.
            if (children == null) {
                return;
            }

            index = 0;
            while (index < children.size()) {
                Ball ball = ((Ball) children.elementAt(index));
                ball.stepLeft();
                index++;
            }

            return;
        }
        // The first step from rest jumps to -700 and each later one adds -300 until offsetX is at
        // or below -10000: three presses give -700, -1000, -1300. While moving right, a press only
        // subtracts 300.
        if (offsetX == 0) {
            offsetX = -700;
        } else {
            if (offsetX > -10000) {
                offsetX -= 300;
            }
        }
    }

    public final void stepRight() {
        int index;
        if (isLocked()) {
            if (children == null) {
                return;
            }

            index = 0;
            while (index < children.size()) {
                ((Ball) children.elementAt(index)).stepRight();
                index++;
            }

            return;
        }
        // Mirrors stepLeft: +700 from rest, then +300 until offsetX reaches 10000.
        if (offsetX == 0) {
            offsetX = 700;
        } else {
            if (offsetX < 10000) {
                offsetX += 300;
            }
        }
    }

    /**
     * Moves frameIndex one step toward targetOffset per call, so a width change shows over several
     * paints, and settledSlot updates only once they match. After a move the bounds take the new
     * frame width and x shifts by half the difference: width 60 to 50 shifts right by 5.
     */
    public final void paintSlots(Graphics g) {
        SlidingPanel panel = this;
        int moved = 0;
        if (panel.frameIndex > panel.targetOffset) {
            panel.frameIndex--;
            moved = 1;
        } else if (panel.frameIndex < panel.targetOffset) {
            panel.frameIndex++;
            moved = 1;
        } else {
            panel.settledSlot= panel.slot;
        }
        int frameWidth = BrickGame.racketSprite.frameWidth(panel.frameIndex) * Config.scale;
        if (moved != 0) {
            int height = panel.bounds.height;
            int shift = (panel.bounds.width - frameWidth) / 2;
            panel.bounds.width = frameWidth;
            panel.bounds.height = height;
            panel.setPosition(panel.bounds.origin.x + shift, panel.bounds.origin.y);
        }

        super.paint(g);
        FrameSet icon = null;
        SlidingPanel self = this;
        // Icons are drawn above the paddle, raised by its height divided by Config.scale.
        int iconY = self.getScreenY() - self.bounds.height / Config.scale;
        if ((self.flags & 4)==4) {
            icon = BrickGame.signalSprite;
            icon.paintFrame(g, self.toScreenX(self.bounds.getX()) - icon.getWidth() / 2, iconY, icon.getFrame());
            icon.nextFrame();
        }

        if ((self.flags & 1)==1) {
            icon = BrickGame.stickSprite;
            icon.paintFrame(g, self.toScreenX(self.bounds.getX()) - icon.getWidth() / 2, iconY, icon.getFrame());
            icon.nextFrame();
        }

        // Flag 2 draws an icon at each end; its animation advances only when gunFired is set, and
        // the flag is then consumed.
        if ((self.flags & 2)==2) {
            icon = BrickGame.gunSprite;
            icon.paintFrame(g, self.getScreenX(), iconY, icon.getFrame());
            icon.paintFrame(g, self.toScreenX(self.bounds.getRight()) - icon.getWidth(), iconY, icon.getFrame());
            if (self.gunFired) {
                icon.nextFrame();
                self.gunFired = false;
            }
        }

        this.drawBounds(g);
    }
}
