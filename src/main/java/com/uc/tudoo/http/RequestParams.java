/*
 * Holds request parameters in two maps, extras set by callers and defaults filled by subclasses,
 * plus optional JSON or text bodies. Subclasses decide how parameters reach the URL and the form
 * body. buildQuery and cachePath turn the maps into a sorted query string and a cache key.
 */
package com.uc.tudoo.http;

import com.uc.tudoo.util.EmptyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class RequestParams {

  protected Map<String, String> extraParams = new HashMap<>();
  protected Map<String, String> defaultParams = new HashMap<>();
  protected JsonBody jsonBody;
  protected TextBody textBody;

  /**
   * Each factory returns a fresh instance whose defaults are filled at creation time.
   */
  public static RequestParams createSigned() {
    return new SignedParams().withCommonParams();
  }

  public static RequestParams createCommon() {
    return new CommonParams().withCommonParams();
  }

  public static RequestParams createPlain() {
    return new MinimalParams().withCommonParams();
  }

  /**
   * Has no defaults and leaves URLs untouched, so its parameters reach the server only through a
   * POST form body.
   */
  public static RequestParams createRaw() {
    return new RequestParams() {

      @Override
      public Map<String, String> getParams() {
        Map<String, String> allParams = new HashMap<>();
        allParams.putAll(extraParams);
        allParams.putAll(defaultParams);
        return allParams;
      }

      @Override
      public String appendToUrl(String url) {
        return url;
      }
    };
  }

  /**
   * A key or value that EmptyUtils reports empty is silently dropped, so the call neither stores
   * nor clears an entry.
   */
  public void putDefault(String k, String v) {
    if (!EmptyUtils.isEmpty(k) && !EmptyUtils.isEmpty(v)) {
      defaultParams.put(k, v);
    }
  }

  public void putExtra(String k, String v) {
    if (!EmptyUtils.isEmpty(k) && !EmptyUtils.isEmpty(v)) {
      extraParams.put(k, v);
    }
  }

  public void putInt(String k, int v) {
    putExtra(k, String.valueOf(v));
  }

  public void putLong(String k, long v) {
    putExtra(k, String.valueOf(v));
  }

  /**
   * A null object is ignored and leaves any earlier body in place.
   */
  public void setJsonBody(JSONObject jsonObject) {
    if (jsonObject != null) {
      jsonBody = new JsonBody();
      jsonBody.contentType = "application/json; charset=utf-8";
      jsonBody.content = jsonObject.toString();
    }
  }

  public JsonBody getJsonBody() {
    return jsonBody;
  }

  public void setTextBody(String text) {
    if (text != null) {
      textBody = new TextBody();
      textBody.contentType = "text/plain; charset=utf-8";
      textBody.content = text;
    }
  }

  public TextBody getTextBody() {
    return textBody;
  }

  public abstract Map<String, String> getParams();

  public abstract String appendToUrl(String url);

  /**
   * Keys from both maps are sorted and joined as key=value with '&', without URL encoding. For
   * example, extras {b=2} and defaults {a=1} give "a=1&b=2". A key present in both maps is listed
   * twice, each time with the default's value, and both maps empty give "".
   */
  public String buildQuery() {
    String paramStr = "";
    List<String> keys = new ArrayList<>();
    Set<String> keySet1 = extraParams.keySet();
    Set<String> keySet2 = defaultParams.keySet();
    if (EmptyUtils.isEmpty(keySet1) && EmptyUtils.isEmpty(keySet2)) {
      return paramStr;
    }

    for (String key : keySet1) {
      keys.add(key);
    }
    for (String key : keySet2) {
      keys.add(key);
    }
    Map<String, String> allParams = new HashMap<>();
    allParams.putAll(extraParams);
    allParams.putAll(defaultParams);
    Collections.sort(keys);
    paramStr = joinParams(keys, allParams);
    return paramStr;
  }

  public String cachePath(String url) {
    List<String> keys = new ArrayList<>();
    Set<String> keySet1 = extraParams.keySet();
    if (EmptyUtils.isEmpty(keySet1)) {
      return url;
    }
    for (String key : keySet1) {
      keys.add(key);
    }
    String paramStr = joinParams(keys, extraParams);
    return url + File.separator + paramStr;
  }

  private String joinParams(List<String> keys, Map<String, String> paramMap) {
    String pathStr = "";
    if (EmptyUtils.isEmpty(keys)) {
      return pathStr;
    }
    StringBuilder sb = new StringBuilder();
    for (String key : keys) {
      sb.append(key).append("=").append(paramMap.get(key)).append("&");
    }
    // Removes the trailing '&' left by the loop.
    sb.deleteCharAt(sb.length() - 1);
    pathStr = sb.toString();
    return pathStr;
  }

  /**
   * An inner, non-static class, so each instance needs an enclosing RequestParams, which the
   * setters supply.
   */
  public class JsonBody {

    public String contentType;
    public String content;

    public JsonBody() {
    }

  }

  public class TextBody {

    public String contentType;
    public String content;

    public TextBody() {
    }

  }

}
