package com.uc.tudoo.entity;

/**
 * Where the inline player sits on screen: its window location and size, and the home tab strip's
 * window location and height, so the pager can leave touches on the player alone.
 */
public class VideoLayoutModel {
    public int[] location;
    public int width;
    public int height;
    public int[] tabLoc;
    public int tabHeight;
}
