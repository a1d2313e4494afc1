// Stand-in for the IDE platform: a set of folders that counts as a library of the project.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SyntheticLibrary {
  public abstract Collection<VirtualFile> getSourceRoots();

  public static SyntheticLibrary newImmutableLibrary(Collection<? extends VirtualFile> sourceRoots) {
    List<VirtualFile> roots = List.copyOf(new ArrayList<>(sourceRoots));
    return new SyntheticLibrary() {
      @Override
      public Collection<VirtualFile> getSourceRoots() {
        return roots;
      }

      @Override
      public boolean equals(Object o) {
        return o instanceof SyntheticLibrary && roots.equals(((SyntheticLibrary)o).getSourceRoots());
      }

      @Override
      public int hashCode() {
        return roots.hashCode();
      }
    };
  }
}
