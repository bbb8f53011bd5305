/*
 * Static text helpers: escaping and unescaping the five HTML special characters, converting
 * between line breaks and br tags, removing tags, and converting a Color to and from a six-digit
 * hex string. Only escapeHtml and stripTags are public.
 */
package com.xk72.util;

import com.xk72.protobuf.DescriptorRegistry;

import java.awt.Color;

@SuppressWarnings({"UnusedDeclaration"})
public final class HtmlUtils
{
	public static String escapeHtml(String text)
	{
		if (text == null)
			return null;
		// "&" has to go first; otherwise the "&" of entities added by later steps would be escaped
		// again, turning "<" into "&amp;lt;".
		text = StringUtils.replace(text, "&", "&amp;");
		text = StringUtils.replace(text, "<", "&lt;");
		text = StringUtils.replace(text, ">", "&gt;");
		text = StringUtils.replace(text, "\"", "&quot;");
		text = StringUtils.replace(text, "'", "&#039;");
		return text;
	}

	private static String unescapeHtml(String text)
	{
		if (text == null)
			return null;
		// "&amp;" is decoded first, so "&amp;lt;" becomes "&lt;" and then "<", not the literal
		// "&lt;".
		text = StringUtils.replace(text, "&amp;", "&");
		text = StringUtils.replace(text, "&lt;", "<");
		text = StringUtils.replace(text, "&gt;", ">");
		text = StringUtils.replace(text, "&quot;", "\"");
		text = StringUtils.replace(text, "&#039;", "'");
		return text;
	}

	private static String newlinesToBr(String i)
	{
		// "\r\n" is replaced before "\n" and "\r" so one CRLF pair yields one break rather than
		// two.
		i = StringUtils.replace(i, "\r\n", "<br />");
		i = StringUtils.replace(i, "\n", "<br />");
		i = StringUtils.replace(i, "\r", "<br />");
		return i;
	}

	private static String brToNewlines(String i)
	{
		// Only these three spellings are matched, in any letter case; variants such as "<br >" are
		// left as they are.
		i = StringUtils.replaceIgnoreCase(i, "<br />", "\n");
		i = StringUtils.replaceIgnoreCase(i, "<br/>", "\n");
		i = StringUtils.replaceIgnoreCase(i, "<br>", "\n");

		return i;
	}

	// Text must be non-null. Each span from '<' to the next '>' is dropped, e.g. "a<b>c" gives
	// "ac" and "a<b" gives "a"; a '>' with no preceding '<' is kept.
	public static String stripTags(String text)
	{
		StringBuffer buf = new StringBuffer();

		int searchStart = text.indexOf('<');
		int copyStart = 0;
		while (searchStart != -1)
		{
			int endTagStart = text.indexOf('>', searchStart + 1);
			if (endTagStart == -1)
			{
				// unterminated tag, keep the text before it and drop the rest
				buf.append(text.substring(copyStart, searchStart));
				copyStart = text.length();
				break;
			}
			else
			{
				buf.append(text.substring(copyStart, searchStart));
				copyStart = endTagStart + 1;
			}

			// find next <
			searchStart = text.indexOf('<', copyStart);
		}

		buf.append(text.substring(copyStart));
		return buf.toString();
	}

	private static String toHex(Color color)
	{
		// toHexString gives one digit below 16, so each part is padded, e.g. Color(10, 255, 0)
		// becomes "0aff00", with no '#'.
		String red = Integer.toHexString(color.getRed());
		String green = Integer.toHexString(color.getGreen());
		String blue = Integer.toHexString(color.getBlue());

		StringBuffer buf = new StringBuffer(10);
		if (red.length() < 2)
			buf.append('0');
		buf.append(red);
		if (green.length() < 2)
			buf.append('0');
		buf.append(green);
		if (blue.length() < 2)
			buf.append('0');
		buf.append(blue);
		return buf.toString();
	}

	private static Color hexToColor(String hex)
	{
		// The leading '#' is optional; fewer than six characters after it make substring throw
		// StringIndexOutOfBoundsException.
		if (hex.startsWith("#"))
			hex = hex.substring(1);
		int red = DescriptorRegistry.parseHexByte(hex.substring(0, 2));
		int green = DescriptorRegistry.parseHexByte(hex.substring(2, 4));
		int blue = DescriptorRegistry.parseHexByte(hex.substring(4, 6));
		return new Color(red, green, blue);
	}
}
