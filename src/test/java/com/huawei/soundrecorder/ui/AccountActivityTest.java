package com.huawei.soundrecorder.ui;

import static com.huawei.soundrecorder.testing.AccountStandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.util.TimeUtils;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.Repository;
import com.huawei.soundrecorder.model.bean.Privacy;
import com.huawei.soundrecorder.testing.AccountStandIns;
import com.huawei.soundrecorder.testing.AgreementService;
import com.huawei.soundrecorder.util.CopyRightHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
    private AccountActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // The reset comes before the activity is built because setup() already starts the screen's
        // loads: the product list fills even while signed out.
        AccountStandIns.reset();
        mActivity = Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    @Test
    public void signedOutOffersSignInThenShowsNameRemainProductsAndBanners() throws Exception {
        TextView name = mActivity.findViewById(R.id.account_name);
        RecyclerView products = mActivity.findViewById(R.id.preferential_list);
        // The offers arrive asynchronously, so their two rows are awaited before the signed-out
        // name is checked.
        await(() -> products.getAdapter().getItemCount() == 2);
        assertEquals(mActivity.getString(R.string.account_sign), name.getText().toString());

        mActivity.findViewById(R.id.ll_account_login).performClick();
        // The click on the login row must come first; signIn then completes the sign-in for this
        // activity.
        AccountStandIns.signIn(mActivity);
        TextView remain = mActivity.findViewById(R.id.remain_time);
        // A newly signed-in account has nothing credited, so the remaining time shows the
        // formatted zero count once it arrives.
        await(() -> TimeUtils.formatCountTime(0).equals(remain.getText().toString()));
        assertEquals("Test User", name.getText().toString());
        assertEquals(2, products.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.view_pager).getVisibility());

        // "More" beside the offers opens the grid of the products at their original price
        View more = mActivity.findViewById(R.id.more_layout);
        assertTrue(more.isShown());
        more.performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        // The default of 0 in getIntExtra makes the check fail if the extra is missing. The grid
        // below is built from this same intent, so it sees the same price_type.
        assertEquals(3, intent.getIntExtra("price_type", 0));
        ProductListActivity grid = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        RecyclerView original = grid.findViewById(R.id.list);
        assertEquals(1, original.getAdapter().getItemCount());
        ArrayList<View> rows = new ArrayList<>();
        // The single row is found by its "1 hour" text rather than by position.
        original.findViewsWithText(rows, "1 hour", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(rows.isEmpty());
    }

    @Test
    public void buyingEndsUnpaidAndCreditsNothingEvenWhenPaidWithoutAPublicKey() throws Exception {
        signIn();
        // Runs unpaid first, then paid, on the same signed-in screen.
        for (boolean paid : new boolean[] {false, true}) {
            AccountStandIns.setPaid(paid);
            // The count is read before each click, so the comparison counts only this round's
            // purchase: one more when paid, none when unpaid.
            int issued = IapClient.paidPurchases().size();
            mActivity.findViewById(R.id.immediate_pay_layout).performClick();
            AccountStandIns.answer(mActivity, Activity.RESULT_OK);
            assertEquals(paid ? issued + 1 : issued, IapClient.paidPurchases().size());
            Thread.sleep(300); // a credit would follow the payment's end asynchronously
            // Both rounds must leave the server at zero, so a paid purchase is not turned into
            // remaining time.
            assertEquals(0L, remainOnServer());
        }
    }

    @Test
    public void purchaseAndConsumedListsShowWhatTheServerHoldsAndCloseOnSignOut() throws Exception {
        signIn();
        // eleven paid purchases, credited as the app does after a verified payment
        for (int i = 0; i < 11; i++) {
            InAppPurchaseData purchase = AccountStandIns.paidPurchase(mActivity, "transcribe.1h");
            AtomicReference<Integer> code = new AtomicReference<>();
            Repository.getInstance().addRemain(purchase.getOrderID(), purchase.getProductId(),
                    purchase.getPurchaseToken(), code::set, "default");
            await(() -> code.get() != null);
            // Code 0 from addRemain is taken as a successful credit; every one of the eleven must
            // succeed before consumption starts.
            assertEquals(0, (int) code.get());
        }
        // three transcriptions of 10 minutes (each order consumes a second more)
        for (int i = 0; i < 3; i++) {
            AtomicReference<Integer> code = new AtomicReference<>();
            // Each consumption asks for 600 seconds; only the arrival of the callback is awaited,
            // not its code.
            Repository.getInstance().createConsumedOrder("record " + i, 600, (c, order) -> code.set(c));
            await(() -> code.get() != null);
        }
        // Worked value: 11 × 3600 = 39600 credited, minus 3 × 601 = 1803 consumed, gives 37797.
        assertEquals(11 * 3600 - 3 * 601, remainOnServer());

        mActivity.findViewById(R.id.purchase_list).performClick();
        PurchaseListActivity purchases = start(PurchaseListActivity.class);
        RecyclerView purchaseRows = purchases.findViewById(R.id.hwsubheader_recyclerview);
        // 10 records a page, under one month header
        await(() -> purchaseRows.getAdapter().getItemCount() == 11);
        // Eleven rows are the header and the first 10 purchases. Flinging to the bottom and idling
        // for a second loads the next page, which adds the eleventh purchase and makes twelve
        // rows.
        purchaseRows.fling(0, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> purchaseRows.getAdapter().getItemCount() == 12);

        mActivity.findViewById(R.id.consumed_list).performClick();
        ConsumedListActivity consumed = start(ConsumedListActivity.class);
        RecyclerView consumedRows = consumed.findViewById(R.id.hwsubheader_recyclerview);
        // Four rows are expected for the three consumed orders.
        await(() -> consumedRows.getAdapter().getItemCount() == 4);

        // Both list screens are still open at this point; removing the account must make each of
        // them finish.
        AccountAuthManager.removeAccount(RuntimeEnvironment.getApplication());
        await(() -> purchases.isFinishing() && consumed.isFinishing());
    }

    @Test
    public void bannerIssuesAndIncentivePagesLoadTheirUrlAndAnswerTheirBridge() throws Exception {
        signIn();
        String server = System.getProperty("grs.base.url");
        ArrayList<View> banners = new ArrayList<>();
        await(() -> {
            // The idle runs inside the condition so the banner pager gets frames between lookups.
            // The match is on content description, not on visible text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            mActivity.findViewById(R.id.view_pager).findViewsWithText(banners, "Transcription tips",
                    View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !banners.isEmpty();
        });
        banners.get(0).performClick();
        BannerDetailActivity banner = start(BannerDetailActivity.class);
        WebView page = banner.findViewById(R.id.statement_webview);
        assertEquals(server + "/banner/tips", shadowOf(page).getLastLoadedUrl());
        // The page's JavaScript bridge is looked up under the name h5_android.
        BannerDetailActivity.H5Interface bridge = (BannerDetailActivity.H5Interface) shadowOf(page)
                .getJavascriptInterface("h5_android");
        assertEquals("local-test-uid", bridge.getUid());
        assertEquals("1.0.0", bridge.getAppVer());
        bridge.startAccountActivity();
        assertEquals(AccountActivity.class.getName(),
                shadowOf(banner).getNextStartedActivity().getComponent().getClassName());
        // links stay in the page with the bridge only on its own site
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server + "/banner/more"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.test/a"));
        assertEquals("https://elsewhere.test/a", shadowOf(banner).getNextStartedActivity().getDataString());

        mActivity.findViewById(R.id.issues_list).performClick();
        // The issues list opens in the same BannerDetailActivity class, with its own path.
        WebView issues = start(BannerDetailActivity.class).findViewById(R.id.statement_webview);
        assertEquals(server + "/issues", shadowOf(issues).getLastLoadedUrl());

        mActivity.findViewById(R.id.advertisement_image).performClick();
        IncentiveActivity incentive = start(IncentiveActivity.class);
        WebView incentivePage = incentive.findViewById(R.id.statement_webview);
        // The incentive page's URL is loaded later than the others, so it is awaited instead of
        // asserted at once.
        await(() -> (server + "/incentive").equals(shadowOf(incentivePage).getLastLoadedUrl()));
        IncentiveActivity.H5Interface incentiveBridge = (IncentiveActivity.H5Interface) shadowOf(incentivePage)
                .getJavascriptInterface("h5_android");
        assertEquals("local-test-uid", incentiveBridge.getUid());
        assertTrue(incentiveBridge.getAppInfo().contains("\"packageName\":\"com.huawei.soundrecorder\""));
        incentiveBridge.startDeepLinkActivity(1);
        assertEquals(RecordListActivity.class.getName(),
                shadowOf(incentive).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shadowOf(incentivePage).getWebViewClient().shouldOverrideUrlLoading(incentivePage,
                server + "/incentive/more"));
        assertTrue(shadowOf(incentivePage).getWebViewClient().shouldOverrideUrlLoading(incentivePage,
                "https://elsewhere.test/a"));
        assertEquals("https://elsewhere.test/a", shadowOf(incentive).getNextStartedActivity().getDataString());
    }

    @Test
    public void signingInWithoutTheAgreementOfTheLinkedUserAsksForItAndDecliningCloses() throws Exception {
        // The agreement is attached for another user id before sign-in, so the signed-in account
        // has not accepted it.
        CopyRightHelper.getInstance().attachPrivacy(new Privacy("linked-user"));
        signIn();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AccountStandIns.idle();
        assertTrue(mActivity.isFinishing());
        // Declining leaves nothing recorded as signed under 311.
        assertNull(AgreementService.signed(311));
    }

    /**
     * Ends only when both offers are shown, so callers start from a loaded, signed-in screen.
     */
    private void signIn() throws Exception {
        mActivity.findViewById(R.id.ll_account_login).performClick();
        AccountStandIns.signIn(mActivity);
        RecyclerView products = mActivity.findViewById(R.id.preferential_list);
        await(() -> products.getAdapter().getItemCount() == 2);
    }

    /**
     * Each call consumes one started intent, so the calls must follow the clicks in the same
     * order. If the next intent targets another class, the assertion fails.
     */
    private <T extends Activity> T start(Class<T> type) {
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private long remainOnServer() {
        // Starts at -1 so the await can tell when the callback has stored a total; any value of
        // zero or more ends the wait.
        AtomicLong total = new AtomicLong(-1);
        Repository.getInstance().getRemain((code, remains) -> total.set(remains.getTotal()));
        await(() -> total.get() >= 0);
        return total.get();
    }
}
