/*
 * Unit tests for the JSON package. They cover parsing and printing of strings, escapes, ints,
 * longs, doubles and nested lists and objects, as well as rejection of malformed input. They also
 * cover ReflectiveJson subclasses, which copy keys into public fields and print them back, and
 * HttpBody, which gzips a form or a file into a connection. Conn is an in-memory HttpURLConnection
 * whose output stream is a byte buffer, which gunzip decompresses for comparison.
 */
package com.landevia.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import org.junit.Test;

public class JsonTest {
  @Test
  public void parsesAndWritesBackObjectsListsNumbersAndEscapes() throws IOException {
    String json = "{\"s\":\"q\\\"b\\\\s\\n\\t\\u00e9\\u2603\",\"n\":-12,\"big\":3000000000,"
        + "\"d\":-1.5e3,\"list\":[1, \"two\",{\"k\":null},[true,false]],\"o\":{\"x\":0.25}}";
    JsonObject o = new JsonObject(json);
    assertEquals("q\"b\\s\n\t\u00e9\u2603", o.getString("s"));
    assertEquals(-12, o.getInt("n", 0));
    // 3000000000 is beyond Integer.MAX_VALUE and comes back as a Long.
    assertEquals(Long.valueOf(3000000000L), o.get("big"));
    // -1.5e3 is read as the Double -1500.0 and printed back as -1500.0.
    assertEquals(Double.valueOf(-1500.0), o.get("d"));
    assertEquals(0.25f, o.getObject("o").getFloat("x", 0), 0);
    assertNull(((JsonObject) o.getList("list").get(2)).get("k"));
    String out = o.toString();
    // The expected output escapes the quote, backslash, newline, tab and U+2603, but writes é as
    // the plain character; the spaces inside the list are dropped.
    assertEquals("{\"s\":\"q\\\"b\\\\s\\n\\t\u00e9\\u2603\",\"n\":-12,\"big\":3000000000,"
        + "\"d\":-1500.0,\"list\":[1,\"two\",{\"k\":null},[true,false]],\"o\":{\"x\":0.25}}", out);
    // Printing the parse of the printed text gives the same text again.
    assertEquals(out, new JsonObject(out).toString());
    // a top-level array is kept under "array"
    assertEquals(Arrays.asList(1, "a", Arrays.asList(2)),
        new JsonObject("[1, \"a\",[2]]").getList("array"));
  }

  @Test
  public void malformedJsonThrows() {
    // The inputs are an unquoted key, a missing value, an unclosed object, a bare word and an
    // unclosed array.
    for (String bad : new String[] {"{a:1}", "{\"a\":}", "{\"a\":1", "nope", "[1,2"}) {
      assertThrows(bad, IOException.class, () -> new JsonObject(bad));
    }
  }

  public static class Item extends ReflectiveJson {
    public String name;
    public int count;
  }

  public static class Config extends ReflectiveJson {
    public String title;
    public int count;
    public double ratio;
    public List<Item> items;
    public Item main;
    public List<String> tags;
    /**
     * The transient field is expected to be left out of the output.
     */
    public transient int skipped = 7;
    public final int fixed = 0;
    public Map<String, List<String>> groups;
  }

  @Test
  public void reflectiveJsonMapsFieldsAndBack() throws IOException {
    Config c = new Config();
    // count comes as the string "42" and ratio as the integer 2, and both are converted to the
    // field types; extra has no field and stays as an entry readable through get.
    c.parse("{\"title\":\"t\",\"count\":\"42\",\"ratio\":2,\"items\":[{\"name\":\"a\",\"count\":1},"
        + "{\"name\":\"b\"}],\"main\":{\"name\":\"m\"},\"tags\":[\"x\"],\"extra\":true}");
    assertEquals("t", c.title);
    assertEquals(42, c.count);
    assertEquals(2.0, c.ratio, 0);
    assertEquals("b", c.items.get(1).name);
    assertEquals(1, c.items.get(0).count);
    assertEquals("m", c.main.name);
    assertEquals(Arrays.asList("x"), c.tags);
    assertEquals(Boolean.TRUE, c.get("extra"));
    String out = c.toString();
    assertTrue(out, !out.contains("skipped"));
    Config back = new Config();
    back.parse(out);
    // Parsing the output into a new Config reproduces the same text.
    assertEquals(out, back.toString());
    assertEquals("a", back.items.get(0).name);
    assertEquals(42, back.count);
  }

