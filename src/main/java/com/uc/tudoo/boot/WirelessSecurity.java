/*
 * Keeps a single instance of a wrapper around the SecurityGuardManager library. The constructor
 * registers itself as the init-finish listener and starts asynchronous initialization. onSuccess
 * and onError set the initialized flag and post onStart or onStop to the registered observers
 * through AppGlobals.post. encryptToBase64 works only after a successful init: it encrypts UTF-8
 * bytes with the static data encrypt component, which is fetched lazily under lock, puts a 2-byte
 * key id in front, and Base64-encodes the result without line wraps. Failures are logged to
 * Analytics under "wireless_bgd".
 */
package com.uc.tudoo.boot;

import android.database.Observable;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.initialize.IInitializeComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.uc.tudoo.R;
import com.uc.tudoo.callback.Listener;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.AppGlobals;
import com.uc.tudoo.common.BaseApplication;
import com.uc.tudoo.mediaplayer.util.LogUtil;

import java.io.UnsupportedEncodingException;

public class WirelessSecurity extends Observable<Listener> implements IInitializeComponent.IInitFinishListener {
    /**
     * Volatile so the double-checked lazy fetch in getEncryptComponent publishes it safely across
     * threads.
     */
    private volatile IStaticDataEncryptComponent encryptComponent;
    /**
     * encryptToBase64 returns null while this is false, including before the async init finishes.
     */
    private volatile boolean initialized = false;

    private final Object lock = new Object();
    private String charsetName = "utf-8";
    /**
     * Passed as a string to the encrypt component and also written as the 2-byte prefix of each
     * result.
     */
    private static int appKeyId = 17003;

    private final String keyAlias = "1dc6";
    private int resourceId = R.drawable.yw_1222_1dc6;

    private static volatile WirelessSecurity instance = null;

    private WirelessSecurity() {
        try {
            appKeyId = 17003;
            IInitializeComponent initializeComponent = SecurityGuardManager.getInitializer();
            //初始化完成回调侦听;
            initializeComponent.registerInitFinishListener(this);
            //异步初始化;
            initializeComponent.initializeAsync(BaseApplication.getAppContext());
        } catch (SecException e) {
            e.printStackTrace();
            Analytics.getInstance().log("wireless_bgd", "init", "SecExceptionCode=" + e.getErrorCode());
        }
    }

    /**
     * The first call starts the asynchronous init, so callers must wait for the listener callbacks
     * before encrypting.
     */
    public static WirelessSecurity getInstance() {
        if (instance == null) {
            synchronized (WirelessSecurity.class) {
                if(instance == null) {
                    instance = new WirelessSecurity();
                }
            }
        }

        return instance;
    }

    /**
     * Returns null if the manager is null or throws SecException; callers in this class reach it
     * only inside a catch-all.
     */
    private IStaticDataEncryptComponent getEncryptComponent() {
        try {
            if (encryptComponent == null) {
                synchronized (lock) {
                    if (encryptComponent == null) {
                        SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(BaseApplication.getAppContext());
                        if (securityGuardManager != null) {
                            encryptComponent = securityGuardManager.getStaticDataEncryptComp();
                        }
                    }
                }
            }
        } catch (SecException e) {
            e.printStackTrace();
            Analytics.getInstance().log("wireless_bgd", "componentInit", "SecExceptionCode=" + e.getErrorCode());
        }

        return encryptComponent;
    }


    /**
     * The flag is set before the notification is posted, so encryption works even before the
     * listeners run.
     */
    public void onSuccess() {
        try {
            LogUtil.logDebug("WirelessSecurityManager", "无线保镖初始化成功");
            initialized = true;
            AppGlobals.post(new Runnable() {
                @Override
                public void run() {
                    notifyInitSuccess();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onError() {
        LogUtil.logDebug("WirelessSecurityManager", "无线保镖初始化失败");

        initialized = false;

        AppGlobals.post(new Runnable() {
            @Override
            public void run() {
                notifyInitFailure();
            }
        });

        Analytics.getInstance().log("wireless_bgd", "init", "loadError");
    }

    /**
     * Returns null when not initialized, when UTF-8 encoding fails, or when encryption gives no
     * result.
     */
    public String encryptToBase64(String content) {
        LogUtil.logDebug("WirelessSecurityManager", "isLoaded=" + initialized);
        String base64Value = null;
        if (initialized) {
            try {
                byte[] result = encryptBytes(String.valueOf(appKeyId), content.getBytes(charsetName));
                if (result != null) {
                    base64Value = android.util.Base64.encodeToString(result, android.util.Base64.NO_WRAP);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return base64Value;
    }

    /**
     * Output is the 2-byte key prefix followed by the ciphertext; empty or null input gives just
     * the prefix, and an empty cipher result gives null.
     */
    private byte[] encryptBytes(String appkey, byte[] bArrValue) {
        byte[] resultBuffer = null;

        try {
            String _appkey = appkey;
            byte[] bArrKey = intToBytes(Integer.parseInt(_appkey));
            if (bArrValue != null && bArrValue.length != 0) {
                int len = 16;
                byte[] result = getEncryptComponent().staticBinarySafeEncryptNoB64(len, appkey, bArrValue, keyAlias);

                if (result == null || result.length == 0) {
                    Analytics.getInstance().log("wireless_bgd", "encrypt", "0");
                    return null;
                }

                resultBuffer = concatBytes(bArrKey, result);
            } else
                resultBuffer = concatBytes(bArrKey, null);
        } catch (SecException e) {
            e.printStackTrace();
            Analytics.getInstance().log("wireless_bgd", "encrypt", "SecExceptionCode=" + e.getErrorCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultBuffer;
    }

    /**
     * Keeps only the low 16 bits, high byte first: 300 becomes {0x01, 0x2C}, and higher bits are
     * dropped.
     */
    private byte[] intToBytes(int i) {
        byte[] bArr = new byte[2];
        bArr[1] = (byte) (i & 0xFF);
        bArr[0] = (byte) (i >> 8 & 0xFF);
        return bArr;
    }

    /**
     * A null or empty second array gives a copy of the first alone.
     */
    private byte[] concatBytes(byte[] first, byte[] second) {
        byte[] result;

        if (second != null && second.length != 0) {
            result = new byte[first.length + second.length];
            System.arraycopy(first, 0, result, 0, first.length);
            System.arraycopy(second, 0, result, first.length, second.length);
        } else {
            result = new byte[first.length];
            System.arraycopy(first, 0, result, 0, first.length);
        }

        return result;
    }

    /**
     * Holds the observer list lock while each listener's onStart runs, so listeners must not
     * register or unregister from inside the callback.
     */
    public void notifyInitSuccess() {
        synchronized (mObservers) {
            for (Listener l : mObservers) {
                l.onStart();
            }
        }
    }

    public void notifyInitFailure() {
        synchronized (mObservers) {
            for (Listener l : mObservers) {
                l.onStop();
            }
        }
    }
}
