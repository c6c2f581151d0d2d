/*
 * Builds a query string of device and app parameters. A fixed string of two-letter keys is split
 * into keys, and each key is resolved to a value taken from app config, the device model, a
 * constant, or an encoded or encrypted device identifier. The pairs are then joined as
 * "&key=value". buildParamString prefixes the result with "uc_param_str=" and the key string
 * itself, while getParamMap returns the same resolved values as a map. The isFull flag gates
 * several keys, and bEncoder controls percent-encoding of the cp value. The ds value is computed
 * once from the device id, then cached in AppConfig under "uc_ds".
 */
package com.uc.base.params;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.uc.M9Secure;
import com.uc.base.params.codec.RsaEncryptor;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.common.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UcParams {
    public static String buildParamString() {
        // The marker is prepended here, so the indexOf below finds it at 0 and the whole string
        // goes on to parsing.
        String fixParamKeyString = "uc_param_str=" + getParamKeyString();
        int iIndexOfParam = fixParamKeyString.indexOf("uc_param_str=");
        if (iIndexOfParam < 0) {
            return null;
        }
        // The result has the form "uc_param_str=<keys>&bi=&bm=...", with isFull and encoding both
        // on. A key whose value resolves empty still appears as "&key=".
        return fixParamKeyString + buildParamsFromString(fixParamKeyString.substring(iIndexOfParam), true, true);
    }

    /**
     * Returns "" rather than null for empty input, unparseable keys or an empty result, so callers
     * can concatenate without a null check.
     */
    private static String buildParamsFromString(String param, boolean isFull, boolean bEncoder) {
        if (TextUtils.isEmpty(param)) {
            return "";
        }
        ArrayList<String> paramsArr = parseParamKeys(param);
        if (paramsArr == null || paramsArr.size() == 0) {
            return "";
        }
        String paramsString = buildParamsFromList(paramsArr, isFull, bEncoder);
        if (TextUtils.isEmpty(paramsString)) {
            return "";
        }
        return paramsString;
    }

    private static String buildParamsFromList(List<String> paramKeys, boolean isFull, boolean bEncoder) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : paramKeys) {
            // A key of ef, in any case, is sent under the longer name efhi, which
            // resolveParamValue answers with the RSA-encrypted IMEI.
            if (key.equalsIgnoreCase("ef")) {
                key = "efhi";
            }
            // Skips a key already emitted, so a repeated pair yields one parameter. The search
            // includes '&' and '=' so a key's letters inside an earlier value do not count as a
            // match.
            if (stringBuilder.indexOf("&" + key + "=") < 0) {
                stringBuilder.append(buildParam(key, isFull, bEncoder));
            }
        }
        return stringBuilder.toString();
    }

    private static String buildParam(String key, boolean isFull, boolean bEncoder) {
        return "&" + key + "=" + resolveParamValue(key, isFull, bEncoder);
    }

    /**
     * Maps one key to its value through an if-else chain where only the first matching branch
     * runs. Unknown keys, dn, and keys gated by isFull when isFull is false all end with null and
     * so return "". Some keys compare ignoring case, while pf, pr, la, bt, bm, pv, ss, nw and si
     * compare exactly, so "PF" yields "".
     */
    private static String resolveParamValue(String key, boolean isFull, boolean bEncoder) {
        String value = null;
        if (!"dn".equalsIgnoreCase(key)) {
            if (key.equalsIgnoreCase("fr")) {
                value = "android";
            } else if (isFull && key.equalsIgnoreCase("bi")) {
                value = null;
            } else if (key.equalsIgnoreCase("ve")) {
                value = AppConfig.getConfig("appver");
            } else if (isFull && key.equalsIgnoreCase("cp")) {
                // cp is read from config "uc_cp" and, when bEncoder is set, percent-encoded with
                // ':' and ';' kept literal.
                value = encodeParamValue(AppConfig.getConfig("uc_cp"), bEncoder);
            } else if (key.equalsIgnoreCase("mi")) {
                try {
                    // If encoding throws, value stays null and the key is sent with an empty
                    // value.
                    value = URLEncoder.encode(Build.MODEL, "UTF8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (key.equalsIgnoreCase("nt")) {
                value = AppConfig.getConfig("network_type");
            } else if (isFull && key.equalsIgnoreCase("li")) {
                value = null;
            } else if (isFull && key.equalsIgnoreCase("gi")) {
                value = null;
            } else if (isFull && key.equalsIgnoreCase("wi")) {
                value = null;
            } else if (isFull && key.equalsIgnoreCase("ei")) {
                String tmp = AppConfig.getConfig("imei");
                if (!TextUtils.isEmpty(tmp)) {
                    // ei sends M9Secure.b of the IMEI, or an empty value when config holds no
                    // IMEI.
                    value = M9Secure.b(tmp);
                } else {
                    value = "";
                }
            } else if (key.equalsIgnoreCase("efhi")) {
                String imei = AppConfig.getConfig("imei");
                if (!TextUtils.isEmpty(imei)) {
                    String encrpt = RsaEncryptor.encrypt(imei);
                    try {
                        // The Base64 text from RsaEncryptor can contain '+', '/' and '=', so it is
                        // URL-encoded. If encryption failed, the empty string encodes to empty.
                        value = URLEncoder.encode(encrpt, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return "";
                    }
                } else {
                    value = "";
                }
            } else if (key.equalsIgnoreCase("ch")) {
                value = AppConfig.getConfig("appid");
            } else if (key.equalsIgnoreCase("sv")) {
                value = "beta";
            } else if ("ds".equalsIgnoreCase(key) || (isFull && key.equalsIgnoreCase("ni"))) {
                value = AppConfig.getConfig("uc_ds");
                if (TextUtils.isEmpty(value)) {
                    // On first use the value is derived from the device id and stored back, so
                    // later calls and both keys reuse it without recomputing.
                    String tmp = com.deviceid.core.DeviceIdHelper.getDeviceId(BaseApplication.getAppContext());
                    if (!TextUtils.isEmpty(tmp)) {
                        value = M9Secure.b(tmp);
                        AppConfig.setConfig("uc_ds", value);
                    } else {
                        value = "";
                    }
                }
            } else if ("ud".equalsIgnoreCase(key)) {
                value = null;
            } else if ("pf".equals(key)) {
                value = "199";
            } else if ("pr".equals(key)) {
                value = "Tudoo";
            } else if ("la".equals(key)) {
                value = AppConfig.getConfig("language");
            } else if ("bt".equals(key) || "bm".equals(key)) {
                value = null;
            } else if ("pv".equals(key)) {
                value = "3.1";
            } else if ("ss".equals(key)) {
                // Joins the two config values as width x height, so 1080 and 1920 give
                // "1080x1920".
                value = AppConfig.getConfig("screen_width") + "x" + AppConfig.getConfig("screen_height");
            } else if ("nw".equals(key)) {
                value = null;
            } else if (isFull && "si".equals(key)) {
                if (!TextUtils.isEmpty(AppConfig.getConfig("imsi"))) {
                    value = M9Secure.b(AppConfig.getConfig("imsi"));
                } else {
                    value = "";
                }
            } else if (isFull && "ls".equalsIgnoreCase(key)) {
                value = null;
            } else if (isFull && "gs".equalsIgnoreCase(key)) {
                value = null;
            } else if (isFull && "fi".equalsIgnoreCase(key)) {
                value = null;
            } else if (isFull && "sn".equalsIgnoreCase(key)) {
                value = null;
            } else if ("dd".equalsIgnoreCase(key)) {
                value = null;
            }
        }
        // Collapses null and empty to "", so buildParam never writes the text "null".
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }

    /**
     * Returns the input unchanged when empty or when encoding is off. Uri.encode escapes ':' and
     * ';' as %3A and %3B, and the replaceAll calls turn those back into literal characters.
     */
    private static String encodeParamValue(String value, boolean bEncoder) {
        if (TextUtils.isEmpty(value) || !bEncoder) {
            return value;
        }
        return Uri.encode(value).replaceAll("%3A", ":").replaceAll("%3B", ";");
    }

    /**
     * Finds the marker, skips it plus the one character after it (the '='), and keeps the text up
     * to the first '&'. For "uc_param_str=bicp&x=1" the kept text is "bicp", giving [bi, cp],
     * while an odd length such as "bic" returns null.
     */
    private static ArrayList<String> parseParamKeys(String param) {
        if (TextUtils.isEmpty(param)) {
            return null;
        }
        int paramIndex = param.indexOf("uc_param_str".toLowerCase());
        if (paramIndex < 0) {
            return null;
        }

        String str = param.substring("uc_param_str".length() + paramIndex + 1);
        // A '&' at position 0 is not treated as a terminator, because the check is > 0.
        if (str.indexOf("&") > 0) {
            str = str.substring(0, str.indexOf("&"));
        }

        int strLen = str.length();
        if (strLen % 2 != 0) {
            return null;
        }

        ArrayList<String> resultList = new ArrayList<String>();
        for (int i = 0; i < strLen / 2; i++) {
            String key = str.substring(i * 2, i * 2 + 2);
            resultList.add(key);
        }
        return resultList;
    }

    // two-letter parameter keys, concatenated
    private static String getParamKeyString() {
        // The length is even, 60 characters making 30 keys, which both splitters require.
        return "bibmbtchcpcudidneifrgijblalimininwntospfpiprpvsissstvewisvds";
    }

    /**
     * Resolves every key with isFull and encoding on into a HashMap, plus the raw key string under
     * "uc_param_str". Keys whose value is empty map to "". Unlike buildParamString, it neither
     * renames ef nor skips duplicates, and it returns null when the key string cannot be split.
     */
    public static Map<String, String> getParamMap() {
        Map<String, String> paramMap = new HashMap<String, String>();
        String paramKeyString = getParamKeyString();
        paramMap.put("uc_param_str", paramKeyString);
        ArrayList<String> keyPairs = splitKeyPairs(paramKeyString);
        if (keyPairs == null || keyPairs.size() == 0) {
            paramMap = null;
        } else {
            for (String key : keyPairs) {
                String value = resolveParamValue(key,  true, true);
                paramMap.put(key, value);
            }
        }
        return paramMap;
    }

    /**
     * Cuts an even-length string into consecutive two-character keys, so "bicp" gives [bi, cp].
     * Empty or odd-length input gives null.
     */
    private static ArrayList<String> splitKeyPairs(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        int strLen = str.length();
        if (strLen % 2 != 0) {
            return null;
        }

        ArrayList<String> resultList = new ArrayList<String>();
        for (int i = 0; i < strLen / 2; i++) {
            String key = str.substring(i * 2, i * 2 + 2);
            resultList.add(key);
        }
        return resultList;
    }
}
