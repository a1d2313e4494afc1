// Stand-in for the IDE platform: the old usage counter of features (counted in memory, never sent).
package com.intellij.internal.statistic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UsageTrigger {
  private static final Map<String, Integer> ourCounts = new ConcurrentHashMap<>();

  private UsageTrigger() {
  }

  public static void trigger(String feature) {
    ourCounts.merge(feature, 1, Integer::sum);
  }

  public static int getCount(String feature) {
    return ourCounts.getOrDefault(feature, 0);
  }
}
