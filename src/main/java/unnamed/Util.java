/*
 * Static helpers for a MIDP game: range rolls from one shared Random, RecordStore persistence that
 * keeps a single record per store, drawing helpers (transformed image blits through DirectUtils,
 * three-pixel lines, translucent fills) and rectangle arithmetic. Rectangles are int arrays in
 * [left, top, right, bottom] order, the form Entity's boxes use. saveRecordStore writes the one
 * record that loadRecordStore later reads back as a DataInputStream.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class Util {

    private static Random random = new Random();

    static {
        // 正弦表（0~90度，按1024放大），未被使用
        int[] sineTable = {0, 17, 35, 53, 71, 89, 107, 124, 142, 160, 177, 195, 212, 230, 247, 265, 282, 299, 316, 333, 350,
                366, 383, 400, 416, 432, 448, 464, 480, 496, 511, 527, 542, 557, 572, 587, 601, 616, 630, 644, 658, 671,
                685, 698, 711, 724, 736, 748, 760, 772, 784, 795, 806, 817, 828, 838, 848, 858, 868, 877, 886, 895, 904,
                912, 920, 928, 935, 942, 949, 955, 962, 968, 973, 979, 984, 989, 993, 997, 1001, 1005, 1008, 1011, 1014,
                1016, 1018, 1020, 1021, 1022, 1023, 1023, 1024};
    }

    /**
     * 返回 [0, bound) 范围内的随机数。
     */
    public static final int randomIndex(int bound) {
        // Masking off the sign bit keeps the value non-negative before the modulo, so the result
        // lies in 0..bound-1; a bound of 0 throws ArithmeticException.
        return (random.nextInt() & Integer.MAX_VALUE) % bound;
    }

    public static final int randomSigned(int bound) {
        // Keeps the sign of nextInt, so the result lies in -(bound-1)..bound-1.
        return random.nextInt() % bound;
    }

    public static void clearRecordStore(String name) {
        RecordStore recordStore = null;
        try {
            // Opens the store, creating it if absent, and deletes every record; errors are printed
            // and the store is closed in finally.
            RecordEnumeration recordEnum = (recordStore = RecordStore.openRecordStore(name, true)).enumerateRecords(
                    null, null, false);
            while (recordEnum.hasNextElement()) {
                recordStore.deleteRecord(recordEnum.nextRecordId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeRecordStore(recordStore);
        }
    }

    public static void saveRecordStore(String name, ByteArrayOutputStream outputStream) {
        RecordStore recordStore = null;
        try {
            // Existing records are deleted first so the store holds only this record, the one
            // loadRecordStore reads as the first enumerated entry.
            RecordEnumeration recordEnum = (recordStore = RecordStore.openRecordStore(name, true)).enumerateRecords(
                    null, null, false);
            while (recordEnum.hasNextElement()) {
                recordStore.deleteRecord(recordEnum.nextRecordId());
            }
            byte[] bytes = outputStream.toByteArray();
            recordStore.addRecord(bytes, 0, bytes.length);
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeRecordStore(recordStore);
        }
    }

    public static DataInputStream loadRecordStore(String name) {
        RecordStore recordStore = null;
        try {
            // Opens without creating, so a missing store returns null, as does an empty one
            // because nextRecord throws. nextRecord returns a copy of the bytes, so closing the
            // store in finally leaves the returned stream readable.
            RecordEnumeration recordEnum = (recordStore = RecordStore.openRecordStore(name, false))
                    .enumerateRecords(null, null, false);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(recordEnum.nextRecord());
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            return dataInputStream;
        } catch (Exception e) {
            return null;
        } finally {
            closeRecordStore(recordStore);
        }
    }

    private static void closeRecordStore(RecordStore recordStore) {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 按照指定变换方式绘制带旋转/翻转的图像。
     *
     * @param graphics   绘制上下文
     * @param image      原图
     * @param srcX       图像内起始绘制位置
     * @param srcY       图像内起始绘制位置
     * @param srcW       截取宽度
     * @param srcH       截取高度
     * @param transform  变换与旋转编码
     * @param x     绘制锚点位置
     * @param y     绘制锚点位置
     * @param anchor     锚点
     * @param clipW      绘制后恢复的裁剪宽度
     * @param clipH      绘制后恢复的裁剪高度
     */
    public static void drawRotated(Graphics graphics, Image image, int srcX, int srcY, int srcW, int srcH,
                                   int transform, int x, int y, int anchor, int clipW, int clipH) {
        // For each transform, paramA and paramB shift the image relative to (x, y), rotW and rotH
        // give the cell size with width and height swapped for transforms 4 to 7, and anchorX and
        // anchorY move the clip to cover the transformed cell. For transform 0 with src (16, 32)
        // at 16x16 and x, y = 100, 50, the clip is (100, 50, 16, 16) and the image is drawn at
        // (84, 18).
        int anchorX = 0;
        int anchorY = 0;
        int paramA = 0;
        int paramB = 0;
        int rotW = 0;
        int rotH = 0;
        switch (transform) {
            case 0 -> {// 旋转0度
                paramA = -srcX;
                paramB = -srcY;
                rotW = srcW;
                rotH = srcH;
            }
            case 2 -> {// 水平翻转
                paramA = srcX;
                paramB = -srcY;
                rotW = srcW;
                rotH = srcH;
                anchorX = -srcW;
            }
            case 4 -> {// 垂直翻转+旋转90度
                paramA = -srcY;
                paramB = -srcX;
                rotW = srcH;
                rotH = srcW;
            }
            case 5 -> {// 旋转270度
                paramA = srcY;
                paramB = -srcX;
                rotW = srcH;
                rotH = srcW;
                anchorX = -srcH;
            }
            case 7 -> {// 水平翻转+旋转90度
                paramA = srcY;
                paramB = srcX;
                rotW = srcH;
                rotH = srcW;
                anchorX = -srcH;
                anchorY = -srcW;
            }
            case 3 -> {// 旋转180度
                paramA = srcX;
                paramB = srcY;
                rotW = srcW;
                rotH = srcH;
                anchorX = -srcW;
                anchorY = -srcH;
            }
            case 1 -> {// 垂直翻转
                paramA = -srcX;
                paramB = srcY;
                rotW = srcW;
                rotH = srcH;
                anchorY = -srcH;
            }
            case 6 -> {// 旋转90度
                paramA = -srcY;
                paramB = srcX;
                rotW = srcH;
                rotH = srcW;
                anchorY = -srcW;
            }
        }
        graphics.setClip(x + anchorX, y + anchorY, rotW, rotH);
        // Transform 0 uses a plain drawImage, and the other transforms pass the code from the
        // switch below to DirectGraphics.
        if (transform == 0) {
            graphics.drawImage(image, x + paramA, y + paramB, anchor);
        } else {
            int angle = switch (transform) {
                case 0 -> 0;
                case 7 -> 8282;
                case 4 -> 16474;
                case 6 -> 90;
                case 3 -> 180;
                case 1 -> 16384;
                case 2 -> 8192;
                case 5 -> 270;
                default -> 0;
            };
            DirectUtils.getDirectGraphics(graphics).drawImage(image, x + paramA, y + paramB, anchor, angle);
        }
        // Sets the clip to (0, 0, clipW, clipH) rather than restoring the previous clip, so a
        // caller that had clipped before must clip again.
        graphics.setClip(0, 0, clipW, clipH);
    }

    /**
     * Returns the anchor that goes with a transform.
     */
    public static int getAnchor(int transform) {
        // Sums of Graphics anchor flags: 20 top-left, 24 top-right, 36 bottom-left and 40
        // bottom-right. They match drawRotated's clip offsets; transform 2, for example, shifts
        // the clip left by the width and anchors top-right.
        return switch (transform) {
            case 2, 5 -> 24;
            case 1, 6 -> 36;
            case 3, 7 -> 40;
            default -> 20;
        };
    }

    /**
     * 判断两个矩形是否相交。
     *
     * @param a 矩形A
     * @param b 矩形B
     * @return 是否相交
     */
    public static boolean intersects(int[] a, int[] b) {
        // Closed-interval test, so touching edges count as intersecting: [0,0,10,10] and
        // [10,5,20,15] give true. A null on either side gives false.
        return a != null && b != null &&
                b[3] >= a[1] && b[1] <= a[3] && b[2] >= a[0] && b[0] <= a[2];
    }

    /**
     * 返回 sqrt(160000) 的整数近似，参数未被使用
     */
    public static int sqrt(int x) {
        // Integer Newton steps x = (x + 160000/x) / 2 starting from 80000, stopping once x squared
        // is within 1 of 160000 or x stops changing.
        int exactX = 8 * 10000;
        int y = 0;
        while (Math.abs(160000 - exactX * exactX) > 1 && y != exactX) {
            y = exactX;
            exactX = (exactX + 160000 / exactX) / 2;
        }
        return exactX;
    }

    public static void drawThickLine(Graphics graphics, int x1, int y1, int x2, int y2, int color, int thickness) {
        graphics.setColor(7374768);
        // 处理竖直线
        if (x1 == x2) {
            if (y1 < y2)
                graphics.fillRect(x1 - 1, y1, 3, y2 - y1);
            else
                graphics.fillRect(x2 - 1, y2, 3, y1 - y2);
            return;
        }
        // 处理水平线
        if (y1 == y2) {
            if (x1 < x2)
                graphics.fillRect(x1, y1 - 1, x2 - x1, 3);
            else
                graphics.fillRect(x2, y2 - 1, x1 - x2, 3);
            return;
        }
        // 判断线条方向并绘制
        if (Math.abs(y1 - y2) > Math.abs(x1 - x2)) {
            for (int i = 0; i < 3; i++) {
                graphics.drawLine(x1 - 1 + i, y1, x2 - 1 + i, y2);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                graphics.drawLine(x1, y1 - 1 + i, x2, y2 - 1 + i);
            }
        }
    }

    public static void fillAlphaRect(Graphics graphics, int x, int y, int width, int height, int color, int alpha) {
        // alpha is a percentage capped at 100 and scaled into the top byte, so alpha 50 gives
        // 50*255/100 = 127; the same ARGB value fills the whole width*height buffer drawn with
        // alpha processing.
        if (alpha > 100) alpha = 100;
        int[] rgb = new int[width * height];
        for (int i = 0, length1 = rgb.length; i < length1; i++) {
            //处理颜色，在原色上加上透明色
            rgb[i] = (color & 0x00FFFFFF) | ((alpha * 255 / 100) << 24);
        }
        graphics.drawRGB(rgb, 0, width, x, y, width, height, true);
    }

    /**
     * 计算矩形差集：从 current 中去除 exclude 占据的部分，返回剩余的矩形列表。
     *
     * @param current 被裁剪的矩形
     * @param exclude 要去除的矩形
     * @return 矩形差集结果列表
     */
    public static Vector subtractRect(int[] current, int[] exclude) {
        Vector boundVector = new Vector(2, 2);
        // A null current gives an empty Vector, and a null exclude gives current alone.
        if (current == null) return boundVector;
        if (current != null && exclude == null) {
            boundVector.addElement(current);
            return boundVector;
        }
        // The overlap test is strict, so rectangles that only touch count as disjoint here, unlike
        // in intersects.
        if (current[2] <= exclude[0] || current[3] <= exclude[1]
                || current[0] >= exclude[2] || current[1] >= exclude[3]) {
            boundVector.addElement(current);
            return boundVector;
        } else {
            // Peels off the right, left, top and bottom strips in that order, shrinking current in
            // place after each so later strips do not overlap earlier ones. For current
            // [0,0,10,10] and exclude [5,5,20,20] the result is [0,0,5,10] and [5,0,10,5], and
            // current ends as [5,5,10,10], the overlap.
            if (current[2] > exclude[2]) {
                int[] CropRange = new int[]
                        {exclude[2], current[1], current[2], current[3]};
                current[2] = exclude[2];
                boundVector.addElement(CropRange);
            }
            if (current[0] < exclude[0]) {
                int[] CropRange = new int[]
                        {current[0], current[1], exclude[0], current[3]};
                current[0] = exclude[0];
                boundVector.addElement(CropRange);
            }
            if (current[1] < exclude[1]) {
                int[] CropRange = new int[]
                        {current[0], current[1], current[2], exclude[1]};
                current[1] = exclude[1];
                boundVector.addElement(CropRange);
            }
            if (current[3] > exclude[3]) {
                int[] CropRange = new int[]
                        {current[0], exclude[3], current[2], current[3]};
                current[3] = exclude[3];
                boundVector.addElement(CropRange);
            }
        }
        return boundVector;
    }
}
