package com.xk72.charles.gui.navigator;

/**
 * Scrolls a navigator's table to a row, queued to run once the selection has settled.
 */
class SelectedRowScroller implements Runnable {
    private final TableNavigator navigator;
    /**
     * The row is fixed when the runner is queued; rows that shift before it runs are not followed.
     */
    private final int row;

    SelectedRowScroller(TableNavigator navigator, int row) {
        this.navigator = navigator;
        this.row = row;
    }

    public void run() {
        navigator.scrollToRow(row);
    }
}
