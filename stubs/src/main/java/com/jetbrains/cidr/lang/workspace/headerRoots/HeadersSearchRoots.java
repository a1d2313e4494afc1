// Stand-in for the C-family engine: the header search roots of a configuration, in search order.
package com.jetbrains.cidr.lang.workspace.headerRoots;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class HeadersSearchRoots {
  public static final HeadersSearchRoots EMPTY = new HeadersSearchRoots(Collections.emptyList());

  private final List<HeadersSearchRoot> myRoots;

  private HeadersSearchRoots(@NotNull List<HeadersSearchRoot> roots) {
    myRoots = roots;
  }

  public static @NotNull HeadersSearchRoots create(@NotNull Collection<? extends HeadersSearchRoot> roots) {
    return roots.isEmpty() ? EMPTY : new HeadersSearchRoots(Collections.unmodifiableList(new ArrayList<>(roots)));
  }

  public @NotNull List<HeadersSearchRoot> getAllRoots() {
    return myRoots;
  }

  /** The roots that hold headers themselves (not the framework folders). */
  public @NotNull List<HeadersSearchRoot> getHeaderRoots() {
    List<HeadersSearchRoot> result = new ArrayList<>();
    for (HeadersSearchRoot root : myRoots) if (!(root instanceof FrameworksRoot) && !(root instanceof AppleFramework)) result.add(root);
    return result;
  }

  public @NotNull List<HeadersSearchRoot> getFrameworksRoots() {
    List<HeadersSearchRoot> result = new ArrayList<>();
    for (HeadersSearchRoot root : myRoots) if (root instanceof FrameworksRoot || root instanceof AppleFramework) result.add(root);
    return result;
  }

  public boolean isEmpty() {
    return myRoots.isEmpty();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof HeadersSearchRoots && myRoots.equals(((HeadersSearchRoots)o).myRoots);
  }

  @Override
  public int hashCode() {
    return myRoots.hashCode();
  }

  @Override
  public String toString() {
    return myRoots.toString();
  }

  /** All the roots (the older name of getAllRoots). */
  public @NotNull List<HeadersSearchRoot> getRoots() {
    return getAllRoots();
  }
}
