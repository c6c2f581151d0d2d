/*
 * Shows a daily head-to-head between a blue and a red video: it loads today's match and the
 * previous one from the server, and lets the user play either video or vote for one side. loadData
 * fills todayPk and lastPk, and showTodayPk and updateVoteState turn those fields into titles,
 * counts, icons and horizontal offsets for the two vote layouts. Vote and cancel taps go through
 * handleVoteClick, which chooses between a refusal, a cancel request and a vote request. Their
 * success callbacks change the counts and voted flags on todayPk in place, then animate the
 * layouts toward the state that updateVoteState draws. Tapping a thumbnail or play button opens
 * one shared play view, whose own vote taps come back through the same handler, and a daily ticker
 * reloads both matches while the fragment is added.
 */
package com.uc.tudoo.ui.pk;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.uc.tudoo.R;
import com.uc.tudoo.boot.DailyTicker;
import com.uc.tudoo.common.BaseFragment;
import com.uc.tudoo.common.EventBuilder;
import com.uc.tudoo.common.PageTypes;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.entity.VideoPk;
import com.uc.tudoo.util.AnimationUtils2;
import com.uc.tudoo.util.FormatUtils;
import com.uc.tudoo.util.ImageLoaderHelper;
import com.uc.tudoo.util.log.Logger;
import com.uc.tudoo.mediaplayer.player2.SingletonPlayerManager;
import com.uc.tudoo.mediaplayer.util.MediaFileUtil;
import com.uc.tudoo.mediaplayer.util.SystemUtil;
import com.uc.tudoo.mediaplayer.util.ToastUtil;
import com.uc.tudoo.ui.home.VideoHelper;
import com.uc.tudoo.widgets.VideoHistoryPkView;
import com.uc.tudoo.widgets.VideoPkPlayView;
import com.uc.tudoo.widgets.VideoPkVoteCountLayout;

/**
 * Video Pk entrance fragment
 */
public class TodayPkFragment extends BaseFragment {
    private static final String TAG = TodayPkFragment.class.getSimpleName();

    /**
     * Listener for fragment related event.
     */
    public interface OnPlayViewListener {
        /**
         * Handle play view voted clicking event.
         * 
         * @param view The view clicked.
         * @param videoOrFriendId The video id.
         * @param voteType Vote type, it could be "blue" or "red".
         */
        void onPlayViewClick(View view, String videoOrFriendId, String voteType);
    }

    public static TodayPkFragment newInstance() {
        return new TodayPkFragment();
    }

    /**
     * Scene value sent with this page's tracking events and passed to the history view.
     * handleVoteClick and its callees take a scene argument instead, so votes made inside the play
     * view report the play page.
     */
    private String scene = PageTypes.Page.video_pk.toString();

    /** Today's Pk */
    private VideoPk todayPk;
    /** The last Pk */
    private VideoPk lastPk;

    /**
     * Created on the first thumbnail tap and reused for every later one. It is null until then,
     * which the lifecycle callbacks and the vote callbacks check before using it.
     */
    private VideoPkPlayView playView;
    /**
     * Half the screen width minus an 8dp margin, computed in onViewCreated. Added to voteShift and
     * unit16dp, it gives each vote layout's width.
     */
    private int baseOffset;
    /**
     * Horizontal slide of a vote layout, three times unit10dp. With no vote, both layouts sit one
     * shift outward. The voted side moves in to zero shift and the other side moves out to two
     * shifts, each on top of the unit16dp offset.
     */
    private int voteShift;
    private int unit10dp;
    /**
     * Pixel size of the 16dp dimension, read once in onViewCreated. It is the base outward offset
     * of both vote layouts in every vote state.
     */
    private int unit16dp;
    private TextView enterText;
    private ImageView enterImage;
    private TextView titleText;

    private ImageView blueImage;
    private ImageView redImage;
    private ImageView bluePlayButton;
    private ImageView blueBg;
    private ImageView redBg;
    private ImageView redPlayButton;
    private TextView blueTitle;
    private TextView redTitle;

    /**
     * Parents of the count layouts. A successful vote adds a new count layout to each parent and
     * removes the old one when its animation ends.
     */
    private FrameLayout blueVoteParent;
    private FrameLayout redVoteParent;

    /**
     * Current count layouts. vote replaces them with copies when its sequence ends, so code must
     * read these fields each time and not keep older references.
     */
    private VideoPkVoteCountLayout blueVoteCount;
    private VideoPkVoteCountLayout redVoteCount;
    private ImageView blueVoteButton;
    private ImageView redVoteButton;
    private FrameLayout blueLayout;
    private FrameLayout redLayout;
    /**
     * Borders shown only while neither side is voted; updateVoteState hides them once either flag
     * is set.
     */
    private ImageView blueBorder;
    private ImageView redBorder;
    /**
     * Icons marking the voted and the disabled side. Their visibility and image are set by
     * updateVoteState, and their offsets are moved by the vote and cancel animations.
     */
    private ImageView blueVotedIcon;
    private ImageView redVotedIcon;

    /**
     * Shows the previous match once its data arrives; see showLastPk.
     */
    private VideoHistoryPkView historyView;

    /**
     * One event builder shared by every tracking call in this fragment; each call sets a name and
     * parameters, then sends.
     */
    private EventBuilder tracker2 = EventBuilder.create();

    /**
     * Receives taps on the history entry. It is set from outside through setHistoryListener and
     * may be null.
     */
    private VideoPkFragment.ShowHistoryListener historyListener;

    /**
     * Reloads both matches on each daily tick. enterImage is non-null once onViewCreated has run,
     * so the check keeps loadData from filling views that were never looked up.
     */
    private DailyTicker.TickListener refreshListener = new DailyTicker.TickListener() {
        @Override
        public void onTick() {
            if (enterImage != null && isAdded()) {
                loadData();
            }
        }
    };

    /**
     * Tracks the tap and hands it to historyListener. It is attached to both the history image and
     * the history text, so they behave alike.
     */
    private View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Track
            tracker2.setName("pk_history").addParam("scene", scene).send();

