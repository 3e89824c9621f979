package com.huawei.soundrecorder.model.recognize;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.speechcommon.SpeechResult;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.huawei.hms.mlsdk.aft.cloud.MLRemoteAftResult;
import com.huawei.soundrecorder.model.Repository;
import com.huawei.soundrecorder.model.bean.RecognizeRequest;
import com.huawei.soundrecorder.model.bean.RecognizeResult;
import com.huawei.soundrecorder.model.hms.HmsHelper;
import com.huawei.soundrecorder.model.task.RecognizeError;
import com.huawei.soundrecorder.model.task.RecognizeEvent;
import com.huawei.soundrecorder.model.task.RecognizeTask;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;
import com.huawei.soundrecorder.viewmodel.NetworkState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class RecognizeHelper {
    private static final String TAG = "RecognizeHelper";

    /**
     * Passed as the error code when an order is marked finished after a complete result.
     */
    private static final int DEFAULT_ERROR_CODE = -999;

    /**
     * Doubles as the handler message code that starts the head task in the upload queue.
     */
    private static final int TASK_TYPE_PROCESS = 1;
    /**
     * Doubles as the handler message code for the repeating result-polling loop.
     */
    private static final int TASK_TYPE_TEXT = 2;

    /**
     * Interval between polling rounds: 5 seconds, or 5000 ms.
     */
    private static final long TASK_DELAY = TimeUnit.SECONDS.toMillis(5);

    /**
     * Only stored requests with this engine type are reloaded into the active queues at startup.
     */
    private static final int ENGINE_TYPE = 0;

    /**
     * Created in the constructor with Handler's no-argument constructor, so it binds to the Looper
     * of whichever thread first calls getInstance.
     */
    private Handler mHandler;

    /**
     * Keyed by file path. Entries exist only after getMessage has been called for that path, and
     * results for other paths are dropped.
     */
    private Map<String, MutableLiveData<RecognizeResult>> mMessageLiveData;
    /**
     * Requests that are still active. Code changes the list in place and then sets it again, so
     * observers see each change.
     */
    private MutableLiveData<List<RecognizeRequest>> mRecognizeRequests;
    /**
     * Requests that have failed; a new request for the same path removes the first entry found for
     * that path.
     */
    private MutableLiveData<List<RecognizeRequest>> mFailedRecognizeRequests;

    /**
     * Upload-stage FIFO. The head stays in place while the engine works on it and is removed only
     * when it succeeds or fails.
     */
    private ConcurrentLinkedQueue<RecognizeTask> mFilesToRecognize;
    /**
     * Tasks waiting for text, keyed by the engine task id.
     */
    private Map<String, RecognizeTask> mFilesToTexts;

    private MediatorLiveData<Boolean> mRecognizeSwitch;

    /**
     * The order of steps matters: the queues must be filled from the database before the switch
     * observer starts, because that observer's first true value starts the tasks already in them.
     */
    private RecognizeHelper() {
        mMessageLiveData = new HashMap<>();
        mRecognizeRequests = new MutableLiveData<>();
        mFailedRecognizeRequests = new MutableLiveData<>();
        mFilesToRecognize = new ConcurrentLinkedQueue<>();
        mFilesToTexts = new ConcurrentHashMap<>();
        mHandler = new RecognizeHandler();
        mRecognizeSwitch = new MediatorLiveData<>();
        RecognizeEngine.getInstance().init();
        loadTasksFromDb();
        initRecognizeSwitch();
    }

    private void initRecognizeSwitch() {
        // Each source writes only its own condition into the switch, so the switch holds the
        // latest value from any source. For example, the network reconnecting sets it to true even
        // while logged out; startTask and getResults then catch that case through isPermissive.
        mRecognizeSwitch.addSource(CopyRightHelper.getInstance().isShowCopyrightLiveData(),
                isShowCopyright -> switchOn(isShowCopyright == null ? false : !isShowCopyright));
        mRecognizeSwitch.addSource(NetworkState.getInstance(),
                integer -> switchOn(NetworkState.isConnected(integer)));
        mRecognizeSwitch.addSource(HmsHelper.getInstance().isLogin(),
                isLogin -> switchOn(isLogin == null ? false : isLogin));
        mRecognizeSwitch.observeForever(isOn -> {
            if (isOn != null && isOn) {
                startAllTasks();
            } else {
                stopAllTasks();
            }
        });
    }

    /**
     * Sets the value only when it changes, so the observer does not restart or stop the loops
     * again for a repeated value.
     */
    private void switchOn(boolean isOn) {
        if (!Objects.equals(isOn, mRecognizeSwitch.getValue())) {
            mRecognizeSwitch.setValue(isOn);
        }
    }

    /**
     * Each stage is scheduled only if it has pending work, which keeps the five-second loop from
     * running idle.
     */
    private void startAllTasks() {
        if (!mFilesToRecognize.isEmpty()) {
            startRecognize(TASK_TYPE_PROCESS);
        }
        if (!mFilesToTexts.isEmpty()) {
            startRecognize(TASK_TYPE_TEXT);
        }
    }

    private void stopAllTasks() {
        stopRecognize(TASK_TYPE_PROCESS);
        stopRecognize(TASK_TYPE_TEXT);
    }

    public static RecognizeHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * computeIfPresent leaves the map unchanged when nobody has called getMessage for this path.
     */
    private void updateRecognizeResult(RecognizeResult result) {
        HwLog.info(TAG, "updateRecognizeResult. resultCode = " + result.getResultCode());
        RecognizeRequest request = result.getRequest();
        if (null == request) {
            return;
        }
        mMessageLiveData.computeIfPresent(request.getFilePath(), (filePath, liveData) -> {
            HwLog.info(TAG, "computeIfPresent. liveData = " + liveData);
            liveData.setValue(result);
            return liveData;
        });
    }

    /**
     * Called when the engine has finished the upload stage for the head task. LiveData.setValue
     * must be called on the main thread, so this callback is expected to arrive there.
     */
    void onRecognizeEvent(RecognizeEvent event) {
        HwLog.info(TAG, "onEvent = " + event);
        RecognizeResult result = new RecognizeResult(event);
        onSuccessProcess(result);
        updateRecognizeResult(result);
    }

    /**
     * The event carries no request of its own, so it is matched to the head of the upload queue,
     * which is the only task startTask runs. State 2 and a fresh create time are saved before the
     * task is handed over.
     */
    private void onSuccessProcess(RecognizeResult result) {
        HwLog.info(TAG, "onSuccessProcess");
        result.setRequest(mFilesToRecognize.peek());
        if (null == result.getRequest()) {
            HwLog.info(TAG, "onSuccessProcess, Task has been processed !");
            return;
        }
        RecognizeRequest request = result.getRequest();
        updateRequestState(request, 2);
        updateRequesCreateTime(request, System.currentTimeMillis());
        // Sets the same list again so that observers learn that one of its requests has changed.
        mRecognizeRequests.setValue(mRecognizeRequests.getValue());
        handOverTaskToGetResult(result);
    }

    /**
     * Attributes the progress to the head task, the one currently uploading. The fraction is
     * clamped to the range 0 to 1, so -0.2 becomes 0 and 1.3 becomes 1.
     */
    public void updatePercent(RecognizeEvent event) {
        RecognizeResult result = new RecognizeResult(event);
        result.setRequest(mFilesToRecognize.peek());
        if (null == result.getRequest()) {
            HwLog.info(TAG, "onSuccessProcess, Task has been processed !");
            return;
        }
        double uploadPercent = event.getUploadPercent();
        HwLog.info(TAG, "upDatePercent " + uploadPercent);
        if (uploadPercent < 0) {
            uploadPercent = 0;
        }
        if (uploadPercent > 1) {
            uploadPercent = 1;
        }
        result.getRequest().setUploadPercent(uploadPercent);
        mRecognizeRequests.setValue(mRecognizeRequests.getValue());
    }

    /**
     * Wraps the error, releases whichever task it belongs to, then notifies any listener on that
     * file path.
     */
    void onRecognizeError(RecognizeError error) {
        RecognizeResult result = new RecognizeResult(error);
        onError(result);
        updateRecognizeResult(result);
    }

    /**
     * Stores the recognized text of a finished task and completes its request.
     * @param taskId taskId
     * @param result result
     */
    public void onRecognizeResult(String taskId, MLRemoteAftResult result) {
        // Partial results are only logged; the polling loop will ask for this task again on its
        // next round.
        if (result.isComplete()) {
            HwLog.info(TAG, "onSuccessGetResult");
            RecognizeResult recognizeResult = new RecognizeResult(taskId);
            recognizeResult.setRequest(mFilesToTexts.get(taskId));
            RecognizeRequest request = recognizeResult.getRequest();
            if (null == request) {
                HwLog.error(TAG, "request not exist");
                return;
            }
            // Removed before writing text, so the next polling round no longer asks about this
            // task and getResults can stop once both queues are empty.
            mFilesToTexts.remove(taskId);
            recognizeResult.setHasText(true);
            for (MLRemoteAftResult.Segment segment : result.getSegments()) {
                SpeechResult.append(request.getFilePath(),
                        segment.getStartTime(), segment.getEndTime(), segment.getText());
            }
            // The flush callback publishes the result again once the speech text has been written;
            // the direct update at the end publishes it right away.
            SpeechResult.clearLastSpeechResult(request.getFilePath());
            SpeechResult.flushSpeechResult(() -> updateRecognizeResult(recognizeResult));
            reportRecognizeSuccess(request);
            // State 3 marks the request as done, and the order is reported with status 2 and
            // DEFAULT_ERROR_CODE.
            updateRequestState(request, 3);
            Repository.getInstance().updateOrderStatus(request.getOrderId(),
                    2, DEFAULT_ERROR_CODE, code -> {
                if (0 == code) {
                    HwLog.info(TAG, "updateOrderStatus. successful");
                } else {
                    HwLog.error(TAG, "updateOrderStatus. error: " + code);
                }
            });
            List<RecognizeRequest> value = mRecognizeRequests.getValue();
            if (null != value && value.contains(request)) {
                value.remove(request);
                mRecognizeRequests.setValue(value);
            }
            updateRecognizeResult(recognizeResult);
        } else {
            HwLog.info(TAG, "get Result not finish");
        }
    }

    /**
     * Sets the state in memory and saves it. A null request is logged and ignored.
     */
    private void updateRequestState(RecognizeRequest request, int state) {
        if (request == null) {
            HwLog.error(TAG, "updateRequestState:request is null");
            return;
        }
        request.setState(state);
        Repository.getInstance().updateRecognizeRequestState(request);
    }

    /**
     * Reporting needs the recording's duration, so nothing is reported when no file info exists
     * for the path.
     */
    private void reportRecognizeSuccess(RecognizeRequest request) {
        FileInfo info = FileUtils.findFileInfoByPath(request.getFilePath());
        if (info == null) {
            HwLog.error(TAG, "reportRecognizeSuccess: fileInfo is null");
            return;
        }
        HwLog.info(TAG, "report recognize success event");
        HiAnalyticsReporter.reportRecognizeSuccess(request, info.getDuration());
    }

    private void updateRequesCreateTime(RecognizeRequest request, long time) {
        request.setCreateTime(time);
        Repository.getInstance().updateRecognizeRequestCreateTime(request);
    }

    /**
     * Removes the head of the upload queue and schedules the next upload before adding this task
     * to the text map. Adding it under the event's task id lets onRecognizeResult find it. Nothing
     * happens if the queue is already empty.
     */
    private void handOverTaskToGetResult(RecognizeResult result) {
        RecognizeTask task = mFilesToRecognize.poll();
        if (null != task) {
            startRecognize(TASK_TYPE_PROCESS);
            mFilesToTexts.put(result.getTaskId(), task);
            startRecognize(TASK_TYPE_TEXT);
        }
    }

    /**
     * A task id found in the text map means the failure came from the polling stage; otherwise the
     * failure is blamed on the head of the upload queue.
     */
    private void onError(RecognizeResult result) {
        HwLog.error(TAG, "onError");

        String taskId = result.getTaskId();
        RecognizeTask task = null == taskId ? null : mFilesToTexts.get(taskId);
        if (task != null) {
            result.setRequest(task);
        } else {
            result.setRequest(mFilesToRecognize.peek());
        }

        RecognizeRequest request = result.getRequest();
        if (null == request) {
            HwLog.info(TAG, "Task has been processed !");
            return;
        }
        revokeTaskAndOrder(request, result.getResultCode());
    }

    /**
     * Takes the request out of whichever queue still holds it. Only when the head of the upload
     * queue is removed is the next upload scheduled. The request then gets state -1 and the order
     * status 3 with the engine's code, and it moves from the active list to the failed list.
     */
    private void revokeTaskAndOrder(RecognizeRequest request, int resultCode) {
        String taskId = request.getTaskId();
        if (null != taskId && null != mFilesToTexts.get(taskId)) {
            mFilesToTexts.remove(taskId);
        } else if (null != mFilesToRecognize.poll()) {
            startRecognize(TASK_TYPE_PROCESS);
        }
        updateRequestState(request, -1);
        HiAnalyticsReporter.reportUpdateOrderStatus(request.getOrderId(),
                3, resultCode);
        Repository.getInstance().updateOrderStatus(request.getOrderId(),
                3, resultCode, code -> {
                    if (0 == code) {
                        HwLog.info(TAG, "updateOrderStatus. successful");
                        HiAnalyticsReporter.reportUpdateOrderStatusSuccess(
                            request.getOrderId(), 3);
                    } else {
                        HwLog.error(TAG, "updateOrderStatus. error: " + code);
                        HiAnalyticsReporter.reportUpdateOrderStatusFail(
                            request.getOrderId(), 3, code);
                    }
                });
        List<RecognizeRequest> value = mRecognizeRequests.getValue();
        if (null != value && value.contains(request)) {
            value.remove(request);
            mRecognizeRequests.setValue(value);
        }
        List<RecognizeRequest> failedList = mFailedRecognizeRequests.getValue();
        // Before the first failure the failed list may be null, so a new list is created to hold
        // the first entry.
        if (failedList == null) {
            failedList = new ArrayList<>(16);
        }
        failedList.add(request);
        mFailedRecognizeRequests.setValue(failedList);

        HwLog.info(TAG, "onError. request = " + request);
    }

    /**
     * The peek step routes each request: one waiting for text goes to the text map, one being
     * processed goes to the upload queue. Any other request that is still recognizing stays in the
     * active list but is not queued. The failed list is not filtered by engine type.
     */
    private void loadTasksFromDb() {
        List<RecognizeRequest> requestList = Repository.getInstance().loadAllRecognizeRequest();

        List<RecognizeRequest> recognizeRequestList = requestList.stream()
                .filter(RecognizeRequest::isRecognize).filter(filterByEngineType()).peek(request -> {
                    if (request.isWaiteForText()) {
                        addGetResultTask(request);
                    } else if (request.isProcess()) {
                        addRecognizeTask(request);
                    } else {
                        HwLog.debug(TAG, "other request");
                    }
                }).collect(Collectors.toList());
        mRecognizeRequests.setValue(recognizeRequestList);

        List<RecognizeRequest> failedRecognizeRequestList = requestList.stream()
                .filter(RecognizeRequest::isFailed).collect(Collectors.toList());
        mFailedRecognizeRequests.setValue(failedRecognizeRequestList);
    }

    private Predicate<RecognizeRequest> filterByEngineType() {
        return request -> request.getEngineType() == ENGINE_TYPE;
    }

    /**
     * The request is saved with replace, queued and scheduled. It is added to the active list only
     * if it is not already there, and the first failed entry for the same path is removed, so a
     * retry leaves the failed list.
     */
    void addRecognizeTask(String filePath, String fileUri, String orderId) {
        RecognizeRequest request = new RecognizeRequest(filePath, fileUri, orderId, 0, 0);
        Repository.getInstance().replaceRecognizeRequest(request);
        addRecognizeTask(request);
        startRecognize(TASK_TYPE_PROCESS);

        List<RecognizeRequest> recognizeRequestList = mRecognizeRequests.getValue();
        if (null != recognizeRequestList && !recognizeRequestList.contains(request)) {
            recognizeRequestList.add(request);
            mRecognizeRequests.setValue(recognizeRequestList);
        }

        List<RecognizeRequest> failedList = mFailedRecognizeRequests.getValue();
        if (failedList != null) {
            failedList.stream().filter(item -> request.getFilePath()
                    .equals(item.getFilePath())).findFirst().ifPresent(failedRequest -> {
                        failedList.remove(failedRequest);
                        mFailedRecognizeRequests.setValue(failedList);
                    });
        }
    }

    /**
     * The file URI is rebuilt from the path and saved before queuing, so the URI given to the
     * public overload is replaced.
     */
    private void addRecognizeTask(RecognizeRequest request) {
        HwLog.info(TAG, "addRecognizeTask. request = " + request);
        request.setFileUri(FileUtils.getFileUriToAi(request.getFilePath()));
        Repository.getInstance().updateRecognizeRequestFileUri(request);
        RecognizeTask task = new RecognizeTask(request);
        mFilesToRecognize.offer(task);
        HwLog.info(TAG, "addRecognizeTask. mFilesToRecognize = " + mFilesToRecognize);
    }

    /**
     * Keyed by the stored task id, which is the same key the engine's result callbacks use.
     */
    private void addGetResultTask(RecognizeRequest request) {
        HwLog.info(TAG, "addGetResultTask. orderId = " + request.getOrderId());
        RecognizeTask task = new RecognizeTask(request);
        mFilesToTexts.put(request.getTaskId(), task);
    }

    /**
     * When a check fails, the switch is set to false; its observer then removes both handler
     * messages until a source sets it true again.
     */
    private void startTask() {
        HwLog.info(TAG, "start");
        if (!isPermissive()) {
            mRecognizeSwitch.setValue(false);
            return;
        }

        if (mFilesToRecognize.isEmpty()) {
            HwLog.info(TAG, "file recognize queue is empty !");
            stopRecognize(TASK_TYPE_PROCESS);
            return;
        }

        // Only peeks; the task stays at the head until onRecognizeEvent or an error removes it, so
        // a second TASK_TYPE_PROCESS message before then would start the same task again.
        RecognizeTask task = mFilesToRecognize.peek();
        HwLog.info(TAG, "task = " + task);
        if (task != null) {
            RecognizeEngine.getInstance().execute(new RecognizeTask.ExecutorBuilder(task)
                    .setExecutor(() -> {
                        HwLog.info(TAG, "request = " + task.getRequest());
                        return RecognizeEngine.getInstance().start(task.getTaskId());
                    })
                    .setCallback(resultCode -> {
                        if (0 == resultCode) {
                            HwLog.info(TAG, "process recognize task success");
                        } else {
                            HwLog.info(TAG, "process recognize task failed");
                            // A failed start turns the switch off, which stops both stages rather
                            // than skipping this task.
                            mRecognizeSwitch.setValue(false);
                        }
                    })
                    .build());
        }
    }

    private void getResults() {
        HwLog.info(TAG, "getResults");
        // The handler has already scheduled the next round before calling this method, so polling
        // goes on every five seconds while checks fail.
        if (!isPermissive()) {
            return;
        }

        // The loop also keeps running while uploads are still pending, because each finished
        // upload adds a task to the text map.
        if (mFilesToTexts.isEmpty() && mFilesToRecognize.isEmpty()) {
            HwLog.info(TAG, "All tasks finished, stop looping and destroy engine");
            // Removes the delayed message that the handler just posted, which ends the loop.
            stopRecognize(TASK_TYPE_TEXT);
            return;
        }

        // Each round requests the result of every waiting task; the answers arrive later through
        // onRecognizeResult or onRecognizeError.
        for (RecognizeTask task : mFilesToTexts.values()) {
            if (task != null) {
                RecognizeEngine.getInstance().execute(new RecognizeTask.ExecutorBuilder(task)
                        .setExecutor(() -> RecognizeEngine.getInstance().getResult(task.getTaskId()))
                        .setCallback(resultCode -> {
                            if (0 == resultCode) {
                                HwLog.info(TAG, "Start get result task successfully !");
                            } else {
                                HwLog.error(TAG, "Failed to start get result task !");
                            }
                        })
                        .build());
            }
        }
    }

    /**
     * Returns the first active request whose path matches, or null for an empty path or no match.
     * Failed requests are not searched.
     */
    public RecognizeRequest getRecognizeRequest(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        List<RecognizeRequest> value = mRecognizeRequests.getValue();
        if (null != value) {
            for (RecognizeRequest request : value) {
                if (filePath.equals(request.getFilePath())) {
                    return request;
                }
            }
        }
        return null;
    }

    public boolean isRecognize(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return Optional.ofNullable(mRecognizeRequests.getValue()).flatMap(list -> list.stream()
                .filter(request -> filePath.equals(request.getFilePath())).findFirst()).isPresent();
    }

    /**
     * Creates the LiveData for a path on first use, and later calls return the same instance. Only
     * paths registered this way receive results.
     */
    public LiveData<RecognizeResult> getMessage(String key) {
        return mMessageLiveData.computeIfAbsent(key, k -> new MutableLiveData<>());
    }

    public LiveData<List<RecognizeRequest>> getRecognizeRequests() {
        return mRecognizeRequests;
    }

    public boolean isFailed(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return Optional.ofNullable(mFailedRecognizeRequests.getValue()).flatMap(list -> list.stream()
                .filter(request -> filePath.equals(request.getFilePath())).findFirst()).isPresent();
    }

    public LiveData<List<RecognizeRequest>> getFailedRecognizeRequests() {
        return mFailedRecognizeRequests;
    }

    /**
     * Skips sending when a message of this type is already queued, including the delayed polling
     * message. So repeated calls never start a second polling loop.
     */
    private void startRecognize(int what) {
        if (!mHandler.hasMessages(what)) {
            mHandler.sendEmptyMessage(what);
        }
    }

    private void stopRecognize(int what) {
        mHandler.removeMessages(what);
    }

    private static boolean isPermissive() {
        if (CopyRightHelper.getInstance().isShowCopyright()) {
            HwLog.error(TAG, "no right");
            return false;
        }
        if (!NetworkState.isConnected()) {
            HwLog.error(TAG, "no network");
            return false;
        }
        return HmsHelper.getInstance().isLoginState();
    }

    private static class SingletonHolder {
        private static final RecognizeHelper INSTANCE = new RecognizeHelper();
    }

    private static class RecognizeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TASK_TYPE_PROCESS:
                    RecognizeHelper.getInstance().startTask();
                    break;
                case TASK_TYPE_TEXT:
                    // Reposts itself before doing the work, so polling continues until
                    // stopRecognize removes the message.
                    sendEmptyMessageDelayed(TASK_TYPE_TEXT, TASK_DELAY);
                    RecognizeHelper.getInstance().getResults();
                    break;
                default:
                    break;
            }
        }
    }
}
