/*
 * Starts a global drag-and-drop from a view, carrying either one text clip or a list of file URIs
 * built by ClipDataHelper. Each constructor builds the clip and sets one of two mode flags. run()
 * checks that a clip and a view exist, then picks the shadow. Text uses the view's own default
 * shadow. Files use the inner builder, which draws the app icon at half size on a rounded card in
 * a fixed 500x500 area. When more than one file is dragged, it draws stacked cards and a count
 * badge instead.
 */
package com.huawei.soundrecorder.drag;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.R;

import java.util.List;

public class DragTask implements Runnable {
    private static final String TAG = "DragTask";

    private Context mContext;

    private View mView;

    private ClipData mClipData;

    private boolean mIsFile;

    private boolean mIsText;

    /**
     * Left at 0 when the URI list is null or empty, which makes run() start no drag for a file
     * task.
     */
    private int mFileNum;

    public DragTask(Context context, View view, String text) {
        this.mContext = context;
        this.mView = view;
        this.mClipData = ClipDataHelper.getClipData(text);
        mIsText = true;
    }

    public DragTask(Context context, View view, List<Uri> uris) {
        this.mContext = context;
        this.mView = view;
        if (uris != null) {
            mFileNum = uris.size();
            HwLog.info(TAG, "mFileNum " + mFileNum);
        }

        this.mClipData = ClipDataHelper.getClipData(mContext, uris);
        mIsFile = true;
    }

    @Override
    public void run() {
        if (mClipData == null || mView == null) {
            HwLog.error(TAG, "mClipData or mView is null");
            return;
        }
        // A file task with no files also fails the text branch, so nothing starts. The flags make
        // the drag visible to other apps and grant the receiver read and write access to the URIs.
        if (mIsFile && mFileNum > 0) {
            View.DragShadowBuilder shadowBuilder = new DragViewShadowBuilder(mFileNum, mView);
            mView.startDragAndDrop(mClipData, shadowBuilder, null,
                    View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ | View.DRAG_FLAG_GLOBAL_URI_WRITE);
        } else if (mIsText) {
            // The default shadow draws the dragged view itself.
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(mView);
            mView.startDragAndDrop(mClipData, shadowBuilder, null,
                    View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ | View.DRAG_FLAG_GLOBAL_URI_WRITE);
        }
    }

    /**
     * Draws the file drag shadow. onProvideShadowMetrics and onDrawShadow share the same 500x500
     * size and the centre point 250,250, so these constants must change together.
     */
    private class DragViewShadowBuilder extends View.DragShadowBuilder {
        private static final String TAG = "DragShadowBuilderImpl";

        private Bitmap mImage;

        private int mFileNumber = -1;

        private boolean isMultiSelectMode = false;

        // Defines the constructor for DragViewShadowBuilder
        DragViewShadowBuilder(int fileNum, View view) {
            // For example, 1 file draws a single card, while 3 files draw three stacked cards and
            // a badge showing "3".
            isMultiSelectMode = fileNum > 1;
            HwLog.info(TAG, "isMultiSelectMode " + isMultiSelectMode);
            this.mFileNumber = fileNum;
            BitmapFactory.Options sOptions = new BitmapFactory.Options();
            // With a null view no icon is decoded, so onDrawShadow draws nothing.
            mImage = view != null ? BitmapFactory.decodeResource(AppUtils.getResources(), R.drawable.icon_img, sOptions) : null;
            if (mImage != null) {
                Matrix matrix = new Matrix();
                // Halves both sides, so a 200x200 icon becomes 100x100.
                matrix.postScale(0.5f, 0.5f);
                this.mImage = Bitmap.createBitmap(mImage, 0, 0, mImage.getWidth(), mImage.getHeight(), matrix, true);
            }
        }

