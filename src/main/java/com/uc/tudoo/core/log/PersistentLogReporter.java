/*
 * Reports user events on videos and interface errors to a log endpoint as JSON, and keeps any
 * batch whose request fails so it can be sent again later. Each on* method builds one JSON object
 * and posts it alone through submitLogs. On an HTTP error, the batch goes to appendLogs, which
 * queues it in pendingLogs, rewrites the file and schedules retryTask. Each retry run takes up to
 * ten of the oldest queued logs, saves the rest, schedules the next run and resubmits, so the
 * queue drains one batch per run and stops when empty. After construction, the methods that read
 * or change the queue and the retryScheduled flag are synchronized on this instance.
 */
package com.uc.tudoo.core.log;

import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.util.EmptyUtils;
import com.uc.tudoo.util.JsonUtils;
import com.uc.tudoo.util.TaskScheduler;
import com.uc.tudoo.util.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersistentLogReporter implements LogReporter {

    /**
     * True while retryTask is posted but has not started yet; scheduleRetry checks it so the task
     * is posted at most once at a time, and retryFailedLogs clears it on entry.
     */
    private boolean retryScheduled;
    /**
     * Queue of logs whose submission failed, oldest first: pollFailedLogs takes from the front,
     * appendLogs adds at the end, and saveToStorage mirrors the queue to logFile after each
     * change.
     */
    private List<JSONObject> pendingLogs;
    private File logFile;
    /**
     * One shared Runnable, so every scheduleRetry posts this same task, which runs
     * retryFailedLogs.
     */
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            retryFailedLogs();
        }
    };

    ////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////

    public PersistentLogReporter() {
        retryScheduled = false;
        // The file name is joined directly to the configured path, so that path must end with a
        // separator for the file to sit inside the directory.
        logFile = new File(AppConfig.getConfig("gPathConfig") + "IFlowLog");
        pendingLogs = new ArrayList<>();

        // Restores logs that failed in an earlier run; if any come back, a retry is scheduled so
        // they are resent without waiting for a new failure.
        loadFromStorage();
        if (!pendingLogs.isEmpty()) {
            scheduleRetry();
        }
    }

    ////////////////////////////////////////////////////////////
    // Load/save pending logs
    ////////////////////////////////////////////////////////////

    private synchronized void loadFromStorage() {
        FileInputStream fis = null;
        try {
            // The whole file is read into one buffer sized by available(); a missing file throws
            // here and lands in the catch below, leaving pendingLogs empty.
            fis = new FileInputStream(logFile);
            byte[] bufByte = new byte[fis.available()];
            fis.read(bufByte);
            String jsonStr;
            jsonStr = new String(bufByte);
            // The file holds a JSON array of strings, each string one serialized log object, in
            // the format saveToStorage writes.
            List<String> localFailedLog = JsonUtils.fromJsonToList(jsonStr, String.class);
            // An empty stored list returns early and leaves pendingLogs as it was.
            if (EmptyUtils.isEmpty(localFailedLog)) {
                return;
            }

            // Clearing first makes the loaded list replace, rather than extend, what is in memory.
            pendingLogs.clear();
            for (String oneJsonStr : localFailedLog) {
                // A malformed entry throws here; the catch below stops loading and keeps the
                // entries added before it.
                JSONObject jsonObject = new JSONObject(oneJsonStr);
                pendingLogs.add(jsonObject);
            }

            Logger.i(this, "readFromStorage localFailedLog.size=" + localFailedLog.size());
        } catch (Exception e) {
            Logger.e(e, "readFromStorage error");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    //DON'T HANDLE
                }
            }
        }
    }

    private synchronized void saveToStorage() {
        FileOutputStream fos = null;
        try {
            // The file is deleted and recreated so the write replaces the old contents instead of
            // adding to them.
            logFile.delete();
            logFile.createNewFile();

            List<String> result = new ArrayList<>();
            // Each object is stored as its JSON string, giving the array-of-strings format that
            // loadFromStorage expects.
            for (JSONObject jsonObject : pendingLogs) {
                result.add(jsonObject.toString());
            }
            String jsonStr = JsonUtils.toJson(result);
            // getBytes() here and new String(bytes) in loadFromStorage both use the platform
            // default charset, so the two match on the same device.
            byte[] data = jsonStr.getBytes();

            fos = new FileOutputStream(logFile);
            fos.write(data);
            fos.flush();
            Logger.i(this, "saveToStorage result.size=" + result.size());
        } catch (Exception e) {
            Logger.e(e, "saveToStorage error");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    //Ignore
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////
    // Retry failed logs
    ////////////////////////////////////////////////////////////

    private synchronized void appendLogs(JSONArray failedLogs) {
        // A null or empty array changes nothing: no save and no retry; elements that are not JSON
        // objects are skipped.
        if (failedLogs != null && failedLogs.length() > 0) {
            for (int index = 0; index < failedLogs.length(); index++) {
                JSONObject jsonObject = failedLogs.optJSONObject(index);
                if (jsonObject != null) {
                    pendingLogs.add(jsonObject);
                }
            }
            // Saving before scheduling means the requeued logs survive a restart even if the retry
            // never runs.
            saveToStorage();
            scheduleRetry();
        }
    }

    private synchronized void scheduleRetry() {
        // While a retry is already pending this does nothing, so repeated failures do not stack up
        // posted tasks.
        if (!retryScheduled) {
            retryScheduled = true;
            // Every retry uses this same fixed delay; there is no backoff between attempts.
            int logRetryTime = 20000;
            Logger.i(this, "startRetryIFlowLogTask after " + logRetryTime + "s.");
            TaskScheduler.getInstance().postDelayed(retryTask, logRetryTime);
        }
    }

    private synchronized JSONArray pollFailedLogs() {
        JSONArray failedLogs;
        // Returns null rather than an empty array when nothing is queued.
        if (pendingLogs.size() <= 0) {
            failedLogs = null;
        } else {
            failedLogs = new JSONArray();
            // Make log pack size 10.
            for (int count = 10; count > 0 && pendingLogs.size() > 0; count--) {
                JSONObject jsonObject = pendingLogs.get(0);
                failedLogs.put(jsonObject);
                pendingLogs.remove(0);
            }
            // The taken entries leave the file now; if their resubmission fails they come back
            // through appendLogs at the end of the queue.
            saveToStorage();
            Logger.i(this, "getFailedLogs size=" + failedLogs.length());
        }
        return failedLogs;
    }

    private synchronized void retryFailedLogs() {
        Logger.i(this, "start retryIFlowLog.");
        // Cleared before polling so the scheduleRetry call below can post the next run.
        retryScheduled = false;

        JSONArray failedLogs = pollFailedLogs();
        // With nothing left, no new run is posted, and the retry chain ends until appendLogs
        // starts it again.
        if (failedLogs == null || failedLogs.length() <= 0) {
            Logger.i(this, "no failed log, stop retry task.");
        } else {
            // Scheduling the next run before submitting keeps draining the rest of the queue, one
            // batch per run, whether or not this batch succeeds.
            scheduleRetry();
            submitLogs(failedLogs);
        }
    }

    ////////////////////////////////////////////////////////////
    // onShow/Click/...
    ////////////////////////////////////////////////////////////

    @Override
    public void onShow(List<VideoData> datas) {
        // Each event is sent on its own as a one-element batch; a null log, from an empty list or
        // a build error, is dropped without sending.
        JSONObject jsonObject = buildShowLog("show", datas);
        if (jsonObject != null) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            submitLogs(jsonArray);
        }
    }

    @Override
    public void onClick(VideoData data) {
        JSONObject jsonObject = buildClickLog("clk", data);
        if (jsonObject != null) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            submitLogs(jsonArray);
        }
    }

    @Override
    public void onUnlike(VideoData data, JSONArray unlikeReasons) {
        // buildUnlikeLog never returns null, so unlike events are submitted with no null check.
        JSONObject jsonObject = buildUnlikeLog("unlike", data, unlikeReasons);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);
        submitLogs(jsonArray);
    }

    @Override
    public void onShare(VideoData data, String pos, String sharePosition) {
        JSONObject jsonObject = buildShareLog("share", data, pos, sharePosition);
        if (jsonObject != null) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            submitLogs(jsonArray);
        }
    }

    @Override
    public void onFavorite(VideoData data, String favorite) {
        JSONObject jsonObject = buildFavoriteLog("fav", data, favorite);
        if (jsonObject != null) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            submitLogs(jsonArray);
        }
    }

    @Override
    public void onVideoError(VideoData videoData, long costTime, int ret) {
        // As with onUnlike and onIfError, the builder always returns an object, so the log is sent
        // even when some field failed to be added.
        JSONObject jsonObject = buildVideoErrorLog("v_err", videoData, costTime, ret);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);
        submitLogs(jsonArray);
    }

    @Override
    public void onIfError(int errorCode, String errorMsg, long chId) {
        JSONObject jsonObject = buildIfErrorLog("if_error", errorCode, errorMsg, chId);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);
        submitLogs(jsonArray);
    }

    ////////////////////////////////////////////////////////////
    // Build log ...
    ////////////////////////////////////////////////////////////

    private JSONObject buildShowLog(String actionName, final java.util.List<VideoData> videoDatas) {

        JSONObject logJson;
        // A null or empty list yields no log, so onShow sends nothing.
        if (EmptyUtils.isEmpty(videoDatas) || videoDatas.size() <= 0) {
            logJson = null;
        } else {
            logJson = new JSONObject();
            try {
                logJson.put("ac", actionName);
                // reco_id comes from the first item only, and is left out when that item has no
                // article.
                if (videoDatas.get(0).getArticle() != null) {
                    logJson.put("reco_id", videoDatas.get(0).getArticle().recoid);
                }
                logJson.put("entry1", "1");
                logJson.put("entry2", "2");
                logJson.put("app", "vmate_app");
                logJson.put("adapter", "vmate");
                JSONArray idArrays = new JSONArray();
                // Collects the ids to report: an article item adds its article id, a topic-card
                // item adds every card's id, and any other item adds nothing; for example, an
                // article plus a topic card with three items gives four ids.
                for (VideoData videoData : videoDatas) {
                    if (videoData.isArticle()) {
                        idArrays.put(videoData.article.id);
                    } else if (videoData.isTopCards()) {
                        if (videoData.topicCards != null && videoData.topicCards.items != null) {
                            for (int index = 0; index < videoData.topicCards.items.size(); index++) {
                                idArrays.put(videoData.topicCards.items.get(index).id);
                            }
                        }
                    }
                }
                // The ids are stored as the array's JSON text, a string value, not as a nested
                // array.
                logJson.put("item_ids", idArrays.toString());
            } catch (Exception e) {
                Logger.e(this, e, "createShowLogs error");
                // Unlike the other builders, a failure here drops the whole show log.
                logJson = null;
            }
        }
        return logJson;
    }

    private JSONObject buildClickLog(String actionName, final VideoData videoData) {
        JSONObject logJson;

        // Clicks on items without an article produce no log.
        if (videoData.getArticle() == null) {
            logJson = null;
        } else {
            logJson = new JSONObject();
            try {
                logJson.put("ac", actionName);
                logJson.put("reco_id", videoData.getArticle().recoid);
                logJson.put("entry1", "1");
                logJson.put("entry2", "2");
                logJson.put("item_id", videoData.getItemId());
                logJson.put("app", "vmate_app");
                logJson.put("adapter", "vmate");
            } catch (Exception e) {
                // On an exception the object is still returned, holding the fields put before the
                // failure.
                Logger.e(this, e, "createShowLogs error");
            }
        }
        return logJson;
    }

    private JSONObject buildUnlikeLog(String actionName, final VideoData videoData, final JSONArray unlikeReasons) {
        JSONObject logJson = new JSONObject();
        try {
            logJson.put("ac", actionName);
            logJson.put("app", "vmate_app");
            logJson.put("adapter", "vmate");
            // With no article on the item this throws, and the catch below leaves a log with only
            // ac, app and adapter, which is still sent.
            logJson.put("reco_id", videoData.getArticle().recoid);
            logJson.put("item_id", videoData.getItemId());
            logJson.put("item_type", videoData.getItemType());
            logJson.put("reasons", unlikeReasons);
        } catch (Exception e) {
            Logger.e(this, e, "createShowLogs error");
        }
        return logJson;
    }

    private JSONObject buildShareLog(String actionName, final VideoData videoData, String pos, String sharePosition) {
        JSONObject logJson;

        // Same rule as clicks: no article means no share log.
        if (videoData.getArticle() == null) {
            logJson = null;
        } else {
            logJson = new JSONObject();
            try {
                logJson.put("ac", actionName);
                logJson.put("app", "vmate_app");
                logJson.put("adapter", "vmate");
                logJson.put("reco_id", videoData.getArticle().recoid);
                logJson.put("item_id", videoData.getItemId());
                logJson.put("pos", pos);
                logJson.put("share_entry", sharePosition);
            } catch (Exception e) {
                Logger.e(this, e, "createShowLogs error");
            }
        }

        return logJson;
    }

    private JSONObject buildFavoriteLog(String actionName, final VideoData videoData, final String favoriteStatus) {
        JSONObject logJson;

        if (videoData.getArticle() == null) {
            logJson = null;
        } else {
            logJson = new JSONObject();
            try {
                logJson.put("ac", actionName);

                logJson.put("app", "vmate_app");
                logJson.put("adapter", "vmate");
                logJson.put("reco_id", videoData.getArticle().recoid);
                logJson.put("item_id", videoData.getItemId());
                logJson.put("state", favoriteStatus);
            } catch (Exception e) {
                Logger.e(this, e, "createFavoriteLog error");
            }
        }
        return logJson;
    }

    private JSONObject buildVideoErrorLog(String actionName, final VideoData videoData, long costTime, final int ret) {
        JSONObject logJson = new JSONObject();
        try {
            logJson.put("ac", actionName);
            logJson.put("app", "vmate_app");
            logJson.put("adapter", "vmate");
            logJson.put("item_id", videoData.getItemId());
            // A null article makes this throw; psource, ch_id and rst are then missing from the
            // log, which is still sent.
            logJson.put("psource", videoData.getArticle().sourceName);
            // The costTime argument is written under the ch_id key.
            logJson.put("ch_id", costTime);
            logJson.put("rst", ret);
        } catch (Exception e) {
            Logger.e(this, e, "createVideoErrorLog error");
        }
        return logJson;
    }

    private JSONObject buildIfErrorLog(String actionName, final int errorCode, String errMsg, long chId) {
        JSONObject logJson = new JSONObject();
        try {
            logJson.put("ac", actionName);
            // error_type_t carries the same action name as ac.
            logJson.put("error_type_t", actionName);
            logJson.put("errorcode", errorCode);
            logJson.put("errormsg", errMsg);
            logJson.put("ch_id", chId);
            logJson.put("app", "vmate_app");
            logJson.put("adapter", "vmate");
        } catch (Exception e) {
            Logger.e(this, e, "createIfErrorLog error");
        }
        return logJson;
    }

    ////////////////////////////////////////////////////////////
    // submitLog/...
    ////////////////////////////////////////////////////////////

    private void submitLogs(final JSONArray logs) {
        // Wraps the batch as {"logs": [...]}, the body shape used for both first sends and
        // retries.
        JSONObject logJson = new JSONObject();
        try {
            logJson.put("logs", logs);
        } catch (Exception e) {
            Logger.e(this, e, "submitLogRequest error, return now.");
            return;
        }

        Logger.d(this, "submitLogRequest logJson=" + logJson);
        String logUrl = getLogUrl();
        RequestParams logParams = RequestParams.createRaw();
        logParams.setJsonBody(logJson);

        // The error callback captures this same logs array, so a failed batch is requeued
        // unchanged.
        HttpClient.getInstance().postJsonRequest(logUrl, logParams, new HttpClient.ResponseCallback() {

            @Override
            public boolean onSuccess(String response) {
                Logger.i(this, "submitLogRequest response=" + response);
                return false;
            }

            @Override
            public void onError(HttpException e) {
                Logger.e(this, e, "submitLogRequest error");
                // Keep the failed logs for a later retry
                TaskScheduler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        appendLogs(logs);
                    }
                });
            }
        });
    }

    private String getLogUrl() {
        // Builds the URL from the client event path and appends the plain request parameters.
        return RequestParams.createPlain().appendToUrl(ApiUrls.iflowLogUrl(ApiUrls.clientEventPath));
    }

}
