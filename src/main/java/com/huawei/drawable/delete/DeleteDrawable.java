/*
 * Draws a delete icon from three child drawables: a background drawn as is, and a head and a body
 * that are each rotated about their own pivot by an angle driven by a progress value. inflate
 * reads the children, stage angles, pivots and viewport size from XML attributes. onBoundsChange
 * then gives every child the same bounds and turns the viewport size into scale factors, so pivots
 * given in viewport units map to pixels. setProgress splits progress into two stage fractions, and
 * draw blends these with the stage angles. With auto-mirroring on API 24+, the head and body are
 * flipped horizontally in right-to-left layouts.
 */
package com.huawei.drawable.delete;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 这是删除按钮
 *
 */
public class DeleteDrawable extends Drawable {
    private static final String TAG = "DeleteDrawable";

    /**
     * Pivot defaults are in viewport units (default viewport 40x40) and are multiplied by
     * mScaleX/mScaleY at draw time.
     */
    private static final PointF DEFAULT_HEAD_ROTATION_POINT = new PointF(29.5f, 13.5f);

    private static final PointF DEFAULT_BODY_ROTATION_POINT = new PointF(27.6f, 15.2f);

    /**
     * 背景drawable
     */
    private Drawable mBackground;

    /**
     * 头部drawable
     */
    private Drawable mHead;

    /**
     * 柄drawable
     */
    private Drawable mBody;

    /**
     * 头部旋转点
     */
    private final PointF mHeadRotationPoint = new PointF(DEFAULT_HEAD_ROTATION_POINT.x,
        DEFAULT_HEAD_ROTATION_POINT.y);

    /**
     * 柄部旋转点
     */
    private final PointF mBodyRotationPoint = new PointF(DEFAULT_BODY_ROTATION_POINT.x,
        DEFAULT_BODY_ROTATION_POINT.y);

    /**
     * 第一阶段头部旋转角度
     */
    private int mHeadStage1RotationDegrees = 12;

    /**
     * 第二阶段头部旋转角度
     */
    private int mHeadStage2RotationDegrees = 5;

    /**
     * 第一阶段柄部旋转角度
     */
    private int mBodyStage1RotationDegrees = 0;

    /**
     * 第二阶段柄部旋转角度
     */
    private int mBodyStage2RotationDegrees = -10;

    /**
     * 视图宽
     */
    private int mViewportWidth = 40;

    /**
     * 视图高
     */
    private int mViewportHeight = 40;

    /**
     * 是否支持自动镜像，true：支持，false：不支持
     */
    private boolean mIsAutoMirrored = false;

    /**
     * 当前进度
     */
    private float mProgress = 0;

    /**
     * 第一阶段进度，变化范围时[0,1]
     */
    private float mStage1Progress = 0;

    /**
     * 第二阶段进度，变化范围时[0,1]
     */
    private float mStage2Progress = 0;

    /**
     * 宽度缩放系数
     */
    private float mScaleX = 1.0f;

    /**
     * 高度缩放系数
     */
    private float mScaleY = 1.0f;

    /**
     * 是否翻转，true:翻转，false：不翻转
     */
    private boolean mIsMirrored = false;

    /**
     * 加载xml时，获取属性值
     *
     * @param resources  Resources |默认资源
     * @param theme      Resources.Theme |主题
     * @param attributeSet AttributeSet |属性
     * @param attrs      int[] |自定义属性
     * @return TypedArray |属性数组
     */
    protected static TypedArray obtainAttributes(Resources resources, Resources.Theme theme,
        AttributeSet attributeSet, int[] attrs) {
        // Without a theme, attributes resolve against plain resources; with one, they resolve
        // through the theme with no default style attribute or resource.
        if (theme == null) {
            return resources.obtainAttributes(attributeSet, attrs);
        } else {
            return theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
        }
    }

