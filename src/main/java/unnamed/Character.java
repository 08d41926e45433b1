/*
 * Base for a sprite that walks on a map and is drawn as a scene layer. Held keys go through
 * pressSlot, which picks the walking animation, and then the subclass's moveToSlot. stepBlocked
 * takes one step and undoes it when the subclass's isBlocked reports a hit. approach walks towards
 * a target the same way, x first. Drawing needs updateBounds to have marked the sprite as inside
 * the camera region that frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.GameScreen;

public abstract class Character extends FrameSprite implements Actor, GameScreen {

    public int moveSpeed;
    MapScreen map;
    /**
     * Facing code 4 to 7 as setDirection reads it; starts at 4.
     */
    private byte direction;
    /**
     * Pixels per step in the try-move methods; 5 by default and 0 after arrival.
     */
    int moveStep;
    public int state;
    public int stepCount;
    public int stepIndex;
    public boolean moving;
    public boolean rawCoords;
    /**
     * One row per state, the four movement slots. Column 0 chooses how setState uses columns 1 and
     * 2: 0 plays them as sequences, 1 shows them as frames.
     */
    private int[][] stateTable;
    /**
     * 0 marks the slot being held and -1 every other; slots 0 to 3 are movement and slot 4 the
     * idle key.
     */
    private int[] keyHeld;
    private FrameSprite faceSprite;
    protected boolean showFace;
    private boolean collisionEnabled;
    /**
     * Set by updateBounds; render draws nothing while it is false.
     */
    private boolean inView;
    /**
     * Latches true in approach; only setArrived(false) lets approach move again.
     */
    private boolean arrived;

    Character(final MapScreen map, final byte[] data, final Image image) {
        super(data, image);
        this.direction = 4;
        this.moveStep = 5;
        this.keyHeld = new int[]{-1, -1, -1, -1, -1};
        this.faceSprite = null;
        this.collisionEnabled = true;
        this.map = map;
        // Each character keeps its own state table. Column 0 is 0, so columns 1 and 2 pick an
        // animation sequence.
        this.stateTable = new int[][]{{0, 0, 1}, {0, 2, 3}, {0, 4, 5}, {0, 6, 7}};
    }

    Character(final MapScreen map, final Image image, final int sx, final int sy) {
        super(image, sx, sy);
        this.direction = 4;
        this.moveStep = 5;
        this.keyHeld = new int[]{-1, -1, -1, -1, -1};
        this.faceSprite = null;
        this.collisionEnabled = true;
        // Every row is in frame mode with -1 cells, so setState only records the state and never
        // changes the frame.
        this.stateTable = new int[][]{{1, -1, -1}, {1, -1, -1}, {1, -1, -1}, {1, -1, -1}};
        this.map = map;
    }

    public final FrameSprite getSprite() {
        return this;
    }

    public final void setState(final int state, final byte offset) {
        // State indexes the four table rows and offset picks column 1 or 2. With the first table,
        // setState(2, 2) plays sequence 5 and setState(2, 1) plays sequence 4.
        this.state = state;
        if (this.stateTable[state][0] == 0) { super.setSequence(this.stateTable[state][offset]);
        return; }
        if (this.stateTable[state][1] == 1 && this.stateTable[state][1] != -1) { super.setFrame(this.stateTable[state][offset]);
        return; }
    }

    public final void activate() {
        this.enabled = true;
        this.setVisible(true);
    }

    public final void deactivate() {
        this.enabled = false;
        this.setVisible(false);
    }

    public final byte getDirection() {
        return this.direction;
    }

    public final void setDirection(final byte dir) {
        // 4 and 7 switch to column 1 of the current state, 5 to column 2, and 6 to column 1 with
        // face 0 shown. Every value except 6 hides the face, and values outside 4 to 7 leave the
        // animation alone.
        this.direction = dir;
        switch (dir) {
            case 4: { setState(this.state, (byte)1);
            break; }

            case 5: { setState(this.state, (byte)2);
            break; }
            case 6: { setState(this.state, (byte)1); this.setFace(true, 0); return; }

            case 7: { setState(this.state, (byte)1); break; }

        }
        this.setFace(false, 0);
    }

    private void pressSlot(final int slot) {
        // Acts only on the first frame of a hold: the slot is marked held, the others are cleared,
        // and the state ends on its column-2 animation because setDirection(5) applies it again
        // with offset 2. Later held frames skip this, so the animation runs on instead of
        // restarting.
        if (this.keyHeld[slot] != 0) {
            this.clearOtherSlots(slot);
            this.keyHeld[slot] = 0;
            this.setState(slot, (byte)1);
            this.setDirection((byte)5);
        }
    }

    private final void clearOtherSlots(final int keepSlot) {
        for (int i = 0; i < this.keyHeld.length; ++i) {
            if (i != keepSlot) {
                this.keyHeld[i] = -1;
            }
        }
    }

    public void drawFace(final Graphics g) {
        // The face is drawn at the head point minus the camera position, giving screen space, and
        // advances one frame per draw.
        if (this.showFace && this.faceSprite != null) {
            this.faceSprite.stepForward();
            this.faceSprite.setPosition(this.getHeadX() - Game.camera.getX(), this.getHeadY() - Game.camera.getY());
            this.faceSprite.render(g);
        }
    }

    /**
     * With rawCoords the head is the sprite's mid x and top edge; otherwise x, and y minus the
     * height.
     */
    public final int getHeadX() { return this.rawCoords ? super.getMidX() : this.x; }

    public final int getHeadY() { return this.rawCoords ? super.getTopEdge() : (super.getY() - super.getHeight()); }

    public abstract void moveToSlot(final int dir);

    abstract void onUpdate();

    @Override
    public final void update() {
        // A disabled character runs no per-frame logic; activate and deactivate switch this along
        // with visibility.
        if (!this.enabled) { return; }
        this.onUpdate();
    }

    public final boolean onKeyHeld(final int keyCode) {
        if (!this.enabled) return false;
        // Held keys 14, 13, 15 and 16 map to slots 0 to 3 (down, up, left, right, as stepBlocked
        // and approach use them); -2 picks idle slot 4, which turns to facing 4 without moving.
        // The result is always false.
        switch (keyCode) {
            case -2: {
                if (this.keyHeld[4] != 0) {
                    this.clearOtherSlots(4);
                    this.keyHeld[4] = 0;
                    this.setDirection((byte)4);
                    break;
                }
                break;
            }

            case 14: {
                this.pressSlot(0);
                this.moveToSlot(0);
                break;
            }

            case 15: {
                this.pressSlot(2);
                this.moveToSlot(2);
                break;
            }

            case 16: {
                this.pressSlot(3);
                this.moveToSlot(3);
                break;
            }

            case 13: {
                this.pressSlot(1);
                this.moveToSlot(1);
                break;
            }
        }
        return false;
    }

    private final boolean tryMoveDown(final int bottomY) {
        // Steps down unless the frame bottom has reached the map height, and undoes a blocked
        // step; true means the step was refused either way. With collision off, steps are never
        // undone.
        if (bottomY < this.map.getMapHeight()) { this.translate(0, this.moveStep);
        if (this.isBlocked() && this.collisionEnabled) {
            this.translate(0, -this.moveStep);
            return true;
        }
        return false; }
        return true;
    }

    private final boolean tryMoveUp(final int topY) {
        // Same as tryMoveDown, refusing once the frame top is 10 or less.
        if (topY > 10) { this.translate(0, -this.moveStep);
        if (this.isBlocked() && this.collisionEnabled) {
            this.translate(0, this.moveStep);
            return true;
        }
        return false; }
        return true;
    }

    private final boolean tryMoveLeft(final int leftX) {
        // Same as tryMoveDown, refusing once the frame's left edge is 0 or less.
        if (leftX > 0) { this.translate(-this.moveStep, 0);
        if (this.isBlocked() && this.collisionEnabled) {
            this.translate(this.moveStep, 0);
            return true;
        }
        return false; }
        return true;
    }

    /**
     * At the right edge the sprite snaps so its frame's right side sits on the map width, instead
     * of stepping. The blocked check still runs after the snap, and a blocked snap goes back to
     * where the sprite stood.
     */
    private final boolean tryMoveRight(final int rightX) {
        // n is the gap from x to the frame's right edge: with x 114, right edge 124 and map width
        // 120, n is 10 and x snaps to 110, so the edge lands on 120.
        final int ul = this.getFrameLeft(0) + this.getFrameWidth(0);
        final int n = ul - this.x;
        final int oldX = this.x;
        if (rightX >= this.map.getMapWidth()) { this.setPosition(this.map.getMapWidth() - n, super.getY()); }
        else { this.translate(this.moveStep, 0); }
        if (this.isBlocked() && this.collisionEnabled) {
            this.translate(oldX - this.x, 0);
            return true;
        }
        return false;
    }

    /**
     * Takes one step in dir and returns true when it was refused. Directions: 0 down, 1 up, 2 left,
     * 3 right. Any other value returns false, which means not blocked.
     */
    final boolean stepBlocked(final int dir) {
        switch (dir) {
            // Each case passes the frame edge it moves towards, measured on frame 0.
            case 0: { return this.tryMoveDown(this.getFrameTop(0) + this.getFrameHeight(0));
            }
            case 1: { return this.tryMoveUp(this.getFrameTop(0));
            }
            case 2: { return this.tryMoveLeft(this.getFrameLeft(0));
            }
            case 3: { return this.tryMoveRight(this.getFrameLeft(0) + this.getFrameWidth(0));
            }
            default: { return false;
            }
        }
    }

    abstract boolean isBlocked();

    public final void setFace(final boolean visible, final int faceIndex) {
        // The face sprite is built on first use and kept; hiding leaves the sprite and its
        // sequence in place.
        this.showFace = visible;
        if (this.showFace) {
            if (this.faceSprite == null) {
                this.faceSprite = new FrameSprite(GameUtil.loadDataCached("/res/npc/head/face.sprite"), GameUtil.loadImage("/res/npc/head/face.png"));
            }
            this.faceSprite.setSequence(faceIndex);
        }
    }

    public final void setCollision(final boolean enabled) {
        this.collisionEnabled = enabled;
    }

    public final void setMoveStep(final int step) {
        this.moveStep = step;
    }

    public final boolean isShowingFace() {
        return this.showFace;
    }

    @Override
    public final byte getType() {
        return 1;
    }

    @Override
    public int getLevel() {
        return 1;
    }

    @Override
    public boolean isShown() { return super.visible; }

    @Override
    public void reset() {}

    @Override
    public final void updateBounds(final Camera clipRegion) {
        // Has to run before render each frame, because render skips the character while inView is
        // false.
        if (!super.visible) { this.inView = false;
        return; }
        final int left = super.getBoundsLeft();
        final int top = super.getBoundsTop();
        final int width = super.getWidth();
        final int height = super.getHeight();
        this.inView = GameUtil.regionIntersects(clipRegion.getRegion(), left, top, width, height);
    }

    public final boolean approach(final int[] target) {
        // target holds x, y and a tolerance. x is closed first and y only once x is within
        // tolerance, one moveToSlot per call. Example: x 100 and target {140, 50, 4} gives state 3
        // and a step right. On arrival the character faces 4 and later calls return true at once.
        if (this.arrived) { return true; }
        if (Math.abs(this.x - target[0]) > target[2]) {
            if (this.x < target[0]) {
                this.setState(3, (byte)2);
                this.moveToSlot(3);
            }
            else {
                this.setState(2, (byte)2);
                this.moveToSlot(2);
            }
            return false;
        }
        if (Math.abs(super.getY() - target[1]) > target[2]) {
            if (super.getY() < target[1]) {
                this.setState(0, (byte)2);
                this.moveToSlot(0);
            }
            else {
                this.setState(1, (byte)2);
                this.moveToSlot(1);
            }
            return false;
        }
        if (Math.abs(this.x - target[0]) <= target[2] && Math.abs(super.getY() - target[1]) <= target[2]) {
            this.setArrived(true);
            this.setDirection((byte)4);
            return true;
        }
        return false;
    }

    public final void setArrived(final boolean arrived) {
        // Arrival stops stepping and turns collision on. Clearing it turns collision off and
        // leaves moveStep at 0, so setMoveStep is needed before walking again.
        this.arrived = arrived;
        if (this.arrived) { this.moveStep = 0; }
        this.collisionEnabled = this.arrived;
    }

    public final void render(final Graphics graphics) {
        // A hidden sprite or one outside the view is neither stepped nor drawn.
        if (!super.visible || !this.inView) { return; }
        // Animation advances only for drawn characters, and the face is painted before the body.
        this.stepForward();
        this.drawFace(graphics);
        super.render(graphics);
    }

}
