package com.drarivel.socialsdk;

public final class R {
    public static final class string {
        public static final int app_name=0x7f0d0020;
        public static final int umeng_example_home_btn_plus=0x7f0d0035;
        public static final int umeng_socialize_cancel_btn_str=0x7f0d0036;
        public static final int umeng_socialize_content_hint=0x7f0d0037;
        public static final int umeng_socialize_female=0x7f0d0038;
        public static final int umeng_socialize_mail=0x7f0d0039;
        public static final int umeng_socialize_male=0x7f0d003a;
        public static final int umeng_socialize_send_btn_str=0x7f0d003b;
        public static final int umeng_socialize_share=0x7f0d003c;
        public static final int umeng_socialize_sharetodouban=0x7f0d003d;
        public static final int umeng_socialize_sharetolinkin=0x7f0d003e;
        public static final int umeng_socialize_sharetorenren=0x7f0d003f;
        public static final int umeng_socialize_sharetosina=0x7f0d0040;
        public static final int umeng_socialize_sharetotencent=0x7f0d0041;
        public static final int umeng_socialize_sharetotwitter=0x7f0d0042;
        public static final int umeng_socialize_sina=0x7f0d0043;
        public static final int umeng_socialize_sms=0x7f0d0044;
        public static final int umeng_socialize_text_add_custom_platform=0x7f0d0045;
        public static final int umeng_socialize_text_alipay_key=0x7f0d0046;
        public static final int umeng_socialize_text_dingding_key = 0x7f0d0047;
        public static final int umeng_socialize_text_douban_key=0x7f0d0048;
        public static final int umeng_socialize_text_dropbox_key=0x7f0d0049;
        public static final int umeng_socialize_text_evernote_key=0x7f0d004a;
        public static final int umeng_socialize_text_facebook_key=0x7f0d004b;
        public static final int umeng_socialize_text_facebookmessager_key=0x7f0d004c;
        public static final int umeng_socialize_text_flickr_key=0x7f0d004d;
        public static final int umeng_socialize_text_foursquare_key=0x7f0d004e;
        public static final int umeng_socialize_text_googleplus_key=0x7f0d004f;
        public static final int umeng_socialize_text_instagram_key=0x7f0d0050;
        public static final int umeng_socialize_text_kakao_key=0x7f0d0051;
        public static final int umeng_socialize_text_laiwangdynamic_key=0x7f0d0052;
        public static final int umeng_socialize_text_line_key=0x7f0d0053;
        public static final int umeng_socialize_text_linkedin_key=0x7f0d0054;
        public static final int umeng_socialize_text_more_key=0x7f0d0055;
        public static final int umeng_socialize_text_pinterest_key=0x7f0d0056;
        public static final int umeng_socialize_text_pocket_key=0x7f0d0057;
        public static final int umeng_socialize_text_qq_key=0x7f0d0058;
        public static final int umeng_socialize_text_qq_zone_key=0x7f0d0059;
        public static final int umeng_socialize_text_renren_key=0x7f0d005a;
        public static final int umeng_socialize_text_sina_key=0x7f0d005b;
        public static final int umeng_socialize_text_tencent_key=0x7f0d005c;
        public static final int umeng_socialize_text_tumblr_key=0x7f0d005d;
        public static final int umeng_socialize_text_twitter_key=0x7f0d005e;
        public static final int umeng_socialize_text_vkontakte_key=0x7f0d005f;
        public static final int umeng_socialize_text_waitting_share=0x7f0d0060;
        public static final int umeng_socialize_text_weixin_circle_key=0x7f0d0061;
        public static final int umeng_socialize_text_weixin_fav_key=0x7f0d0062;
        public static final int umeng_socialize_text_weixin_key=0x7f0d0063;
        public static final int umeng_socialize_text_wenxin_fav=0x7f0d0064;
        public static final int umeng_socialize_text_whatsapp_key=0x7f0d0065;
        public static final int umeng_socialize_text_ydnote_key=0x7f0d0066;
        public static final int umeng_socialize_text_yixin_key=0x7f0d0067;
        public static final int umeng_socialize_text_yixincircle_key=0x7f0d0068;
    }

    
    public static final class layout {
    	public static final int socialize_share_menu_item=0x7f0a007f;
    	public static final int umeng_socialize_oauth_dialog=0x7f0a0083;
    	public static final int umeng_socialize_share=0x7f0a0084;
    	public static final int pay_result = 0x7f0a006c;

    }

