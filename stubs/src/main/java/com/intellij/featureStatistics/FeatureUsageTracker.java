// Stand-in for the IDE platform: counts the use of IDE features for tips; nothing is counted here.
package com.intellij.featureStatistics;

public class FeatureUsageTracker {
  private static final FeatureUsageTracker INSTANCE = new FeatureUsageTracker();

  public static FeatureUsageTracker getInstance() {
    return INSTANCE;
  }

  public void triggerFeatureUsed(String featureId) {
  }
}
