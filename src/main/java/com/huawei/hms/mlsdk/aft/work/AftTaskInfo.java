/*
 * Holds the mutable state of one long audio transcription task, shared by the work steps of an
 * upload. PrepareTaskWork copies stored values into it, StartUploadWork fills in the remote task
 * id, block size and key from the server, and SplitFileWork sets the block count. Its flags steer
 * which steps run; for example, StartUploadWork and SplitFileWork do nothing once started is true.
 */
package com.huawei.hms.mlsdk.aft.work;

import com.huawei.hms.mlsdk.aft.cloud.MLRemoteAftSetting;

/**
 * State of a long audio transcription task.
 */
public class AftTaskInfo {
	/**
	 * Number of blocks the audio is split into; starts at 1 and is replaced by the split result or
	 * by the count stored in the local record.
	 */
	private int blockCount;

	private int blockSize;

	private int sampleRate;

	private int retryCount;

	private boolean finished;

	private boolean started;

	private boolean paused;

	private String encoding;

	private String filePath;

	/**
	 * Id the server assigns to the task, distinct from taskId, which keys the local database
	 * records.
	 */
	private String remoteTaskId;

	private String taskId;

	private String contentMd5;

	private String secretKey;

	private String appId;

	private long audioLength;

	private MLRemoteAftSetting setting;

	/**
	 * Both constructors start blockSize at the same default, which StartUploadWork replaces with
	 * the size returned by the server.
	 */
	public AftTaskInfo(String appId, String taskId, MLRemoteAftSetting setting) {
		this.appId = appId;
		this.taskId = taskId;
		this.setting = setting;
		blockSize = 31457280;
		blockCount = 1;
	}

	/**
	 * Leaves appId and setting null, so getAppId and getSetting return null for tasks built this
	 * way.
	 */
	public AftTaskInfo(String taskId) {
		this.taskId = taskId;
		blockSize = 31457280;
		blockCount = 1;
	}

	public String getAppId() {
		return appId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getContentMd5() {
		return contentMd5;
	}

	public void setContentMd5(String contentMd5) {
		this.contentMd5 = contentMd5;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public long getAudioLength() {
		return audioLength;
	}

	public void setAudioLength(long audioLength) {
		this.audioLength = audioLength;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public String getRemoteTaskId() {
		return remoteTaskId;
	}

	public void setRemoteTaskId(String remoteTaskId) {
		this.remoteTaskId = remoteTaskId;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public int getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	public int getBlockCount() {
		return blockCount;
	}

	public void setBlockCount(int blockCount) {
		this.blockCount = blockCount;
	}

	public boolean getFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean getStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public String getTaskId() {
		return taskId;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public boolean getPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public MLRemoteAftSetting getSetting() {
		return setting;
	}
}
