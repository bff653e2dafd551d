/*
 * Collects the app's shared constants: integer codes that label requests and handler messages,
 * String.format templates for server URLs whose positional slots (%1$s, %4$d) callers fill in,
 * sandbox and production server settings, storage paths, and small sets of codes for play modes,
 * sorting and downloads. Every field of an interface is implicitly public static final, so none of
 * these values can be reassigned. In a template, a %d slot needs an integer argument while %s
 * accepts any object; passing a String to a %d slot makes String.format throw
 * IllegalFormatConversionException.
 */
package com.belmenex.childrensapp.common;

import com.belmenex.childrensapp.util.CommonUtil;

public interface Constans {
//分集类型 series_position
	
    int SERIES_LIST_OUT = 0;//章节在外面（0，1，2）
    int SERIES_LIST_INNER = 1;//章节在更多里面(1, 2, 3, 4)
    int SERIES_LIST_THREE = 3;//章节在更多里面(3, 4, 5, 6)

//分集数
	
	int NOT_SERIES = -1 ; //不分集
	/**
	 * Codes are not ordered by group size (FIFTEEN is 0, TEN is 5, TWENTY is 6), so the numeric
	 * order of these codes says nothing about the size they name.
	 */
	int THIRTY = 1; //30比一分集
	int FORTY_FIVE = 2; //45比一分集
	int SIXTY = 3; //60比一分集 
	int NINETY = 4; //90比一分集
	int TWENTY = 6; //20比一分集 
	int FIFTEEN = 0; //15比一分集 
	int TEN = 5; //10比一分集 
	
	public static final String VOLUME_KEY = "volume_key";
	public static final String SCREEN_LIGHT_KEY = "screen_light_key";
	
	/**
	 * The sandbox group and the production group line up field for field and use the same port,
	 * 8660.
	 */
	public static final String TEST_BaseURL = "sandbox.server.example";//沙盒地址
    public static final String TEST_AAAport = "8660";//沙盒端口号
    public static final String TEST_FUNCTION_CODE = "shaoerappgongneng";//沙盒功能投诉码
    public static final String TEST_SUBMISSION_CODE = "shaoerapptougao";//沙盒内容投诉码
    public static final String TEST_DATA_VERSION = "1";//沙盒地址码
	
    public static final String NORMAL_BaseURL = "production.server.example";//生产服务器地址
    public static final String NORMAL_AAAport = "8660";//生产服务器端口号
    public static final String NORMAL_FUNCTION_CODE = "ertongappgongneng";//生产服务器功能投诉码
    public static final String NORMAL_SUBMISSION_CODE = "ertongapptougao";//生产服务器内容投诉码
    public static final String NORMAL_DATA_VERSION= "3Q_1";//生产服务器地址码

    public static final String APP_TYPE = "childrenAPP";
    
    public static final int LOGIN_CODE_REQUEST = 1;
    public static final String LOGIN_CODE_URL = "http://%1$s:%2$s/aaa/ott/getLoginCode?userid=%3$s";
    public final static String UI_STYLE_ONE = "childrensAppUiStyle1";
    public final static String UI_STYLE_TWO = "childrensAppUiStyle2";
    
    public final static String DOWNLOAD_DIR = "ChildrensApp";
    public final static String MNT_DIR = "/mnt/";
    /**
     * Not a compile-time constant, so CommonUtil.getSDPath() runs once, when the interface is
     * first initialized, and that path is kept for the life of the process; reading only literal
     * constants such as DOWNLOAD_DIR does not trigger this initialization.
     */
    public final static String DOWNLOAD_SAVE_PATH= CommonUtil.getSDPath()+"/"+"ChildrensApp"+"/";
    /** 绘本录音作品保存路径，每个作品一个以 infoId 命名的目录 */
    public final static String BOOK_RECORD_SAVE_PATH = DOWNLOAD_SAVE_PATH + "BookRecord/";

