/*
 * A FrameLayout tab that inflates an icon-and-title layout into itself and then lets callers set
 * the icon, title, text colour list and text size, and switch a selected look on and off. Both
 * constructors call initView first, so the image and title views exist before any setter runs.
 * setTabItemSelected sets the selected state on both child views and bolds the title, so the
 * colour and drawable state lists react to the same flag.
 */
package com.uc.tudoo.widgets.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.tudoo.R;

public class TabItem extends FrameLayout {

    private ImageView imageView;
    private TextView titleView;

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setImgResId(int imgId) {
        imageView.setImageResource(imgId);
    }

    public void setTvColorId(int colorId) {
        // A colour state list, unlike a single colour, lets the title change colour when
        // setTabItemSelected marks it selected.
        titleView.setTextColor(getResources().getColorStateList(colorId));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    public void setTextSize(int resId) {
        // getDimension already returns pixels for the current density, so the size is applied as
        // raw pixels to avoid scaling it a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(resId));
    }

    private void initView(Context context) {
        inflate(context, R.layout.bottom_nav_item_layout, this);
        imageView = (ImageView) findViewById(R.id.img_bottom);
        titleView = (TextView) findViewById(R.id.tv_bottom);
        // Only the bottom padding is replaced; the other three sides keep whatever the attributes
        // or style gave.
        int paddingBottom = (int) getResources().getDimension(R.dimen.general_size_5dp);
        setPadding(getPaddingLeft(), getPaddingTop(),
                getPaddingRight(), paddingBottom);
    }

    public void setTabItemSelected(boolean selected) {
        titleView.setSelected(selected);
        imageView.setSelected(selected);
        // Fake bold thickens the strokes of the current typeface rather than switching to a bold
        // font.
        titleView.getPaint().setFakeBoldText(selected);
    }
}
