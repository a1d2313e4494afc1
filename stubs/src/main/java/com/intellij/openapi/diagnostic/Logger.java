// Stand-in for the IDE platform: logging to standard error (debug and trace when idea.log.debug is set). A Java
// class, so that Kotlin callers may write both `LOG.isDebugEnabled` and `LOG.isDebugEnabled()`.
package com.intellij.openapi.diagnostic;

public class Logger {
  private final String myCategory;

  public Logger(String category) {
    myCategory = category;
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public static Logger getInstance(Class<?> cls) {
    return new Logger("#" + cls.getName());
  }

  public boolean isDebugEnabled() {
    return Boolean.getBoolean("idea.log.debug");
  }

  public boolean isTraceEnabled() {
    return isDebugEnabled();
  }

  /**
   * Every level goes only to standard error, as one line followed by the stack trace, with none of
   * the IDE's log file or error reporting.
   */
  private void log(String level, String message, Throwable t) {
    System.err.println(level + " [" + myCategory + "] " + (message == null ? "" : message));
    if (t != null) t.printStackTrace();
  }

  public void debug(String message) {
    if (isDebugEnabled()) log("DEBUG", message, null);
  }

  public void debug(String message, Throwable t) {
    if (isDebugEnabled()) log("DEBUG", message, t);
  }

  public void debug(Throwable t) {
    if (isDebugEnabled()) log("DEBUG", t == null ? null : t.getMessage(), t);
  }

  public void debug(String message, Object... details) {
    if (!isDebugEnabled()) return;
    StringBuilder text = new StringBuilder(String.valueOf(message));
    for (Object detail : details) text.append(detail);
    log("DEBUG", text.toString(), null);
  }

  public void trace(String message) {
    if (isTraceEnabled()) log("TRACE", message, null);
  }

  public void trace(Throwable t) {
    if (isTraceEnabled()) log("TRACE", t == null ? null : t.getMessage(), t);
  }

  public void info(String message) {
    log("INFO", message, null);
  }

  public void info(String message, Throwable t) {
    log("INFO", message, t);
  }

  public void info(Throwable t) {
    log("INFO", t == null ? null : t.getMessage(), t);
  }

  public void warn(String message) {
    log("WARN", message, null);
  }

  public void warn(String message, Throwable t) {
    log("WARN", message, t);
  }

  public void warn(Throwable t) {
    log("WARN", t == null ? null : t.getMessage(), t);
  }

  public void error(String message) {
    log("ERROR", message, null);
  }

  public void error(String message, Throwable t) {
    log("ERROR", message, t);
  }

  public void error(Throwable t) {
    log("ERROR", t == null ? null : t.getMessage(), t);
  }

  public void error(String message, String... details) {
    log("ERROR", message + String.join("\n", details), null);
  }

  public void error(String message, Throwable t, String... details) {
    log("ERROR", message + String.join("\n", details), t);
  }

  public void error(String message, Attachment... attachments) {
    error(message, (Throwable)null, attachments);
  }

  public void error(String message, Throwable t, Attachment... attachments) {
    StringBuilder text = new StringBuilder(String.valueOf(message));
    for (Attachment attachment : attachments) text.append('\n').append(attachment);
    log("ERROR", text.toString(), t);
  }

  /** An error in development, a warning in production: here always a warning. */
  public void warnInProduction(Throwable t) {
    warn(t);
  }

  public boolean assertTrue(boolean value) {
    if (!value) error("Assertion failed");
    return value;
  }

  public boolean assertTrue(boolean value, Object message) {
    if (!value) error("Assertion failed: " + message);
    return value;
  }
}
