/*
 * Exposes whether a video layout is turned on and the VideoLayoutModel that describes it.
 */
package com.uc.tudoo.ui.home;

import com.uc.tudoo.entity.VideoLayoutModel;

public interface LayoutModelProvider {
    boolean isLayoutEnabled();

    VideoLayoutModel getLayoutModel();
}
