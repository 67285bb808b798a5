/*
 * Shared constants for the app: preference keys, cookie keys, service hosts and the API paths
 * built from them, H5 page addresses, intent actions, database selections, and integer codes for
 * messages and results. Fields that are not final are process-wide mutable settings that other
 * code can reassign at runtime. The final URL constants built from APP_HOST take their value once,
 * when the class is initialised.
 */
package com.velroto.superyellowpage.utils;

import com.velroto.superyellowpage.impl.VelrotoApiFactory;

public class Constant {

    public static final String TAG = "SUPERYELLOWPAGE";
    public static final String ACTION_SEND_SMS = "com.lenovo.superyellowpage.ACTION_SEND_INQUIRY_SMS";

    /** 存放以及存在自定义登录号码 **/
    public static final String AUTHENTICATION_NUMBER = "authentication_number";

    /** API密码 */
    public static String API_KEY = "";
    /**
     * Empty until assigned; like the other non-final fields, the value is one static shared by
     * every user of the class.
     */
    public static String API_SECRET = "";

    /**
     * Starts as null rather than empty, so readers must handle null until it is set.
     */
    public static String PKG_NAME = null;

    public static String CLASS_NAME = null;

    public static String GLOBLE_DEVICE_ID = "";

    public static String APP_NAME = "";
    public static final String DIAL_FILE_NAME = "offline.dat";

    /**
     * Same name as the SHAREPREFERENCE_NAME in IntelligentCacheService, so both open the same
     * preferences file.
     */
    public static final String SHAREPREFERENCE_NAME = "super_yellowpage";

    public static final String IS_FILE_COPY = "is_file_copy";

    public static final String IS_CHECK_UPDATE = "is_check_update";

    public static final String ORIGINAL_VERSION = "original_version";

    public static final String IS_POPUP_TIPS = "is_popup_tips";

    /** COOKIE的HOSTNAME */
    public static final String COOKIE_HOSTNAME = "https://www.yellowpage.example";

    /**
     * Keys in cookies
     */
    public static final String AUTHENTICATION_ID = "auth_id";
    public static final String AUTHENTICATION_COOKIE = "auth_cookie";

    /**
     * Value of set Cookie
     */
    public static String SET_COOKIE_VAL = "";

    // API URL

    // HOST: settings, given to VelrotoPageConfiguration and set by ApplicationMap.init
    public static String APP_HOST = "https://apis.yellowpage.example/";

    /** Host of resolvetel/ and batchresolvetel/. */
    public static String API_HOST = "https://api.service.example/";

    /** Host of flag/. */
    public static String MARK_HOST = "https://mark.service.example/";

    /**
     * Final, unlike the other hosts, so URLs built from it never change.
     */
    public static final String RESOURCE_API = "https://www.yellowpage.example/";

    // 用户基本服务模块API
    public static final String REGISTER_API_URL = APP_HOST + "account/user_register.php";

    /**
     * Like REGISTER_API_URL, this is concatenated once at class initialisation; since it is final,
     * a later change to APP_HOST does not reach it.
     */
    public static final String LOGOUT_API_URL = APP_HOST + "account/user_logout.php";

    public static final String AUTHENTICATE_API_URL = APP_HOST + "account/user_activation.php";

    /**
     * Built from the fixed RESOURCE_API, so host changes do not affect it.
     */
    public static final String ORDER_URL = RESOURCE_API + "o2o/order/order_list.php";

    // 号码查询模块API
    // vivr服务
    public static final String VIVR_API_URL = APP_HOST + "vivr/";

    // 服务分类
    public static final String SERVICE_API = "services/";

    // 分类
    public static final String CATEGORY_API = "category/";

    /**
     * Also frozen with the initial APP_HOST, unlike the relative segments around it, which become
     * full addresses only when a caller prefixes a host.
     */
    public static final String STATICS_API = APP_HOST + "o2o/stat/";

    /**
     * Relative path segment; the full address depends on which host the caller prepends.
     */
    public static final String ADDRESS_API = "location/";

    // 城市列表
    public static final String CITY_LIST_API = "city/";

    // 号码标记
    public static final String TEL_MARK_API = "flag/";

    // 商家查询
    public static final String SEARCH_SHOP_API = "list/";

    /** 批量号码反查 */
    public static final String TEL_BATCH_RESOLVE_API = "batchresolvetel/";

    public static final String TEL_RESOLVE_API = "resolvetel/";

    public static final String SUGGESTION_API = "search/suggestion.php";

    public static final String IMAGE_BASE_URI = "http://s.yellowpage.example/logo/100/";

    public static String locationKey = "";

    public static String intentKey = "";

    public static String intentValue = "";

    public static final String LIST_URL = "list_url";
    public static final String STAT_VIEWTS = "stat_viewts";
    public static final String STAT_VC = "stat_vc";
    public static final String STAT_NW = "stat_nw";
    public static final String STAT_MFC = "stat_mfc";
    public static final String STAT_OSVER = "stat_osver";
    public static final String STAT_DEVT = "stat_devt";
    public static final String STAT_CARRIER = "stat_carrier";
    public static final String STAT_RESO = "stat_reso";
    public static final String STAT_IDTS = "stat_idts";

    /**
     * Mutable holder for a telephone number, empty by default.
     */
    public static String TELNUM = "";

