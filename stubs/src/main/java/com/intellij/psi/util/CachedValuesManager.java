// Stand-in for the IDE platform: makes cached values whose dependencies are modification trackers.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;

public class CachedValuesManager {
  private static final CachedValuesManager INSTANCE = new CachedValuesManager();

  public static CachedValuesManager getManager(Project project) {
    return INSTANCE;
  }

  public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider) {
    return new CachedValue<T>() {
      private CachedValueProvider.Result<T> myResult;
      private long myStamp;

      @Override
      public synchronized T getValue() {
        if (!hasUpToDateValue()) {
          myResult = provider.compute();
          myStamp = myResult == null ? -1 : myResult.stamp();
        }
        return myResult == null ? null : myResult.getValue();
      }

      @Override
      public CachedValueProvider<T> getValueProvider() {
        return provider;
      }

      @Override
      public synchronized boolean hasUpToDateValue() {
        return myResult != null && myStamp != -1 && myResult.stamp() == myStamp;
      }
    };
  }
}
