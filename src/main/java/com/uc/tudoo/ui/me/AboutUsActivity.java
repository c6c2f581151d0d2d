/*
 * Shows the About screen: a transparent title bar with a back button, the version from AppConfig
 * "appver", a background image and two links. The privacy text opens PrivacyActivity, and the
 * website button fires a VIEW intent. onCreate sets the content view before both init methods,
 * since they look up views by id.
 */
package com.uc.tudoo.ui.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.common.BaseActivity;
import com.uc.tudoo.widgets.SimpleTitleBar;

public class AboutUsActivity extends BaseActivity {

    private SimpleTitleBar titleBar;
    private ImageView backgroundImage;
    private View contentContainer;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_us_activity);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        titleBar = (SimpleTitleBar) findViewById(R.id.title_bar);
        // A transparent title bar draws no color of its own over the screen behind it.
        titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        titleBar.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitlte(getString(R.string.settings_about_us));
    }

    private void initViews() {
        contentContainer = findViewById(R.id.about_us_container);
        backgroundImage = (ImageView) findViewById(R.id.about_us_bg);

        versionText = (TextView) findViewById(R.id.appVersion);

        String appVersion = AppConfig.getConfig("appver");

        // Java string concatenation turns a null config value into the text "Ver.null".
        versionText.setText("Ver." + appVersion);

        // Catching OutOfMemoryError means a failed decode of the background leaves the screen
        // without it instead of crashing.
        try {
            backgroundImage.setBackgroundResource(R.drawable.settings_about_us_bg);
        } catch (OutOfMemoryError e) {
        }

        // 隐私
        TextView private1 = (TextView) findViewById(R.id.appPrivacy);
        // The privacy link stays in the app and opens a local activity.
        private1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openPrivacyPage();
            }
        });

        // 应用主页
        Button site = (Button) findViewById(R.id.appWebsite);
        site.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any exception from parsing or starting the intent, such as no app to handle it,
                // is printed, and the tap then does nothing.
                try {
                    Uri u = Uri.parse("");
                    Intent it = new Intent(Intent.ACTION_VIEW, u);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void openPrivacyPage() {
        Intent intent = new Intent(this, PrivacyActivity.class);
        startActivity(intent);
    }

}
