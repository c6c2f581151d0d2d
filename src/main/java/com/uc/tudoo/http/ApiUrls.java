/*
 * Builds request URLs by putting a service host in front of a path. Most builders first use a
 * domain override from AppConfig. Without one, they use a release host when the configured country
 * is "ID" in any case, and the default host otherwise. apiUrl and gcmTokenUrl skip both checks.
 * Hosts and paths are non-final statics, so reassigning one changes every URL built after that.
 */
package com.uc.tudoo.http;

import android.text.TextUtils;

import com.uc.tudoo.common.AppConfig;

public class ApiUrls {

  /*app api*/
  public static String testApiHost = "http://app-test.example";
  public static String apiHost = "http://app-api.example";
  public static String apiHostRelease = "http://app-api.example";

  /**
   * Paths begin with "/", so a host or override that ends in "/" yields a double slash after
   * concatenation.
   */
  public static String setupPath = "/setup";
  public static String signinPath = "/signin";
  public static String logPath = "/log";
  public static String configPath = "/config";
  public static String pkListPath = "/pk_list";
  public static String pkDetailPath = "/pk_detail";
  public static String lastPkDetailPath = "/last_pk_detail";
  public static String pkVotePath = "/pk_vote";
  public static String cancelVotePath = "/cancel_vote";

  /*iflow api*/
  public static String iflowTestHost = "http://feed-test.example";
  public static String iflowHost = "http://video-api.example";
  public static String iflowHostRelease = "http://video-api.example";

  public static String interestPath = "/api/v1/interest";
  public static String reportInterestPath = "/api/v1/report/interest";
  public static String channelsPath = "/api/v1/channels";
  public static String channelPath = "/api/v1/channel";
  public static String cpSubscribeSubmitPath = "/api/v1/cp/subscribe/submit";
  public static String cpSubscribesPath = "/api/v1/cp/subscribes";
  public static String cpArticlePath = "/api/v1/article/cp";
  public static String articleSubscribeCpPath = "/api/v1/article/subscribecp";
  public static String cpRecommendPath = "/api/v1/cp/recommend";
  public static String cpCategoryPath = "/api/v1/cp/category";
  public static String cpCategoryListPath = "/api/v1/cp/category";
  public static String cpInfoPath = "/api/v1/cp/info";
  public static String itemPath = "/api/v1/item";
  public static String videoUrlPath = "/api/v1/videourl";

  /*recommend api*/
  public static String recTestHost = "http://feed-test.example";
  public static String recHost = "http://reco-api.example";
  public static String recHostRelease = "http://reco-api.example";
  public static String articlePath = "/api/v1/article";

  /*log api*/
  public static String logServerHost = "http://logserver.example";

  /*video log api*/
  public static String eventHost = "http://event-api.example";
  public static String eventHostRelease = "http://event-api.example";
  public static String clientEventPath = "/api/v1/client_event";

  /*gcm api*/
  public static String gcmTokenLatestHost = "http://token-latest.example";
  public static String gcmTokenHost = "http://token-api.example";
  public static String gcmTokenHostRelease = "http://token-api.example";
  public static String tokenRegisterPath = "/tokenRegister";

  /*offical social api*/
  public static String facebookGroupUrl = "https://www.facebook.com/groups/000000000000000/";

  /**
   * Always uses apiHost and ignores both the config override and the country.
   */
  public static String apiUrl(String path) {
    return apiHost + path;
  }

  /**
   * Example: with no "config_domain_app" value and country "id", appUrl("/setup") returns
   * apiHostRelease + "/setup". Any non-empty override wins regardless of country and is used
   * exactly as stored.
   */
  public static String appUrl(String path) {
    String configUrl = AppConfig.getConfig("config_domain_app");
    if (!TextUtils.isEmpty(configUrl)) {
      return configUrl + path;
    } else {
      if (isIndonesia()) {
        return apiHostRelease + path;
      } else {
        return apiHost + path;
      }
    }
  }

  /**
   * Same precedence as appUrl, keyed by "config_domain_iflow" and choosing between the iflow
   * hosts.
   */
  public static String iflowUrl(String path) {

    String configUrl = AppConfig.getConfig("config_domain_iflow");
    if (!TextUtils.isEmpty(configUrl)) {
      return configUrl + path;
    } else {
      if (isIndonesia()) {
        return iflowHostRelease + path;
      } else {
        return iflowHost + path;
      }
    }
  }

  /**
   * Same precedence, keyed by "config_domain_iflow_rec" and choosing between the recommend hosts.
   */
  public static String iflowRecUrl(String path) {
    String configUrl = AppConfig.getConfig("config_domain_iflow_rec");
    if (!TextUtils.isEmpty(configUrl)) {
      return configUrl + path;
    } else {
      if (isIndonesia()) {
        return recHostRelease + path;
      } else {
        return recHost + path;
      }
    }
  }

  /**
   * Same precedence, keyed by "config_domain_iflow_log" and choosing between the event hosts.
   */
  public static String iflowLogUrl(String path) {
    String configUrl = AppConfig.getConfig("config_domain_iflow_log");
    if (!TextUtils.isEmpty(configUrl)) {
      return configUrl + path;
    } else {
      if (isIndonesia()) {
        return eventHostRelease + path;
      } else {
        return eventHost + path;
      }
    }
  }

  /**
   * Fixed to gcmTokenHost; neither the override nor the country affects it.
   */
  public static String gcmTokenUrl(String path) {
    return gcmTokenHost + path;
  }

  /**
   * Returns false when the country config is null or empty, so a missing value selects the default
   * hosts.
   */
  private static boolean isIndonesia() {
    String country = AppConfig.getConfig("country");
    if (!TextUtils.isEmpty(country) && country.equalsIgnoreCase("ID")) {
      return true;
    }
    return false;
  }
}
