/*
 * Picks server endpoints by the saved server_type preference, counts and filters cached devices,
 * and checks phone and email formats. isBokaiwulian reads the preference on every call, so a
 * change takes effect on the next lookup. The page and add-function getters pass their choice
 * through ServerUrlUtils.internationalServerUrl. getDeviceNumByStatus uses the same flag to parse
 * GlobalContants.deviceJSON into one of two device types and counts what the matching filter
 * keeps.
 */
package net.ralvalix.connect.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.ralvalix.connect.base.BuildConfig;
import net.ralvalix.connect.domain.DeviceCreatDataInfo;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.internationalUtils.ServerUrlUtils;
import net.ralvalix.connect.thingWorxClass.QueryDeviceInfo;

/**
 * 字符串工具：按保存的服务器类型（server_type）选择接口地址（网页和客户功能的路径英文时加 "En"），统计各状态的设备数，
 * 校验手机号和邮箱
 */
public class StringUtils {

    private static final String SERVER_BOKAIWULIAN = "bokaiwulian";

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern INTERNATIONAL_PHONE = Pattern.compile("^\\+?\\d{6,15}$");

    private static boolean isBokaiwulian(Context ctx) {
        // Only the exact value bokaiwulian selects the gateway set; a missing key or any other
        // value selects the default set.
        return SERVER_BOKAIWULIAN.equals(PrefUtils.getString(ctx, "server_type", "bokaiyun"));
    }

    /**
     * 服务器地址
     */
    public static String getServe(Context ctx) {
        // Unlike the page getters, this and getQueryDevice return the BuildConfig value without
        // passing it through ServerUrlUtils.
        return isBokaiwulian(ctx) ? BuildConfig.BOKAIWULIAN_APP_SERVER : BuildConfig.APP_SERVER;
    }

    /**
     * 查询设备接口
     */
    public static String getQueryDevice(Context ctx) {
        return isBokaiwulian(ctx) ? BuildConfig.BOKAIWULIAN_APP_QUERY_DEVICE : BuildConfig.APP_QUERY_DEVICE;
    }

    /**
     * 客户功能接口
     */
    public static String getAddFun(Context ctx) {
        return ServerUrlUtils.internationalServerUrl(ctx, isBokaiwulian(ctx) ? BuildConfig.BOKAIWULIAN_APP_GET_ADD_FUN : BuildConfig.APP_GET_ADD_FUN);
    }

    /**
     * 实时信息网页
     */
    public static String getDisplayDeviece(Context ctx) {
        return ServerUrlUtils.internationalServerUrl(ctx, isBokaiwulian(ctx) ? BuildConfig.BOKAIWULIAN_PAGE_DISPLAY_REALTIME_INFO : BuildConfig.PAGE_DISPLAY_REALTIME_INFO);
    }

    /**
     * 控制网页
     */
    public static String getDisplayControl(Context ctx) {
        return ServerUrlUtils.internationalServerUrl(ctx, isBokaiwulian(ctx) ? BuildConfig.BOKAIWULIAN_PAGE_DISPLAY_CONTROL : BuildConfig.PAGE_DISPLAY_CONTROL);
    }

    /**
     * 历史记录网页
     */
    public static String getDisplayHistory(Context ctx) {
        return ServerUrlUtils.internationalServerUrl(ctx, isBokaiwulian(ctx) ? BuildConfig.BOKAIWULIAN_PAGE_DISPLAY_HISTORY : BuildConfig.PAGE_DISPLAY_HISTORY);
    }

    public static int getDeviceNumByStatus(Context ctx, String type) {
        return getDeviceNumByStatus(ctx, type, null);
    }

    /**
     * 某状态（"在线设备"、"离线设备"、"异常设备"）下、可选按 key 搜索后的设备数，与该服务器类型的设备页显示的一致
     */
    public static int getDeviceNumByStatus(Context ctx, String type, String key) {
        String deviceJSON = GlobalContants.deviceJSON;
        // A null or empty cache counts 0 for every type, without any parsing.
        if (deviceJSON == null || "".equals(deviceJSON)) {
            return 0;
        }
        if (isBokaiwulian(ctx)) {
            // The whole cached JSON is parsed again on every call, so each count costs a full
            // parse.
            return filterDeviceCreatData(JSON.parseArray(deviceJSON, DeviceCreatDataInfo.class), type, key).size();
        }
        return filterQueryDevice(JSON.parseArray(deviceJSON, QueryDeviceInfo.class), type, key).size();
    }

