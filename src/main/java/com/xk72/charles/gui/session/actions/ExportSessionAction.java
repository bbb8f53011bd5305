/*
 * Lets the user save the held session to a file in one of five formats picked through the save
 * dialog's file filters. The chosen filter decides both the extension added to a bare file name
 * and which exporter writes the file. Confirming an existing file's replacement is required before
 * writing; declining reopens the dialog. An IOException from the exporter is printed and shown in
 * an error dialog.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.MainWindow;
import com.xk72.charles.export.CsvExporter;
import com.xk72.charles.export.Exporter;
import com.xk72.charles.export.HarExporter;
import com.xk72.charles.export.TraceExporter;
import com.xk72.charles.export.XmlSessionExporter;
import com.xk72.charles.export.XmlSummaryExporter;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileChooserFactory;
import com.xk72.charles.gui.transaction.ExceptionFormatter;
import com.xk72.charles.model.Session;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ExportSessionAction extends AbstractAction {
  private final Session session;

  public ExportSessionAction(final Session session) {
    super("Export...");
    this.session = session;
  }

  public void actionPerformed(final ActionEvent evt) {
    final ExtensionFileFilter csvType = new ExtensionFileFilter("csv", "Comma Separated File");
    final ExtensionFileFilter traceType = new ExtensionFileFilter("trace", "HTTP Trace File");
    final ExtensionFileFilter xmlSummaryType = new ExtensionFileFilter("xml", "XML Summary File");
    // This filter shares the "xml" extension with the summary filter, so the exporter is chosen by
    // which filter object is selected, not by its extension.
    final ExtensionFileFilter xmlSessionType = new ExtensionFileFilter("xml", "XML Session File");
    final ExtensionFileFilter harType = new ExtensionFileFilter("har", "HTTP Archive");
    final JFileChooser fileChooser = FileChooserFactory.createFileChooser();
    fileChooser.addChoosableFileFilter(csvType);
    fileChooser.addChoosableFileFilter(traceType);
    fileChooser.addChoosableFileFilter(xmlSummaryType);
    fileChooser.addChoosableFileFilter(xmlSessionType);
    fileChooser.addChoosableFileFilter(harType);
    // The loop repeats only when the user declines to replace an existing file; a null file, a
    // finished export and a failed export all break out.
    while (fileChooser.showSaveDialog(MainWindow.getFrame()) == JFileChooser.APPROVE_OPTION) {
      final File file = fileChooser.getSelectedFile();
      if (file == null)
        break;
      // The cast assumes the selected filter is one of the ExtensionFileFilters added above.
      final ExtensionFileFilter filter = (ExtensionFileFilter)fileChooser.getFileFilter();
      // A name with no dot gets the selected filter's extension, e.g. "log" with the CSV filter
      // becomes "log.csv"; a name such as "a.b" is kept as is, even if its extension differs from
      // the filter's.
      final File actualFile;
      // add extension if necessary
      if (file.getName().indexOf('.') == -1)
        actualFile = new File(file.getParentFile(), file.getName() + "." + filter.getExtension());
      else
        actualFile = file;
      if (actualFile.exists()) {
        final int result = ExtendedJOptionPane.showOptions(MainWindow.getFrame(), "A file named \"" + actualFile.getName() + "\" already exists.", "Replace Existing File", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] { "Replace", "Cancel" }, "Replace");
        // Any choice other than "Replace" (index 0) goes back to the save dialog instead of ending
        // the export.
        if (result != 0)
          continue;
      }
      try {
        final Exporter exporter;
        if (filter == csvType)
          exporter = new CsvExporter();
        else if (filter == traceType)
          exporter = new TraceExporter();
        else if (filter == xmlSummaryType)
          exporter = new XmlSummaryExporter();
        else if (filter == xmlSessionType)
          exporter = new XmlSessionExporter();
        else if (filter == harType)
          exporter = new HarExporter();
        else
          throw new IOException("Unknown export type: " + filter);
        exporter.exportToFile(session, actualFile);
      }
      catch (IOException ioException) {
        ioException.printStackTrace();
        // After reporting the failure the loop ends, so the dialog is not shown again.
        ExtendedJOptionPane.showMessage(MainWindow.getFrame(), ExceptionFormatter.format(ioException), "Export Failed", JOptionPane.ERROR_MESSAGE);
        break;
      }
      break;
    }
  }
}
