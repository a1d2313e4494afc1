// Stand-in for the IDE platform: makes cached values whose dependencies are modification trackers.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;

public class CachedValuesManager {
  private static final CachedValuesManager INSTANCE = new CachedValuesManager();

  /**
   * The project argument is ignored and one shared manager serves every caller, while in the IDE
   * each project gets its own manager as a project service.
   */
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

  private static final java.util.Map<String, com.intellij.openapi.util.Key<?>> KEYS = new java.util.concurrent.ConcurrentHashMap<>();
  private static final java.util.Map<Object, java.util.Map<String, CachedValue<?>>> OTHER_HOLDERS = new java.util.WeakHashMap<>();

  /**
   * The value cached on the holder for this provider (one per provider class), computed again when its
   * dependencies changed. A holder that is no UserDataHolder keeps its values in a weak map.
   */
  @SuppressWarnings("unchecked")
  public <T> T getCachedValue(Object dataHolder, CachedValueProvider<T> provider) {
    String keyName = "CachedValue " + provider.getClass().getName();
    if (dataHolder instanceof com.intellij.openapi.util.UserDataHolder) {
      com.intellij.openapi.util.Key<CachedValue<T>> key =
        (com.intellij.openapi.util.Key<CachedValue<T>>)KEYS.computeIfAbsent(keyName, com.intellij.openapi.util.Key::create);
      return getCachedValue((com.intellij.openapi.util.UserDataHolder)dataHolder, key, provider, false);
    }
    CachedValue<T> value;
    synchronized (OTHER_HOLDERS) {
      java.util.Map<String, CachedValue<?>> values = OTHER_HOLDERS.computeIfAbsent(dataHolder, h -> new java.util.HashMap<>());
      value = (CachedValue<T>)values.computeIfAbsent(keyName, k -> createCachedValue(provider));
    }
    return value.getValue();
  }

  /**
   * trackValue is ignored in this stub; in the IDE, passing true also makes the computed value
   * itself one of its dependencies.
   */
  public <T> T getCachedValue(com.intellij.openapi.util.UserDataHolder dataHolder, com.intellij.openapi.util.Key<CachedValue<T>> key,
                              CachedValueProvider<T> provider, boolean trackValue) {
    CachedValue<T> value;
    synchronized (dataHolder) {
      value = dataHolder.getUserData(key);
      if (value == null) {
        value = createCachedValue(provider);
        dataHolder.putUserData(key, value);
      }
    }
    return value.getValue();
  }

  /** The value kept on the holder under the key, computed by the provider from the parameter again once its dependencies changed. */
  @SuppressWarnings("unchecked")
  public <T, P> T getParameterizedCachedValue(com.intellij.openapi.util.UserDataHolder dataHolder,
                                              com.intellij.openapi.util.Key<ParameterizedCachedValue<T, P>> key,
                                              ParameterizedCachedValueProvider<T, P> provider, boolean trackValue, P parameter) {
    // As in the other overloads, trackValue has no effect here, unlike in the IDE.
    ParameterizedCachedValue<T, P> value;
    synchronized (dataHolder) {
      value = dataHolder.getUserData(key);
      if (value == null) {
        value = new ParameterizedCachedValue<T, P>() {
          private CachedValueProvider.Result<T> myResult;
          private long myStamp;

          @Override
          public synchronized T getValue(P param) {
            if (myResult == null || myStamp == -1 || myResult.stamp() != myStamp) {
              myResult = provider.compute(param);
              myStamp = myResult == null ? -1 : myResult.stamp();
            }
            return myResult == null ? null : myResult.getValue();
          }
        };
        dataHolder.putUserData(key, value);
      }
    }
    return value.getValue(parameter);
  }

  /**
   * trackValue is dropped, so this gives the same value as the one-argument overload; the IDE
   * honours it.
   */
  public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider, boolean trackValue) {
    return createCachedValue(provider);
  }

  /** The value cached on the element for this provider. */
  public static <T> T getCachedValue(com.intellij.psi.PsiElement psi, CachedValueProvider<T> provider) {
    return getManager(psi.getProject()).getCachedValue((Object)psi, provider);
  }
}
