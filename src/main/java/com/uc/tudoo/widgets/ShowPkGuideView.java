package com.uc.tudoo.widgets;

import android.content.Context;

import com.uc.tudoo.R;

/**
 * First-run overlay for the PK tab; it works like the home guide with its own hint.
 */
public class ShowPkGuideView extends ShowHomeGuideView {

    public ShowPkGuideView(Context context) {
        super(context, R.string.widget_guide_pk);
    }
}
