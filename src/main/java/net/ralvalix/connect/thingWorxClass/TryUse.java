/*
 * Holds a trial-account result as a plain mutable bean. It carries a status and a message, a list
 * of QueryDeviceInfo, the account's user, password and tocken, and the ThingWorx server address.
 * There is a no-argument constructor and one getter and setter per field, with no checks or
 * copies, so a caller reads back exactly the reference it set.
 */
package net.ralvalix.connect.thingWorxClass;

import java.util.List;

/**
 * 试用结果：状态、提示信息、设备列表以及试用账号和服务地址
 */
public class TryUse {
    private String status;
    private String message;
    /**
     * Stays null until setDeviceInfoList is called, so readers must handle a null list as well as
     * an empty one.
     */
    private List<QueryDeviceInfo> deviceInfoList;
    private String user;
    private String password;
    private String tocken;
    private String thingWorxServer;

    public TryUse() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<QueryDeviceInfo> getDeviceInfoList() {
        return deviceInfoList;
    }

    public void setDeviceInfoList(List<QueryDeviceInfo> deviceInfoList) {
        this.deviceInfoList = deviceInfoList;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTocken() {
        return tocken;
    }

    public void setTocken(String tocken) {
        this.tocken = tocken;
    }

    public String getThingWorxServer() {
        return thingWorxServer;
    }

    public void setThingWorxServer(String thingWorxServer) {
        this.thingWorxServer = thingWorxServer;
    }
}
