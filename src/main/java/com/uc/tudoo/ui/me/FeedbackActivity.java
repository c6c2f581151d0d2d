/*
 * Collects user feedback. The user picks a type in a radio group, writes a description and may add
 * contact details. The submit button in the title bar becomes clickable only when a type is
 * checked and the trimmed description is non-empty, and this is rechecked on every type change and
 * description edit. Submitting hides the keyboard, logs type, description and contact through
 * Analytics, and shows a confirm dialog whose dismissal finishes the activity. updateSubmitButton
 * needs both init methods to have run, because it reads the button and both inputs.
 */
package com.uc.tudoo.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.uc.tudoo.R;
import com.uc.tudoo.boot.Navigator;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.BaseActivity;
import com.uc.tudoo.util.EmptyUtils;
import com.uc.tudoo.util.KeyboardUtils;
import com.uc.tudoo.widgets.SimpleTitleBar;

public class FeedbackActivity extends BaseActivity {

    /**
     * Holds the activity itself and is cast back to Activity for hideKeyboard.
     */
    private Context context;

    private SimpleTitleBar titleBar;
    private Button submitButton;

    private RadioGroup typeGroup;
    private EditText descriptionInput;
    private EditText contactInput;

    private View feedbackLinkContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);

        context = FeedbackActivity.this;

        initTitleBar();
        initInputs();
        updateSubmitButton();
    }

    private void initTitleBar() {
        titleBar = (SimpleTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard((Activity) context);
                finish();
            }
        });
        titleBar.setTitlte(getString(R.string.me_page_feedback));
        // The submit button lives in the layout placed on the right of the title bar, so
        // setRightLayout must run before the lookup through titleBar.
        titleBar.setRightLayout(R.layout.feedback_title_right);

        submitButton = (Button) titleBar.findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard((Activity) context);

                // Any checked id other than the suggestion button is reported as "Problem".
                final String type = typeGroup.getCheckedRadioButtonId() == R.id.feedback_type_suggestion
                        ? "Suggestion" : "Problem";
                final String description = descriptionInput.getText().toString().trim();
                final String contact = contactInput.getText().toString().trim();

                // Fields go to Analytics as key/value pairs in the order type, description,
                // contact.
                Analytics.getInstance().log("feedback", "type", type, "description", description, "contact", contact);

                // Finishing in the dismiss listener closes the screen however the dialog is left.
                tracker.showConfirmDialog(getString(R.string.settings_feedback_submit_title),
                        getString(R.string.settings_feedback_submit_content),
                        getString(R.string.settings_feedback_submit_tail),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
            }
        });
    }

    private void initInputs() {
        typeGroup = (RadioGroup) findViewById(R.id.feedback_type);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateSubmitButton();
            }
        });

        descriptionInput = (EditText) findViewById(R.id.feedback_description);
        contactInput = (EditText) findViewById(R.id.feedback_contact);

        // Only afterTextChanged does work. The contact field has no watcher because it does not
        // affect whether submit is allowed.
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });

        feedbackLinkContainer = findViewById(R.id.feedback_fb_link_container);
        feedbackLinkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link row hands off to Navigator with this activity as the context.
                Navigator.openFacebookGroup(context);
            }
        });
    }

    /**
     * Both disabled cases use the same greyed drawable and non-clickable state. Example: a type is
     * checked but the description is "   ", which trims to empty, so the button stays disabled.
     * getCheckedRadioButtonId returns -1 when nothing is checked.
     */
    private void updateSubmitButton() {
        if (typeGroup.getCheckedRadioButtonId() < 0) {
            submitButton.setBackgroundResource(R.drawable.btn_feedback_submit_nono);
            submitButton.setClickable(false);
            return;
        }

        String description = descriptionInput.getText().toString().trim();
        if (EmptyUtils.isEmpty(description)) {
            submitButton.setBackgroundResource(R.drawable.btn_feedback_submit_nono);
            submitButton.setClickable(false);
        } else {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.btn_feedback_submit_selector);
        }
    }

}
