package com.xk72.charles.gui.lib.treetable;

/**
 * A column class for tree table models to return, so a table can give such columns their own
 * editor through setDefaultEditor; it renders and edits as Object otherwise.
 */
public interface ObjectCellType {
}
