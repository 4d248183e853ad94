/*
 * Server reply holder with a flag string and a message string, filled by fastjson through the
 * setters.
 */
package net.ralvalix.connect.thingWorxClass;

/**
 * 服务器应答：flag 为 "success"/"error"，message 为附带信息
 */
public class ReadInfo {
    private String flag;
    private String message;

    public ReadInfo() {
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
