package com.huawei.soundrecorder.model.recognize.asr;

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
import com.huawei.soundrecorder.model.Repository;
import com.huawei.soundrecorder.model.bean.RecognizeRequest;
import com.huawei.soundrecorder.model.bean.RecognizeResult;
import com.huawei.soundrecorder.model.bean.SpeechText;
import com.huawei.soundrecorder.model.hms.HmsHelper;
import com.huawei.soundrecorder.model.recognize.asr.task.RecognizeErrorAsr;
import com.huawei.soundrecorder.model.recognize.asr.task.RecognizeEventAsr;
import com.huawei.soundrecorder.model.recognize.asr.task.RecognizeTaskAsr;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;
import com.huawei.soundrecorder.viewmodel.NetworkState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * recognition manager
 *
 */
public class RecognizeHelperAsr {
    private static final String TAG = "RecognizeHelperAsr";

    /**
     * Handler message code for the transfer and processing stage; each message starts the queue
     * head once.
     */
    private static final int TASK_TYPE_PROCESS = 1;

    /**
     * Handler message code for the text-polling stage; while active, this message reposts itself
     * every TASK_DELAY.
     */
    private static final int TASK_TYPE_TEXT = 2;

    /**
     * Engine type stamped on new requests; loadTasksFromDb only reloads active requests that carry
     * this value.
     */
    private static final int ENGINE_TYPE = 1;

    /**
     * Success value compared against both engine callback codes and server order-status replies.
     */
    private static final int SUCCESS_CODE = 0;

    /**
     * Error code sent with the order-status update in updateRequestStateToNet, which only ever
     * reports a success state.
     */
    private static final int DEFAULT_ERROR_CODE = -999;

    /**
     * Event code for a started task; onRecognizeEvent handles it together with the upload-progress
     * codes 2 to 4.
     */
    private static final int TASK_STARTED = -1;

    /**
     * Result code whose non-fatal reports reportOtherError throttles to one per INTERVAL.
     */
    private static final int TRANSLATING_CODE = 20005;

    /**
     * Delay between text polls, 5000 ms.
     */
    private static final long TASK_DELAY = TimeUnit.SECONDS.toMillis(5);

    /**
     * Throttle window for TRANSLATING_CODE reports, 300000 ms.
     */
    private static final long INTERVAL = TimeUnit.SECONDS.toMillis(300);

    /**
     * Time of the latest TRANSLATING_CODE error; only reportOtherError reads or writes it.
     */
    private long currentTime = 0;

    /**
     * Time of the last TRANSLATING_CODE report sent; it starts at 0, so the first such error after
     * start is always reported.
     */
    private long lastTime = 0;

    /**
     * keys are file uris and values are recognize results
     */
    private Map<String, MutableLiveData<RecognizeResult>> mMessageLiveData = new HashMap<>();

    /**
     * Requests now being recognized, in either stage; the code changes the list in place and sets
     * it again so that observers are notified.
     */
    private MutableLiveData<List<RecognizeRequest>> mRecognizeRequests = new MutableLiveData<>();

    /**
     * Requests that failed; revokeTaskAndOrder appends to it, and the public addRecognizeTask
     * removes the first entry with a matching path.
     */
    private MutableLiveData<List<RecognizeRequest>> mFailedRecognizeRequests = new MutableLiveData<>();

    /**
     * Only the head of this queue is worked on; events peek it to find their request, and it is
     * polled only when its stage ends in success, a repeat error or revocation.
     */
    private ConcurrentLinkedQueue<RecognizeTaskAsr> mFilesToRecognize = new ConcurrentLinkedQueue<>();

    /**
     * Tasks whose processing has finished, keyed by the uri the engine's results use; getResults
     * polls every entry.
     */
    private Map<String, RecognizeTaskAsr> mFilesToText = new ConcurrentHashMap<>();

    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that first calls getInstance.
     */
    private Handler mHandler = new RecognizeHandler();

    /**
     * Single on/off gate for both stages; each source writes its own boolean, so the value follows
     * whichever source changed last.
     */
    private MediatorLiveData<Boolean> mRecognizeSwitch = new MediatorLiveData<>();

