package com.xk72.charles;

import com.xk72.charles.gui.lib.CharlesAction;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileChooserFactory;
import com.xk72.charles.gui.transaction.ExceptionFormatter;

import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class CharlesFileManager$2 extends CharlesAction {
    final CharlesFileManager fileManager;

    CharlesFileManager$2(CharlesFileManager fileManager, String name, String description) {
        super(name, description);
        this.fileManager = fileManager;
    }

    public void actionPerformed(ActionEvent e) {
        JFileChooser fc = FileChooserFactory.createFileChooser();
        ExtensionFileFilter allFilter = new ExtensionFileFilter();
        allFilter.addExtensions(fileManager.firstFileFilter.getExtensions());
        allFilter.addExtensions(fileManager.secondFileFilter.getExtensions());
        allFilter.addExtensions(fileManager.thirdFileFilter.getExtensions());
        allFilter.addExtensions(fileManager.fourthFileFilter.getExtensions());
        allFilter.addExtensions(fileManager.fifthFileFilter.getExtensions());
        allFilter.addExtensions(fileManager.sixthFileFilter.getExtensions());
        allFilter.addExtensions(fileManager.seventhFileFilter.getExtensions());
        allFilter.addExtensions(fileManager.eighthFileFilter.getExtensions());
        allFilter.addExtensions(fileManager.ninthFileFilter.getExtensions());
        allFilter.setDescription("All Available");
        allFilter.setExtensionListInDescription(false);
        fc.addChoosableFileFilter(allFilter);
        fc.addChoosableFileFilter(fileManager.firstFileFilter);
        fc.addChoosableFileFilter(fileManager.secondFileFilter);
        fc.addChoosableFileFilter(fileManager.thirdFileFilter);
        fc.addChoosableFileFilter(fileManager.fourthFileFilter);
        fc.addChoosableFileFilter(fileManager.fifthFileFilter);
        fc.addChoosableFileFilter(fileManager.sixthFileFilter);
        fc.addChoosableFileFilter(fileManager.seventhFileFilter);
        fc.addChoosableFileFilter(fileManager.eighthFileFilter);
        fc.addChoosableFileFilter(fileManager.ninthFileFilter);
        fc.setFileFilter(allFilter);
        fc.setMultiSelectionEnabled(true);
        int state = fc.showOpenDialog(UiSupport.getDialogParent());
        if (state == JFileChooser.APPROVE_OPTION) {
            try {
                CharlesFileManager.access$1300(fileManager, fc.getSelectedFiles());
            } catch (Exception ex) {
                ex.printStackTrace();
                ExtendedJOptionPane.showMessageDialog(UiSupport.getDialogParent(), ExceptionFormatter.format(ex), "Import Failed", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

}
