/*
 * Writes a session as CSV: one header row of 25 column titles, then one row per transaction,
 * ordered by start time. export gathers the transactions, writes the header and hands each
 * transaction to writeTransaction. writeTransaction must emit exactly one field per header column,
 * in the same order, and writes an empty field whenever a value is absent. The date format and the
 * size-ratio calculator are instance fields that every row of an export shares.
 */
package com.xk72.charles.export;

import com.xk72.charles.gui.lib.SizeRatioCalculator;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufFields;
import com.xk72.charles.lib.HttpMessageUtils;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionTransactions;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionStartTimeComparator;
import com.xk72.csv.CsvWriter;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

public class CsvExporter extends Exporter {
    /**
     * Returned by getExtension, which Exporter.getDefaultFileName uses to build the suggested file
     * name.
     */
    private static String extension = "csv";
    private static String description = "Comma Separated File";
    /**
     * The pattern gives the day, the abbreviated month name, a four-digit year and 24-hour time to
     * the second; it formats the four timestamp columns.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    /**
     * Builds the request and response compression columns from each body's encoded and decoded
     * sizes.
     */
    private final SizeRatioCalculator sizeRatioCalculator = new SizeRatioCalculator();

    @Override
    public final String getExtension() {
        return extension;
    }

    @Override
    public final String getDescription() {
        return description;
    }

    @Override
    public final void export(Session session, OutputStream outputStream) {
        // Gathers the session's transactions into one list so they can be sorted before writing.
        final SessionTransactions sessionTransactions = new SessionTransactions();
        sessionTransactions.collect(session);
        final List<Transaction> transactions = sessionTransactions.getTransactions();
        // Rows come out in start-time order rather than in the order collect produced.
        Collections.sort(transactions, new TransactionStartTimeComparator());

        final CsvWriter writer = new CsvWriter(new PrintWriter(outputStream));

        // The order of these titles fixes the column order, and writeTransaction has to follow it
        // field for field.
        writer.writeField("URL");
        writer.writeField("Status");
        writer.writeField("Response Code");
        writer.writeField("Protocol");
        writer.writeField("Method");
        writer.writeField("Content-Type");
        writer.writeField("Client Address");
        writer.writeField("Remote Address");
        writer.writeField("Exception");


        writer.writeField("Request Start Time");
        writer.writeField("Request End Time");
        writer.writeField("Response Start Time");
        writer.writeField("Response End Time");

        writer.writeField("Duration (ms)");
        writer.writeField("Request Duration (ms)");
        writer.writeField("Response Duration (ms)");
        writer.writeField("Latency (ms)");
        writer.writeField("Speed (KB/s)");
        writer.writeField("Response Speed (KB/s)");

        writer.writeField("Request Header Size (bytes)");
        writer.writeField("Request Body Size (bytes)");
        writer.writeField("Response Header Size (bytes)");
        writer.writeField("Response Body Size (bytes)");

        writer.writeField("Request Compression");
        writer.writeField("Response Compression");

        // Closes the header row; writeTransaction closes each transaction row the same way.
        writer.endRow();

        for (Transaction transaction : transactions) {
            writeTransaction(transaction, writer);
        }

        // Called once, after the header and every transaction row have been written.
        writer.finish();
    }

