/*
 * Plain data holder for a device in the gateway's JSON format, filled by fastjson through the
 * no-argument constructor and the setters. The JSON keys must match these property names, or the
 * fields stay null. deviceStatus is a nested object, not a flat string. The fragments read these
 * objects after parsing and filtering, using deviceName to open a device's details.
 */
package net.ralvalix.connect.domain;

/**
 * 设备信息（网关格式）：名称、类型、型号、序列号、描述、经纬度、告警状态（"1" 为告警）和设备状态
 */
public class DeviceCreatDataInfo {
    private String deviceName;
    private String deviceType;
    private String deviceModelNumber;
    private String deviceSerialNumber;
    private String deviceDesc;
    /**
     * Latitude and longitude are kept as text, exactly as they arrive, and are never parsed into
     * numbers here.
     */
    private String deviceLatitude;
    private String deviceLongitude;
    /**
     * A string compared by value, not a boolean; anything but the alarm value means no alarm.
     */
    private String deviceAlarmStatus;
    /**
     * Parsed from a nested JSON object; null when the key is missing.
     */
    private DeviceStatus deviceStatus;

    /**
     * The no-argument constructor lets JSON.parseArray create instances before calling the
     * setters.
     */
    public DeviceCreatDataInfo() {
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceModelNumber() {
        return deviceModelNumber;
    }

    public void setDeviceModelNumber(String deviceModelNumber) {
        this.deviceModelNumber = deviceModelNumber;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public String getDeviceDesc() {
        return deviceDesc;
    }

    public void setDeviceDesc(String deviceDesc) {
        this.deviceDesc = deviceDesc;
    }

    public String getDeviceLatitude() {
        return deviceLatitude;
    }

    public void setDeviceLatitude(String deviceLatitude) {
        this.deviceLatitude = deviceLatitude;
    }

    public String getDeviceLongitude() {
        return deviceLongitude;
    }

    public void setDeviceLongitude(String deviceLongitude) {
        this.deviceLongitude = deviceLongitude;
    }

    public String getDeviceAlarmStatus() {
        return deviceAlarmStatus;
    }

    public void setDeviceAlarmStatus(String deviceAlarmStatus) {
        this.deviceAlarmStatus = deviceAlarmStatus;
    }

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(DeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}
