package app.common.json;

import app.common.CompiledPattern;
import app.common.Pair2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Less than productive, low performance, but portable json processor, supporting the subset of a data format
 * we are interested in : key values, arrays and objects
 */
public final class JsonParser {

	/**
	 * Kind of a token
	 */
	public enum TokenType {
		ATTR,
		ARRAY,
		OBJECT
	}

	public static class Token {
		/**
		 * The key of the treated element
		 */
		public final String name;

		public final TokenType type;

		/**
		 * The value of the treated element, if any
		 */
		public final String value;

		/**
		 * Where this token ended in the raw json
		 */
		public final int end;

		public Token(String __name, TokenType __type, String __value, int __end) {
			this.name = __name;
			this.type = __type;
			this.value = __value;
			this.end = __end;
		}
	}

	/**
	 * Matches quoted strings or single non blank characters, used to strip the whitespace outside of strings
	 */
	public static final CompiledPattern TOKEN_PATTERN = new CompiledPattern(
		"\"(\\\\.|[^\"])*\"|'[^']*'|[\\S\"']"
	);

	public JsonParser() {
	}

	/**
	 * Read either an array or a json object, within a string
	 */
	public static Pair2<Integer, String> readDelimited(
		String content,
		int rootStart,
		char openChar,
		char closeChar
	) {
		// rootStart must point at openChar, otherwise this throws.
		if (content.charAt(rootStart) != openChar)
			throw new IllegalArgumentException(
				"Trying to read content but first character does not match ! "
			);

		// Counts start at one open for the root delimiter; the scan stops once the closes catch
		// up.
		int previousClose = 0, currentOpen = 1;
		// True means outside a string; each unescaped quote toggles it.
		boolean inSlashN = true;
		int i = rootStart + 1;

		for (;
			 i < content.length() && currentOpen > previousClose;
			 i++) {
			// Any character preceded by a backslash is skipped, including a quote, so it cannot
			// toggle string state.
			if (isEscaped(content, i)) continue;
			final char c = content.charAt(i);
			if (c == '"') inSlashN = !inSlashN;
			if (!inSlashN) {
				// delimiters inside strings do not count
				continue;
			}
			if (c == openChar) {
				currentOpen++;
			}
			else if (c == closeChar) {
				previousClose++;
			}
		}

		if (currentOpen > previousClose) {
			throw new IllegalArgumentException(
				"Malformed json : did not find matching end character"
			);
		}

		// Returned first is the index after the closing character, clamped to the length; second
		// is the inner content without the delimiters.
		if (rootStart == i) {
			return new Pair2<Integer, String>(rootStart, null);
		}
		else {
			return new Pair2<Integer, String>(
				Math.min(content.length(), i + 1),
				content.substring(rootStart + 1, i - 1)
			);
		}
	}

	public static boolean isEscaped(String content, int i) {
		int previous = i - 1;
		int count = 0;
		while (previous >= 0 && content.charAt(previous) == '\\') {
			count++;
			previous--;
		}
		return count % 2 == 1;
	}

	/**
	 * Read the token starting at the given index, null when the end of the raw json is reached
	 */
	public static Token readToken(String raw, int i) {
		// Returns null at the end of input, which ends the loop in parseTokens.
		if (i >= raw.length()) return null;

		// Reads a quoted name up to ':'; when none is found, e.g. for array elements, the name is
		// null and i is unchanged.
		final Pair2<Integer, String> attValue = readValue(raw, i, ':', false);
		i = attValue.first;

		final String elementName = attValue.second;

		final Pair2<Integer, String> elementValue;
		final TokenType type;

		switch (raw.charAt(i)) {
			case '[' :
				type = TokenType.ARRAY;
				elementValue = readDelimited(raw, i, '[', ']');
				break;
			case '{' :
				type = TokenType.OBJECT;
				elementValue = readDelimited(raw, i, '{', '}');
				break;
			default :
				type = TokenType.ATTR;
				elementValue = readValue(raw, i, ',', true);
				// A null value (including the literal null) yields no token; parsing resumes at
				// the returned index.
				if (elementValue.second == null) {
					return readToken(raw, elementValue.first);
				}
		}

		return new Token(
			unquote(elementName), type, unquote(elementValue.second), elementValue.first
		);
	}

	public static Element parse(String data) {
		final StringBuilder normalized = new StringBuilder(data.length());

		// Whitespace is removed before tokenizing, so later index arithmetic assumes compact
		// input.
		final Matcher m = TOKEN_PATTERN.pattern.matcher(data);
		while (m.find()) {
			normalized.append(m.group(0));
		}

		final List<Element> children = parseTokens(normalized.toString());

		// A single top-level element is returned as is; several are wrapped in an unnamed object.
		if (children.size() == 1) {
			return children.get(0);
		}
		else if (children.isEmpty()) {
			// no valid values passed to the resultant collection
			return new Element(Element.ValueKind.ATTRIBUTE, null, "", "");
		}
		else {
			return Element.createObject(null, children);
		}
	}

