/*
 * Forwards recognition-request and speech-text calls to the instances returned by
 * RecognizeDao.getInstance() and SpeechDao.getInstance(), and holds no state of its own. Each
 * method fetches its DAO on every call, so callers need no setup order here.
 */
package com.huawei.soundrecorder.model.local;

import com.huawei.soundrecorder.model.bean.RecognizeRequest;
import com.huawei.soundrecorder.model.bean.SpeechText;

import java.util.List;
import java.util.Map;

public class DatabaseDataSource {

    public void insertRecognizeRequest(RecognizeRequest recognizeRequest) {
        RecognizeDao.getInstance().insert(recognizeRequest);
    }

    /**
     * Recognition requests are keyed by file path here, the same key that loadRecognizeRequest
     * uses.
     */
    public void deleteRecognizeRequest(String filePath) {
        RecognizeDao.getInstance().delete(filePath);
    }

    /**
     * State, create time and file URI are each written through a separate DAO call.
     */
    public void updateRecognizeRequestState(RecognizeRequest recognizeRequest) {
        RecognizeDao.getInstance().updateState(recognizeRequest);
    }

    public void updateRecognizeRequestCreateTime(RecognizeRequest recognizeRequest) {
        RecognizeDao.getInstance().updateCreateTime(recognizeRequest);
    }

    public void updateRecognizeRequestFileUri(RecognizeRequest recognizeRequest) {
        RecognizeDao.getInstance().updateFileUri(recognizeRequest);
    }

    public List<RecognizeRequest> loadAllRecognizeRequest() {
        return RecognizeDao.getInstance().loadAll();
    }

    public RecognizeRequest loadRecognizeRequest(String filePath) {
        return RecognizeDao.getInstance().load(filePath);
    }

    /**
     * Goes the other way from loadRecognizeRequest, turning an order id back into a file path.
     */
    public String queryFilePathByOrder(String orderId) {
        return RecognizeDao.getInstance().queryFilePathBy(orderId);
    }

    public List<SpeechText> loadSpeechText(String filePath) {
        return SpeechDao.getInstance().reload(filePath);
    }

    public Map<Integer, String> loadAllUnEncSpeechText() {
        return SpeechDao.getInstance().loadAllUnEncSpeech();
    }
}
