/*
 * Serializable record with three strings, an int and a list, each read through a getter. The
 * setters that fill them do not share the getters' names: a() is set by b(String), b() by
 * f(String), c() by a(int), d() by j(String), and e() by a(List). In a/a.java, b() is parsed as a
 * timestamp and d() and a() fill the row texts.
 */
package net.hockeyapp.android.c;

import java.io.Serializable;
import java.util.List;

public final class e implements Serializable {
  private String a;
  private String b;
  private int c;
  private String d;
  private List e;

  public final String a() {
    return a;
  }

  public final void a(int feedbackID) {
    c = feedbackID;
  }

  public final void a(String token) {
  }

  /**
   * Keeps the caller's list itself, so e() returns that same list.
   */
  public final void a(List list) {
    e = list;
  }

  public final String b() {
    return b;
  }

  public final void b(int status) {
  }

  public final void b(String token) {
    a = token;
  }

  public final int c() {
    return c;
  }

  public final void c(String token) {
  }

  public final String d() {
    return d;
  }

  public final void d(String token) {
  }

  public final List e() {
    return e;
  }

  public final void e(String token) {
  }

  /**
   * The value is later parsed as a UTC timestamp, so it must match the adapter's pattern.
   */
  public final void f(String token) {
    b = token;
  }

  public final void g(String token) {
  }

  public final void h(String token) {
  }

  public final void i(String token) {
  }

  public final void j(String token) {
    d = token;
  }

  public final void k(String token) {
  }
}