    /**
     * Tasks are loaded before the switch is wired, so the queue and the text map are filled before
     * any source can call startAllTasks.
     */
    private RecognizeHelperAsr() {
        RecognizeEngineAsr.getInstance().init();
        loadTasksFromDb();
        initRecognizeSwitch();
    }

    private void initRecognizeSwitch() {
        mRecognizeSwitch.addSource(CopyRightHelper.getInstance().isShowCopyrightLiveData(), isShow -> {
            boolean isOn = isShow == null ? false : !isShow;
            doSwitch(isOn);
        });
        mRecognizeSwitch.addSource(NetworkState.getInstance(), it -> {
            boolean isOn = NetworkState.isConnected(it);
            doSwitch(isOn);
        });
        mRecognizeSwitch.addSource(HmsHelper.getInstance().isLogin(), isLogin -> {
            boolean isOn = isLogin == null ? false : isLogin;
            doSwitch(isOn);
        });
        mRecognizeSwitch.addSource(RecognizeEngineAsr.getInstance().getIsEngineReady(), isReady -> {
            boolean isOn = isReady == null ? false : isReady;
            doSwitch(isOn);
        });
        // observeForever makes the mediator active, so the sources start delivering here; after
        // that, every switch change starts or clears both handler loops.
        mRecognizeSwitch.observeForever(isOn -> {
            if (isOn != null && isOn) {
                startAllTasks();
            } else {
                stopAllTasks();
            }
        });
    }

    private void doSwitch(boolean isOn) { // net state and copyright state and hms login status and engine init status
        HwLog.info(TAG, "is switch on: " + isOn);
        // setValue is a LiveData main-thread call, so every switch change must happen on the main
        // thread.
        mRecognizeSwitch.setValue(isOn);
    }

    private void startAllTasks() {
        HwLog.info(TAG, "start all tasks");
        // startRecognize posts only when no message is pending, so calling this again while the
        // loops run does not double them.
        startRecognize(TASK_TYPE_PROCESS);
        startRecognize(TASK_TYPE_TEXT);
    }

    private void stopAllTasks() {
        stopRecognize(TASK_TYPE_PROCESS);
        stopRecognize(TASK_TYPE_TEXT);
    }


    /**
     * get instance
     *
     * @return RecognizeHelperAsr instance
     */
    public static RecognizeHelperAsr getInstance() {
        // Holder-class idiom: the instance is built on first call, when SingletonHolder is
        // initialized.
        return SingletonHolder.INSTANCE;
    }

    /**
     * update recognize result
     *
     * @param result recognize result
     */
    private void updateRecognizeResult(RecognizeResult result) {
        // The result goes only to a LiveData that getMessage or getSystemMessage has already
        // created for this uri; otherwise nothing is delivered.
        HwLog.info(TAG, "updateRecognizeResult. resultCode = " + result.getResultCode());
        mMessageLiveData.computeIfPresent(result.getFileUri(), (s, messageToUpdate) -> {
            messageToUpdate.setValue(result);
            return messageToUpdate;
        });
    }

    /**
     * handle recognize event
     *
     * @param event RecognizeEventAsr
     */
    public void onRecognizeEvent(RecognizeEventAsr event) {
        HwLog.info(TAG, "onEvent = " + event);
        RecognizeResult result = new RecognizeResult(event);
        // Codes 1, 6, 7 and the progress codes attach a request inside their handlers; code 5
        // attaches the queue head here; codes 8 and 9 only report when the constructed result
        // already carries a request.
        switch (event.getEventCode()) {
            case 1:
                onTransferFinish(result);
                break;
            case 6:
                onSuccessProcess(result);
                if(result.getRequest() != null){
                    HiAnalyticsReporter.reportTranslateEnd(result.getRequest().getOrderId());
                }
                break;
            case 7:
                onSuccessGetResult(result);
                if (result.getRequest() != null) {
                    HiAnalyticsReporter.reportTranslateGetResult(result.getRequest().getOrderId());
                }
                break;
            case TASK_STARTED:
            case 2:
            case 3:
            case 4:
                updatePercent(result, event);
                break;
            case 5:
                // Upload end only reports analytics; the state does not change until the
                // transfer-finish (1) or success (6) event.
                result.setRequest(mFilesToRecognize.peek());
                if (result.getRequest() != null) {
                    HiAnalyticsReporter.reportTranslateUploadEnd(result.getRequest().getOrderId());
                }
                break;
            case 8:
                if (result.getRequest() != null) {
                    HiAnalyticsReporter.reportTranslateCancel(result.getRequest().getOrderId());
                }
                break;
            case 9:
                if (result.getRequest() != null) {
                    HiAnalyticsReporter.reportTranslateDestroy(result.getRequest().getOrderId());
                }
                break;
            default:
                break;
        }
        // Code 7 is left out because onSuccessGetResult publishes its result from the flush
        // callback, after the text has been written.
        if (event.getEventCode() != 7) {
            updateRecognizeResult(result);
        }
    }