    public static final int LOGIN_AAA_REQUEST = 2;
    /**
     * Takes ten arguments, and the tenth (%10$d) must be an integer such as ANONYMOUS_LOGIN;
     * APP_TYPE is joined in at compile time and needs no argument.
     */
    public static final String LOGIN_AAA_URL = "http://%1$s:%2$s/aaa/ott/login?userid=%3$s&Authenticator=%4$s&software_type=%5$s&wifimac=%6$s&softwareid=%7$s&" +
    		"appversion=%8$s&dataversion=%9$s&anonymouslogin=%10$d&apptype="+APP_TYPE+"&type=AndroidMobile";
    
    public static final String ANONYMOUS_LOGIN_PASSWORD = "123456";
    public static final int ANONYMOUS_LOGIN = 1;
    public static final int QR_CODE_LOGIN = 2;
    public static final int SMS_LOGIN = 3;
    public static final int NORMAL_LOGIN = 4;
    
    public static final int INDEX_REQUEST = 3;
    /**
     * This template opens the query with ?, unlike the ones below that start with &, so its base
     * URL argument must carry no query string of its own.
     */
    public static final String INDEX_REQUEST_URL = "%1$s?interWay=1&usertoken=%2$s&type=AndroidMobile";
    
    public static final int UPDATE_HEAET_REQUEST = 4;
    public static final String UPDATE_HEART_REQUEST_URL = "%1$s?userToken=%2$s&streamStatus=0&type=AndroidMobile";
    
    public static final int CATEGORY_REQUEST = 5;
    /**
     * The leading & means the base URL passed as %1$s must already contain a ? query.
     */
    public static final String CATEGORY_REQUEST_URL = "%1$s&usertoken=%2$s&type=AndroidMobile";
    
    public static final int CATEGORY_TW0_REQUEST = 6;
    public static final String CATEGORY_TW0_REQUEST_URL = "%1$s&usertoken=%2$s&type=AndroidMobile";
    
    public static final int PROGRAM_LIST_REQUEST = 7;
    public static final String PROGRAM_LIST_REQUEST_URL = "%1$s&usertoken=%2$s&type=AndroidMobile";
    
    public static final int REFRESH_PROGRAM_LIST_REQUEST = 8;
    /**
     * start and total are %d slots, so they must be ints, not strings.
     */
    public static final String PROGRAM_LIST_PAGE_REQUEST_URL = "%1$s&usertoken=%2$s&start=%3$d&total=%4$d&type=AndroidMobile";
    
    public static final int VIDEO_REQUEST = 9; 
    
    public final static int MOVIE_PROGRAM_TYPE = 1;//电影
    public final static int SERIES_PROGRAM_TYPE = 2;//电视剧
    
    public final static int DETAIL_REQUEST = 10; 
    public final static int TERMINAL_REQUEST = 11; 
    public final static int RECOMMEND_REQUEST = 12; 
    /**
     * Play and broadcast types are Strings with their own numbering (movie is "0" here but 1 in
     * MOVIE_PROGRAM_TYPE), so they cannot stand in for the int program types above.
     */
    public final static String IPTV_BROADCAST_TYPE = "1";
    public final static String IPTV_PLAY_TYPE = "4";
    public final static String MOVIE_PLAY_TYPE = "0";
    public final static String SERIES_PLAY_TYPE = "1";
    public final static String DETAIL_REQUEST_URL = "%1$s&usertoken=%2$s&isPagination=%3$s&type=AndroidMobile";
    /**
     * mid is an integer slot, while isPagination in the detail template is a string slot.
     */
    public final static String TERMINAL_REQUEST_URL = "%1$s&usertoken=%2$s&mid=%3$d&type=AndroidMobile";
    public final static String RECOMMEND_REQUEST_URL = "%1$s&usertoken=%2$s&start=%3$d&total=%4$d&isGetImgList=1&type=AndroidMobile";
    
    public static final int VERIFICATION_CODE_REQUEST = 13; 
    public static final String VERIFICATION_CODE_REQUEST_URL = " http://%1$s:%2$s/aaa/customer/sendVerificationCode?" +
    		"mobile=%3$s&type=AndroidMobile";
    
    public static final int REGISTER_REQUEST = 14; 
    public static final String REGISTER_REQUEST_URL = " http://%1$s:%2$s/aaa/customer/registerMKCAccount?" +
			"verificationCode=%3$s&mobile=%4$s&areRanSun=false&" +
			"softwareid=com.belmenex.childrensapp&dataversion=%5$s&appversion=1&apptype="+APP_TYPE+"&type=AndroidMobile";
    
