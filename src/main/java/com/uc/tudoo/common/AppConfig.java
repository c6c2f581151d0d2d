/*
 * Holds app-wide configuration as string key/value pairs, split between a persisted store and an
 * in-memory map. Keys listed in CONFIG_KEYS are read and written through PreferenceUtils,
 * "network_type" is computed on each read, and every other key lives in the singleton AppConfig
 * itself, which is a HashMap. init fills values in three steps: app identity and language/country
 * values, device identifiers, then storage directory paths, creating those directories on disk.
 * The static typed getters and setters store ints, longs and booleans as strings on top of
 * getConfig and setConfig.
 */
package com.uc.tudoo.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.uc.base.params.CountryNames;
import com.uc.tudoo.boot.LocaleHelper;
import com.uc.tudoo.util.AppUtils;
import com.uc.tudoo.util.NetworkUtils;
import com.uc.tudoo.util.PreferenceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * The singleton instance doubles as the in-memory store: getConfig and setConfig fall back to its
 * get and put for keys outside CONFIG_KEYS, and init puts path and device values into it directly.
 */
public class AppConfig extends HashMap<String, String> {
    /**
     * Created lazily by getInstance, and stays null until the first getConfig, setConfig or
     * getInstance call.
     */
    private static AppConfig instance;

    /**
     * Taken from BaseApplication when the instance is constructed, so the application context must
     * already be available before the first getInstance call.
     */
    private Context context = BaseApplication.getAppContext();

    /**
     * Keys that are persisted in preferences instead of the in-memory map.
     */
    private static final String[] CONFIG_KEYS = new String[]{
            "utdid",
            "clientid",
            "appcreatever",
            "applastver",
            "appminver",
            "language",                                    // app language in APP
            "LanguageUser",
            "update_auto",
            "update_time",
            "video_yt_intercept_request",
            "VIDEO_YT_CACHE_DATE",
            "VIDEO_YT_CONTINUOUS_FAILED_COUNT",
            "uc_lang",
            "interest_choose",
            "video_detail_auto_play",
            "uc_ds",
            "uc_cc",
            "config_preload",
            "app_open_count",
            "first_install",
            "show_home_guide",
            "show_pk_guide",
            "rating_open_count",
            "rating_show_count",
            "rating_ver",
            "app_scan",
            "so_download_start",
            "guide_player",
            "app_shortcut_mark",
    };

    /**
     * Only constructs the object; the app, device and path values are absent until init runs.
     */
    public static AppConfig getInstance() {
        if (instance == null) instance = new AppConfig();
        return instance;
    }

    /**
     * putAppInfo runs first so persisted values such as clientid and language exist before the
     * device and path values are added.
     */
    public void init() {
        putAppInfo();
        putDeviceInfo();
        putPathConfig();
    }

    /**
     * put app info,
     */
    private void putAppInfo() {
        // clientid is in CONFIG_KEYS, so the UUID is stored in preferences and generated only when
        // none is stored yet.
        String clientId = getConfig("clientid");
        if (TextUtils.isEmpty(clientId)) {
            String uuid = UUID.randomUUID().toString();
            setConfig("clientid", uuid);
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            put("appver", packageInfo.versionName);
        }catch (Exception e){
            // Any failure reading package info falls back to a fixed version string, so "appver"
            // is always set.
            put("appver", "1.01");
            e.printStackTrace();
        }

        // The asset text is trimmed, so a trailing newline in appid.txt does not end up in the id;
        // an empty result yields the fixed default.
        String appId = AppUtils.readAssetText(context,"appid.txt");
        if (!TextUtils.isEmpty(appId)){
            put("appid", appId.trim());
        }else {
            put("appid", "com.uc.tudoo.app.website");
        }

        // A user-chosen language wins over the system one; for example LanguageUser "hi" stores
        // "hi" in the persisted "language" key whatever the device locale is.
        String LanguageUser = getConfig("LanguageUser");
        if (TextUtils.isEmpty(LanguageUser)) {
            setConfig("language", Locale.getDefault().getLanguage());
        } else {
            setConfig("language", LanguageUser);
        }

        // "country" is not in CONFIG_KEYS, so it is held only in memory and recomputed on every
        // init.
        setConfig("country", getCountryCode(context));
        String lang = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(lang)) {
            if (lang.toLowerCase().equals(LocaleHelper.Language.in.toString())) {
                setConfig("uc_lang", LocaleHelper.Language.in.getCode());
            } else {
                setConfig("uc_lang", LocaleHelper.Language.en.getCode());
            }
        } else {
            setConfig("uc_lang", LocaleHelper.Language.en.getCode());
        }