    /**
     * 与 RecyclerViewMaterialFragment 相同的规则：在线 = 除 isConnected 为 "false" 外的全部，
     * 离线 = 除 "true" 外的全部，异常 = 除 isAlerted 为 "false" 或 null 外的全部；有 key 时先按名称、类型、
     * 序列号、型号忽略大小写搜索，再用同样的规则。返回新的列表
     */
    public static List<QueryDeviceInfo> filterQueryDevice(List<QueryDeviceInfo> list, String type, String key) {
        List<QueryDeviceInfo> result = new ArrayList<QueryDeviceInfo>();
        if (list == null) {
            return result;
        }
        // An empty key counts as no search, so every device goes straight to the status check.
        boolean search = key != null && !"".equals(key);
        for (QueryDeviceInfo info : list) {
            if (search && !(contains(info.getName(), key) || contains(info.getAssetType(), key)
                    || contains(info.getSerialNumber(), key) || contains(info.getModelNumber(), key))) {
                continue;
            }
            // A type matching none of the three names keeps every device that passed the search; a
            // null type, for example, returns all of them.
            if ("在线设备".equals(type)) {
                if ("false".equals(info.getIsConnected())) {
                    continue;
                }
            } else if ("离线设备".equals(type)) {
                if ("true".equals(info.getIsConnected())) {
                    continue;
                }
            } else if ("异常设备".equals(type)) {
                if ("false".equals(info.getIsAlerted()) || info.getIsAlerted() == null) {
                    continue;
                }
            }
            result.add(info);
        }
        return result;
    }

    /**
     * 网关设备的规则：在线 = deviceStatus.status 为 "online"，离线 = "offline"，异常 = deviceAlarmStatus 为 "1"；
     * 有 key 时先按名称、类型、序列号、型号忽略大小写搜索。返回新的列表
     */
    public static List<DeviceCreatDataInfo> filterDeviceCreatData(List<DeviceCreatDataInfo> list, String type, String key) {
        List<DeviceCreatDataInfo> result = new ArrayList<DeviceCreatDataInfo>();
        if (list == null) {
            return result;
        }
        boolean search = key != null && !"".equals(key);
        for (DeviceCreatDataInfo info : list) {
            if (search && !(contains(info.getDeviceName(), key) || contains(info.getDeviceType(), key)
                    || contains(info.getDeviceSerialNumber(), key) || contains(info.getDeviceModelNumber(), key))) {
                continue;
            }
            // A null deviceStatus yields a null status, which equals neither online nor offline,
            // so such a device is left out of both lists.
            String status = info.getDeviceStatus() == null ? null : info.getDeviceStatus().getStatus();
            if ("在线设备".equals(type)) {
                if (!"online".equals(status)) {
                    continue;
                }
            } else if ("离线设备".equals(type)) {
                if (!"offline".equals(status)) {
                    continue;
                }
            } else if ("异常设备".equals(type)) {
                if (!"1".equals(info.getDeviceAlarmStatus())) {
                    continue;
                }
            }
            result.add(info);
        }
        return result;
    }

    /**
     * 忽略大小写的包含判断，空值不匹配
     */
    private static boolean contains(String value, String key) {
        // The filters call this only when search is true, so key is never null or empty here.
        if (value == null || "".equals(value)) {
            return false;
        }
        // Compares both upper-cased and lower-cased forms; for example, value Pump-01 with key
        // pUMP matches because PUMP-01 contains PUMP.
        return value.toUpperCase().indexOf(key.toUpperCase()) != -1
                || value.toLowerCase().indexOf(key.toLowerCase()) != -1;
    }

    /**
     * 大陆手机号：1 开头的 11 位数字
     */
    public static boolean checkPhone(String phone) {
        // matches needs the whole string: 13012345678 passes, while +8613012345678 or a 12-digit
        // number fails.
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 国际电话：可带前导 "+"，6 到 15 位数字
     */
    public static boolean checkInternationalPhone(String phone) {
        // +123456 passes with six digits; 12345 fails, and so does anything with spaces or dashes.
        return phone != null && INTERNATIONAL_PHONE.matcher(phone).matches();
    }

    public static String toString(byte[] bytes) {
        // Decodes as UTF-8 whatever the platform default is; malformed bytes become replacement
        // characters instead of raising an exception.
        return new String(bytes, Charset.forName("UTF-8"));
    }
}
