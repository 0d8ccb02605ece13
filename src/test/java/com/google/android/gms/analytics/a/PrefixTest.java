/*
 * Checks that calling a with "&" on the b instance returns every stored key with "&" in front, and
 * that the private map it reads stays unchanged.
 */
package com.google.android.gms.analytics.a;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Test;

public class PrefixTest {
  @Test
  @SuppressWarnings("unchecked")
  public void prefixesKeysAndLeavesTheStoreAlone() throws Exception {
    b params = new b();
    // the fragment keeps its map private, with no setter of its own
    Field field = b.class.getDeclaredField("a");
    field.setAccessible(true);
    Map<String, Object> stored = (Map<String, Object>) field.get(params);
    stored.put("cd", "x");
    stored.put("cm", 3);
    // Map equality compares entries, so key order does not matter.
    assertEquals(Map.of("&cd", "x", "&cm", 3), params.a("&"));
    assertEquals(Map.of("cd", "x", "cm", 3), stored);
  }
}
