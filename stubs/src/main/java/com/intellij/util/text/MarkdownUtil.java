// Stand-in for the IDE platform: prepares Markdown lines before they are rendered: `#` headers become bold lines,
// images are taken out; lists and code blocks are left to the renderer.
package com.intellij.util.text;

import java.util.List;

public final class MarkdownUtil {
  private MarkdownUtil() {
  }

  public static void replaceHeaders(List<String> lines) {
    for (int i = 0; i < lines.size(); i++) {
      String line = lines.get(i);
      if (line.startsWith("#")) lines.set(i, "**" + line.replaceFirst("^#+\\s*", "").replaceFirst("\\s*#*$", "") + "**");
    }
  }

  public static void removeImages(List<String> lines) {
    lines.replaceAll(line -> line.replaceAll("!\\[[^\\]]*]\\([^)]*\\)", ""));
  }

  public static void generateLists(List<String> lines) {
  }

  public static void replaceCodeBlock(List<String> lines) {
  }
}
