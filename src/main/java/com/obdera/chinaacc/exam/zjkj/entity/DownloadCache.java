package com.obdera.chinaacc.exam.zjkj.entity;

import java.util.List;

/**
 * In-memory hand-off between the settings/download screens and the download services: the ids
 * to download of each kind, the last progress of each kind (0 to 100), and the flag that stops
 * the settings screen's update check.
 */
public class DownloadCache {

	/**
	 * Created eagerly, so getInstance needs no locking and every caller shares one cache.
	 */
	private static final DownloadCache instance = new DownloadCache();

	/**
	 * volatile makes each new reference visible to other threads. The lists themselves are stored
	 * as given, not copied or guarded. Null means none was set.
	 */
	private volatile List<String> modelPaperIds;
	private volatile List<String> realPaperIds;
	private volatile List<String> pointIds;
	/**
	 * Progress values are stored as given; nothing here keeps them within 0 to 100.
	 */
	private volatile int modelPaperProgress;
	private volatile int realPaperProgress;
	private volatile int pointProgress;
	private volatile boolean stopped;

	private DownloadCache() {
	}

	public static DownloadCache getInstance() {
		return instance;
	}

	public List<String> getModelPaperIds() {
		return modelPaperIds;
	}

	public void setModelPaperIds(List<String> ids) {
		modelPaperIds = ids;
	}

	public List<String> getRealPaperIds() {
		return realPaperIds;
	}

	public void setRealPaperIds(List<String> ids) {
		realPaperIds = ids;
	}

	public List<String> getPointIds() {
		return pointIds;
	}

	public void setPointIds(List<String> ids) {
		pointIds = ids;
	}

	public int getModelPaperProgress() {
		return modelPaperProgress;
	}

	public void setModelPaperProgress(int progress) {
		modelPaperProgress = progress;
	}

	public int getRealPaperProgress() {
		return realPaperProgress;
	}

	public void setRealPaperProgress(int progress) {
		realPaperProgress = progress;
	}

	public int getPointProgress() {
		return pointProgress;
	}

	public void setPointProgress(int progress) {
		pointProgress = progress;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}
}
