/*
 * Loads an animation from a packed binary stream into flat short tables (image regions, frames
 * built from parts, boxes and points, and sequences of frames), or treats one image as a uniform
 * grid of equal cells. The type field picks the mode, and most methods branch on it before reading
 * those tables. Playback moves frameIndex, and for grids sequencePos, through nextFrame or
 * previousFrame, either on every call or once a per-entry delay has passed. Drawing walks the
 * current frame's parts and combines each part's own transform with the sequence transform.
 * Collision and bounds queries read box rectangles or frame header values and add the sprite
 * position.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Parsed sprites keep one transform per sequence and compute it into each part when drawing; grid
 * sprites keep a single transform field and draw the cell at frameIndex.
 */
public class FrameSprite extends Widget {
    /**
     * Indexed as [part transform][sequence transform] in drawParts; the result replaces the
     * transform passed to drawRegion, so both indices and every entry stay in the range 0 to 7
     * that setTransform checks.
     */
    private static int[][] TRANSFORM_TABLE = {
            {0, 1, 2, 3, 4, 5, 6, 7},
            {1, 0, 3, 2, 5, 4, 7, 6},
            {2, 3, 0, 1, 6, 7, 4, 5},
            {3, 2, 1, 0, 7, 6, 5, 4},
            {4, 6, 5, 7, 0, 2, 1, 3},
            {5, 7, 4, 6, 1, 3, 0, 2},
            {6, 4, 7, 5, 2, 0, 3, 1},
            {7, 5, 6, 4, 3, 1, 2, 0}
    };
    /**
     * Parsed layout per sequence: [0] array length, [1] entry count, [2] entry type, [3]
     * transform, then the entries. Grid sprites use three slots instead: 0 as a play order, 1 as
     * per-position delays, 2 as a box override.
     */
    private short[][] sequences;
    private int sequenceCount;
    /**
     * Per frame: [0] length, [1] part count, [2] box count, [3] point count, [4] top, [5] bottom,
     * [6] left, [7] right, then 4 shorts per part, 4 per box and 2 per point.
     */
    private short[][] frames;
    private int frameCount;
    /**
     * Four shorts per region, source x, y, width and height in the image; a region id r starts at
     * index r*4.
     */
    private short[] regions;
    private int  sequenceIndex;
    /**
     * For parsed sprites a position inside the current sequence, mapped to a frames index by
     * getCurrentFrame; for grids the cell index drawn by render.
     */
    private int  frameIndex;
    private Image  image;
    /**
     * Time of the last step or timer start in milliseconds, compared with the entry delay in
     * advance.
     */
    private long lastTime;
    private boolean timerRunning;
    private boolean paused;
    private boolean disposed;
    /**
     * 1 draws the number given to setNumber at each part, 2 draws grid cell `cell` at each part,
     * and any other value draws the part's image region.
     */
    public int drawMode;
    private int number;
    private byte  type = 0; // 0 = parsed frame data, 1 = uniform grid
    private int cell;
    private int transform;
    private int offsetX;
    private int offsetY;
    /**
     * Position in a grid sprite's play order in sequences[0]; frameIndex is then read from that
     * position.
     */
    private int sequencePos;
    private int anchor = 20;
    public boolean flipped;


