/*
 * Shows one finished two-video vote contest as a single row: a cover at each end, a slanted
 * two-part bar between them whose split follows the vote share, win/lose/draw labels with
 * percentages, and a corner badge for the winner. The outer frame stacks an inner drawing view
 * under two play buttons, and bindData hands it blue as the left side and red as the right. The
 * inner view redraws whenever votes change or a cover arrives, and each draw also rebuilds the tap
 * regions of the two halves. A tap on a play button or on a half opens that video's detail page
 * and sends a "pk_history_play" event with its colour and the scene.
 */
package com.uc.tudoo.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.uc.tudoo.R;
import com.uc.tudoo.boot.Navigator;
import com.uc.tudoo.common.EventBuilder;
import com.uc.tudoo.entity.VideoPk;
import com.uc.tudoo.util.BitmapRounder;
import com.uc.tudoo.util.ImageLoaderHelper;

/**
 * <p>视频PK历史组件</p>
 *
 */
public class VideoHistoryPkView extends FrameLayout {

    private static final String TAG = VideoHistoryPkView.class.getSimpleName();


    /**
     * Null until bindData runs, which is why every click handler checks it before navigating.
     */
    private VideoPk videoPk;

    private ImageView redPlayView;
    private ImageView bluePlayView;

    /**
     * Added first, so the two play buttons added after it are stacked above it and receive their
     * taps before it does.
     */
    private VideoPkView pkView;

    /**
     * Passed unchanged to navigation and to each play event; null until bindData.
     */
    private String scene;

    private void initViews(Context context) {
        pkView = new VideoPkView(context);
        FrameLayout.LayoutParams videoPkViewParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(pkView, videoPkViewParams);

        // The red button sits against the right edge because red is drawn as the right side; the
        // blue button below goes on the left.
        redPlayView = new ImageView(context);
        redPlayView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        redPlayView.setImageResource(R.drawable.video_play_s);
        // One square size is shared by both buttons.
        int playViewWidth = (int) getResources().getDimension(R.dimen.general_size_32dp);
        FrameLayout.LayoutParams playViewParams = new FrameLayout.LayoutParams(playViewWidth, playViewWidth);
        playViewParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        playViewParams.rightMargin = (int) getResources().getDimension(R.dimen.general_left_margin_16);
        addView(redPlayView, playViewParams);

        bluePlayView = new ImageView(context);
        bluePlayView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bluePlayView.setImageResource(R.drawable.video_play_s);
        FrameLayout.LayoutParams blueplayViewParams = new FrameLayout.LayoutParams(playViewWidth, playViewWidth);
        blueplayViewParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        blueplayViewParams.leftMargin = (int) getResources().getDimension(R.dimen.general_right_margin_16);
        addView(bluePlayView, blueplayViewParams);
    }

