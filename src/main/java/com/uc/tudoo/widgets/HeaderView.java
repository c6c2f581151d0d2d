/*
 * Builds a title bar with a back icon at the left and a title centred across the whole bar;
 * callers set the title text through setTitle and the back handler through setBackClickListener.
 */
package com.uc.tudoo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.tudoo.R;

public class HeaderView extends RelativeLayout {
    private ImageView backIcon;
    private TextView titleView;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        backIcon = new ImageView(context);
        backIcon.setImageResource(R.drawable.icon_back);
        backIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // 40dp wide and as tall as the bar; with no horizontal rule it sits at the left edge.
        RelativeLayout.LayoutParams layoutParams = new LayoutParams((int)getResources().getDimension(R.dimen.general_size_40dp), LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(backIcon, layoutParams);

        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.tv_text_color_1));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.header_view_title_textsize));
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred in the parent rather than in the space beside the icon, so a long title can
        // overlap the icon.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(titleView, layoutParams);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Only the icon gets the listener, so taps elsewhere on the bar don't reach it.
     */
    public void setBackClickListener(View.OnClickListener clickListener) {
        backIcon.setOnClickListener(clickListener);
    }
}
