// Stand-in for the IDE platform: computes a cached value together with what it depends on.
package com.intellij.psi.util;

import com.intellij.openapi.util.ModificationTracker;

@FunctionalInterface
public interface CachedValueProvider<T> {
  Result<T> compute();

  final class Result<T> {
    private final T myValue;
    private final Object[] myDependencies;

    public Result(T value, Object... dependencies) {
      myValue = value;
      myDependencies = dependencies;
    }

    public static <T> Result<T> create(T value, Object... dependencies) {
      return new Result<>(value, dependencies);
    }

    public T getValue() {
      return myValue;
    }

    /**
     * Sum of the dependencies' modification counts: a tracker's count, a document's stamp, for a PSI element the count of
     * its project's PSI changes (-1 once it is invalid); -1 for any other dependency (always out of date).
     */
    long stamp() {
      long sum = 0;
      for (Object d : myDependencies) {
        if (d instanceof ModificationTracker) sum += ((ModificationTracker)d).getModificationCount();
        else if (d instanceof com.intellij.openapi.editor.Document) sum += ((com.intellij.openapi.editor.Document)d).getModificationStamp();
        else if (d instanceof com.intellij.psi.PsiElement && ((com.intellij.psi.PsiElement)d).isValid() &&
                 ((com.intellij.psi.PsiElement)d).getProject() != null) {
          sum += com.intellij.psi.PsiManager.getInstance(((com.intellij.psi.PsiElement)d).getProject()).getModificationTracker().getModificationCount();
        }
        else return -1;
      }
      return sum;
    }
  }
}
