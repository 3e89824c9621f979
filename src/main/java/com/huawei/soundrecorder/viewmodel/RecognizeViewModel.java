/*
 * Backs a speech-to-text screen for one recording. It resolves the recording from an intent or a
 * path into mFileInfo and exposes quota state derived from the Repository's remaining time.
 * startRecognize runs its checks in a fixed order, creates a consumed order, and in that order's
 * callback passes the file to the long-speech engine or the ASR helper. Helper results are merged
 * into mMessage and mError through getMessage, and load failures for remaining time, products and
 * banners also go to mError.
 */
package com.huawei.soundrecorder.viewmodel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.android.soundrecorder.SoundRecordApplication;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ToastUtils;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.Repository;
import com.huawei.soundrecorder.model.bean.BannerList;
import com.huawei.soundrecorder.model.bean.ConsumedOrderInfo;
import com.huawei.soundrecorder.model.bean.ProductInfo;
import com.huawei.soundrecorder.model.bean.RecognizeResult;
import com.huawei.soundrecorder.model.hms.HmsHelper;
import com.huawei.soundrecorder.model.recognize.RecognizeEngine;
import com.huawei.soundrecorder.model.recognize.RecognizeHelper;
import com.huawei.soundrecorder.model.recognize.asr.RecognizeHelperAsr;
import com.huawei.soundrecorder.util.AppExecutors;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class RecognizeViewModel extends ViewModel {
    private static final String TAG = "RecognizeViewModel";

    private final MutableLiveData<FileInfo> mFileInfo = new MutableLiveData<>();
    /**
     * True only when the remaining seconds strictly exceed the file's duration in whole seconds.
     * For example, 90500 ms becomes 90 s, so a remain of 90 gives false and 91 gives true. A null
     * remain counts as 0, and a missing file gives false. It is recomputed only when the
     * Repository's remain time changes, not when mFileInfo changes, and only while something
     * observes it.
     */
    private final LiveData<Boolean> mIsRemainTimeEnough = Transformations.map(
            Repository.getInstance().getRemainTime(), remain -> {
                return Optional.ofNullable(mFileInfo.getValue())
                        .map(fileInfo -> TimeUnit.MILLISECONDS.toSeconds(fileInfo.getDuration()))
                        .map(duration -> Optional.ofNullable(remain).orElse(0L) > duration)
                        .orElse(false);
            });

    /**
     * Three states: null while a load is in flight, true on success, false on failure;
     * mRecognizeStarting below uses the same convention.
     */
    private final MutableLiveData<Boolean> mRemainTimeLoading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mRecognizeStarting = new MutableLiveData<>();

    private final MediatorLiveData<Integer> mDomainIndex = new MediatorLiveData<>();

    private final MediatorLiveData<String> mMessage = new MediatorLiveData<>();
    private final MediatorLiveData<String> mError = new MediatorLiveData<>();

    private final MediatorLiveData<Integer> mDialogLivedata = new MediatorLiveData<>();

    private MediatorLiveData<BannerList> mBanner = new MediatorLiveData<>();

    /**
     * A null or out-of-range index falls back to the first entry of the domain array, so observers
     * always get a name.
     */
    private final LiveData<String> mDomainName = Transformations.map(mDomainIndex, domainIndex -> {
        String[] domains = AppUtils.getApp().getResources().getStringArray(R.array.domain_enum_array);
        if (domainIndex != null && domainIndex >= 0 && domainIndex < domains.length) {
            return domains[domainIndex];
        } else {
            return domains[0];
        }
    });

    private MutableLiveData<Event<Object>> mRecognizeEvent = new MutableLiveData<>();

    /**
     * Seeding index 0 gives mDomainName and getCurrentDomainIndex a defined starting value before
     * any setDomainType call.
     */
    public RecognizeViewModel() {
        mDomainIndex.setValue(0);
    }

    /**
     * The path comes from the "play_id" extra. A null intent passes a null path to the lookup.
     * Each call overwrites the same mFileInfo instance and returns it.
     */
    public LiveData<FileInfo> getFileInfo(Intent intent) {
        String path = null;
        if (intent != null) {
            SafeIntent safeIntent = new SafeIntent(intent);
            path = safeIntent.getStringExtra("play_id");
        }

        FileInfo info = FileUtils.findFileInfoByPath(path);
        mFileInfo.setValue(info);
        return mFileInfo;
    }

    public void setFileInfo(String path) {
        FileInfo info = FileUtils.findFileInfoByPath(path);
        mFileInfo.setValue(info);
    }

    public LiveData<Boolean> isLogin() {
        return HmsHelper.getInstance().isLogin();
    }

    public LiveData<Integer> getDialogLivedata() {
        return mDialogLivedata;
    }

    public LiveData<String> getCurrentDomainName() {
        return mDomainName;
    }

    /**
     * Call this after mFileInfo is set; otherwise only the system message source is attached.
     */
    public LiveData<String> getMessage() {
        FileInfo fileInfo = mFileInfo.getValue();
        if (fileInfo != null) {
            addResource(RecognizeHelperAsr.getInstance().getMessage(fileInfo.getFilePath()));
            addResource(RecognizeHelper.getInstance().getMessage(fileInfo.getFilePath()));
        }

        addResource(RecognizeHelperAsr.getInstance().getSystemMessage());

        return mMessage;
    }

    /**
     * MediatorLiveData throws if the same source is added again with a different observer, so
     * removing it first lets getMessage be called repeatedly.
     */
    private void addResource(LiveData<RecognizeResult> liveData) {
        mMessage.removeSource(liveData);
        mMessage.addSource(liveData, result -> handleResult(result));
    }

    /**
     * Null results are ignored. A success writes the result's text to mMessage, and a failure
     * writes its result code to mError instead.
     */
    private void handleResult(RecognizeResult result) {
        if (result == null) {
            return;
        }

        if (result.isSuccess()) {
            mMessage.setValue(result.toString());
        } else {
            mError.setValue("Recognize error, error code is：" + result.getResultCode());
        }
    }

    public LiveData<String> getError() {
        return mError;
    }

    public LiveData<Long> getRemainTime() {
        return Repository.getInstance().getRemainTime();
    }

    public LiveData<Boolean> isRemainTimeEnough() {
        return mIsRemainTimeEnough;
    }

    public LiveData<Boolean> getRemainTimeLoading() {
        return mRemainTimeLoading;
    }

    public LiveData<Boolean> getRecognizeStarting() {
        return mRecognizeStarting;
    }

    /**
     * Defaults to 0, the same fallback that mDomainName uses.
     */
    private int getCurrentDomainIndex() {
        return Optional.ofNullable(mDomainIndex.getValue()).orElse(0);
    }

    public LiveData<Event<Object>> getRecognizeEvent() {
        return mRecognizeEvent;
    }

    public MutableLiveData<Boolean> getSupportSpeechData() {
        return SoundRecordApplication.getSupportSpeechData();
    }

    public void setDomainType(int domainType) {
        mDomainIndex.setValue(domainType);
    }

    /**
     * The callback only reports status; remainList is logged here, not stored. Because the
     * callback uses setValue, it must run on the main thread.
     */
    public void loadRemainTime() {
        HwLog.info(TAG, "loadRemainTime");
        // Reset to null so observers can tell a fresh load from the result of a previous one.
        mRemainTimeLoading.setValue(null);
        Repository.getInstance().getRemain((code, remainList) -> {
            if (code == 0 && remainList != null) {
                HwLog.info(TAG, "remainList = " + remainList);
                mRemainTimeLoading.setValue(true);
            } else {
                mRemainTimeLoading.setValue(false);
                mError.setValue("getRemain. error: " + code);
            }
        });
    }

    /**
     * The user's choice reaches observers through mDialogLivedata: 1 for cancel, 0 for continue. A
     * null context is logged and no dialog is shown.
     */
    public void createMobile(Context context, int title, int msg) {
        HwLog.info(TAG, "No accessing to network, config now !");
        if (null == context) {
            HwLog.error(TAG, "context is null");
            return;
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    HiAnalyticsReporter.reportClickHintCancel();
                    mDialogLivedata.setValue(1);
                }).setPositiveButton(R.string.carray_on, (dialog, which) -> {
                    HiAnalyticsReporter.reportClickHintFlow();
                    mDialogLivedata.setValue(0);
                }).show();
    }

    /**
     * Each guard returns early, and only the file check, the network check, the queue check and
     * the order failure write to mError. The earlier checks are cheaper and local, so no order is
     * created unless all of them pass.
     */
    public void startRecognize(Context context) {
        HwLog.info(TAG, "startRecognize");
        FileInfo fileInfo = mFileInfo.getValue();
        if (fileInfo == null) {
            mError.setValue("fileInfo is null");
            return;
        }

        // A speech flag of 2 or more is treated as already transcribed; the user gets a toast and
        // no error is raised.
        if (fileInfo.getSpeechFlag() >= 2) {
            ToastUtils.showLong(context, R.string.recording_to_text_done);
            return;
        }

        if (!NetworkState.isConnected()) {
            mError.setValue("Network is not connected");
            return;
        }

        // Either helper already holding this path blocks a second order for the same file.
        if (RecognizeHelperAsr.getInstance().isRecognize(fileInfo.getFilePath())
                || RecognizeHelper.getInstance().isRecognize(fileInfo.getFilePath())) {
            mError.setValue("Already in queue");
            return;
        }

        // This reads the cached value. If mIsRemainTimeEnough was never observed, it is null and
        // counts as insufficient, which fires the event.
        if (!Optional.ofNullable(mIsRemainTimeEnough.getValue()).orElse(false)) {
            mRecognizeEvent.setValue(new Event<>(new Object()));
            return;
        }

        // Null marks the request as pending until the order callback writes true or false.
        mRecognizeStarting.setValue(null);
        // The duration in seconds is captured once, so the order, both analytics reports and the
        // quota check use the same figure.
        final long duration = TimeUnit.MILLISECONDS.toSeconds(fileInfo.getDuration());
        HiAnalyticsReporter.reportStartCreateConsumedOrder(duration);
        Repository.getInstance().createConsumedOrder(fileInfo.getShowName(), duration,
                (code, orderInfo) -> {
                    if (code == 0 && orderInfo != null) {
                        HiAnalyticsReporter.reportConsumedOrderSuccess(orderInfo.getOrderId(), duration);
                        HwLog.info(TAG, "createOrder. OrderId: " + orderInfo.getOrderId() + " supplier= "
                                + orderInfo.getSupplier());
                        mRecognizeStarting.setValue(true);
                        // Supplier 2 goes to the long-speech engine with the order id; every other
                        // supplier value takes the ASR path.
                        if (orderInfo.getSupplier() == 2) {
                            RecognizeEngine.getInstance().startLongSpeechRecognize(fileInfo, orderInfo.getOrderId());
                        } else {
                            recognizeByAsr(fileInfo, orderInfo);
                        }
                    } else {
                        mError.setValue("createConsumedOrder. error: " + code);
                        mRecognizeStarting.setValue(false);
                        HiAnalyticsReporter.reportConsumedOrderFail(code, duration);
                    }
                });
    }

    private void recognizeByAsr(FileInfo fileInfo, ConsumedOrderInfo orderInfo) {
        final int currentDomainIndex = this.getCurrentDomainIndex();
        String[] domains = AppUtils.getApp().getResources().getStringArray(R.array.domain_enum_array);
        // Index 0 is passed to the ASR helper as the array length
        final int recognizeDomainType = currentDomainIndex == 0 ? domains.length : currentDomainIndex;
        // The task is added on the main thread, after the calling callback returns: the helper writes
        // its LiveData with setValue. The domain type is computed beforehand.
        CompletableFuture.runAsync(() -> {
            RecognizeHelperAsr.getInstance().addRecognizeTask(fileInfo.getFilePath(), orderInfo.getOrderId(),
                    recognizeDomainType);
        }, AppExecutors.main());
    }

    public LiveData<BannerList> getBanner() {
        return mBanner;
    }

    public LiveData<Map<Integer, List<ProductInfo>>> getProducts() {
        return Repository.getInstance().getProducts();
    }

    /**
     * Only a nonzero code is handled here, as an error message; the product map itself is read
     * through getProducts.
     */
    public void loadProducts() {
        HwLog.info(TAG, "loadProducts");
        Repository.getInstance().getProductList((code, productList) -> {
            if (code != 0) {
                mError.setValue("getProductList. error: " + code);
            }
        }, "");

    }

    /**
     * In ZX regions no request is made and mBanner keeps its previous value. Otherwise a zero code
     * stores the returned list as it is, even a null one.
     */
    public void loadBanner(int position) {
        HwLog.info(TAG, "loadBanner");
        if (CopyRightHelper.isZxRegions()) {
            HwLog.error(TAG, "is ZX region");
        } else {
            Repository.getInstance().getBanner(position, (code, bannerList) -> {
                if (code != 0) {
                    mError.setValue("loadBanner. error: " + code);
                } else {
                    mBanner.setValue(bannerList);
                }
            });
        }
    }
}
