/*
 * Shows a PK video in a full-screen overlay that grows out of a tapped list item, plays it through
 * the shared SingletonPlayerManager, and shrinks back into the item when closed. Callers pass the
 * data with setVideoData, then call prepareEnterAnimation with the item view. That call records
 * the item's screen geometry and waits for layout to measure the video container. It then runs the
 * enter animation, and playback starts only when that animation ends. Tapping outside the player,
 * the close button, back, or a 5-second timer after playback ends calls hide, which reverses the
 * animation, releases the player and removes this view from its parent. The flags isAnimating and
 * isShown, shared by the animations and the player callback, decide when the title and the loading
 * fade may change.
 */
package com.uc.tudoo.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.uc.tudoo.R;
import com.uc.tudoo.boot.ShareDialog;
import com.uc.tudoo.common.PageTypes;
import com.uc.tudoo.entity.VideoPk;
import com.uc.tudoo.mediaplayer.core.MediaPlayerCore;
import com.uc.tudoo.mediaplayer.mode.VideoInfo;
import com.uc.tudoo.mediaplayer.player2.PlayerCallback;
import com.uc.tudoo.mediaplayer.player2.SingletonPlayerManager;
import com.uc.tudoo.mediaplayer.util.MediaFileUtil;
import com.uc.tudoo.mediaplayer.util.WebViewFactory;
import com.uc.tudoo.ui.pk.TodayPkFragment;
import com.uc.tudoo.util.AnimationUtils2;
import com.uc.tudoo.util.FormatUtils;

/**
 * 全屏播放 Video
 */
public class VideoPkPlayView extends RelativeLayout {

    private ImageView bgImage;
    private ImageView closeButton;
    private ImageView shareButton;
    private TextView titleText;
    private TextView voteText;
    private TextView voteTitleText;
    private LoadingLottieAnimView loadingView;
    private ImageView likeIcon;

    private ViewGroup containerLayout;
    private View bottomLayout;

    private SingletonPlayerManager playerManager;
    private View videoView;

    private String videoId;
    private String team;
    private String title;
    private String playUrl;
    private long pkId;

    /**
     * Screen position and size of the tapped list item, captured in prepareEnterAnimation; both
     * animations use them as the small end state.
     */
    private int originX;
    private int originY;
    private int originWidth;
    private int originHeight;

    /**
     * Screen position of the video container, read in the pre-draw pass once layout has placed it,
     * so it is valid only after that pass.
     */
    private int containerX;
    private int containerY;

    /**
     * Measured container size; it is the divisor of the enter and exit scale factors, so the
     * animations need it to be set first.
     */
    private int containerWidth;
    private int containerHeight;

    private VideoPk videoPk;
    private ImageView shadowView;

    /**
     * True while the enter or exit animation runs; show and hide ignore calls while it is set, and
     * callbacks leave the title and loading fade alone during it.
     */
    private boolean isAnimating;
    /**
     * Set at the end of the enter animation and cleared at the end of the exit animation;
     * isShowing returns it.
     */
    private boolean isShown;

    private View likeLayout, likeBackground;

