package com.eltanix.bf_hyprmx;

// Just the bare minimum for HYPR R text.
public final class R
{
    public static final class string
    {
        public static final int MSG_PLEASE_FILL_IN_ALL_FIELDS       = 2131427328;
        public static final int MSG_PLEASE_WAIT                     = 2131427329;
        public static final int SUBMIT                              = 2131427330;
    }

    public static final class layout
    {
        public static final int prequal_layout      = 2131296312;
    }

    public static final class id
    {
        public final static int hyprmx_close_button = 2131165265;
        public final static int hyprmx_footer_image = 2131165266;
        public final static int hyprmx_form_container = 2131165267;
        public final static int hyprmx_info_background = 2131165268;
        public final static int hyprmx_info_container = 2131165269;
        public final static int hyprmx_info_footer = 2131165270;
        public final static int hyprmx_info_footer_image = 2131165271;
        public final static int hyprmx_info_footer_textview = 2131165272;
        public final static int hyprmx_nav = 2131165273;
        public final static int hyprmx_progress = 2131165274;
        public final static int hyprmx_scroller = 2131165275;
        public final static int hyprmx_submit_button = 2131165276;
        public final static int hyprmx_title_background = 2131165277;
        public final static int hyprmx_title_textview = 2131165278;
        public final static int hyprmx_title_transition = 2131165279;
        public final static int hyprmx_webview = 2131165280;
        public final static int hyprmx_webview_container = 2131165281;
    }

    public static final class drawable
    {
        public static final int close_button        = 2131099732;
    }
}
