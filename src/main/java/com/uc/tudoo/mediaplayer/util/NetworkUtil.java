/*
 * Reports network connectivity and classifies the connection in two separate ways.
 * getConnectedNetworkInfo finds a connected network through the application context, and
 * computeNetworkType turns it into one of the int codes below. getNetworkClass,
 * getNetworkTypeName, getNetworkLabel and isWifi all build on that code. detectNetworkType instead
 * uses the supplied context and TelephonyManager to produce the statistics strings wifi, 2G, 3G,
 * 4G or unknown, which hasKnownNetworkType checks. The two schemes can disagree: for example, EDGE
 * is 2.75G in one and 2G in the other.
 */
package com.uc.tudoo.mediaplayer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.uc.tudoo.common.BaseApplication;

public class NetworkUtil {

	/**
	 * Codes returned by computeNetworkType; an unmapped mobile subtype is returned raw instead, so
	 * callers also see values outside this set.
	 */
	private static final int UNAVAILABLE = -1;
	private static final int MOBILE_2G = 1;
	private static final int MOBILE_25G = 2;
	private static final int MOBILE_275G = 3;
	private static final int MOBILE_3G = 4;
	private static final int WIFI = 5;
	private static final int MOBILE_4G = 6;

	/**
	 * Prefix for unrecognized codes, which getNetworkTypeName follows with the raw number.
	 */
	private static final String UNKNOWN = "UNKNOWN";
	private static final String NET_UNAVAILABLE = "-1";
	private static final String NET_UNKNOWN = "0";

	public static boolean hasActiveNetwork() {
		NetworkInfo info = getConnectedNetworkInfo();
		return info != null;
	};

