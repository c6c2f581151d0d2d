// Stand-in for the maker's security guard SDK (com.alibaba.wireless.security.open.SecurityGuardManager:
// native, device- and server-bound ciphers). Its native part is not here, so it encrypts nothing:
// initializeAsync reports failure to every registered finish listener on the main thread, and the
// cipher component is refused with a SecException.
package com.alibaba.wireless.security.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.wireless.security.open.initialize.IInitializeComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;

import java.util.ArrayList;
import java.util.List;

public class SecurityGuardManager {

    /** Error code of the stand-in: the native guard is not loaded. */
    private static final int ERROR_NOT_LOADED = 1;

    private static final Initializer initializer = new Initializer();
    private static SecurityGuardManager instance;

    private static class Initializer implements IInitializeComponent {

        private final List<IInitFinishListener> listeners = new ArrayList<IInitFinishListener>();

        @Override
        public synchronized void registerInitFinishListener(IInitFinishListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void initializeAsync(Context context) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    List<IInitFinishListener> copy;
                    synchronized (Initializer.this) {
                        copy = new ArrayList<IInitFinishListener>(listeners);
                    }
                    for (IInitFinishListener listener : copy) {
                        listener.onError();
                    }
                }
            });
        }
    }

    public static IInitializeComponent getInitializer() {
        return initializer;
    }

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityGuardManager();
        }
        return instance;
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() throws SecException {
        throw new SecException("security guard not loaded", ERROR_NOT_LOADED);
    }
}
