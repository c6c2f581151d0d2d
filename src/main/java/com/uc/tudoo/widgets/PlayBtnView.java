/*
 * Styles a TextView as a centred play button when it is built, then setArticle builds the
 * accessibility description from the button text and the article's title.
 */
package com.uc.tudoo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.entity.Article;

/**
 * Round play button over a feed row's cover; the row's article titles its content description.
 */
public class PlayBtnView extends TextView {
    public PlayBtnView(Context context) {
        this(context, null);
    }

    public PlayBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        // A background or text already set from XML or a style is kept; the defaults fill in only
        // what is missing.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.widget_play_btn_bg);
        }
        if (getText().length() == 0) {
            setText(R.string.widget_play);
        }
        setTextColor(getResources().getColor(R.color.widget_on_dark_text));
    }

    public void setArticle(Article article) {
        String title = article != null ? article.title : null;
        // A null article or title leaves just the button text; otherwise the title follows a
        // colon, so button text T and title News give "T: News".
        setContentDescription(title == null ? getText() : getText() + ": " + title);
    }
}
