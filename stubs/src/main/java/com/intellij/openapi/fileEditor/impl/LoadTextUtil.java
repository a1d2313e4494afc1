// Stand-in for the IDE platform: loads a file's text (UTF-8, or the charset of its byte-order mark).
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public final class LoadTextUtil {
  private LoadTextUtil() {
  }

  private static final com.intellij.openapi.util.Key<String> CHARSET_DETECTED_FROM_BYTES = com.intellij.openapi.util.Key.create("CHARSET_DETECTED_FROM_BYTES");

  /** Records why the file's charset was taken from its bytes; null clears it (the charset was set otherwise). */
  public static void setCharsetWasDetectedFromBytes(VirtualFile file, String reason) {
    file.putUserData(CHARSET_DETECTED_FROM_BYTES, reason);
  }

  public static CharSequence loadText(VirtualFile file) {
    try {
      byte[] bytes = Files.readAllBytes(file.toNioPath());
      Charset charset = CharsetToolkit.guessFromBOM(bytes);
      String text = new String(bytes, charset);
      return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
