/*
 * Builds an XML document with a StAX XMLStreamWriter. export opens a session root and, for each
 * sorted transaction, opens a transaction element, writes the summary attributes, then calls
 * writeDetail, which subclasses override to add their own attributes and children. Every attribute
 * goes through attribute, which formats Date values and drops nulls. An XMLStreamException from
 * the writer is wrapped in IOException to fit Exporter's signature, and the caller's stream is
 * closed on success.
 */
package com.xk72.charles.export;

import com.xk72.charles.gui.lib.SizeRatioCalculator;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufFields;
import com.xk72.charles.lib.HttpMessageUtils;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionTransactions;
import com.xk72.charles.model.Transaction;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Writes a session as XML: one transaction element per transaction, in start-time order, with the
 * values of the CSV export as attributes. A missing value leaves its attribute out.
 */
public class XmlSummaryExporter extends Exporter {
    /**
     * One calculator per exporter, used only for bodies with a content encoding, to format
     * recorded size against decoded size.
     */
    private final SizeRatioCalculator sizeRatioCalculator = new SizeRatioCalculator();

    /**
     * Unlike export, these are not final, so a subclass can change them; the session exporter
     * keeps this extension and overrides only the description.
     */
    @Override
    public String getExtension() {
        return "xml";
    }

    @Override
    public String getDescription() {
        return "XML Summary File";
    }

    @Override
    public final void export(Session session, OutputStream outputStream) throws IOException {
        final List<Transaction> transactions = SessionTransactions.sorted(session);
        try {
            // The writer produces UTF-8 bytes, matching the encoding declared by
            // writeStartDocument next; a reader relies on the two agreeing.
            final XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(outputStream, "UTF-8");
            writer.writeStartDocument("UTF-8", "1.0");
            writer.writeStartElement("session");
            for (Transaction transaction : transactions) {
                // writeSummary must run before writeDetail: attributes are only accepted while the
                // transaction start tag is open, and writeDetail may add child elements that close
                // it.
                writer.writeStartElement("transaction");
                writeSummary(writer, transaction);
                writeDetail(writer, transaction);
                writer.writeEndElement();
            }
            writer.writeEndElement();
            writer.writeEndDocument();
            // Closing an XMLStreamWriter does not close the stream beneath it, which is why
            // outputStream is closed separately below.
            writer.close();
        } catch (XMLStreamException e) {
            // Callers only have to handle IOException; the XML error is kept as its cause.
            throw new IOException(e);
        }
        outputStream.close();
    }

    private void writeSummary(XMLStreamWriter writer, Transaction transaction) throws XMLStreamException {
        attribute(writer, "url", transaction.toString());
        // status is the transaction's state as text, while responseCode is the HTTP code. Being a
        // boxed int, responseCode is written on every transaction.
        attribute(writer, "status", Transaction.getStatusText(transaction.getStatus()));
        attribute(writer, "responseCode", Integer.valueOf(transaction.getResponseStatus()));
        attribute(writer, "protocol", transaction.getProtocol());
        attribute(writer, "method", transaction.getMethod());
        // Without a response header there is no lookup and no contentType attribute.
        attribute(writer, "contentType", transaction.getResponseHeader() != null ? HttpMessageUtils.getContentType(transaction.getResponseHeader()) : null);
        attribute(writer, "clientAddress", transaction.getClientAddress());
        attribute(writer, "remoteAddress", transaction.getRemoteAddress());
        attribute(writer, "exception", transaction.getException());
        attribute(writer, "startTime", transaction.getStartTime());
        attribute(writer, "requestBeginTime", transaction.getRequestBeginTime());
        attribute(writer, "requestCompleteTime", transaction.getRequestCompleteTime());
        attribute(writer, "responseBeginTime", transaction.getResponseBeginTime());
        attribute(writer, "endTime", transaction.getEndTime());
        // The timing helpers are called with null as their second argument; any value they return
        // as null is left out by attribute.
        attribute(writer, "duration", ProtobufFields.getDuration(transaction, null));
        attribute(writer, "requestDuration", ProtobufFields.getRequestDuration(transaction, null));
        attribute(writer, "responseDuration", ProtobufFields.getResponseDuration(transaction, null));
        attribute(writer, "latency", ProtobufFields.getLatency(transaction, null));
        attribute(writer, "dnsDuration", transaction.getDnsDuration());
        attribute(writer, "connectDuration", transaction.getConnectDuration());
        attribute(writer, "sslDuration", transaction.getSslDuration());
        // Header and body sizes are ints boxed to Integer, so all four appear on every
        // transaction, even when 0.
        attribute(writer, "requestHeaderSize", Integer.valueOf(transaction.getRequestHeaderSize()));
        attribute(writer, "requestBodySize", Integer.valueOf(transaction.getRequestSize()));
        attribute(writer, "responseHeaderSize", Integer.valueOf(transaction.getResponseHeaderSize()));
        attribute(writer, "responseBodySize", Integer.valueOf(transaction.getResponseSize()));
        // The compression ratio appears only for a body with a content encoding, e.g. 200 bytes
        // recorded against 1000 decoded, in whatever format SizeRatioCalculator gives it.
        if (transaction.getRequestContentEncoding() != null) {
            attribute(writer, "requestCompression", sizeRatioCalculator.formatRatio(transaction.getRequestSize(), transaction.getDecodedRequestSize()));
        }
        if (transaction.getResponseContentEncoding() != null) {
            attribute(writer, "responseCompression", sizeRatioCalculator.formatRatio(transaction.getResponseSize(), transaction.getDecodedResponseSize()));
        }
    }

    /**
     * Adds what follows the summary attributes of a transaction; the summary adds nothing.
     */
    protected void writeDetail(XMLStreamWriter writer, Transaction transaction) throws XMLStreamException {
    }

    /**
     * Dates are written in ISO 8601.
     */
    protected static void attribute(XMLStreamWriter writer, String name, Object value) throws XMLStreamException {
        // A Date is turned into a String first, so the null check below then sees text; any other
        // type is written through toString.
        if (value instanceof Date) {
            // Joda prints the instant in the JVM's default time zone, with milliseconds and the
            // zone offset.
            value = ISODateTimeFormat.dateTime().print(new DateTime(value));
        }
        // A null writes nothing, which is how every optional value is left out.
        if (value != null) {
            writer.writeAttribute(name, value.toString());
        }
    }
}
