/*
 * Draws the view's drawable clipped to a rounded rectangle that fills the view, with the corner
 * radius read from the RoundImageView styleable. onLayout keeps mRectF equal to the view bounds.
 * onDraw asks getBitmapShader for a shader over the drawable's bitmap, scaled through the shared
 * mMatrix so the bitmap covers the view, and paints the rectangle with it. drawableToBitmap
 * renders non-bitmap drawables into a new bitmap each time a shader is built, which happens on
 * every draw.
 */
package com.huawei.soundrecorder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.soundrecorder.R;
import com.android.soundrecorder.util.HwLog;

public class RoundImageView extends ImageView {

    private static final String TAG = "RoundImageView";
    private Paint mPaint;
    private Matrix mMatrix;
    private RectF mRectF;

    /**
     * Corner radius in pixels, used for both the x and y radii. It is 0 when the attribute is
     * absent, which gives square corners.
     */
    private float mCircledAngled;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, 0);
        // first attribute of the RoundImageView styleable: corner radius
        mCircledAngled = array.getDimension(0, 0.0f);
        array.recycle();
        mMatrix = new Matrix();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mRectF = new RectF();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The rect is rebuilt on every layout so the rounded shape follows size changes. Before
        // the first layout it is empty, so onDraw paints nothing visible.
        mRectF.left = 0;
        mRectF.top = 0;
        mRectF.right = getWidth();
        mRectF.bottom = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            HwLog.info(TAG, "onDraw canvas is null");
            return;
        }

        BitmapShader bitmapShader = getBitmapShader();
        if (bitmapShader == null) {
            HwLog.info(TAG, "onDraw bitmapShader is null");
            return;
        }
        // The scale computed in getBitmapShader is held only in mMatrix, so it has to be applied
        // to the shader here before the shader goes on the paint.
        bitmapShader.setLocalMatrix(mMatrix);
        mPaint.setShader(bitmapShader);
        float circledAngled = mCircledAngled;
        HwLog.info(TAG, "mCircledAngled: " + mCircledAngled);
        canvas.drawRoundRect(mRectF, circledAngled, circledAngled, mPaint);
    }

    private BitmapShader getBitmapShader() {
        Drawable drawable = getDrawable();
        if (drawable == null || mMatrix == null) {
            HwLog.info(TAG, "getBitmapShader drawable is null or mMatrix is null");
            return null;
        }

        Bitmap bitmap = drawableToBitmap(drawable);
        if(bitmap == null) {
            HwLog.info(TAG, "getBitmapShader bitmap is null");
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A zero-sized bitmap skips scaling and leaves mMatrix with whatever scale it held from an
        // earlier draw.
        if (width != 0 && height != 0) {
            float widthScale = getWidth() * 1.0f / width;
            float heightScale = getHeight() * 1.0f / height;
            // Taking the larger factor makes the bitmap cover the whole view, anchored at the
            // top-left. For example, a 100x50 bitmap in a 200x200 view gives factors 2 and 4, so
            // it is scaled by 4 to 400x200 and the part past x=200 is cut off.
            float scale = Math.max(widthScale, heightScale);
            mMatrix.setScale(scale, scale);
        }

        // CLAMP stretches edge pixels into any uncovered area; the max scale leaves none for a
        // non-empty bitmap.
        return new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Drawables with no intrinsic size, such as plain colors, are rendered at the view's
        // current size instead.
        int width = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }
}