    /**
     * Milliseconds of animation per pixel of vertical travel; setVideoData overwrites it with the
     * caller's scale.
     */
    private float animDurationScale = 1.5f;
    /**
     * Registered with the manager in startPlayback and again in resume; these callbacks toggle the
     * title, fade out the loading cover and arm or cancel the auto-hide timer.
     */
    private PlayerCallback playerListener = new PlayerCallback() {

        @Override
        public void onPlayingChanged(int type, boolean isPlaying, boolean isPlayCompletion) {}

        @Override
        public void onOrientationChanged(int orientation) {
            // Orientation 0 calls restoreDefaultView and 1 hides this view, so only these two values
            // do anything; others are ignored.
            switch (orientation) {
                case 0:
                    playerManager.restoreDefaultView();
                    // The manager may hand back a different view after leaving full screen, so the
                    // cached reference is refreshed before it is re-parented here.
                    videoView = playerManager.getVideoView();
                    if(videoView instanceof MediaPlayerCore) {
                        ((MediaPlayerCore) videoView).setScreenType(0);
                    }
                    //竖屏必须从新添加播放view，防播放view被放到其他界面上导致黑屏问题
                    int type = SingletonPlayerManager.getInstance().getPlayerType();
                    // The view is taken away from another parent only for player type 100, or for
                    // type 200 with core type 2; otherwise it is only added when it has no parent
                    // at all.
                    if (type == 100
                        || (type == 200
                            && SingletonPlayerManager.getInstance().getCoreType() == 2)) {   //我自己播放的视频才移除
                        if (videoView.getParent() != null && videoView.getParent() != containerLayout) {
                            ((ViewGroup)videoView.getParent()).removeView(videoView);
                        }
                    }
                    // Index 0 puts the video below the container's other children, so overlays
                    // stay drawn on top.
                    if (videoView.getParent() == null) {
                        containerLayout.addView(videoView,0,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    setVisibility(View.VISIBLE);
                    break;
                case 1:
                    //移除播放view，防播放view被放到其他界面上导致黑屏问题
                    int playType = SingletonPlayerManager.getInstance().getPlayerType();
                    // Mirrors the check in case 0: the view is detached from this container only
                    // for the same player and core types, and only if it is actually a child here.
                    if ((playType == 100
                        || (playType == 200
                            && SingletonPlayerManager.getInstance().getCoreType() == 2)) && videoView != null && videoView.getParent() == containerLayout) {   //我自己播放的视频才移除
                        containerLayout.removeView(videoView);
                    }
                    setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onDestroyUi() {
            // Cancels any pending auto-hide so a teardown of the player UI cannot later close this
            // overlay.
            handler.removeCallbacks(hideRunnable);
            titleText.setVisibility(GONE);
        }

        @Override
        public VideoInfo getVideoInfo() {
            return null;
        }

        @Override
        public void onReset() {}

        @Override
        public boolean onError(int stateCode, Object msg) {
            // Marks the video as ended with code 2 and detaches the player; after that, resume has
            // nothing paused to restart.
            if (playerManager != null) {
                playerManager.setVideoEnd(2);
                playerManager.detachPlayer();
            }

            // The title is shown only in the settled, visible state; during an animation its alpha
            // is being driven elsewhere.
            if (!isAnimating && isShown) {
                titleText.setVisibility(VISIBLE);
            }
            pausedForResume = false;
            return false;
        }

        @Override
        public void onPauseUi() {
            if (!isAnimating && isShown) {
                titleText.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void hideLoading() {
        }


        @Override
        public void onPlaybackDone() {
            if (!isAnimating && isShown) {
                titleText.setVisibility(VISIBLE);
            }

            // For a MediaPlayerCore whose coreType is 0, finishing the video restarts it with
            // replay.
            if (videoView != null && videoView instanceof MediaPlayerCore) {
                if (((MediaPlayerCore) videoView).coreType == 0) {
                    ((MediaPlayerCore) videoView).replay();
                }
            }

            // The earlier post is removed first, so repeated completions keep one 5-second timer.
            // If playback starts again, onPlayStarted cancels the timer before it can fire hide.
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 5000);
            pausedForResume = false;
        }

        @Override
        public void onPrepared() {
            // Only player type 100 treats prepared as ready to show; other types wait for
            // onPlayStarted to remove the cover.
            if (playerManager != null && playerManager.getPlayerType() == 100) {
                hideLoadingWithFade();
                titleText.setVisibility(View.GONE);
            }
            handler.removeCallbacks(hideRunnable);
        }

        @Override
        public void onPlayStarted() {
            // Removes the loading cover and the title whatever the player type, and cancels the
            // auto-hide.
            hideLoadingWithFade();
            titleText.setVisibility(View.GONE);
            handler.removeCallbacks(hideRunnable);
        }
    };

    public VideoPkPlayView(Context context) {
        this(context, null);
    }

    public VideoPkPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here. The layout is inflated before the listeners are attached,
     * since the listeners need the found child views.
     */
    public VideoPkPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        setupListeners();
    }

    private void initViews(Context context) {
        inflate(context, R.layout.pk_video_play_view, this);
        shadowView = findViewById(R.id.view_img_video_pk_play_shadow);
        closeButton = findViewById(R.id.img_video_pk_play_close);
        bgImage = findViewById(R.id.img_video_pk_play_bg);
        shareButton = findViewById(R.id.img_video_pk_share);
        likeIcon = findViewById(R.id.img_video_pk_like);
        titleText = findViewById(R.id.tv_video_pk_play_title);
        voteText = findViewById(R.id.tv_video_pk_play_vote);
        voteTitleText = findViewById(R.id.tv_video_pk_play_vote_title);
        loadingView = findViewById(R.id.bar_video_pk_play_loading);
        likeLayout = findViewById(R.id.ll_video_pk_like);
        likeBackground = findViewById(R.id.v_video_pk_like);
        bottomLayout = findViewById(R.id.fl_video_pk_play_bottom);
        containerLayout = findViewById(R.id.rl_video_pk_play_container);

        playerManager = SingletonPlayerManager.getInstance();

        // The container gets the height returned by MediaFileUtil.getSixteenNineHeight. If the
        // inflated layout has no params, new centered full-width params are built.
        int videoHeight = MediaFileUtil.getSixteenNineHeight(context);
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) containerLayout.getLayoutParams());
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, videoHeight);
            layoutParams.addRule(CENTER_IN_PARENT);
        }
        layoutParams.height = videoHeight;
        containerLayout.setLayoutParams(layoutParams);
    }

