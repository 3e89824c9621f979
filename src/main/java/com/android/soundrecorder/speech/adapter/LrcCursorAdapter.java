/*
 * Adapts the LrcRow array built by LrcRowsManager into list items, each bound to one row plus a
 * shared background. setFilePath starts the manager building rows for a file and registers this
 * adapter, after which onLrcRowsUpdate decides when to adopt the manager's current array and
 * refresh the list. Refreshes are throttled: the list updates when the reported length reaches the
 * manager's count, or when more than five further rows past the last refresh point are decrypted.
 */
package com.android.soundrecorder.speech.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.soundrecorder.common.ViewHolder;
import com.android.soundrecorder.speech.model.bean.LrcRow;
import com.android.soundrecorder.speech.model.bean.LrcTime;
import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.share.LrcRowsManager;

import java.util.List;
import java.util.Optional;

public class LrcCursorAdapter extends BaseAdapter implements LrcRowsManager.LrcRowsUpdateListener {
    private LrcRow[] mLrcRows;
    /**
     * Index up to which rows were decrypted at the last refresh; scanning in onLrcRowsUpdate
     * starts here.
     */
    private int mSerialDecryptId = 0;
    private final LrcRowsManager mLrcRowsManager = LrcRowsManager.getInstance();
    private Context mContext;
    private Drawable mBackground;
    private int mLayoutId;

    public LrcCursorAdapter(Context context,int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    public void setBackground(Drawable drawable){
        this.mBackground=drawable;
    }

    private View newView(Context context) {
        final View view = ViewHolder.getViewHolder(context, null, mLayoutId).getConvertView();
        return view;
    }

    public int getCount() {
        // Before the first update the array is null, so the list shows no rows.
        return (mLrcRows == null) ? 0 : mLrcRows.length;
    }

    public LrcRow getItem(int position) {
        // Out-of-range positions and the unloaded state return LrcRow.EMPTY_INSTANCE; a null entry
        // inside the array is still returned as null, which getView checks.
        return (mLrcRows == null) ? LrcRow.EMPTY_INSTANCE :
                ((position >= 0 && position < mLrcRows.length) ? mLrcRows[position] : LrcRow.EMPTY_INSTANCE);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(mContext);
        }
        Object viewCache = view.getTag();
        // Views whose tag is not a ViewHolder are returned unbound.
        if (!(viewCache instanceof ViewHolder)) {
            return view;
        }
        ViewHolder holder = (ViewHolder) viewCache;
        LrcRow lrcRow = getItem(position);
        if(lrcRow==null){
            HwLog.error("LrcCursorAdapter", "lrcRow is null.");
            return view;
        }

        Optional.ofNullable(holder.getLinearLayout()).ifPresent(l->l.setBackground(mBackground));
        Optional.ofNullable(holder.getLrcTextView()).ifPresent(l-> l.setInfo(lrcRow));

        return view;
    }

    @Override
    public void onLrcRowsUpdate(int length) {
        LrcRow[] lrcRows = mLrcRowsManager.getLrcRows();
        // A length at or above the manager's count is taken as complete: the whole array is
        // adopted and the scan point moves to that length.
        if (length >= mLrcRowsManager.getCount()) {
            mSerialDecryptId = length;
            mLrcRows = lrcRows;
            notifyDataSetChanged();
            return;
        }
        // Finds the first row at or after mSerialDecryptId that is null or not decrypted. Example:
        // with mSerialDecryptId 10 and rows 10 to 16 decrypted but 17 not, i is 17 and 17 minus 10
        // is 7, over 5, so the list refreshes and the next scan starts at 17; if row 13 were the
        // first undecrypted one, 3 is not over 5 and nothing changes. If every remaining row is
        // decrypted the loop ends without a refresh.
        for (int i = mSerialDecryptId; i < lrcRows.length; i++) {
            if (lrcRows[i] != null && lrcRows[i].isDecrypt()) {
                continue;
            }
            if (i - mSerialDecryptId > 5) {
                mSerialDecryptId = i;
                mLrcRows = lrcRows;
                notifyDataSetChanged();
            }
            break;
        }
    }

    public void setFilePath(String filePath) {
        // Marks the manager as showing in a list view, starts building for filePath, then
        // registers this adapter for updates.
        mLrcRowsManager.setIsShowInListView(true);
        mLrcRowsManager.startBuildLrcRows(filePath);
        mLrcRowsManager.addLrcRowsUpdateListener(this);
    }

    public List<LrcTime> getLrcTimes(){
        return mLrcRowsManager.getLrcTimes();
    }

    public void clear() {
        // Delegates to the manager only; mLrcRows here is not reset, so the adapter keeps its last
        // rows until another update.
        mLrcRowsManager.clear();
    }
}
