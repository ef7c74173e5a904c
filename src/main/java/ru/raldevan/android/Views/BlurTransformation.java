/*
 * Picasso transformation that blurs each loaded bitmap with Util.fastblur, using a radius clamped
 * to the range 1 to 25. Because key() includes the radius, Picasso caches the results for
 * different radii separately.
 */
package ru.raldevan.android.Views;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import ru.raldevan.android.Util.Util;

public class BlurTransformation implements Transformation {

    protected static final int MAX_RADIUS = 25;
    protected static final int MIN_RADIUS = 1;

    protected final Context context;
    protected final int radius;

    public BlurTransformation(Context context, int radius) {
        this.context = context;
        // Clamps out-of-range radii: a radius of 0 becomes 1 and 40 becomes 25.
        if (radius < MIN_RADIUS) {
            radius = MIN_RADIUS;
        } else if (radius > MAX_RADIUS) {
            radius = MAX_RADIUS;
        }
        this.radius = radius;

    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Create another bitmap that will hold the results of the filter.
        Bitmap blurredBitmap;
        blurredBitmap = Bitmap.createBitmap(source);
        try {
            blurredBitmap = Util.fastblur(blurredBitmap, radius);
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the same blur is tried once more; if that also throws, the
            // exception propagates out of transform.
            blurredBitmap = Util.fastblur(blurredBitmap, radius);
        }
        // Free the native object associated with this bitmap.
        source.recycle();

        // Return the filtered bitmap.
        return blurredBitmap;
    }

    @Override
    public String key() {
        return "blurred" + radius;
    }


}
