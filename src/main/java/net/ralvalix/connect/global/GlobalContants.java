/*
 * Holds a base server URL with two URLs built from it, plus mutable static fields that any class
 * can read and write.
 */
package net.ralvalix.connect.global;

import net.ralvalix.connect.thingWorxClass.User;

/**
 * 存储全局常量
 * <p>
 * Constants and mutable globals shared across the app.
 */
public class GlobalContants {


    public static final String SERVER_f = "";

    public static final String SERVER_URL = "http://192.168.0.47";

    /**
     * Built from SERVER_URL when the class loads, so changing the base URL changes both derived
     * URLs.
     */
    public static final String CATEGORIES_URL = SERVER_URL + "/categories.json";

    public static final String PHOTOS_URL = SERVER_URL + "/photos/photos_1.json";


    //定义本地token
    public static String token;

    //thingworx用户信息
    public static User user = new User();

    //ThingWorxSever:thingworx服务地址
    public static String ThingWorxSever = "";

    public static String tocken = "";

    public static String ServerIP = "";

    /**
     * An empty string means no device data yet, and the list fragment then shows nothing.
     */
    public static String deviceJSON="";

    public static String userName = "试用账号";

    public static String serverurl = "https://api.service.example";

    public static String companyAppkey="测试";

    public static String companyName="";

    public static String mobile = "";

    public static boolean isTryUse = false;

}
