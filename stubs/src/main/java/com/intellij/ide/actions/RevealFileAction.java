// Stand-in for the IDE platform: shows a file in the system's file manager (none here: the request is logged).
package com.intellij.ide.actions;

import com.intellij.openapi.diagnostic.Logger;

import java.io.File;

public final class RevealFileAction {
  private RevealFileAction() {
  }

  public static void openFile(File file) {
    Logger.getInstance(RevealFileAction.class).info("Reveal in the file manager: " + file);
  }
}
