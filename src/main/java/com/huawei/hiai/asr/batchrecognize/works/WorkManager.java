/*
 * Runs a chain of batch works one after another on a single-thread executor. add puts works in the
 * continuation queue; execute submits one job that drains the queue, gives each work the current
 * taskData and listener, and stops early on a non-SUCCESS status or once isCancel is set.
 * setTaskData and setListener should be called before execute, because their fields are read on
 * the executor thread as each work starts. stop shuts the executor down and waits for it to
 * finish.
 */
package com.huawei.hiai.asr.batchrecognize.works;

import com.huawei.hiai.asr.batchrecognize.batch.IBatchRecognizeListenerLocal;
import com.huawei.hiai.asr.batchrecognize.log.Log;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WorkManager {
    private static final String TAG = "WorkManager";

    private static final int DEFAULT_QUEUE_SIZE = 200;

    private static final int CORE_POOL_SIZE = 1;

    private ThreadPoolExecutor executor;

    private WorkContinuation continuation;

    private TaskData taskData;

    private IBatchRecognizeListenerLocal listener;

    // Task is Executing
    private volatile boolean isBusy;

    // Task has been cancelled
    private volatile boolean isCancel;

    /**
     * A utility class for task management
     */
    public WorkManager() {
        // Holds at most 200 pending jobs. A submit to a full queue throws
        // RejectedExecutionException, and execute logs it and drops the job.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(DEFAULT_QUEUE_SIZE);
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE,
            0L, TimeUnit.MILLISECONDS, queue);

        continuation = new WorkContinuation();
        isBusy = false;
        isCancel = false;
    }

    public WorkManager add(BaseBatchWork work) {
        continuation.add(work);
        return this;
    }

    public void execute() {
        try {
            executor.execute(() -> {
                Log.i(TAG, "executor has start!");
                while (!continuation.isEmpty()) {
                    isBusy = true;
                    BaseBatchWork work = continuation.next();
                    work.setData(taskData);
                    work.setListener(listener);
                    TaskData.TaskStatus status = work.call();
                    // Cancel is checked only after a work returns, so a running work always
                    // finishes before the loop stops.
                    if (status != TaskData.TaskStatus.SUCCESS || isCancel) {
                        break;
                    }
                }
                // Works left after an early break are dropped, so a later execute does not resume
                // them.
                continuation.clear();
                isBusy = false;
            });
        } catch (RejectedExecutionException ex) {
            Log.e(TAG, "execute RejectedExecutionException");
        }
    }

    public void setTaskData(TaskData taskData) {
        this.taskData = taskData;
    }

    public void setListener(IBatchRecognizeListenerLocal listener) {
        this.listener = listener;
    }

    public boolean isBusy() {
        return isBusy;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    /**
     * Manually stop current Task
     */
    public void stop() {
        // shutdown lets the running job and queued jobs finish; the loop waits in two-second
        // rounds until the executor has terminated.
        executor.shutdown();
        try {
            boolean isTerminated;
            do {
                isTerminated = executor.awaitTermination(2, TimeUnit.SECONDS);
            } while (!isTerminated);
            Log.i(TAG, "executor has been stoped!");
        } catch (InterruptedException ex) {
            Log.e(TAG, "Shutdown executor occurs InterruptedException");
        }

        // Any call after this that touches the continuation, such as add, will throw a
        // NullPointerException.
        continuation = null;
    }

    /**
     * An utility class for sub work procedure
     */
    public static class WorkContinuation {
        private Queue<BaseBatchWork> workQueue;

        public WorkContinuation() {
            workQueue = new LinkedList<>();
        }

        public void add(BaseBatchWork work) {
            workQueue.add(work);
        }

        public BaseBatchWork next() {
            return workQueue.poll();
        }

        public void clear() {
            workQueue.clear();
        }

        public boolean isEmpty() {
            if (workQueue.isEmpty()) {
                return true;
            }
            return false;
        }
    }
}
