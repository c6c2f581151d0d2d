/*
 * A bottom popup whose content is a single switch bound to the stored auto play setting, and whose
 * tail button just closes the dialog. Both hooks run inside the BottomPopupDialog constructor, so
 * the stored setting is read once, when the dialog is built.
 */
package com.uc.tudoo.widgets.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.uc.tudoo.R;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.PageTypes;
import com.uc.tudoo.widgets.SwitchButton;

public class AutoPlayDialog extends BottomPopupDialog {

    public AutoPlayDialog(Context context, String title, int resourceId, String tail) {
        super(context, title, resourceId, tail);
    }

    @Override
    protected void inflateContent(int resId) {
        View view = LayoutInflater.from(getContext()).inflate(resId, contentList, false);

        SwitchButton switchButton = (SwitchButton) view.findViewById(R.id.video_detail_auto_switcher);
        // The stored value defaults to true, so a user who has never toggled it sees the switch
        // on.
        switchButton.setChecked(AppConfig.getBoolean("video_detail_auto_play", true));
        // Each change is saved at once and logged with the scene and an on or off value. There is
        // no separate confirm step.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.setBoolean("video_detail_auto_play", isChecked);
                if (isChecked) {
                    Analytics.getInstance().log("change_autoplay", "scene", PageTypes.Page.video_detail, "switch", "on");

                } else {
                    Analytics.getInstance().log("change_autoplay", "scene", PageTypes.Page.video_detail, "switch", "off");
                }
            }
        });
        contentList.addView(view);
    }

    @Override
    protected void bindActions() {
        tailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

    }

}
