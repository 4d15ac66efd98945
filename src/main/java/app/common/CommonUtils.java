/*
 * Static helpers for building hash codes, splitting a list into batches, comparing and testing
 * values with nulls handled, and making timestamped unique file names. The only shared state is
 * the static timestampFormat, which generateUniqueName reads on each call; the other methods work
 * only on their arguments.
 */
package app.common;

import app.common.function.Callback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class CommonUtils {

	/**
	 * The pattern gives the year, month and day, an underscore, then hours, minutes, seconds and
	 * milliseconds, all as digits.
	 */
	public static final SimpleDateFormat timestampFormat;

	static {
		timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
	}

	public static String empty = "";

	public CommonUtils() {
		super();
	}

	/**
	 * Boilerplate for composing hash objects
	 */
	public static int combineHash(int previousHash, final Object field) {
		// Worked example: combineHash(0, "a") gives 97, and combineHash(97, null) gives 97 * 31 +
		// 0 = 3007; int overflow wraps silently.
		return previousHash * 31 +
			(field == null ? 0 : field.hashCode());
	}

	/**
	 * @see #combineHash(int, Object)
	 */
	public static long combineHashLong(long previousHash, final Object field) {
		return previousHash * 31L + (field == null ? 0 : field.hashCode());
	}

	/**
	 * @see #combineHash(int, Object)
	 */
	public static int combineHashInt(int previousHash, final int field) {
		return previousHash * 31 + field;
	}

	/**
	 * @see #combineHash(int, Object)
	 */
	public static int combineHashWithLong(int previousHash, final long field) {
		// Long.hashCode folds the upper 32 bits into the lower ones by XOR, so the long fits into
		// an int hash.
		return previousHash * 31 + Long.hashCode(field);
	}

	/**
	 * Batch processing
	 */
	public static <T> void forEachBatch(
		List<T> input,
		int batchSize,
		Callback<List<T>> consumer
	) {
		// One list instance is cleared and refilled for every batch, so a consumer that keeps the
		// list sees it change. For 5 items and batchSize 2 the consumer gets batches of 2, 2 and
		// 1, and for empty input it is never called.
		final List<T> batch = new ArrayList<>(batchSize);
		for (int i = 0; i < input.size(); ) {
			batch.clear();
			for (int limit = i + batchSize; i < limit && i < input.size(); i++) {
				batch.add(input.get(i));
			}
			consumer.call(batch);
		}
	}

	/**
	 * Compare objects and take into account potential null values
	 */
	public static <T> int compareNullSafe(Comparable<T> o1, T o2) {
		// Null sorts before any non-null value.
		if (o1 != null) {
			if (o2 != null) {
				return o1.compareTo(o2);
			}
			else {
				return 1;
			}
		}
		else {
			if (o2 != null) {
				return -1;
			}
			else {
				return 0;
			}
		}
	}

	/**
	 * Unlike compareNullSafe, a null string sorts after any non-null one.
	 */
	public static <T> int compareStrings(String o1, String o2) {
		if (o1 != null) {
			if (o2 != null) {
				return o1.compareTo(o2);
			}
			else {
				return -1;
			}
		}
		else {
			if (o2 != null) {
				return 1;
			}
			else {
				return 0;
			}
		}
	}

	/**
	 * Compare primitive values: -1 / 0 / 1
	 */
	public static int compareLongs(long o1, long o2) {
		return Long.compare(o1, o2);
	}

	public static int compareInts(int o1, int o2) {
		return Integer.compare(o1, o2);
	}

	/**
	 * false sorts before true.
	 */
	public static int compareBooleans(boolean o1, boolean o2) {
		return Boolean.compare(o1, o2);
	}

	/**
	 * Check equality between objects
	 */
	public static boolean equalsNullSafe(Object left, Object right) {
		// Two nulls are equal; otherwise the left value's equals decides.
		if (left == null) {
			if (right != null) {
				return false;
			}
		}
		else {
			if (!left.equals(right)) return false;
		}
		return true;
	}

	public static boolean equalsLongs(long left, long right) {
		return left == right;
	}

	/**
	 * Check whether the given collection contains any of the given target values
	 */
	public static <T> boolean containsAny(
		Collection<T> collection,
		Collection<T> targets
	) {
		// A null or empty collection on either side yields false.
		if (collection != null && targets != null) {
			for (T item : collection) {
				if (targets.contains(item)) return true;
			}
		}
		return false;
	}

	public static String generateJpgName() {
		return generateUniqueName(".jpg");
	}

	public static String generateUniqueName(String extension) {
		final StringBuilder sb = new StringBuilder();
		final Date now = new Date();

		sb.append(timestampFormat.format(now));
		// The nanoTime digits follow the millisecond timestamp with no separator, so names made in
		// the same millisecond can still differ. The extension is appended as given, which is why
		// generateJpgName passes the dot.
		sb.append(System.nanoTime());
		sb.append(extension);

		return sb.toString();
	}

	public static String[] toStringArray(Collection<String> elements) {
		return elements.toArray(new String[elements.size()]);
	}
}
