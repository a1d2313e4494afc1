// Stand-in for the IDE platform: a file too large to load as text.
package com.intellij.openapi.util.io;

import java.io.IOException;

public class FileTooBigException extends IOException {
  public FileTooBigException(String message) {
    super(message);
  }
}