    /**
     * set the viewport size of this drawable
     *
     * @param viewportWidth int |视图宽
     * @param viewportHeight int | 视图高
     */
    public void setViewportSize(int viewportWidth, int viewportHeight) {
        // Not validated here, and not applied until the next bounds change; onBoundsChange logs
        // and keeps the old scale if a size is not positive.
        this.mViewportWidth = viewportWidth;
        this.mViewportHeight = viewportHeight;
    }

    /**
     * set head rotation degress, one for stage 1 progress, and one for stage 2
     *
     * @param stage1RotateDegree int |第一阶段旋转角度
     * @param stage2RotateDegree int |第二阶段旋转角度
     */
    public void setHeadRotationDegrees(int stage1RotateDegree, int stage2RotateDegree) {
        // The stages add up rather than replace each other: at full progress the head turns stage1
        // plus stage2, so the defaults 12 and 5 give 17 degrees. No redraw is requested here.
        this.mHeadStage1RotationDegrees = stage1RotateDegree;
        this.mHeadStage2RotationDegrees = stage2RotateDegree;
    }

    /**
     * set body rotation degress, one for stage 1 progress, and one for stage 2
     *
     * @param stage1RotateDegree int |第一阶段旋转角度
     * @param stage2RotateDegree int |第二阶段旋转角度
     */
    public void setBodyRotationDegrees(int stage1RotateDegree, int stage2RotateDegree) {
        this.mBodyStage1RotationDegrees = stage1RotateDegree;
        this.mBodyStage2RotationDegrees = stage2RotateDegree;
    }

    /**
     * set the rotation point of the head and body
     *
     * @param headPoint PointF |头部旋转点
     * @param bodyPoint PointF |柄部旋转点
     */
    public void setRotationPoint(PointF headPoint, PointF bodyPoint) {
        // If either point is null, neither pivot changes. The coordinates are copied into the
        // final fields, so later edits to the caller's points have no effect.
        if (headPoint == null || bodyPoint == null) {
            Log.e(TAG, "setRotationPoint headRotationPoint or bodyRotationPoint is null!");
            return;
        }

        this.mHeadRotationPoint.set(headPoint);
        this.mBodyRotationPoint.set(bodyPoint);
    }

    /**
     * 设置进度，[0, 0.5]对应第一阶段，(0.5, 1]对应第二阶段
     *
     * @param progress float |进度
     */
    public void setProgress(float progress) {
        // A value within 1e-6 of the current one is ignored to avoid a redundant redraw. Because
        // mProgress starts at 0, a first call with 0 also returns early, which is harmless because
        // both stages are already 0.
        if(Math.abs(mProgress- progress) < 1E-6f){
            return;
        }
        if(progress < 0){
            mStage1Progress = 0;
            mStage2Progress = 0;
        }else if(progress  <= 0.5f){
            mStage1Progress = 2 * progress;
            mStage2Progress = 0;
        }else if(progress <= 1){
            mStage1Progress = 1;
            mStage2Progress = (progress - 0.5f) * 2;
        }else{
            mStage1Progress = 1;
            mStage2Progress = 1;
        }
        mProgress = progress;
        invalidateSelf();
    }