    public static final class id {
        public static final int progress_bar_parent=0x7f0800af;
        public static final int root=0x7f0800b7;
        public static final int socialize_image_view=0x7f0800d4;
        public static final int socialize_text_view=0x7f0800d5;
        public static final int umeng_back=0x7f080149;
        public static final int umeng_del=0x7f08014a;
        public static final int umeng_image_edge=0x7f08014b;
        public static final int umeng_share_btn=0x7f08014c;
        public static final int umeng_share_icon=0x7f08014d;
        public static final int umeng_socialize_follow=0x7f08014e;
        public static final int umeng_socialize_follow_check = 0x7f08014f;
        public static final int umeng_socialize_share_bottom_area=0x7f080150;
        public static final int umeng_socialize_share_edittext=0x7f080151;
        public static final int umeng_socialize_share_titlebar=0x7f080152;
        public static final int umeng_socialize_share_word_num=0x7f080153;
        public static final int umeng_socialize_titlebar=0x7f080154;
        public static final int umeng_title=0x7f080155;
        public static final int umeng_web_title = 0x7f080156;
        public static final int webView=0x7f08015f;
    }
    
   
    public static final class drawable {
    	public static final int retry_btn_default=0x7f070087;
    	public static final int retry_btn_press=0x7f070088;
    	public static final int retry_btn_selector=0x7f070089;
        public static final int umeng_socialize_back_icon=0x7f0700a7;
        public static final int umeng_socialize_btn_bg=0x7f0700a8;
        public static final int umeng_socialize_copy=0x7f0700a9;
        public static final int umeng_socialize_copyurl=0x7f0700aa;
        public static final int umeng_socialize_delete = 0x7f0700ab;
        public static final int umeng_socialize_edit_bg=0x7f0700ac;
        public static final int umeng_socialize_fav=0x7f0700ad;
        public static final int umeng_socialize_menu_default = 0x7f0700ae;
        public static final int umeng_socialize_more=0x7f0700af;
        public static final int umeng_socialize_qq=0x7f0700b0;
        public static final int umeng_socialize_qzone=0x7f0700b1;
        public static final int umeng_socialize_share_music = 0x7f0700b2;
        public static final int umeng_socialize_share_video = 0x7f0700b3;
        public static final int umeng_socialize_share_web = 0x7f0700b4;
        public static final int umeng_socialize_sina=0x7f0700b5;
        public static final int umeng_socialize_wechat=0x7f0700b6;
        public static final int umeng_socialize_wxcircle=0x7f0700b7;
        public static final int weibosdk_common_shadow_top = 0x7f0700b8;
        public static final int weibosdk_empty_failed = 0x7f0700b9;
    }

    public static final class dimen {
        public static final int alphabet_size = 0x7f06004a;

        public static final int umeng_socialize_pad_window_height = 0x7f0600a9;
        public static final int umeng_socialize_pad_window_width = 0x7f0600aa;
    }
    
    public static final class color {
    	public static final int umeng_socialize_color_group = 0x7f050078;
        public static final int umeng_socialize_comments_bg=0x7f050079;
        public static final int umeng_socialize_divider=0x7f05007a;
        public static final int umeng_socialize_edit_bg = 0x7f05007b;
        public static final int umeng_socialize_grid_divider_line = 0x7f05007c;
        public static final int umeng_socialize_list_item_bgcolor = 0x7f05007d;
        public static final int umeng_socialize_list_item_textcolor = 0x7f05007e;
        public static final int umeng_socialize_shareactivity=0x7f05007f;
        public static final int umeng_socialize_shareactivitydefault=0x7f050080;
        public static final int umeng_socialize_text_friends_list=0x7f050081;
        public static final int umeng_socialize_text_share_content=0x7f050082;
        public static final int umeng_socialize_text_time=0x7f050083;
        public static final int umeng_socialize_text_title = 0x7f050084;
        public static final int umeng_socialize_text_ucenter=0x7f050085;
        public static final int umeng_socialize_ucenter_bg=0x7f050086;
        public static final int umeng_socialize_web_bg = 0x7f050087;
    }
    
    public static final class style{
    	
    	public static final int ACPLDialog = 0x7f0e0000;
    	
    	public static final int Theme_UMDefault = 0x7f0e012c;
    	public static final int Theme_UMDialog = 0x7f0e012d;
        public static final int umeng_socialize_action_bar_item_im=0x7f0e018c;
        public static final int umeng_socialize_action_bar_item_tv = 0x7f0e018d;
        public static final int umeng_socialize_action_bar_itemlayout = 0x7f0e018e;
        public static final int umeng_socialize_divider = 0x7f0e018f;
        public static final int umeng_socialize_edit_padding=0x7f0e0190;
        public static final int umeng_socialize_list_item=0x7f0e0191;
        public static final int umeng_socialize_popup_dialog = 0x7f0e0192;
    }
    
}
