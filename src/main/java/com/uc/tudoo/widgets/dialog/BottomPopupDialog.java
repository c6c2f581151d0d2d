/*
 * Base for dialogs that slide up from the bottom of the screen, with an optional title, a content
 * list filled by the subclass and an optional tail button. The constructor inflates the shared
 * layout, calls inflateContent and then bindActions, and finally installs the content and sizes
 * the window. These hooks run during the superclass constructor, so fields a subclass assigns in
 * its own constructor are not yet set while they execute.
 */
package com.uc.tudoo.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.util.EmptyUtils;

public abstract class BottomPopupDialog extends Dialog {

    protected Context context;
    protected ViewGroup contentView;
    protected TextView titleView;
    protected View titleDivider;
    protected LinearLayout contentList;
    protected View tailDivider;
    protected TextView tailView;

    public BottomPopupDialog(Context context, String title, int resourceId, String tail) {
        super(context, R.style.DialogFullscreen);
        this.context = context;

        contentView = (ViewGroup) View.inflate(getContext(), R.layout.layout_bottom_popup_dialog, null);
        titleView = (TextView) contentView.findViewById(R.id.bottom_popup_dialog_title);
        titleDivider = contentView.findViewById(R.id.diviver1);
        contentList = (LinearLayout) contentView.findViewById(R.id.bottom_popup_dialog_content_list);
        tailDivider = contentView.findViewById(R.id.diviver2);
        tailView = (TextView) contentView.findViewById(R.id.bottom_popup_dialog_tail);

        // An empty title hides both the title and its divider.
        if (!EmptyUtils.isEmpty(title)){
            titleView.setText(title);
        }else{
            titleDivider.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
        // Runs after the title check, so a subclass can still change the visibility of the title
        // views here, as NotInterestedDialog does.
        inflateContent(resourceId);

        if (!EmptyUtils.isEmpty(tail)){
            tailView.setText(tail);
        }else{
            tailView.setVisibility(View.GONE);
        }

        // Called after the tail text is set, so subclasses attach their click handlers to a
        // tailView that is already configured.
        bindActions();

        setContentView(contentView);
        // Window settings follow setContentView: the height wraps the content, and the window is
        // anchored to the bottom and uses the bottom animation style.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.DialogBottomAnim);
    }

    protected abstract void inflateContent(int resId);


    protected abstract void bindActions();
}
