package com.xk72.charles.gui.find;

/**
 * What to find and where: where is a sum of the part codes 1 request header, 2 request body, 4
 * response header and 8 response body; scope 1 is the session, 2 the selection.
 */
public final class SearchOptions {
    /**
     * Null until set.
     */
    private String text;
    private boolean caseSensitive;
    private boolean wholeWords;
    /**
     * 15 is 1+2+4+8, so by default every part of the request and response is searched.
     */
    private int where = 15;
    /**
     * The whole session unless the selection is chosen.
     */
    private int scope = 1;

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final boolean isCaseSensitive() {
        return caseSensitive;
    }

    public final void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public final boolean isWholeWords() {
        return wholeWords;
    }

    public final void setWholeWords(boolean wholeWords) {
        this.wholeWords = wholeWords;
    }

    public final int getWhere() {
        return where;
    }

    public final void setWhere(int where) {
        this.where = where;
    }

    public final int getScope() {
        return scope;
    }

    public final void setScope(int scope) {
        this.scope = scope;
    }
}
