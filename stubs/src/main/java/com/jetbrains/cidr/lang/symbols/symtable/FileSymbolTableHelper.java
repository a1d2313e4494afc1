// Stand-in for the C-family engine: helpers for building symbol tables.
package com.jetbrains.cidr.lang.symbols.symtable;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class FileSymbolTableHelper {
  private FileSymbolTableHelper() {
  }

  /**
   * The file's text as tables are built from it: its document's where one is loaded (as edited), else its content on
   * disk (UTF-8); empty when it cannot be read.
   */
  public static CharSequence getFileText(VirtualFile file, Project project) {
    Document document = FileDocumentManager.getInstance().getCachedDocument(file);
    if (document != null) return document.getImmutableCharSequence();
    try {
      return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
  }
}
