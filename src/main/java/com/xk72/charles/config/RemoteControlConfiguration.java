/*
 * A plain bean for the web interface: an enabled flag, an anonymous-access flag and a list of
 * users, each a RemoteControlUser holding a username and a password. getUsers returns the live
 * list, so callers edit it in place, and no change events are fired.
 */
package com.xk72.charles.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The web interface: whether it answers, and who may use it.
 */
public class RemoteControlConfiguration {
    private boolean enabled;
    private boolean allowAnonymous;
    /**
     * Starts empty, so getUsers returns null only after setUsers has been given null.
     */
    private List users = new ArrayList();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAllowAnonymous() {
        return allowAnonymous;
    }

    public void setAllowAnonymous(boolean allowAnonymous) {
        this.allowAnonymous = allowAnonymous;
    }

    public List getUsers() {
        return users;
    }

    public void setUsers(List users) {
        this.users = users;
    }

    /**
     * A user of the web interface.
     */
    public static class RemoteControlUser {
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
}
