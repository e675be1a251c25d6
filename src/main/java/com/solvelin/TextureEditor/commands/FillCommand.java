/*
 * Flood-fills the area of similar color around a seed point on each target layer. applyLog turns
 * the document point into layer coordinates, reads the layer texture into a bitmap and passes it
 * to fillBitmap with a blank bitmap of the same size. fillBitmap writes every destination pixel,
 * and the result is pushed back to the texture. Filler does the work as a scanline fill. It copies
 * all pixels into an int array and keeps a queue of horizontal spans, each on a single row; it
 * recolors each span it polls and then scans the neighbouring rows and pixels for further similar
 * spans. A per-pixel state grid records what was already compared or queued, so _check can skip
 * ranges it has already looked at.
 */
package com.solvelin.TextureEditor.commands;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.zalvotec.debug.D;
import com.zalvotec.utils.MemoryTrimmer;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class FillCommand extends Command {

    private static final long serialVersionUID = 8321462020083434380L;

    @ColorInt
    private int fillColor;

    /**
     * Seed point in document coordinates; applyLog subtracts each layer's position before filling.
     */
    private int x;
    private int y;
    /**
     * Per-channel limit on the red, green and blue difference from the seed color, from 0 to 255.
     */
    private int tolerance;
    /**
     * When set, filled pixels keep a share of their own alpha instead of taking the fill color's
     * alpha outright.
     */
    private boolean preserveTransparency;


    /**
     * @param tolerance 0 - 255, 0 - strictly exactly the same color, 255 - fill everything
     */
    public FillCommand(@ColorInt int fillColor, int x, int y, @IntRange(from=0, to=255) int tolerance,
                       boolean preserveTransparency) {

        this.fillColor = fillColor;
        this.x = x;
        this.y = y;
        this.tolerance = tolerance;
        this.preserveTransparency = preserveTransparency;

    }

    @Override
    public void applyLog(@NonNull Document doc, @NonNull Log log) {

        for (Layer l : log.getTargets(doc, false)) {

            // The pixels come from the writable raster layer, but the offset below is taken from
            // the original target l.
            ImageLayer layer = _makeWritableRasterizedLayer(doc, l);


            Bitmap srcBmp = layer.getTexture().readPixels(false);
            // Starting blank loses nothing, because every path through fillBitmap overwrites all
            // of the destination's pixels.
            Bitmap b = MemoryTrimmer.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), Bitmap.Config.ARGB_8888);

            // Example: a seed at x=30 on a layer placed at x=10 gives column 20. A seed off the
            // layer gives a negative or too-large value, which fillBitmap turns into a plain copy.
            int relativeX = x - l.getX();
            int relativeY = y - l.getY();
            fillBitmap(srcBmp, b,
                       fillColor, relativeX, relativeY, tolerance, preserveTransparency);

            layer.getTexture().setPixels(b, true);
        }
    }

    /**
     * Replaces every pixel that is 4-connected to (x, y) and whose color is within tolerance of
     * the seed pixel's source color. The seed's color is read once and is the reference for all
     * comparisons.
     */
    public static void fillBitmap(@NonNull Bitmap srcBmp,
                                  @NonNull Bitmap destBmp,
                                  @ColorInt int fillColor,
                                  int x, int y,
                                  int tolerance, boolean preserveTransparency) {

        // A seed outside the bitmap is logged and fills nothing: destBmp gets the source as it is.
        if (x < 0 || x >= srcBmp.getWidth() || y < 0 || y >= srcBmp.getHeight()) {
            D.w("fill() called outside the bitmap region: point=" + x + "x" + y +
                       ", srcBmp.size=" + srcBmp.getWidth() + "x" + srcBmp.getHeight());
            // Copies the whole source so that the destination is left identical to it.
            int w = srcBmp.getWidth(), h = srcBmp.getHeight(), pixels[] = new int[w * h];
            srcBmp.getPixels(pixels, 0, w, 0, 0, w, h);
            destBmp.setPixels(pixels, 0, w, 0, 0, w, h);
            return;
        }

        int targetColor = srcBmp.getPixel(x, y);
        new Filler().fill(srcBmp, destBmp, new Point(x, y), targetColor, fillColor, tolerance,
                          preserveTransparency);

    }

    @Override
    @NonNull
    public String getDescription() {
        return getString(R.string.t_command_fill);
    }

    @Override
    public boolean requiresGLContext() {
        return true;
    }


    /**
     * A new instance is made for each fillBitmap call. Its fields hold the state of that one fill
     * and are released when fill returns.
     */
    private static class Filler {

        protected int width, height;
        protected int[] pixels;

        /**
         * Index of the row currently held in bmpRow; -1 means no row has been loaded yet.
         */
        int bmpRowY = -1;
        int[] bmpRow;
        /**
         * Access-ordered map (third constructor argument true), so removeEldestEntry drops the
         * least recently read row once the size passes the limit.
         */
        LinkedHashMap<Integer, int[]> bmpRowsCache;
        /**
         * Static, so a limit lowered after a failed put stays lowered for later fills in the same
         * process.
         */
        static int bmpRowsCacheLimit = 50;
        /**
         * Row of analysed that _check is scanning. _analyse writes its results into this row.
         */
        byte[] analysedRow;
        /**
         * State of each pixel, indexed [y][x], using the STATE_ constants.
         */
        byte[][] analysed;
        /**
         * Counts calls to _analyse; it is reset at the start of each fill.
         */
        int lookedAtPixels;
        Queue<FillRegion> queue;
        int tol;

        /**
         * _check tests `<= STATE_QUEUED` to treat unchecked and queued pixels alike, so the
         * numeric order of these constants matters.
         */
        static final byte STATE_UNCHECKED = 0;
        static final byte STATE_QUEUED = 1;
        static final byte STATE_SIMILAR = 2;
        static final byte STATE_DIFFERENT = 3;

        public void fill(@NonNull Bitmap src, @NonNull Bitmap dest, @NonNull Point pt,
                         @ColorInt int target,
                         @ColorInt int replacement, int tol, boolean preserveAlpha) {
            // At tolerance 255 no channel difference can exceed the limit, so every pixel would
            // match. Without alpha preservation, the whole destination is set to the replacement
            // at once, whatever the seed.
            if (tol >= 255 && !preserveAlpha)
            {
                dest.eraseColor(replacement);
                return;
            }

            this.width = src.getWidth();
            this.height = src.getHeight();
            pixels = new int[width * height];
            src.getPixels(pixels, 0, width, 0, 0, width, height);
            targetColor = target;
            replacementColor = replacement;
            this.tol = tol;
            preserve = preserveAlpha;
            queue = new LinkedList<>();
            // The seed starts as a one-pixel span on its own row.
            queue.add(new FillRegion(pt.x, pt.x, pt.y));
            analysed = new byte[height][width];
            for (int y = 0; y < height; y ++)
            { byte[] row = analysed[y]; for (int x = 0; x < width; x ++)
            { row[x] = STATE_UNCHECKED; } }
            // The seed is marked similar before scanning, so the checks around it treat it as
            // already known.
            analysed[pt.y][pt.x] = STATE_SIMILAR;
            bmpRow = new int[width];
            bmpRowsCache = new LinkedHashMap<Integer, int[]>(bmpRowsCacheLimit + 1, 0.75f, true) {
                // (an anonymous inner class)
                private static final long serialVersionUID = 8973525659995441301L;
                @Override
                public boolean removeEldestEntry(Map.Entry<Integer, int[]> eldest) {
                    // Reads the static limit on each put, so lowering it takes effect at once.
                    return size() > bmpRowsCacheLimit;
                }
            };
            lookedAtPixels = 0;
            floodFill();
            // The whole array is written back, so pixels outside the filled area keep their source
            // colors.
            dest.setPixels(pixels, 0, width, 0, 0, width, height);
            int ln = analysed.length;
            for (int i = 0; i < ln; i ++) { analysed[i] = null; }
            analysed = null;
            pixels = null;
            analysedRow = null;
            bmpRow = null;
            queue.clear();
            queue = null;
            bmpRowsCache.clear();
            bmpRowsCache = null;
        }

        /**
         * Runs until the queue is empty. Each polled span is recolored in pixels, and then its
         * surroundings are checked for more spans.
         */
        void floodFill() {
            for (FillRegion r = null; (r = queue.poll()) != null; ) {
                int y = r.y;
                int xFirst = r.xFirst;
                int xLast = r.xLast;
                int y_ = y * width;
                _readPixelsRow(y);
                for (int x = xFirst; x <= xLast; x++) {
                    if (preserve)
                    {
                        int fromAlpha = Color.alpha(pixels[y_ + x]);
                        int toAlpha = Color.alpha(replacementColor);
                        // Example: source alpha 128 and fill alpha 128 give 128*128/255 = 64. With
                        // a fill alpha of 255, the source alpha of 128 is kept.
                        int alpha = fromAlpha * toAlpha / 255;

                        pixels[y_ + x] = Color.argb(alpha, Color.red(replacementColor),
                                                    Color.green(replacementColor),
                                                    Color.blue(replacementColor));
                    }
                    else
                    {
                        pixels[y_ + x] = replacementColor;
                    }
                }
                // The left and right checks cover only the single pixel beyond each end of the
                // span. The rows above and below are checked across the whole span, and _check may
                // widen the spans it finds past both ends.
                if (xFirst > 0) // left
                    _check(xFirst - 1, xFirst - 1, y);
                if (xLast < width - 1) // right
                    _check(xLast + 1, xLast + 1, y);
                if (y > 0) // top
                    _check(xFirst, xLast, y - 1);
                if (y < height - 1) // bottom
                    _check(xFirst, xLast, y + 1);
            }
        }

        /**
         * Checks the row next to the just-filled range (the line just above or below, or the pixel beside it)
         * and queues the similar ranges found there.
         * Needs xFirst and xLast to avoid scanning already-known areas.
         */
        void _check(int xFirst, int xLast, int checkableRowY) {

            // analysedRow and bmpRow must both point at the checked row before any _analyse call,
            // since _analyse reads bmpRow and writes analysedRow.
            analysedRow = analysed[checkableRowY];
            _readPixelsRow(checkableRowY);

            // this bit verifies if there's any unchecked
            // pixel in the range of the current fill.
            // nope? then don't check at all, saves time
            for (int x = xFirst; analysedRow[x] != STATE_UNCHECKED; x++)
                if (x >= xLast)
                    return;

            // -1 means no span is open.
            int fillStart = -1;
            int next;
            for (int x = xFirst; x < width; x = next) {

                boolean current;
                // Unchecked and queued pixels are compared again, while similar and different
                // results are reused.
                if (analysedRow[x] <= STATE_QUEUED) {
                    current = _analyse(x, checkableRowY);
                } else if (analysedRow[x] == STATE_SIMILAR) {
                    current = true;
                } else {
                    current = false;
                }

                // Only the first pixel can open a span to the left; pixels to the right are
                // reached by the main loop.
                if (x == xFirst && current) {
                    // open the fill range to the left, while the pixels are unchecked and similar
                    fillStart = xFirst;
                    while (fillStart - 1 >= 0
                            && analysedRow[fillStart - 1] == STATE_UNCHECKED
                            && _analyse(fillStart - 1, checkableRowY))
                        fillStart--;
                }

                next = x + 1;
                // stop at the row end, or past xLast where the pixels were already looked at
                boolean stop = next >= width || next >= xLast && analysedRow[next] != STATE_UNCHECKED;

                if (fillStart == -1) {
                    if (current)
                        fillStart = x;
                }
                // Closes the open span when a non-similar pixel ends it or the scan stops.
                // Example: with xFirst=3, xLast=5, pixels 3 and 4 similar and 5 different, the
                // span 3..4 is queued at x=5 and marked QUEUED.
                if (fillStart != -1 && (!current || stop)) {
                    int fillEnd = current ? x : x - 1;
                    queue.add(new FillRegion(fillStart, fillEnd, checkableRowY));
                    for (; fillStart <= fillEnd; fillStart++)
                        analysedRow[fillStart] = STATE_QUEUED;
                    fillStart = -1;
                }

                // Within xFirst..xLast the scan goes on past gaps. Past xLast, the first
                // non-similar pixel ends it.
                if (!current && x > xLast || stop)
                    break;
            }
        }


        /**
         * Copies a row out of pixels only on a cache miss, so a copy holds whatever colors the
         * fill had written into that row by then.
         */
        void _readPixelsRow(int y_) {
            if (y_ != bmpRowY) {
                bmpRow = bmpRowsCache.get(y_);

                if (bmpRow == null) {
                    bmpRow = Arrays.copyOfRange(pixels, y_ * width, y_ * width + width);
                    // If the put throws, the row stays in bmpRow for this call. The limit drops by
                    // one, or to the current size if that is smaller, and entries are removed in
                    // iteration order, least recently read first, until the map fits. Example:
                    // size 50 and limit 50 give a new limit of 49 and one removed row.
                    try {
                        bmpRowsCache.put(y_, bmpRow);
                    } catch (Throwable t) {
                        t.printStackTrace();

                        //its taking too much memory, remove some entries
                        int newSize = Math.min(bmpRowsCache.size(), bmpRowsCacheLimit - 1);
                        bmpRowsCacheLimit = newSize;

                        Set<Integer> keys = bmpRowsCache.keySet();
                        for (final Integer key : keys.toArray(new Integer[]{})) {
                            if (bmpRowsCache.size() <= newSize)
                                break;

                            bmpRowsCache.remove(key);
                        }
                    }
                }
                bmpRowY = y_;
            }
        }

        boolean preserve;

        @ColorInt
        int replacementColor;
        @ColorInt
        int targetColor;

        /**
         * A pixel is similar if it equals the target exactly or if each of red, green and blue is
         * within tol. Alpha counts only through the exact match. Example: target (100,50,200) and
         * pixel (110,45,190) with tol 10 give differences 10, 5 and 10, so the pixel is similar.
         */
        boolean _analyse(int x, int y) {
            int pixelColor = bmpRow[x];
            boolean similar = pixelColor == targetColor ||
                              (
                                      Math.abs(Color.red(targetColor) - Color.red(pixelColor)) <= tol &&
                                      Math.abs(Color.green(targetColor) - Color.green(pixelColor)) <= tol &&
                                      Math.abs(Color.blue(targetColor) - Color.blue(pixelColor)) <= tol
                              );
            analysedRow[x] = similar ? STATE_SIMILAR : STATE_DIFFERENT;
            lookedAtPixels++;
            return similar;
        }


        /**
         * Span of pixels from xFirst to xLast inclusive on row y.
         */
        static class FillRegion {
            int xFirst, xLast;
            public int y;

            FillRegion(int xFirst, int xLast, int y) {
                this.xFirst = xFirst;
                this.xLast = xLast;
                this.y = y;
            }

            @Override
            public String toString() {
                return String.format(Locale.ENGLISH, "{FillRegion x:%d-%d y:%d}", xFirst, xLast, y);
            }
        }

    }

}
