/*
 * Checks the locally stored upload record of a task before an upload resumes. When the record's
 * status is 1 or 2, it copies the record's key, block count, remote id and audio length into the
 * task.
 */
package com.huawei.hms.mlsdk.aft.work;

import com.huawei.hms.mlsdk.aft.database.UploadFileDao;
import com.huawei.hms.mlsdk.aft.database.UploadFileRecord;
import com.huawei.hms.mlsdk.aft.util.Logger;

/**
 * Restores the task information from the local record before an upload is resumed.
 */
public class PrepareTaskWork extends WorkBase {
	/**
	 * Returns 0 when the task is finished or resumable, and -1 after reporting a distinct listener
	 * error for a missing record, a status of 3 or above, or a status below 1.
	 */
	@Override
	protected int work() {
		Logger.info("EndAllWork", "work: ");
		if (task.getFinished()) {
			return 0;
		}

		cleanupAll();

		UploadFileRecord taskInfoDb = UploadFileDao.getByTaskNum(task.getTaskId());
		if (taskInfoDb == null) {
			Logger.error("EndAllWork", "taskInfoDb null: ");
			if (listener != null) {
				listener.onError(task.getTaskId(), 11110, "");
			}
			return -1;
		} else if (taskInfoDb.getStatus() >= 1) {
			if (taskInfoDb.getStatus() == 1
				|| taskInfoDb.getStatus() == 2) {
				copyTaskInfo(taskInfoDb);
			} else if (taskInfoDb.getStatus() >= 3) {
				Logger.info("EndAllWork", "ERR_TASK_UPLOADED ");
				if (listener != null) {
					listener.onError(task.getTaskId(), 11114, "");
				}
				return -1;
			}
		} else {
			Logger.info("EndAllWork", "ERR_NOT_PREPARED ");
			if (listener != null) {
				listener.onError(task.getTaskId(), 11112, "");
			}
			return -1;
		}
		return 0;
	}

	/**
	 * Copies the stored upload parameters into the running task.
	 *
	 * @param taskInfoDb stored record of the task
	 */
	private void copyTaskInfo(UploadFileRecord taskInfoDb) {
		task.setSecretKey(taskInfoDb.getSecretKey());
		task.setBlockCount(taskInfoDb.getSplitCounts());
		task.setRemoteTaskId(taskInfoDb.getTaskId());
		task.setAudioLength(taskInfoDb.getAudioLength());
	}
}
