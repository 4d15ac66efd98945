/*
 * Builds JSON text by appending to one buffer while three counters track open arrays, objects and
 * attributes, and needsComma records whether the next entry needs a leading comma. Each begin
 * method writes that comma, an optional quoted name and an opening character; each end method
 * writes the closing character, lowers its counter and sets needsComma. An attribute writes
 * nothing of its own: the caller appends its value raw between beginAttribute and endAttribute.
 * build closes the root object and fails if anything is still open.
 */
package app.common.json;

import app.common.function.PairCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Json builder which keeps state between consecutive calls
 * Pretty formatting is not supported
 */
public class JsonWriter2 {

	public final StringBuilder buffer;

	public int attributeDepth;

	public int arrayDepth;

	public int objectDepth;

	/**
	 * Set by every end method and cleared by beginArray and beginObject, so the first entry inside
	 * a container gets no comma while later siblings do.
	 */
	public boolean needsComma;

	public JsonWriter2(boolean initializeJson) {
		this.buffer = new StringBuilder(5000);
		this.attributeDepth = 0;
		this.arrayDepth = 0;
		this.objectDepth = 0;

		// build always ends one object first, so a writer made with false can only build after the
		// caller has opened an object itself.
		if (initializeJson) {
			beginObject(null);
		}
	}

	public static JsonWriter2 create() {
		return new JsonWriter2(true);
	}

	public final void beginArray(String name) {
		if (needsComma) {
			buffer.append(',');
		}
		needsComma = false;
		if (name != null) {
			buffer.append(quote(name)).append(':');
		}
		buffer.append('[');
		arrayDepth++;
	}

	public final void beginAttribute(String name) {
		if (needsComma) {
			buffer.append(',');
		}
		if (name != null) {
			buffer.append(quote(name)).append(':');
		}
		attributeDepth++;
	}

	public final void beginObject(String name) {
		if (needsComma) {
			buffer.append(',');
		}
		needsComma = false;
		if (name != null) {
			buffer.append(quote(name)).append(':');
		}
		buffer.append('{');
		objectDepth++;
	}

	public final String build() {
		// Example: create(), attributeInt("a", 1), build() yields {"a":1}.
		endObject(); // closes the root object !

		if (arrayDepth + attributeDepth + objectDepth > 0) {
			throw new IllegalStateException(
				"Cannot create output : remaining arrays : " +
					arrayDepth + ", remaining attributes" +
					attributeDepth + ", remaining objects : " +
					objectDepth
			);
		}

		return buffer.toString();
	}

	/**
	 * Close current array and have the writer accept more commands, such as new attributes, new objects ...
	 */
	public final void endArray() {
		if (arrayDepth > 0) {
			buffer.append(']');
			this.arrayDepth--;
			this.needsComma = true;
		}
		else {
			throw new IllegalStateException(
				"Trying to end an array, but no array was started"
			);
		}
	}

	/**
	 * @see #endArray()
	 */
	public final void endAttribute() {
		if (attributeDepth > 0) {
			this.attributeDepth--;
			this.needsComma = true;
		}
		else {
			throw new IllegalStateException(
				"Trying to end an attribute, but no attribute was started"
			);
		}
	}

	/**
	 * @see #endArray()
	 */
	public final void endObject() {
		if (objectDepth > 0) {
			buffer.append('}');
			objectDepth--;
			needsComma = true;
		}
		else {
			throw new IllegalStateException(
				"Trying to end an object, but no object was started"
			);
		}
	}

	public final String quote(String value) {
		if (value == null) {
			return null;
		}

		// Backslashes are doubled before quotes are escaped, so the backslash added before each
		// quote is not doubled again; a"b becomes "a\"b".
		if (value.indexOf('\\') != -1) {
			final StringBuilder noBackslash = new StringBuilder(value.length() + 2);
			for (int i = 0, n = value.length(); i < n; i++) {
				final char c = value.charAt(i);
				if (c == '\\') {
					noBackslash.append('\\');
				}
				noBackslash.append(c);
			}
			value = noBackslash.toString();
		}

		if (value.indexOf('"') != -1) {
			final StringBuilder noStrings = new StringBuilder(value.length() + 2);
			for (int i = 0, n = value.length(); i < n; i++) {
				final char c = value.charAt(i);
				if (c == '"') {
					noStrings.append('\\');
				}
				noStrings.append(c);
			}
			value = noStrings.toString();
		}

		final StringBuilder noControls = new StringBuilder(value.length() + 2);
		for (int i = 0, n = value.length(); i < n; i++) {
			final char c = value.charAt(i);
			if (c < 0x20) {
				noControls.append(String.format("\\u%04x", (int) c));
			}
			else {
				noControls.append(c);
			}
		}
		value = noControls.toString();

		return new StringBuilder(value.length() + 2)
			.append('"')
			.append(value)
			.append('"')
			.toString();
	}

	public final void attributeFloats(String name, Collection<Float> data) {
		final List<String> textual = new ArrayList<String>();
		// Each float is written as its toString text, and attributeStrings appends it without
		// quotes, so finite values stay JSON numbers.
		for (final Float f : data) {
			textual.add(f.toString());
		}

		attributeStrings(name, textual);
	}


	public final <T> void writeArray(
		String name,
		Collection<T> data,
		PairCallback<JsonWriter2, T> callback
	) {
		beginArray(name);

		// Each element becomes its own object whose members the callback writes; the comma rule
		// puts separators between these objects.
		for (final T t : data) {
			beginObject(null);
			callback.accept(this, t);
			endObject();
		}

		endArray();
	}

	public final void attributeBoolean(String name, Boolean value) {
		// A null value writes nothing at all, not even the key.
		if (value != null) {
			final String textValue = value ? "true" : "false";
			beginAttribute(name);
			buffer.append(textValue);
			endAttribute();
		}
	}

	public final void attributeFloat(String name, Float value) {
		if (value != null) {
			final String textValue = value.toString();
			beginAttribute(name);
			buffer.append(textValue);
			endAttribute();
		}
	}

	public final void attributeInt(String name, Integer value) {
		if (value != null) {
			final String textValue = value.toString();
			beginAttribute(name);
			buffer.append(textValue);
			endAttribute();
		}
	}

	public final void attributeLong(String name, Long value) {
		if (value != null) {
			final String textValue = value.toString();
			beginAttribute(name);
			buffer.append(textValue);
			endAttribute();
		}
	}

	public final void attributeString(String name, String value) {
		if (value != null) {
			final String textValue = quote(value);
			beginAttribute(name);
			buffer.append(textValue);
			endAttribute();
		}
	}

	public final <T> void writeObject(
		String name,
		T obj,
		PairCallback<JsonWriter2, T> callback
	) {
		beginObject(name);
		callback.accept(this, obj);
		endObject();
	}

	public final void attributeStrings(String name, Collection<String> data) {
		beginArray(name);

		for (final String value : data) {
			beginAttribute(null);
			// Values are appended without quoting or escaping, so each string must already be
			// valid JSON text.
			buffer.append(value);
			endAttribute();
		}

		endArray();
	}
}