  @Test
  public void typeMismatchKeepsTheRawValueAndReadsOn() throws IOException {
    Config c = new Config();
    c.parse("{\"count\":1.5,\"title\":\"after\",\"ratio\":\"x\"}");
    // 1.5 cannot go into the int field, so count keeps 0 while the raw value stays in the output,
    // and the later title key is still read.
    assertEquals(0, c.count);
    assertEquals("after", c.title);
    assertTrue(c.toString(), c.toString().contains("\"count\":1.5"));
    assertTrue(c.toString(), c.toString().contains("\"ratio\":\"x\""));
    // A Double put through put does not change the int field either.
    c.put("count", Double.valueOf(2.5));
    assertEquals(0, c.count);
  }

  @Test
  public void fieldsThatCannotTakeTheValueLetReadingGoOn() throws IOException {
    Config c = new Config();
    // fixed is final and groups is a map of lists; neither stops the title that follows from being
    // read.
    c.parse("{\"fixed\":1,\"groups\":{\"a\":[\"x\"]},\"title\":\"after\"}");
    assertEquals("after", c.title);
  }

  /**
   * A connection that never touches the network: connect and disconnect do nothing, and the body
   * goes into sent.
   */
  static class Conn extends HttpURLConnection {
    final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    Conn() throws IOException {
      super(new URL("http://localhost/"));
    }

    @Override public OutputStream getOutputStream() {
      return sent;
    }

    @Override public void connect() {}

    @Override public void disconnect() {}

    @Override public boolean usingProxy() {
      return false;
    }

    byte[] gunzip() throws IOException {
      return new GZIPInputStream(new java.io.ByteArrayInputStream(sent.toByteArray())).readAllBytes();
    }
  }

  @Test
  public void formAndFileBodiesAreSentGzipped() throws IOException {
    FormEncoder query = new FormEncoder();
    query.put("did", "a b&c");
    query.put("sdk", Integer.valueOf(35));
    query.put("zero", Integer.valueOf(0));
    query.put("none", null);
    // The space becomes +, the & becomes %26, and the entries holding 0 and null are left out.
    assertEquals("did=a+b%26c&sdk=35", query.toQueryString());

    Conn form = new Conn();
    new HttpBody(query).writeTo(form);
    assertEquals("application/x-www-form-urlencoded", form.getRequestProperty("Content-Type"));
    assertEquals("gzip", form.getRequestProperty("Content-Encoding"));
    assertEquals("did=a+b%26c&sdk=35", new String(form.gunzip()));

    File events = File.createTempFile("events", ".ndjson");
    byte[] lines = "{\"e\":1}\n".repeat(200).getBytes();
    Files.write(events.toPath(), lines);
    Conn file = new Conn();
    new HttpBody("application/x-ndjson", events).writeTo(file);
    assertEquals("application/x-ndjson", file.getRequestProperty("Content-Type"));
    assertEquals("gzip", file.getRequestProperty("Content-Encoding"));
    // The file body also reports the uncompressed size: 200 lines of 8 bytes, so 1600.
    assertEquals(String.valueOf(lines.length), file.getRequestProperty("Content-Original-Length"));
    // 200 identical lines compress well, so the gzipped bytes must be fewer than the original.
    assertTrue(file.sent.size() < lines.length);
    assertArrayEquals(lines, file.gunzip());
    events.delete();
  }
}