    /**
     * Writes one 25-field row. Every branch writes exactly one field, so a missing value still
     * keeps its column in place.
     */
    private void writeTransaction(Transaction transaction, CsvWriter writer) {
        // The URL column holds the transaction's string form.
        writer.writeField(transaction.toString());
        writer.writeField(Transaction.getStatusText(transaction.getStatus()));
        writer.writeField(Integer.valueOf(transaction.getResponseStatus()));
        writer.writeField(transaction.getProtocol());
        writer.writeField(transaction.getMethod());
        // Content-Type comes from the response header; if there is no header, or it has no content
        // type, the column is left empty.
        if (transaction.getResponseHeader() != null) {
            String contentType = HttpMessageUtils.getContentType(transaction.getResponseHeader());
            if (contentType != null) {
                writer.writeField(contentType);
            } else {
                writer.writeEmptyField();
            }
        } else {
            writer.writeEmptyField();
        }

        writer.writeField(transaction.getClientAddress() != null ? transaction.getClientAddress().toString() : "");
        writer.writeField(transaction.getRemoteAddress() != null ? transaction.getRemoteAddress().toString() : "");
        if (transaction.getException() != null) {
            writer.writeField(transaction.getException().toString());
        } else {
            writer.writeEmptyField();
        }

        // Each of the four times is formatted only when it is set; otherwise an empty string fills
        // the column.
        writer.writeField(transaction.getStartTime() != null ? dateFormat.format(transaction.getStartTime()) : "");
        writer.writeField(transaction.getRequestCompleteTime() != null ? dateFormat.format(transaction.getRequestCompleteTime()) : "");
        writer.writeField(transaction.getResponseBeginTime() != null ? dateFormat.format(transaction.getResponseBeginTime()) : "");
        writer.writeField(transaction.getEndTime() != null ? dateFormat.format(transaction.getEndTime()) : "");

        // All four duration lookups pass null as the second argument and write the result as
        // returned. duration and responseDuration are kept because the two speed columns need
        // them.
        final Long duration = ProtobufFields.getDuration(transaction, null);
        writer.writeField(duration);
        writer.writeField(ProtobufFields.getRequestDuration(transaction, null));
        final Long responseDuration = ProtobufFields.getResponseDuration(transaction, null);
        writer.writeField(responseDuration);
        writer.writeField(ProtobufFields.getLatency(transaction, null));

        // Bytes over milliseconds, converted to kilobytes per second
        if (duration != null) {
            // Speed is written only when there is a response body; for example, a total size of
            // 2048 bytes over 500 ms gives 2048 / 0.5 / 1024 = 4.0 KB/s.
            if (transaction.hasResponseBody())
                writer.writeField(Float.valueOf(transaction.getTotalSize() / (duration / 1000f) / 1024f));
            else
                writer.writeEmptyField();
        } else {
            writer.writeEmptyField();
        }

        if ((responseDuration != null)) {
            // Uses the same conversion, but with only the response size over the response
            // duration.
            if (transaction.hasResponseBody())
                writer.writeField(Float.valueOf(transaction.getTotalResponseSize() / (responseDuration / 1000f) / 1024f));
            else
                writer.writeEmptyField();
        } else {
            writer.writeEmptyField();
        }

        // Header sizes are written only when that header exists; body sizes are written only when
        // hasRequestBody or hasResponseBody is true.
        if (transaction.getRequestHeader() != null) {
            writer.writeField(Integer.valueOf(transaction.getRequestHeaderSize()));
        } else {
            writer.writeEmptyField();
        }

        if (transaction.hasRequestBody())
            writer.writeField(Long.valueOf(transaction.getRequestSize()));
        else
            writer.writeEmptyField();

        if (transaction.getResponseHeader() != null) {
            writer.writeField(Integer.valueOf(transaction.getResponseHeaderSize()));
        } else {
            writer.writeEmptyField();
        }

        if (transaction.hasResponseBody())
            writer.writeField(Long.valueOf(transaction.getResponseSize()));
        else
            writer.writeEmptyField();

        if (transaction.getRequestContentEncoding() != null) {
            // The formatted ratio of request size to decoded request size is written only when the
            // request has a content encoding.
            writer.writeField(sizeRatioCalculator.formatRatio(transaction.getRequestSize(), transaction.getDecodedRequestSize()));
        } else {
            writer.writeEmptyField();
        }

        // Mirrors the request compression column, using the response's encoded and decoded sizes.
        if (transaction.getResponseContentEncoding() != null) {
            writer.writeField(sizeRatioCalculator.formatRatio(transaction.getResponseSize(), transaction.getDecodedResponseSize()));
        } else {
            writer.writeEmptyField();
        }

        // Ends the row after the twenty-fifth field.
        writer.endRow();
    }
}
