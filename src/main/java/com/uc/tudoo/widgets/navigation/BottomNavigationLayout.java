/*
 * A LinearLayout subclass that keeps a list of TabItem views and a selected index starting at
 * zero; both constructors only pass their arguments to the parent.
 */
package com.uc.tudoo.widgets.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationLayout extends LinearLayout {

    private List<TabItem> tabItems = new ArrayList<>();
    private int selectedIndex = 0;

    public BottomNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
