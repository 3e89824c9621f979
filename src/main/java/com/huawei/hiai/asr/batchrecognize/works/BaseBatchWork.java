/*
 * Shared skeleton for one step of a batch recognition job keyed by a uri. call() loads the
 * persisted BatchRecSpec for the uri and skips the step when the stored state shows it already
 * ran. It then checks prepare() and the ApiClient before running work(). The subscribers inside
 * work() report back through handleComplete or handleError, which set status. Subclasses override
 * prepare() and work(), and each step's state code is found through the subclass name.
 */
package com.huawei.hiai.asr.batchrecognize.works;

import android.content.Context;

import com.huawei.hiai.asr.batchrecognize.batch.IBatchRecognizeListenerLocal;
import com.huawei.hiai.asr.batchrecognize.db.BatchRecSpec;
import com.huawei.hiai.asr.batchrecognize.db.BatchRecSpecDao;
import com.huawei.hiai.asr.batchrecognize.db.State;
import com.huawei.hiai.asr.batchrecognize.env.Environment;
import com.huawei.hiai.asr.batchrecognize.error.BatchErrorEngine;
import com.huawei.hiai.asr.batchrecognize.error.BatchRecognizeException;
import com.huawei.hiai.asr.batchrecognize.log.Log;
import com.huawei.hiai.asr.batchrecognize.net.ApiClient;
import com.huawei.hiai.asr.batchrecognize.util.AuthManager;
import com.huawei.hiai.asr.batchrecognize.util.ProductUtil;

import java.util.Locale;

public class BaseBatchWork extends BaseWork {
    private static final String TAG = "BaseBatchWork";

    protected IBatchRecognizeListenerLocal listener;
    protected ApiClient apiClient;
    protected TaskData.TaskStatus status;
    protected Environment environment;
    protected BatchRecSpec batchRecSpec;
    protected String uri;
    protected Context context;
    protected TaskData data;
    /**
     * Counts token-refresh retries within internalErrorHandle; it is reset to 0 once the limit is
     * hit.
     */
    protected int workRetryTimes = 0;
    /**
     * constructor
     */
    public BaseBatchWork() {
        environment = Environment.getInstance();
        apiClient = environment.getApiClient();
        context = environment.getContext();
    }

    public TaskData.TaskStatus call() {
        Log.i(TAG, "run:" + this.getClass().getSimpleName());
        uri = data.getUri();
        // Read fresh on every call, so hasExecuted and the subclasses see the progress stored by
        // earlier runs.
        batchRecSpec = BatchRecSpecDao.getBatchRecSpec(uri);
        if (hasExecuted()) {
            status = TaskData.TaskStatus.SUCCESS;
            return status;
        }
        if (!prepare() || apiClient == null) {
            status = TaskData.TaskStatus.FAILURE;
            return status;
        }

        long startTime = System.currentTimeMillis();
        // The work() overrides block on their streams, so status has been set by handleComplete or
        // handleError before it is returned below.
        work();
        long endTime = System.currentTimeMillis();
        Log.i(this.getClass().getSimpleName(), "work cost time is: " + (endTime - startTime) + "ms");

        return status;
    }

    @Override
    protected void handleError(Throwable throwable) {
        Log.e(TAG, "simpleClass has error: " + this.getClass().getSimpleName());
        // A retried work() has already reported through its own handlers, so nothing more is done
        // for this error.
        if (internalErrorHandle(throwable)) {
            return;
        }
        status = TaskData.TaskStatus.FAILURE;
        BatchErrorEngine.errorHandle(uri, throwable, listener);
    }

    private boolean internalErrorHandle(Throwable throwable) {
        // 40002: auth token expired, refresh the token and retry the work
        if (ProductUtil.isOemProduct() && throwable instanceof BatchRecognizeException
                && ((BatchRecognizeException) throwable).getCode() == 40002) {
            Log.e(TAG, "token expiration retry.");
            AuthManager.getInstance().requestAuthToken(Environment.getInstance().getContext());
            // Trace: the counter starts at 0 and rises to 4 across four re-runs. The fifth
            // expired-token error finds 4 > 3, resets the counter and falls through to normal
            // failure handling. A token refresh is requested on every such error, including that
            // last one.
            if (workRetryTimes > 3) {
                Log.e(TAG, "maximum number of token expiration retries, return.");
                workRetryTimes = 0;
                return false;
            }
            workRetryTimes = workRetryTimes + 1;
            // Re-enters work() from inside the error handler, so the retry runs nested within the
            // current call.
            work();
            return true;
        }
        return false;
    }

    @Override
    protected void handleComplete() {
        status = TaskData.TaskStatus.SUCCESS;
    }

    /**
     * check preconditions before work
     *
     * @return true if ready to work
     */
    protected boolean prepare() {
        return true;
    }

    @Override
    public void setData(TaskData data) {
        this.data = data;
    }

    @Override
    public void setListener(IBatchRecognizeListenerLocal listener) {
        this.listener = listener;
    }

    @Override
    public TaskData getData() {
        return data;
    }

    @Override
    public boolean hasExecuted() {
        if (batchRecSpec == null) {
            return false;
        }
        // Each concrete subclass's simple name, upper-cased with Locale.ROOT, must match a State
        // constant, e.g. GetTaskIdWork maps to GETTASKIDWORK; otherwise valueOf throws
        // IllegalArgumentException.
        State workState = State.valueOf(this.getClass().getSimpleName().toUpperCase(Locale.ROOT));
        State workSpecState = batchRecSpec.getState();
        // A step counts as done when the stored state has reached or passed this step's code, but
        // only while that stored code is at most 6.
        return (workSpecState != null) && (workState.getCode() <= workSpecState.getCode())
                && workSpecState.getCode() <= 6;
    }

    @Override
    protected void work() {}
}