    /**
     * Reads an int and two bytes that are not kept, then the region, frame and sequence tables in
     * that order; on any exception the stack trace is printed and the object stays partly filled
     * with visible left false.
     */
    public FrameSprite(byte[] data, Image img) {
        if (data == null) return;
        try {
            DataInputStream stream;
            (stream = GameUtil.openDataStream(data)).readInt();
            stream.readByte();
            stream.readByte();
            short regionCount = (short)stream.readInt();
            int idx;
            int r;
            // Without an image the region records are still read so the stream stays aligned, but
            // regions stays null and drawParts falls back to its default region.
            if (img != null) {
                this.image = img;
                idx = 0;
                this.regions = new short[regionCount << 2];
                for (r = 0; r < regionCount; ++r) {
                    this.regions[idx] = stream.readShort();
                    this.regions[idx + 1] = stream.readShort();
                    this.regions[idx + 2] = stream.readShort();
                    this.regions[idx + 3] = stream.readShort();
                    idx += 4;
                }
            } else {
                for (r = 0; r < regionCount; ++r) {
                    stream.readShort();
                    stream.readShort();
                    stream.readShort();
                    stream.readShort();
                }
            }

            this.frameCount = (byte)stream.readInt();
            this.frames = new short[this.frameCount][];

            for (r = 0; r < this.frameCount; ++r) {
                short partCount = (short)stream.readInt();
                short boxCount = (short)stream.readInt();
                short pointCount = (short)stream.readInt();
                // Header of 8 plus the records; for 2 parts, 1 box and 3 points that is 8 + 8 + 4
                // + 6 = 26 shorts.
                short totalSize = (short)(8 + (partCount << 2) + (boxCount << 2) + (pointCount << 1));
                this.frames[r] = new short[totalSize];
                this.frames[r][0] = totalSize;
                this.frames[r][1] = partCount;
                this.frames[r][2] = boxCount;
                this.frames[r][3] = pointCount;
                // Bounds of the frame as read by getBoundsTop, getHeight, getBoundsLeft and
                // getWidth: top, bottom, left, right.
                this.frames[r][4] = stream.readShort();
                this.frames[r][5] = stream.readShort();
                this.frames[r][6] = stream.readShort();
                this.frames[r][7] = stream.readShort();
                int offset = 8;

                int e;
                for(e = 0; e < partCount; ++e) {
                    // Part record: region id, x and y offsets from the sprite origin, and the
                    // part's own transform.
                    this.frames[r][offset + 0] = stream.readShort();
                    this.frames[r][offset + 1] = stream.readShort();
                    this.frames[r][offset + 2] = stream.readShort();
                    this.frames[r][offset + 3] = stream.readShort();
                    offset += 4;
                }

                for(e = 0; e < boxCount; ++e) {
                    // Box record: x and y offsets, width and height, located by getBoxX and its
                    // siblings.
                    this.frames[r][offset + 0] = stream.readShort();
                    this.frames[r][offset + 1] = stream.readShort();
                    this.frames[r][offset + 2] = stream.readShort();
                    this.frames[r][offset + 3] = stream.readShort();
                    offset += 4;
                }

                for(e = 0; e < pointCount; ++e) {
                    this.frames[r][offset + 0] = stream.readShort();
                    this.frames[r][offset + 1] = stream.readShort();
                    offset += 2;
                }
            }

            this.sequenceCount = (byte)stream.readInt();
            this.sequences = new short[this.sequenceCount][];

            for (int s = 0; s < this.sequenceCount; ++s) {
                byte entryCount = (byte)stream.readInt();
                byte type = stream.readByte();
                short size;
                // Type 1 entries take three slots each, so 5 entries give 4 + 15 = 19 shorts;
                // other types take one slot each, so 5 entries give 9.
                if (type == 1) {
                    size = (short)(4 + entryCount * 3);
                } else {
                    size = (short)(entryCount + 4);
                }

                this.sequences[s] = new short[size];
                this.sequences[s][0] = size;
                this.sequences[s][1] = entryCount;
                this.sequences[s][2] = type;
                // The sequence transform, later read by getTransform and changed by setTransform
                // or flip.
                this.sequences[s][3] = (byte)stream.readInt();
                int p = 4;
                int k;
                if (type == 1) {
                    for(k = 0; k < entryCount; ++k) {
                        // Frame index and a delay value; the third slot of each entry is not read
                        // from the stream and stays 0, yet advance adds it into the delay.
                        this.sequences[s][p] = stream.readShort();
                        this.sequences[s][p + 1] = stream.readShort();
                        p += 3;
                    }
                } else {
                    for(k = 0; k < entryCount; ++k) {
                        // Plain entries hold only a frame index, narrowed to a byte.
                        this.sequences[s][p] = (byte)stream.readShort();
                        ++p;
                    }
                }
            }

            // Set only once every table has been read, so a stream that fails part way leaves the
            // sprite hidden.
            this.visible = true;
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FrameSprite(byte[] data, Image img, int mode) {
        this(data, img);
        // The mode argument is ignored; drawMode is always set to 1, which draws every part
        // as the number given to setNumber.
        this.drawMode = 1;
    }

    /**
     * Used only when drawMode is 1, as the value drawn at each part.
     */
    public final void setNumber(int number) {
        this.number = number;
    }


    /**
     * Leaves every table null; a setter such as setSheet must supply data before most methods can
     * be called.
     */
    public FrameSprite() {
    }


    // copy constructor
    public FrameSprite(FrameSprite other) {
        this.sequenceCount = other.sequenceCount;
        this.frameCount = other.frameCount;
        // Regions, frames and image are shared with the source; only the sequence arrays are
        // copied, because setTransform and flip write into sequence slot 3. A grid sprite's
        // three slots are copied as they are, empty ones staying null.
        this.regions = other.regions;
        this.frames = other.frames;
        this.image = other.image;
        // The source must have a sequences array; one built by the empty constructor has none, and
        // reading its length throws NullPointerException.
        this.sequences = new short[other.sequences.length][];

        for(int s = 0; s < this.sequences.length; ++s) {
            if (other.sequences[s] == null) continue;
            short size = (short)other.sequences[s].length;
            this.sequences[s] = new short[size];
            System.arraycopy(other.sequences[s], 0, this.sequences[s], 0, size);
        }

        this.sequenceIndex = other.sequenceIndex;
        this.frameIndex = other.frameIndex;
        this.x = other.x;
        this.type = other.type;
        this.y = other.y;
        this.visible = other.visible;
        this.enabled = other.enabled;
        this.width = other.width;
        this.height = other.height;
        this.disposed = other.disposed;
        this.drawMode = other.drawMode;
        this.number = other.number;
        this.lastTime = other.lastTime;
        this.timerRunning = other.timerRunning;
        this.paused = other.paused;
        this.transform = other.transform;
        this.cell = other.cell;
        this.offsetX = other.offsetX;
        this.offsetY = other.offsetY;
        this.anchor = other.anchor;
        this.sequencePos = other.sequencePos;
    }

    // uniform grid of frames constructor
    public FrameSprite(Image image, int width, int height) {
        // Grid mode: width and height are the cell size, and frames and regions stay null.
        this.type = 1;
        this.image = image;
        this.width = width;
        this.height = height;

        // Whole cells only; a 64x32 image with 16x16 cells gives 4 * 2 = 8, and a partial column
        // or row is dropped.
        this.frameCount = image.getWidth() / this.width * (image.getHeight() / this.height);
        // All three slots start null, so playback steps through cells in order, without delays,
        // and boxes use x, y, width and height.
        this.sequences = new short[3][];
    }

    public final void setImage(Image image) {
        this.image = image;

        try {
            // A zero cell size throws ArithmeticException here and is swallowed, leaving
            // frameCount unchanged while the image is still replaced.
            this.frameCount = image.getWidth() / this.width * (image.getHeight() / this.height);
        } catch (Exception ex) {
        }

    }

    /**
     * Unlike setImage, frameCount is not recomputed; cell is what drawMode 2 draws at each part.
     */
    public final void setSheet(Image image, int width, int height, int cell) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.cell = cell;
    }

    private final boolean isPlaying() {
        if (!this.paused) {
            return true;
        }

        return false;
    }

    /**
     * Ignored for grid sprites. Choosing the same sequence keeps the current position; a new one
     * restarts at entry 0 and restarts the timer.
     */
    public final void setSequence(int seq) {
        if (this.type == 0) {
            if (!this.disposed) {
                if (seq < 0 || seq >= this.sequenceCount) {
                    throw new IndexOutOfBoundsException();
                }

                if (seq != this.sequenceIndex) {
                    this.sequenceIndex = seq;
                    this.frameIndex = 0;
                    this.timerRunning = false;
                }

            }
        }
    }

    public final int getSequence() {
        return this.sequenceIndex;
    }

    /**
     * The valid range comes from getFrameCount, so for a parsed sprite the argument is a position
     * in the current sequence, not a frames index. sequencePos is reset to 0 in either mode.
     */
    public final void setFrame(int frame) {
        if (frame >= 0 && frame < this.getFrameCount()) {
            this.frameIndex = frame;
            this.sequencePos = 0;
            this.timerRunning = false;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public final int getFrame() {
        return this.frameIndex;
    }

    public final void setTransform(int t) {
        if (!this.disposed) {
            if (t < 0 || t > 7) {
                throw new IllegalArgumentException();
            }

            if (this.type != 0) {
                this.transform = t;
            } else {
                // Stored in the current sequence only, so other sequences keep their own transform
                // when setSequence switches to them.
                this.sequences[this.sequenceIndex][3] = (short)t;
            }

        }
    }

    public final void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final int getTransform() {
        // A grid sprite keeps its own transform; a parsed sprite keeps one per sequence in slot 3.
        return this.disposed ? 0 : this.type != 0 ? this.transform : this.sequences[this.sequenceIndex][3];
    }

    /**
     * Wraps with modulo: with 4 frames, position 3 goes to 0. A count of 0 makes the modulo throw
     * ArithmeticException.
     */
    public void nextFrame() {
        if (this.type == 0 || this.sequences[0] == null) {
            this.frameIndex = (this.frameIndex + 1) % this.getFrameCount();
            this.timerRunning = false;
        } else {
            // Walks the play order, so sequences[0] needs at least frameCount entries for every
            // position reached here.
            this.sequencePos = (this.sequencePos + 1) % this.getFrameCount();
            this.frameIndex = this.sequences[0][this.sequencePos];
            this.timerRunning = false;
        }
    }

    /**
     * Wraps the other way: from position 0 it goes to the last position, getFrameCount() - 1.
     */
    private void previousFrame() {
        if (!this.disposed) {
            if (this.type != 0 && this.sequences[0] != null) {
                if (this.sequencePos == 0) {
                    this.sequencePos = this.getFrameCount() - 1;
                } else {
                    --this.sequencePos;
                }

                this.frameIndex = this.sequences[0][this.sequencePos];
                this.timerRunning = false;
            } else {
                if (this.frameIndex == 0) {
                    this.frameIndex = this.getFrameCount() - 1;
                } else {
                    --this.frameIndex;
                }

                this.timerRunning = false;
            }
        }
    }

    /**
     * With delays, the first call only arms the timer. A step happens once now - lastTime reaches
     * the delay: with delay 100 armed at 1000, a call at 1099 does nothing and one at 1100 steps.
     * Without delays every call steps.
     */
    private final void advance(long now, int dir) {
        if (this.isPlaying()) {
            if (!this.disposed) {
                if (this.usesSequenceTable()) {
                    // nextFrame and previousFrame clear timerRunning, so the call after a step
                    // re-arms lastTime to its own time; after a step at 1100, a call at 1130 makes
                    // the next step wait until 1230.
                    if (!this.timerRunning) {
                        this.timerRunning = true;
                        this.lastTime = now;
                    }

                    int delay;
                    if (this.type != 0) {
                        delay = this.sequences[1][this.sequencePos];
                    } else {
                        // Sum of the second and third slots of the current entry; for frameIndex 2
                        // that reads slots 11 and 12.
                        delay = this.sequences[this.sequenceIndex][4 + this.frameIndex * 3 + 1] + this.sequences[this.sequenceIndex][4 + this.frameIndex * 3 + 2];
                    }

                    if (now - this.lastTime >= delay) {
                        if (dir == 0) {
                            this.nextFrame();
                        } else {
                            this.previousFrame();
                        }

                        this.lastTime = now;
                    }
                } else {
                    if (dir == 0) {
                        this.nextFrame();
                    } else {
                        this.previousFrame();
                    }

                }
            }
        }
    }

    /**
     * Uses forward direction 0 with the wall clock; stepBackward passes 1 for the reverse step.
     */
    public final void stepForward() {
        if (this.isPlaying()) {
            if (!this.disposed) {
                this.advance(System.currentTimeMillis(), 0);
            }
        }
    }

    public final void stepBackward() {
        if (this.isPlaying()) {
            if (!this.disposed) {
                this.advance(System.currentTimeMillis(), 1);
            }
        }
    }

    /**
     * Returns -1 for grid sprites, which callers such as getCenterX use to fall back to x. Type 1
     * entries sit at 4 + idx*3, plain entries at 4 + idx.
     */
    private final int getSequenceEntry(int seq, int idx) {
        if (this.type != 0) {
            return -1;
        } else if (this.disposed) {
            return 0;
        } else {
            return this.usesSequenceTable() ? this.sequences[seq][4 + idx * 3] : this.sequences[seq][idx + 4];
        }
    }

    /**
     * Maps the current position through the current sequence to a frames index; position 2 reads
     * slot 10 in a type 1 sequence and slot 6 in a plain one.
     */
    private final int getCurrentFrame() {
        if (this.type != 0) {
            return -1;
        } else if (this.disposed) {
            return -1;
        } else {
            return this.usesSequenceTable() ? this.sequences[this.sequenceIndex][4 + this.frameIndex * 3] : this.sequences[this.sequenceIndex][4 + this.frameIndex];
        }
    }



    /**
     * For a parsed sprite this is the entry count of the current sequence, so it changes with
     * setSequence; for a grid it is the cell count.
     */
    public final int getFrameCount() {
        return this.type == 0 && !this.disposed ? this.sequences[this.sequenceIndex][1] : this.frameCount;
    }

    /**
     * Grid sprites are timed only when a delay array sits in slot 1; parsed sequences are timed
     * when their entry type is 1.
     */
    private final boolean usesSequenceTable() {
        if (this.type != 0) {
            return this.sequences[1] != null;
        }
        return this.sequences[this.sequenceIndex][2] == 1;
    }

    private final int getBoxX(int frame, int box) {
        if (this.disposed) return 0;
        // The box index is checked against the box count (header slot 2), and the offset skips
        // the part records to reach the box rectangles.
        if (box < 0 || box >= this.frames[frame][2]) return 0;
        int idx = 8 + (this.frames[frame][1] << 2) + (box << 2);
        return this.frames[frame][idx] + this.x;
    }

    private final int getBoxY(int frame, int box) {
        if (this.disposed) return 0;
        if (box < 0 || box >= this.frames[frame][2]) return 0;
        // Same offset as getBoxX plus one; width and height follow at plus two and plus three, so
        // with 2 parts box 1 spans slots 20 to 23.
        int idx = 8 + (this.frames[frame][1] << 2) + (box << 2) + 1;
        return this.frames[frame][idx] + this.y;
    }

    private final int getBoxWidth(int frame, int box) {
        if (this.disposed) return 0;
        if (box < 0 || box >= this.frames[frame][2]) return 0;
        int idx = 8 + (this.frames[frame][1] << 2) + (box << 2) + 2;
        return this.frames[frame][idx];
    }

    private final int getBoxHeight(int frame, int box) {
        if (this.disposed) return 0;
        if (box < 0 || box >= this.frames[frame][2]) return 0;
        int idx = 8 + (this.frames[frame][1] << 2) + (box << 2) + 3;
        return this.frames[frame][idx];
    }

    /**
     * Only width and height from the arguments are kept; getFrameLeft and the other edge getters
     * read this array for grid sprites.
     */
    public final void setOverride(int left, int top, int w, int h) {
        if (this.disposed) return;
        // the left offset is always stored as 0
        short[] override = new short[]{0, (short)top, (short)w, (short)h};
        this.sequences[2] = override;
    }

    /**
     * Grid sprites use the override box or their own position; parsed sprites use the given box of
     * the current frame, and an out-of-range box gives 0.
     */
    public final int getFrameLeft(int box) {
        if (this.disposed) return 0;
        if (this.type != 0) {
            if (this.sequences[2] != null) {
                return this.sequences[2][0] + this.x;
            }
            return this.x;
        }
        return getBoxX(getCurrentFrame(), box);
    }


    /**
     * The sequence and entry arguments are not read: parsed sprites always measure box 0 of the
     * first entry of sequence 0.
     */
    public final int getLeft(int sequence, int entry) {
        if (this.disposed) return 0;
        if (this.type != 0) {
            if (this.sequences[2] != null) {
                return this.sequences[2][0] + this.x;
            }
            return this.x;
        }
        return getBoxX(getSequenceEntry(0, 0), 0);
    }

    public final int getFrameTop(int box) {
        if (this.disposed) return 0;
        if (this.type != 0) {
            if (this.sequences[2] != null) {
                return this.sequences[2][1] + this.y;
            }
            return this.y;
        }
        return getBoxY(getCurrentFrame(), box);
    }

    public final int getTop(int sequence, int entry) {
        if (this.disposed) return 0;
        if (this.type != 0) {
            if (this.sequences[2] != null) {
                return this.sequences[2][1] + this.y;
            }
            return this.y;
        }
        return getBoxY(getSequenceEntry(0, 0), 0);
    }

    /**
     * Grid sprites without an override report their cell width.
     */
    public final int getFrameWidth(int box) {
        if (this.disposed) return 0;
        if (this.type != 0) {
            if (this.sequences[2] != null) {
                return this.sequences[2][2];
            }
            return this.width;
        }
        return getBoxWidth(getCurrentFrame(), box);
    }

    public final int getWidth(int sequence, int entry) {
        if (this.disposed) return 0;
        if (this.type != 0) {
            if (this.sequences[2] != null) {
                return this.sequences[2][2];
            }
            return this.width;
        }
        return getBoxWidth(getSequenceEntry(0, 0), 0);
    }

    public final int getFrameHeight(int box) {
        if (this.disposed) {
            return 0;
        } else if (this.type != 0) {
            if (this.sequences[2] != null) {
                return this.sequences[2][3];
            }

            return this.height;
        } else {
            return getBoxHeight(this.getCurrentFrame(), box);
        }
    }

    /**
     * Grid sprites count as one box, so collidesWith can always test them.
     */
    private int getBoxCount() {
        return this.type == 0 && !this.disposed ? this.frames[getCurrentFrame()][2] : 1;
    }

    // the other sprite is always tested with its first box
    public final boolean intersects(FrameSprite other, int otherBox, int box, int mode) {
        // The other sprite is checked for visibility while this one is checked for enabled;
        // otherBox and mode are not read.
        if (!other.visible) return false;
        if (other.disposed) return false;

        int otherX = other.getFrameLeft(0);
        int otherY = other.getFrameTop(0);
        int otherW = other.getFrameWidth(0);
        int otherH = other.getFrameHeight(0);

        if (!this.enabled) return false;
        if (this.disposed) return false;

        int thisX = this.getFrameLeft(box);
        int thisY = this.getFrameTop(box);
        int thisW = this.getFrameWidth(box);
        int thisH = this.getFrameHeight(box);

        // Both rectangles are in world coordinates, since every edge getter adds the sprite
        // position.
        return GameUtil.rectsIntersect(thisX, thisY, thisW, thisH, otherX, otherY, otherW, otherH);
    }

    /**
     * A parsed frame with no boxes never collides; otherwise box 0 of this sprite is tested
     * against box 0 of the other.
     */
    public final boolean collidesWith(FrameSprite other) {
        if (this.getBoxCount() != 0 && other.getBoxCount() != 0) {
            return this.intersects(other, 0, 0, 1);
        }
        return false;
    }

    /**
     * Uses the current frame's header bounds: with top -10, bottom 20 and y 100, the top is 90,
     * the height 30 and the result 105.
     */
    public final int getCenterY() {
        if (this.disposed) return 0;

        int frame = this.getCurrentFrame();

        int top;
        if (frame == -1) {
            top = y;
        } else {
            top = this.getBoundsTop();
        }

        return top + (this.getHeight() >> 1);
    }

    public final int getCenterX() {
        if (this.disposed) return 0;

        // Uses entry 0 of sequence 0 rather than the current frame; getSequenceEntry returns -1 for
        // grid sprites, which have no frames array, so they measure from x.
        int frame = this.getSequenceEntry(0, 0);

        int left;
        if (frame == -1) {
            left = x;
        } else {
            left = getEntryLeft(0, 0);
        }

        // The width comes from the same first entry, so the result is that frame's horizontal
        // middle.
        return left + (this.getRenderWidth(0, 0) >> 1);
    }

    /**
     * The current frame only decides between grid and parsed; the top and height come from entry 0
     * of sequence 0.
     */
    public final int getMidY() {
        if (this.disposed) return 0;

        int frame = this.getCurrentFrame();

        int top;
        if (frame == -1) {
            top = y;
        } else {
            top = this.getEntryTop(0, 0);
        }

        return top + (this.getRenderHeight(0, 0) >> 1);
    }

    public final void translate(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    /**
     * Measured from box 0 of the first entry of sequence 0, not from the frame bounds.
     */
    public final int getMidX() {
        return this.getLeft(0, 0) + this.getWidth(0, 0) / 2;
    }

    public final int getTopEdge() {
        return this.getTop(0, 0);
    }

    /**
     * Grid sprites and disposed parsed sprites fall back to y here and to x in getBoundsLeft.
     */
    public final int getBoundsTop() {
        if (this.type != 0) return this.y;
        if (this.disposed) return this.y;
        return this.frames[getCurrentFrame()][4] + this.y;
    }

    public final int getBoundsLeft() {
        if (this.type != 0) return this.x;
        if (this.disposed) return this.x;
        return this.frames[getCurrentFrame()][6] + this.x;
    }

    /**
     * The x terms cancel, so this is right minus left from the frame header: left -8 and right 8
     * give 16.
     */
    public final int getWidth() {
        if (this.type != 0) return this.width;
        if (this.disposed) return this.width;
        return (this.frames[getCurrentFrame()][7] + this.x) - getBoundsLeft();
    }

    public final int getHeight() {
        if (this.type != 0) return this.height;
        if (this.disposed) return this.height;
        return (this.frames[getCurrentFrame()][5] + this.y) - getBoundsTop();
    }

    private final int getEntryTop(int sequence, int entry) {
        return this.frames[this.getSequenceEntry(sequence, entry)][4] + this.y;
    }

    private final int getEntryLeft(int sequence, int entry) {
        return this.frames[this.getSequenceEntry(sequence, entry)][6] + this.x;
    }

    /**
     * Like getRenderHeight, its arguments are not read; it measures the first entry of sequence 0.
     */
    public final int getRenderWidth(int sequence, int entry) {
        if (this.type != 0) return this.width;
        if (this.disposed) return this.width;
        return (this.frames[this.getSequenceEntry(0, 0)][7] + this.x) - getEntryLeft(0, 0);
    }

    public final int getRenderHeight(int sequence, int entry) {
        if (this.type != 0) return this.height;
        if (this.disposed) return this.height;
        return (this.frames[this.getSequenceEntry(0, 0)][5] + this.y) - getEntryTop(0, 0);
    }

    /**
     * Draws every part of the current frame at origin (x, y). The transform field is overwritten
     * with each part's transform, which leaves grid state alone only because parsed sprites read
     * their sequence transform from slot 3.
     */
    private final void drawParts(Graphics graphics, int x, int y) {
        // Defaults used when no region table was kept, which happens when the parsing constructor
        // got a null image.
        short regionX = 0;
        short regionY = 0;
        short regionW = 1;
        short regionH = 1;

        int frame = getCurrentFrame();
        short partCount = this.frames[frame][1];
        int offset = 8;
        // Read before the loop, because getTransform reads slot 3 and is not affected by
        // this.transform changing per part.
        int sequenceTransform = this.getTransform();

        for (int i = 0; i < partCount; i += 1) {
            short regionId = this.frames[frame][offset + 0];
            int partX = this.frames[frame][offset + 1] + x;
            int partY = this.frames[frame][offset + 2] + y;
            this.transform = this.frames[frame][offset + 3];
            if (this.regions != null) {
                int ridx = regionId << 2;
                regionX = this.regions[ridx];
                regionY = this.regions[ridx + 1];
                regionW = this.regions[ridx + 2];
                regionH = this.regions[ridx + 3];
            }

            // Moves each part so the whole frame turns about the origin; dX and dY are the negated
            // part offsets.
            if (sequenceTransform != 0) {
                int dX = x - partX;
                int dY = y - partY;
                this.transform = TRANSFORM_TABLE[this.transform][sequenceTransform];

                switch(sequenceTransform) {
                    case 1:
                        partY = y - (regionH - dY);
                        break;
                    case 2:
                        // Mirror case: a 10-wide part at offset 5 from x 100 spans 105 to 115, and
                        // moves to 100 - (10 + 5) = 85, spanning 85 to 95; this is the case flip
                        // selects with Sprite.TRANS_MIRROR.
                        partX = x - (regionW - dX);
                        break;
                    case 3:
                        partX = x - (regionW - dX);
                        partY = y - (regionH - dY);
                        break;
                    case 4:
                        // From case 4 on the axes swap, so the x extent uses the region height and
                        // the y extent the region width.
                        partX = x - dY;
                        partY = y - dX;
                        break;
                    case 5:
                        partX = x - (regionH - dY);
                        partY = y - dX;
                        break;
                    case 6:
                        partX = x - dY;
                        partY = y - (regionW - dX);
                        break;
                    case 7:
                        partX = x - (regionH - dY);
                        partY = y - (regionW - dX);
                }
            }

            // Modes 1 and 2 draw through GameUtil and skip the region lookup; the default draws
            // the region with the combined transform.
            switch(this.drawMode) {
                case 1:
                    GameUtil.drawNumberCentered(graphics, this.image, this.number, partX, partY, 10, 3);
                    break;
                case 2:
                    GameUtil.drawImageFrame(graphics, this.image, partX, partY, this.width, this.height, this.transform, this.cell, 3);
                    break;
                default:
                    graphics.drawRegion(this.image, regionX, regionY, regionW, regionH, this.transform, partX, partY, 0);
            }

            offset += 4;
        }
    }

    public void render(Graphics graphics) {
        if (!this.visible) return;
        switch(this.type) {
            case 0:
                this.drawParts(graphics, this.x + this.offsetX, this.y + this.offsetY);
                break;
            case 1:
                // The cell is frameIndex, drawn with the sprite's own transform and anchor.
                GameUtil.drawImageFrame(graphics, this.image, this.x + this.offsetX, this.y + this.offsetY, this.width, this.height, this.transform, this.frameIndex, this.anchor);
        }

    }

    /**
     * Only parsed sprites are drawn, at the position minus the camera position, and offsetX and
     * offsetY are not added.
     */
    public final void drawWithCamera(Graphics graphics) {
        if (!this.visible) return;
        switch(this.type) {
            case 0: {
                int localX = this.x - Game.camera.getX();
                int localY = this.y - Game.camera.getY();
                this.drawParts(graphics, localX, localY);
                break;
            }
        }
    }

    /**
     * The argument is not read. flipped is set before the disposed check, so it becomes true even
     * when nothing else changes.
     */
    public final void flip(int value) {
        this.flipped = true;
        if (this.disposed) return;
        if (this.type != 0) {
            // Sets the mirror transform on the grid sprite, or on every sequence of a parsed
            // sprite. It assumes all sequence slots are non-null.
            this.transform = Sprite.TRANS_MIRROR;
        } else {
            for(int i = 0; i < this.sequences.length; ++i) {
                this.sequences[i][3] = Sprite.TRANS_MIRROR;
            }
        }

    }
}
