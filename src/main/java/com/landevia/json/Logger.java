/*
 * Forms a tree of named loggers. Each call prefixes the logger's name and forwards to the parent;
 * e.g. child c under b sends info("x") on as b.info("c, x"), and b sends parent.info("b, c, x").
 * The logging methods are not final, so a root subclass can do the actual output. A logger whose
 * parent is null throws NullPointerException when it forwards.
 */
package com.landevia.json;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class Logger {
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
      "MM-dd HH:mm:ss.SSS");
  public boolean enabled;
  private String name;
  private Logger parent;
  private Map children;

  protected Logger(Logger parent, String name) {
    this.parent = parent;
    this.name = name;
    enabled = true;
  }

  /**
   * Flattens the throwable and each cause into text: the class name, an optional message, then one
   * indented line per frame. The file name prints as null and the line number as negative when
   * they are unknown.
   */
  public static String stackTraceToString(Throwable t) {
    StringBuilder builder = new StringBuilder();
    while (t != null) {
      builder.append(t.getClass().getName());
      if (t.getMessage() != null) {
        builder.append(": ");
        builder.append(t.getMessage());
      }
      builder.append("\n");
      for (StackTraceElement e : t.getStackTrace()) {
        builder.append(String.format("    at %s.%s, %s:%d\n", e.getClassName(),
            e.getMethodName(), e.getFileName(), e.getLineNumber()));
      }
      t = t.getCause();
    }
    return builder.toString();
  }

  @SuppressWarnings("unchecked")
  public final synchronized Logger getChild(String child) {
    if (children == null) {
      children = new HashMap();
    }
    Logger logger = (Logger) children.get(child);
    if (logger == null) {
      logger = new Logger(this, child);
      children.put(child, logger);
    }
    return logger;
  }

  public final Logger disable(boolean b) {
    enabled = false;
    return this;
  }

  /**
   * Only info checks enabled, and each ancestor checks its own flag in turn, so disabling a logger
   * silences info from all its descendants. Debug, warn and error are always forwarded.
   */
  public void info(String format, Object... args) {
    if (enabled) {
      parent.info(name + ", " + format, args);
    }
  }

  public final void infoException(Throwable throwable) {
    info("exception: %s", stackTraceToString(throwable));
  }

  public void debug(String format, Object... args) {
    parent.debug(name + ", " + format, args);
  }

  public final void warnException(Throwable throwable) {
    warn("exception: %s", stackTraceToString(throwable));
  }

  public void warn(String format, Object... args) {
    parent.warn(name + ", " + format, args);
  }

  public final void errorException(Throwable throwable) {
    error("exception: %s", stackTraceToString(throwable));
  }

  public void error(String format, Object... args) {
    parent.error(name + ", " + format, args);
  }
}
