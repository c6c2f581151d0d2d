/*
 * Collects analytics events as flat string lists, saves them in batches under the configured log
 * directory and uploads them to the log endpoint. Each list holds the name, the network type and
 * the time in seconds, followed by key/value pairs. recordArgs and recordMap build the list under
 * the singleton's lock and pass it to submit. Events wait in pending until startLogging or
 * startSubLogging installs a FileLogSink. The sink queues its open batch once the batch is idle or
 * full, and uploads the queue's head one at a time; writes, a once-a-minute timer and successful
 * uploads drive this.
 */
package com.uc.tudoo.common;

import android.os.Handler;
import android.text.TextUtils;

import com.uc.tudoo.boot.DeviceIdHelper;
import com.uc.tudoo.entity.NameValue;
import com.uc.tudoo.entity.NameValueList;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.util.AesUtils;
import com.uc.tudoo.util.AppUtils;
import com.uc.tudoo.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Analytics {

	private final String tag = "Analytics";
	private int count = 0;
	private static Analytics instance;
	private LogSink sink;
	/**
	 * Events submitted before any sink exists, in arrival order; null when nothing is waiting.
	 */
	ArrayList<ArrayList<String>> pending;

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls share one object.
	 */
	public static synchronized Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	public void startLogging() {
		sink = new FileLogSink(false);
	}

	/**
	 * The sub variant writes to a "sub" folder under the same log path, so its batches are stored
	 * and uploaded separately.
	 */
	public void startSubLogging() {
		sink = new FileLogSink(true);
	}

	public void log(String name, Object... args) {
		recordArgs(name, args);
	}

	public void logMap(String name, Map<String, String> args) {
		recordMap(name, args);
	}

	synchronized void recordMap(String name, Map<String, String> args) {
		try {
			if (TextUtils.isEmpty(name) || args == null || args.isEmpty()) {
				return;
			}
			ArrayList<String> values = new ArrayList<String>();
			// Positions 0 to 2 are name, network type and Unix seconds; uploadBatch reads them by
			// index, so this order must not change.
			values.add(name);
			values.add(AppConfig.getConfig("network_type"));
			values.add(String.valueOf(System.currentTimeMillis() / 1000L));
			for (Map.Entry<String, String> entry : args.entrySet()) {
				values.add(entry.getKey());
				String value = entry.getValue();
				// Null values become the text "null" so every key still has a string partner.
				values.add(value == null ? "null" : value);
			}
			submit(values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts NameValueList objects, whose entries are appended as pairs, or alternating String
	 * key and value, where the value goes through toString and null becomes "null". For example,
	 * log("play", "id", 42, "src", null) yields play, network, time, id, 42, src, null. A final
	 * key with no value throws when args[i + 1] is read, and the catch drops the event. Unlike
	 * recordMap, there is no empty check, so an event with no pairs is still submitted.
	 */
	synchronized void recordArgs(String name, Object... args) {
		try {
			ArrayList<String> values = new ArrayList<String>();
			values.add(name);
			values.add(AppConfig.getConfig("network_type"));
			values.add(String.valueOf(System.currentTimeMillis() / 1000L));
			for (int i = 0; i < args.length; ++i) {
				Object o = args[i];
				if (o instanceof NameValueList) {
					NameValueList list = (NameValueList) o;
					for (NameValue nm : list) {
						values.add(nm.name);
						values.add(nm.value);
					}
				} else if (o instanceof String) {
					Object nv = args[i + 1];
					if (nv == null) nv = "null";

					values.add((String) o);
					if (nv instanceof String) {
						values.add((String) nv);
					} else {
						values.add(nv.toString());
					}

					// Skips the value just consumed so the loop resumes at the next key.
					i++;
				} else {
					// An argument of an unexpected type drops the whole event
					return;
				}
			}
			submit(values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not synchronized itself; both record methods call it while holding the instance lock.
	 */
	public void submit(ArrayList<String> values) {
		if (this.sink == null) {
			if (this.pending == null) {
				this.pending = new ArrayList<ArrayList<String>>();
			}
			this.pending.add(values);
		} else {
			if (this.pending != null) {
				// Backlog goes first so the sink receives events in the order they were logged.
				for (ArrayList<String> tmp : pending) {
					sink.write(tmp);
				}
				this.pending = null;
			}
			this.sink.write(values);
		}
	}

	public interface LogSink {
		void write(ArrayList<String> paramArrayList);
	}

	/**
	 * currentBatch collects new events; batches is the upload queue, guarded by its own lock;
	 * uploading allows only one request in flight.
	 */
	class FileLogSink implements LogSink {
		LogBatch currentBatch;
		private Handler handler;
		boolean uploading;
		ArrayList<LogBatch> batches;
		File logDir;
		Timer timer;

		public FileLogSink(boolean isSub) {
			// Daemon timer, so it does not keep the process alive.
			this.timer = new Timer(true);
			// Bound to the constructing thread's looper; the timer posts flush through it so
			// flushing runs on that thread rather than the timer thread.
			this.handler = new Handler();
			this.uploading = false;
			this.batches = new ArrayList<LogBatch>();

			this.timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							flush();
						}
					});
				}
			}, 60000L, 60000L);

			logDir = new File(AppConfig.getConfig("gPathLog") + (!isSub ? "" : "/sub"));
			if (!logDir.exists()) {
				logDir.mkdirs();
			}

			// Batches left from earlier runs go straight into the upload queue; files that yield
			// no entries, including ones that fail to deserialize, are deleted.
			File[] listFiles = logDir.listFiles();
			if (listFiles != null) {
				for (File f : listFiles) {
					if (f != null && f.exists() && f.isFile()) {
						LogBatch localBatch = new LogBatch();
						localBatch.loadFrom(logDir, f.getName());
						if (localBatch.size() == 0) {
							localBatch.deleteFrom(logDir);
						} else {
							batches.add(localBatch);
						}
					}
				}
			}
		}

		/**
		 * Each event becomes one JSON object with action_code, network_type, log_time and, when
		 * pairs follow, a log_content object. For example, [play, wifi, 1000, id, 42] becomes
		 * {action_code: play, network_type: wifi, log_time: 1000, log_content: {id: 42}}.
		 */
		void uploadBatch(final LogBatch batch) {
			String localStr = null;
			try {
				JSONArray jsonArray = new JSONArray();
				for (Iterator iterator = batch.iterator(); iterator.hasNext();) {
					ArrayList<String> tmp = (ArrayList<String>) iterator.next();

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("action_code", tmp.get(0));
					jsonObject.put("network_type", tmp.get(1));
					jsonObject.put("log_time", tmp.get(2));
					if (tmp.size() > 3) {
						JSONObject logContentJson = new JSONObject();
						for (int i = 3; i < tmp.size(); i += 2) {
							logContentJson.put(tmp.get(i), tmp.get(i + 1));
						}
						jsonObject.put("log_content", logContentJson);
					}
					jsonArray.put(jsonObject);
				}
				localStr = jsonArray.toString();
			} catch (Exception e) {
				// Returning before uploading is set leaves the batch at the queue head, so the
				// next flush tries it again.
				return;
			}

			// Set before the request so flush starts no other upload until a callback clears it.
			this.uploading = true;
			RequestParams params = RequestParams.createSigned();
			params.putExtra("request_time", String.valueOf(System.currentTimeMillis() / 1000L));
			params.putExtra("log_id", batch.logId);
			params.putExtra("log_data", AesUtils.encryptAes(localStr));
			String params2 = DeviceIdHelper.getDeviceParams();
			if (!TextUtils.isEmpty(params2)) {
				params.putExtra("vparam_str", AesUtils.encryptAes(params2));
			}

			HttpClient.getInstance().postRequest(ApiUrls.appUrl(ApiUrls.logPath), params, new HttpClient.ResponseCallback() {
				@Override
				public void onError(HttpException ex) {
					FileLogSink.this.uploading = false;
				}

				@Override
				public boolean onSuccess(String data) {
					FileLogSink.this.uploading = false;
					// Only an OK status deletes the file and dequeues the batch; an error or any
					// other status leaves it at the head for the next flush.
					if (AppUtils.isStatusOk(data)) {
						batch.deleteFrom(logDir);
						synchronized (batches) {
							batches.remove(batch);
						}
						// Chains straight on to the next queued batch.
						flush();
					}
					return false;
				}

			});
		}

		@Override
		public synchronized void write(ArrayList<String> values) {
			if (currentBatch == null) {
				currentBatch = new LogBatch();
				currentBatch.logId = String.valueOf(UUID.randomUUID());
			}
			currentBatch.addEntry(values);
			currentBatch.saveTo(logDir);
			flush();
		}

		synchronized void flush() {
			// Queue the current batch once it is old or large enough, then upload the oldest one
			if (currentBatch != null && currentBatch.shouldFlush()) {
				synchronized (batches) {
					// The queue holds at most 200 batches; past that the batch is not queued, but
					// its saved file stays on disk and is reloaded when a sink is next
					// constructed.
					if (batches.size() < 200) {
						batches.add(currentBatch);
					}
				}
				// Cleared either way, so the next write starts a new batch with a fresh logId.
				currentBatch = null;
			}
			if (!this.uploading && NetworkUtils.isNetworkAvailable()) {
				synchronized (batches) {
					if (batches.size() == 0) {
						return;
					}
					// Only the head is sent; later batches wait until its success triggers the
					// next flush.
					uploadBatch(batches.get(0));
				}
			}
		}
	}

}
