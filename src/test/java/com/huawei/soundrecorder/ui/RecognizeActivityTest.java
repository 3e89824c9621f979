/*
 * Runs convert-to-text end to end: each test places the same recording and opens the recognize
 * screen through the list row's convert button. In the paid cases it buys an hour before starting.
 * Completion is read from the recording's speech flag reaching 2. The outcome is then checked in
 * three places: upload shares observed on the engine's request LiveData, transcript rows on the
 * playback screen, and the order's state on the consumed-orders screen. With order.supplier at 2
 * the requests are observed on RecognizeHelper; without it they are observed on
 * RecognizeHelperAsr.
 */
package com.huawei.soundrecorder.ui;

import static com.huawei.soundrecorder.testing.VisualScreen.until;
import static com.huawei.soundrecorder.testing.TranscriptionStandIns.awaitPolled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.visual.PlaySessionManager;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.Repository;
import com.huawei.soundrecorder.model.local.LrcRowCursor;
import com.huawei.soundrecorder.model.bean.RecognizeRequest;
import com.huawei.soundrecorder.model.recognize.RecognizeHelper;
import com.huawei.soundrecorder.model.recognize.asr.RecognizeHelperAsr;
import com.huawei.soundrecorder.server.TranscriptionServer;
import com.huawei.soundrecorder.testing.AccountStandIns;
import com.huawei.soundrecorder.testing.ListRows;
import com.huawei.soundrecorder.testing.NewProcessRunner;
import com.huawei.soundrecorder.testing.TranscriptionStandIns;
import com.huawei.soundrecorder.testing.VisualScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Convert to text: a 20-minute recording (120000 bytes) from its row's convert button in the launcher list to its
 * transcript page, against the order, billing and transcription stand-ins.
 */
@RunWith(NewProcessRunner.class)
public class RecognizeActivityTest {
    /**
     * Base name used for the placed file (with .m4a appended) and for the row and order title
     * lookups.
     */
    private static final String NAME = "20240301_090000";

    /**
     * The placed recording; its path keys every lookup: request filtering, the speech flag,
     * failure state and the stored transcript.
     */
    private File mFile;
    /**
     * Kept from open() so that transcript() can open the playback screen from the same list.
     */
    private ActivityController<RecordListActivity> mList;

    @Before
    public void setUp() throws Exception {
        TranscriptionStandIns.reset();
        // 20 * 60_000 = 1,200,000 ms, which is the 20 minutes the class comment describes.
        mFile = TranscriptionStandIns.placeM4a(NAME + ".m4a", 20 * 60_000);
    }

