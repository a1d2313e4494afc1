// Stand-in for the IDE platform: the old usage counter of features (nothing is counted or sent here).
package com.intellij.internal.statistic;

public final class UsageTrigger {
  private UsageTrigger() {
  }

  public static void trigger(String feature) {
  }
}
