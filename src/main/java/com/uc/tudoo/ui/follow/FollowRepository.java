/*
 * Static helpers for the follow feature: toggling a provider's follow state on the server, and
 * parsing server JSON into entities. toggleFollow disables the button, logs analytics, and sends
 * the request through submitSubscribe. On status 0 it flips info.subscribe, restyles the button,
 * shows a toast and posts a CPSubscribeEvent. Any other status, including -1 for no network or a
 * failed request, only re-enables the button and shows an error toast. The public parse methods
 * catch every exception and return null when the JSON does not parse or its status is not 0.
 */
package com.uc.tudoo.ui.follow;

import android.widget.Button;
import android.widget.Toast;

import com.uc.tudoo.R;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.BaseApplication;
import com.uc.tudoo.core.video.VideoResult;
import com.uc.tudoo.entity.Article;
import com.uc.tudoo.entity.CPCategory;
import com.uc.tudoo.entity.CPInfos;
import com.uc.tudoo.entity.TopicCards;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.entity.event.CPSubscribeEvent;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpClient.ResponseCallback;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.util.NetworkUtils;
import com.uc.tudoo.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class FollowRepository {
	
	/**
	 * The status is 0 on success, -1 for no network, a failed request or unparseable JSON, and
	 * otherwise the server's own value.
	 */
	public interface FollowCallback {
		void onResult(int status);
	}
	
	public static void toggleFollow(final CPInfos info, final Button button, final String scene) {
		// The button stays disabled until the callback runs, so repeated taps cannot overlap;
		// submitSubscribe calls back on no network, on error and on success, so each of those
		// paths re-enables it.
		button.setEnabled(false);
		
		// 2 = unfollow, 1 = follow
		final int isFollow = (info.isSubscribe() ? 2 : 1);
		
		Analytics.getInstance().log("cp_follow", 
				"id", info.cpId, 
				"scene", scene, 
				"state", isFollow == 1 ? "follow" : "unfollow");
		
		submitSubscribe(info.cpId,info.name,info.headUrl,isFollow, new FollowCallback() {
			
			@Override
			public void onResult(int status) {
				button.setEnabled(true);
				if(status == 0) {
					// The flip reads info's state at response time, not isFollow; because the
					// button is disabled while the request runs, the two agree for taps from this
					// button.
					if(info.isSubscribe()) {
						// This changes the shared CPInfos, so rows bound later show the new state;
						// the posted event lets other screens react.
						info.subscribe = 0;
						button.setBackgroundResource(R.drawable.btn_follow_selector);
						button.setText(R.string.follow);
						Toast.makeText(BaseApplication.getAppContext(), R.string.follow_unfollowed, Toast.LENGTH_SHORT).show();
					} else {
						info.subscribe = 1;
						button.setBackgroundResource(R.drawable.btn_followed_selector);
						button.setText("");
						Toast.makeText(BaseApplication.getAppContext(), R.string.follow_followed, Toast.LENGTH_SHORT).show();	
					}
					
					EventBus.getDefault().post(new CPSubscribeEvent(info));
				} else {
					Toast.makeText(BaseApplication.getAppContext(), R.string.g_opt_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private static void submitSubscribe(String cpId, String cpName, String headUrl, int isSubscribe, final FollowCallback callback) {
		// No request is sent; because toggleFollow also sees -1, the user gets this network toast
		// followed by the generic error toast.
		if (!NetworkUtils.isNetworkConnected()) {
			Toast.makeText(BaseApplication.getAppContext(), R.string.g_network_error, Toast.LENGTH_SHORT).show();
			if (callback != null) {
				callback.onResult(-1);
			}
        	return;
		}
		
		RequestParams params = RequestParams.createCommon();
		params.putExtra("cp_id", cpId);
		params.putExtra("cp_name", cpName);
		params.putExtra("head_url", headUrl);
		params.putInt("is_subscribe", isSubscribe);
		
		String url = ApiUrls.iflowUrl(ApiUrls.cpSubscribeSubmitPath);
		HttpClient.getInstance().getRequest(url, params, new ResponseCallback() {
			
			@Override
			public void onError(HttpException e) {
				Logger.logError(this, e, "submitCPSubscribe onFailure");
				if(callback != null){
					callback.onResult(-1);
				}
			}
			
			@Override
			public boolean onSuccess(String json) {
				Logger.logDebug(this, "submitCPSubscribe onResponse=" + json);

				// Stays -1 if the body does not parse; optInt yields 0 when "status" is absent,
				// which toggleFollow treats as success.
				int status = -1;
				try {
		            JSONObject resJson = new JSONObject(json);
		            status = resJson.optInt("status");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(callback != null) {
					callback.onResult(status);
				}
				return false;
			}
		});
	}
	
	/**
	 * A missing status throws and yields null, and a missing cpsubscribe_infos array also yields
	 * null. Entries that parse to null are dropped, and an empty array gives an empty list;
	 * CPListFragment treats null and empty alike.
	 */
	public static List<CPInfos> parseSubscribes(String json) {
		List<CPInfos> cpList = null; 
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject.getInt("status") == 0) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				JSONArray infoArray = dataObject.optJSONArray("cpsubscribe_infos");
				if(infoArray != null) {
					List<CPInfos> parsedList = new ArrayList<CPInfos>();

					for(int i=0; i<infoArray.length(); ++i) {
						JSONObject infoObject = infoArray.optJSONObject(i);
						CPInfos info = CPInfos.parseFromJson(infoObject);
						if(info != null) {
							parsedList.add(info);
						}
					}
					cpList = parsedList;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cpList;
	}
	
	/**
	 * Unlike the other parsers, this one requires both the categorys array and each element to be
	 * an object, so one bad element makes the whole result null. A missing id or name becomes an
	 * empty string through optString.
	 */
	public static List<CPCategory> parseCategories(String json) {
		List<CPCategory> categories = null; 
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject.getInt("status") == 0) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				List<CPCategory> parsedList = new ArrayList<CPCategory>();
				JSONArray cpcArray = dataObject.getJSONArray("categorys");
				for(int i = 0; i < cpcArray.length(); i++) {
					JSONObject cpcObject = cpcArray.getJSONObject(i);
					String id = cpcObject.optString("id");
					String name = cpcObject.optString("name");
					parsedList.add(new CPCategory(id, name));
				}
				categories = parsedList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return categories;
	}
	
	/**
	 * Same steps as parseSubscribes, but reads the cp_infos array.
	 */
	public static List<CPInfos> parseCpList(String json) {
		List<CPInfos> cpList = null; 
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject.getInt("status") == 0) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				JSONArray infoArray = dataObject.optJSONArray("cp_infos");
				if(infoArray != null) {
					List<CPInfos> parsedList = new ArrayList<CPInfos>();
					
					for(int i=0; i<infoArray.length(); ++i) {
						JSONObject infoObject = infoArray.optJSONObject(i);
						CPInfos info = CPInfos.parseFromJson(infoObject);
						if(info != null) {
							parsedList.add(info);
						}
					}
					cpList = parsedList;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cpList;
	}
	
	/**
	 * Null when cp_info is missing or when CPInfos.parseFromJson returns null.
	 */
	public static CPInfos parseCpInfo(String json) {
		CPInfos cpInfo = null; 
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject.getInt("status") == 0) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				JSONObject cpObject = dataObject.getJSONObject("cp_info");
				cpInfo = CPInfos.parseFromJson(cpObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cpInfo;
	}
	
	/**
	 * A missing pre_timestamp gives 0. videos is never null because parseVideoItems always returns
	 * a list, and CPVideoFragment calls isEmpty on it without a check.
	 */
	public static VideoResult parseVideoResult(String json) {
		VideoResult result = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject.getInt("status") == 0) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				result = new VideoResult();
				result.videos = parseVideoItems(dataObject);
				result.lastTimestamp = dataObject.optLong("pre_timestamp");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Each entry in items names an id and a map, and the entity body is looked up in the sibling
	 * object of that map name, keyed by the id. For example, {"id":"a1","map":"articles"} reads
	 * data.articles.a1. Other map names are skipped, and an exception ends the loop but keeps the
	 * items added so far.
	 */
	private static List<VideoData> parseVideoItems(JSONObject jsonObject) {
		List<VideoData> videos = new ArrayList<VideoData>();
		try {
			JSONArray itemsArray = jsonObject.getJSONArray("items");
			
			for(int i = 0; i < itemsArray.length(); i++) {
				JSONObject itemObject = itemsArray.getJSONObject(i);
				String itemId = itemObject.getString("id");
				String mapString = itemObject.getString("map");
				
				if(mapString.equals("articles")) {
					JSONObject articleMapObject = jsonObject.getJSONObject(mapString);
					JSONObject articleObject = articleMapObject.optJSONObject(itemId);
					Article entityArticle = Article.parseFromJson(articleObject);
					
					// only video-style articles (style type 20) are kept
					if(entityArticle != null && entityArticle.styleType == 20) {
						VideoData videoData = new VideoData();
						videoData.article = entityArticle;
						videoData.dataType = "articles";
						videos.add(videoData);
					}
				} else if(mapString.equals("topic_cards")) {
					JSONObject topicMapObject = jsonObject.getJSONObject(mapString);
					JSONObject topicObject = topicMapObject.optJSONObject(itemId);
					TopicCards entityTopic = TopicCards.parseFromJson(topicObject);
					
					if(entityTopic != null) {
						VideoData videoData = new VideoData();
						videoData.topicCards = entityTopic;
						videoData.dataType = "topic_cards";
						videos.add(videoData);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return videos;
	}
	
}
