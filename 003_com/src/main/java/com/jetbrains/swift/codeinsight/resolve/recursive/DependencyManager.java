/*
 * Keeps a per-thread stack of Dependency objects for nested computations. run pushes a new entry
 * for the given level, passes it to the function, then pops it. If an enclosing entry remains, the
 * popped entry's dependency level is reported to it, so levels flow outward.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive;

import com.intellij.util.Function;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;

class DependencyManager {
    private final ThreadLocal<Deque<Dependency>> myCurrentDependency = ThreadLocal.withInitial(ArrayDeque::new);

    public <T> T run(int currentLevel, @NotNull Function<? super Dependency, T> computable) {
        Deque<Dependency> dependencies = myCurrentDependency.get();
        Dependency dependency = new Dependency(currentLevel);
        dependencies.push(dependency);
        try {
            return computable.fun(dependency);
        } finally {
            dependencies.pop();
            // Only reported while an outer computation is still on the stack, because
            // fireLevelUsed peeks the top entry of this thread's stack and needs one to be there.
            if (dependencies.size() > 0) {
                fireLevelUsed(dependency.getDependencyLevel());
            }
        }
    }

    public void fireLevelUsed(int usedLevel) {
        Deque<Dependency> dependencies = myCurrentDependency.get();
        Dependency currentDependency = dependencies.peek();
        currentDependency.fireLevelUsed(usedLevel);
    }
}
