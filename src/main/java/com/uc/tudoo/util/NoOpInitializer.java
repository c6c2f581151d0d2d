package com.uc.tudoo.util;

import android.app.Application;

import okhttp3.OkHttpClient;

/**
 * Hooks for optional tooling (e.g. a debugging bridge for the app and its HTTP client) that do
 * nothing in this build.
 */
public class NoOpInitializer {

    public static void init(Application application) {
    }

    public static void init(OkHttpClient.Builder builder) {
    }
}
