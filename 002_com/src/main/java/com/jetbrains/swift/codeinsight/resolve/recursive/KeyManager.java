package com.jetbrains.swift.codeinsight.resolve.recursive;

import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 *
 * To compute recursive types we use algorithm that detects cycles if you do enter analysis of the same reference twice.
 * From the implementation point of view this algorithm is pretty hard: we introduce Dependency Levels so in case of
 * failure of proving that reference R will be resolved to symbol S,
 * we will be able to rollback to the last known dependency level and calculate reference from lower level.
 *
 */
class KeyManager {
  /**
   * Per-thread set of keys under inference, kept in insertion order.
   */
  private final ThreadLocal<Set<Object>> myKeysBeingInferred = ThreadLocal.withInitial(ContainerUtil::newLinkedHashSet);

  /**
   * Entering with a key already present signals a cycle. Only the call that added the key removes
   * it, so a nested re-entry does not clear the outer call's mark.
   */
  public <T> T doWithKey(Object key, Computable<T> runnable) {
    Set<Object> keysBeingInferred = myKeysBeingInferred.get();
    boolean keyHasNotAppearedBefore = keysBeingInferred.add(key);
    try {
      return runnable.compute();
    } finally {
      if (keyHasNotAppearedBefore) {
        keysBeingInferred.remove(key);
      }
    }
  }

  @NotNull
  public List<Object> collectDependencies(@NotNull SwiftReference<?> reference) {
    Set<Object> keysBeingInferred = myKeysBeingInferred.get();
    List<Object> deps = ContainerUtil.newArrayList();
    fillDependencies(reference, deps, keysBeingInferred);
    // fillDependencies always appends the reference itself last. Dropping that entry leaves only
    // its dependencies, and the list is never empty at this point.
    deps.remove(deps.size() - 1);
    return deps;
  }

  private static void fillDependencies(@NotNull SwiftReference<?> reference,
                                                     @NotNull final List<Object> deps,
                                                     @NotNull Set<Object> keysBeingInferred) {
    for (Pair<Object, CacheKind> dependency : reference.getDependencies()) {
      Object key = dependency.first;
      // Keys already being inferred on this thread are left out. Reference keys are expanded into
      // their own dependencies and then added themselves.
      if (!keysBeingInferred.contains(key))  {
        if (key instanceof SwiftReference<?>) {
          fillDependencies((SwiftReference<?>) key, deps, keysBeingInferred);
        } else {
          deps.add(key);
        }
      }
    }
    deps.add(reference);
  }
}
