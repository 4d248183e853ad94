/*
 * Login response holder with a status string and the user's devices, each a QueryDeviceInfo,
 * filled by fastjson through the setters.
 */
package net.ralvalix.connect.thingWorxClass;

import java.util.List;

/**
 * 登录结果：状态和该用户的设备列表
 */
public class QueryLoginDevice {
    private String status;
    private List<QueryDeviceInfo> deviceInfoList;

    public QueryLoginDevice() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<QueryDeviceInfo> getDeviceInfoList() {
        return deviceInfoList;
    }

    public void setDeviceInfoList(List<QueryDeviceInfo> deviceInfoList) {
        this.deviceInfoList = deviceInfoList;
    }
}
