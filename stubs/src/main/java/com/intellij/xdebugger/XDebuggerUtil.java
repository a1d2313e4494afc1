// Stand-in for the IDE platform: makes debugger source positions (the line counted from the file's text).
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

public class XDebuggerUtil {
  private static final XDebuggerUtil INSTANCE = new XDebuggerUtil();

  public static XDebuggerUtil getInstance() {
    return INSTANCE;
  }

  public XSourcePosition createPositionByOffset(VirtualFile file, int offset) {
    if (file == null || offset < 0) return null;
    int line = 0;
    try {
      String text = new String(file.contentsToByteArray(), java.nio.charset.StandardCharsets.UTF_8);
      for (int i = 0; i < offset && i < text.length(); i++) if (text.charAt(i) == '\n') line++;
    }
    catch (java.io.IOException ignored) {
    }
    int finalLine = line;
    return new XSourcePosition() {
      @Override
      public int getLine() {
        return finalLine;
      }

      @Override
      public int getOffset() {
        return offset;
      }

      @Override
      public VirtualFile getFile() {
        return file;
      }
    };
  }
}
