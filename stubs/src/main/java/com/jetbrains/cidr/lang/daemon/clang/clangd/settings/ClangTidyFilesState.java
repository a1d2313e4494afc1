// Stand-in for the C-family engine: the project's .clang-tidy files (project service), kept in the order found, each
// once; the engine's clangd configuration reads them.
package com.jetbrains.cidr.lang.daemon.clang.clangd.settings;

import com.intellij.openapi.components.Service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class ClangTidyFilesState {
  private final List<File> myFiles = new ArrayList<>();

  public synchronized List<File> getClangTidyFiles() {
    return new ArrayList<>(myFiles);
  }

  public synchronized void setClangTidyFiles(List<File> files) {
    myFiles.clear();
    for (File file : files) addClangTidyFile(file);
  }

  public synchronized void addClangTidyFile(File file) {
    if (!myFiles.contains(file)) myFiles.add(file);
  }

  public synchronized void removeClangTidyFile(File file) {
    myFiles.remove(file);
  }
}
