package com.xk72.charles.gui.navigator;

/**
 * Scrolls to a row added to a multiple selection; each added row is scrolled to in turn, so the
 * last one ends up visible.
 */
class AddedRowScroller extends SelectedRowScroller {

    /**
     * This adds nothing to SelectedRowScroller; only its type sets it apart.
     */
    AddedRowScroller(TableNavigator navigator, int row) {
        super(navigator, row);
    }
}
