package app.common;

import com.google.common.base.Joiner;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reusable text utilities
 */
public final class StringUtils {

	public static final Map<Character, Character> charMap = new HashMap<Character, Character>();

	public StringUtils() {
		super();
	}

	/**
	 * Trim away the spaces around each pipe separated segment
	 */
	public static String trimPipeSegments(String filters) {
		if (filters == null) return null;
		// String.split drops trailing empty segments, so "a | b ||" becomes "a|b".
		final String[] rawFilters = filters.split("\\|");
		final String[] trimmed = new String[rawFilters.length];
		for (int i = 0; i < rawFilters.length; i++) {
			trimmed[i] = rawFilters[i].trim();
		}
		return Joiner.on('|').join(trimmed);
	}

	public static String formatDecimal(BigDecimal decimal, String postfix, int scale) {
		// A null amount is formatted as zero.
		if (decimal == null) decimal = BigDecimal.ZERO;

		// Rounds half up, then strips zeros: 2.500 at scale 2 gives "2.5", and 100 gives "100"
		// through toPlainString rather than "1E+2".
		final StringBuilder text = new StringBuilder(
			decimal
				.setScale(scale, BigDecimal.ROUND_HALF_UP)
				.stripTrailingZeros()
				.toPlainString()
		);

		if (postfix != null) {
			text.append(" ").append(postfix);
		}

		return text.toString();
	}

	/**
	 * Truncate some info if needed, then prepend or append the truncation mark
	 * depending on the value of atStart
	 */
	public static CharSequence truncate(
		CharSequence source,
		String mark,
		int maxSize,
		boolean atStart
	) {
		// The mark is added on top of maxSize, so the result is maxSize plus the mark length. The
		// source is returned itself when short enough.
		if (source.length() > maxSize) {
			final StringBuilder result = new StringBuilder(source);

			if (atStart) {
				// Keeps the last maxSize characters, e.g. "abcdef" with maxSize 3 becomes mark +
				// "def".
				result.delete(0, result.length() - maxSize);
				result.insert(0, mark);
			}
			else {
				result.delete(maxSize, result.length());
				result.append(mark);
			}

			return result;
		}
		return source;
	}

	/**
	 * Split the given string using the pipe '|' as a separator
	 */
	public static Set<String> splitToSet(String arrayAsString) {
		if (arrayAsString == null) return null;
		final String[] values = arrayAsString.split("\\|");
		final Set<String> result = new HashSet<String>();
		for (final String v : values) {
			// Empty segments are dropped, so "a||b" yields {a, b}; null input returns null, not an
			// empty set.
			if (!v.isEmpty()) result.add(v);
		}
		return result;
	}

	/**
	 * Any file name cannot contain certain characters, replace them by an underscore here
	 */
	public static String sanitizeFileName(String rawFileName) {
		// Everything outside letters, digits, space, underscore, hyphen and dot becomes an
		// underscore; a null name throws.
		return rawFileName.replaceAll("[^a-zA-Z0-9 _\\-\\.]", "_");
	}
}
