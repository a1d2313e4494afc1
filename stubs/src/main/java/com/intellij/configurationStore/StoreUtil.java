// Stand-in for the IDE platform: saving open documents and settings before an external tool reads the files.
package com.intellij.configurationStore;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;

public final class StoreUtil {
  private StoreUtil() {
  }

  /** Writes every changed document to disk (the host keeps no project settings files of its own). */
  public static void saveDocumentsAndProjectSettings(Project project) {
    FileDocumentManager.getInstance().saveAllDocuments();
  }
}
