/*
 * Pairs a user name with a password in a mutable bean. The two-argument constructor stores its
 * user parameter as userName, and the no-argument constructor leaves both fields null until the
 * setters run.
 */
package net.ralvalix.connect.thingWorxClass;

/**
 * ThingWorx 用户信息（用户名和密码），以 JSON 保存
 */
public class User {
    private String userName;
    private String password;

    public User() {
    }

    public User(String user, String password) {
        this.userName = user;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
