/*
 * Asks the server to open a remote task for the audio file, then records the returned task id,
 * block size, key and expiry in both the task and its local upload record. work runs three steps
 * in order: requestStart builds and sends the request, checkResponse turns a missing or failed
 * reply into a listener error plus task cleanup, and saveStartResult stores the result. The file
 * and hash fields are filled by requestStart and read again by saveStartResult, so the steps must
 * run in that order on one instance.
 */
package com.huawei.hms.mlsdk.aft.work;

import android.util.Base64;

import com.huawei.hms.mlsdk.aft.cloud.bo.AudioConfig;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftStartRequest;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftStartResponse;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftStartResult;
import com.huawei.hms.mlsdk.aft.database.UploadFileDao;
import com.huawei.hms.mlsdk.aft.net.RemoteClient;
import com.huawei.hms.mlsdk.aft.util.HashUtil;
import com.huawei.hms.mlsdk.aft.util.Logger;

import java.io.File;

/**
 * Requests a remote task for the audio file and stores the returned upload parameters.
 */
public class StartUploadWork extends WorkBase {
	private File audioFile;

	private String contentHash;

	private String contentMd5;

	@Override
	protected int work() {
		Logger.info("GetTaskIdWork", "work: ");
		if (task.getStarted()) {
			return 0;
		}

		LongAftStartResponse response = requestStart();

		int ret = checkResponse(response);
		if (ret != 0) {
			return ret;
		}

		return saveStartResult(response);
	}

	private LongAftStartResponse requestStart() {
		audioFile = new File(task.getFilePath());
		LongAftStartRequest request = new LongAftStartRequest();

		request.setContentLength(audioFile.length());
		request.setAudioLength(task.getAudioLength());
		contentHash = HashUtil.getFileHash(audioFile, HashUtil.HashAlgorithm.SHA256);
		request.setContentHash(contentHash);
		// The MD5 is sent Base64-encoded without line breaks, and this same encoded string is
		// later saved to the upload record.
		contentMd5 = Base64.encodeToString(HashUtil.getFileMd5(audioFile), Base64.NO_WRAP);
		request.setContentMD5(contentMd5);

		AudioConfig config = new AudioConfig();
		config.setEncoding(task.getEncoding());
		config.setSampleRate(task.getSampleRate());
		config.setLanguageCode(task.getSetting().getLanguageCode());
		config.setEnableWordTimeOffset(task.getSetting().isTimeOffsetEnabled());
		config.setEnablePunctuation(task.getSetting().isPunctuationEnabled());
		request.setConfig(config);

		LongAftStartResponse response = RemoteClient.getInstance().getTaskId(request);
		return response;
	}

	/**
	 * Returns 0 when retCode is null, or is neither "-1" nor three or four characters long.
	 * Otherwise it reports an error, cleans up the task and returns -1; for example, "500" gives
	 * 11108 with the code, "401" gives 11116, and a four-character code gives 11113 with the code.
	 */
	private int checkResponse(LongAftStartResponse response) {
		if (response == null) {
			if (listener != null) {
				listener.onError(task.getTaskId(), 11108, "");
			}
			Logger.error("GetTaskIdWork", "checkResponse error: response is null");
			cleanupTask(task.getTaskId());
			return -1;
		} else if ("-1".equals(response.getRetCode())) {
			Logger.error("GetTaskIdWork", "checkResponse error: header invalidate ");
			if (listener != null) {
				listener.onError(task.getTaskId(), 11106, "");
			}
			cleanupTask(task.getTaskId());
			return -1;
		} else if (response.getRetCode() != null && response.getRetCode().length() == 3) {
			Logger.error("GetTaskIdWork", "checkResponse error: net connect failed ");
			if (listener != null) {
				if ("401".equals(response.getRetCode())) {
					listener.onError(task.getTaskId(), 11116, "");
				} else {
					listener
						.onError(task.getTaskId(), 11108, response.getRetCode());
				}
			}
			cleanupTask(task.getTaskId());
			return -1;
		} else if (response.getRetCode() != null && response.getRetCode().length() == 4) {
			Logger.error("GetTaskIdWork", "checkResponse error: connect service failed retCode: "
				+ response.getRetCode() + " Msg: " + response.getRetMsg());
			if (listener != null) {
				listener
					.onError(task.getTaskId(), 11113, response.getRetCode());
			}
			cleanupTask(task.getTaskId());
			return -1;
		}
		return 0;
	}

	private int saveStartResult(LongAftStartResponse response) {
		LongAftStartResult result = response.getResult();
		if (result == null) {
			if (listener != null) {
				listener.onError(task.getTaskId(), 11113, "");
			}
			cleanupTask(task.getTaskId());
			return -1;
		}

		// The task is updated even when no local record exists; in that case nothing is persisted,
		// yet 0 is still returned.
		task.setRemoteTaskId(result.getTaskId());
		task.setBlockSize(result.getBlockSize());
		task.setSecretKey(result.getSecretKey());

		uploadRecord = UploadFileDao.getByTaskNum(task.getTaskId());
		if (uploadRecord != null) {
			uploadRecord.setFileLength(audioFile.length());
			uploadRecord.setTaskId(result.getTaskId());
			uploadRecord.setContentHash(contentHash);
			uploadRecord.setContentMd(contentMd5);
			uploadRecord.setSecretKey(result.getSecretKey());
			uploadRecord.setBlockSize(result.getBlockSize());
			uploadRecord.setEncoding(task.getEncoding());
			uploadRecord.setSampleRate(task.getSampleRate());
			// The server gives the expiry in seconds.
			uploadRecord.setExpireTime(
				System.currentTimeMillis() + result.getExpireTime() * 1000L);

			// Saves all fields at once; the expiry set just above is absolute, so an expireTime of
			// 600 returned at time T becomes T + 600000 ms.
			UploadFileDao.save(uploadRecord);
		}

		return 0;
	}
}
