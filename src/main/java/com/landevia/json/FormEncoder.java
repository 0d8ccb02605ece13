/*
 * Builds a URL query string of name=value pairs, first from the object's public non-static,
 * non-transient fields and then from the entries of the inherited map. Values for which
 * isNullOrZero is true are skipped. Values are URL-encoded, while names and keys are appended as
 * they are.
 */
package com.landevia.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public final class FormEncoder extends ReflectiveJson {
  @SuppressWarnings("unchecked")
  public final String toQueryString() {
    StringBuilder builder = new StringBuilder();
    for (Field f : getClass().getFields()) {
      if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
        continue;
      }
      try {
        Object value = f.get(this);
        if (isNullOrZero(value)) {
          continue;
        }
        // The '&' goes before every pair but the first, so none leads or trails; e.g. fields a=1
        // and b=2 give a=1&b=2.
        if (builder.length() > 0) {
          builder.append("&");
        }
        builder.append(f.getName());
        builder.append('=');
        builder.append(URLEncoder.encode(String.valueOf(value)));
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
    for (Map.Entry entry : (Set<Map.Entry>) entries()) {
      Object value = entry.getValue();
      if (isNullOrZero(value)) {
        continue;
      }
      if (builder.length() > 0) {
        builder.append("&");
      }
      // The cast requires every key in the inherited map to be a String, or ClassCastException is
      // thrown.
      builder.append((String) entry.getKey());
      builder.append('=');
      builder.append(URLEncoder.encode(String.valueOf(value)));
    }
    return builder.toString();
  }
}
