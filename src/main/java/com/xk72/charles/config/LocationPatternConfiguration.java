/*
 * Wraps a list of LocationPattern objects and tests a URL against them; the URL matches when any
 * one pattern matches.
 */
package com.xk72.charles.config;

import com.xk72.net.LocationPattern;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of LocationPatterns.
 */
public class LocationPatternConfiguration {
    private List locationPatterns = new ArrayList();

    public LocationPatternConfiguration() {
    }

    public LocationPatternConfiguration(List locationPatterns) {
        // Copies the given list, so later edits to the caller's list do not show here; the setter,
        // by contrast, keeps the list it is given.
        this.locationPatterns = new ArrayList(locationPatterns);
    }

    public List getLocationPatterns() {
        return locationPatterns;
    }

    public void setLocationPatterns(List locationPatterns) {
        this.locationPatterns = locationPatterns;
    }

    public boolean matches(URL url) {
        // Returns at the first matching pattern; an empty list matches nothing and gives false.
        for (Iterator it = locationPatterns.iterator(); it.hasNext(); ) {
            if (((LocationPattern) it.next()).matches(url))
                return true;
        }
        return false;
    }
}
