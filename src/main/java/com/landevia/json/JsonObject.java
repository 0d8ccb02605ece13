/*
 * A JSON object model backed by an insertion-ordered map that is created on the first put. parse
 * feeds a JsonReader either to parseObject, which calls the overridable readField for each member,
 * or to an array branch that stores a top-level array under the key "array". toString serializes
 * through writeBlock, writeEntries and writeValue, which recurse into nested objects and lists.
 * The typed getters convert stored numbers or strings and return the caller's default when the key
 * is absent or the type does not match.
 */
package com.landevia.json;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonObject implements Serializable {
    private static final char[] HEX_DIGITS;
    /**
     * Shared empty sets returned by entries() and keys() when there is no data; every instance
     * shares them, so callers must not add to them.
     */
    private static final Set EMPTY_ENTRIES;
    private static final Set EMPTY_KEYS;
    /**
     * Null until the first put and again after clear(); every reader checks for null.
     */
    private Map values;

    public JsonObject() {
    }

    /**
     * pairs[0] is the value for key, then pairs alternates key and value, so its length must be
     * odd. For example, ("a", 1, "b", 2) gives pairs [1, "b", 2] and puts a=1, b=2; an empty pairs
     * throws ArrayIndexOutOfBoundsException.
     */
    public JsonObject(String key, Object... pairs) {
        int i;
        put(key, pairs[0]);
        for (i = 1; i < pairs.length; i += 2) {
            put((String) pairs[i], pairs[i + 1]);
        }
    }

    public JsonObject(JsonObject copy) {
        merge(copy);
    }

    public JsonObject(String json) throws IOException {
        parse(json);
    }

    /**
     * Map entries are copied first. For a ReflectiveJson, its public fields are then put, so a
     * field overwrites an entry with the same name.
     */
    private JsonObject merge(JsonObject other) {
        for (Map.Entry entry : (Set<Map.Entry>) other.entries()) {
            put((String) entry.getKey(), entry.getValue());
        }
        if (other instanceof ReflectiveJson) {
            for (Field field : other.getClass().getFields()) {
                // skip static and transient fields
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    try {
                        put(field.getName(), field.get(other));
                    } catch (IllegalAccessException e) {
                        // A field that cannot be read is printed and skipped; the rest are still
                        // copied.
                        e.printStackTrace();
                    }
                }
            }
        }
        return this;
    }

    static {
        HEX_DIGITS = "0123456789abcdef".toCharArray();
        EMPTY_ENTRIES = new HashSet();
        EMPTY_KEYS = new HashSet();
    }

    public final JsonObject parse(String json) throws IOException {
        return readFrom(new StringReader(json));
    }

    private JsonObject readFrom(Reader reader) throws IOException {
        JsonReader r = new JsonReader(reader);
        // The current character must be '{' or '['; anything else throws with the reader's
        // position.
        if (r.current != '{') {
            if (r.current != '[') {
                throw new IOException("invalid input " + r.describePosition());
            }
            // a top-level array is stored under the key "array"
            ArrayList items = new ArrayList();
            ArrayList fields = new ArrayList();
            r.advance();
            // Commas are handled like whitespace between items, and readValue consumes each item.
            // The loop also stops at end of input (-1), where expect checks for the closing
            // bracket.
            while (r.current != -1 && r.current != ']') {
                switch (r.current) {
                    case '\t':
                    case '\n':
                    case '\f':
                    case '\r':
                    case ' ':
                    case ',':
                        r.advance();
                        break;
                    default:
                        items.add(r.readValue());
                }
            }
            r.expect(']');
            // Any existing "array" value is replaced.
            put("array", items);
            return this;
        } else {
            return parseObject(r);
        }
    }

    protected final JsonObject parseObject(JsonReader r) throws IOException {
        r.expect('{');
        // For a duplicate key, put replaces the earlier value but keeps its first position,
        // because LinkedHashMap does not reorder keys on reinsertion.
        while (r.current != -1 && r.current != '}') {
            switch (r.current) {
                case '\t':
                case '\n':
                case '\f':
                case '\r':
                case ' ':
                case ',':
                    r.advance();
                    break;
                case '"':
                    String name = r.readString();
                    r.skipWhitespace();
                    readField(name, r);
                    break;
                default:
                    // Any other character, such as an unquoted key, throws.
                    throw new IOException("invalid input: " + r.describePosition());
            }
        }
        r.expect('}');
        return this;
    }

    /**
     * Override hook that lets subclasses store particular members differently; by default the
     * parsed value is stored as is.
     */
    protected void readField(String name, JsonReader r) throws IOException {
        put(name, r.readValue());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        writeBlock(sb, 0, 0);
        return sb.toString();
    }

    /**
     * indent is the current column and space is the step per level. toString passes 0 for both, so
     * the output has no newlines. The loop writes indent spaces before the closing brace: for
     * indent 2 it appends twice, then stops.
     */
    private void writeBlock(StringBuilder sb, int indent, int space) {
        sb.append('{');
        // Entries are indented one step deeper than the brace.
        int count = writeEntries(sb, 0, indent + space, space);
        if (count > 0 && space > 0) {
            sb.append('\n');
            int s = indent;
            while (true) {
                s--;
                if (indent <= 0) {
                    break;
                }
                sb.append(' ');
                indent = s;
            }
        }
        sb.append('}');
    }

    /**
     * count is the number of entries already written, so a comma goes before every entry except
     * the very first. The method returns the new total: starting at 0 with two entries, it writes
     * one comma and returns 2.
     */
    int writeEntries(StringBuilder sb, int count, int indent, int space) {
        int index = count;
        for (Map.Entry entry : (Set<Map.Entry>) entries()) {
            count = index + 1;
            if (index > 0) {
                sb.append(',');
            }
            if (space > 0) {
                sb.append('\n');
                int s = indent;
                while (true) {
                    if (s <= 0) {
                        break;
                    }
                    sb.append(' ');
                    s--;
                }
            }
            // Keys go through writeValue, so they are quoted and escaped like string values.
            writeValue(sb, entry.getKey(), indent, space);
            sb.append(':');
            if (space > 0) {
                sb.append(' ');
            }
            writeValue(sb, entry.getValue(), indent, space);
            index = count;
        }
        return index;
    }

    final void writeValue(StringBuilder sb, Object value, int indent, int space) {
        // The loop repeats only for an unrecognised type: its toString() becomes the value, and
        // the next pass writes it as an escaped string.
        while (true) {
            if (value == null) {
                sb.append("null");
                return;
            } else if (value instanceof JsonObject) {
                ((JsonObject) value).writeBlock(sb, indent, space);
                return;
            } else if (value instanceof String) {
                String s = (String) value;
                sb.append('\"');
                int length = s.length();
                for (int i = 0; i < length; i++) {
                    char c = s.charAt(i);
                    switch (c) {
                        case '\b':
                            sb.append("\\b");
                            break;
                        case '\t':
                            sb.append("\\t");
                            break;
                        case '\n':
                            sb.append("\\n");
                            break;
                        case '\f':
                            sb.append("\\f");
                            break;
                        case '\r':
                            sb.append("\\r");
                            break;
                        case '\"':
                            sb.append("\\\"");
                            break;
                        case '\\':
                            sb.append("\\\\");
                            break;
                        default:
                            if (c >= ' ' && c < '\u00ff') {
                                sb.append(c);
                                break;
                            }
                            sb.append("\\u");
                            sb.append(HEX_DIGITS[(c >>> 12) & 15]);
                            sb.append(HEX_DIGITS[(c >>> 8) & 15]);
                            sb.append(HEX_DIGITS[(c >>> 4) & 15]);
                            sb.append(HEX_DIGITS[c & 15]);
                            break;
                    }
                }
                sb.append('\"');
                return;
            } else if (value instanceof List) {
                List list = (List) value;
                sb.append('[');
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    if (i > 0) {
                        sb.append(',');
                    }
                    // List elements are separated by commas only, with no newlines, even when
                    // space is positive.
                    writeValue(sb, list.get(i), indent, space);
                }
                sb.append(']');
                return;
            } else if (value instanceof Number || value instanceof Boolean) {
                // Numbers and booleans are written unquoted through toString(), so Double 1.0
                // appears as 1.0.
                sb.append(value.toString());
                return;
            } else {
                // any other value is written as a quoted string
                value = value.toString();
            }
        }
    }

    /**
     * A key that is mapped to null counts as absent.
     */
    public boolean has(String key) {
        boolean hasKey = false;
        if (this.values != null) {
            if (this.values.get(key) != null) {
                hasKey = true;
            }
        }
        return hasKey;
    }

    public Object get(String key) {
        return this.values == null ? null : this.values.get(key);
    }

    public JsonObject put(String key, Object value) {
        if (this.values == null) {
            this.values = new LinkedHashMap();
        }
        this.values.put(key, value);
        return this;
    }

    public Object remove(String key) {
        return this.values == null ? null : this.values.remove(key);
    }

    public void clear() {
        // Dropping the map means the next put creates a fresh one.
        this.values = null;
    }

    public final boolean isEmpty() {
        if (this.values == null || this.values.size() == 0) {
            return true;
        }
        return false;
    }

    public final Set keys() {
        // When the object is non-empty, the live key view of the map is returned, so removals
        // through it change this object.
        return isEmpty() ? EMPTY_KEYS : this.values.keySet();
    }

    public final Set entries() {
        return isEmpty() ? EMPTY_ENTRIES : this.values.entrySet();
    }

    public final String getString(String key) {
        return getStringOr(key, null);
    }

    public final String getStringOr(String key, String defaultValue) {
        Object value = get(key);
        // Non-string values are converted with String.valueOf, so Integer 5 gives "5".
        return value != null ? String.valueOf(value) : defaultValue;
    }

    public final boolean isTrue(String key) {
        return getBoolean(key, false);
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof String) {
            // Only the exact lowercase "true" is true; "TRUE" gives false, and other types return
            // the default.
            return "true".equals(value);
        }
        return defaultValue;
    }

    public final float getFloat(String key, float defaultValue) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            // Float.valueOf throws NumberFormatException for a non-numeric string.
            return Float.valueOf((String) value).floatValue();
        }
        return defaultValue;
    }

    public final int getInt(String key, int defaultValue) {
        Object value = get(key);
        if (value instanceof Number) {
            // intValue truncates and wraps: Double 2.9 gives 2, and a Long above the int range
            // wraps.
            return ((Number) value).intValue();
        }
        return value instanceof String ? Integer.valueOf((String) value).intValue() : defaultValue;
    }

    public final long getLong(String key, long defaultValue) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value instanceof String ? Long.valueOf((String) value).longValue() : defaultValue;
    }

    public final JsonObject getObject(String key) {
        Object value = get(key);
        // A non-null value that is not a JsonObject throws ClassCastException.
        return value != null ? (JsonObject) value : null;
    }

    public final List getList(String key) {
        Object value = get(key);
        // Any non-list value, or an absent key, returns null.
        return value instanceof List ? (List) value : null;
    }

    /**
     * Returns true for null, a zero Integer, Long or Double, or Boolean false. Other types, such
     * as a Float zero or the string "0", return false.
     */
    public static boolean isNullOrZero(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Integer) {
            return ((Integer) value).intValue() == 0;
        } else {
            if (value instanceof Long) {
                return ((Long) value).longValue() == 0;
            } else {
                if (value instanceof Double) {
                    return ((Double) value).doubleValue() == 0.0d;
                } else {
                    return value instanceof Boolean ? !((Boolean) value).booleanValue() : false;
                }
            }
        }
    }
}
