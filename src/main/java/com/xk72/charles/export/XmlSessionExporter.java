/*
 * Fills the writeDetail hook of the XML summary export. After the inherited attributes it adds
 * host, port, path, query and protocolVersion attributes, then an optional notes element, then
 * request and response child elements built by writeMessage. Encoding the raw body bytes keeps
 * binary content intact inside the XML text.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.codec.Base64Encoder;
import com.xk72.proxy.http.HttpFields;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes every transaction whole: the summary attributes, then the request and the response with
 * their first line, headers and body as recorded (base64, with its content encoding).
 */
public class XmlSessionExporter extends XmlSummaryExporter {

    @Override
    public final String getDescription() {
        return "XML Session File";
    }

    @Override
    protected final void writeDetail(XMLStreamWriter writer, Transaction transaction) throws XMLStreamException {
        attribute(writer, "host", transaction.getHost());
        // The port is boxed, so it is always written, even 0; the string attributes around it are
        // left out when null.
        attribute(writer, "port", Integer.valueOf(transaction.getPort()));
        attribute(writer, "path", transaction.getPath());
        attribute(writer, "query", transaction.getQuery());
        attribute(writer, "protocolVersion", transaction.getProtocolVersion());
        // Child elements may only follow all of the attributes, because a stream writer accepts
        // attributes only while the start tag is still open; the summary attributes written
        // earlier depend on the same order.
        if (transaction.getNotes() != null) {
            writer.writeStartElement("notes");
            writer.writeCharacters(transaction.getNotes());
            writer.writeEndElement();
        }
        writeMessage(writer, "request", transaction.getRequestHeader(), transaction.getRequestBody());
        writeMessage(writer, "response", transaction.getResponseHeader(), transaction.getResponseBody());
    }

    private static void writeMessage(XMLStreamWriter writer, String element, Fields header, byte[] body) throws XMLStreamException {
        // Only when both parts are null is the element left out; a header without a body, or a
        // body without a header, still gets an element holding just that part.
        if (header == null && body == null) {
            return;
        }
        writer.writeStartElement(element);
        if (header != null) {
            writer.writeStartElement("headers");
            // Only HttpFields carry a first line, such as the request line or the status line; any
            // other Fields type gives a headers element with no firstLine attribute.
            if (header instanceof HttpFields) {
                attribute(writer, "firstLine", ((HttpFields) header).getFirstLine());
            }
            // Headers are written by index in stored order, so a repeated name gets one header
            // element per occurrence.
            for (int i = 0; i < header.getFieldCount(); i++) {
                writer.writeStartElement("header");
                attribute(writer, "name", header.getFieldName(i));
                attribute(writer, "value", header.getFieldValue(i));
                writer.writeEndElement();
            }
            writer.writeEndElement();
        }
        if (body != null) {
            writer.writeStartElement("body");
            writer.writeAttribute("encoding", "base64");
            // These are the body bytes as recorded, not the decoded body the trace export uses.
            writer.writeCharacters(Base64Encoder.encode(body));
            writer.writeEndElement();
        }
        writer.writeEndElement();
    }
}