    @Override
    public void inflate(Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet,
        Resources.Theme theme) throws IOException, XmlPullParserException {
        // Returning here skips super.inflate as well, so every field keeps its default.
        if (resources == null ||xmlPullParser == null ||  attributeSet == null) {
            Log.e(TAG, "resources, xmlPullParser or attributeSet is null when inflating drawable");
            return;

        }


        super.inflate(resources, xmlPullParser, attributeSet, theme);

        TypedArray typedArray = obtainAttributes(resources, theme, attributeSet,
            R.styleable.DeleteDrawable);
        if (typedArray == null) {
            Log.e(TAG, "typedArray is null when inflating drawable");
            return;
        }

        // Each read passes the current field as its fallback, so an attribute missing from XML
        // leaves the default unchanged.
        mIsAutoMirrored = typedArray.getBoolean(R.styleable.DeleteDrawable_autoMirrored, mIsAutoMirrored);
        // A resource id of 0 means the attribute is absent; the existing child, null on a fresh
        // instance, is then kept.
        int id = typedArray.getResourceId(R.styleable.DeleteDrawable_background, 0);
        if (id != 0) {
            mBackground = getDrawable(id, resources, theme);
        }

        id = typedArray.getResourceId(R.styleable.DeleteDrawable_head, 0);
        if (id != 0) {
            mHead = getDrawable(id, resources, theme);
        }

        id = typedArray.getResourceId(R.styleable.DeleteDrawable_body, 0);
        if (id != 0) {
            mBody = getDrawable(id, resources, theme);
        }

        // 获取、设置 Rotation Degrees属性
        setHeadRotationDegrees(
            typedArray.getInteger(R.styleable.DeleteDrawable_headStage1RotationDegrees,
                mHeadStage1RotationDegrees),
            typedArray.getInteger(R.styleable.DeleteDrawable_headStage2RotationDegrees, mHeadStage2RotationDegrees));
        // With the defaults 0 and -10, the body stays still during stage 1 and tilts back during
        // stage 2.
        setBodyRotationDegrees(
            typedArray.getInteger(R.styleable.DeleteDrawable_bodyStage1RotationDegrees, mBodyStage1RotationDegrees),
            typedArray.getInteger(R.styleable.DeleteDrawable_bodyStage2RotationDegrees, mBodyStage2RotationDegrees));

        setViewportSize(typedArray.getInteger(R.styleable.DeleteDrawable_viewportWidth, mViewportWidth),
            typedArray.getInteger(R.styleable.DeleteDrawable_viewportHeight, mViewportHeight));

        // 获取旋转点
        float headX = typedArray.getFloat(R.styleable.DeleteDrawable_headRotationPointX, mHeadRotationPoint.x);
        float headY = typedArray.getFloat(R.styleable.DeleteDrawable_headRotationPointY, mHeadRotationPoint.y);
        float bodyX = typedArray.getFloat(R.styleable.DeleteDrawable_bodyRotationPointX, mBodyRotationPoint.x);
        float bodyY = typedArray.getFloat(R.styleable.DeleteDrawable_bodyRotationPointY, mBodyRotationPoint.y);
        // These pivots are in viewport units, like the defaults; setRotationPoint copies them into
        // the fields.
        setRotationPoint(new PointF(headX, headY), new PointF(bodyX, bodyY));

        // Recycling must come after the last attribute read, since the TypedArray cannot be used
        // afterwards.
        typedArray.recycle();
    }

    private Drawable getDrawable(int id, Resources resources, Resources.Theme theme) {
        // API 21 added the theme-aware overload; older versions load the drawable without the
        // theme.
        if (Build.VERSION.SDK_INT >= 21) {
            return resources.getDrawable(id, theme);
        } else {
            return resources.getDrawable(id);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            Log.e(TAG, "draw canvas is null!");
            return;
        }

        // Draw order sets the stacking: background at the bottom, then the head, with the body on
        // top.
        drawBackground(canvas);

        // For example, at progress 0.75 with the defaults, the head turns 12*1 + 5*0.5 = 14.5
        // degrees and the body turns 0*1 + (-10)*0.5 = -5 degrees.
        drawDrawable(canvas, mHead, mHeadStage1RotationDegrees * mStage1Progress + mHeadStage2RotationDegrees
            * mStage2Progress, mHeadRotationPoint);
        drawDrawable(canvas, mBody, mBodyStage1RotationDegrees * mStage1Progress + mBodyStage2RotationDegrees
            * mStage2Progress, mBodyRotationPoint);
    }

    private void drawBackground(Canvas canvas) {
        if (mBackground == null) {
            Log.e(TAG, "drawBackground failed background drawable is null");
            return;
        }
        mBackground.draw(canvas);
    }

