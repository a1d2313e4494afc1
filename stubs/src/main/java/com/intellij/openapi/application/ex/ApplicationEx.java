// Stand-in for the IDE platform: the application's state flags. A Java interface, so that Kotlin callers may write
// both `app.isUnitTestMode` and `app.isUnitTestMode()`, as with the platform's own.
package com.intellij.openapi.application.ex;

public interface ApplicationEx {
  /** True while a write action waits for running read actions to finish. */
  boolean isWriteActionPending();

  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();

  boolean isInternal();

  boolean isEAP();

  boolean isDispatchThread();

  boolean isReadAccessAllowed();

  boolean isWriteAccessAllowed();

  default void invokeLater(Runnable runnable, com.intellij.openapi.application.ModalityState state) {
    com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater(runnable);
  }

  /** Exits the IDE: the host ends. */
  default void exit(boolean force, boolean exitConfirmed) {
    System.exit(0);
  }

  /** Restarts the IDE; the host has no restart and keeps running. */
  default void restart(boolean exitConfirmed) {
  }
}
