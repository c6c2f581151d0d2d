/*
 * Row view that shows a history entry's start date above a pk history view. Every constructor
 * reaches the three-argument one, which pads the sides, inflates the row layout into itself and
 * looks up both children. bind then fills them from a VideoPk.
 */
package com.uc.tudoo.widgets.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.entity.VideoPk;
import com.uc.tudoo.widgets.VideoHistoryPkView;

public class HistoryPkItem extends RelativeLayout {
    private TextView dateView;
    private VideoHistoryPkView pkView;
    private VideoPk pk;

    public HistoryPkItem(Context context) {
        this(context, null);
    }

    public HistoryPkItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistoryPkItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // getDimension returns pixels as a float, and the cast drops the fraction.
        final int dimension = (int) getResources().getDimension(R.dimen.general_size_12dp);
        setPadding(dimension, 0, dimension, 0);

        // Passing this as the root attaches the inflated views as children, so the findViewById
        // calls below find them.
        inflate(context, R.layout.pk_video_history_list_item, this);
        dateView = (TextView) findViewById(R.id.tv_history_pk_date);
        pkView = (VideoHistoryPkView) findViewById(R.id.view_history_pk);
    }

    public void bind(VideoPk pk, String refer) {
        this.pk = pk;
        // pk must not be null, but a null start date shows as empty text.
        dateView.setText(pk.mStrStartDate != null ? pk.mStrStartDate : "");
        pkView.bindData(pk, refer);
    }
}
