// Stand-in for the IDE platform: the coverage tool window; only its view state.
package com.intellij.coverage.view;

public final class CoverageViewManager {
  private CoverageViewManager() {
  }

  /** The view's settings (flattened packages, ...): none kept here. */
  public static class StateBean {
  }
}
