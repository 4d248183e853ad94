package net.ralvalix.connect.base;

public final class BuildConfig extends BaseActivity {
    public static final boolean DEBUG = Boolean.parseBoolean("false");

    public static final String APPLICATION_ID = "org.xutils.sample";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final int USER_COUNT = 3;

    /**
     * 默认tocken和服务器地址
     */
    public static final String DEFAULT_TOCKEN = "<DEFAULT_TOKEN>";
    public static final String DEFAULT_SERVER_IP = "http://m.device-portal.example:8080";

    /**
     * tocken保存位置
     */
    public static final String TOCKEN_SP = "bokaiyun_tocken";//保存当前tocken名字
    public static final String TOCKEN_NAME = "tockenNmae";
    public static final String TOCKEN_EXPIRETIME = "bokaiyun_expireTime";
    /**
     * 用户信息,保存到xml的name
     */
    public static final String USER_PREF_NAME = "bokaiyun";
    /**
     * 保存到xml中的username位置
     */
    public static final String USER_SERVER = "user_server";
    public static final String USER_NAME = "userBokaiyun";
    public static final String USER_PASSWORD = "user_password";
    public static final String USER_MOBILE = "user_mobile";

    /**
     * 服务器账号ip地址,保存到xml
     */
    public static final String SERVER_IP_NAME = "serverIP";
    public static final String THINGWORX_IP_NAME = "thingWorxIP";
    public static final String SERVER_TYPE = "server_type";


    public final static String APP_APPKEY = "<APP_KEY>";// appserver

    public final static String SST_CONNECT_APP_APPKEY = "<SST_CONNECT_APP_KEY>";// appserver

    /**
     * 对应的appserver接口
     * <p>
     * 注册接口
     */
    public final static String APP_REGISTER = "/api/app/register";

    /**
     * 申请接口
     */
    public final static String SST_CONNECT_APP_APPLY = "/api/v1/app/apply";


    /**
     * 试用接口
     */
    public final static String APP_TRYOUT = "/api/app/tryout";

    /**
     * 用户登录接口
     */
    public final static String APP_LOGIN_API = "/api/app/login";

    /**
     * 获取版本信息
     */

    public final static String APP_VESION = "/api/app/version";
    public final static String SST_CONNECT_APP_VERSION = "/api/v1/app/version";


    /**
     * 获取验证码
     */

    public final static String APP_GET_CAPTCHA = "/api/app/captcha";

    public final static String SST_CONNECT_APP_EMAIL_CAPTCHA = "/api/v1/app/getEmailCaptcha";


    /**
     * 找回密码
     */

    public final static String APP_RETRIEVE_PASSWORD = "/api/app/retrievePassword";
    public final static String BOKAIWULIAN_APP_RETRIEVE_PASSWORD = "/api/v1/app/retrievePassword";


    /**
     * 查询设备信息
     */

    public final static String APP_QUERY_DEVICE = "/api/app/queryDevice";
    /**
     * 查询设备信息
     */

    public final static String BOKAIWULIAN_APP_QUERY_DEVICE = "/api/v1/app/queryDevice";

    public final static String APP_GET_ADD_FUN = "/api/app/addFun";
    public final static String BOKAIWULIAN_APP_GET_ADD_FUN = "/api/v1/app/addFun";

    public final static String BOKAIWULIAN_APP_ADD_CAPTCH = "/api/v1/app/addCaptcha";


    /**
     * 读取用户信息
     */

    public final static String APP_USER_INFO = "/api/app/userInfo";
    public final static String BOKAIWULIAN_APP_USER_INFO = "/api/v1/app/userInfo";

    /**
     * 服务器地址
     */

    public static String APP_SERVER = "https://appserver.device-portal.example/bokaiyun-api";
    public static String SST_VERSION_SERVER = "https://appserver.device-portal.example/gateway";

    public static String BOKAIWULIAN_APP_SERVER = "https://appserver.device-portal.example/gateway";
    public static final String BOKAIWULIAN_APP_APPKEY = "<BOKAIWULIAN_APP_KEY>";
    public static final String BOKAIWULIAN_APP_LOGIN_API = "/api/v1/app/login";
    public static final String BOKAIWULIAN_APP_REGISTER = "/api/v1/app/register";
    public static final String BOKAIWULIAN_APP_TRYOUT = "/api/v1/app/tryout";

    /**
     * 网页地址
     */
    public final static String PAGE_DISPLAY_CONTROL = "/page/app/control";
    public final static String PAGE_DISPLAY_HISTORY = "/page/app/history";
    public final static String PAGE_DISPLAY_REALTIME_INFO = "/page/app/realTimeInfo";
    public final static String PAGE_DISPLAY_ALART = "/page/app/alarm";


    /**
     * 网页地址
     */


    public final static String BOKAIWULIAN_PAGE_DISPLAY_CONTROL = "/page/v1/app/control";
    public final static String BOKAIWULIAN_PAGE_DISPLAY_HISTORY = "/page/v1/app/history";
    public final static String BOKAIWULIAN_PAGE_DISPLAY_REALTIME_INFO = "/page/v1/app/realTimeInfo";
    public final static String BOKAIWULIAN_PAGE_DISPLAY_ALART = "/page/v1/app/alarm";


    /**
     * 从appserver获取的网页地址
     */
    public final static String SERVER_STORAGE_ADDRESS = "serverStorageAddress";

    /**
     * 获取闪屏的接口
     */
    public final static String BOKAIWULIAN_APPAPP_SPLASH = "/api/v1/app/splash";
}
