/*
 * Holds app-wide constants and mutable static fields shared across screens. These cover name
 * prefixes, preference and SDK config keys, broadcast actions, Handler message codes, network and
 * download status codes, and login and screen-metric values that stay empty or zero until
 * assigned. None of the fields are synchronized, so the mutable ones are plain shared state;
 * readers see whatever value was last written, with no ordering guarantee.
 */
package com.brirebex.musicclient.fkcg;

import android.os.Handler;

import com.brirebex.musicclient.services.InitService;

public class Doreso {
	public static final String NATIVE = "native_";
	public static final String RECENT = "recent_";
	public static final String MULTIRESULT = "multi_";
	public static final String NoResult = "noresult";
	public static final String MORE_SHAKE = "SHAKE";
	public static final String BANNER_MOREINFO = "http://www.app-service.example/app/view/pic_info?type=moreinfo";
	public static final String BANNER_USER = "http://www.app-service.example/app/view/pic_info?type=user";
	public static final String BANNER_HISTORY = "http://www.app-service.example/app/view/pic_info?type=history";
	/**
	 * Unlike most entries this path is not final and can be reassigned.
	 */
	public static String lyricPath = "/Doreso/lyric/";// 歌词路径

	public static final String SERVERS_NAME = "service.app-service.example";// 域名
	public static final String APP_FIRST = "app_first";
	/******************** 广播 *********************************/
	public static final String ACTION_MUSIC_TRACK_CHANGED = "music.intent.action.track.change";
	public static final String ACTION_SINGLE_RESULT_START = "com.brirebex.singleresult";
	/********************* 消息 ********************************/
	public static final int MSG_MUSIC_LIST_CHANGE = 1002;
	public static final int MSG_VOL_CHANGE = 1003;
	public static final int MSG_SAVE_ONE_SONG = 1004;
	public static final int MSG_IDENTIFY_FINISH = 1005;
	public static final int MSG_RECORD_PLAY_FINISH = 1006;
	public static final int MSG_MUSIC_LIST_SCROLL = 1007;
	public static final int MSG_MUSIC_LIST_REFRESH = 1008;
	public static final int MSG_RECORD_BREAK = 1009;
	public static final int MSG_DISCONNECT_SERVER = 1010;
	public static final int MSG_NOT_CONNECT = 1011;

	/**
	 * Search type codes: 0 for humming and 1 for song.
	 */
	public static final int SEARCH_TYPE_HUM = 0;
	public static final int SEARCH_TYPE_SONG = 1;

	/*******************************************************************/
	public static final int CWJ_HEAP_SIZE = 6 * 1024 * 1024 * 4;
	/**
	 * @Fields TARGET_HEAP_UTILIZATION : 最大堆的使用率,0到1之间
	 */
	public static final float TARGET_HEAP_UTILIZATION = 0.75f;
	/*******************************************************************/
	public static final String DOWN_LOAD_DIR = "doresoupdate/";
	public static final int RECORD_COPLETE = 3005;
	public static final int DOWNLOAD_COMPELETE = 3006;
	public static final int DOWNLOAD_FAIL = 3007;
	public static final int PCS = 3001;
	public static final int WIFI = 3000;
	public static final int THIRD_G = 3002;
	/**
	 * Login values are mutable and start empty.
	 */
	public static String Login_name = "";
	public static String Login_url = "";
	public static String Login_uid = "";
	public static String Login_sort = "";
	public static String Login_token = "";
	/**
	 * Screen metrics stay 0 until assigned, so any size computed from them before then comes out
	 * 0.
	 */
	public static float DENSITY = 0;
	public static int WIDTHPIX = 0;
	public static int HEIGHTPIX = 0;
	// 摇一摇

	public static int SHAKE_ISOPEN = 10;
	public static final int SHAKE_OPEN = 10;
	public static final int SHAKE_CLOSE = 20;
	// 分享

	public static boolean isShare = true;
	public static boolean isFollowed = true;
	public static String IP_NAME = "";
	/**
	 * <p>
	 * 默认IP地址
	 */
	public static String Default_IP = "203.0.113.163";
	/********************** 界面切换 *******************************************/
	public static final int OnLine = 1;// 在线界面
	public static final int FLOAT = 0;// 悬浮窗
	public static final int IsGone = 1;
	public static final int IsVisibility = 0;
	/********************************* SDK 相关配置文件 *****************************************/
	public static final String RENREN_SDK_CONFIG = "renren_sdk_config";
	public static final String RENREN_SDK_CONFIG_PROP_USER_ID = "renren_sdk_config_prop_user_id";
	public static final String RENREN_SDK_CONFIG_PROP_ACCESS_TOKEN = "renren_sdk_config_prop_access_token";
	/********************************* 录音端 ****************************************************/
	public static final int RECORD = 1;
	public static final int Native = 2;
	/**
	 * DEFAULT is mutable and starts as Native (2).
	 */
	public static int DEFAULT = Native;
	/********************************* 临时布尔 ****************************************************/
	public static boolean SHARE = true;
	public static boolean ABOUT = true;
	public static boolean SINGLE = true;
	public static boolean isCH = true;
	/******************** 识别结果跳转排行 ********************************/
	public static final int RANKING = 2;
	public static final String FIRST = "first_login";
	/**
	 * These Handlers are null until assigned.
	 */
	public static Handler hand_radiogroup;
	public static Handler hand_main_back;
	public static final String PlayListType = "playlisttype";
	/**
	 * CMCCINIT starts as InitService.INITFAILURE and can be reassigned.
	 */
	public static int CMCCINIT = InitService.INITFAILURE;

}
