/*
 * Parses JSON from a Reader one character at a time, keeping a single lookahead character in
 * current. Each read method starts from current and leaves it on the character after what it
 * consumed, or -1 at end of stream. Separators are never matched explicitly: skipWhitespace and
 * the element loops pass over commas, and skipWhitespace also passes over colons. Object parsing
 * goes to JsonObject.parseObject, which receives this reader and so continues from the same
 * position.
 */
package com.landevia.json;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JsonReader {
  public int current;
  private Reader reader;

  /**
   * Loads the first character and skips leading whitespace, so current is ready for the first
   * value.
   */
  public JsonReader(Reader reader) throws IOException {
    this.reader = reader;
    current = advance();
    skipWhitespace();
  }

  public final int skipWhitespace() throws IOException {
    while (true) {
      switch (current) {
      case ' ':
      case '\t':
      case '\n':
      case '\r':
      // Commas and colons count as whitespace here, so a run like " :, " between a key and its
      // value is passed over whole.
      case ',':
      case ':':
        advance();
        break;
      default:
        return current;
      }
    }
  }

  /**
   * Consumes ch and returns the next character. On a mismatch the message comes from
   * describePosition, which itself advances the reader.
   */
  public final int expect(char ch) throws IOException {
    if (current != ch) {
      throw new IOException("expected: '" + ch + "' " + describePosition());
    }
    return advance();
  }

  public final int skip(int n) throws IOException {
    for (int i = 0; i < n; ++i) {
      advance();
    }
    return current;
  }

  /**
   * A leading 'n' is taken as null and four characters are skipped without checking them.
   * Otherwise clazz needs an accessible no-argument constructor and must produce a JsonObject.
   */
  public final JsonObject readObject(Class clazz) throws IOException {
    if (current == 'n') {
      skip(4);
      return null;
    }
    JsonObject object;
    try {
      object = (JsonObject) clazz.newInstance();
      object.parseObject(this);
    } catch (InstantiationException e) {
      throw new IOException("cannot instantiate: " + clazz.getName());
    } catch (IllegalAccessException e) {
      throw new IOException("cannot access: " + clazz.getName());
    }
    return object;
  }

  public final int advance() throws IOException {
    return current = reader.read();
  }

  @SuppressWarnings("unchecked")
  public final Map readMap(Class valueType) throws IOException {
    try {
      Map map = new HashMap();
      // This loop skips '\f' but not ':'. The colon after each key is passed by the skipWhitespace
      // call that follows readString.
      for (expect('{'); current != -1 && current != '}';) {
        switch (current) {
        case ' ':
        case ',':
        case '\t':
        case '\n':
        case '\r':
        case '\f':
          advance();
          break;
        default:
          String key = readString();
          skipWhitespace();
          JsonObject value = (JsonObject) valueType.newInstance();
          value.parseObject(this);
          map.put(key, value);
          break;
        }
      }
      expect('}');
      return map;
    } catch (InstantiationException e) {
      throw new IOException("cannot instantiate: " + valueType.getName());
    } catch (IllegalAccessException e) {
      throw new IOException("cannot access: " + valueType.getName());
    }
  }

  public final String readString() throws IOException {
    StringBuilder string = new StringBuilder();
    // An escape replaces current with the decoded character before it is appended. Escaped quotes,
    // backslashes and slashes match no case and are appended as they are.
    for (expect('"'); current != -1 && current != '"';) {
      if (current == '\\') {
        switch (advance()) {
        case 'n':
          current = '\n';
          break;
        case 'r':
          current = '\r';
          break;
        case 'f':
          current = '\f';
          break;
        case 't':
          current = '\t';
          break;
        case 'b':
          current = '\b';
          break;
        case 'u':
          StringBuilder codePoint = new StringBuilder();
          codePoint.append((char) advance());
          codePoint.append((char) advance());
          codePoint.append((char) advance());
          codePoint.append((char) advance());
          current = Integer.parseInt(codePoint.toString(), 16);
          break;
        }
      }
      string.append((char) current);
      advance();
    }
    expect('"');
    return string.toString();
  }

  @SuppressWarnings("unchecked")
  public final Object readValue() throws IOException {
    // Literals are recognised by their first letter only and skipped by length. Numbers fall
    // through to the code after the switch.
    switch (current) {
    case '[':
      List list = new ArrayList();
      advance();
      while (current != -1 && current != ']') {
        switch (current) {
        case ' ':
        case ',':
        case '\t':
        case '\n':
        case '\r':
        case '\f':
          advance();
          break;
        default:
          list.add(readValue());
        }
      }
      expect(']');
      return list;
    case '{':
      return new JsonObject().parseObject(this);
    case '"':
      return readString();
    case 'n':
      skip(4);
      return null;
    case 'f':
      skip(5);
      return false;
    case 't':
      skip(4);
      return true;
    case '-':
    case '0':
    case '1':
    case '2':
    case '3':
    case '4':
    case '5':
    case '6':
    case '7':
    case '8':
    case '9':
      break;
    default:
      throw new IOException("value expected " + describePosition());
    }
    // Digits accumulate into a long; e.g. -42 sets neg, builds 42, and returns Integer -42. Values
    // outside int range come back as Long.
    boolean neg = false;
    long integer = 0;
    if (current == '-') {
      neg = true;
      advance();
    }
    while (current >= '0' && current <= '9') {
      integer = integer * 10 + current - '0';
      advance();
    }
    // A fraction or exponent switches to Double. The integer part is rebuilt as text with its sign
    // re-added, because -0.5 leaves integer at 0; that gives "-0.5".
    if (current == '.' || current == 'e' || current == 'E') {
      StringBuilder number = new StringBuilder();
      if (neg) {
        number.append('-');
      }
      number.append(integer);
      number.append((char) current);
      advance();
      while ((current >= '0' && current <= '9') || current == 'e'
          || current == 'E' || current == '+' || current == '-') {
        number.append((char) current);
        current = advance();
      }
      return Double.valueOf(number.toString());
    }
    if (neg) {
      integer = -integer;
    }
    if (integer >= Integer.MIN_VALUE && integer <= Integer.MAX_VALUE) {
      return Integer.valueOf((int) integer);
    }
    return Long.valueOf(integer);
  }

  /**
   * Consumes up to ten characters to show context, so it is called only just before throwing.
   */
  public final String describePosition() throws IOException {
    StringBuilder description = new StringBuilder();
    if (current == -1) {
      description.append("at EOF");
      return description.toString();
    }
    description.append("near '");
    for (int i = 0; i < 10; ++i) {
      if (current == -1) {
        break;
      }
      description.append((char) current);
      advance();
    }
    if (current == -1) {
      description.append("'");
    } else {
      description.append("'...");
    }
    return description.toString();
  }
}