	/** 获取网络信息connectivity */
	public static NetworkInfo getConnectedNetworkInfo() {
		NetworkInfo net = null;
		ConnectivityManager connectivity = null;
		try {
			connectivity = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if (connectivity == null) {
				Log.w("ConnectivityStatus", "isQuickNet,ConnectivityManager==null");
				return net;
			} else {
				// The active network wins when it is connected; if isConnected throws, that
				// network is still returned.
				NetworkInfo info = connectivity.getActiveNetworkInfo();// 获得网络连接信息
				if (info != null) {
					try {
						if (info.isConnected())
							return info;
					} catch (Exception e) {
						e.printStackTrace();
						return info;
					}
				}
				// Otherwise the first connected entry among all networks is used; if none is
				// connected, or any exception occurs, the result is null.
				info = null;
				NetworkInfo[] list = connectivity.getAllNetworkInfo();
				if (list != null) {
					for (int i = 0; i < list.length; i++) {
						if (list[i] != null && list[i].isConnected()) {
							info = list[i];
							return info;
						}
					}
				}

			}
		} catch (Exception e) {
			net = null;
			e.printStackTrace();
		}

		return net;
	}

	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			try {
				ConnectivityManager mgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Checks availability, not connection, so this can be true while hasActiveNetwork
				// is false.
				NetworkInfo net = mgr.getActiveNetworkInfo();
				if (net != null && net.isAvailable()) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	public static boolean hasKnownNetworkType(Context context) {
		try {
			// Among the values detectNetworkType produces, only unknown itself is a suffix of
			// unknown, so this is true for wifi, 2G, 3G and 4G.
			if (!"unknown".endsWith(getNetworkTypeString(context))) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isWifi() {
		return getNetworkClass() == WIFI;
	}

	public static int getNetworkClass() {
		// Known codes pass through; a raw subtype from computeNetworkType's default branch becomes
		// 0.
		int type = computeNetworkType();
		switch (type) {
			case UNAVAILABLE:
			case MOBILE_2G:
			case MOBILE_25G:
			case MOBILE_275G:
			case MOBILE_3G:
			case MOBILE_4G:
			case WIFI:
				return type;
		}
		return 0;
	}

	public static String getNetworkTypeName() {
		String type = "UNKNOWN";
		int netType = computeNetworkType();
		switch (netType) {
			case UNAVAILABLE:
				type = NET_UNAVAILABLE;
				break;
			case MOBILE_2G:
				type = "2G";
				break;
			case MOBILE_25G:
				type = "2.5G";
				break;
			case MOBILE_275G:
				type = "2.75G";
				break;
			case MOBILE_3G:
				type = "3G";
				break;
			case WIFI:
				type = "WIFI";
				break;
			case MOBILE_4G:
				type = "4G";
				break;
			// Reached when computeNetworkType passes through a raw subtype of 0
			// (TelephonyManager.NETWORK_TYPE_UNKNOWN); other raw values become UNKNOWN plus the
			// number.
			case 0:
				type = NET_UNKNOWN;
				break;
			default:
				type = UNKNOWN + netType;
				break;
		}

		return type;
	}

	private static int computeNetworkType() {
		NetworkInfo net = getConnectedNetworkInfo();
		// 如果没有网络，标记为无网络
		if (net == null) {
			return UNAVAILABLE;
		}
		// 如果是wifi，标记为wifi
		if (net.getType() == ConnectivityManager.TYPE_WIFI) {
			return WIFI;
		}
		// Any non-Wi-Fi network is classified by its NetworkInfo subtype; unlisted subtypes fall
		// to the default branch and are returned unchanged.
		int subType = net.getSubtype();
		switch (subType) {
			// 目前3g包括的网络类型
			case TelephonyManager.NETWORK_TYPE_UMTS: // 3
			case TelephonyManager.NETWORK_TYPE_HSPA: // 10
			case TelephonyManager.NETWORK_TYPE_HSDPA: // 8
			case TelephonyManager.NETWORK_TYPE_HSUPA: // 9
			case TelephonyManager.NETWORK_TYPE_EVDO_0: // 5
			case TelephonyManager.NETWORK_TYPE_EVDO_A: // 6
			case TelephonyManager.NETWORK_TYPE_EVDO_B: // 12
			case TelephonyManager.NETWORK_TYPE_EHRPD: // 14
			case TelephonyManager.NETWORK_TYPE_HSPAP: // 15
			case 17:
				return MOBILE_3G;
			// 2.75g
			case TelephonyManager.NETWORK_TYPE_EDGE: // 2
			case TelephonyManager.NETWORK_TYPE_1xRTT: // 7
				return MOBILE_275G;

			// 2.5g
			case TelephonyManager.NETWORK_TYPE_GPRS: // 1
				return MOBILE_25G;
			// 2g
			case TelephonyManager.NETWORK_TYPE_CDMA: // 4
			case TelephonyManager.NETWORK_TYPE_IDEN: // 11
			case 16:
				return MOBILE_2G;
			// 4g
			case TelephonyManager.NETWORK_TYPE_LTE: // 13
			case 18:
				return MOBILE_4G;
			default:
				return subType;
		}
	}

	/** 返回统计用的网络类型：wifi、2G、3G、4G，失败时为unknown */
	public static String getNetworkTypeString(Context context) {
		// Any exception from detection is swallowed, which leaves unknown.
		String NetworkType = "unknown";
		try {
			NetworkType = detectNetworkType(context);
		} catch (Exception e) {

		}
		return NetworkType;
	}

	/**
	 *  检测网络类型
	 */
	private static String detectNetworkType(Context context) {
		String ret = "unknown";

		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr == null) {
			return ret;
		}

		NetworkInfo net = null;
		try {
			net = mgr.getActiveNetworkInfo();
			/** 获取活动的网络连接信息 */
			if (net == null) {
				return ret;
			}
		} catch (Exception e) {
			return ret;
		}

		// Ethernet is reported as wifi too, so both count as wifi in statistics.
		if (net.getType() == ConnectivityManager.TYPE_WIFI) {
			ret = "wifi";
		} else if (net.getType() == ConnectivityManager.TYPE_ETHERNET) {
			ret = "wifi";
		} else {
			TelephonyManager mgrTel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Uses TelephonyManager's current network type, not the active NetworkInfo's subtype
			// that computeNetworkType uses.
			int sub = mgrTel.getNetworkType();
			switch (sub) {
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					ret = "2G";
					break;

				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case 17: //TelephonyManager.NETWORK_TYPE_TD_SCDMA:
					ret = "3G";
					break;

				case 13: // TelephonyManager.NETWORK_TYPE_LTE:
					ret = "4G";
					break;

				// Unknown and unrecognized types are counted as 3G and logged, so this branch
				// never yields unknown.
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				default:
					ret = "3G";
					Log.d("NetworkUtil", "getNetworkType returns a unknown value:" + sub);
					break;
			}

			return ret;
		}

		return ret;
	}

	/** 获取网络类型名称 */
	public static String getNetworkLabel() {
		// Returns the same value as getNetworkTypeName, e.g. WIFI, 3G, or -1 when nothing is
		// connected.
		String netName = getNetworkTypeName();
		return netName;
	}

}