    public static final int SET_PASSWORD_REQUEST = 15; 
    public static final String SET_PASSWORD_REQUEST_URL = "%1$s&password=%2$s&type=AndroidMobile";
    
    
    public static final int RESET_PASSWORD_REQUEST = 16; 
    public static final String RESET_PASSWORD_REQUEST_URL = "http://%1$s:%2$s/aaa/customer/resetPass?" +
			"verificationCode=%3$s&password=%4$s&nPassword=%5$s&mobile=%6$s&" +
			"softwareid=com.belmenex.childrensapp&appversion=1&apptype="+APP_TYPE+"&type=AndroidMobile";
    
    public static final int MORE_REQUEST_BY_UPDATE = 17;
    public static final int MORE_REQUEST = 18;
    /**
     * The argument order differs from the other list templates: start and total come before the
     * user token.
     */
    public static final String MORE_REQUEST_URL = "%1$s&start=%2$d&total=%3$d&usertoken=%4$s&type=AndroidMobile";
    
    public static final int SEARCH_REQUEST = 19;
    /**
     * sorts takes one of the ACCORDING_* codes (0 to 4) as an int; pid and search are string
     * slots.
     */
    public static final String SEARCH_REQUEST_URL = "%1$s&pid=%2$s&search=%3$s&sorts=%4$d&start=%5$d&total=%6$d&usertoken=%7$s&type=AndroidMobile";
    
    public static final int QUERY_CUSTOMER_INFO_REQUEST = 20; 
    public static final String QUERY_CUSTOMER_INFO_REQUEST_URL = "%1$s&userToken=%2$s&type=AndroidMobile";
    
    public static final int USERINFO_CODE_REQUEST = 21; 
    /**
     * sex is an int slot; nickname and birthday are strings.
     */
    public static final String CUSTOMER_INFO_REQUEST_URL = "%1$s&sex=%2$d&nickname=%3$s&birthday=%4$s&usertoken=%5$s&type=AndroidMobile";
    
    public static final int USERICON_CODE_REQUEST = 22; 
    public static final String CUSTOMER_ICON_REQUEST_URL = "%1$s&usertoken=%2$s&type=AndroidMobile";

    public static final int QUERY_USER_IS_REGISTER_REQUEST = 23;
    public static final String QUERY_USER_IS_REGISTER_REQUEST_URL = "http://%1$s:%2$s/aaa/customer/checkIptvUserExists?mobile=%3$s&apptype=" + APP_TYPE+"&type=AndroidMobile";
    
    public static final int ADFEEDBACK_CODE_REQUEST = 24; 
    public static final String FEEDBACK_INFO_REQUEST_URL = "%1$s&contact=%2$s&appName=%3$s&description=%4$s&pictureJson=%5$s&usertoken=%6$s&type=AndroidMobile";
    
    public static final int UPLOAD_FILE_REQUEST = 26;
    public static final String UPLOAD_FILE_REQUEST_URL = "%1$s&usertoken=%2$s&type=AndroidMobile";
    
    public final static int UPDATE_DATA = 27;
    public final static int LOCAL_AUDIO_PLAY = 28;
    
    public static final int SUBMISSION_REQUEST = 29; 
    public static final String SUBMISSION_REQUEST_URL = "%1$s&usertoken=%2$s&type=AndroidMobile";
    
    /**
     * The leading and trailing slashes allow this to be appended to a storage root and followed by
     * a file name plus PICTURE_FORMAT, which already includes its dot.
     */
    public static final String PICTURE_SON_PATH = "/ChildrensApp/Picture/";
    public static final String PICTURE_FORMAT = ".jpg";
    /**
     * A String, so response codes have to be compared with equals rather than ==.
     */
    public static final String INDEX_REQUEST_SUCCESS = "0";
    
    public static final int GET_HOT_WORDS_REQUEST = 30; 
    /**
     * Only the base URL and the token are filled in; the range start=0&end=8 is fixed in the text.
     */
    public static final String GET_HOT_WORDS_REQUEST_URL = "%1$s?usertoken=%2$s&&start=0&end=8&type=0";
    
