// Stand-in for the IDE platform: a project's cache of resolve results, by key; cleared when the model changes.
package com.intellij.psi.impl.source.resolve;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class ResolveCache {
  private static final Map<Project, ResolveCache> ourInstances = new ConcurrentHashMap<>();

  private final Map<Object, Object> myCache = new ConcurrentHashMap<>();
  private int myClears;

  public static @NotNull ResolveCache getInstance(@NotNull Project project) {
    return ourInstances.computeIfAbsent(project, p -> new ResolveCache());
  }

  @SuppressWarnings("unchecked")
  public <K, V> V resolveWithCaching(@NotNull K key, @NotNull Function<? super K, ? extends V> resolver) {
    return (V)myCache.computeIfAbsent(key, k -> resolver.apply((K)k));
  }

  public void clearCache(boolean isPhysical) {
    myCache.clear();
    myClears++;
  }

}