    /**
     * Process-wide flag, false until code sets it; it is static and not persisted, so a new
     * process starts with false again.
     */
    public static boolean CITY_CHANGED = false;

    /** H5 相关URL */
    public static final String H5_DETAIL_API = "http://m.yellowpage.example/detail/";

    public static final String H5_ADD_SHOP_API = "http://m.yellowpage.example/correction-add";

    public static final String H5_CORRECT_API = "http://m.yellowpage.example/correction/index.php";

    public static final String H5_CORRECT_NAME_API = "http://m.yellowpage.example/correction-name";

    public static final String H5_CORRECT_TELS_API = "http://m.yellowpage.example/correction-tels";

    public static final String H5_CORRECT_PRIVATE_API = "http://m.yellowpage.example/correction-private";

    public static final String H5_CORRECT_OTHERS_API = "http://m.yellowpage.example/correction-others";

    public static final String H5_CORRECT_FEDDBACK_API = "http://m.yellowpage.example/correction-feedback";

    public static final String H5_CONTACT_US_API = "http://m.yellowpage.example/contact";

    /** 所有样式界面缓存文件夹 */
    public static String APP_H5_CACHE_DIRNAME = "";

    /** 目前界面缓存文件夹 */
    public static String APP_SUB_DIRNAME = "";

    /** IVR缓存文件夹 */
    public static String APP_IVR_DIRNAME = "";

    public static String APP_DB_PATH = "";

    /**
     * Empty by default; being non-final, it can be reassigned at runtime.
     */
    public static String BASE_PATH = "";

    /**
     * Defaults to the same mode that IntelligentCacheService passes directly, so changing this
     * field does not affect that service.
     */
    public static VelrotoApiFactory.LocationMode locationmode = VelrotoApiFactory.LocationMode.YULORELOCATION;

    /** 数据库查询条件 */
    public static final String FAVORITES_SELECTION = "favorites = 1";

    /** 数据库查询条件 */
    public static final String HISTORY_SELECTION = "history_time <> 0";

    public static final String ACTION_TAG_SUCCESS = "action.tag.success";

    public static final String ACTION_CALL = "com.lenovo.superyellowpage.ACTION_CALL";

    /** 缓存离线文件 */
    public static final String ACTION_UPDATE_OFFLINE_FILE = "com.velroto.update.OFFLINEFILE";
    /** 文件转存成功失败 */
    public static final int COPY_FILE_SUCCESS = 10;
    /**
     * All int codes in this class are distinct, so a single switch on a code can tell any two of
     * them apart; new codes must avoid the values already taken.
     */
    public static final int COPY_FILE_FAILED = 11;

    /** 解码success */
    public static final int DECODE_SUCCESS = 103;
    /**
     * 103 and 104 sit between DECODE 101, QUIT 102 and RESTART_PREVIEW 105, so the decode-related
     * codes form one run from 101 to 108.
     */
    public static final int DECODE_FAILED = 104;

    /** 启动搜索 */
    public static final int LAUNCH_PRODUCT_QUERY = 108;

    /** 城市选择完毕 */
    public static final int SEARCH_CITY_FINISH = 24;

    /** 搜索匹配完开始展示所有城市列表 */
    public static final int LOAD_CITY_FINISH = 120;

    /**
     * The request codes in this group are not sequential (18, 27, 60, 70-74, 91-95), so their
     * order carries no meaning.
     */
    public static final int REQUEST_LOCATION_SUCCESS = 18;
    public static final int REQUEST_LOCAL_SUCCESS = 27;

    public static final int REQUEST_UPDATE_SUCCESS = 94;
    public static final int REQUEST_SERVER_ERROR = 92;
    public static final int REQUEST_LOCATION_FAILED = 60;

    public static final int REQUEST_SERVER_SUCCESS = 91;

    public static final int NETWORK_NOT_AVAILABLE = 95;
    public static final int REQUEST_SUGGESTION_SUCCESS = 73;
    public static final int REQUEST_LOCAL_FAIL = 70;
    public static final int DEAL_OFFLINE_DATA_SUCCESS = 71;
    public static final int DEAL_ONLINE_DATA_SUCCESS = 72;
    public static final int REQUEST_HOME_LOCAL_SUCCESS = 74;
    /**
     * 93 fills the gap between 92 and 94 in the server-result codes.
     */
    public static final int REQUEST_SERVER_TIMEOUT = 93;

    /** 重定向传过来的意图数据 */
    public static final String FORWARD_URL = "forward_url";

    /** 用户登陆 */
    public static final int REGISTER_ACCOUNT_SUCCESS = 1000;
    /**
     * The account codes use 1000-1004, apart from the smaller message codes.
     */
    public static final int REGISTER_ACCOUNT_FAIL = 1001;

    public static final int AUTHENTICATION_ACCOUNT_SUCCESS = 1002;
    public static final int AUTHENTICATION_ACCOUNT_FAIL = 1003;
    public static final int AUTHENTICATION_RESULT_CANCEL = 1004;

    /** 解码图片 */
    public static final int DECODE = 101;
    public static final int QUIT = 102;
    public static final int RESTART_PREVIEW = 105;
    public static final int AUTO_FOCUS = 106;
    public static final int RETURN_SCAN_RESULT = 107;

    /**
     * 10010 is the largest code here, well outside the other ranges.
     */
    public static final int LOCAL_SUGGESTION = 10010;
}