    public static final int SHARE_PAGE_URL_REQUEST = 31; 
    /**
     * pid, programtype and bgStyle are int slots; broadcastType is fixed at 4 in the text and does
     * not come from the broadcastType field.
     */
    public static final String SHARE_PAGE_URL_REQUEST_URL = "%1$s?cpspid=%2$s&type=1&title=%3$s&" +
    		"contentImgUrl=%4$s&pid=%5$d&programtype=%6$d&categoryName=%7$s&" +
    		"bgStyle=%8$d&broadcastType=4&usertoken=%9$s";
        
    public static final int STARTC_CHECK_UPDATE = 31;
    
    public static final int START_UPDATE_APK = 32;
    public static final int SEARCH_CHECK_UPDATE_AGAIN = 33;
    public static final int NO_DATA = -1;
    public static final int NOT_UPDATE = 34;
    public static final int JUDGE_EXIST_IN_LOCAl = 35;
    public static final int RESET_AUDIO_DOWNLOAD = 36;//重置音频下载数据
    public static final int FORCE_START_UPDATE_APK = 40;
    public static final int DISSMISS_VOLUM_BRIGHT = 39;
    public static final int STOP_VIDEO = 38;//停止视频播放
    public static final int RESET_VIDEO_DOWNLOAD = 37;//重置视频下载数据
    
    public static final int PLAY_LOG_REQUEST = 41; 
    /**
     * programid, duration and succeedflag are int slots; playtype and num are strings.
     */
    public static final String PLAY_LOG_REQUEST_URL = "%1$s&playlogtoken=%2$s&playtype=%3$s&programid=%4$d&duration=%5$d" +
    		"&num=%6$s&playurl=%7$s&succeedflag=%8$d&usertoken=%9$s";
    
  //窗口刷新类型
	public static final int MOVIE = 2;
	/**
	 * Values in this group overlap (MOVIE and STORY are both 2, CYCLOPEDIA and AUDIO are both 1),
	 * so a code has meaning only together with the kind of window it refers to.
	 */
	public static final int CARTOON = 4;
	public static final int STORY = 2;
	public static final int SONG = 3;
	public static final int CYCLOPEDIA = 1;
	public static final int AUDIO = 1;
	public static final int VIDEO = 0;
	
	/**
	 * The download command codes 77 to 80 and the download state codes 81 to 84 form one unbroken
	 * range.
	 */
	public static final int START_DOWNLOAD=77;
	public static final int STOP_DOWNLOAD=78;
	public static final int DELETE_VIDEO=79;
	public static final int DELETE_ALL_VIDEO=80;
    public final static int DOWNLOAD_START = 81;//开始下载
    public final static int DOWNLOAD_PAUSE = 82;//暂停
    public final static int DOWNLOAD_RESUME = 83;//恢复
    public final static int DOWNLOAD_DELETE = 84;//删除
	
	//播放状态
	public static final int IS_PLAYING = 1;
	public static final int NOT_PLAYING = 0;
	
	//排序
	public static final int ACCORDING_UPDATE_SORT = 0;
	public static final int ACCORDING_HOT_SORT = 1;
	public static final int ACCORDING_PUBLIC_PRAISE_SORT = 2;
	public static final int ACCORDING_CLICK_RATE_SORT = 3;
	public static final int ACCORDING_ONLINE_TIME_SORT = 4;
	
	//抽取广播消息
	public static String broadcastType = Constans.ANDROID_MOBILE_BROADCAST_TYPE;
			
	//登陆aaa成功
	public static final String AAA_LOGIN_SUCCESS = "0";
	
    /**
     * Takes host, port and user id in the same order as LOGIN_CODE_URL.
     */
    public static final String BALANCE_REQUEST_URL = "http://%1$s:%2$s/aaa/ott/balance?userid=%3$s";
	
	//传递下载数据
	public static final String PARAM_DOWNLOAD_DATA="download_data";
	
