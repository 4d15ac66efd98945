/*
 * Represents one node of a parsed tree as an object, an array or a single attribute string, and
 * offers typed lookups over its children. The constructor groups children by their name, so
 * same-named children keep their input order, and unnamed children, which are read back as array
 * items, share the null key. Named accessors look up the first child of that name and convert its
 * string, differing only in what they return when it is absent: null, an empty string, zero, false
 * or true. Wrong kinds raise IllegalStateException, while unparseable numbers raise the parser's
 * NumberFormatException.
 */
package app.common.json;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single element of parsed data: an object with named children, an array, or an attribute value.
 */
public class Element {

    /**
     * Decides which reads are allowed: only ARRAY permits getArrayItems and only ATTRIBUTE permits
     * getValue.
     */
    public static enum ValueKind {
        ARRAY,
        ATTRIBUTE,
        OBJECT
    }

    public final ValueKind type;
    public final Map<String, List<Element>> children;
    public final String name;
    public final String value;

    /**
     * A null child list leaves the map empty; for children named a, b, a the map becomes a to
     * [first a, second a] and b to [b].
     */
    public Element(ValueKind aType, List<Element> someChildren, String aName, String aValue) {
        type = aType;
        children = new HashMap();
        if (someChildren != null) {
            for (Element e: someChildren) {
                List<Element> list = children.get(e.name);
                if (list == null) {
                    list = new ArrayList();
                    children.put(e.name, list);
                }
                list.add(e);
            }
        }
        name = aName;
        value = aValue;
    }

    public static Element createObject(String aName, List<Element> someChildren) {
        return new Element(ValueKind.OBJECT, someChildren, aName, null);
    }

    public final String getDisplayName() {
        return name == null ? "null" : name;
    }

    /**
     * Returns null both when the name is unknown and when its list is empty.
     */
    public final Element findChild(String aName) {
        List<Element> list = children.get(aName);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        } else {
            return null;
        }
    }
    /**
     * A missing name gives a NullPointerException and an empty list gives an
     * IndexOutOfBoundsException, and either is wrapped as the cause of the IllegalStateException.
     */
    public final Element getFirstChild(String aName) {
        try {
            return children.get(aName).get(0);
        } catch(Exception e) {
            throw new IllegalStateException("Trying to get first child \"" + aName + "\" on \"" + getDisplayName() + "\", but no first child exists", e);
        }
    }

    public final List<Element> getArrayItems() {
        if (!type.equals(ValueKind.ARRAY)) {
            throw new IllegalStateException("Trying to get \"" + getDisplayName() + "\" as an array, is " + type);
        }
        // Array items are the children whose name is null; when there are none an immutable empty
        // list is returned, otherwise the internal list itself, so edits to it change this
        // element.
        List<Element> list = children.get(null);
        return list == null ? Collections.emptyList() : list;
    }

    public final List<Element> getChildArray(String aName) {
        Element firstChild = findChild(aName);
        if (firstChild == null) {
            throw new IllegalStateException("Trying to get first child \"" + aName + "\" as an array on \"" + getDisplayName() + "\", but no first child exists");
        }
        // Throws IllegalStateException if the child exists but is not an ARRAY.
        return firstChild.getArrayItems();
    }
    public final List<String> getValues() {
        List<String> ret = new ArrayList();
        // Each item must be an ATTRIBUTE; null item values are kept as null entries.
        for (Element e: getArrayItems()) {
            ret.add(e.getValue());
        }
        return ret;
    }

    public final String getValue() {
        if (!type.equals(ValueKind.ATTRIBUTE)) {
            throw new IllegalStateException("Trying to get  \"" + getDisplayName() + "\" as an attribute, is " + type);
        }
        return value;
    }

    public final Boolean getBoolean() {
        String stringValue = getValue();
        // parseBoolean yields true only for "true" in any letter case, so "yes" or "1" become
        // false.
        return stringValue == null ? null : Boolean.parseBoolean(stringValue);
    }
    public final Float getFloat() {
        String stringValue = getValue();
        return stringValue == null ? null : Float.parseFloat(stringValue);
    }

    public final String getStringOrNull(String aName) {
        Element firstChild = findChild(aName);
        return firstChild == null ? null : firstChild.getValue();
    }
    public final String getStringOrEmpty(String aName) {
        Element firstChild = findChild(aName);
        String ret = "";
        if (firstChild != null) {
            String v = firstChild.getValue();
            if (v != null) {
                ret = v;
            }
        }
        return ret;
    }
    public final String getAttributeOrNull(String aName) {
        String ret = getStringOrNull(aName);
        // Unlike getStringOrNull, an empty string is also reported as null.
        if (ret != null && ret.isEmpty()) {
            return null;
        }
        return ret;
    }
    public final boolean getBooleanChild(String aName) {
        Element element = findChild(aName);
        Boolean value = element == null ? null : element.getBoolean();
        return value != null && value;
    }
    public final boolean getBooleanOrTrue(String aName) {
        Element element = findChild(aName);
        Boolean value = element == null ? null : element.getBoolean();
        // A missing child or null value counts as true, while "false" or any other text gives
        // false.
        return value == null || value;
    }
    public final Integer getIntChild(String aName) {
        Element e = findChild(aName);
        String stringValue = e == null ? null : e.getValue();
        return stringValue == null ? null : Integer.parseInt(stringValue);
    }
    public final long getLongOrZero(String aName) {
        Element element = findChild(aName);
        String stringValue = element == null ? null : element.getValue();
        // An absent child and a stored "0" both give 0.
        return stringValue == null ? 0 : Long.parseLong(stringValue);
    }
    public final Long getLongChild(String aName) {
        Element element = findChild(aName);
        String stringValue = element == null ? null : element.getValue();
        return stringValue == null ? null : Long.parseLong(stringValue);
    }
    public final Double getDoubleChild(String aName) {
        Element element = findChild(aName);
        String stringValue = element == null ? null : element.getValue();
        return stringValue == null ? null : Double.parseDouble(stringValue);
    }
    public final Float getFloatChild(String aName) {
        Element element = findChild(aName);
        return element == null ? null : element.getFloat();
    }
    public final BigDecimal getBigDecimal(String aName) {
        Element element = findChild(aName);
        String stringValue = element == null ? null : element.getValue();
        return stringValue == null ? null : new BigDecimal(stringValue);
    }
}