    /**
     * Marks the queue head as state 1 when the file transfer finishes; the task stays at the head.
     */
    private void onTransferFinish(RecognizeResult result) {
        // get request and upload to recognize state
        result.setRequest(mFilesToRecognize.peek());
        RecognizeRequest request = result.getRequest();
        if (request == null) {
            HwLog.info(TAG, "Task has been processed !");
            return;
        }
        HiAnalyticsReporter.reportTranscoding(request.getOrderId());
        updateRequestState(request, 1);
    }

    /**
     * event handler
     *
     * @param result recognize result
     */
    private void onSuccessProcess(RecognizeResult result) {
        // get request and get result state
        HwLog.info(TAG, "onSuccessProcess");
        result.setRequest(mFilesToRecognize.peek());
        if (result.getRequest() == null) {
            HwLog.info(TAG, "onSuccessProcess, Task has been processed !");
            return;
        }
        RecognizeRequest request = result.getRequest();
        updateRequestState(request, 2);
        updateRequestCreateTime(request, System.currentTimeMillis());
        // The list object is unchanged but has been modified in place; setting it again makes
        // observers see the new state.
        mRecognizeRequests.setValue(mRecognizeRequests.getValue());
        handOverTaskToGetResult(result);
    }

    /**
     * Progress events set the head request's upload percent and report the matching analytics
     * stage.
     */
    private void updatePercent(RecognizeResult result, RecognizeEventAsr event) {
        result.setRequest(mFilesToRecognize.peek());
        if (result.getRequest() == null) {
            HwLog.info(TAG, "onSuccessProcess, Task has been processed !");
            return;
        }

        double p = event.getUploadPercent();
        HwLog.info(TAG, "upDatePercent " + p);
        // Clamps the percent into [0, 1]; for example 1.2 becomes 1.0 and -0.1 becomes 0.0.
        if (p < 0) {
            p = 0.0;
        }
        if (p > 1.0) {
            p = 1.0;
        }
        RecognizeRequest request = result.getRequest();
        request.setUploadPercent(p);
        mRecognizeRequests.setValue(mRecognizeRequests.getValue());
        int eventCode = event.getEventCode();
        switch (eventCode) {
            case TASK_STARTED:
                HiAnalyticsReporter.reportTranslateStarted(request.getOrderId());
                break;

            case 2:
                HiAnalyticsReporter.reportTranslateSplit(request.getOrderId());
                break;

            case 3:
                HiAnalyticsReporter.reportTranslateTaskId(request.getOrderId());
                break;

            case 4:
                HiAnalyticsReporter.reportTranslateUpload(request.getOrderId());
                break;

            default:
                HwLog.info(TAG, "default");
                break;
        }

    }

