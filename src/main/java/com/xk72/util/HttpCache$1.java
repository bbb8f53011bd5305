package com.xk72.util;

import java.util.LinkedHashMap;
import java.util.Map;

class HttpCache$1 extends LinkedHashMap {
    final int cacheLimit;

    final HttpCache this$0;


    HttpCache$1(HttpCache httpcache, int i, float f, boolean flag, int j)
    {
        super(i, f, flag);
        this$0 = httpcache;
        cacheLimit = j;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry entry)
    {
        // Evicts the eldest entry once the map holds more than cacheLimit entries, so it stays at
        // cacheLimit after each put.
        if (size() > cacheLimit)
            return true;
        return false;
    }
}
