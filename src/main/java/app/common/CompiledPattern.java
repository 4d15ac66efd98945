package app.common;

import java.util.regex.Pattern;

/**
 * A wrapper around a compiled regular expression
 */
public final class CompiledPattern {

	public final Pattern pattern;

	/**
	 * Compile the given regular expression
	 */
	public CompiledPattern(String expr) {
		// Compiling once at construction lets callers reuse the pattern instead of recompiling per
		// match.
		this.pattern = Pattern.compile(expr);
	}
}