    private void drawDrawable(Canvas canvas, Drawable drawable, float degree, PointF rotationPoint) {
        if (drawable == null) {
            Log.e(TAG, "draw head or body failed drawable is null");
            return;
        }
        // Saving and restoring keeps each child's mirror and rotation separate, so the head's
        // rotation does not carry over into the body.
        canvas.save();

        if (isNeedMirroring()) {
            // The horizontal flip is set up before the rotation, so the pivot is mirrored and the
            // rotation appears in the opposite direction on screen.
            canvas.scale(-1f, 1, 0.5f * getBounds().width(), 0.5f * getBounds().height());
        }

        // The pivot is converted from viewport units to pixels. For example, with 96px bounds and
        // a 40-unit viewport the scale is 2.4, so the head pivot (29.5, 13.5) becomes (70.8,
        // 32.4).
        canvas.rotate(degree, rotationPoint.x * mScaleX, rotationPoint.y * mScaleY);
        drawable.draw(canvas);
        canvas.restore();
    }

    private boolean isNeedMirroring(){
        // On API 24+, mirroring needs both auto-mirroring and a right-to-left layout. On older
        // versions the private mIsMirrored flag decides, and it starts false.
        if (Build.VERSION.SDK_INT >= 24) {
            return isAutoMirrored() && getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        } else {
            return mIsMirrored;
        }
    }

    @Override
    public int getOpacity() {
        // Reports translucent whatever the children are.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // All-or-nothing: if any child is missing, none of them gets the alpha.
        if (mBackground == null || mHead == null || mBody == null) {
            Log.e(TAG, "set alpha failed drawable is null");
            return;
        }
        mBackground.setAlpha(alpha);
        mHead.setAlpha(alpha);
        mBody.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (mBackground == null || mHead == null || mBody == null) {
            Log.e(TAG, "set ColorFilter failed drawable is null");
            return;
        }
        mBackground.setColorFilter(colorFilter);
        mHead.setColorFilter(colorFilter);
        mBody.setColorFilter(colorFilter);
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size comes only from the background; without one, the base Drawable result
        // (-1, meaning no intrinsic size) is used.
        return mBackground != null ? mBackground.getIntrinsicWidth() : super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBackground != null ? mBackground.getIntrinsicHeight() : super.getIntrinsicHeight();
    }

    @Override
    public boolean isAutoMirrored() {
        return mIsAutoMirrored;
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        // A redraw is requested only on a real change, but super is told of the value every time.
        if (mIsAutoMirrored != mirrored) {
            mIsAutoMirrored = mirrored;
            invalidateSelf();
        }

        super.setAutoMirrored(mirrored);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (bounds == null) {
            Log.e(TAG, "on bounds change: bounds is null!");
            return;
        }

        // With any child missing, this returns before updating the scales and before calling
        // super, so mScaleX/mScaleY keep their earlier values (initially 1.0).
        if (mBackground == null || mHead == null || mBody == null) {
            Log.e(TAG, "on bounds change failed drawable is null, bounds:" + bounds);
            return;
        }
        // 设置背景、头部、柄部的边界
        mBackground.setBounds(bounds);
        mHead.setBounds(bounds);
        mBody.setBounds(bounds);

        // For example, 80px wide bounds with a 40-unit viewport give mScaleX = 2.0. A non-positive
        // viewport size leaves the previous scale in place.
        if (mViewportWidth > 0) {
            mScaleX = (float)bounds.width() / mViewportWidth;
        } else {
            Log.e(TAG, "mViewportWidth value is invalid, value is " + mViewportWidth);
        }

        if (mViewportHeight > 0) {
            mScaleY = (float)bounds.height() / mViewportHeight;
        } else {
            Log.e(TAG, "mViewportHeight value is invalid, value is " + mViewportHeight);
        }

        super.onBoundsChange(bounds);
    }
}
