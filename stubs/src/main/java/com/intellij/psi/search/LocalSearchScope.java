// Stand-in for the IDE platform: a search scope made of given elements (and everything inside them).
package com.intellij.psi.search;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LocalSearchScope extends SearchScope {
  private static final PsiElement[] NO_ELEMENTS = new PsiElement[0];
  private final PsiElement[] myScope;
  private final String myDisplayName;

  public static final LocalSearchScope EMPTY = new LocalSearchScope(NO_ELEMENTS);

  public LocalSearchScope(PsiElement scope) {
    this(new PsiElement[]{scope});
  }

  public LocalSearchScope(PsiElement scope, String displayName) {
    this(new PsiElement[]{scope}, displayName);
  }

  public LocalSearchScope(PsiElement... scope) {
    this(scope, null);
  }

  public LocalSearchScope(PsiElement[] scope, String displayName) {
    Set<PsiElement> set = new LinkedHashSet<>();
    for (PsiElement element : scope) {
      // A null element is silently dropped here, whereas the platform's constructor asserts that
      // no element is null.
      if (element != null) set.add(element);
    }
    myScope = set.toArray(NO_ELEMENTS);
    myDisplayName = displayName;
  }

  public PsiElement[] getScope() {
    return myScope;
  }

  @Override
  public String getDisplayName() {
    return myDisplayName != null ? myDisplayName : "Local scope";
  }

  public VirtualFile[] getVirtualFiles() {
    Set<VirtualFile> files = new LinkedHashSet<>();
    for (PsiElement element : myScope) {
      PsiFile file = element.getContainingFile();
      VirtualFile vFile = file == null ? null : file.getVirtualFile();
      if (vFile != null) files.add(vFile);
    }
    return files.toArray(new VirtualFile[0]);
  }

  @Override
  public boolean contains(VirtualFile file) {
    return isInScope(file);
  }

  public boolean isInScope(VirtualFile file) {
    for (VirtualFile vFile : getVirtualFiles()) {
      if (vFile.equals(file)) return true;
    }
    return false;
  }

  /** Whether the element is one of the scope's elements or lies inside one. */
  public boolean containsElement(PsiElement element) {
    for (PsiElement e = element; e != null; e = e instanceof PsiFile ? null : e.getParent()) {
      for (PsiElement scopeElement : myScope) {
        if (scopeElement == e || scopeElement.equals(e)) return true;
      }
    }
    return false;
  }

  public boolean containsRange(PsiFile file, TextRange range) {
    for (PsiElement element : myScope) {
      if (file == element.getContainingFile()) {
        TextRange elementRange = element.getTextRange();
        if (elementRange == null || elementRange.contains(range)) return true;
      }
    }
    return false;
  }

  @Override
  public SearchScope intersectWith(SearchScope scope2) {
    if (scope2 instanceof LocalSearchScope) return intersection(this, (LocalSearchScope)scope2);
    if (scope2 instanceof GlobalSearchScope) {
      List<PsiElement> result = new ArrayList<>();
      for (PsiElement element : myScope) {
        PsiFile file = element.getContainingFile();
        VirtualFile vFile = file == null ? null : file.getVirtualFile();
        if (vFile == null || scope2.contains(vFile)) result.add(element);
      }
      return new LocalSearchScope(result.toArray(NO_ELEMENTS), myDisplayName);
    }
    return this;
  }

  public LocalSearchScope intersectWith(LocalSearchScope scope2) {
    return intersection(this, scope2);
  }

  private static LocalSearchScope intersection(LocalSearchScope a, LocalSearchScope b) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement e : a.myScope) {
      if (b.containsElement(e)) result.add(e);
    }
    for (PsiElement e : b.myScope) {
      if (a.containsElement(e) && !result.contains(e)) result.add(e);
    }
    return new LocalSearchScope(result.toArray(NO_ELEMENTS));
  }

  @Override
  public SearchScope union(SearchScope scope) {
    if (scope instanceof LocalSearchScope) return union((LocalSearchScope)scope);
    if (scope instanceof GlobalSearchScope) {
      GlobalSearchScope global = (GlobalSearchScope)scope;
      LocalSearchScope self = this;
      return new GlobalSearchScope(global.getProject()) {
        @Override
        public boolean contains(VirtualFile file) {
          return global.contains(file) || self.isInScope(file);
        }
      };
    }
    return this;
  }

  public LocalSearchScope union(LocalSearchScope scope2) {
    PsiElement[] all = Arrays.copyOf(myScope, myScope.length + scope2.myScope.length);
    System.arraycopy(scope2.myScope, 0, all, myScope.length, scope2.myScope.length);
    return new LocalSearchScope(all);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LocalSearchScope && new LinkedHashSet<>(Arrays.asList(myScope)).equals(new LinkedHashSet<>(Arrays.asList(((LocalSearchScope)o).myScope)));
  }

  @Override
  public int hashCode() {
    return new LinkedHashSet<>(Arrays.asList(myScope)).hashCode();
  }

  @Override
  public String toString() {
    return "LocalSearchScope" + Arrays.toString(myScope);
  }
}
