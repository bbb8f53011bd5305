/*
 * Lays out the Find window: a text field, case and whole-word options, four Search In check boxes
 * that all start ticked, and a Session/Selected scope pair with Session chosen. FindButtonListener
 * reads the package-private controls directly when Find is pressed. Cancel goes to CancelListener,
 * and Escape disposes the dialog. Each time the dialog is shown, the search text is selected so
 * that typing replaces it.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.FormUtils;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class FindDialog extends JDialog {
    /**
     * These fields are package-private so FindButtonListener can read the control states without
     * accessors.
     */
    final JTextField input = new JTextField(20);
    final JCheckBox caseSensitive = new JCheckBox("Case sensitive");
    final JCheckBox wholeWords = new JCheckBox("Whole words only");
    final JCheckBox whereRequestHeader;
    final JCheckBox whereRequestBody;
    final JCheckBox whereResponseHeader;
    final JCheckBox whereResponseBody;
    final JRadioButton scopeSession;
    /**
     * This button only joins the button group. The scope is read from scopeSession alone, because
     * the group keeps exactly one of the pair selected.
     */
    private final JRadioButton scopeSelection;

    public FindDialog(CharlesFrame charlesFrame) {
        super(charlesFrame, "Find");
        ButtonGroup buttonGroup = new ButtonGroup();
        scopeSession = new JRadioButton("Session");
        scopeSelection = new JRadioButton("Selected");
        buttonGroup.add(scopeSession);
        buttonGroup.add(scopeSelection);
        scopeSession.setSelected(true);

        whereRequestHeader = new JCheckBox("Request Header");
        whereRequestBody = new JCheckBox("Request Body");
        whereResponseHeader = new JCheckBox("Response Header");
        whereResponseBody = new JCheckBox("Response Body");
        whereRequestHeader.setSelected(true);
        whereRequestBody.setSelected(true);
        whereResponseHeader.setSelected(true);
        whereResponseBody.setSelected(true);

        final JButton findButton = new JButton("Find");
        JButton cancelButton = new JButton("Cancel");

        Container cp = getContentPane();
        cp.setLayout(new MigLayout("wrap,fill", "[][]"));

        // 'split 2,span' puts the label and the field in one cell that spans both layout columns.
        cp.add(new JLabel("Text to find:"), "label,split 2,span");
        cp.add(input, "growx");

        JPanel centrePanel = new JPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow]"));

        JPanel opPanel = new JPanel(FormUtils.createFormLayout(null, false, false));
        opPanel.setBorder(FormUtils.createTitledBorder("Options"));
        opPanel.add(caseSensitive);
        opPanel.add(wholeWords);
        centrePanel.add(opPanel);

        JPanel wherePanel = new JPanel(FormUtils.createFormLayout(null, false, false));
        wherePanel.setBorder(FormUtils.createTitledBorder("Search In"));
        wherePanel.add(whereRequestHeader);
        wherePanel.add(whereRequestBody);
        wherePanel.add(whereResponseHeader);
        wherePanel.add(whereResponseBody);
        centrePanel.add(wherePanel);

        JPanel centrePanel2 = new JPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow]"));

        JPanel scopePanel = new JPanel(FormUtils.createFormLayout(null, false, false));
        scopePanel.setBorder(FormUtils.createTitledBorder("Scope"));
        scopePanel.add(scopeSession);
        scopePanel.add(scopeSelection);
        centrePanel2.add(scopePanel);

        // The two centre panels fill the two columns of the '[][]' layout side by side, aligned to
        // the top.
        cp.add(centrePanel, "aligny top,growx");
        cp.add(centrePanel2, "aligny top,growx");

        cp.add(cancelButton, "tag cancel, split 2, span");
        cp.add(findButton, "tag ok");

        // Pressing Enter in the text field triggers Find.
        getRootPane().setDefaultButton(findButton);

        // Escape, while any descendant has focus, maps to the 'escape' action, which disposes the
        // dialog rather than hiding it.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke("ESCAPE"), "escape");

        getRootPane().getActionMap().put("escape", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        // pack must run first so the extra 100 by 30 pixels are added to the packed preferred
        // size.
        pack();

        setSize(getWidth() + 100, getHeight() + 30);

        // The dialog is placed 20 pixels right of and below the main frame's top-left corner.
        setLocation((int) charlesFrame.getLocation().getX() + 20, (int) charlesFrame.getLocation().getY() + 20);

        cancelButton.addActionListener(new CancelListener(this));

        findButton.addActionListener(new FindButtonListener(this, charlesFrame));
    }

    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);

        if (b) {
            // Selecting the previous text lets the user type over it on reopening.
            input.selectAll();
        }
    }
}
