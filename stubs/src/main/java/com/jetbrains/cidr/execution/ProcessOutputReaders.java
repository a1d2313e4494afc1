// Stand-in for the C-family engine: two files a process writes its output and errors to, read back as process text.
// Whatever is in them is handed to onTextAvailable when the readers are closed.
package com.jetbrains.cidr.execution;

import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;
import com.jetbrains.cidr.system.LocalHost;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public abstract class ProcessOutputReaders {
  private final Charset myCharset;
  private File myOut;
  private File myErr;

  protected ProcessOutputReaders(LocalHost host, String presentableName, Charset charset, boolean createFiles) {
    myCharset = charset;
    if (createFiles) {
      try {
        String prefix = presentableName.replaceAll("[^A-Za-z0-9_.-]", "_");
        myOut = File.createTempFile(prefix, ".out");
        myErr = File.createTempFile(prefix, ".err");
      }
      catch (IOException e) {
        myOut = myErr = null;
      }
    }
  }

  protected abstract void onTextAvailable(String text, Key<?> type);

  public String getOutFileAbsolutePath() {
    return myOut == null ? null : myOut.getAbsolutePath();
  }

  public String getErrFileAbsolutePath() {
    return myErr == null ? null : myErr.getAbsolutePath();
  }

  /** Hands on what the files hold and deletes them. */
  public void close() {
    flush(myOut, ProcessOutputTypes.STDOUT);
    flush(myErr, ProcessOutputTypes.STDERR);
    myOut = myErr = null;
  }

  private void flush(File file, Key<?> type) {
    if (file == null) return;
    try {
      String text = Files.readString(file.toPath(), myCharset);
      if (!text.isEmpty()) onTextAvailable(text, type);
      Files.deleteIfExists(file.toPath());
    }
    catch (IOException ignored) {
    }
  }
}
