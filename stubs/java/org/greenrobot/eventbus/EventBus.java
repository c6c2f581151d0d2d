/*
 * Stand-in for greenrobot EventBus as the app calls it, with both names: getDefault()/a(),
 * register/a(Object), unregister/b(Object), post/c(Object). A subscriber's @Subscribe methods are
 * found by reflection (its class and superclasses); an event goes to every method whose parameter
 * type it is an instance of, at once for POSTING and on the main looper for MAIN (at once when
 * posted there). Like the library, register refuses a subscriber that has no @Subscribe method.
 */
package org.greenrobot.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class EventBus {

    private static final String TAG = "EventBus";
    private static EventBus defaultInstance;

    private final Map<Object, List<Method>> subscribers = new IdentityHashMap<Object, List<Method>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized EventBus getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new EventBus();
        }
        return defaultInstance;
    }

    /** getDefault */
    public static EventBus a() {
        return getDefault();
    }

    public void register(Object subscriber) {
        List<Method> methods = new ArrayList<Method>();
        for (Class<?> c = subscriber.getClass(); c != null && !c.getName().startsWith("java.")
                && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && Modifier.isPublic(method.getModifiers())
                        && method.getParameterTypes().length == 1) {
                    methods.add(method);
                }
            }
        }
        if (methods.isEmpty()) {
            throw new RuntimeException("Subscriber " + subscriber.getClass()
                    + " and its super classes have no public methods with the @Subscribe annotation");
        }
        synchronized (subscribers) {
            subscribers.put(subscriber, methods);
        }
    }

    /** register */
    public void a(Object subscriber) {
        register(subscriber);
    }

    public void unregister(Object subscriber) {
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    /** unregister */
    public void b(Object subscriber) {
        unregister(subscriber);
    }

    public void post(Object event) {
        List<Map.Entry<Object, List<Method>>> entries;
        synchronized (subscribers) {
            entries = new ArrayList<Map.Entry<Object, List<Method>>>(subscribers.entrySet());
        }
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (Map.Entry<Object, List<Method>> entry : entries) {
            for (Method method : entry.getValue()) {
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                if (method.getAnnotation(Subscribe.class).threadMode() == ThreadMode.MAIN && !onMain) {
                    final Object subscriber = entry.getKey();
                    final Method target = method;
                    final Object posted = event;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            invoke(subscriber, target, posted);
                        }
                    });
                } else {
                    invoke(entry.getKey(), method, event);
                }
            }
        }
    }

    /** post */
    public void c(Object event) {
        post(event);
    }

    private void invoke(Object subscriber, Method method, Object event) {
        synchronized (subscribers) {
            if (!subscribers.containsKey(subscriber)) {
                return;
            }
        }
        try {
            method.setAccessible(true);
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Could not dispatch event: " + event.getClass() + " to subscribing class "
                    + subscriber.getClass(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