    /**
     * Records a non-fatal error in analytics only; queues, states and lists are left unchanged.
     * The request is matched from the text map by uri first, and the queue head is used otherwise.
     */
    public void reportOtherError(RecognizeErrorAsr error) {
        RecognizeResult result = new RecognizeResult(error);
        RecognizeTaskAsr taskAsr = mFilesToText.get(result.getFileUri());
        if (taskAsr != null) {
            result.setRequest(taskAsr);
        } else {
            result.setRequest(mFilesToRecognize.peek());
        }
        RecognizeRequest request = result.getRequest();
        if (request == null) {
            HwLog.error(TAG, "Task has been processed !");
            return;
        }
        // The throttle state is shared by all tasks: a translating report at time t blocks every
        // one up to t+300 s, and one at t+301 s is sent.
        if (result.getResultCode() == TRANSLATING_CODE) {
            currentTime = System.currentTimeMillis();

            if (currentTime - lastTime > INTERVAL) {
                lastTime = System.currentTimeMillis();
                HiAnalyticsReporter.reportNonFatalError(request.getOrderId(), TRANSLATING_CODE);
            } else {
                HwLog.info(TAG, "translating......");
            }
        } else {
            HiAnalyticsReporter.reportNonFatalError(request.getOrderId(), result.getResultCode());
        }
    }

    /**
     * handle recognize error
     *
     * @param error RecognizeErrorAsr
     */

    public void onRecognizeError(RecognizeErrorAsr error) {
        // onError updates queues and states first, so any request it attaches is on the result
        // before it is published.
        RecognizeResult result = new RecognizeResult(error);
        onError(result);
        updateRecognizeResult(result);
    }


    /**
     * Removing the task from the text map first stops later polls for it, and a second result for
     * the same uri finds no request and returns early.
     */
    private void onSuccessGetResult(RecognizeResult result) {
        // update request , to save db then remove from queue
        HwLog.info(TAG, "onSuccessGetResult");
        result.setRequest(mFilesToText.remove(result.getFileUri()));
        RecognizeRequest request = result.getRequest();

        if (request == null) {
            HwLog.error(TAG, "request not exist");
            return;
        }

        List<SpeechText> textList = result.getTextList();
        if (textList != null && textList.size() > 0) {
            HwLog.info(TAG, "onSuccessGetResult textList " + textList.size());
        }
        // A null list skips saving the text and setting hasText, so no result is published; an
        // empty list still sets hasText and flushes.
        if (textList != null) {
            result.setHasText(true);
            for (SpeechText text : textList) {
                // Each segment is appended under the recording's file path together with its begin
                // and end times, and the last cached result for that path is then cleared.
                SpeechResult.append(
                        request.getFilePath(),
                        text.getBeginTime(),
                        text.getEndTime(),
                        text.getText());
            }
            SpeechResult.clearLastSpeechResult(request.getFilePath());

            // call back
            com.huawei.soundrecorder.model.CallBackFlush runnable = () -> {
                HwLog.info(TAG, "SpeechResult.flushSpeechResult");
                updateRecognizeResult(result);
            };

            // save results to file
            SpeechResult.flushSpeechResult(runnable);
        }
        // Local state 3 marks the request as finished, while the server order is set to status 2
        // with the default error code.
        reportRecognizeSuccess(request);
        updateRequestState(request, 3);
        updateRequestStateToNet(request.getOrderId(), 2);

        List<RecognizeRequest> requests = mRecognizeRequests.getValue();
        // When the request is absent from the active list, the method stops here and no list
        // notification is sent.
        if (requests == null || !requests.contains(request)) {
            return;
        }
        requests.remove(request);
        mRecognizeRequests.setValue(requests);
    }

    /**
     * Reports the update attempt first, then sends it; the reply only logs and reports success or
     * failure and never retries.
     */
    public static void updateRequestStateToNet(String orderId, int state) {
        HiAnalyticsReporter.reportUpdateOrderStatus(orderId, state, 0);
        Repository.getInstance().updateOrderStatus(orderId, state, DEFAULT_ERROR_CODE, errorCode -> {
            if (errorCode == SUCCESS_CODE) {
                HwLog.info(TAG, "updateOrderStatus. successful");
                HiAnalyticsReporter.reportUpdateOrderStatusSuccess(orderId, state);
            } else {
                HwLog.error(TAG, "updateOrderStatus. error: " + errorCode);
                HiAnalyticsReporter.reportUpdateOrderStatusFail(orderId, state, errorCode);
            }
        });
    }

