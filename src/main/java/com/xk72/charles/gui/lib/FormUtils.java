package com.xk72.charles.gui.lib;

import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * Layouts, borders and text areas shared by the forms of the settings panels and dialogs.
 */
public final class FormUtils {

  /**
   * One component a row, each as wide as the form.
   */
  public static LayoutManager createFormLayout() {
    // fillx only, so rows keep their height and spare height stays below them.
    return createFormLayout("[grow,fill]", true, false);
  }

  /**
   * One component a row unless the column constraints (null for none) give more columns.
   */
  public static LayoutManager createFormLayout(final String columns, final boolean fillX, final boolean fillY) {
    // E.g. "[][grow,fill]" gives two columns, so each row holds a label and a field.
    return new MigLayout("wrap" + (fillX ? ",fillx" : "") + (fillY ? ",filly" : ""), columns);
  }

  /**
   * One component a row, each row sharing the whole height.
   */
  public static LayoutManager createFillLayout() {
    // fill stretches both ways, so rows that grow share the height.
    return new MigLayout("wrap,fill", "[grow,fill]", "[grow,fill]");
  }

  public static Border createTitledBorder(final String title) {
    return BorderFactory.createTitledBorder(title);
  }

  /**
   * Read-only text in the label font, wrapped at word ends to 40 columns.
   */
  public static JTextArea createMessageArea(final String text) {
    final JTextArea area = new JTextArea(text);
    area.setEditable(false);
    // Not opaque, so it shows the background of whatever holds it.
    area.setOpaque(false);
    area.setFont(UIManager.getFont("Label.font"));
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    // 40 columns caps the preferred width, so long text wraps instead of widening the dialog.
    area.setColumns(40);
    // Sizing it once makes its preferred height count the wrapped lines.
    area.setSize(area.getPreferredSize());
    return area;
  }

  /**
   * A message area in a smaller font, for hints under a field.
   */
  public static JTextArea createHelpTextArea(final String text) {
    final JTextArea area = createMessageArea(text);
    // Two points smaller than the label font, e.g. 13 gives 11.
    area.setFont(area.getFont().deriveFont(area.getFont().getSize2D() - 2));
    return area;
  }

  /**
   * A message area with space below it, introducing a panel.
   */
  public static JComponent createDescription(final String text) {
    final JTextArea area = createMessageArea(text);
    // 10 pixels of space below only.
    area.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
    return area;
  }

  public static JComponent createBlurb(final String text) {
    // The same as createDescription.
    return createDescription(text);
  }
}
