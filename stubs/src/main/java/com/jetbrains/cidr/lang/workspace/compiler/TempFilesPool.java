// Stand-in for the C-family engine: temporary files a compiler run may use, deleted together.
package com.jetbrains.cidr.lang.workspace.compiler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TempFilesPool {
  private final List<File> files = new ArrayList<>();

  public synchronized File createTempFile(String prefix, String suffix) throws IOException {
    File f = File.createTempFile(prefix, suffix);
    files.add(f);
    return f;
  }

  public synchronized void clean() {
    for (File f : files) f.delete();
    files.clear();
  }
}
