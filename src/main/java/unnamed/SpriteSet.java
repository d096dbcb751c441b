/*
 * Loads a sprite animation set from a binary resource, shares it through ResourceCache with a
 * reference count, and answers animation timing, hit rectangles and drawing. Groups are composite
 * images made of parts, each a 13-bit frame id with a 3-bit transform code in the top bits plus an
 * offset. Cells are animations whose steps name a group and a duration, and each cell carries two
 * lists of tick-selected rectangles. Animation state travels as a packed short that firstCell
 * creates, nextCell advances and isLastFrame tests, while draw reads only its step index. Each
 * load is paired with a release, which frees the data when the count reaches zero.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteSet {
    /**
     * Renders the individual parts; released together with the set.
     */
    private BarRenderer meta;

    private short groupCount;
    private short[] groupSize;
    /**
     * Per group and part: the low 13 bits are the frame id passed to meta, the top 3 bits the
     * transform code.
     */
    private short[][] groupFrame;
    private short[][] groupDx;
    private short[][] groupDy;

    private short cellCount;
    /**
     * Per cell: the number of steps, which bounds the step index in firstCell, nextCell and
     * isLastFrame.
     */
    private short[] cellLength;
    private short[][] cellIndex;
    /**
     * Per cell and step: the duration in ticks, read as a signed byte.
     */
    private byte[][] cellDuration;

    /**
     * Per cell, null when the cell has no masks: each entry is {selector bits, packed rectangle},
     * and bit t of the selector enables the rectangle at tick t.
     */
    private long[][][] maskA;
    private long[][][] maskB;

    /**
     * Number of outstanding loads; release frees the data when it drops to zero.
     */
    private int refCount;

    private SpriteSet() {
    }

    /**
     * Returns the first maskA rectangle of cell whose selector has the tick bit set, or null when
     * the cell has none or none matches. Java masks a long shift count to its low 6 bits, so after
     * tick &= 1023 the bit tested is tick mod 64; e.g. tick 70 tests bit 6.
     */
    public final int[] getRectA(int cell, int tick) {
        if ((maskA == null) || (maskA.length == 0) || (maskA[cell] == null)) {
            return null;
        }

        int[] rect = null;
        tick &= 1023;

        for (int i = 0; i < maskA[cell].length; ++i) {
            if ((1L << tick & maskA[cell][i][0]) == 0L) {
                continue;
            }

            // packed as x, y, width, height in 16-bit slots; stored as x1, y1, x2, y2
            rect = new int[4];
            rect[0] = (short) (int) (maskA[cell][i][1] >> 48 & 65535L);
            rect[1] = (short) (int) (maskA[cell][i][1] >> 32 & 65535L);
            // Each field is narrowed to short, so values from 0x8000 up become negative; e.g. x 10
            // and width 20 give rect[2] = 30.
            rect[2] = (short) (int) ((maskA[cell][i][1] >> 16 & 65535L) + (long) rect[0]);
            rect[3] = (short) (int) ((maskA[cell][i][1] & 65535L) + (long) rect[1]);
            break;
        }

        return rect;
    }

    /**
     * Same lookup as getRectA, over the maskB lists.
     */
    public final int[] getRectB(int cell, int tick) {
        if ((maskB == null) || (maskB.length == 0) || (maskB[cell] == null)) {
            return null;
        }

        int[] rect = null;
        tick &= 1023;

        for (int i = 0; i < maskB[cell].length; ++i) {
            if ((1L << tick & maskB[cell][i][0]) == 0L) {
                continue;
            }

            rect = new int[4];
            rect[0] = (short) (int) (maskB[cell][i][1] >> 48 & 65535L);
            rect[1] = (short) (int) (maskB[cell][i][1] >> 32 & 65535L);
            rect[2] = (short) (int) ((maskB[cell][i][1] >> 16 & 65535L) + (long) rect[0]);
            rect[3] = (short) (int) ((maskB[cell][i][1] & 65535L) + (long) rect[1]);
            break;
        }

        return rect;
    }

    public final boolean isLastFrame(int cell, int frame) {
        // frame index in the low 10 bits, remaining ticks in the 6 bits above
        int frameIndex = frame & 1023;
        int ticksLeft = frame >> 10 & 63;
        // True only on the cell's last step with at most one tick left, the state from which
        // nextCell wraps to step 0; e.g. with 4 steps, step 3 with 1 tick gives true.
        return (frameIndex == cellLength[cell] - 1) && (ticksLeft <= 1);
    }

    /**
     * Builds the starting state for step frame of cell with duration + 1 ticks. A step past the
     * end falls back to step 0, and an unknown cell gives 0. E.g. step 2 with duration 3 packs as
     * 2 | 4 << 10 = 4098.
     */
    public final short firstCell(int cell, int frame) {
        if (cell >= cellCount) {
            return 0;
        } else if (frame >= cellLength[cell]) {
            return (short) (0 | cellDuration[cell][0] + 1 << 10);
        } else {
            return (short) (frame | cellDuration[cell][frame] + 1 << 10);
        }
    }

    public final short nextCell(int cell, int frame) {
        if (cell >= cellCount) {
            return 0;
        }

        // Ticks left are decremented. On reaching zero the step advances, wrapping to 0 past the
        // last step, and the new step gets its plain duration. E.g. in a cell of 4 or more steps,
        // 4098 yields 3, 2 and 1 ticks on three calls, and the fourth call moves to step 3.
        int cellLength_ = frame >> 10 & 63;
        short frameLength = (short) (frame & 1023);
        --cellLength_;
        if (cellLength_ <= 0) {
            ++frameLength;

            if (frameLength >= this.cellLength[cell]) {
                frameLength = 0;
            }

            return (short) (frameLength | this.cellDuration[cell][frameLength] << 10);
        } else {
            return (short) (frameLength | cellLength_ << 10);
        }
    }

    /**
     * Draws the group named by the current step (frame & 1023) part by part through meta at (x +
     * dx, y + dy). With doFlipX each part's offset is negated and its transform code is swapped in
     * pairs 0/2, 1/3, 4/5 and 6/7. An exception is printed, and the remaining parts are skipped.
     */
    public final void draw(final Renderer renderer, Graphics g, int x, int y, int cell, int frame, int mode, boolean doFlipX) {
        final int cellIdx = cellIndex[cell][frame & 1023];
        final int numFrames = groupSize[cellIdx];

        try {
            for (int j = 0; j < numFrames; ++j) {
                int flipX = groupFrame[cellIdx][j] >> 13 & 7;
                int groupFrame_ = groupFrame[cellIdx][j] & 8191;
                int groupDx_ = groupDx[cellIdx][j];
                int groupDy_ = groupDy[cellIdx][j];

                if (doFlipX) {
                    switch (flipX) {
                        case 0:
                            flipX = 2;
                            break;
                        case 1:
                            flipX = 3;
                            break;
                        case 2:
                            flipX = 0;
                            break;
                        case 3:
                            flipX = 1;
                            break;
                        case 4:
                            flipX = 5;
                            break;
                        case 5:
                            flipX = 4;
                            break;
                        case 6:
                            flipX = 7;
                            break;
                        case 7:
                            flipX = 6;
                            break;
                        default:
                            flipX = 0;
                    }

                    groupDx_ = -groupDx_;
                }

                meta.drawFrame(renderer, g, x + groupDx_, y + groupDy_, groupFrame_, flipX, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops one reference and returns while others remain. At zero it nulls the tables, releases
     * meta and removes the set from ResourceCache. The count is pinned at 0, so an extra call does
     * not leave it negative. After the last release draw dereferences the nulled cellIndex, so the
     * set is not to be used again.
     */
    public final void release() {
        refCount--;

        if (refCount > 0) {
            return;
        }

        refCount = 0;
        int i;

        if (cellIndex != null) {
            for (i = 0; i < cellIndex.length; ++i) {
                cellIndex[i] = null;
                cellDuration[i] = null;
            }

            cellIndex = null;
        }

        if (groupFrame != null) {
            for (i = 0; i < groupFrame.length; ++i) {
                groupFrame[i] = null;
                groupDx[i] = null;
                groupDy[i] = null;
            }

            groupFrame = null;
        }

        if (maskA != null) {
            for (i = 0; i < maskA.length; ++i) {
                maskA[i] = null;
            }

            maskA = null;
        }

        if (maskB != null) {
            for (i = 0; i < maskB.length; ++i) {
                maskB[i] = null;
            }

            maskB = null;
        }

        if (meta != null) {
            meta.release();
            meta = null;
        }

        ResourceCache.removeCachedValue(this);
    }

    /**
     * Returns the cached set for key with its count raised, or parses the stream: an ignored byte,
     * a name of unsigned-byte length for BarRenderer.load, the groups, then the cells. Any
     * exception is printed and gives null, and the finally block closes any stream that was
     * opened.
     */
    public static SpriteSet load(String key) {
        DataInputStream in = null;

        try {
            SpriteSet sprite;

            if ((sprite = (SpriteSet) ResourceCache.lookup(key)) != null) {
                sprite.refCount++;
                return sprite;
            }

            in = ResourceCache.getInstance().openStream(key);

            in.readByte();
            int len = in.readUnsignedByte();
            byte[] str = new byte[len];
            in.read(str, 0, len);
            String meta = new String(str, 0, len);
            sprite = new SpriteSet();
            sprite.meta = BarRenderer.load(meta);

            // Per group: a part count, then frame, dx and dy as shorts for each part.
            sprite.groupCount = in.readShort();
            sprite.groupSize = new short[sprite.groupCount];
            sprite.groupFrame = new short[sprite.groupCount][];
            sprite.groupDx = new short[sprite.groupCount][];
            sprite.groupDy = new short[sprite.groupCount][];

            int j;

            for (int k = 0; k < sprite.groupCount; ++k) {
                sprite.groupSize[k] = in.readShort();
                sprite.groupFrame[k] = new short[sprite.groupSize[k]];
                sprite.groupDx[k] = new short[sprite.groupSize[k]];
                sprite.groupDy[k] = new short[sprite.groupSize[k]];

                for (j = 0; j < sprite.groupSize[k]; ++j) {
                    sprite.groupFrame[k][j] = in.readShort();
                    sprite.groupDx[k][j] = in.readShort();
                    sprite.groupDy[k][j] = in.readShort();
                }
            }

            sprite.cellCount = in.readShort();
            sprite.cellLength = new short[sprite.cellCount];
            sprite.cellIndex = new short[sprite.cellCount][];
            sprite.cellDuration = new byte[sprite.cellCount][];
            sprite.maskA = new long[sprite.cellCount][][];
            sprite.maskB = new long[sprite.cellCount][][];

            for (int k = 0; k < sprite.cellCount; ++k) {
                // Per cell: a maskA count and that many pairs of longs, the same for maskB, then
                // the step count and a group-index short with a duration byte for each step. A
                // count of zero or below leaves that cell's list null.
                byte maskCount = in.readByte();

                if (maskCount > 0) {
                    sprite.maskA[k] = new long[maskCount][2];

                    for (j = 0; j < maskCount; ++j) {
                        sprite.maskA[k][j][0] = in.readLong();
                        sprite.maskA[k][j][1] = in.readLong();
                    }
                }

                maskCount = in.readByte();

                if (maskCount > 0) {
                    sprite.maskB[k] = new long[maskCount][2];

                    for (j = 0; j < maskCount; ++j) {
                        sprite.maskB[k][j][0] = in.readLong();
                        sprite.maskB[k][j][1] = in.readLong();
                    }
                }

                sprite.cellLength[k] = in.readShort();
                sprite.cellIndex[k] = new short[sprite.cellLength[k]];
                sprite.cellDuration[k] = new byte[sprite.cellLength[k]];

                for (j = 0; j < sprite.cellLength[k]; ++j) {
                    sprite.cellIndex[k][j] = in.readShort();
                    sprite.cellDuration[k][j] = in.readByte();
                }
            }

            // A fresh set starts with one reference, held by this caller.
            sprite.refCount++;
            ResourceCache.cacheValue(key, sprite);
            return sprite;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
