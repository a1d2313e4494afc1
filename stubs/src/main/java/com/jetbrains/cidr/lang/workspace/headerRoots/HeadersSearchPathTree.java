// Stand-in for the C-family engine: search paths in order, a recursive path absorbing the later paths below it.
package com.jetbrains.cidr.lang.workspace.headerRoots;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HeadersSearchPathTree {
  private final List<HeadersSearchPath> myPaths = new ArrayList<>();

  /** Adds the path unless an earlier path of the same kind already covers it; a recursive path drops the earlier ones it covers. */
  public void addSearchPathCompacting(@NotNull HeadersSearchPath path) {
    for (HeadersSearchPath each : myPaths) {
      if (each.getKind() != path.getKind()) continue;
      if (each.equals(path)) return;
      if (each.isRecursive() && each.isAncestorOf(path.getPath(), false) && (path.isRecursive() || !each.getPath().equals(path.getPath()))) return;
    }
    if (path.isRecursive()) {
      myPaths.removeIf(each -> each.getKind() == path.getKind() && path.isAncestorOf(each.getPath(), false));
    }
    myPaths.add(path);
  }

  public void addSearchPathsCompacting(@NotNull Collection<? extends HeadersSearchPath> paths) {
    for (HeadersSearchPath path : paths) addSearchPathCompacting(path);
  }

  public @NotNull List<HeadersSearchPath> getCompactedPaths() {
    return new ArrayList<>(myPaths);
  }
}