    /**
     * Changes the request in place and saves it, so objects already shown in the LiveData lists
     * carry the new state.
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
     * The duration for the success report is read from the file's info; if no info is found for
     * the path, the event is only logged.
     */
    private void reportRecognizeSuccess(RecognizeRequest request) {
        String filePath = request.getFilePath();
        FileInfo fileInfo = FileUtils.findFileInfoByPath(filePath);
        if (fileInfo == null) {
            HwLog.error(TAG, "reportRecognizeSuccess: fileInfo is null");
        } else {
            HwLog.info(TAG, "report recognize success event");
            long duration = fileInfo.getDuration();
            HiAnalyticsReporter.reportRecognizeSuccess(request, duration);
        }
    }

    /**
     * Called when processing succeeds, so the saved create time marks when the request entered the
     * text stage.
     */
    private void updateRequestCreateTime(RecognizeRequest request, long createTime) {
        request.setCreateTime(createTime);
        Repository.getInstance().updateRecognizeRequestCreateTime(request);
    }

    /**
     * get task result from voice recognition queue to result query queue
     * and then start to query result again
     *
     * @param result recognize result
     */
    private void handOverTaskToGetResult(RecognizeResult result) {
        RecognizeTaskAsr task = mFilesToRecognize.poll();
        HwLog.info(TAG, "handOverTaskToGetResult: poll one task from queue");
        if (task != null) {
            startRecognize(TASK_TYPE_PROCESS);
            // Keyed by the result's uri, which is the key getResults, onSuccessGetResult and
            // onError use to look the task up again.
            mFilesToText.put(result.getFileUri(), task);
            startRecognize(TASK_TYPE_TEXT);
        }
    }

    /**
     * The request is matched from the text map by uri first, then from the queue head. A repeat
     * error moves the request to the text stage; any other error revokes it.
     */
    private void onError(RecognizeResult result) {
        HwLog.error(TAG, "onError");
        RecognizeTaskAsr textTask = mFilesToText.get(result.getFileUri());
        if (textTask != null) {
            result.setRequest(textTask);
        } else {
            result.setRequest(mFilesToRecognize.peek());
        }
        RecognizeRequest request = result.getRequest();
        if (request == null) {
            HwLog.error(TAG, "Task has been processed !");
            return;
        }

        //handle ASRTask file is repeated error
        if (handleAsrTaskRepeatError(result, request)) {
            HwLog.error(TAG, "Asr tells task is repeated, hand over to getting result");
            return;
        }
        revokeTaskAndOrder(request, result.getResultCode());
    }

    /**
     * handle ASRTask file is repeated error
     * means asr has receive and begin to recognize
     *
     * @param result  recognition result
     * @param request recognition request
     * @return true if handled ,false if not
     */
    private boolean handleAsrTaskRepeatError(RecognizeResult result, RecognizeRequest request) {
        // Result code 5 means the engine already holds this file, so the request goes to state 2
        // and is handed over instead of failing.
        if (result.getResultCode() == 5) {
            updateRequestState(request, 2);
            handOverTaskToGetResult(result);
            return true;
        }
        return false;
    }

