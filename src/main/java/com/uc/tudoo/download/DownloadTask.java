/*
 * Downloads one URL into savepath + ".tmp" and renames it to the target path when complete,
 * reporting through DownloadManager. run calls executeRequest, which resumes from the temp file's
 * length with an HTTP Range header and checks the status and free space. It then appends the body
 * through copyStream. On success, commitTempFile and a success state follow; any Throwable becomes
 * a failed state. DownloadManager may re-run the same object on failure, so run must work again
 * with the retained temp file.
 */
package com.uc.tudoo.download;

import android.net.http.AndroidHttpClient;

import com.uc.tudoo.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public class DownloadTask implements Runnable {
	/**
	 * -1 means unassigned. DownloadManager.enqueue replaces any value of 0 or less.
	 */
	private int priority = -1;
	private AndroidHttpClient httpClient;
	private RandomAccessFile tempFileAccess;
	private long downloadedLength;
	private DownloadListener listener;
	private long totalLength;
	/**
	 * The minimum time, in milliseconds, between two progress callbacks.
	 */
	private static int progressIntervalMs = 300;
	// 用于标记任务是否已取消
	private boolean cancelled;
	// 1 = idle, 2 = downloading, 3 = success, 4 = failed
	private int state;
	private File tempFile;
	private Map<String, String> params;
	private File targetFile;
	private Map<String, String> headers;
	private String url;
	private String targetPath;
	private String tempPath;
	private boolean resumable;
	/**
	 * baseOffset is added to the temp file length to form the Range start. A positive rangeEnd
	 * closes the range.
	 */
	private long baseOffset;
	private long rangeEnd;

	public DownloadTask(String url, String savepath, DownloadListener listener) {
		this.listener = listener;
		targetPath = savepath;
		this.url = url;
		tempPath = savepath + ".tmp";
		resumable = true;
		baseOffset = 0;
		rangeEnd = 0;
		init();
	}

	@Override
	public void run() {
		try {
			executeRequest();
			// The rename and the success state are reached only when executeRequest did not throw.
			commitTempFile();
			dispatchState(3,
					"download success");
		} catch (Throwable e) {
			DownloadManager.logInfo("download exception:" + e.toString());
			dispatchState(4,
					e.toString());
		} finally {
			// On the normal path executeRequest has already closed and nulled these. This block
			// covers failures that happen before the copy.
			try {
				if (tempFileAccess != null) {
					tempFileAccess.close();
				}
			} catch (Throwable e) {
			}
			if (httpClient != null) {
				httpClient.close();
			}
		}
	}

	private void init() {
		targetFile = new File(targetPath);
		tempFile = new File(tempPath);
		// The temp file is created at construction, so the resume test in executeRequest finds it.
		// An empty file yields "bytes=0-".
		if (!tempFile.exists()) {
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				DownloadManager.logInfo("download create temp file faile:"
						+ e.toString());
			}
		}
		downloadedLength = 0;
		params = new HashMap<String, String>();
		headers = new HashMap<String, String>();
		state = 1;
	}

	private void commitTempFile() {
		tempFile.renameTo(targetFile);
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isFailed() {
		return state == 4;
	}

	public boolean isDownloading() {
		return state == 2;
	}

	private void dispatchState(final int state, final String message) {
		// The state is written on the worker thread. The listener later runs on the main thread
		// and reads totalLength and downloadedLength when it runs, not when the state was
		// dispatched.
		this.state = state;
		DownloadManager.getInstance().dispatchResult(new Runnable() {
			@Override
			public void run() {
				switch (state) {
				case 2:
					if (listener != null) {
						listener.onProgress(totalLength, downloadedLength);
					}
					break;
				case 3:
					if (listener != null) {
						listener.onSuccess(message);
					}
					break;
				case 4:
					if (listener != null) {
						listener.onFailure(message);
					}
					break;
				}

			}
		}, DownloadTask.this);
	}

	private long executeRequest() {
		try {
			tempFileAccess = new RandomAccessFile(tempFile, "rw");
			httpClient = AndroidHttpClient.newInstance("SimpleDownloadTask");
			HttpGet get = new HttpGet(url);
			if (resumable && tempFile.exists()) {
				// For example, a 5000-byte temp file with baseOffset 0 and rangeEnd 0 sends
				// "Range: bytes=5000-".
				downloadedLength = tempFile.length() + baseOffset;
				if (rangeEnd > 0) {
					get.addHeader("Range", "bytes=" + downloadedLength + "-"
							+ rangeEnd);
				} else {
					get.addHeader("Range", "bytes=" + downloadedLength + "-");
				}
			}
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				get.addHeader(entry.getKey(), entry.getValue());
			}
			for (Map.Entry<String, String> entry : params.entrySet()) {
				get.getParams().setParameter(entry.getKey(), entry.getValue());
			}

			DownloadManager.logInfo("download execute");
			HttpResponse response = httpClient.execute(get);
			int status = response.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300) {
				throw new IOException("Unexpected response status: " + status);
			}
			if (status != 206 && downloadedLength > 0) {
				// 服务器未按 Range 返回，从头重新写入
				tempFileAccess.setLength(0);
				downloadedLength = 0;
			}
			long contentLength = response.getEntity().getContentLength();
			// For example, 5000 resumed bytes plus a 15000-byte body gives 20000. An unknown
			// length (-1) keeps totalLength at -1.
			totalLength = contentLength == -1 ? -1 : downloadedLength
					+ contentLength;
			long available = FileUtils.getDataAvailableSize();
			// With an unknown length the difference is negative, so this check passes.
			if ((totalLength - downloadedLength) > available) {
				throw new IOException("SD card no memory.");
			}
			InputStream content = response.getEntity().getContent();
			long bytes = 0;
			try {
				bytes = copyStream(content, tempFileAccess);
			} finally {
				content.close();
				httpClient.close();
				httpClient = null;
				tempFileAccess.close();
			}
			// downloadedLength grows inside copyStream. The check is skipped for an unknown length
			// or a cancelled task.
			if ((downloadedLength < totalLength) && (totalLength != -1)
					&& (!cancelled)) {
				throw new IOException("Download incomplete: " + downloadedLength
						+ " != " + totalLength);
			}
			return bytes;
		} catch (Throwable t) {
			// sneakyThrow rethrows checked exceptions without wrapping them, so executeRequest
			// needs no throws clause and run still catches the original type.
			throw sneakyThrow(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable t) throws T {
		throw (T) t;
	}

	private long copyStream(InputStream input, RandomAccessFile out)
			throws IOException {
		if (resumable) {
			// Seeking to the end appends after the bytes already kept. After setLength(0) this is
			// offset 0.
			out.seek(out.length());
		}

		BufferedInputStream bufferedInput = new BufferedInputStream(input, 8192);
		byte[] buffer = new byte[8192];
		int len;
		long count = 0;
		// 连接超时时间
		long connectionTimeOut = -1;
		long lastPublishTime = 0;
		while (!cancelled
				&& (len = bufferedInput.read(buffer, 0, buffer.length)) != -1) {
			if (len == 0) {
				// The clock starts at the first zero-length read. A ConnectTimeoutException
				// follows once only zero-length reads have occurred for more than 30000 ms.
				if (connectionTimeOut > 0) {
					if ((System.currentTimeMillis() - connectionTimeOut) > 30000) {
						throw new ConnectTimeoutException("connection time out.");
					}
				} else {
					connectionTimeOut = System.currentTimeMillis();
				}
			} else {
				// 连接一旦恢复，重置连接超时时间
				connectionTimeOut = -1;
				out.write(buffer, 0, len);
				count += len;
				downloadedLength += len;
				// lastPublishTime starts at 0, so the first written chunk always dispatches a
				// progress state.
				if ((System.currentTimeMillis() - lastPublishTime) >= progressIntervalMs) {
					lastPublishTime = System.currentTimeMillis();
					dispatchState(2,
							"downloading");
				}
			}
		}
		return count;
	}

	/**
	 * DownloadManager posts these callbacks through its main-looper handler. onFailure arrives
	 * only after the retries are used up.
	 */
	public interface DownloadListener {
		void onProgress(long total, long progress);

		void onSuccess(String resultString);

		void onFailure(String errorString);
	}

}