    @Test
    public void unpaidStopsAtTheQuotaCheckWithItsMessageAndOffersTheProducts() throws Exception {
        RecognizeActivity screen = open();
        RecyclerView products = screen.findViewById(R.id.product_list);
        // The product list fills asynchronously, so the test waits for both products before
        // checking the quota text.
        until(() -> products.getAdapter().getItemCount() == 2);
        assertTrue(products.isShown());
        assertEquals(screen.getString(R.string.duration_insufficient),
                ((TextView) screen.findViewById(R.id.remain_time_description)).getText().toString());

        // Tapping start with no time bought must stop at the charge dialog instead of starting a
        // job.
        screen.findViewById(R.id.recognize_start).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.dialog_to_charge_message), shadowOf(dialog).getMessage());
    }

    @Test
    public void paidConvertRunsThroughTheAftEngineWhenTheOrderSaysSo() throws Exception {
        System.setProperty("order.supplier", "2");
        RecognizeActivity screen = open();
        // The observer is attached before start so that no upload share is missed; LiveData hands
        // a new observer only its latest value.
        List<Double> progress = progress(screen, RecognizeHelper.getInstance().getRecognizeRequests());
        start(screen);
        awaitPolled(() -> speechFlag() == 2);
        // Two uploaded blocks give the shares 0, 0.5 and 1. The 120000 bytes divide as 57344
        // (seven 8192-byte reads) for the first segment and the remaining 62656 for the second.
        assertEquals(List.of(0.0, 0.5, 1.0), progress);
        // the stand-in answers a sentence per uploaded block: 64 KiB blocks, split evenly in 8 KiB reads
        assertEquals(List.of("Segment 1: 57344 bytes of audio.", "Segment 2: 62656 bytes of audio."), transcript());
        // The order is consumed once the transcript is stored, and Completed is the text on its
        // row's button.
        assertEquals("Completed", consumedOrderState());
    }

    @Test
    public void paidConvertRunsThroughTheBatchEngineOtherwise() throws Exception {
        RecognizeActivity screen = open();
        List<Double> progress = progress(screen, RecognizeHelperAsr.getInstance().getRecognizeRequests());
        start(screen);
        awaitPolled(() -> speechFlag() == 2);
        // Only the final share is asserted for this engine; the intermediate shares are not pinned
        // down.
        assertTrue(progress.contains(1.0));
        // one 32 MiB chunk
        assertEquals(List.of("Segment 1: 120000 bytes of audio."), transcript());
        assertEquals("Completed", consumedOrderState());
    }

    @Test
    public void serverErrorEndsInTheErrorStateAndCancelsTheOrderUntilARetry() throws Exception {
        RecognizeActivity screen = open();
        // The outage starts after open(), so the screen and products load normally and only the
        // run that follows meets the failure.
        TranscriptionServer.setOutage(true);
        start(screen);
        // Failure is checked both on the engine helper and on the stored request for the same
        // path.
        awaitPolled(() -> RecognizeHelperAsr.getInstance().isFailed(mFile.getPath()));
        assertTrue(Repository.getInstance().loadRecognizeRequest(mFile.getPath()).isFailed());
        assertEquals("Canceled", consumedOrderState());
        // the cancelled order gave back its seconds: the hour bought is left whole
        AtomicLong remain = new AtomicLong(-1);
        // getRemain answers through a callback; the initial -1 lets until() tell an answer from no
        // answer yet.
        Repository.getInstance().getRemain((code, remains) -> remain.set(remains.getTotal()));
        until(() -> remain.get() >= 0);
        // 3600 s = 60 × 60, the whole hour bought in start(), so nothing was charged for the
        // failed run.
        assertEquals(3600, remain.get());

        TranscriptionServer.setOutage(false);
        // The retry taps start without buying again, so it draws on the returned hour; success
        // leaves isFailed false.
        screen.findViewById(R.id.recognize_start).performClick();
        awaitPolled(() -> speechFlag() == 2);
        assertFalse(RecognizeHelperAsr.getInstance().isFailed(mFile.getPath()));
    }

    /**
     * Taps the convert button of the recording's row in the launcher list, agreeing to the notice and signing in when
     * asked; returns the recognize screen it opens.
     */
    private RecognizeActivity open() throws Exception {
        // Each call launches a fresh list and replaces mList.
        mList = VisualScreen.launchList();
        RecordListActivity list = mList.get();
        ListView rows = list.findViewById(android.R.id.list);
        // List rows load asynchronously, so the test waits until the recording's row exists before
        // tapping its convert button.
        until(() -> ListRows.row(rows, NAME) != null);
        ListRows.row(rows, NAME).findViewById(R.id.record_img_translate).performClick();
        // The tap can lead through several prompts before the recognize screen. Each pass handles
        // one step: a showing dialog is accepted, a queued RecognizeActivity ends the loop, and
        // any other queued activity is answered with a sign-in.
        while (true) {
            AtomicReference<Intent> next = new AtomicReference<>();
            until(() -> {
                // peek leaves the intent queued; only the RecognizeActivity branch removes it with
                // getNextStartedActivity and hands it to buildActivity.
                next.set(shadowOf(list).peekNextStartedActivity());
                return next.get() != null || ShadowAlertDialog.getLatestAlertDialog().isShowing();
            });
            if (next.get() == null) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (next.get().getComponent().getClassName().equals(RecognizeActivity.class.getName())) {
                return Robolectric.buildActivity(RecognizeActivity.class, shadowOf(list).getNextStartedActivity())
                        .setup().get();
            } else {
                AccountStandIns.signIn(list);
            }
        }
    }

    /**
     * Buys an hour (paid at the billing stand-in, credited as the app does after a verified payment) and starts.
     */
    private static void start(RecognizeActivity screen) throws Exception {
        // Pays for product transcribe.1h through the billing helper, bound to this screen.
        InAppPurchaseData purchase = AccountStandIns.paidPurchase(screen, "transcribe.1h");
        AtomicReference<Integer> code = new AtomicReference<>();
        // Credits the order the way the app does after a verified payment; the callback's code is
        // waited for but not checked.
        Repository.getInstance().addRemain(purchase.getOrderID(), purchase.getProductId(),
                purchase.getPurchaseToken(), code::set, "default");
        until(() -> code.get() != null);
        // The remain query is sent only after the credit callback and clears code in its own
        // callback. The next wait therefore ends only once the balance has been read back, and the
        // start tap sees the hour.
        Repository.getInstance().getRemain((c, remains) -> code.set(null));
        until(() -> code.get() == null);
        screen.findViewById(R.id.recognize_start).performClick();
    }

    /** The upload shares the recording's request goes through while screen is open. */
    private List<Double> progress(RecognizeActivity screen, LiveData<List<RecognizeRequest>> requests) {
        // Shares are kept in first-seen order, and a value repeated by the LiveData is added only
        // once, which keeps the exact-list assertion stable.
        List<Double> shares = new ArrayList<>();
        // With screen as the lifecycle owner, updates are delivered only while the screen is at
        // least started.
        requests.observe(screen, list -> list.stream()
                .filter(request -> mFile.getPath().equals(request.getFilePath()))
                .map(RecognizeRequest::getUploadPercent)
                .filter(share -> !shares.contains(share)).forEach(shares::add));
        return shares;
    }

    private long speechFlag() {
        // The flag is read from the FileInfo that FileUtils holds for the path; the tests wait for
        // it to reach 2.
        return FileUtils.findFileInfoByPath(mFile.getPath()).getSpeechFlag();
    }

    /**
     * The rows of the transcript page of the playback screen opened from the list, once they are stored encrypted.
     */
    private List<String> transcript() {
        // Reads the stored rows directly from storage; try-with-resources closes the cursor even
        // when an assertion inside fails.
        try (LrcRowCursor cursor = PlaySessionManager.getInstance().querySpeechs(mFile.getPath())) {
            while (cursor.moveToNext()) {
                assertEquals("keystore", cursor.getString(cursor.getColumnIndex("iv")));
            }
        }
        // Opens the playback screen from the kept list controller, with both flags false, and
        // reads the transcript rows it lays out.
        ListView rows = VisualScreen.open(mList, mFile, false, false).activity.findViewById(R.id.speech_list_view);
        until(() -> rows.getChildCount() > 0);
        List<String> texts = new ArrayList<>();
        // Only laid-out children are read, so the result is the rows currently on screen, in
        // display order.
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.lrc_row_text)).getText().toString());
        }
        return texts;
    }

    /** The state the consumed-orders list shows for the recording's order. */
    private String consumedOrderState() {
        // A fresh ConsumedListActivity is built on each call, so the orders are loaded anew.
        ConsumedListActivity screen = Robolectric.buildActivity(ConsumedListActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.hwsubheader_recyclerview);
        AtomicReference<String> state = new AtomicReference<>();
        // Rows load asynchronously, so the scan repeats until a row titled NAME appears; if
        // several rows match, the last one scanned wins.
        until(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView title = rows.getChildAt(i).findViewById(R.id.title);
                // Rows without a title view are skipped.
                if (title != null && NAME.contentEquals(title.getText())) {
                    state.set(((TextView) rows.getChildAt(i).findViewById(R.id.button)).getText().toString());
                }
            }
            return state.get() != null;
        });
        return state.get();
    }
}