    /**
     * Removes the task from its stage: from the text map if present, otherwise by polling the
     * queue head and starting the next file. It then marks the request -1, sets the server order
     * to 3 with the error code, and moves it from the active list to the failed list.
     */
    private void revokeTaskAndOrder(RecognizeRequest request, int errorCode) {
        RecognizeTaskAsr recognizeTask = mFilesToText.get(request.getFileUri());
        if (recognizeTask != null) {
            mFilesToText.remove(request.getFileUri());
        } else if (mFilesToRecognize.poll() != null) {
            startRecognize(TASK_TYPE_PROCESS);
        }
        HwLog.error(TAG, "revokeTaskAndOrder: poll one task from queue");
        updateRequestState(request, -1);
        HiAnalyticsReporter.reportUpdateOrderStatus(request.getOrderId(), 3, errorCode);
        // The recognize-failure analytics event is sent only if the server accepts the status
        // change.
        Repository.getInstance().updateOrderStatus(request.getOrderId(), 3, errorCode, it -> {
            if (it == SUCCESS_CODE) {
                HwLog.info(TAG, "updateOrderStatus. successful");
                HiAnalyticsReporter.reportRecognizeFail(request, errorCode);
                HiAnalyticsReporter.reportUpdateOrderStatusSuccess(request.getOrderId(), 3);
            } else {
                HwLog.error(TAG, "updateOrderStatus. error: " + it);
                HiAnalyticsReporter.reportUpdateOrderStatusFail(request.getOrderId(), 3, it);
            }
        });

        // remove task from on processing
        List<RecognizeRequest> requests = mRecognizeRequests.getValue();
        if (requests != null && requests.contains(request)) {
            requests.remove(request);
            mRecognizeRequests.setValue(requests);
        }

        // add task to failed tasks
        List<RecognizeRequest> failedRequests = mFailedRecognizeRequests.getValue();
        if (failedRequests == null) {
            // Created when no failed list has been set yet, with an initial capacity of 16.
            failedRequests = new ArrayList<>(16); // size = 16
        }
        failedRequests.add(request);
        mFailedRecognizeRequests.setValue(failedRequests);
        HwLog.info(TAG, "revokeTaskAndOrder over");
    }

    /**
     * load recognizing and failed requests from db and queue the recognizing ones again
     */
    private void loadTasksFromDb() {
        // Active requests of this engine type go back to their stage: those waiting for text go to
        // the text map and those still processing go to the queue. The failed list is reloaded
        // without the engine-type filter.
        List<RecognizeRequest> allRequests = Repository.getInstance().loadAllRecognizeRequest();

        List<RecognizeRequest> recognizeRequestList =
                allRequests.stream().filter(RecognizeRequest::isRecognize).filter(filterByEngineType()).peek(request -> {
                    if (request.isWaiteForText()) {
                        addGetResultTask(request);
                    } else if (request.isProcess()) {
                        addRecognizeTask(request);
                    } else {
                        HwLog.debug(TAG, "other request");
                    }
                }).collect(Collectors.toList());
        mRecognizeRequests.setValue(recognizeRequestList);
        List<RecognizeRequest> failedRecognizeRequests =
                allRequests.stream().filter(RecognizeRequest::isFailed).collect(Collectors.toList());
        mFailedRecognizeRequests.setValue(failedRecognizeRequests);
    }

    /**
     * Keeps only requests whose engine type equals ENGINE_TYPE.
     */
    private Predicate<RecognizeRequest> filterByEngineType() {
        return it -> it.getEngineType() == ENGINE_TYPE;
    }

    /**
     * add task to recognize queue, state of state-to-recognize or unknown
     *
     * @param filePath  file path
     * @param orderId   orderId
     * @param startType recognize type
     */
    public void addRecognizeTask(String filePath, String orderId, int startType) {
        RecognizeRequest request =
                new RecognizeRequest(
                        filePath,
                        orderId,
                        FileUtils.getFileUriToAi(filePath),
                        startType,
                        ENGINE_TYPE);
        Repository.getInstance().replaceRecognizeRequest(request);
        // add task to on process
        addRecognizeTask(request);
        startRecognize(TASK_TYPE_PROCESS);
        List<RecognizeRequest> recognizeRequestList = mRecognizeRequests.getValue();
        if (recognizeRequestList != null && !recognizeRequestList.contains(request)) {
            recognizeRequestList.add(request);
            mRecognizeRequests.setValue(recognizeRequestList);
        }

        // remove from failed tasks
        List<RecognizeRequest> failedRequests = mFailedRecognizeRequests.getValue();
        if (failedRequests == null) {
            return;
        }
        failedRequests
                .stream()
                .filter(failedRequest -> request.getFilePath().equals(failedRequest.getFilePath()))
                .findFirst()
                .ifPresent(req -> {
                    failedRequests.remove(req);
                    mFailedRecognizeRequests.setValue(failedRequests);
                });
    }

