/*
 * Turns server JSON responses for video PKs into VideoPk objects. Each method first requires a
 * status field equal to 1. It then reads data as an array or a single object and hands each item
 * to VideoPk.parseVideoPk. Every method catches all exceptions and returns null or false instead
 * of throwing.
 */
package com.uc.tudoo.ui.pk;

import android.content.res.Resources;

import com.uc.tudoo.entity.VideoPk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  视频pk的解析类 
 *
 */
public class VideoPkParser {
	
	/**
	 * Returns null for a status other than 1, a parse error or an empty data array, for example
	 * {"status":1,"data":[]}. Items that VideoPk.parseVideoPk turns into null are skipped.
	 */
	public static List<VideoPk> parseVideoPkList(Resources resources, String content) {
		List<VideoPk> pks = null;
		try {
			JSONObject response = new JSONObject(content);
			if (response.getInt("status") != 1) {
				return null;
			}
			JSONArray videoList = response.getJSONArray("data");
			if (videoList != null && videoList.length() > 0) {
				pks = new ArrayList<VideoPk>();
				int length = videoList.length();
				for (int i = 0; i < length; i++) {
					JSONObject videoJson = videoList.getJSONObject(i);
					VideoPk video = VideoPk.parseVideoPk(resources, videoJson);
					if (video != null) {
						pks.add(video);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return pks;
	}
	
	/**
	 * Returns null for a status other than 1, malformed JSON or a missing data object.
	 */
	public static VideoPk parseVideoPk(Resources resources, String content) {
		VideoPk pk = null;
		try {
			JSONObject response = new JSONObject(content);
			if (response.getInt("status") != 1) {
				return null;
			}
			JSONObject videoJson = response.getJSONObject("data");
			pk = VideoPk.parseVideoPk(resources, videoJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pk;
	}
	
	/**
	 * Same steps as parseVideoPk, with data read inline.
	 */
	public static VideoPk parseVideoPkObject(Resources resources, String content) {
		VideoPk pk = null;
		try {
			JSONObject response = new JSONObject(content);
			if (response.getInt("status") != 1) {
				return null;
			}
			pk = VideoPk.parseVideoPk(resources, response.getJSONObject("data"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pk;
	}
	
	/**
	 * Returns false for malformed JSON or a missing status, as well as for a status other than 1.
	 */
	public static boolean isSuccess(String content) {
		boolean flag = false;
		try {
			JSONObject response = new JSONObject(content);
			if (response.getInt("status") == 1) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

}
