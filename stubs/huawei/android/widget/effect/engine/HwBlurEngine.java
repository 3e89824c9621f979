// Stands in for the EMUI HwBlurEngine: a plain box blur over the bitmap's pixels, done on the CPU.
package huawei.android.widget.effect.engine;

import android.graphics.Bitmap;

import java.util.Arrays;

public final class HwBlurEngine {
    private HwBlurEngine() {
    }

    /**
     * Blurs the bitmap (in place when mutable, else a mutable copy) with a box of the given radius,
     * run the given number of times; more passes come closer to a gaussian look.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, int passes) {
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = out.getWidth();
        int height = out.getHeight();
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < Math.max(1, passes); i++) {
            boxPass(pixels, temp, height, width, width, 1, radius);
            boxPass(temp, pixels, width, height, 1, width, radius);
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /** One sliding-window pass along each line (a row or a column, by strides). */
    private static void boxPass(int[] src, int[] dst, int lines, int len, int lineStride, int step, int radius) {
        int div = 2 * radius + 1;
        int[] sum = new int[4];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStride;
            Arrays.fill(sum, 0);
            for (int i = -radius; i <= radius; i++) {
                add(sum, src[base + clamp(i, len) * step], 1);
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
                add(sum, src[base + clamp(i + radius + 1, len) * step], 1);
                add(sum, src[base + clamp(i - radius, len) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xff);
        sum[2] += sign * ((color >> 8) & 0xff);
        sum[3] += sign * (color & 0xff);
    }

    private static int clamp(int index, int len) {
        return Math.max(0, Math.min(len - 1, index));
    }
}