    /**
     * Recomputes the uri from the path and saves it before queuing, because engine events and
     * getMessage look results up by this uri.
     */
    private void addRecognizeTask(RecognizeRequest request) {
        HwLog.info(TAG, "addRecognizeTask. request = " + request);
        String fileUriToAi = FileUtils.getFileUriToAi(request.getFilePath());
        request.setFileUri(fileUriToAi);
        Repository.getInstance().updateRecognizeRequestFileUri(request);

        RecognizeTaskAsr task = new RecognizeTaskAsr(request);
        mFilesToRecognize.offer(task);
        HwLog.info(TAG, "addRecognizeTask. mFilesToRecognize = " + mFilesToRecognize);
    }

    /**
     * Uses the uri already saved on the request, since the engine keys its text results by the uri
     * used during processing.
     */
    private void addGetResultTask(RecognizeRequest request) {
        HwLog.info(TAG, "addGetResultTask. orderId = " + request.getOrderId());
        RecognizeTaskAsr task = new RecognizeTaskAsr(request);
        mFilesToText.put(request.getFileUri(), task);
    }

    /**
     * execute the head task of the recognize queue if allowed,
     * turn the switch off when not allowed or when the task fails to start
     */
    private void startTask() {
        HwLog.info(TAG, "start");
        if (!isPermissive()) {
            HwLog.error(TAG, "not allow to start");
            // Turning the switch off makes its observer clear both handler loops.
            mRecognizeSwitch.setValue(false);
            return;
        }

        if (mFilesToRecognize.isEmpty()) {
            HwLog.error(TAG, "file recognize queue is empty !");
            // With nothing queued, only pending process messages are cleared; the text loop keeps
            // running.
            stopRecognize(TASK_TYPE_PROCESS);
            return;
        }

        // take out one task for transferring and transcoding
        RecognizeTaskAsr noStartedTask = mFilesToRecognize.peek();
        if (noStartedTask != null) {
            RecognizeEngineAsr.getInstance().execute(new RecognizeTaskAsr.ExecutorBuilder(noStartedTask).setExecutor(
                    account -> {
                        RecognizeRequest request = noStartedTask.getRequest();
                        HwLog.info(TAG, "request = " + request);
                        return RecognizeEngineAsr.getInstance().start(request, account.getAccessToken());
                    }).setCallback(
                    callbackCode -> {
                        if (callbackCode == SUCCESS_CODE) {
                            HwLog.info(TAG, "handle file success");
                        } else {
                            HwLog.info(TAG, "handle file failed");
                            // If the engine fails to start, the switch turns off, which stops both
                            // loops until a source turns it on again.
                            mRecognizeSwitch.setValue(false);
                        }
                    }
            ).build());
        }
    }


    /**
     * Sends one getResult request per waiting task on each poll; results arrive later as event 7
     * or as errors.
     */
    private void getResults() {
        HwLog.info(TAG, "getResults");
        // Returns without stopping the loop, because the handler already posted the next poll, so
        // polling resumes by itself once conditions allow.
        if (!isPermissive()) {
            return;
        }

        // Both stages empty: the already posted next poll is cancelled and the engine is
        // destroyed.
        if (mFilesToText.isEmpty() && mFilesToRecognize.isEmpty()) {
            HwLog.info(TAG, "All tasks finished, stop looping and destroy engine");
            stopRecognize(TASK_TYPE_TEXT);
            RecognizeEngineAsr.getInstance().destroy();
            return;
        }

        for (RecognizeTaskAsr textTask : mFilesToText.values()) {
            if (textTask != null) {
                RecognizeEngineAsr
                        .getInstance()
                        .execute(new RecognizeTaskAsr.ExecutorBuilder(textTask).setExecutor(account -> RecognizeEngineAsr.getInstance().getResult(textTask.getFileUri(), account.getAccessToken()))
                                .setCallback(callbackCode -> {
                                    if (callbackCode == SUCCESS_CODE) {
                                        HwLog.info(TAG, "Start get result task successfully !");
                                    } else {
                                        HwLog.error(TAG, "Failed to start get result task !");
                                    }
                                }).build());
            }
        }
    }

    /**
     * judge if the file is recognized by judging if same filepath request is in mRecognizeRequests liveData
     *
     * @param filePath file path
     * @return whether the file is recognized
     */
    public boolean isRecognize(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return Optional
                .ofNullable(mRecognizeRequests.getValue())
                .flatMap(it -> it.stream().filter(request -> filePath.equals(request.getFilePath())).findFirst())
                .isPresent();
    }

