// Stand-in for the IDE platform: how far the application has started (the host is started when code runs).
package com.intellij.diagnostic;

public enum LoadingState {
  BOOTSTRAP,
  LAF_INITIALIZED,
  COMPONENTS_REGISTERED,
  CONFIGURATION_STORE_INITIALIZED,
  COMPONENTS_LOADED,
  PROJECT_OPENED,
  INDEXING_FINISHED;

  public boolean isOccurred() {
    return true;
  }
}
