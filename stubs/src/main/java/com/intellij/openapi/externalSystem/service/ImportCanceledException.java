// Stand-in for the IDE platform: an external-system import was cancelled.
package com.intellij.openapi.externalSystem.service;

public class ImportCanceledException extends RuntimeException {
  public ImportCanceledException() {
  }

  public ImportCanceledException(String message) {
    super(message);
  }

  public ImportCanceledException(Throwable cause) {
    super(cause);
  }
}
