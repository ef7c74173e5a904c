package ru.raldevan.android.Util.blur;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import ru.raldevan.android.Util.Util;

/**
 * Blurs what one screen shows so the next screen can use it as its background. execute() takes
 * the picture of the current activity and blurs it off the main thread, then tells the listener,
 * which starts the next activity; that one calls setBackground(this) in onCreate. The blurred
 * picture lies on a plain filter colour and lets it through by (255 - alpha) / 255.
 */
public class BlurBehind {

    private static final int SCALE = 4;
    private static final int RADIUS = 8;

    private static final BlurBehind instance = new BlurBehind();

    private Bitmap blurred;
    private int alpha = 255;
    private int filterColor = 0;

    public static BlurBehind getInstance() {
        return instance;
    }

    public BlurBehind withAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public BlurBehind withFilterColor(int filterColor) {
        this.filterColor = filterColor;
        return this;
    }

    public void execute(Activity activity, final OnBlurCompleteListener listener) {
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth() / SCALE, 1);
        int height = Math.max(decor.getHeight() / SCALE, 1);
        // drawn at a quarter of the size: cheaper to blur, and the blur hides the lost detail
        final Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.scale(1f / SCALE, 1f / SCALE);
        decor.draw(canvas);

        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = Util.fastblur(shot, RADIUS);
                shot.recycle();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        blurred = result;
                        listener.onBlurComplete();
                    }
                });
            }
        }).start();
    }

    /**
     * Puts the last blurred picture behind the activity's views; without one, the filter colour
     * alone.
     */
    public void setBackground(Activity activity) {
        Drawable background;
        if (blurred != null && !blurred.isRecycled()) {
            BitmapDrawable picture = new BitmapDrawable(activity.getResources(), blurred);
            picture.setAlpha(alpha);
            background = new LayerDrawable(new Drawable[]{new ColorDrawable(filterColor), picture});
        } else {
            background = new ColorDrawable(filterColor);
        }
        activity.getWindow().setBackgroundDrawable(background);
    }
}
