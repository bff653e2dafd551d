/*
 * Stand-in for the Netroid library's FileDownloader (not served by any registry), written from the app's
 * calls: a queue of file downloads, each driven by a DownloadController (wait, download, pause, resume,
 * discard); one runs at a time on the RequestQueue. LoginThread and EPGHeartService hand it the user
 * token after each login.
 */
package com.vincestyling.netroid.toolbox;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.RequestQueue;
import com.vincestyling.netroid.request.FileDownloadRequest;

import java.io.File;
import java.util.LinkedList;

public class FileDownloader {
	private static String userToken = null;

	private static final int PARALLEL_TASK_COUNT = 1;

	private final RequestQueue requestQueue;

	private final LinkedList<DownloadController> taskQueue = new LinkedList<DownloadController>();

	public static void setUserToken(String token) {
		userToken = token;
	}

	public FileDownloader(RequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}

	/**
	 * Queues a download of url into storeFile; it starts when no other download runs. terminalStateUrl is
	 * the node the app resolved url from.
	 */
	public DownloadController add(File storeFile, String url, String terminalStateUrl, int videoId,
			Listener<Void> listener) {
		DownloadController controller = new DownloadController(storeFile, url, videoId, listener);
		synchronized (taskQueue) {
			taskQueue.add(controller);
		}
		schedule();
		return controller;
	}

	/** The queued download of this file and video, or null. */
	public DownloadController get(String storeFilePath, int videoId) {
		synchronized (taskQueue) {
			for (DownloadController controller : taskQueue) {
				if (controller.videoId == videoId && controller.storeFile.getPath().equals(storeFilePath)) {
					return controller;
				}
			}
		}
		return null;
	}

	public void clearAll() {
		synchronized (taskQueue) {
			while (!taskQueue.isEmpty()) {
				taskQueue.get(0).discard();
			}
		}
	}

	public FileDownloadRequest buildRequest(File storeFile, String url) {
		return new FileDownloadRequest(storeFile, url);
	}

	private void schedule() {
		synchronized (taskQueue) {
			int running = 0;
			for (DownloadController controller : taskQueue) {
				if (controller.request != null) {
					running++;
				}
			}
			for (DownloadController controller : taskQueue) {
				if (running >= PARALLEL_TASK_COUNT) {
					return;
				}
				if (controller.status == DownloadController.STATUS_WAITING && controller.request == null) {
					controller.start();
					running++;
				}
			}
		}
	}

	public class DownloadController {
		public static final int STATUS_WAITING = 0;
		public static final int STATUS_DOWNLOADING = 1;
		public static final int STATUS_PAUSE = 2;
		public static final int STATUS_SUCCESS = 3;
		public static final int STATUS_DISCARD = 4;

		private final File storeFile;
		private final String url;
		private final int videoId;
		private final Listener<Void> listener;
		private int status = STATUS_WAITING;
		/** The running request; null once it has finished. */
		private FileDownloadRequest request;

		DownloadController(File storeFile, String url, int videoId, Listener<Void> listener) {
			this.storeFile = storeFile;
			this.url = url;
			this.videoId = videoId;
			this.listener = listener;
		}

		public int getStatus() {
			return status;
		}

		private void start() {
			status = STATUS_DOWNLOADING;
			request = buildRequest(storeFile, url);
			request.setListener(new Listener<Void>() {
				public void onPreExecute() {
					listener.onPreExecute();
				}

				public void onStart(long fileSize) {
					listener.onStart(fileSize);
				}

				public void onProgressChange(long fileSize, long downloadedSize) {
					listener.onProgressChange(fileSize, downloadedSize);
				}

				public void onSuccess(Void response) {
					status = STATUS_SUCCESS;
					listener.onSuccess(response);
				}

				public void onError(NetroidError error) {
					listener.onError(error);
				}

				public void onCancel() {
					listener.onCancel();
				}

				public void onFinish() {
					request = null;
					if (status == STATUS_DOWNLOADING || status == STATUS_SUCCESS) {
						synchronized (taskQueue) {
							taskQueue.remove(DownloadController.this);
						}
					}
					schedule();
					listener.onFinish();
				}
			});
			requestQueue.add(request);
		}

		/** Pauses a waiting or running download; the bytes written stay for resume(). */
		public boolean pause() {
			switch (status) {
			case STATUS_DOWNLOADING:
				request.cancel();
			case STATUS_WAITING:
				status = STATUS_PAUSE;
				schedule();
				return true;
			}
			return false;
		}

		public boolean resume() {
			if (status != STATUS_PAUSE) {
				return false;
			}
			status = STATUS_WAITING;
			schedule();
			return true;
		}

		/** Cancels the download and takes it off the queue. */
		public boolean discard() {
			if (status == STATUS_DOWNLOADING) {
				request.cancel();
			}
			status = STATUS_DISCARD;
			synchronized (taskQueue) {
				taskQueue.remove(this);
			}
			schedule();
			return true;
		}
	}
}
