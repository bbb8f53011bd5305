package com.xk72.charles.gui.transaction.viewers;

import javax.swing.JEditorPane;

/**
 * A text view: an editor pane that the subclass sets up once and updates after each new text.
 */
public abstract class EditorPaneConfigurator {

  private final JEditorPane editorPane = new JEditorPane();

  protected EditorPaneConfigurator() {
    // Called from this constructor before subclass fields are initialised, so configurePane must
    // not rely on them.
    configurePane(editorPane);
  }

  public JEditorPane getEditorPane() {
    return editorPane;
  }

  public void setText(final String text) {
    editorPane.setText(text);
    // Runs after every setText, so it always sees the new content.
    updatePane(editorPane);
  }

  protected abstract void configurePane(JEditorPane pane);

  protected abstract void updatePane(JEditorPane pane);
}
