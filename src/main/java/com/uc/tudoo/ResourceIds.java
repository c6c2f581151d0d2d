/*
 * Holds fixed integer tables for custom view attributes: each group pairs one int array with named
 * index constants that are positions into that array. The arrays sit inside the nested Styleable
 * class and are read by array position, so a constant only has meaning together with the array
 * whose name is its prefix. The values ascend without gaps from one array to the next, so no value
 * appears in two arrays. Everything is static and final, and nothing here runs code.
 */
package com.uc.tudoo;

public final class ResourceIds {
    /**
     * Every group below keeps the same rule: its index constants cover each position from zero to
     * the array length minus one exactly once, in an order unrelated to their alphabetical
     * listing. Inserting, removing or reordering an array entry changes which entry every later
     * index selects, so arrays and constants must be edited together.
     */
    public static final class Styleable {
        /**
         * Seven entries, so the valid indices run from 0 to 6; AdjustTextView_rowSpacing = 0 reads
         * 2130771970 and AdjustTextView_isCenter = 6 reads 2130771976.
         */
        public static final int[] AdjustTextView = {2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976};
        public static final int AdjustTextView_isAlign = 5;
        public static final int AdjustTextView_isCenter = 6;
        public static final int AdjustTextView_lineCout = 2;
        public static final int AdjustTextView_lineSpacing = 1;
        public static final int AdjustTextView_maxCountInLine = 4;
        public static final int AdjustTextView_minCountInLine = 3;
        public static final int AdjustTextView_rowSpacing = 0;
        /**
         * Eleven entries for the container itself; its indices run 0 to 10, with the three
         * showDivider constants taking the last three positions 8, 9 and 10.
         */
        public static final int[] FlexboxLayout = {2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987};
        /**
         * A separate ten-entry array whose FlexboxLayout_Layout_ constants index this array, not
         * FlexboxLayout above; for example FlexboxLayout_Layout_layout_order = 0 reads 2130771988,
         * while FlexboxLayout_flexDirection = 0 reads 2130771977 from the other array.
         */
        public static final int[] FlexboxLayout_Layout = {2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997};
        public static final int FlexboxLayout_Layout_layout_alignSelf = 4;
        public static final int FlexboxLayout_Layout_layout_flexBasisPercent = 3;
        public static final int FlexboxLayout_Layout_layout_flexGrow = 1;
        public static final int FlexboxLayout_Layout_layout_flexShrink = 2;
        public static final int FlexboxLayout_Layout_layout_maxHeight = 8;
        public static final int FlexboxLayout_Layout_layout_maxWidth = 7;
        public static final int FlexboxLayout_Layout_layout_minHeight = 6;
        public static final int FlexboxLayout_Layout_layout_minWidth = 5;
        public static final int FlexboxLayout_Layout_layout_order = 0;
        public static final int FlexboxLayout_Layout_layout_wrapBefore = 9;
        public static final int FlexboxLayout_alignContent = 4;
        public static final int FlexboxLayout_alignItems = 3;
        public static final int FlexboxLayout_dividerDrawable = 5;
        public static final int FlexboxLayout_dividerDrawableHorizontal = 6;
        public static final int FlexboxLayout_dividerDrawableVertical = 7;
        public static final int FlexboxLayout_flexDirection = 0;
        public static final int FlexboxLayout_flexWrap = 1;
        public static final int FlexboxLayout_justifyContent = 2;
        public static final int FlexboxLayout_showDivider = 8;
        public static final int FlexboxLayout_showDividerHorizontal = 9;
        public static final int FlexboxLayout_showDividerVertical = 10;
        /**
         * Nine entries; index 0 is LottieAnimationView_lottie_fileName and index 8, the last, is
         * LottieAnimationView_lottie_scale.
         */
        public static final int[] LottieAnimationView = {2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006};
        public static final int LottieAnimationView_lottie_autoPlay = 1;
        public static final int LottieAnimationView_lottie_cacheStrategy = 6;
        public static final int LottieAnimationView_lottie_colorFilter = 7;
        public static final int LottieAnimationView_lottie_enableMergePathsForKitKatAndAbove = 5;
        public static final int LottieAnimationView_lottie_fileName = 0;
        public static final int LottieAnimationView_lottie_imageAssetsFolder = 3;
        public static final int LottieAnimationView_lottie_loop = 2;
        public static final int LottieAnimationView_lottie_progress = 4;
        public static final int LottieAnimationView_lottie_scale = 8;
        /**
         * Nine entries; the four corner radius constants take positions 0 to 3, followed by
         * MaskView_mv_radius at 4 and the mask settings at 5 to 8.
         */
        public static final int[] MaskView = {2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015};
        public static final int MaskView_mv_left_bottom_radius = 1;
        public static final int MaskView_mv_left_top_radius = 0;
        public static final int MaskView_mv_mask_alpha = 7;
        public static final int MaskView_mv_mask_bitmap = 6;
        public static final int MaskView_mv_mask_color = 5;
        public static final int MaskView_mv_mask_type = 8;
        public static final int MaskView_mv_radius = 4;
        public static final int MaskView_mv_right_bottom_radius = 3;
        public static final int MaskView_mv_right_top_radius = 2;
        /**
         * Eleven entries with indices 0 to 10; PagerSlidingTab_pstsTextAllCaps = 10 is the last
         * valid position.
         */
        public static final int[] PagerSlidingTab = {2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026};
        public static final int PagerSlidingTab_pstsDividerColor = 2;
        public static final int PagerSlidingTab_pstsDividerPadding = 5;
        public static final int PagerSlidingTab_pstsIndicatorColor = 0;
        public static final int PagerSlidingTab_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTab_pstsScrollOffset = 7;
        public static final int PagerSlidingTab_pstsShouldExpand = 9;
        public static final int PagerSlidingTab_pstsTabBackground = 8;
        public static final int PagerSlidingTab_pstsTabPaddingLeftRight = 6;
        public static final int PagerSlidingTab_pstsTextAllCaps = 10;
        public static final int PagerSlidingTab_pstsUnderlineColor = 1;
        public static final int PagerSlidingTab_pstsUnderlineHeight = 4;
        /**
         * Five entries: RoundAngleFrameLayout_radius sits at 0 and the four corner constants at 1
         * to 4.
         */
        public static final int[] RoundAngleFrameLayout = {2130772027, 2130772028, 2130772029, 2130772030, 2130772031};
        public static final int RoundAngleFrameLayout_bottomLeftRadius = 3;
        public static final int RoundAngleFrameLayout_bottomRightRadius = 4;
        public static final int RoundAngleFrameLayout_radius = 0;
        public static final int RoundAngleFrameLayout_topLeftRadius = 1;
        public static final int RoundAngleFrameLayout_topRightRadius = 2;
        /**
         * The largest table, with 26 entries and indices 0 to 25. Most positions come in runs of
         * four in the order normal, pressed, unable, selected: text colors 0 to 3, stroke widths 6
         * to 9, stroke colors 10 to 13, background colors 14 to 17 and background drawables 18 to
         * 21.
         */
        public static final int[] StateButton = {2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050, 2130772051, 2130772052, 2130772053, 2130772054, 2130772055, 2130772056, 2130772057};
        /**
         * StateButton_sbtn_backgroundType = 25 is the last position; a value of 26 or more here
         * would index past the end of StateButton.
         */
        public static final int StateButton_sbtn_animationDuration = 24;
        public static final int StateButton_sbtn_backgroundType = 25;
        public static final int StateButton_sbtn_normalBackgroundColor = 14;
        public static final int StateButton_sbtn_normalBackgroundDrawable = 18;
        public static final int StateButton_sbtn_normalStrokeColor = 10;
        public static final int StateButton_sbtn_normalStrokeWidth = 6;
        public static final int StateButton_sbtn_normalTextColor = 0;
        public static final int StateButton_sbtn_pressedBackgroundColor = 15;
        public static final int StateButton_sbtn_pressedBackgroundDrawable = 19;
        public static final int StateButton_sbtn_pressedStrokeColor = 11;
        public static final int StateButton_sbtn_pressedStrokeWidth = 7;
        public static final int StateButton_sbtn_pressedTextColor = 1;
        public static final int StateButton_sbtn_radius = 22;
        public static final int StateButton_sbtn_round = 23;
        public static final int StateButton_sbtn_selectedBackgroundColor = 17;
        public static final int StateButton_sbtn_selectedBackgroundDrawable = 21;
        public static final int StateButton_sbtn_selectedStrokeColor = 13;
        public static final int StateButton_sbtn_selectedStrokeWidth = 9;
        public static final int StateButton_sbtn_selectedTextColor = 3;
        public static final int StateButton_sbtn_strokeDashGap = 5;
        public static final int StateButton_sbtn_strokeDashWidth = 4;
        public static final int StateButton_sbtn_unableBackgroundColor = 16;
        public static final int StateButton_sbtn_unableBackgroundDrawable = 20;
        public static final int StateButton_sbtn_unableStrokeColor = 12;
        public static final int StateButton_sbtn_unableStrokeWidth = 8;
        public static final int StateButton_sbtn_unableTextColor = 2;
        /**
         * Five entries; the error constants take 0 and 1, the empty constants 2 and 3, and
         * StateLayout_loadingText the last position 4.
         */
        public static final int[] StateLayout = {2130772058, 2130772059, 2130772060, 2130772061, 2130772062};
        public static final int StateLayout_emptyImg = 2;
        public static final int StateLayout_emptyText = 3;
        public static final int StateLayout_errorImg = 0;
        public static final int StateLayout_errorText = 1;
        public static final int StateLayout_loadingText = 4;
        /**
         * Eight entries with indices 0 to 7; Switch_thumb reads the first value 2130772063 and
         * Switch_myswitchPadding the last, 2130772070.
         */
        public static final int[] Switch = {2130772063, 2130772064, 2130772065, 2130772066, 2130772067, 2130772068, 2130772069, 2130772070};
        public static final int Switch_myswitchMinWidth = 6;
        public static final int Switch_myswitchPadding = 7;
        public static final int Switch_myswitchTextAppearance = 5;
        public static final int Switch_mythumbTextPadding = 4;
        public static final int Switch_mytrack = 1;
        public static final int Switch_textOff = 3;
        public static final int Switch_textOn = 2;
        public static final int Switch_thumb = 0;
        /**
         * Its own nine-entry array: TextAppearanceSwitch_ constants index this table, not Switch
         * above, so TextAppearanceSwitch_textColor = 0 reads 2130772071 rather than the first
         * entry of Switch.
         */
        public static final int[] TextAppearanceSwitch = {2130772071, 2130772072, 2130772073, 2130772074, 2130772075, 2130772076, 2130772077, 2130772078, 2130772079};
        public static final int TextAppearanceSwitch_atextAllCaps = 8;
        public static final int TextAppearanceSwitch_fontFamily = 4;
        public static final int TextAppearanceSwitch_textColor = 0;
        public static final int TextAppearanceSwitch_textColorHighlight = 5;
        public static final int TextAppearanceSwitch_textColorHint = 6;
        public static final int TextAppearanceSwitch_textColorLink = 7;
        public static final int TextAppearanceSwitch_textSize = 1;
        public static final int TextAppearanceSwitch_textStyle = 2;
        public static final int TextAppearanceSwitch_typeface = 3;
        /**
         * Two entries; VideoPkVoteCountLayout_vpc_title reads position 0 and
         * VideoPkVoteCountLayout_vpc_side position 1.
         */
        public static final int[] VideoPkVoteCountLayout = {2130772080, 2130772081};
        public static final int VideoPkVoteCountLayout_vpc_side = 1;
        public static final int VideoPkVoteCountLayout_vpc_title = 0;
        /**
         * Four entries, the last group; title_bar_style_left to title_bar_style_bg take positions
         * 0 to 3, and 2130772085 is the highest value in the file.
         */
        public static final int[] title_bar_style = {2130772082, 2130772083, 2130772084, 2130772085};
        public static final int title_bar_style_bg = 3;
        public static final int title_bar_style_center = 2;
        public static final int title_bar_style_left = 0;
        public static final int title_bar_style_right = 1;
    }
}
