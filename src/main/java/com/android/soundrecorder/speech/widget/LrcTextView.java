/*
 * Shows one transcript row and recolours its lines as playback moves through the row's time span.
 * A Long position from the observer event drives updatePlayLrcColor, which picks the line by its
 * share of the row's duration. It then rebuilds the text spans and writes the current line and
 * scroll flags into SpeechManager, where LrcPlayListView reads them. setInfo must supply a row
 * before anything is drawn, and loadTag opens the tag cursor that is later closed on detach. Tag
 * characters are coloured by mapping each tag's time to a character index. A tap records the
 * touched line's text and range for the getters.
 */
package com.android.soundrecorder.speech.widget;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.soundrecorder.common.observer.EventObserver;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.speech.model.SpeechManager;
import com.android.soundrecorder.speech.model.bean.LrcRow;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FontManager;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.MathCompute;
import com.android.soundrecorder.visual.MultiTag;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.local.RecorderTagCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class LrcTextView extends TextView implements EventObserver {
    private static final String TAG = "LrcTextView";
    /**
     * A per-character duration of 0 means the row is too short to place tags, so no tag marks are
     * made.
     */
    private static final long SPEECH_SILENCE = 0;
    private static final String EVENT_UPDATE_PLAY_COLOR = "update_play_text_color";
    private static final String EVENT_SCROLL_TO_MIDDLE = "scroll_to_middle";
    /**
     * Marks a tag that has no stored text index yet.
     */
    private static final int DEFAULT_MULTI_TAG_INDEX = -1;
    /**
     * Matches no layout line, so every line gets the normal colour.
     */
    private static final int DEFAULT_HIGHLIGHT_LINE = -2;

    private int mHighlightColor;
    private int mNormalColor;
    private int mTagHighlightColor;
    private LrcRow mLrcRow;
    private String mDialogEditText;
    private int mStart;
    private int mEnd;
    /**
     * Rebuilt from the cursor on every colour update.
     */
    private LinkedList<MultiTag> tags = new LinkedList<>();
    /**
     * Owned by this view: replaced in loadTag and closed on detach.
     */
    private RecorderTagCursor mRecorderTagCursor = null;

    public LrcTextView(Context context) {
        super(context);
        init(context);
    }

    public LrcTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LrcTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * On Android Q and later the colours come from theme attributes; earlier releases use fixed
     * app colours.
     */
    private void init(Context context) {
        if (AppUtils.isAtLeastQ()) {
            mHighlightColor = AppUtils.getColorIdByAttributeId(
                    context, android.R.attr.textColorPrimary);
            mNormalColor = AppUtils.getColorIdByAttributeId(
                    context, android.R.attr.textColorSecondary);
            // 33620227 is an EMUI theme colour; other themes use the app colour.
            mTagHighlightColor = AppUtils.getColorIdByAttributeId(context, 33620227,
                    AppUtils.getApp().getColor(R.color.emui_functional_blue));
        } else {
            mHighlightColor = AppUtils.getApp().getColor(R.color.emui_color_text_primary);
            mNormalColor = AppUtils.getApp().getColor(R.color.emui_color_text_secondary);
            mTagHighlightColor = AppUtils.getApp().getColor(R.color.emui_functional_blue);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Events are received only while the view is attached.
        SpeechManager.getInstance().registerObserver(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        SpeechManager.getInstance().removeObserver(this);
       if (mRecorderTagCursor != null) {
            mRecorderTagCursor.close();
        }
        // Later colour updates return early until setInfo supplies a row again.
        mLrcRow = null;
        super.onDetachedFromWindow();
    }

    /**
     * the interface implemented by the observer to receive updates
     *
     * @param eventType event type
     * @param object    event parameter
     */
    @Override
    public void onChange(String eventType, Object object) {
        if (EVENT_UPDATE_PLAY_COLOR.equals(eventType) &&
                object instanceof Long) {
            long position = (Long) object;
            updatePlayLrcColor(position);
        }
    }

    /**
     * get event of type
     *
     * @return event type
     */
    @Override
    public String[] getObserverEventType() {
        return new String[] {
                EVENT_UPDATE_PLAY_COLOR
        };
    }

    public String getDialogEditText() {
        return mDialogEditText;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    /**
     * Index = (tag time - row start) / time per character, then moved back off punctuation. For
     * example, a 1000–3000 ms row with 10 characters gives 200 ms per character, so a tag at 2100
     * ms maps to index 5. An index already stored on the tag overrides this and is written back,
     * so it stays fixed on later calls.
     */
    private List<Integer> getQuickTagTextIndex() {
        tags.clear();
        handleQuickTags();
        //Calculate the index of the update location, support multiple tags
        String text = mLrcRow.getContent();
        if (TextUtils.isEmpty(text)) {
            return Collections.emptyList();
        } else if (text.length() == 1) {
            // Same padding as in setHighlightByLine, so both use the same text length.
            text = text + " ";
        }
        long perTextTime = getDurationPerText(text);
        // Integer division yields 0 when the duration is shorter than the text, for example 5 ms
        // over 10 characters; returning here avoids dividing by zero below.
        if (perTextTime == SPEECH_SILENCE) {
            return Collections.emptyList();
        }

        List<Integer> list = new ArrayList<Integer>(tags.size());
        for (MultiTag tag : tags) {
            long stamp = tag.getStartInSession();
            int tagIndex = (int) ((stamp - mLrcRow.getStartTime()) / perTextTime);
            //Punctuation special processing, find the nearest preceding position
            //that is not punctuation from a punctuation position
            int index = notPunctuation(text, tagIndex);
            int quickTagTextIndex = (int) tag.getQuickTagTextIndex();
            if (quickTagTextIndex != DEFAULT_MULTI_TAG_INDEX) {
                index = quickTagTextIndex;
            }
            tag.setQuickTagTextIndex(index);
            if (index == DEFAULT_MULTI_TAG_INDEX) {
               // An unset index is shown at the first character but stays -1 on the tag.
               index = 0;
            }
            list.add(index);
        }
        return list;
    }

    /**
     * Walks the whole cursor from the start and keeps only tags strictly inside the row's time
     * span; tags exactly at the start or end are excluded. Nothing is added when there is no file
     * path or no cursor.
     */
    private void handleQuickTags() {
       String mMusicPath = mLrcRow.getFilePath();
        if (mMusicPath == null) {
            return;
        }
        if (mRecorderTagCursor != null) {
            if (mRecorderTagCursor.moveToFirst()) {
                do {
                  MultiTag tag = mRecorderTagCursor.getTag();
                    if (tag != null) {
                        long startTime = tag.getStartInSession();
                        if (mLrcRow.getStartTime() < startTime && startTime < mLrcRow.getEndTime()) {
                           tags.add(tag);
                        }
                  }
                } while (mRecorderTagCursor.moveToNext());
            }
        }
    }

   /**
    * Clamps each index to length - 2, so with 10 characters an index of 12 becomes 8. It stops at
    * the first negative index, which happens when the text is shorter than 2 characters.
    */
   private void setSpanNext(Iterator<Integer> iterator,SpannableStringBuilder ssb) {
        while (iterator.hasNext()) {
            int index = iterator.next();
            index = index > ssb.length() - 2 ? ssb.length() - 2 : index;
            if (index < 0) {
                return;
            }
            ssb.setSpan(new ForegroundColorSpan(mTagHighlightColor),
                    index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void setInfo(LrcRow lrcRow) {
        if (lrcRow == null) {
            return;
        }
        this.mLrcRow = lrcRow;
        setText(lrcRow.getContent());
        loadTag();
    }

    /**
     * The previous cursor is closed before the new query replaces it.
     */
    public void loadTag() {
        if(mLrcRow == null) {
            return;
        }
        if(mRecorderTagCursor != null) {
            mRecorderTagCursor.close();
        }
        mRecorderTagCursor = NormalRecorderDatabaseHelper.getInstance()
             .queryTags(mLrcRow.getFilePath());
    }

    protected void updatePlayLrcColor(long curTime) {
        if (mLrcRow == null) {
            return;
        }
        List<Integer> tagIndexList = getQuickTagTextIndex();
        int lines = getLineCount();
        if (lines <= 0 || !mLrcRow.isInRange(curTime)) {
            setHighlightByLine(DEFAULT_HIGHLIGHT_LINE, tagIndexList);
        } else if (lines == 1) {
            setHighlightByLine(0, tagIndexList);
            SpeechManager.getInstance().setCurrentHighlightStartTime(mLrcRow.getStartTime());
        } else {
            long duration = mLrcRow.getEndTime() - mLrcRow.getStartTime();
            // calcHighlightLine divides by this duration.
            if (duration == 0) {
                return;
            }
            int currLine = calcHighlightLine(curTime);
            setHighlightByLine(currLine, tagIndexList);

            long highlightStartTimeEachRow = duration / lines;
            long nDeltaTime = highlightStartTimeEachRow * currLine;
            SpeechManager.getInstance().setCurrentHighlightStartTime(mLrcRow.getStartTime() + nDeltaTime);
        }
    }

    /**
     * Line = ceil(lines × elapsed / duration) - 1. With 3 lines over 6000 ms, 2500 ms gives
     * ceil(1.25) - 1 = 1, while 2000 ms gives 0, so a boundary belongs to the earlier line. A time
     * exactly at the start gives -1, which matches no line.
     */
    private int calcHighlightLine(long time) {
        int globalLines = getLineCount();
        long duration = mLrcRow.getEndTime() - mLrcRow.getStartTime();
        float e = globalLines * (time - mLrcRow.getStartTime() + 0.0f) / duration;
        return (int) (Math.ceil(e) - 1);
    }

    /**
     * Rebuilds from plain text, so earlier spans are replaced. The chosen line gets the primary
     * colour and medium typeface; the other lines get the secondary colour. Tag character colours
     * are added on top.
     */
    private void setHighlightByLine(int line, List<Integer> tagIndexList) {
        HwLog.debug(TAG, "setHighlightByLine highlightLine = " + line);
        Layout mlayout = this.getLayout();
        CharSequence cs = this.getText();
        if (mlayout == null || cs == null) {
            return;
        }

        SpannableStringBuilder ssb;
        String text = cs.toString();
        // Padding to two characters lets setSpanNext's length - 2 clamp give index 0 instead of
        // -1.
        if (text.length() == 1) {
            text = text + " ";
        }
        ssb = new SpannableStringBuilder(text);
        int tempLine = mlayout.getLineCount();
        for (int i = 0; i < tempLine; i++) {
            int lineStart = mlayout.getLineStart(i);
            int lineEnd = mlayout.getLineEnd(i);
            boolean isReachLine = line == i;
            if (isReachLine) {
                // Runs only for the highlighted line, so SpeechManager sees that line's number.
                handleSpeechManager(tempLine, line, i);
                ssb.setSpan(new ForegroundColorSpan(mHighlightColor),
                        lineStart, lineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new TypefaceSpan(FontManager.FontType.HW_CHINESE_MEDIUM.getValue()), lineStart, lineEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssb.setSpan(new ForegroundColorSpan(mNormalColor),
                            lineStart, lineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (tagIndexList != null) {
                setSpanNext(tagIndexList.iterator(), ssb);
            }
        }

        setText(ssb);
    }

    /**
     * For a multi-line row it stores the line number. The last line stops the list's scroll loop.
     * The first line, when scrolling has not yet started, sends scroll_to_middle and marks
     * scrolling as started. A single-line row always stops scrolling.
     */
    private void handleSpeechManager(int tempLine, int line, int i) {
        SpeechManager manager = SpeechManager.getInstance();
        if (tempLine > 1) {
            manager.setCurLrcRowLine(i);
            if (line == tempLine - 1) {
                manager.setScrollStart(false);
            } else if (line == 0 && !manager.getScrollStart()) {
                manager.notifyObserver(EVENT_SCROLL_TO_MIDDLE);
                manager.setScrollStart(true);
            } else {
                HwLog.debug(TAG, "Do nothing.");
            }
        } else {
            manager.setScrollStart(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps touch Y to a line by dividing by the line height and clamping to the layout's
        // lines. The line's range and text are kept for the getters.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float y = event.getY();
            int index = (int) (y / getLineHeight());
            Layout layout = this.getLayout();
            int nIndex = MathCompute.regionValue(index, 0, layout.getLineCount() - 1);
            String text = this.getText().toString();
            mStart = layout.getLineStart(nIndex);
            mEnd = layout.getLineEnd(nIndex);
            if (mStart >= 0 && mEnd <= text.length() && mStart <= mEnd) {
                mDialogEditText = text.substring(mStart, mEnd);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Integer division, so any remainder is dropped; an empty text counts as length 1.
     */
    private long getDurationPerText(String text) {
        long duration = mLrcRow.getEndTime() - mLrcRow.getStartTime();
        int size = text.length();
        if (size == 0) {
            size = 1;
        }
        return duration / size;
    }

    // Punctuation special processing, find the nearest preceding position
    // that is not punctuation from a punctuation position
    private int notPunctuation(String text, int index) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        // \p{P} Represents a punctuation character
        Pattern p = Pattern.compile("\\p{P}");
        int len = text.length();
        int startIndex = MathCompute.regionValue(index, 0, len - 1);
        int nCount = startIndex;
        boolean match = false;
        do {
            if (match) {
                --nCount;
                if (nCount < 0) {
                    nCount = len - 1;
                }
                // every position has been checked
                if (nCount == startIndex) {
                    break;
                }
            }
            // Each character is tested on its own against the Unicode punctuation class.
            match = p.matcher("" + text.charAt(nCount)).matches();
        } while (match);

        int nIndex = 0;
        if (nCount >= 0) {
            nIndex = Math.min(nCount, len - 2);
        }

        return nIndex;
    }

}
