/*
 * Switches one frame between its declared content children and three generated state views. The
 * constructor builds the loading, empty and error views, all GONE, and adds them as full-size
 * children; showState then walks every child and shows either the one state view or, for the
 * content state, every other child. The state field drives isShowingContent and decides whether a
 * fade runs. Empty and error share one click listener that forwards to the refresh listener, which
 * release clears while also ending any fades.
 */
package com.uc.tudoo.widgets.statelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.ResourceIds;

/**
 * Shows one of four states over the same area: the content (the children declared in the layout),
 * loading, empty or error. A tap on the empty or error view asks the refresh listener to load
 * again. With animation on, each newly shown state fades in.
 */
public class StateLayout extends FrameLayout {

    public interface StateRefreshListener {
        void onRefresh();
    }

    /**
     * Only STATE_CONTENT has no state view; stateView returns null for it, which showState reads
     * as showing the content.
     */
    private static final int STATE_CONTENT = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_ERROR = 3;

    private static final int FADE_DURATION = 300;

    private final View loadingView;
    private final View emptyView;
    private final View errorView;
    /**
     * Starts as content, matching the state views being created GONE.
     */
    private int state = STATE_CONTENT;
    private boolean useAnimation;
    private StateRefreshListener refreshListener;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.StateLayout, defStyleAttr, 0);
        try {
            // Loading gets a progress bar and no image; empty and error get an image only when one
            // is set in XML. Each text falls back to a default string resource.
            loadingView = createStateView(null, textOr(a, ResourceIds.Styleable.StateLayout_loadingText,
                    R.string.widget_state_loading), true);
            emptyView = createStateView(a.getDrawable(ResourceIds.Styleable.StateLayout_emptyImg),
                    textOr(a, ResourceIds.Styleable.StateLayout_emptyText, R.string.widget_state_empty), false);
            errorView = createStateView(a.getDrawable(ResourceIds.Styleable.StateLayout_errorImg),
                    textOr(a, ResourceIds.Styleable.StateLayout_errorText, R.string.widget_state_error), false);
        } finally {
            a.recycle();
        }

        // Reads refreshListener at tap time, not when built, so a listener set later or cleared by
        // release takes effect.
        OnClickListener refreshClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        };
        emptyView.setOnClickListener(refreshClick);
        errorView.setOnClickListener(refreshClick);

        // The state views are added here, before any children from the layout XML, and each one
        // fills the frame.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(loadingView, params);
        addView(emptyView, params);
        addView(errorView, params);
    }

    private CharSequence textOr(TypedArray a, int index, int defaultRes) {
        CharSequence text = a.getText(index);
        // Text from XML wins; an unset attribute gives null and the default resource is used.
        return text != null ? text : getResources().getText(defaultRes);
    }

    private View createStateView(Drawable image, CharSequence text, boolean loading) {
        Context context = getContext();
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        // Created hidden so only the content shows until a show call.
        view.setVisibility(GONE);
        if (loading) {
            view.addView(new ProgressBar(context));
        } else if (image != null) {
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(image);
            view.addView(imageView);
        }
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.widget_state_text));
        // The dimension is already in pixels, so COMPLEX_UNIT_PX stops it being scaled again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.widget_state_text_size));
        int padding = getResources().getDimensionPixelSize(R.dimen.widget_state_padding);
        textView.setPadding(padding, padding, padding, padding);
        view.addView(textView);
        return view;
    }

    public void setRefreshListener(StateRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setUseAnimation(boolean useAnimation) {
        this.useAnimation = useAnimation;
    }

    public void showLoading() {
        showState(STATE_LOADING);
    }

    public void showContent() {
        showState(STATE_CONTENT);
    }

    public void showEmpty() {
        showState(STATE_EMPTY);
    }

    public void showError() {
        showState(STATE_ERROR);
    }

    public boolean isShowingContent() {
        return state == STATE_CONTENT;
    }

    private View stateView(int forState) {
        switch (forState) {
            case STATE_LOADING:
                return loadingView;
            case STATE_EMPTY:
                return emptyView;
            case STATE_ERROR:
                return errorView;
            default:
                return null;
        }
    }

    /**
     * The content is every child that is not one of the three state views.
     */
    private void showState(int newState) {
        // Calling with the current state still resets every child's visibility, which also shows
        // or hides children added since, but runs no fade.
        boolean changed = newState != state;
        state = newState;
        View shown = stateView(newState);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isContent = child != loadingView && child != emptyView && child != errorView;
            boolean visible = child == shown || (shown == null && isContent);
            // A fade runs only for a child turning visible on a real state change with animation
            // on; children that are already visible are not faded again. Example: content to
            // loading fades in only the loading view.
            if (visible && changed && useAnimation && child.getVisibility() != VISIBLE) {
                child.setAlpha(0f);
                child.animate().alpha(1f).setDuration(FADE_DURATION).start();
            }
            // Every other child goes GONE, so state views and content never show together.
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Stops the fades and drops the listener, so nothing calls back into a destroyed screen.
     */
    public void release() {
        refreshListener = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.animate().cancel();
            // Resets alpha so a fade cut off midway does not leave a child partly transparent.
            child.setAlpha(1f);
        }
    }
}
