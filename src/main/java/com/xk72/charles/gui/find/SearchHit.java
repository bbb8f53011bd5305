/*
 * An immutable record of one match: the node it belongs to, the section flag it was found in, and
 * its start and end offsets in that section's text. The end offset is exclusive.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.model.ModelNode;

public final class SearchHit {
    /**
     * These are the same bit values as the where mask built in FindButtonListener, and a hit
     * carries exactly one of them.
     */
    private static final int REQUEST_HEADER = 1;
    private static final int REQUEST_BODY = 2;
    private static final int RESPONSE_HEADER = 4;
    private static final int RESPONSE_BODY = 8;

    private final ModelNode node;
    private final int where, start, end;

    public SearchHit(ModelNode node, int where, int start, int end) {
        this.node = node;
        this.where = where;
        this.start = start;
        this.end = end;
    }

    public final ModelNode getNode() {
        return node;
    }

    public final int getWhere() {
        return where;
    }

    public final int getStart() {
        return start;
    }

    public final int getEnd() {
        return end;
    }

    @Override
    public final String toString() {
        String whereStr;

        switch (where) {
            case REQUEST_HEADER:
                whereStr = "Request Header";
                break;
            case REQUEST_BODY:
                whereStr = "Request Body";
                break;
            case RESPONSE_HEADER:
                whereStr = "Response Header";
                break;
            case RESPONSE_BODY:
                whereStr = "Response Body";
                break;
            default:
                // A where value that is not a single known flag makes toString return null instead
                // of a label.
                return null;
        }

        return whereStr + " (" + start + "," + end + ")";
    }
}
