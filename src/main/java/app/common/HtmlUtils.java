package app.common;

/**
 * A series of utility methods to help with the display of information in Html format
 */
public final class HtmlUtils {
	
	public static final int defaultIndent = 0;

	/**
	 * Inline mode emits the tags and ignores spacing; block mode emits newlines instead and drops
	 * the tags entirely.
	 */
	public static void appendWrapped(
		StringBuilder sb,
		String content,
		String opening,
		String closing,
		int spacingBefore,
		int spacingAfter,
		boolean inline
	) {
		if (inline) {
			sb.append(opening);
		}
		else {
			for ( ; spacingBefore > 0; spacingBefore--) {
				sb.append("\n");
			}
		}
		sb.append(content);
		if (inline) {
			sb.append(closing);
		}
		else {
			for ( ; spacingAfter > 0; spacingAfter--) {
				sb.append("\n");
			}
		}
	}

	/**
	 * Wrap some content in bold
	 */
	public static String wrapBold(String content, boolean inline) {
		// Ten extra characters cover the seven of "<b></b>" without a resize.
		final StringBuilder sb = new StringBuilder(content.length() + 10);
		appendBold(sb, content, inline);
		return sb.toString();
	}

	/**
	 * Wrap some content in bold
	 */
	public static void appendBold(StringBuilder sb, String content, boolean inline) {
		// Bold, like italic, adds no newlines in block mode, so the content is appended bare.
		appendWrapped(sb, content, "<b>", "</b>", 0, 0, inline);
	}

	public static void appendDiv(StringBuilder sb, String content, String attributes, boolean inline) {
		// In block mode the div tags are dropped and one newline follows the content.
		appendWrapped(sb, content, openTag("<div", attributes), "</div>", 0, 1, inline);
	}

	/**
	 * Render a level 2 heading
	 */
	public static void appendHeading2(StringBuilder sb, String content, boolean inline) {
		// One newline before and two after separate headings in plain text output.
		appendWrapped(sb, content, "<h2>", "</h2>", 1, 2, inline);
	}

	/**
	 * Render a level 3 heading
	 */
	public static void appendHeading3(StringBuilder sb, String content, boolean inline) {
		appendWrapped(sb, content, "<h3>", "</h3>", 1, 2, inline);
	}

	/**
	 * Wrap some content in italic
	 */
	public static void appendItalic(StringBuilder sb, String content, boolean inline) {
		appendWrapped(sb, content, "<i>", "</i>", 0, 0, inline);
	}

	/**
	 * Display a linebreak
	 */
	public static void appendLineBreak(StringBuilder buffer, boolean inline) {
		buffer.append(inline ? "<br/>" : "\n");
	}

	/**
	 * A null attributes string yields just the tag name closed by ">", e.g. openTag("<div", null)
	 * gives "<div>".
	 */
	public static String openTag(final String tagName, String attributes) {
		final StringBuilder t = new StringBuilder(10);
		t.append(tagName);
		if (attributes != null) {
			t.append(" ").append(attributes);
		}
		t.append(">");
		return t.toString();
	}
}
