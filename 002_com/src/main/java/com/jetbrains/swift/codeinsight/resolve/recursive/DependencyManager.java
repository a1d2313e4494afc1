package com.jetbrains.swift.codeinsight.resolve.recursive;

import com.intellij.util.Function;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;

class DependencyManager {

  // To inference complex recursive types we use term "dependency level". For each type
  // being inferred we associate it with a non-negative number. The type depends on all types
  // of lower dependency level.
  // Subtlety: currentLevel argument stands for the level of the last level that does not
  // belong to the computation of innermost cycle. This class tracks the usage of these levels
  // during the computation of innermost recursive cycle.
  // It also reports the used level to the enclosing computation (from current type inference
  // perspective, used level is min used level of nested inference calls)
  private final ThreadLocal<Deque<Dependency>> myCurrentDependency = ThreadLocal.withInitial(ArrayDeque::new);

  /**
   * Pushes a Dependency on this thread's stack for the duration of computable. The stack stays
   * balanced even when computable throws.
   */
  public <T> T run(int currentLevel, @NotNull Function<Dependency, T> computable) {
    Deque<Dependency> dependencies = myCurrentDependency.get();
    Dependency dependency = new Dependency(currentLevel);
    dependencies.push(dependency);
    try {
      return computable.fun(dependency);
    } finally {
      // just pop (do not fire level used during finalization phase: we are going to cache a computed value)
      dependencies.pop();
      // but if we're returning to nested computation context, then we actually use a dependency that is reported to be used
      if (!dependencies.isEmpty()) {
        // Passes the finished level to the enclosing computation. The outermost run has no
        // enclosing computation and reports nothing.
        fireLevelUsed(dependency.getDependencyLevel());
      }
    }
  }

  /**
   * Requires a run in progress on this thread. With an empty stack peek returns null and the next
   * line throws NullPointerException.
   */
  public void fireLevelUsed(int usedLevel) {
    Deque<Dependency> dependencies = myCurrentDependency.get();
    Dependency currentDependency = dependencies.peek();
    currentDependency.fireLevelUsed(usedLevel);
  }
}
