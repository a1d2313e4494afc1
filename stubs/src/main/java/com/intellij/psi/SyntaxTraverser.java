// Stand-in for the IDE platform: walks a PSI or AST subtree in pre-order (children first to last, or last to first).
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

public class SyntaxTraverser<T> implements Iterable<T> {
  private final Function<T, List<T>> myChildren;
  private final List<T> myRoots;
  private final Condition<? super T> myFilter;
  private Condition<? super IElementType> myDisregardedTypes;

  private SyntaxTraverser(Function<T, List<T>> children, List<T> roots, Condition<? super T> filter) {
    myChildren = children;
    myRoots = roots;
    myFilter = filter;
  }

  private static List<PsiElement> psiChildren(PsiElement e, boolean reverse) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement c = reverse ? e.getLastChild() : e.getFirstChild(); c != null; c = reverse ? c.getPrevSibling() : c.getNextSibling()) result.add(c);
    return result;
  }

  public static SyntaxTraverser<PsiElement> psiTraverser() {
    return new SyntaxTraverser<>(e -> psiChildren(e, false), List.of(), null);
  }

  public static SyntaxTraverser<PsiElement> psiTraverser(PsiElement root) {
    return psiTraverser().withRoot(root);
  }

  public static SyntaxTraverser<PsiElement> revPsiTraverser() {
    return new SyntaxTraverser<>(e -> psiChildren(e, true), List.of(), null);
  }

  public static SyntaxTraverser<ASTNode> astTraverser() {
    return new SyntaxTraverser<>(n -> {
      List<ASTNode> result = new ArrayList<>();
      for (ASTNode c = n.getFirstChildNode(); c != null; c = c.getTreeNext()) result.add(c);
      return result;
    }, List.of(), null);
  }

  public static SyntaxTraverser<ASTNode> astTraverser(ASTNode root) {
    return astTraverser().withRoot(root);
  }

  public SyntaxTraverser<T> withRoot(T root) {
    return new SyntaxTraverser<>(myChildren, root == null ? List.of() : List.of(root), myFilter);
  }

  /** Nodes of these element types are stepped over (their children stand in their place); used by {@link #getApi()}. */
  public SyntaxTraverser<T> forceDisregardTypes(Condition<? super IElementType> condition) {
    SyntaxTraverser<T> result = new SyntaxTraverser<>(myChildren, myRoots, myFilter);
    result.myDisregardedTypes = condition;
    return result;
  }

  public Api<T> getApi() {
    return new Api<>(myDisregardedTypes);
  }

  /** The tree's structure: the element and its parents, skipping disregarded nodes. */
  public static final class Api<T> {
    private final Condition<? super IElementType> myDisregarded;

    Api(Condition<? super IElementType> disregarded) {
      myDisregarded = disregarded;
    }

    @SuppressWarnings("unchecked")
    public List<T> parents(T element) {
      List<T> result = new ArrayList<>();
      for (Object e = element; e != null; ) {
        IElementType type = e instanceof PsiElement ? (((PsiElement)e).getNode() == null ? null : ((PsiElement)e).getNode().getElementType())
                                                    : e instanceof ASTNode ? ((ASTNode)e).getElementType() : null;
        if (myDisregarded == null || type == null || !myDisregarded.value(type)) result.add((T)e);
        if (e instanceof PsiFile) break;
        e = e instanceof PsiElement ? ((PsiElement)e).getParent() : e instanceof ASTNode ? ((ASTNode)e).getTreeParent() : null;
      }
      return result;
    }
  }

  public SyntaxTraverser<T> filter(Condition<? super T> condition) {
    Condition<? super T> old = myFilter;
    return new SyntaxTraverser<>(myChildren, myRoots, old == null ? condition : (Condition<T>)t -> old.value(t) && condition.value(t));
  }

  public <C> List<C> filter(Class<C> type) {
    List<C> result = new ArrayList<>();
    for (T t : this) if (type.isInstance(t)) result.add(type.cast(t));
    return result;
  }

  public List<T> toList() {
    List<T> result = new ArrayList<>();
    for (T t : this) result.add(t);
    return result;
  }

  public T first() {
    Iterator<T> it = iterator();
    return it.hasNext() ? it.next() : null;
  }

  /**
   * The disregard condition set by forceDisregardTypes is not applied in this walk: nodes of those
   * types are still returned and descended into like any other, whereas the platform's traverser
   * steps over them and puts their children in their place.
   */
  @Override
  public Iterator<T> iterator() {
    Deque<T> stack = new ArrayDeque<>();
    for (int i = myRoots.size() - 1; i >= 0; i--) stack.push(myRoots.get(i));
    return new Iterator<T>() {
      // The first element is found when the iterator is made, not on the first hasNext as in the
      // platform's lazy iterators, so it reflects the tree as it was when iterator() was called.
      T next = advance();

      private T advance() {
        while (!stack.isEmpty()) {
          T t = stack.pop();
          List<T> children = myChildren.apply(t);
          for (int i = children.size() - 1; i >= 0; i--) stack.push(children.get(i));
          if (myFilter == null || myFilter.value(t)) return t;
        }
        return null;
      }

      @Override
      public boolean hasNext() {
        return next != null;
      }

      @Override
      public T next() {
        T result = next;
        next = advance();
        return result;
      }
    };
  }
}
