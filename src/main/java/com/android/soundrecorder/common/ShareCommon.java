/*
 * Helpers for sharing a recording as audio, as text or as a document. They build the cache path
 * for an exported text file, open the system share chooser, and use the speech database to decide
 * whether a recording's transcript may be shared. ShareDialogListAdapter draws the three share
 * rows: audio, text and document. It dims or blocks the text and document rows using the enabled
 * flag passed to it. The text row also uses the 150-entry limit from checkSpeechTextLines.
 */
package com.android.soundrecorder.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.share.ShareAsText;
import com.huawei.soundrecorder.util.ActivityUtils;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

public final class ShareCommon {

    private static final String TAG = "ShareCommon";

    /**
     * Swaps the extension for .txt under the "text" folder of the external cache. For example,
     * "Meeting 1.m4a" becomes "<cache>/text/Meeting 1.txt". Because the test is > 0, a name that
     * starts with its only dot, such as ".rec", keeps its full name. On IOException it returns an
     * empty string.
     */
    public static String createSharingPath(String filePath) {
        String fileName = new File(filePath).getName();
        int lastIndexOf = fileName.lastIndexOf(".");
        if (lastIndexOf > 0) {
            fileName = fileName.substring(0, lastIndexOf);
        }
        File sharingFile = new File(AppUtils.getApp().getExternalCacheDir(), "text");
        if (!sharingFile.exists()) {
            // The result of mkdirs is only logged, and the path is returned even if the folder
            // could not be created.
            HwLog.info(TAG, "createSharingFilePath: " + sharingFile.mkdirs());
        }
        try {
            return sharingFile.getCanonicalPath() + File.separator + fileName + ".txt";
        } catch (IOException e) {
            HwLog.warn(TAG, "getCanonicalPath error");
            return "";
        }
    }

    public static void shareText(Activity activity, FileInfo recordItem,
                                 int selectPos, boolean flag) {
        ShareAsText shareAsText = ShareAsText.getInstance();
        // Delegates to the ShareAsText singleton, with the activity and the record passed in
        // swapped order.
        shareAsText.shareText(recordItem, activity, selectPos, flag);
    }

    /**
     * Share audio.
     *
     * @param context context
     * @param uri     audio uri
     */
    public static void shareAudio(Context context, Uri uri) {
        // A null context or uri returns without sharing.
        if ((context == null) || (uri == null)) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type is set to audio/amr for every uri passed in.
        shareIntent.setType("audio/amr");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        Intent shareIntentNew =
                Intent.createChooser(shareIntent,
                        context.getResources().getString(R.string.share));
        ActivityUtils.startActivity(context, shareIntentNew);
    }

