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

  /** Resolves a reference to its target (the platform's poly-variant-free resolver). */
  public interface Resolver {
    com.intellij.psi.PsiElement resolve(@NotNull com.intellij.psi.PsiReference ref, boolean incompleteCode);
  }

  /** The reference's target through the resolver, kept until the cache is cleared (an unresolved one is asked again). */
  public <T extends com.intellij.psi.PsiReference> com.intellij.psi.PsiElement resolveWithCaching(@NotNull T ref, @NotNull Resolver resolver,
                                                                                                 boolean needToPreventRecursion, boolean incompleteCode) {
    Object cached = myCache.get(ref);
    if (cached instanceof com.intellij.psi.PsiElement) return (com.intellij.psi.PsiElement)cached;
    com.intellij.psi.PsiElement result = resolver.resolve(ref, incompleteCode);
    if (result != null) myCache.put(ref, result);
    return result;
  }

  public void clearCache(boolean isPhysical) {
    myCache.clear();
    myClears++;
  }

}
