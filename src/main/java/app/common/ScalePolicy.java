package app.common;

import java.util.Locale;

/**
 * How to resize a given photo ... and related concepts
 */
public enum ScalePolicy {

	/**
	 * Defer to whatever parent holds the property
	 */
	PARENT_POLICY("parent_policy"),

	/**
	 * The photo is last resized so that the full area is visible, however it might get cut on
	 * a single dimension if it's dimension does not match exactly aspect ratio
	 */
	FIT_CENTER("fit_center"),

	/**
	 * The photo is first resized so that no empty space remains, it is then cropped on one dimension
	 * so that it does not exceed the area provided
	 */
	CENTER_CROP("center_crop");

	/**
	 * The value of a photo style when used as server payload
	 */
	private final String serverValue;

	private ScalePolicy(String serverValue) {
		// Lowercased so fromValue can match payloads normalized by safeFromValue.
		this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Take a parent style and a potential child style, and return some definitive photo style
	 * from these two (which may be null)
	 */
	public static ScalePolicy from(
		ScalePolicy parent,
		ScalePolicy fromTemplate
	) {
		// A missing or PARENT_POLICY child yields the parent, which may itself be null.
		if (fromTemplate == null || fromTemplate.equals(PARENT_POLICY)) {
			return parent;
		}
		else {
			return fromTemplate;
		}
	}

	/**
	 * Exact, case-sensitive match; callers needing tolerance use safeFromValue.
	 */
	public static ScalePolicy fromValue(String __serverValue) {
		for (final ScalePolicy style : values()) {
			if (style.serverValue.equals(__serverValue)) return style;
		}
		throw new IllegalArgumentException("Unrecognized photo style : " + __serverValue);
	}

	public static ScalePolicy safeFromValue(String _serverValue) {
		// Null becomes "", which matches no value, so it falls back like any unknown input.
		final String serverValue = _serverValue == null ? "" : _serverValue.toLowerCase(Locale.ENGLISH);

		try {
			return fromValue(serverValue);
		}
		catch (IllegalArgumentException ignored) {
			// Any unrecognized or null value defaults to CENTER_CROP rather than failing.
			return CENTER_CROP;
		}
	}

	public String serverValue() {
		return serverValue;
	}
}
