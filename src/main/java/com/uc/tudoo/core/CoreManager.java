/*
 * Service locator for ICore implementations, plus a way to post notifications onto the main
 * thread. init must run first: it creates the main-thread Handler and maps each core interface to
 * its implementation class. getCore looks up that mapping, instantiates the implementation by
 * reflection on first request, and caches it per interface so later calls return the same object.
 * notifyClient and notifyObject hand events to NotifyManager from the main looper.
 */
package com.uc.tudoo.core;

import android.os.Handler;
import android.os.Looper;

import com.uc.base.push.event.PushMessageHandler;
import com.uc.base.push.event.PushMessageHandlerImpl;
import com.uc.tudoo.core.log.LogReporter;
import com.uc.tudoo.core.log.PersistentLogReporter;
import com.uc.tudoo.core.video.VideoDataRepository;
import com.uc.tudoo.core.video.VideoStore;
import com.uc.tudoo.util.log.Logger;

import java.util.HashMap;

public class CoreManager {
    /**
     * Created in init; notifyClient and notifyObject dereference it, so calling them before init
     * throws NullPointerException.
     */
    private static Handler mainHandler;

    /**
     * 所有ICore实例
     */
    private static final HashMap<Class<? extends ICore>, ICore> coreInstances = new HashMap<>();
    /**
     * 所有注册的实现类, 接口类->实现类
     */
    private static final HashMap<Class<? extends ICore>, Class<? extends ICore>> coreClasses = new HashMap<>();

    public static void init() {
        mainHandler = new Handler(Looper.getMainLooper());
        //注册实现类
        registerCore(VideoStore.class, VideoDataRepository.class);
        registerCore(LogReporter.class, PersistentLogReporter.class);
        registerCore(PushMessageHandler.class, PushMessageHandlerImpl.class);
    }

    /**
     * Drops both mappings and cached instances; getCore then returns null for every interface
     * until registerCore or init runs again.
     */
    public static void clear() {
        coreClasses.clear();
        coreInstances.clear();
    }

    /**
     * Posts rather than calls, so NotifyManager state is touched on the main thread and delivery
     * happens after the current caller returns.
     */
    public static void notifyClient(final Class<? extends INotifyClient> eventClass, final String eventName,
                                    final Object... args) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NotifyManager.sendEvent(eventClass, eventName, args);
            }
        });
    }

    public static void notifyObject(final Object target, final String eventName, final Object... args) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NotifyManager.dispatch(target, eventName, args);
            }
        });
    }

    public static <T extends ICore> T getCore(Class<T> coreClass) {
        T ret = null;
        try {
            if (coreClass == null) {
                return null;
            }

            // Instances are cached under the requested class, not under the implementation class.
            ret = (T) coreInstances.get(coreClass);
            if (ret == null) {
                Class<? extends ICore> impl = coreClasses.get(coreClass);
                if (impl == null) {
                    //抛出runtime exception，需要调用者遵守接口规范
                    if (coreClass.isInterface()) {
                        throw new IllegalArgumentException("No registered core class for: " + coreClass.getName());
                    } else {
                        throw new IllegalArgumentException("Not interface core class for: " + coreClass.getName());
                    }
                }

                // Needs an accessible no-argument constructor; the IllegalArgumentException above
                // and any construction failure are caught below, logged, and turned into a null
                // result.
                ret = (T) impl.newInstance();
                if (ret != null) {
                    coreInstances.put(coreClass, ret);
                }
            }
        } catch (Throwable ex) {
            Logger.error("CoreManager", "getCore() failed for: " + coreClass.getName(), ex);
            ret = null;
        }
        return ret;
    }

    /**
     * 根据接口类，注册实现类
     */
    public static void registerCore(Class<? extends ICore> interfaceClass, Class<? extends ICore> coreClass) {
        // Null arguments are ignored; registering an interface again replaces its implementation
        // class, but an already cached instance keeps being returned.
        if (interfaceClass != null && coreClass != null) {
            coreClasses.put(interfaceClass, coreClass);
        }
    }
}