    /**
     * Share text file.
     *
     * @param context context
     * @param uri     text file uri
     */
    public static void shareTextFile(Context context, Uri uri) {
        // The intent is built before the context check. A null context starts nothing, and the uri
        // is not checked.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        if (context != null) {
            ActivityUtils.startActivity(context,
                    Intent.createChooser(shareIntent, context.getText(R.string.share)));
        }
    }

    /**
     * Checks whether the speech text of the record has more than 150 lines,
     * which is too long to be shared as text.
     *
     * @param filePath record file path
     * @return true if the line count exceeds the limit
     */
    public static boolean checkSpeechTextLines(String filePath) {
        // A null path returns false. Otherwise the database count of speech entries with text must
        // exceed 150: a count of 150 returns false and 151 returns true.
        if (filePath != null) {
            NormalRecorderDatabaseHelper recDbHelper = NormalRecorderDatabaseHelper.getInstance();
            return (recDbHelper.querySpeechWithTextCount(filePath) > 150);
        }
        return false;
    }

    /**
     * Check text info whether it satisfied sharing or not.
     *
     * @param fileInfo records file info
     * @return the result if it can be shared
     */
    public static boolean isShareSpeechTextEnabled(FileInfo fileInfo) {
        // Sharing is allowed only when the speech flag equals 2 and at least one speech entry has
        // text.
        if (fileInfo == null) {
            return false;
        }
        NormalRecorderDatabaseHelper dbHelper = NormalRecorderDatabaseHelper.getInstance();
        long textCount = dbHelper.querySpeechWithTextCount(fileInfo.getFilePath());
        return (fileInfo.getSpeechFlag() == 2L
            && textCount > 0);

    }

    /**
     * Shows a fixed three-row share list: audio at 0, text at 1 and document at 2. The row
     * position alone identifies the item.
     */
    public static class ShareDialogListAdapter extends BaseAdapter {

        private Fragment mFragment;
        private boolean mIsShareTextEnabled;
        private String mFilePath;

        /**
         * Cause: This is the constructor of ShareDialogListAdapter.
         *
         * @param inputFragment            Builder fragment
         * @param filePath                 record file path
         * @param isShareTextEnabled       the text info whether it satisfied sharing
         */
        public ShareDialogListAdapter(Fragment inputFragment,
                                      String filePath, boolean isShareTextEnabled) {
            mFragment = inputFragment;
            mFilePath = filePath;
            mIsShareTextEnabled = isShareTextEnabled;
        }

        @Override
        public int getCount() {
            // The count is constant, and getItem and getItemId return placeholders. Each row is
            // told apart only by its position.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return Optional.empty();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new view on every call and ignores convertView. The layout holds several
            // hidden text views, and each case makes one of them visible.
            View dialogView = mFragment.getLayoutInflater().inflate(R.layout.item_share_list, null);

            // setOnClickListener makes a view clickable even with a null listener. The row then
            // consumes the tap, so the list's item click does not fire for the disabled text and
            // document rows.
            if ((!mIsShareTextEnabled) && (position == 1 || position == 2)) {
                dialogView.setOnClickListener(null);
            }

            switch (position) {
                case 0:
                    TextView tvShareVoice = (TextView) dialogView.findViewById(R.id.item_share_voice);
                    tvShareVoice.setVisibility(View.VISIBLE);
                    String strShareVoiceText = AppUtils.getResources().getString(R.string.share_recordings);
                    tvShareVoice.setText(strShareVoiceText);
                    break;
                case 1:
                    // This queries the database each time row 1 is drawn. Over the limit, the row
                    // uses the two-line variant with dimmed texts, and taps are blocked whatever
                    // the enabled flag says.
                    if (ShareCommon.checkSpeechTextLines(mFilePath)) {
                        dialogView.findViewById(R.id.item_share_text_two_lines).setVisibility(View.VISIBLE);
                        TextView tvShareText = (TextView) dialogView.findViewById(R.id.item_text);
                        String strShareTextText =
                            AppUtils.getResources().getString(R.string.share_as_text);
                        tvShareText.setText(strShareTextText);
                        tvShareText.setAlpha(0.4F);
                        TextView subTvShareText = (TextView) dialogView.findViewById(R.id.sub_item_text);
                        subTvShareText.setAlpha(0.4F);
                        String subStrShareTextText =
                            AppUtils.getResources().getString(R.string.characters_exceed_the_upper_limit);
                        subTvShareText.setText(subStrShareTextText);
                        dialogView.setOnClickListener(null);
                    } else {
                        TextView tvShareText = (TextView) dialogView.findViewById(R.id.item_share_text);
                        tvShareText.setVisibility(View.VISIBLE);
                        String strShareTextText =
                            AppUtils.getResources().getString(R.string.share_as_text);
                        tvShareText.setText(strShareTextText);
                        // Below the limit, the row is dimmed only when text sharing is disabled.
                        if (!mIsShareTextEnabled) {
                            tvShareText.setAlpha(0.4F);
                        }
                    }
                    break;
                case 2:
                    TextView tvShareDoc = (TextView) dialogView.findViewById(R.id.item_export_doc);
                    tvShareDoc.setVisibility(View.VISIBLE);
                    String shareAsDocumentText =
                        AppUtils.getResources().getString(R.string.export_as_document);
                    tvShareDoc.setText(shareAsDocumentText);
                    // The document row has no line limit; it is dimmed only when text sharing is
                    // disabled.
                    if (!mIsShareTextEnabled) {
                        tvShareDoc.setAlpha(0.4F);
                    }
                    break;
                default:
                    // With a count of 3 this is not reached; if it were, the row would be returned
                    // with nothing visible.
                    HwLog.warn(TAG, "getView: unknown type");
                    break;
            }
            return dialogView;
        }

    }

}
