/*
 * Memoizes two kinds of results for recursive resolution, chosen by CacheKind: types computed for
 * PSI elements, and symbol results for references. It also owns a generic resolver chained to a
 * parent cache's resolver. createConcurrentCache builds the root, backed by ConcurrentHashMaps,
 * with no parent resolver. createLocalCache builds HashMap-backed children that link to the
 * parent's resolver. In cacheOrGet the first stored value wins, and override replaces an existing
 * entry only in a non-concurrent cache.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive;

import com.intellij.util.ConcurrencyUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.types.SwiftType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class Cache {
  private final Map<SwiftPsiElement, ? extends SwiftType> myTypeCache;
  private final Map<SwiftReference<?>, List<? extends SwiftSymbolResult<?>>> myResolveCache;
  private final GenericResolver myGenericResolver;

  private Cache(
    @NotNull Map<SwiftPsiElement, ? extends SwiftType> typeCache,
    @NotNull Map<SwiftReference<?>, List<? extends SwiftSymbolResult<?>>> resolveCache,
    @Nullable GenericResolver previousResolver
  ) {
    myTypeCache = typeCache;
    myResolveCache = resolveCache;
    // Each cache gets its own resolver wrapping the previous one; for the root, previousResolver
    // is null.
    myGenericResolver = new GenericResolverImpl(previousResolver);
  }

  @Nullable
  public <K, V> V get(@NotNull K key, @NotNull CacheKind kind) {
    // The cast is unchecked, so K and V must match the kind: type uses SwiftPsiElement to
    // SwiftType, and resolve uses SwiftReference to a list of SwiftSymbolResult.
    Map<K, V> masterCache = getMasterCache(kind);
    V cached = masterCache.get(key);
    if (cached != null) {
      return cached;
    }
    return null;
  }

  @NotNull
  private <K, V> Map<K, V> getMasterCache(@NotNull CacheKind kind) {
    switch (kind) {
      case type:
        return (Map<K, V>)myTypeCache;
      case resolve:
        return (Map<K, V>)myResolveCache;
      default:
        // Reached only for a CacheKind constant with no case above.
        throw new AssertionError();
    }
  }

  public <K, V> V cacheOrGet(@NotNull K key, @NotNull V value, @NotNull CacheKind kind) {
    Map<K, V> masterCache = getMasterCache(kind);
    return cacheOrGet(key, value, masterCache);
  }

  @NotNull
  private static <K, V> V cacheOrGet(@NotNull K key, @NotNull V value, Map<K,V> map) {
    if (map instanceof ConcurrentMap) {
      // putIfAbsent semantics: if another thread stored a value first, that value is returned and
      // the given one is dropped.
      return ConcurrencyUtil.cacheOrGet((ConcurrentMap<K, V>)map, key, value);
    }
    else {
      // This is check-then-put. If A is already cached, caching B returns A and A stays stored.
      V old = map.get(key);
      if (old != null) return old;
      map.put(key, value);
      return value;
    }
  }

  public void clear() {
    // Empties both maps but keeps the generic resolver and its chain.
    myTypeCache.clear();
    myResolveCache.clear();
  }

  @NotNull
  public static Cache createConcurrentCache() {
    return new Cache(new ConcurrentHashMap<>(), new ConcurrentHashMap<>(), null);
  }

  @NotNull
  public static Cache createLocalCache(@Nullable Cache top) {
    // A child's resolver wraps the parent's; passing null starts a fresh chain.
    return new Cache(new HashMap<>(), new HashMap<>(), top != null ? top.getLocalResolver() : null);
  }

  /**
   * Use with caution!
   * Replaces an already cached value; only meant for non-concurrent caches.
   */
  public <K, V>void override(@NotNull K key, @NotNull V value, CacheKind kind) {
    Map<K, V> masterCache = getMasterCache(kind);
    // With assertions disabled, neither check runs and put always proceeds, even for a new key.
    assert !(masterCache instanceof ConcurrentMap);
    assert masterCache.get(key) != null;
    masterCache.put(key, value);
  }

  @NotNull
  public GenericResolver getLocalResolver() {
    // This is the resolver created in the constructor; createLocalCache passes it as the parent
    // for child caches.
    return myGenericResolver;
  }
}
