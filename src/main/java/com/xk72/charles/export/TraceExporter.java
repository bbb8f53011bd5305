/*
 * Exports a session as plain text. export sorts the transactions through
 * SessionTransactions.sorted and calls writeMessage for the request and then the response of each
 * one, passing the header and the decoded body. A message with no header is skipped, and the whole
 * output is UTF-8.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionTransactions;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Writes each transaction's request and then its response as HTTP text, in start-time order.
 */
public class TraceExporter extends Exporter {

    @Override
    public final String getExtension() {
        return "trace";
    }

    @Override
    public final String getDescription() {
        return "HTTP Trace File";
    }

    @Override
    public final void export(Session session, OutputStream outputStream) throws IOException {
        final List<Transaction> transactions = SessionTransactions.sorted(session);

        // Closing this writer at the end flushes the buffered text and also closes the caller's
        // stream.
        final Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
        for (Transaction transaction : transactions) {
            // Bodies go out decoded as strings, not as the recorded bytes; a message without a
            // body passes null, so only its header block is written.
            writeMessage(writer, transaction.getRequestHeader(), transaction.hasRequestBody() ? transaction.getDecodedRequestBodyAsString() : null);
            writeMessage(writer, transaction.getResponseHeader(), transaction.hasResponseBody() ? transaction.getDecodedResponseBodyAsString() : null);
        }
        writer.close();
    }

    /**
     * The header block, a blank line, the body if there is one and a blank line after it.
     */
    private static void writeMessage(Writer writer, Fields header, String body) throws IOException {
        // A null header drops the whole message, including any body that was passed.
        if (header == null) {
            return;
        }
        writer.write(header.toString());
        writer.write("\r\n");
        if (body != null) {
            writer.write(body);
            writer.write("\r\n\r\n");
        }
    }
}
