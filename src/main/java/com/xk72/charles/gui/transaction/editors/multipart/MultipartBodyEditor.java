/*
 * Shows a transaction's multipart body as an editable tree table and, on commit, writes the edited
 * parts back. createContent parses the body with a MultipartParser, using the Content-Type from
 * the message headers. It keeps that parser, the transaction and the index, and builds the table
 * from a MultipartTreeTableModel over the same parser. commitEdits calls TableColumns.stopEditing,
 * re-encodes the parser's data through a MultipartWriter, replaces the body, and swaps the
 * request's Content-Type for the writer's. clear drops the transaction and parser, so a later
 * commit writes nothing.
 */
package com.xk72.charles.gui.transaction.editors.multipart;

import com.xk72.charles.gui.lib.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.TreeTableMouseListener;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartViewer;
import com.xk72.charles.lib.HttpMessageUtils;
import com.xk72.charles.lib.multipart.MultipartParser;
import com.xk72.charles.lib.multipart.MultipartWriter;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class MultipartBodyEditor extends MultipartViewer {
  private Transaction transaction;
  private int transactionIndex;
  /**
   * The same object backs the table model and the MultipartWriter in commitEdits, so edits made
   * through the model are what gets encoded.
   */
  private MultipartParser multipartReader;

  @Override
  public final ViewerContent createContent(final Transaction transaction, final int transactionIndex) {
    final Fields fields = getHeaders(transaction, transactionIndex);
    final InputStream stream = getBodyStream(transaction, transactionIndex);

    final MultipartTreeTableModel model;
    try {
      final String contentType = HttpMessageUtils.getContentType(fields);
      multipartReader = new MultipartParser(stream, contentType);
      model = new MultipartTreeTableModel(multipartReader);
    } catch (IOException e) {
      // A decode failure returns error content instead of a table.
      return errorContent("Failed to decode Multipart body");
    }

    // Recorded only after parsing has succeeded.
    this.transaction = transaction;
    this.transactionIndex = transactionIndex;

    treeTable = new JTreeTable(model) {
      @Override
      public void doLayout() {
        // Column widths are reapplied on every layout pass, before the default layout runs.
        TableColumns.sizeColumn(this, 0, 5);
        TableColumns.fitColumn(this, 1);

        super.doLayout();
      }
    };

    //
    // Set up for tree mode
    //

    treeTable.getTree().setRootVisible(false);
    treeTable.getTree().setShowsRootHandles(model.showsRootHandles());

    treeTable.addMouseListener(new TreeTableMouseListener(1));

    //
    // Set up our custom tree cell renderer
    //

    treeTable.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());

    TableColumns.setupTreeTable(treeTable);

    return new ViewerContent(treeTable);
  }

  @Override
  public final void clear() {
    super.clear();
    transaction = null;
    multipartReader = null;
  }

  @Override
  public final boolean commitEdits() {
    if (!super.commitEdits()) {
      return false;
    }

    TableColumns.stopEditing(treeTable);

    // Null after clear() or before any content was created; in that case nothing is written, but
    // the commit still succeeds.
    if (this.transaction != null) {
      //
      // Replace the body with the re-encoded multipart data
      //

      final Transaction transaction = this.transaction;
      final MultipartWriter writer = new MultipartWriter(this.multipartReader);
      try {
        setBody(transaction, transactionIndex, writer.toByteArray());

        //
        // Update the content-type of the transaction
        //
        final Fields requestHeader = transaction.getRequestHeader();
        // Removed before being added back, so the request keeps a single Content-Type: the one the
        // writer reports.
        requestHeader.removeField("Content-Type");
        requestHeader.addField("Content-Type", writer.getContentType());
      } catch (UnsupportedEncodingException e) {
        // ignored
      } catch (IOException e) {
        // ignored
      }
    }

    // Also reached when encoding or writing threw, since both exceptions are swallowed above.
    return true;
  }
}
