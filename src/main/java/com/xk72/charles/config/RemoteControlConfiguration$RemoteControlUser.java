package com.xk72.charles.config;

/**
 * A user of the web interface.
 */
public class RemoteControlConfiguration$RemoteControlUser {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
