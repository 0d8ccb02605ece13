/*
 * Maps JSON keys onto an object's public instance fields, with the inherited JsonObject map
 * holding keys that have no such field and values that do not fit one. Writing emits fields first,
 * then passes the running count to the inherited entries. Reading dispatches on the field's
 * declared type. Nested ReflectiveJson objects, lists of them and String-keyed maps of them are
 * built straight from the reader, and everything else goes through readValue. Lookups use getField
 * and getFields, so only public fields, inherited ones included, take part.
 */
package com.landevia.json;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReflectiveJson extends JsonObject {
  /**
   * count is the number of entries already written. Fields that are null or zero are left out, and
   * count goes on to the inherited entries, so their first one gets a comma only if a field was
   * written.
   */
  @Override final int writeEntries(StringBuilder sb, int count,
      int indent, int space) {
    for (Field field : getClass().getFields()) {
      if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
        continue;
      }
      try {
        Object value = field.get(this);
        if (isNullOrZero(value)) {
          continue;
        }
        if (count > 0) {
          sb.append(',');
        }
        ++count;
        // A positive space means pretty-printing: each entry goes on its own line, indented by the
        // given number of spaces.
        if (space > 0) {
          sb.append('\n');
          for (int i = indent; i > 0; --i) {
            sb.append(' ');
          }
        }
        // The field name goes through writeValue like any string value.
        writeValue(sb, field.getName(), indent, space);
        sb.append(':');
        if (space > 0) {
          sb.append(' ');
        }
        writeValue(sb, value, indent, space);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
    return super.writeEntries(sb, count, indent, space);
  }

  /**
   * A String given for an int field is parsed, so "42" becomes 42. A non-numeric string throws
   * NumberFormatException, which is an IllegalArgumentException, so the value goes to the
   * inherited map instead. Static fields also go to the map.
   */
  @Override public final JsonObject put(String key, Object value) {
    try {
      Field field = getClass().getField(key);
      if ((field.getModifiers() & Modifier.STATIC) == 0) {
        if (value instanceof String && field.getType() == Integer.TYPE) {
          field.set(this, Integer.valueOf((String) value));
        } else {
          field.set(this, value);
        }
      } else {
        return super.put(key, value);
      }
      return this;
    } catch (NoSuchFieldException e) {
      return super.put(key, value);
    } catch (IllegalAccessException e) {
      // An access failure is printed and dropped, leaving the field unchanged.
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      // On a type mismatch the value is kept in the inherited map, as readField does.
      return super.put(key, value);
    }
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override protected final void readField(String key, JsonReader reader)
      throws IOException {
    // Holds the reader itself until the field's value has been consumed from it.
    Object value = reader;
    try {
      Field field = getClass().getField(key);
      if (field != null && (field.getModifiers() & Modifier.STATIC) == 0) {
        // The field's class needs an accessible no-argument constructor. Storing the parsed object
        // in value marks it as consumed for the handlers below.
        if (ReflectiveJson.class.isAssignableFrom(field.getType())) {
          field.set(this, value = ((ReflectiveJson) field.getType().newInstance())
              .parseObject(reader));
          return;
        }
        if (List.class.isAssignableFrom(field.getType())) {
          // List fields must be declared with a type argument, because the cast to
          // ParameterizedType is not guarded.
          Type elementType = ((ParameterizedType) field
              .getGenericType()).getActualTypeArguments()[0];
          if (elementType instanceof Class
              && ReflectiveJson.class.isAssignableFrom((Class) elementType)) {
            List list = null;
            // null yields a null list after four characters are skipped. Elements are read with
            // readObject, which turns null elements into null entries.
            if (reader.current == 'n') {
              reader.skip(4);
            } else {
              list = new ArrayList();
              reader.expect('[');
              while (reader.current != -1 && reader.current != ']') {
                switch (reader.current) {
                case ' ':
                case ',':
                case '\t':
                case '\n':
                case '\r':
                case '\f':
                  reader.advance();
                  break;
                default:
                  list.add(reader.readObject((Class) elementType));
                  break;
                }
              }
              reader.expect(']');
            }
            field.set(this, value = list);
            return;
          }
        }
        // Only maps with String keys and ReflectiveJson values go through readMap. Any other map
        // falls through to readValue.
        if (Map.class.isAssignableFrom(field.getType())) {
          Class keyType = (Class) ((ParameterizedType) field.getGenericType())
              .getActualTypeArguments()[0];
          Type valueType = ((ParameterizedType) field.getGenericType())
              .getActualTypeArguments()[1];
          if (String.class.isAssignableFrom(keyType) && valueType instanceof Class
              && ReflectiveJson.class.isAssignableFrom((Class) valueType)) {
            Map map = reader.readMap((Class) valueType);
            field.set(this, value = map);
            return;
          }
        }
        // value is set before field.set runs, so if the assignment fails the already-read value is
        // not read again. As in put, a string is parsed for an int field.
        value = reader.readValue();
        if (value instanceof String && field.getType() == Integer.TYPE) {
          field.set(this, Integer.valueOf((String) value));
        } else {
          field.set(this, value);
        }
      } else {
        // A static field with this name does not take the value, which is kept in the inherited
        // map.
        super.put(key, reader.readValue());
      }
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      // A value not yet consumed must still be, so the reader stays positioned at the next key.
      if (value == reader) {
        reader.readValue(); // just skip
      }
    } catch (InstantiationException e) {
      // InstantiationException is only raised before parseObject runs, so the value is always
      // unread here.
      e.printStackTrace();
      reader.readValue(); // just skip
    } catch (NoSuchFieldException e) {
      // Unknown keys keep their value in the inherited map.
      super.put(key, reader.readValue());
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      // On a type mismatch the raw value, already read, is kept in the inherited map instead of
      // being lost.
      super.put(key, value);
    }
  }

  @Override public final Object get(String key) {
    try {
      Field field = getClass().getField(key);
      if ((field.getModifiers() & Modifier.STATIC) == 0) {
        // Each lookup through a field name prints a usage hint to standard output. Static fields
        // and unknown keys are answered from the inherited map.
        System.out.printf("using %s.get(%s), should use %s.%s instead\n",
            getClass().getName(), key, getClass().getName(), key);
        return field.get(this);
      }
    } catch (NoSuchFieldException e) {
      return super.get(key);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(
          "illegal access: " + getClass().getName() + "." + key);
    }
    return super.get(key);
  }

  @Override public final boolean has(String key) {
    try {
      // Any public field name counts, static or not and whatever its value.
      getClass().getField(key);
      return true;
    } catch (NoSuchFieldException e) {
      return super.has(key);
    }
  }
}
