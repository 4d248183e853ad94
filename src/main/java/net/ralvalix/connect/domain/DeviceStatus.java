/*
 * Nested status object for DeviceCreatDataInfo, carrying one status string that fastjson fills
 * through the setter.
 */
package net.ralvalix.connect.domain;

/**
 * 设备状态：status 为 "online"、"offline"，其它值表示未激活
 */
public class DeviceStatus {
    private String status;

    public DeviceStatus() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
