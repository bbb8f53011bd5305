/*
 * Parses protobuf bytes into DynamicMessage instances of one message type fixed at construction,
 * either a single message filling the stream or a sequence of length-delimited messages. Static
 * string helpers escape and unescape HTML, convert between line breaks and br tags, strip tags,
 * and convert RGB colors to and from six-digit hex text, with hex parsing delegated to
 * DescriptorRegistry.
 */
package com.xk72.protobuf;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.xk72.util.StringUtils;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DynamicMessageReader {

	private Descriptor descriptor;

	public DynamicMessageReader(Descriptor descriptor) {
		this.descriptor = descriptor;
	}

	public final Descriptor getDescriptor() {
		return descriptor;
	}

	public final Message parseMessage(InputStream in) throws IOException {
		// Treats the entire remaining stream as one message.
		return DynamicMessage.parseFrom(descriptor, in);
	}

	/**
	 * With autoMultiMessage set, reads length-delimited messages until the
	 * stream is exhausted; otherwise reads a single message.
	 */
	public final List parseMessages(InputStream in, boolean autoMultiMessage) throws IOException {
		List messages = new ArrayList();
		
		if (autoMultiMessage) {
			while (true) {
				// A fresh builder per message keeps one message's fields from merging into the
				// next.
				DynamicMessage.Builder builder = DynamicMessage.newBuilder(descriptor);
				// mergeDelimitedFrom returns false when the stream ends before another length
				// prefix, so an empty stream yields an empty list.
				if (!builder.mergeDelimitedFrom(in)) {
					break;
				} else {
					messages.add(builder.build());
				}
			}
		} else {
			messages.add(parseMessage(in));
		}
		
		return messages;
	}

	public DynamicMessageReader() {
	}

	/**
	 * Escapes the HTML special characters &amp;, &lt;, &gt;, double and single quotes.
	 */
	public static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// "&" must be replaced first. Otherwise the ampersands added by the later entities would
		// be escaped again, e.g. "<" would end up as "&amp;lt;".
		text = StringUtils.replace(text, "&", "&amp;");
		text = StringUtils.replace(text, "<", "&lt;");
		text = StringUtils.replace(text, ">", "&gt;");
		text = StringUtils.replace(text, "\"", "&quot;");
		text = StringUtils.replace(text, "'", "&#039;");
		return text;
	}

	private static String unescapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// "&amp;" is decoded first, so the text "&amp;lt;" becomes "&lt;" and then "<". Decoding
		// is therefore not always the exact inverse of escapeHtml.
		text = StringUtils.replace(text, "&amp;", "&");
		text = StringUtils.replace(text, "&lt;", "<");
		text = StringUtils.replace(text, "&gt;", ">");
		text = StringUtils.replace(text, "&quot;", "\"");
		text = StringUtils.replace(text, "&#039;", "'");
		return text;
	}

	private static String newlinesToBr(String input) {
		// "\r\n" is replaced before the single characters so a CRLF pair becomes one br tag rather
		// than two.
		input = StringUtils.replace(input, "\r\n", "<br />");
		input = StringUtils.replace(input, "\n", "<br />");
		input = StringUtils.replace(input, "\r", "<br />");
		return input;
	}

	private static String brToNewlines(String input) {
		// Matching ignores case, so "<BR>" and "<Br/>" are converted as well; other forms such as
		// "<br >" are left unchanged.
		input = StringUtils.replaceIgnoreCase(input, "<br />", "\n");
		input = StringUtils.replaceIgnoreCase(input, "<br/>", "\n");
		input = StringUtils.replaceIgnoreCase(input, "<br>", "\n");
		return input;
	}

	/**
	 * Drops each span from a '<' to the next '>'; a '<' with no later '>' is kept with the text
	 * after it. For "a<b>c<d": "a" is kept, "<b>" dropped, the cursor moves to 4, then no '>'
	 * follows the '<' at 5, so "c<d" is appended, giving "ac<d".
	 */
	public static String stripTags(String input) {
		StringBuffer sb = new StringBuffer();
		int cursor = 0;
		int i = input.indexOf('<');
		while (i != -1) {
			int j = input.indexOf('>', i+1);
			if (j == -1) {
				sb.append(input.substring(cursor, i));
				cursor = input.length();
				break;
			}
			sb.append(input.substring(cursor, i));
			cursor = j + 1;
			
			i = input.indexOf('<', cursor);
		}
		sb.append(input.substring(cursor));
		return sb.toString();
	}

	private static String toHex(Color color) {
		// toHexString does not pad, so components below 16 give one digit and get a leading '0';
		// e.g. (10, 255, 0) becomes "0aff00". Alpha is not included.
		String r = Integer.toHexString(color.getRed());
		String g = Integer.toHexString(color.getGreen());
		String b = Integer.toHexString(color.getBlue());
		StringBuffer sb = new StringBuffer(10);
		if (r.length() < 2) sb.append('0');
		sb.append(r);
		if (g.length() < 2) sb.append('0');
		sb.append(g);
		if (b.length() < 2) sb.append('0');
		sb.append(b);
		return sb.toString();
	}

	private static Color parseColor(String text) {
		// The '#' is optional; at least six characters must follow, or substring throws
		// StringIndexOutOfBoundsException.
		if (text.startsWith("#")) text = text.substring(1);
		return new Color(
			DescriptorRegistry.parseHexByte(text.substring(0,2)),
			DescriptorRegistry.parseHexByte(text.substring(2,4)),
			DescriptorRegistry.parseHexByte(text.substring(4,6)));
	}

}
