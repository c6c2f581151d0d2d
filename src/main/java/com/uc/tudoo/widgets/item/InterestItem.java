/*
 * Card that lets the user toggle interest tags and submit the choice. initViews wires an
 * InterestAdapter into the TagFlowLayout and sets up the click handlers. setData then supplies the
 * interests, the type and the callback those handlers use. A tag click flips the Interest's
 * isSelected flag and the layout reads it back. The new selected count then enables or disables
 * the done button. Close hides the card and logs the action. Done also logs the list as JSON and
 * submits it.
 */
package com.uc.tudoo.widgets.item;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uc.tudoo.R;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.entity.Interest;
import com.uc.tudoo.ui.home.HomeHelper;
import com.uc.tudoo.ui.home.StringCallback;
import com.uc.tudoo.ui.home.VideoHelper;
import com.uc.tudoo.util.JsonUtils;
import com.uc.tudoo.widgets.flexbox.FlexboxLayout;
import com.uc.tudoo.widgets.flexbox.TagAdapter;
import com.uc.tudoo.widgets.flexbox.TagFlowLayout;
import com.uc.tudoo.widgets.stateview.StateButton;

import java.util.List;

public class InterestItem extends FrameLayout {

    private ImageView closeButton;
    private TagFlowLayout tagLayout;
    private StateButton doneButton;
    private InterestAdapter adapter;
    /**
     * This is the same list the adapter shows. Tag clicks change these objects, so logging and
     * submitting read the toggled flags.
     */
    private List<Interest> interests;
    private int type;
    private VideoHelper.AnimationEndCallback callback;

    public InterestItem(Context context) {
        this(context, null);
    }

    public InterestItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterestItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.video_list_interest, this);
        closeButton = (ImageView) findViewById(R.id.interest_close);
        tagLayout = (TagFlowLayout) findViewById(R.id.interest_container);
        doneButton = (StateButton) findViewById(R.id.interest_done);

        // Starts from a null list, which TagAdapter turns into an empty one, so no tags exist
        // until setData.
        adapter = new InterestAdapter(null, doneButton);
        tagLayout.setAdapter(adapter);
        // Replaces the listener that setAdapter registered. It forwards to the same onDataChanged,
        // so setItems still rebuilds the tags.
        adapter.setOnDataChangedListener(new TagAdapter.OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                tagLayout.onDataChanged();
            }
        });

        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener<Interest>() {
            @Override
            public void onTagClick(ViewGroup parent, View view, Interest item, int position) {
                // The flag must change here, before TagFlowLayout asks isSelected, because that
                // answer updates the selected set and count.
                item.isSelected = !item.isSelected;
                view.setSelected(item.isSelected);
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // type and callback come from setData; before it runs they are 0 and null.
                VideoHelper.hideWithCallback(InterestItem.this, type, callback);
                Analytics.getInstance().log("choose_interest", "action", "close");
            }
        });

        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoHelper.hideWithCallback(InterestItem.this, type, callback);
                // The whole list is logged, unselected entries included, each with its flag.
                Analytics.getInstance().log("choose_interest", "action", "done", "interest_list", JsonUtils.toJson(interests));
                // The result string is ignored.
                HomeHelper.submitInterests(interests, new StringCallback() {
                    @Override
                    public void onResult(String s) {
                    }
                });
            }
        });
    }

    public void setData(List<Interest> interestList, int type, VideoHelper.AnimationEndCallback callback) {
        this.interests = interestList;
        this.type = type;
        this.callback = callback;
        // Triggers a rebuild: one getView per interest, then onSelectedCountChanged with the
        // preselected count, which sets the done button's state.
        adapter.setItems(interests);
    }

    private static class InterestAdapter extends TagAdapter<Interest> {

        private StateButton doneButton;

        public InterestAdapter(List<Interest> datas, StateButton doneButton) {
            super(datas);
            this.doneButton = doneButton;
        }

        /**
         * The cast of convertView holds because every child of the layout comes from this method.
         * Each call restyles the button fully, so a reused button shows only the new interest.
         */
        @Override
        public View getView(ViewGroup parent, View convertView, int position, Interest interest) {
            StateButton button;
            final Context context = parent.getContext();
            if (convertView == null)
                button = new StateButton(context);
            else
                button = (StateButton) convertView;

            button.setText(interest.name);
            button.setGravity(Gravity.CENTER);
            // getDimension already gives pixels, so the size is set in pixel units to avoid
            // scaling it twice.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.general_text_size_16sp));
            button.setSingleLine(true);
            button.setRound(true);
            button.setNormalStrokeWidth((int) context.getResources().getDimension(R.dimen.general_size_1dp));
            button.setNormalStrokeColor(context.getResources().getColor(R.color.stroke_color));

            final int text_1_color = context.getResources().getColor(R.color.tv_text_color_1);
            final int white_color = context.getResources().getColor(R.color.white);
            button.setNormalTextColor(text_1_color);

            button.setSelectedTextColor(white_color);
            button.setPressedTextColor(white_color);

            final int select_color = context.getResources().getColor(R.color.select_color);
            button.setNormalBackgroundColor(white_color);
            button.setSelectedBackgroundColor(select_color);
            button.setPressedBackgroundColor(select_color);

            button.setRadius(context.getResources().getDimension(R.dimen.general_size_16dp));

            int padding = (int) context.getResources().getDimension(R.dimen.general_size_12dp);
            button.setPadding(padding, 0, padding, 0);

            // Width wraps the text, height is a fixed dimension, and only the top and bottom
            // margins are set.
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) context.getResources().getDimension(R.dimen.general_size_32dp));
            params.topMargin = params.bottomMargin = (int) context.getResources().getDimension(R.dimen.general_size_6dp);
            button.setLayoutParams(params);

            // Both states are set explicitly because a reused button may keep the previous item's
            // state.
            if (interest.isSelected) {
                button.setSelected(true);
            } else {
                button.setSelected(false);
            }
            return button;
        }

        @Override
        public boolean isSelected(Interest interest, int position) {
            // A null interest counts as unselected.
            return interest == null ? false : interest.isSelected;
        }

        @Override
        public void onSelectedCountChanged(int count) {
            // The done button is enabled only while at least one tag is selected; a count of 0
            // disables it.
            if (count > 0) {
                doneButton.setEnabled(true);
            } else {
                doneButton.setEnabled(false);
            }
        }
    }
}
