package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.Deque;

/** The settings a resolver is resolving right now, innermost last, each with the level its value comes from. */
public final class ResolvingContext {
  private final Deque<String> myNames = new ArrayDeque<>();
  private final Deque<Integer> myLevels = new ArrayDeque<>();

  void push(@NotNull String name, int level) {
    myNames.addLast(name);
    myLevels.addLast(level);
  }

  void pop() {
    myNames.removeLast();
    myLevels.removeLast();
  }

  /** The level of the value being resolved innermost; -1 outside any. */
  int currentLevel() {
    Integer level = myLevels.peekLast();
    return level == null ? -1 : level;
  }

  /** Whether the setting is being resolved around the current one (its value depends on the current one). */
  public boolean isGettingValueOrResolving(@NotNull String name) {
    return myNames.contains(name);
  }

  @Override
  public String toString() {
    return String.join(" > ", myNames);
  }
}
