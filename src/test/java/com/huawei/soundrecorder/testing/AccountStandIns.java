package com.huawei.soundrecorder.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.android.soundrecorder.SoundRecordApplication;
import com.android.soundrecorder.util.PreferenceUtil;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.soundrecorder.model.Repository;
import com.huawei.soundrecorder.model.hms.HmsHelper;
import com.huawei.soundrecorder.model.hms.hwid.SignInApi;
import com.huawei.soundrecorder.model.hms.pay.PayApi;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.server.OrderServer;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * The account screens' outside world: the order server stand-in (started once, GRS pointed at it), the sign-in and
 * billing stand-ins, and a China-area device on a validated Wi-Fi network (the account screens close elsewhere).
 */
public final class AccountStandIns {
    private AccountStandIns() {
    }

    /**
     * Call first in each test: the server forgets its data, nobody is signed in or has agreed to the notice, billing
     * answers unpaid.
     * Robolectric keeps the app's singletons between tests, so their sign-in state is cleared here too.
     */
    public static void reset() throws Exception {
        connect();
        OrderServer.reset();
        Context app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.product.locale.language", "zh");
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        Locale.setDefault(Locale.CHINA);
        PreferenceUtil.initAreaVer();
        SoundRecordApplication.getSupportSpeechData().setValue(PreferenceUtil.getInstance().isSupportSpeechMode());
        setPaid(false);
        CopyRightHelper.getInstance().setAgreed(false);
        AccountAuthManager.removeAccount(app);
        set(HmsHelper.getInstance(), "mAccount", null);
        set(HmsHelper.getInstance(), "mRemoveAccountReceiver", null);
        ((MutableLiveData<Boolean>) HmsHelper.getInstance().isLogin()).setValue(false);
        SignInApi.INST.resetLoginStatus();
        PayApi.INST.resetPayStatus();
        Repository.getInstance().clear();
    }

    /**
     * Starts the order server (once per process), points the GRS stand-in at it and puts the device on a validated
     * Wi-Fi network: offline, GrsUtils skips GRS and the app's server URLs would stay the resources' placeholders.
     * Must run before the app's first server call, as the app keeps the resolved addresses for the process.
     */
    public static void connect() throws IOException {
        System.setProperty("grs.base.url", OrderServer.start());
        Connectivity.online();
    }

    /** Signs the test account in through the sign-in screen that the app started from activity. */
    public static void signIn(Activity activity) throws Exception {
        answer(activity, Activity.RESULT_OK);
    }

    /**
     * Answers the outside screen (sign-in, cashier) that the app opens through a transparent agent activity: the agent
     * that activity started is created, the screen it started for a result gets resultCode, and the agent is destroyed
     * once it finishes.
     */
    public static void answer(Activity activity, int resultCode) throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<? extends Activity> agent = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Intent screen = shadowOf(agent.get()).getNextStartedActivity();
        shadowOf(agent.get()).receiveResult(screen, resultCode, new Intent());
        idle();
        if (agent.get().isFinishing()) {
            agent.pause().stop().destroy();
        }
    }

    /**
     * A purchase of productId paid at the billing stand-in (as the cashier does), not yet credited by the app.
     */
    public static InAppPurchaseData paidPurchase(Activity activity, String productId) throws Exception {
        setPaid(true);
        PurchaseIntentWithPriceReq req = new PurchaseIntentWithPriceReq();
        req.setProductId(productId);
        IapClient client = Iap.getIapClient(activity);
        client.createPurchaseIntentWithPrice(req);
        InAppPurchaseData data = new InAppPurchaseData(client.parsePurchaseResultInfoFromIntent(new Intent())
                .getInAppPurchaseData());
        setPaid(false);
        return data;
    }

    /** Billing answers paid (true) or unpaid. */
    public static void setPaid(boolean paid) throws Exception {
        set(null, IapClient.class, "sPaid", paid);
    }

    /** Runs the main looper until condition holds (server replies arrive on it); fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        Assert.assertTrue("timed out", Idling.await(condition));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        set(owner, owner.getClass(), name, value);
    }

    private static void set(Object owner, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