	//历史类型
	public final static String HISTORY_SONG_TYPE = "Song";
	public final static String HISTORY_CARTOON_TYPE = "Cartoon";
	public final static String HISTORY_STORY_TYPE = "Story";
	public final static String HISTORY_CYCLOPEDIA_TYPE = "Cyclopedia";
	public final static boolean SHOW_SERVER = false;
	public final static int TEST_SERVER = 1;
	public final static int NORMAL_SERVER = 0;
	
	public final static int NO_MORE_RESOURCE = 25;
	
	
	/**
	 * 加载进度提示
	 */
	public final static int NOT_SHOW_LOADING_PROGRESS = 3; // 不显示加载进度
	public final static int SHOW_LOADING_PROGRESS = 2; // 显示加载进度
	
	public final static int UPDATE_CHILD_PROGRAM_LIST = 126; // 更新二級节目列表
	
	public final static int COMPILATION_ACTIVITY = 130; // 女儿时代列表
	
	//节目列表页面类型
	public static final int CATEGORY_LIST_ACTIVITY = 131;
	public static final int PROGRAM_LIST_ACTIVITY = 129;
	
	public static final int SAVE_TO_HISTORY = 127; 
	public static final int UPDATE_MAINACTIVITY_HISTORY = 128; 
	
	public static final int PLAY_SUCCESS= 0;
	public static final int PLAY_FAILED = 1;
	
	
	
	/***************************音频Service***************************************************/
	public static final int KEY_VOLUME_DOWN= 25;
	/**
	 * 24 and 25, together with KEY_BACK's 4, equal Android's KeyEvent.KEYCODE_VOLUME_UP,
	 * KEYCODE_VOLUME_DOWN and KEYCODE_BACK, so they can be compared with the keyCode of key
	 * events.
	 */
	public static final int KEY_VOLUME_UP = 24;
	
	public final static int PLAY_ALL_PROGRAM = 132; // 播放本列表
	
    /**
     * Play mode values run from 1 to 3, and none of them uses 0.
     */
    public final static int AUDIO_ORDER_PLAY = 1;//顺序播放
    public final static int AUDIO_ALL_CYCLE_PLAY = 2;//列表循环
    public final static int AUDIO_SINGLE_CYCLE_PLAY = 3;//单曲循环
    
    public final static int UPDATE_LOADING_PERCENT = 133; // 更新列表百分比
    
	/**
	 * Player message codes in this block run from 111 to 134 but are not declared in numeric
	 * order.
	 */
	public final static int SEEK_TO_PLAY = 119;//正在拖动播放
    public final static int PLAY_OR_PAUSE = 120; // 播放或暂停
    public final static int TIMER_TO_PAUSE_PLAY = 121; // 定时暂停、播放
    public final static int CHANGE_PLAY_MODEL = 122; // 更改播放模式
    public final static int PLAY_NEXT = 123;
    public final static int PLAY_PRE = 124;
    public final static int PAUSE_PLAY = 134;
    
    public static final int UPDATE_PLAY_BUTTON_STATUS = 117;
    public static final int CLICK_TO_REQUEST_SERIES = 125;
    public static final int INIT_START_PLAY = 115;
    public static final int CLICK_TO_PLAY = 116;
    public static final int KEY_BACK = 4;
    
	public final static int UPDATE_PROGRESS = 118;//更新播放进度
	public final static int INIT_AUDIO_PLAY_UI = 111; // 刚进入页面时时候吞吐数据
	public final static int UPDATE_AUDIO_UI_DATA = 114; // 更新UI 列表
	public final static int AUDIO_PLAYER_SERVICE_IS_PLAYING = 113; // 音频正在播放通知主页面修改进入播放页面
	public final static int MAIN_ACTIVITY = 112; // 从播放器返回主页面
    
	/**
	 * Pairs with NOT_SERIES (-1) near the top.
	 */
	public final static int SERIES = 1; // 是否分集

	
	//获取广播消息种类
	public static final String ANDROID_MOBILE_BROADCAST_TYPE = "4";
	/**
	 * The broadcastType field above starts with the mobile value "4", and, being an interface
	 * field, it is final and keeps that value.
	 */
	public static final String ANDROID_STB_IPTV_BROADCAST_TYPE = "6";
	
	public final static String ACTION_VIDEO_PLAYING = "video_playing";
}
