/*
 * Device record as parsed by fastjson from deviceJSON and used by TestRecyclerViewAdapter and
 * ListViewFragment. Every field is a string, including the flags, so readers compare values as
 * text. A missing JSON key leaves its field null.
 */
package net.ralvalix.connect.thingWorxClass;

/**
 * 设备信息（ThingWorx 格式）：isConnected、isAlerted 为 "true"/"false"，location 为位置 JSON
 */
public class QueryDeviceInfo {
    private String name;
    private String assetType;
    private String modelNumber;
    private String serialNumber;
    /**
     * Compared with exact "true"/"false" strings; in TestRecyclerViewAdapter any other value,
     * including "True" or null, counts as inactive.
     */
    private String isConnected;
    /**
     * Only the exact string "true" shows the alert line on a card.
     */
    private String isAlerted;
    /**
     * Held as a raw string; nothing here parses it.
     */
    private String location;

    /**
     * Required by fastjson, which creates the object and then calls the setters.
     */
    public QueryDeviceInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(String isConnected) {
        this.isConnected = isConnected;
    }

    public String getIsAlerted() {
        return isAlerted;
    }

    public void setIsAlerted(String isAlerted) {
        this.isAlerted = isAlerted;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