    private void setupListeners() {
        // 点击播放器区域内，直接消费事件
        if (containerLayout != null) {
            // Consumes taps on the player area so they do not reach the root listener, which would
            // hide the overlay.
            containerLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //自身不处理点击事件
                }
            });
        }

        if (shareButton != null) {
            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnimationUtils2.bounceIn(view);
                    // With no videoId, the tap only plays the bounce and opens no share dialog.
                    if(!TextUtils.isEmpty(videoId)) {
                        ShareDialog dialog = new ShareDialog(getContext(), ShareDialog.ShareType.video, PageTypes.Page.video_pk.toString(), videoId, title, null);
                        dialog.show();
                    }
                }
            });
        }

        if (likeBackground != null) {
            // An empty listener, so taps on the like background are consumed and do not close the
            // overlay.
            likeBackground.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // 视频点赞
        if (likeLayout != null) {
            likeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The vote is forwarded with this view's videoId and team. With no listener
                    // set, the tap does nothing, not even the bounce.
                    if (listener != null){
                        AnimationUtils2.bounceIn(likeIcon);
                        listener.onPlayViewClick(view, videoId, team);
                    }
                }
            });
        }

        // A tap anywhere outside the consuming children, such as on the dimmed shadow, closes the
        // overlay.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationUtils2.bounceIn(view);
                hide();
            }
        });
    }

    public boolean isShowing() {
        return this.isShown;
    }

    // 入场动画，宽高缩放 + 平移
    private void showWithAnimation() {
        // A second call during a running animation is dropped, so enter cannot overlap exit.
        if (!isAnimating) {
            isAnimating = true;
            loadingView.showLoading();
            AnimatorSet animatorSet = new AnimatorSet();

            // 从原始条目中心到播放容器中心的偏移
            int startTranslationX = originX - containerX + (originWidth - containerWidth) / 2;
            // Offsets are center-to-center, because scaling pivots on the view center. For
            // example, item x=40, width 400, container x=0, width 1080 gives
            // 40-0+(400-1080)/2=-300, which puts the item's center at 240 against the container's
            // 540. The bgImage moves the opposite way and grows to 1080/400=2.7 so it fills the
            // width.
            int startTranslationY = originY - containerY + (originHeight - containerHeight) / 2;
            animatorSet
                .play(ObjectAnimator.ofFloat(containerLayout, "translationX", startTranslationX, 0f))
                .with(ObjectAnimator.ofFloat(containerLayout, "translationY", startTranslationY, 0f))
                .with(ObjectAnimator.ofFloat(containerLayout, "scaleX", originWidth * 1.0f / containerWidth, 1f))
                .with(ObjectAnimator.ofFloat(containerLayout, "scaleY", originHeight * 1.0f / containerHeight, 1f))
                .with(ObjectAnimator.ofFloat(bgImage, "translationX", 0f, -startTranslationX))
                .with(ObjectAnimator.ofFloat(bgImage, "translationY", originY - containerY, 0f))
                .with(ObjectAnimator.ofFloat(bgImage, "scaleX", 1f, containerWidth * 1.0f / originWidth))
                .with(ObjectAnimator.ofFloat(bgImage, "scaleY", 1f, containerHeight * 1.0f / originHeight))
                .with(ObjectAnimator.ofFloat(closeButton, "alpha", 0f, 1f))
                .with(ObjectAnimator.ofFloat(shadowView, "alpha", 0f, 1f))
                .with(ObjectAnimator.ofFloat(loadingView, "alpha", 0f, 1f))
                .with(ObjectAnimator.ofFloat(bottomLayout, "translationY", getResources().getDimension(R.dimen.general_size_72dp), 0f));

            // Duration grows with vertical travel. A y offset of 109 px at scale 1.5 gives 163 ms,
            // and an item already vertically centered gives 0 ms, so the animation ends at once.
            animatorSet.setDuration((long) (Math.abs(startTranslationY) * animDurationScale));
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isAnimating = false;
                    isShown = true;
                    // Playback is posted rather than called directly, so player setup runs after
                    // the animation callback has returned.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            startPlayback();
                        }
                    });
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The view becomes visible only when the animation starts, so it never appears
                    // in its unanimated layout position.
                    setVisibility(VISIBLE);
                }
            });
            animatorSet.start();
        }
    }

    /**
     * 加载完后隐藏loading的封面
     */
    private void hideLoadingWithFade() {
        // Without a video view there is nothing under the cover, so it stays opaque.
        if (videoView == null) {
            return;
        }
        loadingView.showLoaded();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.setDuration(300L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames are dropped while animating or hidden. If the 300 ms fade overlaps an
                // enter or exit animation, those alpha steps are skipped and the animations' own
                // values remain.
                if (!isAnimating && isShown) {
                    float value = (float) animation.getAnimatedValue();
                    ViewHelper.setAlpha(loadingView, value);
                    ViewHelper.setAlpha(bgImage, value);
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * 准备动画
     * @param thumbnailImage
     * @param shadowBitmap
     * @param videoItem
     */
    public void prepareEnterAnimation(final Drawable thumbnailImage, final Bitmap shadowBitmap, final View videoItem) {
        //判断背景是否为空
        if (shadowBitmap != null) {
            // The blur height is scaled by the screen's aspect ratio. On a 1080x1920 screen it is
            // 160*1920/1080, about 284 after truncation. A null bitmap falls back to a plain color
            // background instead.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            shadowView.setBackgroundDrawable(new BitmapDrawable(com.uc.tudoo.util.image.BitmapBlur.blur(shadowBitmap, 10, 160, (int) (160 * displayMetrics.heightPixels / (float)displayMetrics.widthPixels))));
        } else {
            shadowView.setBackgroundResource(R.color.black_80_p);
        }
        bgImage.setImageDrawable(thumbnailImage);
        // Resets what a previous hide left behind, since the exit animation ends with the
        // container shrunk and at alpha 0.
        ViewHelper.setAlpha(bgImage, 1f);
        ViewHelper.setAlpha(containerLayout, 1f);
        ViewHelper.setScaleX(containerLayout,1f);
        ViewHelper.setScaleY(containerLayout, 1f);
        ViewHelper.setTranslationX(containerLayout, 0f);
        ViewHelper.setTranslationY(containerLayout, 0f);

        // The item's on-screen position is used because the container is also measured on screen,
        // so both offsets share one coordinate space.
        int[] coordsOnScreen = new int[2];
        videoItem.getLocationOnScreen(coordsOnScreen);
        originX = coordsOnScreen[0];
        originY = coordsOnScreen[1];
        originWidth = videoItem.getWidth();
        originHeight = videoItem.getHeight();

        // 用原始大图尺寸作为背景的尺寸，这样一放大就是全屏宽度了。
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) bgImage.getLayoutParams());
        // The background takes the item's exact size, so its enter scale of container/item size
        // makes it reach the container's size.
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(originWidth, originHeight);
            layoutParams.addRule(CENTER_IN_PARENT);
        } else {
            layoutParams.width = originWidth;
            layoutParams.height = originHeight;
        }
        bgImage.setLayoutParams(layoutParams);

        // The container's position and size are only known after layout; this listener reads them
        // just before the next draw, then starts the animation.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the measurement and animation run once per prepare call.
                getViewTreeObserver().removeOnPreDrawListener(this);
                int[] coordsOnScreen = new int[2];
                containerLayout.getLocationOnScreen(coordsOnScreen);
                containerX = coordsOnScreen[0];
                containerY = coordsOnScreen[1];
                containerWidth = containerLayout.getWidth();
                containerHeight = containerLayout.getHeight();

                showWithAnimation();
                // Returning false cancels this draw pass, so no frame shows the full-size
                // container before the animator applies its start values.
                return false;
            }
        });
    }



    /**
     * A no-argument Handler binds to the looper of the thread that builds this view; it carries
     * only the delayed auto-hide.
     */
    private Handler handler = new Handler();

    /**
     * Posted 5 seconds after playback finishes and cancelled when playback starts, is prepared, or
     * the UI is torn down.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public void hide() {
        // Ignored while any animation runs, so a tap during enter does nothing and a repeat tap
        // during exit cannot start a second exit.
        if (!isAnimating) {

           // Clears the full-screen target and pauses before animating, so the video stops while
           // the container shrinks. Release is done only after the animation ends.
           if (playerManager != null ) {
                playerManager.setFullScreenView((ViewGroup) null);
               playerManager.pause();
           }

            handler.removeCallbacks(hideRunnable);

            isAnimating = true;
            // Hidden at once because the exit animation does not fade these views; at full alpha
            // they would stay visible over the shrinking video.
            ViewHelper.setAlpha(loadingView, 0f);
            ViewHelper.setAlpha(titleText, 0f);
            AnimatorSet animatorSet = new AnimatorSet();

            // Same center-to-center offset as the enter animation, run in reverse. The scale and
            // alpha animators below pass a single value, so they start from each view's current
            // value.
            int endTranslationX = originX - containerX + (originWidth - containerWidth) / 2;
            int endTranslationY = originY - containerY + (originHeight - containerHeight) / 2;
            animatorSet
                .play(ObjectAnimator.ofFloat(containerLayout, "translationX", 0f, endTranslationX))
                .with(ObjectAnimator.ofFloat(containerLayout, "translationY", 0f, endTranslationY))
                .with(ObjectAnimator.ofFloat(containerLayout, "scaleX", originWidth * 1.0f / containerWidth))
                .with(ObjectAnimator.ofFloat(containerLayout, "scaleY", originHeight * 1.0f / containerHeight))
                .with(ObjectAnimator.ofFloat(containerLayout, "alpha", 0f))
                .with(ObjectAnimator.ofFloat(bgImage, "translationX", -endTranslationX, 0f))
                .with(ObjectAnimator.ofFloat(bgImage, "translationY", 0f, originY - containerY))
                .with(ObjectAnimator.ofFloat(bgImage, "scaleX", containerWidth * 1.0f / originWidth, 1f))
                .with(ObjectAnimator.ofFloat(bgImage, "scaleY", containerHeight * 1.0f / originHeight, 1f))
                .with(ObjectAnimator.ofFloat(bgImage, "alpha", 1f))
                .with(ObjectAnimator.ofFloat(closeButton, "alpha", 0f))
                .with(ObjectAnimator.ofFloat(shadowView, "alpha", 0f))
                .with(ObjectAnimator.ofFloat(bottomLayout, "translationY", 0f, getResources().getDimension(R.dimen.general_size_72dp)));

            // Uses the same per-pixel timing as entry, so exit mirrors the entry duration.
            animatorSet.setDuration((long) (Math.abs(endTranslationY) * animDurationScale));
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // An extra 150 ms fade of the container runs before teardown, and the flags
                    // are cleared only when it ends.
                    ViewPropertyAnimator.animate(containerLayout).setDuration(150L).alpha(0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {}

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            isAnimating = false;
                            isShown = false;
                            // Teardown is posted so the player is released after the animator
                            // callback has finished. Removing this view from inside its own
                            // animation callback is avoided this way.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // Ends the video with code 1, detaches it and releases it, so
                                    // the next startPlayback creates a new player.
                                    if (playerManager != null) {
                                        playerManager.setVideoEnd(1);
                                        playerManager.detachPlayer();
                                        playerManager.release();
                                    }
                                    //移除播放view，防播放view被放到其他界面上导致黑屏问题
                                    if (videoView != null && videoView.getParent() == containerLayout) {
                                        containerLayout.removeView(videoView);
                                    }
                                    //从父容器移除自身
                                    if (getParent() != null) {
                                        ((ViewGroup) getParent()).setVisibility(GONE);
                                        ((ViewGroup) getParent()).removeView(VideoPkPlayView.this);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {}

                        @Override
                        public void onAnimationRepeat(Animator animator) {}
                    }).start();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });

            animatorSet.start();
        }
    }

    /**
     * Receives vote taps with the videoId and team; when it is null, the vote tap is ignored.
     */
    private TodayPkFragment.OnPlayViewListener listener;

    public void setOnPlayViewLisener(TodayPkFragment.OnPlayViewListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before prepareEnterAnimation, since startPlayback reads playUrl, title and pkId.
     * Team is stored before updateVotes runs, because updateVotes picks the blue or red styling
     * from it.
     */
    public void setVideoData(VideoPk videoPk, String title, String playUrl,
                             String videoId, long pkId, long votes,
                             String team, float aniScale) {
        this.videoPk = videoPk;
        this.title = title;
        this.playUrl = playUrl;
        this.videoId = videoId;
        this.pkId = pkId;
        this.team = team;
        this.animDurationScale = aniScale;

        // The title starts hidden; the player callbacks show it only on pause, error or
        // completion.
        titleText.setText(title);
        titleText.setVisibility(View.GONE);
        updateVotes(videoPk, votes);
    }

    /**
     * Set only when pause actually paused a playing video. startPlayback, onError and
     * onPlaybackDone clear it, so resume never restarts a video that was not playing.
     */
    private boolean pausedForResume;
    public void resume() {
        if (getParent() != null && playerManager != null) {
            // For player type 100, the callback is re-registered, and start runs only if this view
            // paused the video. Other types only get their callback back, and only when a video
            // view exists.
            if (playerManager.getPlayerType() == 100) {
                playerManager.setManagerCallback(playerListener);
                if (pausedForResume) {
                    playerManager.start();
                    pausedForResume = false;
                }

            } else {  //网页播放
                if (videoView != null) {
                    playerManager.setManagerCallback(playerListener);
                }
            }
        }
    }

    public void pause() {
        // Does nothing once the overlay has been removed from its parent, or before playback has
        // created a video view.
        if (getParent() != null) {
            if (videoView != null && playerManager != null) {
                if (playerManager.isPlaying()) {
                    playerManager.pause();
                    pausedForResume = true;
                }
            }
        }
    }

    /**
     * 播放视频
     */
    private void startPlayback() {
        // An empty or null URL skips all player setup, so the overlay shows only the loading
        // cover.
        if(playUrl != null && playUrl.length() > 0) {
            // Drops the previous video view before a new player is created, so two players' views
            // never stack in the container.
            if (videoView != null && videoView.getParent() == containerLayout) {
                containerLayout.removeView(videoView);
            }
            // Restores the alpha that hide set to 0, in case this view is reused.
            ViewHelper.setAlpha(loadingView, 1f);
            ViewHelper.setAlpha(titleText, 1f);

            String pageType = PageTypes.Page.video_pk.toString();
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.source = "youtube";
            videoInfo.playId = playUrl;
            String videoUrl = WebViewFactory.resolvePlayUrl(videoInfo);
            // When the resolver returns nothing, the raw playUrl is played and the play type is
            // set to iframe. That type is then passed to createPlayer.
            if (TextUtils.isEmpty(videoUrl)) {
                videoUrl = playUrl;
                videoInfo.playType = "iframe";
            }

            // The shared player is released before a new one is created, because the manager is a
            // singleton that other screens may have used.
            playerManager.release();
            playerManager.createPlayer(getContext(), videoInfo.playType);

            playerManager.startStats(pageType, 0L, "", pageType);
            playerManager.usePlayer(videoInfo.playId, String.valueOf(pkId));
            playerManager.setManagerCallback(playerListener);
            playerManager.setLooping(false);
            playerManager.setTitle(title);
            // Full-screen mode is told to use the root view's viewVideo container; hide clears
            // this target again.
            playerManager.setFullScreenView((ViewGroup)getRootView().findViewById(R.id.viewVideo));

            videoView = playerManager.getVideoView();
            if (videoView != null) {
                // The manager may return a view still attached elsewhere. It is moved here, at
                // index 0, under the cover and controls.
                if (videoView.getParent() != null && videoView.getParent() != containerLayout) {
                    ((ViewGroup)videoView.getParent()).removeView(videoView);
                }
                if (videoView.getParent() == null) {
                    containerLayout.addView(videoView,0,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            // 开始 播放
            playerManager.play(videoUrl, 0);
            pausedForResume = false;
        }
    }

    /**
     * Returns true when back was handled. From full-screen mode (screen type 1) it first returns
     * to the normal view. Otherwise, if the overlay is attached, it closes it, and false is
     * returned only when it is detached.
     */
    public boolean onBackPressed() {
        boolean handled = true;
        if (playerManager != null && playerManager.getScreenType() == 1) {
            playerManager.restoreDefaultView();
        } else if (getParent() != null) {
            hide();
        } else {
            handled = false;
        }
        return handled;
    }

    public void updateVotes(VideoPk video, long votes) {

        int stringId;
        // Any team other than blue, including null, takes the red texts and images. The video must
        // be non-null, since its voted flags are read.
        if ("blue".equals(team)) {
            stringId = R.string.video_today_pk_vote_blue;
            if (video.mBlueVoted) {
                likeIcon.setImageResource(R.drawable.icon_pk_play_voted);
                likeLayout.setBackgroundResource(R.drawable.bg_pk_play_voted);
            } else {
                likeIcon.setImageResource(R.drawable.icon_pk_play_vote_left);
                likeLayout.setBackgroundResource(R.drawable.bg_pk_play_blue);
            }
        } else {
            stringId = R.string.video_today_pk_vote_red;
            if (video.mRedVoted) {
                likeIcon.setImageResource(R.drawable.icon_pk_play_voted);
                likeLayout.setBackgroundResource(R.drawable.bg_pk_play_voted);
            } else {
                likeIcon.setImageResource(R.drawable.icon_pk_play_vote_left);
                likeLayout.setBackgroundResource(R.drawable.bg_pk_play_red);
            }
        }
        voteTitleText.setText(stringId);
        // The long vote count is narrowed to int before FormatUtils.formatCount builds the label.
        voteText.setText(FormatUtils.formatCount((int) votes));
    }
}
