/*
 * Static helpers for the home screen: a channel list cached in ObjectStorage under one key,
 * parsing of the server's channel response, and requests for the user's interests. The home
 * fragment uses loadChannelCache, parseChannels and saveChannelCache in its load and refresh
 * cycle. The two interest methods report back through InterestCallback and StringCallback from
 * their HTTP callbacks. Parse and cache-read failures are caught and returned as null instead of
 * being thrown.
 */
package com.uc.tudoo.ui.home;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.uc.tudoo.R;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.common.BaseApplication;
import com.uc.tudoo.entity.ChannelData;
import com.uc.tudoo.entity.ChannelDataList;
import com.uc.tudoo.entity.Interest;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.util.JsonUtils;
import com.uc.tudoo.util.NetworkUtils2;
import com.uc.tudoo.util.ObjectStorage;
import com.uc.tudoo.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeHelper {

    /**
     * Any exception while reading, including a stored object of another type failing the cast,
     * yields null, the same as having no cache.
     */
    public static ChannelDataList loadChannelCache() {
        try {
            Object cached = ObjectStorage.loadObject("app_data_channel");
            if (cached != null) {
                return (ChannelDataList) cached;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null list is not stored and reports false; otherwise the result is whatever ObjectStorage
     * reports.
     */
    public static boolean saveChannelCache(ChannelDataList list) {
        if (list != null) {
            return ObjectStorage.saveObject("app_data_channel", list);
        }
        return false;
    }

    /**
     * Returns null for malformed JSON, a missing status or data object, a non-zero status, or no
     * "channel" array. Entries that ChannelData.jsonToEntity returns null for are dropped, so
     * status 0 with an empty array gives an empty list, not null.
     */
    public static List<ChannelData> parseChannels(String response) {
        List result = null;
        try {
            JSONObject root = new JSONObject(response);
            if (root.getInt("status") == 0) {
                JSONObject data = root.getJSONObject("data");
                JSONArray channelArray = data.optJSONArray("channel");
                if (channelArray != null) {
                    List channels = new ArrayList();
                    for (int i = 0; i < channelArray.length(); i++) {
                        ChannelData item = ChannelData.jsonToEntity(channelArray.optJSONObject(i));
                        if (item != null) {
                            channels.add(item);
                        }
                    }
                    result = channels;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends no request unless the "is_new" config is 1. A network error is only logged and never
     * reaches the callback, so callers must not wait on it.
     */
    public static void fetchInterests(final InterestCallback callback) {
        if (AppConfig.getInt("is_new") == 1) {
            RequestParams params = RequestParams.createCommon();
            String url = ApiUrls.iflowUrl(ApiUrls.interestPath);

            HttpClient.getInstance().getRequest(url, params, new HttpClient.ResponseCallback() {
                @Override
                public void onError(HttpException e) {
                    Log.d("HomeHelper", "onFailure");
                }

                @Override
                public boolean onSuccess(String response) {
                    List<Interest> interests = new ArrayList();
                    try {
                        Log.d("HomeHelper", "getInterest = " + response);

                        if (TextUtils.isEmpty(response)) {
                            if (callback != null) {
                                callback.onInterestsLoaded(null);
                            }
                            return false;
                        }

                        JSONObject root = new JSONObject(response);

                        // Status 1 means there is no list, and the callback gets null.
                        if (1 == root.getInt("status")) {
                            if (callback != null) {
                                callback.onInterestsLoaded(null);
                            }
                            return false;
                        }

                        JSONObject data = root.getJSONObject("data");

                        // A user_level of 1 stores "interest_choose" as "ok" and reports null
                        // instead of a list.
                        if (data.optInt("user_level") == 1) {
                            AppConfig.setConfig("interest_choose", "ok");
                            if (callback != null) {
                                callback.onInterestsLoaded(null);
                            }
                            return false;
                        }

                        // Only the language entry equal to the "uc_lang" config is used. Each
                        // interest needs code, name, type, pos and a children array, and children
                        // are read one level deep. A missing field throws, is caught below and
                        // gives the callback null, as happens when no language matches.
                        JSONArray langArray = data.getJSONArray("interest_langs");
                        for (int i = 0; i < langArray.length(); i++) {
                            JSONObject langObj = langArray.getJSONObject(i);
                            String lang = langObj.getString("lang");

                            if (!TextUtils.isEmpty(lang) && lang.equals(AppConfig.getConfig("uc_lang"))) {
                                JSONArray interestArray = langObj.getJSONArray("interest");
                                for (int j = 0; j < interestArray.length(); j++) {
                                    JSONObject interestObj = interestArray.getJSONObject(j);
                                    Interest interest = new Interest();
                                    interest.code = interestObj.getString("code");
                                    interest.name = interestObj.getString("name");
                                    interest.type = interestObj.getInt("type");
                                    interest.pos = interestObj.getInt("pos");

                                    JSONArray childArray = interestObj.getJSONArray("children");
                                    List<Interest> children = new ArrayList();
                                    for (int k = 0; k < childArray.length(); k++) {
                                        JSONObject childObj = childArray.getJSONObject(k);
                                        Interest child = new Interest();
                                        child.code = childObj.getString("code");
                                        child.name = childObj.getString("name");
                                        child.type = childObj.getInt("type");
                                        child.pos = childObj.getInt("pos");
                                        children.add(child);
                                    }
                                    interest.children = children;
                                    interests.add(interest);
                                }

                                if (callback != null) {
                                    callback.onInterestsLoaded(interests);
                                }
                                return false;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (callback != null) {
                        callback.onInterestsLoaded(null);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * When offline, a toast is shown and neither the request nor the callback happens. interests
     * must be non-null, since it is iterated directly.
     */
    public static void submitInterests(List<Interest> interests, final StringCallback callback) {
        if (!NetworkUtils2.isNetworkConnected()) {
            Toast.makeText(BaseApplication.getAppContext(), R.string.g_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        JSONArray interestArray = new JSONArray();
        String jsonBody;

        // Only selected interests are sent. Each is turned into JSON by JsonUtils and parsed back,
        // and one that fails to parse is skipped.
        for (Interest interest : interests) {
            if (interest.isSelected) {
                jsonBody = JsonUtils.toJson(interest);
                try {
                    interestArray.put(new JSONObject(jsonBody));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        JSONObject jsonObject = new JSONObject();
        String interestStr = interestArray.toString();

        try {
            // The array goes in as its string form, so the body looks like {"interest":"[{...}]"},
            // with the list escaped inside a string rather than nested.
            jsonObject.put("interest", interestStr);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        String url = ApiUrls.iflowUrl(ApiUrls.reportInterestPath);
        RequestParams params = RequestParams.createCommon();
        params.setJsonBody(jsonObject);

        HttpClient.getInstance().postJsonRequest(url, params, new HttpClient.ResponseCallback() {
            @Override
            public void onError(HttpException e) {
                Logger.logError(this, e, "submitLogRequest error");
            }

            @Override
            public boolean onSuccess(String response) {
                Logger.logInfo(this, "submitLogRequest response=" + response);
                if (callback != null) {
                    callback.onResult(response);
                }
                return false;
            }
        });
    }
}