    /**
     * All three handlers do the same two steps in the same order: open the detail page, then send
     * the play event with the matching colour and video id.
     */
    private void bindClickListeners() {
        redPlayView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (videoPk != null) {
                    Navigator.openVideoDetailByItemId(getContext(), videoPk.mRedVideoId, scene);

                    EventBuilder.create().setName("pk_history_play").addParam("vote_type", "red").addParam("video_id", videoPk.mRedVideoId)
                            .addParam("scene", scene).send();
                }

            }
        });

        bluePlayView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (videoPk != null) {
                    Navigator.openVideoDetailByItemId(getContext(), videoPk.mBlueVideoId, scene);

                    EventBuilder.create().setName("pk_history_play").addParam("vote_type", "blue").addParam("video_id", videoPk.mBlueVideoId)
                            .addParam("scene", scene).send();
                }
            }
        });

        pkView.setOnSideClickListener(new VideoPkView.SideClickListener() {

            @Override
            public void onSideClick(boolean isLeft) {
                if (videoPk != null) {
                    // isLeft maps to blue because bindData passes the blue values as the left
                    // side.
                    Navigator.openVideoDetailByItemId(getContext(), isLeft ? videoPk.mBlueVideoId : videoPk.mRedVideoId, scene);

                    EventBuilder.create().setName("pk_history_play").addParam("vote_type", isLeft ? "blue" : "red")
                            .addParam("video_id", isLeft ? videoPk.mBlueVideoId : videoPk.mRedVideoId)
                            .addParam("scene", scene).send();
                }

            }
        });
    }

    public VideoHistoryPkView(Context context) {
        this(context, null);
    }

    public VideoHistoryPkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Children are created before listeners are bound, since bindClickListeners dereferences both
     * buttons and pkView.
     */
    public VideoHistoryPkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        bindClickListeners();
    }


    /**
     * videoPk must not be null, because its fields are read directly. Calling this again replaces
     * the contest and restarts both cover loads.
     */
    public void bindData(VideoPk videoPk, String scene) {
        this.videoPk = videoPk;
        this.scene = scene;

        // Blue goes in as the left argument and red as the right, on this line and the next; the
        // click handlers depend on the same mapping.
        setVotes(videoPk.mBlueVote, videoPk.mRedVote, this.videoPk.mBlueVoted, this.videoPk.mRedVoted);
        setImages(videoPk.mBlueVideoImg, videoPk.mRedVideoImg);
    }

    /**
     * The two flags only choose which corner badge is drawn. Labels, bar colours and masks come
     * from comparing the vote counts.
     */
    public void setVotes(long leftVotes, long rightVotes,boolean leftWon,boolean rightWon) {
        pkView.setVotes(leftVotes, rightVotes,leftWon,rightWon);
    }

    public void setImages(String leftImgUrl, String rightImgUrl) {
        pkView.setImages(leftImgUrl, rightImgUrl);
    }

    /**
     * Does all the drawing on one canvas: the covers, the two bar parts, the masks, the text and
     * the badge. It also keeps the geometry of the last draw as regions for hit testing.
     */
    private static class VideoPkView extends View {

        // 图片不可用时的填充色
        private Paint defaultPaint;

        private RectF leftBounds;
        private Path leftPath;
        private Region leftRegion;
        private RectF rightBounds;
        private Path rightPath;
        private Region rightRegion;

        /**
         * Only their difference is used: it widens each bar part and sets slantOffset.
         */
        private int minTopLen;
        private int minBottomLen;
        private int spacing;
        private int padding;

        /**
         * Half the absolute difference of the two lengths. The left bar part's top edge is 2 *
         * slantOffset longer than its bottom edge, and the right part's is that much shorter, so
         * the gap between them tilts.
         */
        private int slantOffset;
        /**
         * Size of each end cover slot. bmpHeight is also the height of every shape drawn, so
         * content stays between y 0 and bmpHeight whatever the view's height.
         */
        private int bmpWidth;
        private int bmpHeight;

        private int cornerRadius;

        private Paint bitmapPaint;

        private Bitmap leftBitmap;
        private Bitmap rightBitmap;
        private Paint fillPaint;


        /**
         * Both start at 50, so a draw before setVotes shows an even split and a draw.
         */
        private long leftVotes = 50;
        private long rightVotes = 50;


        /**
         * Set by setImages and cleared on the first cancel, so a cancelled load is retried at most
         * once per setImages call.
         */
        private boolean leftPending;
        private boolean rightPending;

        private String leftImageUrl;
        private String rightImageUrl;

        /**
         * Overlays stretched over the cover slots; onDraw picks the win or lose version for each
         * side from the vote comparison.
         */
        private Bitmap blueWinMask;
        private Bitmap redWinMask;
        private Bitmap blueLoseMask;
        private Bitmap redLoseMask;

        private Bitmap leftWinIcon;
        private Bitmap rightWinIcon;

        private int iconWidth;
        private int iconHeight;

        private Path barPath;
        private Paint leftBarPaint;
        private Paint rightBarPaint;

        private Paint maskPaint;
        private int leftWinColor;
        private int leftLoseColor;
        private int rightLoseColor;
        private int rightWinColor;

        private Paint resultPaint;
        private Paint percentPaint;

        private boolean leftWon;
        private boolean rightWon;

        private String winText;
        private String loseText;
        private String drawLabel;
        /** 渐变的大小 */
        private int gradientWidth;

        private ImageLoadingListener leftImageListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load clears the cover, so drawSide paints the placeholder shape on the
                // next draw.
                leftBitmap = null;
                invalidate();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // The loaded image is reshaped to the slot size with cornerRadius before it is
                    // stored; drawSide then scales it into the slot.
                    leftBitmap = BitmapRounder
                            .roundCorners(loadedImage, bmpWidth, bmpHeight, cornerRadius, 5);
                    invalidate();
                }
            }

            @Override
            public void onLoadingCancelled(final String imageUri, View view) {
                // 取消时重新加载一次
                if (leftPending) {
                    leftPending = false;
                    // Retries with the URL stored by setImages, not the one the cancel reports.
                    loadImage(leftImageUrl, leftImageListener);
                }
            }
        };
        private ImageLoadingListener rightImageListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                rightBitmap = null;
                invalidate();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    rightBitmap = BitmapRounder
                            .roundCorners(loadedImage, bmpWidth, bmpHeight, cornerRadius, 10);
                    invalidate();
                }
            }

            @Override
            public void onLoadingCancelled(final String imageUri, View view) {
                // 取消时重新加载一次
                if (rightPending) {
                    rightPending = false;
                    loadImage(rightImageUrl, rightImageListener);
                }
            }
        };

        private SideClickListener sideClickListener;

        private GestureDetector gestureDetector;

        public VideoPkView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            initView(context);
        }

        public VideoPkView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public VideoPkView(Context context) {
            this(context, null);
        }

        public void setOnSideClickListener(SideClickListener sideClickListener){
            this.sideClickListener =  sideClickListener;
        }

        /**
         * Reads every paint, colour, dimension and resource bitmap once; onDraw reuses them and
         * only changes paint colours.
         */
        private void initView(Context context) {
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);

            defaultPaint = new Paint();
            defaultPaint.setAntiAlias(true);

            maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
            maskPaint.setColor(getResources().getColor(R.color.video_history_pk_mask_color));

            leftWinColor = getResources().getColor(R.color.video_history_pk_left_win_color);
            leftLoseColor = getResources().getColor(R.color.video_history_pk_left_lose_color);
            rightLoseColor = getResources().getColor(R.color.video_history_pk_right_lose_color);
            rightWinColor = getResources().getColor(R.color.video_history_pk_right_win_color);

            leftBarPaint = new Paint();
            leftBarPaint.setAntiAlias(true);
            rightBarPaint = new Paint();
            rightBarPaint.setAntiAlias(true);

            resultPaint = new Paint();
            resultPaint.setAntiAlias(true);
            resultPaint.setFakeBoldText(true);
            resultPaint.setTextSkewX(-0.3f);
            resultPaint.setColor(getResources().getColor(R.color.white));
            resultPaint.setTextAlign(Align.CENTER);
            resultPaint.setTextSize(getResources().getDimension(R.dimen.video_history_pk_result_textsize));

            percentPaint = new Paint();
            percentPaint.setAntiAlias(true);
            percentPaint.setFakeBoldText(true);
            percentPaint.setTextSkewX(-0.3f);
            percentPaint.setColor(getResources().getColor(R.color.white));
            percentPaint.setTextAlign(Align.CENTER);
            percentPaint.setTextSize(getResources().getDimension(R.dimen.video_history_pk_percent_textsize));

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            fillPaint.setStyle(Style.FILL);

            bmpWidth = (int) getResources().getDimension(R.dimen.video_history_pk_bmp_width);
            bmpHeight = (int) getResources().getDimension(R.dimen.video_history_pk_bmp_height);

            blueWinMask = BitmapFactory.decodeResource(getResources(), R.drawable.bg_video_pk_mask_blue_win);
            blueLoseMask = BitmapFactory.decodeResource(getResources(), R.drawable.bg_video_pk_mask_blue_lose);
            redLoseMask = BitmapFactory.decodeResource(getResources(), R.drawable.bg_video_pk_mask_red_lose);
            redWinMask = BitmapFactory.decodeResource(getResources(), R.drawable.bg_video_pk_mask_red_win);

            leftWinIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pk_list_win_left);
            rightWinIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pk_list_win_right);

            minTopLen = (int) getResources().getDimension(R.dimen.video_history_pk_min_top_len);
            minBottomLen = (int) getResources().getDimension(R.dimen.video_history_pk_min_bottom_len);
            // 一条之间的分隔线宽度
            spacing = (int) getResources().getDimension(R.dimen.video_history_pk_space);

            // 分隔线左右留的空间
            padding = (int) getResources().getDimension(R.dimen.general_size_4dp);

            // Example: top 20 and bottom 10 give 5.
            slantOffset = Math.abs(minTopLen - minBottomLen) / 2;

            barPath = new Path();

            winText = getResources().getString(R.string.video_pk_history_win);
            loseText = getResources().getString(R.string.video_pk_history_lose);
            drawLabel = getResources().getString(R.string.video_pk_history_draw);
            gradientWidth = (int) getResources().getDimension(R.dimen.video_history_pk_gradient_width);

            iconWidth = (int) getResources().getDimension(R.dimen.general_size_16dp);
            iconHeight = iconWidth;

            cornerRadius = (int) getResources().getDimension(R.dimen.general_radius_6dp);

            leftPath = new Path();
            leftBounds = new RectF();
            rightPath = new Path();
            rightBounds = new RectF();
            leftRegion = new Region();
            rightRegion = new Region();

            gestureDetector = new GestureDetector(getContext(),new SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // The regions are filled at the end of onDraw, so before the first draw both
                    // are empty and taps do nothing. Left is tested first, so a point in both goes
                    // to the left side.
                    if(leftRegion.contains((int) e.getX(), (int)e.getY())){
                        if(sideClickListener!=null){
                            sideClickListener.onSideClick(true);
                        }
                    }else if(rightRegion.contains((int)e.getX(),(int)e.getY())){
                        if(sideClickListener!=null){
                            sideClickListener.onSideClick(false);
                        }
                    }
                    // The return value does not affect the callback above, which has already run.
                    return super.onSingleTapUp(e);
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true for the down event keeps the rest of the gesture coming to
                    // this view; otherwise later events are not delivered and onSingleTapUp never
                    // fires.
                    return true;
                }
            });
        }


        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every touch goes through the detector, so only single taps are reported, and only
            // those inside a side region.
            return gestureDetector.onTouchEvent(event);
        }

        /**
         * Only a redraw is requested, because the view's size does not depend on the votes.
         */
        public void setVotes(long leftVotes, long rightVotes,boolean leftWon,boolean rightWon) {
            this.leftVotes = leftVotes;
            this.rightVotes = rightVotes;
            this.leftWon = leftWon;
            this.rightWon = rightWon;
            invalidate();
        }

        /**
         * The pending flags are set before the loads start, so a cancel that arrives at once still
         * gets its retry.
         */
        public void setImages(String leftImgUrl, String rightImgUrl) {

            leftPending = true;
            rightPending = true;

            leftImageUrl = leftImgUrl;
            rightImageUrl = rightImgUrl;

            loadImage(leftImgUrl, leftImageListener);
            loadImage(rightImgUrl, rightImageListener);
        }

        /**
         * Requests twice the slot size; the result is fitted to the slot when it arrives.
         */
        private void loadImage(String imageUrl, ImageLoadingListener listener) {
            ImageLoaderHelper.getInstance().loadImage(
                    imageUrl, new ImageSize(bmpWidth * 2, bmpHeight * 2),
                    ImageLoaderHelper.createPlainOptions(), listener);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Nothing is drawn before layout, because the bar width and every right-side x
            // position come from getWidth.
            if (getHeight() <= 0 || getWidth() <= 0) {
                return;
            }

            // Covers go first so that the bars, masks, text and badge drawn after them lie on top.
            drawSide(canvas, leftBitmap, true);
            drawSide(canvas, rightBitmap, false);

            ///////////////////////////////////////////////////////////////
            // 画PK条
            ///////////////////////////////////////////////////////////////
            int barWidth = getWidth() - bmpWidth * 2 - (minTopLen - minBottomLen) * 2 - spacing - padding * 4;
            // barWidth, just above, is what remains after the two cover slots, twice the
            // top/bottom length difference, the spacing and four paddings. Example: width 360,
            // bmpWidth 100, lengths 20 and 10, spacing 4 and padding 4 give 360-200-20-4-16 = 120.
            int leftVotesPercent;
            int rightVotesPercent;
            // Example: 30 and 10 votes give 100*30/40 = 75. The cast truncates, so 1 and 2 give
            // 33. Zero votes on both sides would divide by zero, so that case is fixed at 50.
            if (leftVotes == 0 && rightVotes == 0) {
                leftVotesPercent = 50;
            } else {
                leftVotesPercent = (int) (100.0f * leftVotes / (leftVotes + rightVotes));
            }
            // The right side takes the remainder, so the two shown percentages always add to 100
            // (33 and 67 in the example above).
            rightVotesPercent = 100 - leftVotesPercent;

            // 这里计算的是更长的边的连接线
            int topLineLeftLen = (int) (barWidth * leftVotesPercent / 100.0f + slantOffset);
            // Continuing the example at 75%: the top-left length is 90+5 = 95, the bottom-left 85,
            // the top-right 25 and the bottom-right 35. Each side's top and bottom differ by 2 *
            // slantOffset.
            int bottomLineLeftLen = topLineLeftLen - slantOffset * 2;
            int topLineRightLen = barWidth - topLineLeftLen;
            int bottomLineRightLen = topLineRightLen + slantOffset * 2;

            // These lengths are measured outward from each cover's inner edge, so they add back
            // the two paddings per side that barWidth took out.
            int topRightLineLeftLen = topLineLeftLen + padding * 2;
            int bottomRightLineLeftLen = bottomLineLeftLen + padding * 2;
            int topRightLineRightLen = topLineRightLen + padding * 2;
            int bottomRightLineRightLen = bottomLineRightLen + padding * 2;

            // With the example they become 113, 103, 43 and 53. The left top edge ends at 213 and
            // the right top edge starts at 360-100-43 = 217. The bottom edges are 203 and 207.
            // That leaves a parallel gap of exactly spacing (4), apart from truncation.
            topRightLineLeftLen = topRightLineLeftLen + (minTopLen - minBottomLen);
            bottomRightLineLeftLen = bottomRightLineLeftLen + (minTopLen - minBottomLen);
            topRightLineRightLen = topRightLineRightLen + (minTopLen - minBottomLen);
            bottomRightLineRightLen = bottomRightLineRightLen + (minTopLen - minBottomLen);

            Bitmap leftWinBmp;
            Bitmap rightWinBmp;
            int leftBarColor;
            int rightBarColor;
            // Equal counts give both sides the win mask and win colour. Otherwise the larger count
            // wins. The chosen masks are later drawn stretched over the two cover slots.
            if (leftVotes == rightVotes) {
                leftWinBmp = blueWinMask;
                rightWinBmp = redWinMask;

                leftBarColor = leftWinColor;
                rightBarColor = rightWinColor;
            } else if (leftVotes > rightVotes) {// 左边赢
                leftWinBmp = blueWinMask;
                rightWinBmp = redLoseMask;

                leftBarColor = leftWinColor;
                rightBarColor = rightLoseColor;
            } else {// 左边输,右边赢
                leftWinBmp = blueLoseMask;
                rightWinBmp = redWinMask;

                leftBarColor = leftLoseColor;
                rightBarColor = rightWinColor;
            }

            // draw left
            barPath.reset();
            // Left part: a trapezoid from the left cover's inner edge, whose top reaches further
            // right than its bottom.
            barPath.moveTo(bmpWidth, 0);
            barPath.lineTo(bmpWidth + topRightLineLeftLen, 0);
            barPath.lineTo(bmpWidth + bottomRightLineLeftLen, bmpHeight);
            barPath.lineTo(bmpWidth, bmpHeight);
            barPath.lineTo(bmpWidth, 0);
            barPath.close();

            leftBarPaint.setColor(leftBarColor);
            canvas.drawPath(barPath, leftBarPaint);

            // draw right
            int width = getWidth();
            // Right part: the mirror shape, measured leftward from the right cover's inner edge.
            barPath.reset();
            barPath.moveTo(width - bmpWidth, 0);
            barPath.lineTo(width - bmpWidth - topRightLineRightLen, 0);
            barPath.lineTo(width - bmpWidth - bottomRightLineRightLen, bmpHeight);
            barPath.lineTo(width - bmpWidth, bmpHeight);
            barPath.lineTo(width - bmpWidth, 0);
            barPath.close();

            rightBarPaint.setColor(rightBarColor);
            canvas.drawPath(barPath, rightBarPaint);


            // draw left win
            canvas.drawBitmap(leftWinBmp, new Rect(0, 0, leftWinBmp.getWidth(), leftWinBmp.getHeight()),
                    new Rect(0, 0, bmpWidth, bmpHeight), bitmapPaint);

            // draw right win
            canvas.drawBitmap(rightWinBmp, new Rect(0, 0, rightWinBmp.getWidth(), rightWinBmp.getHeight()),
                    new Rect(width - bmpWidth, 0, width, bmpHeight), bitmapPaint);


            //////////////////////////////////////////////////////////////////
            // 画赢或输
            /////////////////////////////////////////////////////////////////
            FontMetrics percentMetrics = percentPaint.getFontMetrics();
            // The two rows share bmpHeight in proportion to their text sizes. Example: result size
            // 30, percent size 20 and height 100 give 60 for the label row and 40 for the percent
            // row.
            FontMetrics resultMetrics = resultPaint.getFontMetrics();

            String leftVotePercent = leftVotesPercent + "%";
            String rightVotePercent = rightVotesPercent + "%";

            float resultTextHeight = resultPaint.getTextSize() * bmpHeight * 1.0f / (resultPaint.getTextSize() + percentPaint.getTextSize());
            float percentTextHeight = bmpHeight - resultTextHeight;

            // The label baseline sits at the bottom of its row, raised by the font's bottom and
            // then lowered by half of slantOffset.
            float resultTextBaseline = (float) (resultTextHeight - resultMetrics.bottom + slantOffset - 0.5 * slantOffset);


            // The percent baseline is one full text height (descent minus ascent, rounded up)
            // below the label row, raised by slantOffset.
            float percentTextbaseline = (float) (resultTextHeight + Math.ceil(percentMetrics.descent
                    - percentMetrics.ascent)) - slantOffset;

            // The text is centre-aligned, so half its width is taken off to keep it inside the
            // left part near the end of its shorter bottom edge. On the right side half the width
            // is added instead, from the start of the right part's top edge.
            float leftPercentTextX = bmpWidth + bottomRightLineLeftLen - 2.0f * slantOffset - percentPaint.measureText(leftVotePercent) / 2.0f + padding;
            float rightPercentTextX = (float) (percentPaint.measureText(rightVotePercent) / 2.0f + (width - bmpWidth - topRightLineRightLen + 0.3 * slantOffset)) - padding;

            String leftLabel;
            String rightLabel;
            int leftResultColor;
            int rightResultColor;
            // The losing side is drawn in the half-transparent white, and a draw gives both sides
            // full white.
            if (leftVotes > rightVotes) {
                leftLabel = winText;
                rightLabel = loseText;
                leftResultColor = getResources().getColor(R.color.white);
                rightResultColor = getResources().getColor(R.color.white_50_p);
            } else if (leftVotes == rightVotes) {
                leftLabel = drawLabel;
                rightLabel = drawLabel;
                leftResultColor = rightResultColor = getResources().getColor(R.color.white);
            } else {
                leftLabel = loseText;
                rightLabel = winText;
                leftResultColor = getResources().getColor(R.color.white_50_p);
                rightResultColor = getResources().getColor(R.color.white);
            }

            // These use the same anchoring as the percentages, with their own offsets, so each
            // label sits above its percentage near the slanted gap.
            float leftCenterX = (float) (bmpWidth + bottomRightLineLeftLen - slantOffset - 1.15 * resultPaint.measureText(leftLabel) / 2.0) + padding;
            float rightCenterX = (float) (resultPaint.measureText(rightLabel) / 2.0f + (width - bmpWidth - topRightLineRightLen + 1.0 * slantOffset)) - padding;

            // The colour is set again before each string because the two paints are shared by both
            // sides.
            resultPaint.setColor(leftResultColor);
            canvas.drawText(leftLabel, leftCenterX, resultTextBaseline, resultPaint);
            resultPaint.setColor(rightResultColor);
            canvas.drawText(rightLabel, rightCenterX, resultTextBaseline, resultPaint);
            percentPaint.setColor(leftResultColor);
            canvas.drawText(leftVotePercent, leftPercentTextX, percentTextbaseline, percentPaint);
            percentPaint.setColor(rightResultColor);
            canvas.drawText(rightVotePercent, rightPercentTextX, percentTextbaseline, percentPaint);

            //////////////////////////////////////////////////////////////////////////
            // draw icon win
            //////////////////////////////////////////////////////////////////////////
            if (leftWon) {
                // If both flags are true, only the left badge is drawn. The badge sits in the
                // bottom outer corner of its cover.
                canvas.drawBitmap(leftWinIcon,new Rect(0,0,leftWinIcon.getWidth(),leftWinIcon.getHeight()),new Rect(0,bmpHeight - iconHeight,iconWidth,bmpHeight),bitmapPaint);
            }else if (rightWon) {
                canvas.drawBitmap(rightWinIcon,new Rect(0,0,rightWinIcon.getWidth(),rightWinIcon.getHeight()),new Rect(width - iconWidth,bmpHeight - iconHeight,width,bmpHeight),bitmapPaint);
            }

            // Each hit shape covers its cover slot plus its bar part up to the slanted gap. It is
            // rebuilt on every draw, so taps follow the current split.
            leftPath.reset();
            leftPath.moveTo(0, 0);
            leftPath.lineTo(bmpWidth + topRightLineLeftLen, 0);
            leftPath.lineTo(bmpWidth + bottomRightLineLeftLen, bmpHeight);
            leftPath.lineTo(0, bmpHeight);
            leftPath.close();

            rightPath.reset();
            rightPath.moveTo(width - bmpWidth - topRightLineRightLen, 0);
            rightPath.lineTo(width, 0);
            rightPath.lineTo(width, bmpHeight);
            rightPath.lineTo(width - bmpWidth - bottomRightLineRightLen, bmpHeight);
            rightPath.close();

            leftPath.computeBounds(leftBounds,true);
            rightPath.computeBounds(rightBounds,true);

            // Each path is clipped to its own integer bounding box to turn it into a Region that
            // can be tested with contains.
            leftRegion.setPath(leftPath,new Region((int) leftBounds.left,(int) leftBounds.top,(int) leftBounds.right,(int) leftBounds.bottom));
            rightRegion.setPath(rightPath,new Region((int) rightBounds.left,(int) rightBounds.top,(int) rightBounds.right,(int) rightBounds.bottom));
        }

        /**
         * Paints one cover slot: the scaled cover when one is loaded and not recycled, and
         * otherwise a flat placeholder in the side's default colour.
         */
        private void drawSide(Canvas canvas, Bitmap sideBitmap, boolean isLeft) {
            // draw left
            if (isLeft) {

                if (sideBitmap == null || sideBitmap.isRecycled()) {
                    defaultPaint.setColor(getResources().getColor(R.color.video_history_pk_left_default_color));

                    Path path = new Path();
                    // The placeholder rounds only the two outer corners, using cornerRadius, and
                    // keeps the inner edge square where the bar joins it.
                    path.moveTo(bmpWidth / 2, 0);
                    path.lineTo(bmpWidth, 0);
                    path.lineTo(bmpWidth, bmpHeight);
                    path.lineTo(cornerRadius, bmpHeight);
                    path.arcTo(new RectF(0, bmpHeight - cornerRadius * 2, cornerRadius * 2, bmpHeight), 90, 90);
                    path.lineTo(0, cornerRadius * 2);
                    path.arcTo(new RectF(0, 0, cornerRadius * 2, cornerRadius * 2), 180, 90);
                    path.close();
                    canvas.drawPath(path, defaultPaint);
                } else {
                    canvas.drawBitmap(sideBitmap, new Rect(0, 0, sideBitmap.getWidth(),
                            sideBitmap.getHeight()), new Rect(0, 0, bmpWidth, bmpHeight), bitmapPaint);
                }

            } else {

                if (sideBitmap == null || sideBitmap.isRecycled()) {
                    defaultPaint.setColor(getResources().getColor(R.color.video_history_pk_right_default_color));

                    int width = getWidth();

                    Path path = new Path();
                    // The mirror of the left placeholder: the arcs go clockwise through the
                    // top-right and bottom-right corners before the path returns along the inner
                    // edge.
                    path.moveTo(width - bmpWidth / 2, 0);
                    path.lineTo(width - cornerRadius, 0);
                    path.arcTo(new RectF(width - cornerRadius * 2, 0, width, cornerRadius * 2), -90, 90);
                    path.lineTo(width, bmpHeight - cornerRadius);
                    path.arcTo(new RectF(width - cornerRadius * 2, bmpHeight - cornerRadius * 2, width, bmpHeight), 0, 90);
                    path.lineTo(width - bmpWidth, bmpHeight);
                    path.lineTo(width - bmpWidth, 0);
                    path.close();
                    canvas.drawPath(path, defaultPaint);
                } else {
                    canvas.drawBitmap(sideBitmap, new Rect(0, 0, sideBitmap.getWidth(),
                            sideBitmap.getHeight()), new Rect(getWidth() - bmpWidth, 0, getWidth(), bmpHeight), bitmapPaint);
                }

            }
        }


        /**
         * Receives true for a tap inside the left region and false for one inside the right
         * region.
         */
        public interface SideClickListener{
            void onSideClick(boolean isLeft);
        }

    }

}
