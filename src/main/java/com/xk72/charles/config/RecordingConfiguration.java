package com.xk72.charles.config;

/**
 * What is recorded: the locations included (all when empty) and excluded, the most requests a
 * session keeps (0 for no cap) and its size limit in MB (0 for none).
 */
public class RecordingConfiguration {
    /**
     * Both start as empty lists and stay non-null unless a setter is given null.
     */
    private LocationPatternConfiguration recordHosts = new LocationPatternConfiguration();
    private LocationPatternConfiguration ignoreHosts = new LocationPatternConfiguration();
    /**
     * Defaults to 0, which means no cap.
     */
    private int maxTransactions;
    /**
     * In MB; 0 means no limit.
     */
    private int limit;

    public LocationPatternConfiguration getRecordHosts() {
        return recordHosts;
    }

    public void setRecordHosts(LocationPatternConfiguration recordHosts) {
        this.recordHosts = recordHosts;
    }

    public LocationPatternConfiguration getIgnoreHosts() {
        return ignoreHosts;
    }

    public void setIgnoreHosts(LocationPatternConfiguration ignoreHosts) {
        this.ignoreHosts = ignoreHosts;
    }

    public int getMaxTransactions() {
        return maxTransactions;
    }

    public void setMaxTransactions(int maxTransactions) {
        this.maxTransactions = maxTransactions;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
