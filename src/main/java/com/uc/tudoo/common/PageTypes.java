/*
 * Page identifiers as lowercase constants, so name() returns each one exactly as written, for
 * example cp_detail.
 */
package com.uc.tudoo.common;

public class PageTypes {

    /**
     * Nested, so callers refer to constants as PageTypes.Page.home and so on.
     */
    public enum Page {
        me,
        home,
        follow,
        cp_recommend,
        cp_following,
        cp_following_avatar,
        cp_category,
        cp_detail,
        cp_card,
        video_detail,
        video_recommend,
        video_favorite,
        video_history,
        video_card,
        fullscreen,
        setting,
        push,
        share_install,
        private_jump,
        fb_applink,
        video_pk,
        video_pk_history,
        video_pk_play;
    }

}