    /**
     * Same path lookup as isRecognize but returns the first match, or null when the path is empty,
     * the list is null or nothing matches.
     */
    public RecognizeRequest getRecognizeRequest(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        List<RecognizeRequest> recognizeRequests = mRecognizeRequests.getValue();
        if (recognizeRequests == null) {
            return null;
        }
        for (RecognizeRequest request : recognizeRequests) {
            if (filePath.equals(request.getFilePath())) {
                return request;
            }
        }
        return null;
    }

    /**
     * Judge if the file recognition has been failed
     *
     * @param filePath filePath
     * @return Whether the file recognition has been failed
     */
    public boolean isFailed(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return Optional
                .ofNullable(mFailedRecognizeRequests.getValue())
                .flatMap(it -> it.stream().filter(request -> filePath.equals(request.getFilePath())).findFirst())
                .isPresent();
    }

    /**
     * get recognize task event
     *
     * @param filePath file path
     * @return task result
     */
    public LiveData<RecognizeResult> getMessage(String filePath) {
        String fileUri = Optional
                .ofNullable(Repository.getInstance().loadRecognizeRequest(filePath))
                .filter(RecognizeRequest::isWaiteForText)
                .map(RecognizeRequest::getFileUri)
                .orElse(FileUtils.getFileUriToAi(filePath));
        return mMessageLiveData.computeIfAbsent(fileUri, k -> new MutableLiveData<>());
    }

    public LiveData<RecognizeResult> getSystemMessage() {
        // Results whose file uri is the literal "NaN" are delivered to this shared LiveData.
        return mMessageLiveData.computeIfAbsent("NaN", k -> new MutableLiveData<>());
    }

    public LiveData<List<RecognizeRequest>> getRecognizeRequests() {
        return mRecognizeRequests;
    }

    public LiveData<List<RecognizeRequest>> getFailedRecognizeRequests() {
        return mFailedRecognizeRequests;
    }

    /**
     * Posts only when no message of this type is pending, so repeated calls never create a second
     * text-polling loop.
     */
    private void startRecognize(int taskType) {
        if (!mHandler.hasMessages(taskType)) {
            mHandler.sendEmptyMessage(taskType);
        }
    }

    /**
     * Removes pending messages of this type, which stops the self-reposting text loop.
     */
    private void stopRecognize(int taskType) {
        mHandler.removeMessages(taskType);
    }

    /**
     * if current recognize task is allowed to execute
     *
     * @return if current recognize task is allowed to execute
     */
    private static boolean isPermissive() {
        if (CopyRightHelper.getInstance().isShowCopyright()) {
            HwLog.error(TAG, "no right");
            return false;
        }

        if (!NetworkState.isConnected()) {
            HwLog.error(TAG, "no network");
            return false;
        }

        if (!HmsHelper.getInstance().isLoginState()) {
            HwLog.error(TAG, "no login, begin to login");
            HmsHelper.getInstance().login(false, null);
            return false;
        }
        return true;
    }

    /**
     * Static, so it holds no reference to the outer instance; it calls back through the singleton
     * instead.
     */
    private static class RecognizeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int taskType = msg.what;
            switch (taskType) {
                case TASK_TYPE_PROCESS:
                    RecognizeHelperAsr.getInstance().startTask();
                    break;
                case TASK_TYPE_TEXT:
                    // The next poll is posted before getResults runs, so getResults can cancel it
                    // with stopRecognize when both stages are empty.
                    sendEmptyMessageDelayed(TASK_TYPE_TEXT, TASK_DELAY);
                    RecognizeHelperAsr.getInstance().getResults();
                    break;

                default:
                    break;
            }
        }
    }

    private static class SingletonHolder {
        /**
         * Built when the JVM initializes this class on the first getInstance call; class
         * initialization makes that creation happen once.
         */
        private static final RecognizeHelperAsr INSTANCE = new RecognizeHelperAsr();
    }
}
