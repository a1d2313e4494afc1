// Stand-in for the IDE platform: the clipboard of the IDE (the host has none: what is set is dropped).
package com.intellij.openapi.ide;

import java.awt.datatransfer.Transferable;

public class CopyPasteManager {
  private static final CopyPasteManager INSTANCE = new CopyPasteManager();

  public static CopyPasteManager getInstance() {
    return INSTANCE;
  }

  public void setContents(Transferable content) {
  }
}
