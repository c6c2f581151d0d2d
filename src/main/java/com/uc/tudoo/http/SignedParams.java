/*
 * Common defaults extended with a per-instance uuid, a global parameter map and selected config
 * values, all sent in the query string. getParams adds an MD5 sign computed over the sorted query.
 */
package com.uc.tudoo.http;

import com.uc.base.params.UcParams;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.util.Md5Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignedParams extends CommonParams {

  @Override
  public RequestParams withCommonParams() {
    super.withCommonParams();
    putDefault("uuid", String.valueOf(UUID.randomUUID()));

    Map<String, String> ucParams = UcParams.getParamMap();
    // putAll bypasses putDefault's empty check and overwrites any default with the same key.
    defaultParams.putAll(ucParams);

    putConfigParams("clientid", "appver", "network_type",
        "appid", "country", "osver", "language");

    return this;
  }

  private void putConfigParams(String... keys) {
    for (String key : keys) {
      String value = AppConfig.getConfig(key);
      if (value != null) {
        putDefault(key, value);
      }
    }
  }

  @Override
  public String appendToUrl(String url) {
    // The query includes "sign" only if getParams ran earlier on this instance, since only
    // getParams stores it in defaultParams.
    String queryStr = buildQuery();
    if (queryStr != null && queryStr.length() > 0) {
      if (url.indexOf("?") == -1) {
        url += "?" + queryStr;
      } else {
        url += "&" + queryStr;
      }
    }
    return url;
  }

  @Override
  public Map<String, String> getParams() {
    //先删除旧的sign
    if (defaultParams.containsKey("sign")) {
      // The old sign is removed first so it is not part of the string being signed.
      defaultParams.remove("sign");
    }
    //计算新的sign
    String sign = computeSign();
    defaultParams.put("sign", sign);
    Map<String, String> allParams = new HashMap<>();
    allParams.putAll(extraParams);
    allParams.putAll(defaultParams);
    return allParams;
  }

  private String computeSign() {
    // Hashes the sorted query followed by '&' and a fixed suffix.
    String queryStr = buildQuery() + "&" + "YOUR_SIGN_SECRET";
    return Md5Utils.md5(queryStr);
  }
}
