/*
 * On the first launch after install, reads the "share" channel value embedded in the APK and opens
 * the shared video or cp page it names. The value has the form subject_id. The first_install
 * marker is written before any parsing, so the check happens only once even if nothing matches.
 */
package com.uc.tudoo.boot;

import android.content.Context;
import android.text.TextUtils;

import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.common.PageTypes;
import com.uc.tudoo.util.ChannelUtils;

/**
 * 通过网页分享,安装后直接到相关内容
 */
public class InstallReferrer {


    private Context context;


    public InstallReferrer(Context context) {
        this.context = context;
    }


    public void checkReferrer() {
        // The marker holds the app version at first run; an empty value means it was never
        // recorded.
        boolean isNew = TextUtils.isEmpty(AppConfig.getConfig("first_install"));
        if (isNew) {
            AppConfig.setConfig("first_install", AppConfig.getConfig("appver"));
            String shareRefer = ChannelUtils.getChannelFromApk(context, "share");

            if (!TextUtils.isEmpty(shareRefer)) {
                String[] splits = shareRefer.split("_");
                if (splits != null && splits.length >= 2) {
                    String subJect = splits[0];
                    // Taking everything after the first underscore keeps ids that contain
                    // underscores. For example, "video_ab_12" gives subject "video" and id
                    // "ab_12". "video_" splits to a single element and is skipped.
                    String subId = shareRefer.substring(splits[0].length() + 1);

                    if ("video".equals(subJect)) {
                        Navigator.openVideoDetailByItemId(context, subId, PageTypes.Page.share_install.toString());
                    } else if ("cp".equals(subJect)) {
                        Navigator.openCpDetail(context, subId, PageTypes.Page.share_install.toString());
                    }

                    // Logged for any subject that passes the split check, including ones that open
                    // nothing.
                    Analytics.getInstance().log("share_install", "type", subJect, "info", subId);
                }
            }

        }
    }

}
