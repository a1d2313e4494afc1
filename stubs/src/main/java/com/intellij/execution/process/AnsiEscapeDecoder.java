// Stand-in for the IDE platform: splits process output at ANSI color escapes; the escapes are dropped here and the
// text is passed on with its output type.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.util.regex.Pattern;

public class AnsiEscapeDecoder {
  private static final Pattern ESCAPE = Pattern.compile("\u001B\\[[0-9;]*m");

  public void escapeText(String text, Key outputType, ColoredTextAcceptor acceptor) {
    String plain = ESCAPE.matcher(text).replaceAll("");
    if (!plain.isEmpty()) acceptor.coloredTextAvailable(plain, outputType);
  }

  public interface ColoredTextAcceptor {
    void coloredTextAvailable(String text, Key attributes);
  }
}
