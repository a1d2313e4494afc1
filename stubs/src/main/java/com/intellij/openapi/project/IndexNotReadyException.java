// Stand-in for the IDE platform: thrown when an index is used while it is being built (never, here).
package com.intellij.openapi.project;

public class IndexNotReadyException extends RuntimeException {
  public IndexNotReadyException() {
    super("Indexes are being built");
  }

  public static IndexNotReadyException create() {
    return new IndexNotReadyException();
  }

  public static IndexNotReadyException create(Throwable startTrace) {
    IndexNotReadyException e = new IndexNotReadyException();
    if (startTrace != null) e.initCause(startTrace);
    return e;
  }
}
