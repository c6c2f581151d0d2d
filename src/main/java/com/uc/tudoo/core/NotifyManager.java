/*
 * Reflection-based notification registry: register scans a client's public methods for @Subscribe,
 * files the client under each annotated method's event class, and records those methods by name.
 * sendEvent finds the clients filed under an event class and calls dispatch on each, which invokes
 * that client's recorded method whose name equals the event name, passing the arguments. Both maps
 * are static state shared by every caller; CoreManager posts its calls onto the main thread.
 */
package com.uc.tudoo.core;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotifyManager {
    /**
     * Event class to the set of clients registered for it; a client appears once per event class
     * however many methods target it.
     */
    private static Map<Class<?>, Set<Object>> clientsByEvent = new HashMap<Class<?>, Set<Object>>();
    /**
     * Client to its subscribed methods keyed by method name, shared across all event classes that
     * client registered for.
     */
    private static Map<Object, Map<String, ListenerMethod>> methodsByClient =
            new HashMap<Object, Map<String, ListenerMethod>>();
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void clear() {
        clientsByEvent.clear();
        methodsByClient.clear();
    }

    public static void register(Object client) {
        if (client == null) {
            Log.w("NotifyManager", "Don't give me a null client");
            return;
        }

        Class<?> clientClass = client.getClass();
        if (clientClass == null) {
            Log.w("NotifyManager", "Client.getClass() is null");
            return;
        }

        // getMethods returns only public methods, including inherited ones, so non-public
        // annotated methods are never registered.
        Method[] methods = clientClass.getMethods();
        for (Method method : methods) {
            Subscribe subscribleMethod = method.getAnnotation(Subscribe.class);
            if (subscribleMethod != null) {
                Class<?> event = subscribleMethod.eventClass();
                if (event != null) {
                    addClientForEvent(client, event);
                    addMethod(client, method);
                }
            }
        }
    }

    private static void addClientForEvent(Object client, Class<?> event) {
        Set<Object> clientsForEvent = clientsByEvent.get(event);
        if (clientsForEvent == null) {
            clientsForEvent = new HashSet<Object>();
            clientsByEvent.put(event, clientsForEvent);
        }

        clientsForEvent.add(client);
    }

    private static void addMethod(Object client, Method method) {
        Map<String, ListenerMethod> methods = methodsByClient.get(client);
        if (methods == null) {
            methods = new HashMap<String, ListenerMethod>();
            methodsByClient.put(client, methods);
        }

        ListenerMethod listener = new ListenerMethod();
        listener.method = method;
        // Keyed by name only: a second annotated method with the same name replaces the first.
        methods.put(method.getName(), listener);
    }


    public static void unregister(Object client) {
        if (client == null) {
            return;
        }

        // Removes the client from every event set but leaves emptied sets in place.
        for (Set<Object> clients : clientsByEvent.values()) {
            clients.remove(client);
        }
        methodsByClient.remove(client);
    }

    private static class ListenerMethod {
        public Method method;
    }

    /**
     * The method is looked up by name only, not by event class, so a client registered for two
     * event classes can be reached through either one for any of its annotated methods.
     */
    public static void dispatch(final Object client, final String eventName, final Object... parameters) {
        if (client == null) {
            return;
        }
        try {
            Map<String, ListenerMethod> methods = methodsByClient.get(client);
            if (methods == null) {
                return;
            }
            ListenerMethod listenerMethod = methods.get(eventName);
            if (listenerMethod == null) {
                return;
            }
            Method method = listenerMethod.method;
            if (method == null) {
                return;
            }
            if (method.getParameterTypes() == null) {
                Log.e("NotifyManager", "Can't find " + client + " has method param:" +
                        method.getParameterTypes() + " for args[" +
                        parameters.length + "]: " + parameters.toString());
                return;
            }
            // Only the argument count is checked; a one-parameter method given two arguments is
            // logged and skipped, while a type mismatch surfaces as an exception from invoke and
            // is logged by the catch.
            if (method.getParameterTypes().length != parameters.length) {
                Log.e("NotifyManager", "Can't find " + client + " has Method "
                        + eventName + " param number not matched: method(" + method.getParameterTypes().length +
                        "), args(" + parameters.length + ")");
                return;
            }
            method.invoke(client, parameters);
        } catch (Throwable e) {
            Log.e("NotifyManager", "Notify events error class=" +
                    client.getClass() + ",method=" + eventName + ",args=" + parameters, e);
        }
    }

    public static void sendEvent(Class<? extends INotifyClient> eventType, String eventName, Object... parameters) {
        // Null event classes and null or empty event names are ignored without logging.
        if (eventType == null || eventName == null || eventName.length() == 0) {
            return;
        }

        Set<Object> clients = clientsByEvent.get(eventType);
        if (clients == null) {
            return;
        }

        //create new set to avoid emit errors in iterating while unregister happens
        final Set<Object> setClone = new HashSet<Object>(clients);
        for (Object client : setClone) {
            // Each client is dispatched independently; a failing invocation is logged inside
            // dispatch and does not stop the rest.
            dispatch(client, eventName, parameters);
        }
    }

}
