/*
 * Keeps a per-thread, insertion-ordered set of keys whose inference is in progress. doWithKey
 * marks a key for the length of one computation. collectDependencies reads that set while it
 * flattens a reference's dependency pairs recursively, skipping keys that are still being
 * inferred.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive;

import com.intellij.openapi.util.Pair;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

class KeyManager {
    private final ThreadLocal<Set<Object>> myKeysBeingInferred = ThreadLocal.withInitial(MyLinkedHashSet::new);

    public <T> T doWithKey(Object key, Function0<T> runnable) {
        Set<Object> keysBeingInferred = myKeysBeingInferred.get();
        boolean keyHasNotAppearedBefore = keysBeingInferred.add(key);
        try {
            return runnable.invoke();
        } finally {
            // Only the call that inserted the key removes it, so a nested call with the same key
            // leaves the outer call's entry in place until the outer call finishes.
            if (keyHasNotAppearedBefore) {
                keysBeingInferred.remove(key);
            }
        }
    }

    public @NotNull List<Object> collectDependencies(@NotNull SwiftReference<?> reference) {
        Set<Object> keysBeingInferred = myKeysBeingInferred.get();
        List<Object> deps = new ArrayList<>();
        fillDependencies(reference, deps, keysBeingInferred);
        // fillDependencies always appends the starting reference last, so this removal drops it
        // and leaves only its dependencies; the list is never empty at this point.
        deps.remove(deps.size() - 1);
        return deps;
    }

    private static void fillDependencies(@NotNull SwiftReference<?> reference,
                                         @NotNull List<Object> deps,
                                         @NotNull Set<Object> keysBeingInferred) {
        for (Pair<Object, CacheKind<?>> dependency : reference.getDependencies()) {
            Object key = dependency.first;
            // Skips in-progress keys and flattens nested references, each added after its own
            // dependencies: A depending on reference B (which depends on k) and on key j gives [k,
            // B, j, A].
            if (!keysBeingInferred.contains(key)) {
                if (key instanceof SwiftReference) {
                    fillDependencies((SwiftReference<?>) key, deps, keysBeingInferred);
                } else {
                    deps.add(key);
                }
            }
        }
        deps.add(reference);
    }

    /**
     * toString returns a fixed label instead of the set's contents.
     */
    private static class MyLinkedHashSet extends LinkedHashSet<Object> {
        @Override
        public String toString() {
            return "KeyManager's state";
        }
    }
}
