/*
 * Request parameters that fill a fixed set of defaults. For a GET they go into the query string
 * after a global parameter string from UcParams; for a form body, extras and defaults are merged.
 */
package com.uc.tudoo.http;

import com.uc.base.params.UcParams;
import com.uc.tudoo.common.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class CommonParams extends RequestParams {

  /**
   * putDefault drops empty values, so keys given "" here are never stored, and config-backed keys
   * appear only when their lookup is non-empty. "_tm" records the time of this call, not the time
   * of sending.
   */
  public RequestParams withCommonParams() {
    putDefault("app", "vmate_app");
    putDefault("_tm", String.valueOf(System.currentTimeMillis()));
    putDefault("lang", AppConfig.getConfig("uc_lang"));
    putDefault("set_lang", AppConfig.getConfig("uc_lang"));
    putDefault("ver", AppConfig.getConfig("appver"));
    putDefault("sver", "beta");
    putDefault("ct_lang", AppConfig.getConfig("uc_lang"));
    putDefault("entry", "app");
    putDefault("entry1", "");
    putDefault("entry2", "");

    putDefault("appname", "vmate_app");
    putDefault("iflow_login", "0");

    putDefault("at1", "");
    putDefault("at2", "");
    putDefault("at2", "");
    putDefault("login_status", "0");
    putDefault("na", AppConfig.getConfig("country"));
    putDefault("prov", "");
    putDefault("city", "");
    putDefault("isp", "");
    putDefault("adapter", "vmate");

    return this;
  }

  @Override
  public Map<String, String> getParams() {
    Map<String, String> allParams = new HashMap<>();
    allParams.putAll(extraParams);
    // Defaults are copied last, so on a key clash the default overrides the extra.
    allParams.putAll(defaultParams);
    return allParams;
  }

  @Override
  public String appendToUrl(String url) {
    String paramStr = UcParams.buildParamString();
    String url2 = url + "?" + paramStr;

    String queryStr = buildQuery();
    if (queryStr != null && queryStr.length() > 0) {
      // url2 always contains the "?" added above, so the query is always joined with "&".
      if (url2.indexOf("?") == -1) {
        url2 += "?" + queryStr;
      } else {
        url2 += "&" + queryStr;
      }
    }
    return url2;
  }
}