            // Nothing beyond tracking happens while no history listener is set.
            if (historyListener != null) {
                historyListener.onShowHistory();
            }
        }
    };

    /**
     * Receives vote taps from inside the play view. fromPkFragment is false, so no bounce runs on
     * the play view's control, and the scene reported is the play page rather than this one.
     */
    private OnPlayViewListener playViewListener = new OnPlayViewListener() {
        @Override
        public void onPlayViewClick(View view, String videoOrFriendId, String voteType) {
            handleVoteClick(false, view, videoOrFriendId, voteType, PageTypes.Page.video_pk_play.toString());
        }
    };

    // ----------------------------------------------------------------------------
    // LIFECYCLE MANAGEMENT
    // ----------------------------------------------------------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Tells the player manager about a return to portrait, but only while the play view is
        // attached and showing and the manager reports screen type 0. Landscape and other
        // orientations change nothing here.
        super.onConfigurationChanged(newConfig);
        if (playView != null && playView.getParent() != null && playView.isShowing()) {
            final boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            if (!isLandscape && isPortrait) {
                if (SingletonPlayerManager.getInstance().getScreenType() == 0) {
                    SingletonPlayerManager.getInstance().onConfigurationChanged2Portrait();
                }
            }
        }
    }

    /**
     * Inflates without attaching to container, as a fragment's root view must be; the framework
     * adds it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pk_video_today_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pick the views.
        historyView = (VideoHistoryPkView) view.findViewById(R.id.vhpkv_today_pk_last);
        enterText = (TextView) view.findViewById(R.id.tv_today_pk_enter);
        titleText = (TextView) view.findViewById(R.id.tv_today_pk_title);
        enterImage = (ImageView) view.findViewById(R.id.img_today_pk_enter);
        blueImage = (ImageView) view.findViewById(R.id.img_today_pk_blue);
        redImage = (ImageView) view.findViewById(R.id.img_today_pk_red);
        bluePlayButton = (ImageView) view.findViewById(R.id.img_today_pk_blue_play);
        redPlayButton = (ImageView) view.findViewById(R.id.img_today_pk_red_play);
        redTitle = (TextView) view.findViewById(R.id.tv_today_pk_red_title);
        blueTitle = (TextView) view.findViewById(R.id.tv_today_pk_blue_title);
        blueVoteParent = (FrameLayout) view.findViewById(R.id.vpc_today_pk_vote_blue_parent);
        redVoteParent = (FrameLayout) view.findViewById(R.id.vpc_today_pk_vote_red_parent);
        blueVoteCount = (VideoPkVoteCountLayout) view.findViewById(R.id.vpc_today_pk_vote_blue);
        redVoteCount = (VideoPkVoteCountLayout) view.findViewById(R.id.vpc_today_pk_vote_red);
        blueVoteButton = (ImageView) view.findViewById(R.id.img_today_pk_vote_blue);
        redVoteButton = (ImageView) view.findViewById(R.id.img_today_pk_vote_red);
        blueVotedIcon = (ImageView) view.findViewById(R.id.img_today_pk_voted_blue);
        redVotedIcon = (ImageView) view.findViewById(R.id.img_today_pk_voted_red);
        blueBg = (ImageView) view.findViewById(R.id.bg_today_pk_vote_blue);
        redBg = (ImageView) view.findViewById(R.id.bg_today_pk_vote_red);
        blueBorder = (ImageView) view.findViewById(R.id.bg_today_pk_vote_blue_border);
        redBorder = (ImageView) view.findViewById(R.id.bg_today_pk_vote_red_border);
        blueLayout = (FrameLayout) view.findViewById(R.id.bg_today_pk_vote_blue_layout);
        redLayout = (FrameLayout) view.findViewById(R.id.bg_today_pk_vote_red_layout);

        // Sizes both thumbnails to the height returned for a 16:9 frame. Existing layout params
        // keep their width and margins and only get the new height. A view without params gets new
        // ones that fill the width with an 8dp left margin.
        int height = MediaFileUtil.getSixteenNineHeight(getContext());
        int h8dp = (int) getResources().getDimension(R.dimen.general_size_8dp);
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) blueImage.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.leftMargin = h8dp;
        }
        params.height = height;
        blueImage.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) redImage.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.leftMargin = h8dp;
        }
        params.height = height;
        redImage.setLayoutParams(params);

        // Worked example on a 1080px wide screen at density 3: unit16dp is 48, unit10dp is 30,
        // margin is 24, baseOffset is 1080 / 2 - 24 = 516 and voteShift is 90.
        unit16dp = (int) getResources().getDimension(R.dimen.general_size_16dp);
        unit10dp = (int) getResources().getDimension(R.dimen.general_size_10dp);
        int margin = (int) getResources().getDimension(R.dimen.general_size_8dp);
        baseOffset = SystemUtil.getScreenWidth(getContext()) / 2 - margin;
        voteShift = unit10dp * 3;

        // Each vote layout is baseOffset + voteShift + unit16dp wide and 40dp high. With the
        // numbers above that is 516 + 90 + 48 = 654 by 120 px, the blue one pinned left and the
        // red one pinned right.
        setViewSize(blueLayout, baseOffset + voteShift + unit16dp, unit10dp * 4, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setViewSize(redLayout, baseOffset + voteShift + unit16dp, unit10dp * 4, Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // Starts both layouts at the neutral offsets, -(90 + 48) = -138 and +138 px in the
        // example. These are the same values updateVoteState sets when neither side is voted.
        ViewHelper.setTranslationX(blueLayout, -(voteShift + unit16dp));
        ViewHelper.setTranslationX(redLayout, voteShift + unit16dp);

        // Set listeners
        enterImage.setOnClickListener(historyClickListener);
        enterText.setOnClickListener(historyClickListener);
        // A thumbnail tap does nothing until todayPk has loaded and has a video id for that side.
        // The shown drawable and a bitmap of it are passed so the play view can animate out of the
        // thumbnail.
        blueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (todayPk != null && !TextUtils.isEmpty(todayPk.mBlueYouTuBeId)) {
                    Drawable drawable = blueImage.getDrawable();
                    Bitmap captureImage = captureBitmap(blueImage);

                    // Blue passes 2.3f and red passes 1f as the last argument; the play buttons
                    // below pass the same values for their side.
                    showPkPlayView(drawable, captureImage, blueImage, todayPk.mBlueVideoTitle, todayPk.mBlueYouTuBeId, todayPk.mBlueVideoId, todayPk.mBlueVote, "blue", 2.3f);
                }
            }
        });
        redImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (todayPk != null && !TextUtils.isEmpty(todayPk.mRedYouTuBeId)) {
                    Drawable drawable = redImage.getDrawable();
                    Bitmap captureImage = captureBitmap(redImage);

                    showPkPlayView(drawable, captureImage, redImage, todayPk.mRedVideoTitle, todayPk.mRedYouTuBeId, todayPk.mRedVideoId, todayPk.mRedVote, "red", 1f);
                }
            }
        });
        // The play buttons repeat the thumbnail taps exactly, capturing the thumbnail image rather
        // than the button.
        bluePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (todayPk != null && !TextUtils.isEmpty(todayPk.mBlueYouTuBeId)) {
                    Drawable drawable = blueImage.getDrawable();
                    Bitmap captureImage = captureBitmap(blueImage);

                    showPkPlayView(drawable, captureImage, blueImage, todayPk.mBlueVideoTitle, todayPk.mBlueYouTuBeId, todayPk.mBlueVideoId, todayPk.mBlueVote, "blue", 2.3f);
                }
            }
        });
        redPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (todayPk != null && !TextUtils.isEmpty(todayPk.mRedYouTuBeId)) {
                    Drawable drawable = redImage.getDrawable();
                    Bitmap captureImage = captureBitmap(redImage);

                    showPkPlayView(drawable, captureImage, redImage, todayPk.mRedVideoTitle, todayPk.mRedYouTuBeId, todayPk.mRedVideoId, todayPk.mRedVote, "red", 1f);
                }
            }
        });
        // Vote buttons pass fromPkFragment true, so handleVoteClick animates the button itself.
        // The null check ignores taps before todayPk has loaded.
        blueVoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blue vote button
                if (todayPk != null) {
                    handleVoteClick(true, blueVoteButton, todayPk.mBlueVideoId, "blue", scene);
                }
            }
        });
        redVoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Red vote button
                if (todayPk != null) {
                    handleVoteClick(true, redVoteButton, todayPk.mRedVideoId, "red", scene);
                }
            }
        });
        // A tap anywhere on a vote layout acts like its vote button. The button, not the layout,
        // is the view that gets animated and disabled during the request.
        blueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blue vote button
                if (todayPk != null) {
                    handleVoteClick(true, blueVoteButton, todayPk.mBlueVideoId, "blue", scene);
                }
            }
        });
        redLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Red vote button
                if (todayPk != null) {
                    handleVoteClick(true, redVoteButton, todayPk.mRedVideoId, "red", scene);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First loading.
        loadData();

        // Stops and starts the shared ticker before registering the reload listener. onDestroyView
        // removes the listener again but does not stop the ticker.
        DailyTicker.getInstance().stop().start().addListener(refreshListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the play view, if one was ever created, when the fragment resumes.
        if (playView != null) {
            playView.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the play view before the fragment's own pause runs.
        if (playView != null) {
            playView.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the reload listener, so ticks after the view is gone no longer call
        // loadData.
        DailyTicker.getInstance().removeListener(refreshListener);
    }

    // ----------------------------------------------------------------------
    // DATA LOADING PART
    // ----------------------------------------------------------------------

    /**
     * Load last Pk data and today Pk data.
     */
    private void loadData() {
        // Both requests reuse this one parameter object, built from the common fields with nothing
        // added.
        RequestParams common;

        // Load last Pk data.
        Logger.debug(this, "requset last pk Data");
        common = RequestParams.createCommon();
        // Tries the network first and falls back to a cached response up to 12 hours old. While
        // the fragment is added and its views exist, the parsed result replaces lastPk, null
        // included. Success is reported as handled only when that result is not null.
        HttpClient.getInstance().postWithPolicy(ApiUrls.appUrl(ApiUrls.lastPkDetailPath), common,
                HttpClient.CachePolicy.NETWORK_FIRST_CACHE_AFTER.withMaxAgeHours(12), new HttpClient.ResponseCallback() {
                    @Override
                    public void onError(HttpException error) {
                        if (isAdded()) {
                            // Check fragment state
                            Logger.error(this, "requset last pk Data onFailure", error);
                        }
                    }

                    @Override
                    public boolean onSuccess(String response) {
                        boolean handled = false;
                        if (isAdded()) {
                            // Check fragment state
                            Logger.debug(this, "requset last pk Data onResponse %s", response);
                            if (enterImage != null) {
                                lastPk = VideoPkParser.parseVideoPkObject(getResources(), response);
                                if (lastPk != null) {
                                    showLastPk();
                                    handled = true;
                                }
                            }
                        }
                        return handled;
                    }
                });

        // Load today Pk data.
        Logger.debug(this, "requset today pk Data");
        // Same policy for today's match. A parsed match replaces todayPk, each non-empty video id
        // is handed to the preloader, and showTodayPk redraws the page. A failed parse sets
        // todayPk to null, so the tap handlers of this fragment ignore input.
        HttpClient.getInstance().postWithPolicy(ApiUrls.appUrl(ApiUrls.pkDetailPath), common,
                HttpClient.CachePolicy.NETWORK_FIRST_CACHE_AFTER.withMaxAgeHours(12), new HttpClient.ResponseCallback() {
                    @Override
                    public void onError(HttpException error) {
                        if (isAdded()) {
                            // Check fragment state
                            Logger.error(this, "requset today pk Data onFailure", error);
                        }
                    }

                    @Override
                    public boolean onSuccess(String response) {
                        boolean handled = false;
                        if (isAdded()) {
                            // Check fragment state
                            Logger.debug(this, "requset today pk Data onResponse %s", response);
                            if (enterImage != null) {
                                todayPk = VideoPkParser.parseVideoPk(getResources(), response);
                                if (todayPk != null) {
                                    // Pre-load youtube video
                                    if (!TextUtils.isEmpty(todayPk.mBlueYouTuBeId)) {
                                        VideoHelper.preloadYoutubeVideo(todayPk.mBlueYouTuBeId);
                                    }
                                    if (!TextUtils.isEmpty(todayPk.mRedYouTuBeId)) {
                                        VideoHelper.preloadYoutubeVideo(todayPk.mRedYouTuBeId);
                                    }

                                    // Show Pk
                                    showTodayPk();
                                    handled = true;
                                }
                            }
                        }
                        return handled;
                    }
                });
    }

    /**
     * Handles a click on the vote control of the given side.
     */
    private void handleVoteClick(boolean fromPkFragment, final View view, final String videoId, final String voteType, final String scene) {
        // Chooses one of three outcomes from the voted flags; && binds before ||, so each colour's
        // pair is tested together. Example: tapping blue while mRedVoted is set shows the
        // other-side toast. Tapping blue while mBlueVoted is set cancels that vote. With neither
        // flag set, it votes blue.
        if ("blue".equals(voteType) && todayPk.mRedVoted || "red".equals(voteType) && todayPk.mBlueVoted) {
            // The other side was already voted.
            ToastUtil.showShortMessageRes(getContext(), R.string.video_today_pk_other_voted);
            // Only this fragment's own controls are bounced; play-view taps pass false.
            if (fromPkFragment) {
                AnimationUtils2.bounceIn(view);
            }
        } else if ("blue".equals(voteType) && todayPk.mBlueVoted || "red".equals(voteType) && todayPk.mRedVoted) {
            // Cancel vote.
            cancelVote(view, videoId, voteType, scene);
        } else {
            // Bounce animation.
            if (fromPkFragment) {
                // Scales the tapped control toward 1.15 before the request. vote scales it back to
                // 1.0 on any response that arrives while the fragment is added, provided
                // fromPkFragment is set.
                AnimationUtils2.bounceTo(view, 0.6f, 1.15f);
            }
            // Vote for video.
            vote(fromPkFragment, view, videoId, voteType, scene);
        }
    }

    /**
     * Cancel vote.
     */
    private void cancelVote(final View view, final String videoId, final String voteType, final String scene) {
        // Sends the cancel for todayPk's match id. On a success body it takes one vote off the
        // cancelled side and clears both flags. It then slides the layouts back to neutral, pulls
        // the voted icons outward, and tells the play view the new count for that side.
        tracker2.setName("pk_cancel_vote").addParam("vote_type", voteType).addParam("video_id", videoId).addParam("scene", scene).send();
        RequestParams common = RequestParams.createCommon();
        common.putDefault("pk_id", String.valueOf(todayPk.mPkId));

        if (view != null) {
            // The tapped control stays non-clickable while the request runs. It is re-enabled in
            // onError, at once when the server refuses the cancel, or in the spring listener's
            // onSpringAtRest after a successful response.
            view.setClickable(false);
        }
        // Sent without a cached fallback.
        HttpClient.getInstance().postWithPolicy(ApiUrls.appUrl(ApiUrls.cancelVotePath), common,
                HttpClient.CachePolicy.NO_CACHE_ONLY_NETWORK.withMaxAgeHours(12), new HttpClient.ResponseCallback() {
                    @Override
                    public void onError(HttpException error) {
                        // An error only re-enables the control; counts and flags stay as they
                        // were.
                        if (isAdded()) {
                            // Check fragment state
                            if (view != null) {
                                view.setClickable(true);
                            }
                        }
                    }

                    @Override
                    public boolean onSuccess(String response) {
                        boolean handled = false;
                        if (isAdded()) {
                            // Check fragment state
                            Logger.debug(this, "requset today pk CancelVote onResponse %s", response);
                            if (VideoPkParser.isSuccess(response)) {
                                // Captured before the flags are cleared, because the spring
                                // callbacks must know which side was undone after mBlueVoted and
                                // mRedVoted are both false.
                                boolean wasBlue = "blue".equals(voteType);
                                if (wasBlue) {
                                    todayPk.mBlueVote -= 1;
                                } else {
                                    todayPk.mRedVote -= 1;
                                }
                                // Both flags are cleared, not just the cancelled side's. This
                                // returns the match to the unvoted state, which updateVoteState
                                // draws with borders and neutral offsets.
                                todayPk.mBlueVoted = false;
                                todayPk.mRedVoted = false;

                                // The spring is started on blueImage with 0 as its second
                                // argument, and its listener moves the vote layouts, not the
                                // image. At spring value 0 they sit at the voted offsets; at 1
                                // they sit at the neutral ones. Example after cancelling blue,
                                // with voteShift 90 and unit16dp 48: blue goes from -48 to -138,
                                // and red from 228 to 138.
                                AnimationUtils2.springIn(blueImage, 0, new SimpleSpringListener() {
                                    @Override
                                    public void onSpringUpdate(Spring spring) {
                                        super.onSpringUpdate(spring);
                                        if (isAdded()) {
                                            // Check fragment state
                                            double animatedValue = Double.valueOf(spring.getCurrentValue());
                                            if (wasBlue) {
                                                ViewHelper.setTranslationX(blueLayout, (float) (-voteShift * animatedValue) - unit16dp);
                                                ViewHelper.setTranslationX(redLayout, (float) (voteShift * (2.0 - animatedValue)) + unit16dp);
                                            } else {
                                                ViewHelper.setTranslationX(blueLayout, (float) (voteShift * (animatedValue - 2.0)) - unit16dp);
                                                ViewHelper.setTranslationX(redLayout, (float) (voteShift * animatedValue) + unit16dp);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onSpringActivate(Spring spring) {
                                        super.onSpringActivate(spring);
                                        // updateVoteState(true, true) redraws counts and titles
                                        // for the unvoted state and sets the neutral offsets. The
                                        // lines after it put the layouts back at the cancelled
                                        // side's voted offsets, so the spring moves them from
                                        // there.
                                        if (isAdded()) {
                                            // Check fragment state
                                            updateVoteState(true, true);
                                            if (wasBlue) {
                                                ViewHelper.setTranslationX(blueLayout, -unit16dp);
                                                ViewHelper.setTranslationX(redLayout, voteShift * 2 + unit16dp);
                                            } else {
                                                ViewHelper.setTranslationX(blueLayout, -voteShift * 2 - unit16dp);
                                                ViewHelper.setTranslationX(redLayout, unit16dp);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onSpringAtRest(Spring spring) {
                                        // The control is re-enabled only after the spring settles,
                                        // so no new request starts while the layouts move. The
                                        // spring is destroyed whether or not the fragment is still
                                        // added.
                                        super.onSpringAtRest(spring);
                                        if (isAdded()) {
                                            // Check fragment state
                                            if (view != null) {
                                                view.setClickable(true);
                                            }
                                        }
                                        if (spring != null) {
                                            spring.destroy();
                                        }
                                    }
                                });

                                // Each voted icon slides outward by one and a half times its
                                // width; a 40px icon moves 60px, blue to the left and red to the
                                // right. Widths are read now, so an icon not yet measured moves 0.
                                // The start runnable first hides both icons and clears their
                                // offsets.
                                final int blueIconMovement = (int) (blueVotedIcon.getWidth() * 1.5f);
                                final int redIconMovement = (int) (redVotedIcon.getWidth() * 1.5f);
                                AnimationUtils2.animateValues(new LinearInterpolator(), 200, null, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Start state.
                                        blueVotedIcon.setVisibility(View.INVISIBLE);
                                        redVotedIcon.setVisibility(View.INVISIBLE);

                                        ViewHelper.setTranslationX(blueVotedIcon, 0);
                                        ViewHelper.setTranslationX(redVotedIcon, 0);
                                    }
                                }, new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animator) {
                                        // ratio is the animated float; 0.0f and 1.0f are passed as
                                        // the range, with a linear interpolator and 200 as the
                                        // duration argument.
                                        float ratio = (Float) animator.getAnimatedValue();

                                        // Composite animation
                                        ViewHelper.setTranslationX(blueVotedIcon, -(blueIconMovement * ratio));
                                        ViewHelper.setTranslationX(redVotedIcon, ratio * redIconMovement);
                                    }
                                }, 0.0f, 1.0f);

                                // The play view gets the new count of the side that was cancelled.
                                if (playView != null) {
                                    playView.updateVotes(todayPk, "blue".equals(voteType) ? todayPk.mBlueVote : todayPk.mRedVote);
                                }
                                handled = true;
                            } else if (view != null) {
                                view.setClickable(true);
                            }
                        }
                        return handled;
                    }
                });
    }

    /**
     * Votes for the given side.
     */
    private void vote(boolean fromPkFragment, final View view, final String videoId, final String voteType, final String scene) {
        // Sends a vote for voteType in todayPk's match. The tapped control stays disabled until an
        // error, a failure body, or the end of the success spring.
        tracker2.setName("pk_vote").addParam("vote_type", voteType).addParam("video_id", videoId).addParam("scene", scene).send();
        RequestParams common = RequestParams.createCommon();
        common.putDefault("pk_id", String.valueOf(todayPk.mPkId));
        common.putExtra("type", voteType);

        Logger.debug(this, "requset today pk vote");
        if (view != null) {
            view.setClickable(false);
        }
        // Unlike the other requests here, this one is a GET; it is sent without a cached fallback.
        HttpClient.getInstance().getWithPolicy(ApiUrls.appUrl(ApiUrls.pkVotePath), common,
                HttpClient.CachePolicy.NO_CACHE_ONLY_NETWORK.withMaxAgeHours(12), new HttpClient.ResponseCallback() {
                    @Override
                    public void onError(HttpException error) {
                        // On error, the bounce is reversed to full size, the failure toast is
                        // shown and the control is re-enabled. Counts and flags are not changed.
                        if (isAdded()) {
                            // Check fragment state
                            Logger.error(this, "requset today pk vote onFailure", error);
                            // Vote failure.
                            if (fromPkFragment) {
                                AnimationUtils2.bounceTo(view, 1.15f, 1.0f);
                            }
                            ToastUtil.showShortMessageRes(getContext(), R.string.video_today_pk_vote_fail);
                            if (view != null) {
                                view.setClickable(true);
                            }
                        }
                    }

                    @Override
                    public boolean onSuccess(String response) {
                        boolean handled = false;
                        if (isAdded()) {
                            // Check fragment state
                            Logger.debug(this, "requset today pk vote onResponse %s", response);
                            if (VideoPkParser.isSuccess(response)) {
                                // Vote success.
                                ToastUtil.showShortMessageRes(getContext(), R.string.video_today_pk_vote_succ);
                                // Pk votes
                                if ("blue".equals(voteType)) {
                                    todayPk.mBlueVote += 1;
                                    todayPk.mBlueVoted = true;
                                } else {
                                    todayPk.mRedVote += 1;
                                    todayPk.mRedVoted = true;
                                }

                                // Update texts
                                final String blueSide = todayPk.mBlueVoted ? getString(R.string.video_today_pk_your_side) : getString(R.string.video_today_pk_blue_side);
                                final String redSide = todayPk.mRedVoted ? getString(R.string.video_today_pk_your_side) : getString(R.string.video_today_pk_red_side);

                                // New count layouts are copied from the current ones with the new
                                // title and count. They are hidden, given a 10dp inner margin, and
                                // added to the same parents with the old layouts' params, so for a
                                // while each parent holds both.
                                final VideoPkVoteCountLayout layout1 = blueVoteCount.copyWithTitle(blueSide);
                                layout1.setCountText(FormatUtils.formatCount((int) todayPk.mBlueVote));
                                layout1.setVisibility(View.GONE);
                                final VideoPkVoteCountLayout layout2 = redVoteCount.copyWithTitle(redSide);
                                layout2.setCountText(FormatUtils.formatCount((int) todayPk.mRedVote));
                                layout2.setVisibility(View.GONE);
                                final int margin = (int) getResources().getDimension(R.dimen.general_size_10dp);
                                layout1.setMarginLeft(margin);
                                layout2.setMarginRight(margin);

                                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) blueVoteCount.getLayoutParams();
                                blueVoteParent.addView(layout1, params1);
                                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) redVoteCount.getLayoutParams();
                                redVoteParent.addView(layout2, params2);

                                // Cross-fade between the old and new count layouts. The start
                                // runnable makes the new layouts transparent and shifts them 1.2
                                // margins outward. It also sets the icons' voted or disabled
                                // images, hides them and moves each one icon-width outward. Until
                                // the end runnable swaps them, blueVoteCount and redVoteCount
                                // still name the old layouts, which the first listener fades.
                                AnimationUtils2.playSequence(new LinearInterpolator(), new Runnable() {
                                    @Override
                                    public void run() {
                                        // Start state.
                                        ViewHelper.setAlpha(layout1, 0);
                                        ViewHelper.setAlpha(layout2, 0);
                                        ViewHelper.setTranslationX(layout1, -1.2f * margin);
                                        ViewHelper.setTranslationX(layout2, 1.2f * margin);
                                        layout1.setVisibility(View.VISIBLE);
                                        layout2.setVisibility(View.VISIBLE);
                                        blueVotedIcon.setVisibility(View.INVISIBLE);
                                        redVotedIcon.setVisibility(View.INVISIBLE);

                                        if (todayPk.mBlueVoted) {
                                            blueVotedIcon.setBackgroundResource(R.drawable.icon_pk_blue_voted);
                                            redVotedIcon.setBackgroundResource(R.drawable.icon_pk_red_vote_disable);
                                        } else {
                                            blueVotedIcon.setBackgroundResource(R.drawable.icon_pk_blue_vote_disable);
                                            redVotedIcon.setBackgroundResource(R.drawable.icon_pk_red_voted);
                                        }
                                        ViewHelper.setTranslationX(blueVotedIcon, -blueVotedIcon.getWidth());
                                        ViewHelper.setTranslationX(redVotedIcon, redVotedIcon.getWidth());
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        // End state.
                                        blueVoteParent.removeView(blueVoteCount);
                                        redVoteParent.removeView(redVoteCount);
                                        blueVoteCount = layout1;
                                        redVoteCount = layout2;
                                    }
                                }, new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animator) {
                                        float ratio = (Float) animator.getAnimatedValue();

                                        // Composite animation
                                        float alphaValue1 = todayPk.mBlueVoted ? 1.2f - 1.3f * ratio : 1.2f - 2.0f * ratio;
                                        float alphaValue2 = todayPk.mRedVoted ? 1.2f - 1.3f * ratio : 1.2f - 2.0f * ratio;
                                        ViewHelper.setAlpha(blueVoteCount, !(alphaValue1 >= 0) ? 0 : alphaValue1);
                                        ViewHelper.setAlpha(redVoteCount, !(alphaValue2 >= 0) ? 0 : alphaValue2);
                                        // Both old layouts move inward by their width times (ratio
                                        // - 0.2), divided by 2 on the voted side and by 3 on the
                                        // other. A 300px layout at ratio 1.2 moves 150px or 100px.
                                        float blueDivisor = todayPk.mBlueVoted ? 2.0f : 3.0f;
                                        float redDivisor = todayPk.mRedVoted ? 2.0f : 3.0f;
                                        ViewHelper.setTranslationX(blueVoteCount, blueVoteCount.getWidth() / blueDivisor * (ratio - 0.2f));
                                        ViewHelper.setTranslationX(redVoteCount, -redVoteCount.getWidth() / redDivisor * (ratio - 0.2f));
                                    }
                                }, new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animator) {
                                        float factor = (Float) animator.getAnimatedValue();
                                        // factor1 falls from 0.8 at factor 0.2 to 0 at 0.6 and is
                                        // treated as 0 after that, so the icons and new layouts
                                        // glide into place and then hold. The new layouts' alpha
                                        // is 1.3 times factor: 0.26 at 0.2, reaching 1.0 near
                                        // 0.77.
                                        float factor1 = 1.2f - 2.0f * factor;
                                        // Shows both icons on the first update, undoing the start
                                        // runnable's hiding.
                                        if (blueVotedIcon.getVisibility() != View.VISIBLE) {
                                            blueVotedIcon.setVisibility(View.VISIBLE);
                                            redVotedIcon.setVisibility(View.VISIBLE);
                                        }
                                        ViewHelper.setTranslationX(blueVotedIcon, factor1 >= 0 ? -blueVotedIcon.getWidth() * factor1 : 0);
                                        ViewHelper.setTranslationX(redVotedIcon, factor1 >= 0 ? redVotedIcon.getWidth() * factor1 : 0);
                                        ViewHelper.setAlpha(layout1, 1.3f * factor);
                                        ViewHelper.setAlpha(layout2, factor * 1.3f);
                                        ViewHelper.setTranslationX(layout1, factor1 >= 0 ? -margin * 1.2f * factor1 : 0);
                                        ViewHelper.setTranslationX(layout2, factor1 >= 0 ? margin * 1.2f * factor1 : 0);
                                    }
                                }, 0.2f, 1.2f);

                                // This spring, passed 300 where cancelVote passes 0, slides the
                                // layouts from neutral to the voted offsets. With the example
                                // numbers: if blue is voted, blue goes from -138 to -48 and red
                                // from 138 to 228. If red is voted, blue goes from -138 to -228
                                // and red from 138 to 48.
                                AnimationUtils2.springIn(blueLayout, 300, new SimpleSpringListener() {
                                    @Override
                                    public void onSpringUpdate(Spring spring) {
                                        super.onSpringUpdate(spring);
                                        if (isAdded()) {
                                            // Check fragment state
                                            double animatedValue = Double.valueOf(spring.getCurrentValue());
                                            if (todayPk.mBlueVoted) {
                                                ViewHelper.setTranslationX(blueLayout, (float) (-voteShift * (1.0 - animatedValue)) - unit16dp);
                                                ViewHelper.setTranslationX(redLayout, (float) (voteShift * (animatedValue + 1.0)) + unit16dp);
                                            } else {
                                                ViewHelper.setTranslationX(blueLayout, (float) (-voteShift * (1.0 + animatedValue)) - unit16dp);
                                                ViewHelper.setTranslationX(redLayout, (float) (voteShift * (1.0 - animatedValue)) + unit16dp);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onSpringActivate(Spring spring) {
                                        super.onSpringActivate(spring);
                                        // updateVoteState(false, true) leaves the count layouts
                                        // alone while the new ones fade in. It hides the icons,
                                        // swaps the backgrounds and sets the voted offsets. The
                                        // next two lines reset the layouts to neutral so the
                                        // spring starts there.
                                        if (isAdded()) {
                                            // Check fragment state
                                            updateVoteState(false, true);
                                            ViewHelper.setTranslationX(blueLayout, -voteShift - unit16dp);
                                            ViewHelper.setTranslationX(redLayout, voteShift + unit16dp);
                                        }
                                    }

                                    @Override
                                    public void onSpringAtRest(Spring spring) {
                                        super.onSpringAtRest(spring);
                                        if (isAdded()) {
                                            // Check fragment state
                                            if (view != null) {
                                                // Re-enabled only once the layouts have settled at
                                                // the voted offsets.
                                                view.setClickable(true);
                                            }
                                        }
                                        if (spring != null) {
                                            spring.destroy();
                                        }
                                    }
                                });
                            } else {
                                // Vote failure.
                                ToastUtil.showShortMessageRes(getContext(), R.string.video_today_pk_vote_fail);
                                if (view != null) {
                                    view.setClickable(true);
                                }
                            }

                            // Bounce in animation.
                            if (fromPkFragment) {
                                AnimationUtils2.bounceTo(view, 1.15f, 1.0f);
                            }
                            // The play view is told the count of the side voted for, whether or
                            // not the vote succeeded.
                            if (playView != null) {
                                playView.updateVotes(todayPk, "blue".equals(voteType) ? todayPk.mBlueVote : todayPk.mRedVote);
                            }

                            // Any response received while the fragment is added is reported as
                            // handled, even a failure body.
                            handled = true;
                        }
                        return handled;
                    }
                });
    }

    /**
     * Shows the play view for the video of the chosen side.
     */
    private void showPkPlayView(Drawable snapshotDrawable, Bitmap snapshotImage, View sourceImage,
            String title, String youTubeId, String videoId, long voteCount, String votedType, float initRatio) {
        // Keeps a single play view: if it is attached somewhere it is detached first, and it is
        // built with the vote listener only on first use. It is then filled with today's match and
        // the chosen side and prepared to animate from the source thumbnail. Finally it is added
        // at full size to the activity's playing container, which is made visible.
        tracker2.setName("pk_show_play").addParam("vote_type", votedType).addParam("video_id", videoId).addParam("scene", scene).send();

        // The container is looked up in the activity, outside this fragment's own view.
        ViewGroup parent = (ViewGroup) getActivity().findViewById(R.id.pk_playing_view);
        if (playView != null) {
            if (playView.getParent() != null) {
                ((ViewGroup) playView.getParent()).removeView(playView);
            }
        } else {
            playView = new VideoPkPlayView(getContext());
            playView.setOnPlayViewLisener(playViewListener);
        }

        // Set initializing data.
        playView.setVideoData(todayPk, title, youTubeId, videoId, todayPk.mPkId, voteCount, votedType, initRatio);
        playView.prepareEnterAnimation(snapshotDrawable, snapshotImage, sourceImage);

        parent.setVisibility(ViewGroup.VISIBLE);
        if (playView.getParent() == null) {
            parent.addView(playView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Fills titles, counts and vote state from todayPk, then loads both thumbnails with 6dp
     * rounded corners and the same placeholder. Each load has its own catch, so an exception from
     * the blue load does not stop the red one.
     */
    private void showTodayPk() {
        if (todayPk != null) {
            // Title
            titleText.setText(todayPk.mPkTitle);
            blueTitle.setText(todayPk.mBlueVideoTitle);
            redTitle.setText(todayPk.mRedVideoTitle);
            // Vote count
            blueVoteCount.setCountText(FormatUtils.formatCount((int) todayPk.mBlueVote));
            redVoteCount.setCountText(FormatUtils.formatCount((int) todayPk.mRedVote));
            // Vote state
            updateVoteState(true, false);
            // Updating image
            int radius = (int) getResources().getDimension(R.dimen.general_radius_6dp);
            try {
                ImageLoaderHelper.getInstance().displayImage(todayPk.mBlueVideoImg, blueImage,
                        ImageLoaderHelper.createRoundedOptions(R.drawable.bg_pk_video, radius));
            } catch (Exception e) {
            }
            try {
                ImageLoaderHelper.getInstance().displayImage(todayPk.mRedVideoImg, redImage,
                        ImageLoaderHelper.createRoundedOptions(R.drawable.bg_pk_video, radius));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws the vote area from todayPk's flags. animate decides whether the current count layouts
     * get new margins, titles and counts. initialUpdate flips icon visibility: when voted, the
     * icons are shown if it is false and hidden if it is true, and unvoted does the opposite.
     * Borders, backgrounds and layout offsets are set on every call.
     */
    private void updateVoteState(boolean animate, boolean initialUpdate) {
        // Default icon place.
        int margin = 0;
        final String blueSide;
        final String redSide;

        // Non-short-circuit |; both operands are plain boolean fields, so the result matches ||:
        // true when either side is voted.
        final boolean wasVoted = todayPk.mBlueVoted | todayPk.mRedVoted;
        if (wasVoted) {
            // For voted
            if (initialUpdate) {
                blueVotedIcon.setVisibility(View.INVISIBLE);
                redVotedIcon.setVisibility(View.INVISIBLE);
            } else {
                blueVotedIcon.setVisibility(View.VISIBLE);
                redVotedIcon.setVisibility(View.VISIBLE);
            }
            if (todayPk.mBlueVoted) {
                blueVotedIcon.setBackgroundResource(R.drawable.icon_pk_blue_voted);
                redVotedIcon.setBackgroundResource(R.drawable.icon_pk_red_vote_disable);
            } else {
                blueVotedIcon.setBackgroundResource(R.drawable.icon_pk_blue_vote_disable);
                redVotedIcon.setBackgroundResource(R.drawable.icon_pk_red_voted);
            }

            // The count layouts get a 10dp inner margin while voted and 0 otherwise.
            margin = (int) getResources().getDimension(R.dimen.general_size_10dp);
            blueSide = todayPk.mBlueVoted ? getString(R.string.video_today_pk_your_side) : getString(R.string.video_today_pk_blue_side);
            redSide = todayPk.mRedVoted ? getString(R.string.video_today_pk_your_side) : getString(R.string.video_today_pk_red_side);
        } else {
            // For no-voted
            if (initialUpdate) {
                blueVotedIcon.setVisibility(View.VISIBLE);
                redVotedIcon.setVisibility(View.VISIBLE);
            } else {
                blueVotedIcon.setVisibility(View.INVISIBLE);
                redVotedIcon.setVisibility(View.INVISIBLE);
            }
            blueSide = getString(R.string.video_today_pk_vote_blue);
            redSide = getString(R.string.video_today_pk_vote_red);
        }

        if (animate) {
            blueVoteCount.setMarginLeft(margin);
            redVoteCount.setMarginRight(margin);
            blueVoteCount.setTitleText(blueSide);
            redVoteCount.setTitleText(redSide);
            blueVoteCount.setCountText(FormatUtils.formatCount((int) todayPk.mBlueVote));
            redVoteCount.setCountText(FormatUtils.formatCount((int) todayPk.mRedVote));
        }

        // These offsets match the end of the vote spring. The voted side sits unit16dp from its
        // edge, with the other side two voteShifts further out; when unvoted, both sit one
        // voteShift out.
        if (wasVoted) {
            blueBorder.setVisibility(View.GONE);
            redBorder.setVisibility(View.GONE);
            blueBg.setBackgroundResource(R.drawable.bg_video_pk_blue_ed);
            redBg.setBackgroundResource(R.drawable.bg_video_pk_red_ed);
            if (todayPk.mBlueVoted) {
                ViewHelper.setTranslationX(blueLayout, -unit16dp);
                ViewHelper.setTranslationX(redLayout, voteShift * 2 + unit16dp);
            } else {
                ViewHelper.setTranslationX(blueLayout, -voteShift * 2 - unit16dp);
                ViewHelper.setTranslationX(redLayout, unit16dp);
            }
        } else {
            blueBorder.setVisibility(View.VISIBLE);
            redBorder.setVisibility(View.VISIBLE);
            blueBg.setBackgroundResource(R.drawable.bg_video_pk_blue);
            redBg.setBackgroundResource(R.drawable.bg_video_pk_red);
            ViewHelper.setTranslationX(blueLayout, -voteShift - unit16dp);
            ViewHelper.setTranslationX(redLayout, voteShift + unit16dp);
        }
    }

    /**
     * Binds the previous match to the history view with this page's scene; nothing happens while
     * lastPk is null.
     */
    private void showLastPk() {
        if (lastPk != null) {
            historyView.bindData(lastPk, scene);
        }
    }

    /**
     * Replaces any earlier listener; with null, history taps are tracked but not forwarded.
     */
    public void setHistoryListener(VideoPkFragment.ShowHistoryListener historyListener) {
        this.historyListener = historyListener;
    }

    /**
     * Delegates to the play view's onBackPressed and returns its result, or false before any play
     * view exists.
     */
    public boolean isPlaying() {
        return playView != null ? playView.onBackPressed() : false;
    }

    /**
     * Returns the drawable's own bitmap for a BitmapDrawable, and null when there is no drawable.
     * Any other drawable is drawn into a new ARGB_8888 bitmap. It is sized by the intrinsic size,
     * then by the bounds, then 200 px wide at the screen's aspect ratio.
     */
    public Bitmap captureBitmap(ImageView imageView) {
        Bitmap bitmap = null;
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                if (width <= 0 || height <= 0) {
                    Rect bounds = drawable.getBounds();
                    if (bounds != null) {
                        width = bounds.right - bounds.left;
                        height = bounds.bottom - bounds.top;
                    }
                }
                if (width <= 0 || height <= 0) {
                    // Example: a 1080 x 1920 screen gives 200 x (200 * 1920 / 1080) = 200 x 355,
                    // with the fraction dropped by the cast.
                    DisplayMetrics metric = getResources().getDisplayMetrics();
                    width = 200;
                    height = (int) ((float) width * metric.heightPixels / metric.widthPixels);
                }

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.draw(canvas);
            }
        }

        return bitmap;
    }

    /**
     * Sets a view's size inside a FrameLayout. The gravity argument is applied only when the view
     * had no layout params; existing params keep their own gravity and margins.
     */
    private void setViewSize(View v, int width, int height, int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, height);
            params.gravity = gravity;
        } else {
            params.width = width;
            params.height = height;
        }
        v.setLayoutParams(params);
    }
}
