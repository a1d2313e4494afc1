// Stand-in for the IDE platform: an external-system import failed.
package com.intellij.openapi.externalSystem.model;

public class ExternalSystemException extends RuntimeException {
  public ExternalSystemException() {
  }

  public ExternalSystemException(String message) {
    super(message);
  }

  public ExternalSystemException(Throwable cause) {
    super(cause);
  }

  public ExternalSystemException(String message, Throwable cause) {
    super(message, cause);
  }
}
