package com.xk72.charles.config;

/**
 * The name and key the program was registered with, if any.
 */
public class RegistrationConfiguration {
    /**
     * Both are null until set.
     */
    private String name;
    private String key;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