	public static List<Element> parseTokens(String raw) {
		final List<Element> elements = new ArrayList<Element>();

		int index = 0;

		Token token;

		// Each token's end index is where the next read begins, so tokens are consumed left to
		// right.
		while ((token = readToken(raw, index)) != null) {
			index = token.end;

			switch (token.type) {
				case ARRAY :
					elements.add(
						new Element(
							Element.ValueKind.ARRAY,
							parseTokens(token.value),
							token.name,
							null
						)
					);
					break;
				case ATTR :
					elements.add(
						new Element(
							Element.ValueKind.ATTRIBUTE,
							null,
							token.name,
							token.value
						)
					);
					break;
				case OBJECT :
					elements.add(
						Element.createObject(
							token.name,
							parseTokens(token.value)
						)
					);
					break;
				default :
					throw new IllegalArgumentException(
						"Unsupported json type : " + token.type
					);
			}
		}
		return elements;
	}

	/**
	 * Read a value up to the given terminal character, a quoted string being read as a whole
	 */
	public static Pair2<Integer, String> readValue(
		String content,
		int rootStart,
		char terminalCharacter,
		boolean terminationManadatory
	) {
		final char start = content.charAt(rootStart);
		final Pair2<Integer, String> data;
		int i;

		// A quoted value runs to its first unescaped closing quote.
		if (start == '"') {
			i = rootStart + 1;
			boolean endBeforeQuote = true;
			while (i < content.length() && endBeforeQuote) {
				if (content.charAt(i) == '"' && !isEscaped(content, i))
					endBeforeQuote = false;
				i++;
			}

			final boolean isTerminated = i < content.length() && content.charAt(i) == terminalCharacter;

			// When termination is optional and the terminal is absent, no value is read and the
			// index stays at rootStart.
			if (!terminationManadatory && !isTerminated) {
				data = new Pair2<Integer, String>(rootStart, null);
			}
			else {
				data = new Pair2<Integer, String>(isTerminated ? i + 1 : i, content.substring(rootStart, i));
			}
		}
		else {
			switch (start) {
				case '{' :
				case '[' :
					// Nested containers are not values here; readToken handles them through
					// readDelimited.
					data = new Pair2<Integer, String>(rootStart, null);
					break;
				default :
					boolean isClosing = true;
					i = rootStart;
					while (i < content.length()) {
						if (!isEscaped(content, i)) {
							final char c = content.charAt(i);
							// Terminal characters inside quotes do not end the value.
							if (c == '"') isClosing = !isClosing;
							if (isClosing && c == terminalCharacter) break;
						}
						i++;
					}

					if (i < content.length() && content.charAt(i) == terminalCharacter) {
						data = new Pair2<Integer, String>(i + 1, content.substring(rootStart, i));
					}
					else if (terminationManadatory) {
						data = new Pair2<Integer, String>(i, content.substring(rootStart, i));
					}
					else {
						data = new Pair2<Integer, String>(rootStart, null);
					}
			}
		}

		// A literal null is reported as a null value.
		if ("null".equals(data.second)) {
			data.second = null;
		}

		return data;
	}

	public static String unquote(String attributeValue) {
		if (attributeValue == null) return null;
		// Only strings wrapped in double quotes and longer than one character are unquoted.
		if (attributeValue.startsWith("\"") &&
			attributeValue.length() > 1 &&
			attributeValue.endsWith("\"")) {
			final StringBuilder sb = new StringBuilder(attributeValue.length());
			boolean escaped = false, inSlashN = false;
			final int last = attributeValue.length() - 1;
			for (int i = 1; i < last; i++) {
				char c = attributeValue.charAt(i);
				if (escaped) {
					escaped = false;
					switch (c) {
						case 'n' : c = '\n'; break;
						case 't' : c = '\t'; break;
						case 'r' : c = '\r'; break;
						case 'b' : c = '\b'; break;
						case 'f' : c = '\f'; break;
						case 'u' :
							if (i + 4 < last) {
								try {
									c = (char) Integer.parseInt(attributeValue.substring(i + 1, i + 5), 16);
									i += 4;
								}
								catch (NumberFormatException e) {
									// not a valid unicode escape, keep the letter
								}
							}
							break;
						default :
							break;
					}
				}
				else if (c == '\\') {
					escaped = true;
				}
				else if (c == '"') {
					// An unescaped quote inside makes the whole value be returned unchanged.
					inSlashN = true;
				}
				if (!escaped) {
					sb.append(c);
				}
			}
			if (!inSlashN) {
				attributeValue = sb.toString();
			}
			// pathological case : non escaped quotes inside the enclosing ones
			// return the string as is
		}
		return attributeValue;
	}
}