        setConfig("uc_lang", LocaleHelper.Language.en.getCode());
        // uc_cc goes to preferences while uc_cp stays in memory; the pair is "ID" and "cc:ID;na:"
        // plus the CountryNames name when uc_lang equals Language.in's code, otherwise "IN" with
        // the same layout.
        if (getConfig("uc_lang").equals(LocaleHelper.Language.in.getCode())) {
            setConfig("uc_cc", "ID");
            setConfig("uc_cp", "cc:ID;na:" + CountryNames.getName("ID"));
        } else {
            setConfig("uc_cc", "IN");
            setConfig("uc_cp", "cc:IN;na:" + CountryNames.getName("IN"));
        }

    }

    /**
     * Tries the SIM country, then the network country, then the default locale's country,
     * upper-casing the first non-empty one; for example SIM "" and network "in" give "IN". Returns
     * "" when all are empty or a lookup throws first.
     */
    private  String getCountryCode(Context context) {
        String countryCode = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = tm.getSimCountryIso();
            if (!TextUtils.isEmpty(countryCodeValue)){
                countryCode = countryCodeValue.toUpperCase();
            }else {
                countryCodeValue = tm.getNetworkCountryIso();
                if (!TextUtils.isEmpty(countryCodeValue)) {
                    countryCode = countryCodeValue.toUpperCase();
                }else {
                    countryCodeValue = Locale.getDefault().getCountry();
                    if (!TextUtils.isEmpty(countryCodeValue)) {
                        countryCode = countryCodeValue.toUpperCase();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryCode;
    }

    private void putDeviceInfo() {
        try {
            // SDK level as a decimal string, for example 28 becomes "28".
            put("osver", Integer.toString(android.os.Build.VERSION.SDK_INT));

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // If either TelephonyManager call throws, the catch skips the rest of this block, so
            // imei and/or imsi stay unset while osver is kept.
            put("imei", tm.getDeviceId());
            put("imsi", tm.getSubscriberId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts empty so "mac_address" is always put, even when the lookup throws or no Wi-Fi
        // network info exists.
        String macAddr = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                macAddr = wifiManager.getConnectionInfo().getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        put("mac_address", macAddr);
    }

    private void putPathConfig() {
        String pathRootParent;
        // With external storage mounted the root sits under the external storage directory,
        // otherwise under the app's internal files directory; for example parent "/sdcard" gives
        // root "/sdcard/Tudoo/".
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            pathRootParent = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            pathRootParent = context.getFilesDir().getAbsolutePath();
        }
        String pathRoot = pathRootParent + File.separator + "Tudoo" + File.separator;
        File pathRootFile = new File(pathRoot);
        if (!pathRootFile.exists()) {
            pathRootFile.mkdirs();
        }

        String pathConfig = pathRoot + "config" + File.separator;
        String pathCache = pathRoot + "cache" + File.separator;
        String pathLog = pathRoot + "log" + File.separator;
        // Every path ends with the separator, so callers can append a file name directly.
        String pathDownloaderSo = pathRoot + "downloader" + File.separator + "so" + File.separator;
        put("gPathConfig", pathConfig);
        put("gPathCache", pathCache);
        put("gPathLog", pathLog);
        put("gPathDownloaderSo", pathDownloaderSo);

        String[] pathKeys = new String[]{"gPathConfig", "gPathCache", "gPathLog", "gPathDownloaderSo"};

        // create path
        for (String pathKey : pathKeys) {
            // mkdirs also creates missing parents, so the nested downloader/so path needs no
            // separate step for downloader.
            String path = get(pathKey);
            File pathFile = new File(path);
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
        }
    }

    /**
     * Lookup order: "network_type" is computed live from NetworkUtils, CONFIG_KEYS entries are
     * read from preferences with a null default, and anything else comes from the singleton map,
     * which returns null for unknown keys.
     */
    public static String getConfig(String key) {
        if ("network_type".equals(key)) {
            return new NetworkUtils(BaseApplication.getAppContext()).getNetworkType();
        }
        // Linear scan over CONFIG_KEYS on every call; matching is exact and case-sensitive.
        for (String configKey : CONFIG_KEYS) {
            if (configKey.equals(key)) {
                return PreferenceUtils.getString(key, null);
            }
        }
        return AppConfig.getInstance().get(key);
    }

    /**
     * Mirrors getConfig's routing, except that "network_type" has no special case here and goes
     * into the map, where getConfig never reads it.
     */
    public static void setConfig(String key, String value) {
        for (String configKey : CONFIG_KEYS) {
            if (configKey.equals(key)) {
                PreferenceUtils.putString(key, value);
                return;
            }
        }
        AppConfig.getInstance().put(key, value);
    }

    /**
     * 获取key的int值
     *
     * @return key没有对应值时，返回-1
     */
    static public int getInt(String key) {
        // A stored value that is not a valid int makes parseInt throw NumberFormatException to the
        // caller; a stored "-1" also returns -1, the same as an absent key.
        String ret = getConfig(key);
        return ret == null ? -1 : Integer.parseInt(ret);
    }

    /**
     * 获取key的long值
     *
     * @return key没有对应值时，返回-1
     */
    static public long getLong(String key) {
        // Same rules as getInt: null gives -1 and non-numeric text throws NumberFormatException.
        String ret = getConfig(key);
        return ret == null ? -1 : Long.parseLong(ret);
    }

    static public void setInt(String key, int value) {
        setConfig(key, String.valueOf(value));
    }

    static public void setLong(String key, long value) {
        setConfig(key, String.valueOf(value));
    }

    /**
     * 获取key的boolean值
     *
     * @param defaultValue 没值时，使用的默认值
     */
    static public boolean getBoolean(String key, boolean defaultValue) {
        String ret = getConfig(key);
        // Only "yes" in any letter case counts as true, so setBoolean's "no" and any other text
        // read as false; the default applies only when no value exists.
        return ret == null ? defaultValue : ret.equalsIgnoreCase("yes");
    }

    static public void setBoolean(String key, boolean value) {
        setConfig(key, value ? "yes" : "no");
    }
}
