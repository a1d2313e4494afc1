// Stand-in for the IDE platform: visits PSI elements one by one; false stops the walk.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiElementFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@FunctionalInterface
public interface PsiElementProcessor<T extends PsiElement> {
  boolean execute(T element);

  class CollectElements<T extends PsiElement> implements PsiElementProcessor<T> {
    private final Collection<T> myCollection;

    public CollectElements() {
      this(new ArrayList<>());
    }

    public CollectElements(Collection<T> collection) {
      myCollection = collection;
    }

    public Collection<T> getCollection() {
      return myCollection;
    }

    @Override
    public boolean execute(T element) {
      myCollection.add(element);
      return true;
    }
  }

  class CollectFilteredElements<T extends PsiElement> extends CollectElements<T> {
    private final PsiElementFilter myFilter;

    public CollectFilteredElements(PsiElementFilter filter) {
      myFilter = filter;
    }

    @Override
    public boolean execute(T element) {
      return !myFilter.isAccepted(element) || super.execute(element);
    }
  }

  /**
   * This stub has no getFoundElement, unlike the platform class, so a caller can learn only
   * whether an element was found, not which.
   */
  class FindElement<T extends PsiElement> implements PsiElementProcessor<T> {
    private T myFoundElement;

    public boolean isFound() {
      return myFoundElement != null;
    }

    public boolean setFound(T element) {
      myFoundElement = element;
      return false;
    }

    @Override
    public boolean execute(T element) {
      return setFound(element);
    }
  }

  class FindFilteredElement<T extends PsiElement> extends FindElement<T> {
    private final PsiElementFilter myFilter;

    public FindFilteredElement(PsiElementFilter filter) {
      myFilter = filter;
    }

    @Override
    public boolean execute(T element) {
      return !myFilter.isAccepted(element) || super.execute(element);
    }
  }
}