        // Defines a callback that sends the drag shadow dimensions and touch point
        // back to the
        // system.
        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            if (size != null && touch != null) {
                int width, height;
                // The touch point is the center of the shadow
                width = 500 / 2;
                height = 500 / 2;
                // The shadow is always 500x500 and the finger sits at its centre, whatever the
                // bitmap size.
                size.set(500, 500);
                touch.set(width, height);

            }
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            if (mImage == null) {
                HwLog.error(TAG, "onDrawShadow() mImage is null!");
                return;
            }
            // Adds 18 px of padding on each side. A 100x100 image gives a 136x136 card, which
            // spans 182 to 318 on both axes around the centre at 250.
            int shadowWidth = mImage.getWidth() + 2 * 18;
            int shadowHeight = mImage.getHeight() + 2 * 18;
            float left = 250 - shadowWidth / 2f;
            float top = 250 - shadowHeight / 2f;
            float right = 250 + shadowWidth / 2f;
            float bottom = 250 + shadowHeight / 2f;
            HwLog.info(TAG, "onDrawShadow isMultiSelectMode: " + isMultiSelectMode);
            if (isMultiSelectMode) {
                drawShadowForMutiFiles(left, top, right, bottom, canvas);
            } else {
                drawShadowForSingleFile(left, top, right, bottom, canvas);
            }
        }

        private void drawShadowForMutiFiles(float left, float top, float right, float bottom, Canvas canvas) {
            Paint paint = new Paint();
            paint.setColor(0xFFDBDBDB);
            paint.setAlpha(50);
            paint.setShadowLayer(25, 5, 5, 0x4D000000);
            // The back card is offset 10 px down and right. It is drawn twice with shadows cast in
            // opposite directions, so the blur shows on all sides.
            RectF rectF = new RectF(left + 10, top + 10, right + 10, bottom + 10);
            canvas.drawRoundRect(rectF, 5, 5, paint);

            //draw shadow bottom
            paint.setShadowLayer(25, -5, -5, 0x4D000000);
            canvas.drawRoundRect(rectF, 5, 5, paint);
            paint.setColor(0xFFDBDBDB);
            paint.setAlpha(100);
            paint.setAntiAlias(true);
            paint.setShadowLayer(3, 1, 1, 0x4D000000);
            // The middle card sits 5 px down and right with alpha 100. The front card sits on the
            // true bounds with alpha 200, so opacity rises towards the top of the stack.
            RectF rectF2 = new RectF(left + 5, top + 5, right + 5, bottom + 5);
            canvas.drawRoundRect(rectF2, 5, 5, paint);

            paint.setColor(0xFFDBDBDB);
            paint.setAlpha(200);
            RectF rectF3 = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(rectF3, 5, 5, paint);
            // A fresh paint keeps the grey tint and shadow layer off the icon bitmap.
            paint = new Paint();
            paint.setAlpha(220);
            paint.setAntiAlias(true);
            //draw image center.
            canvas.drawBitmap(mImage, left + 18, top + 18, paint);

            //draw number icon.
            drawNumIcon(top, right, canvas);
        }

        private void drawShadowForSingleFile(float left, float top, float right, float bottom, Canvas canvas) {
            Paint paint = new Paint();
            paint.setColor(0xFFDBDBDB);
            paint.setAlpha(220);
            paint.setShadowLayer(25, 5, 5, 0x4D000000);
            // A single file gets one card with no offset, nearly opaque at alpha 220.
            RectF rectF = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(rectF, 5, 5, paint);

            //draw shadow bottom
            paint.setShadowLayer(25, -5, -5, 0x4D000000);
            canvas.drawRoundRect(rectF, 5, 5, paint);
            // As in the multi-file path, a new paint stops the card's shadow from applying to the
            // icon.
            paint = new Paint();
            paint.setAlpha(220);
            paint.setAntiAlias(true);
            //draw image center.
            canvas.drawBitmap(mImage, left + 18, top + 18, paint);
        }

        private void drawNumIcon(float top, float right, Canvas canvas) {
            Paint paint = new Paint();
            // This colour value has a zero alpha byte, so the setAlpha(255) on the next line is
            // what makes the badge visible.
            paint.setColor(0x007DFF);
            paint.setAlpha(255);
            // The badge is centred on the front card's top-right corner with radius 22.
            canvas.drawCircle(right, top, 22, paint);

            //draw how many items to share on number icon
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(28);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float textX = right;
            // Moves the baseline so the text's vertical middle lands on the circle centre. For
            // example, with font top -30 and bottom 8, textY = top + 15 - 4 = top + 11.
            float textY = top - fontMetrics.top / 2 - fontMetrics.bottom / 2;
            // Coordinates are truncated to whole pixels before drawing.
            canvas.drawText(String.valueOf(mFileNumber), (int) textX, (int) textY, paint);
        }
    }
}
