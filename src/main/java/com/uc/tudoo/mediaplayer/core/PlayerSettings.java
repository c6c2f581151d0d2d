package com.uc.tudoo.mediaplayer.core;

/**
 * The preload switches: resolving a YouTube id to its stream and handing that stream to the
 * engine's preloader. Both are on.
 */
public class PlayerSettings {

    private static PlayerSettings instance;

    private final boolean sourceParseEnabled = true;
    private final boolean videoPreloadEnabled = true;

    public static synchronized PlayerSettings getInstance() {
        if (instance == null) {
            instance = new PlayerSettings();
        }
        return instance;
    }

    private PlayerSettings() {
    }

    public boolean isSourceParseEnabled() {
        return sourceParseEnabled;
    }

    public boolean isVideoPreloadEnabled() {
        return videoPreloadEnabled;
    }
}
