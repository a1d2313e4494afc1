// Stand-in for the IDE platform: walks over PSI trees (parents, children, siblings, leaves of given classes).
package com.intellij.psi.util;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PsiTreeUtil {
  private PsiTreeUtil() {
  }

  @SafeVarargs
  private static boolean instanceOf(Object o, Class<?>... classes) {
    if (o == null) return false;
    for (Class<?> c : classes) if (c.isInstance(o)) return true;
    return false;
  }

  // ---- parents

  /** The first following sibling of the given type; the siblings passed on the way go to the consumer. */
  public static PsiElement findSiblingForward(PsiElement element, com.intellij.psi.tree.IElementType elementType,
                                              com.intellij.util.Consumer<? super PsiElement> consumer) {
    for (PsiElement e = element.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (e.getNode() != null && e.getNode().getElementType() == elementType) return e;
      if (consumer != null) consumer.consume(e);
    }
    return null;
  }

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict) {
    if (element == null) return null;
    if (strict) {
      if (element instanceof PsiFile) return null;
      element = element.getParent();
    }
    while (element != null && !aClass.isInstance(element)) {
      if (element instanceof PsiFile) return null;
      element = element.getParent();
    }
    return aClass.cast(element);
  }

  @SafeVarargs
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict, Class<? extends PsiElement>... stopAt) {
    if (element == null) return null;
    if (strict) {
      if (element instanceof PsiFile) return null;
      element = element.getParent();
    }
    while (element != null && !aClass.isInstance(element)) {
      if (instanceOf(element, stopAt)) return null;
      if (element instanceof PsiFile) return null;
      element = element.getParent();
    }
    return aClass.cast(element);
  }

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict, int minStartOffset) {
    if (element == null) return null;
    if (strict) element = element.getParent();
    while (element != null && (minStartOffset < 0 || element.getTextRange() == null || element.getTextRange().getStartOffset() >= minStartOffset)) {
      if (aClass.isInstance(element)) return aClass.cast(element);
      if (element instanceof PsiFile) return null;
      element = element.getParent();
    }
    return null;
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<? extends T>... classes) {
    if (element == null || element instanceof PsiFile) return null;
    element = element.getParent();
    while (element != null && !instanceOf(element, classes)) {
      if (element instanceof PsiFile) return null;
      element = element.getParent();
    }
    return (T)element;
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getNonStrictParentOfType(PsiElement element, Class<? extends T>... classes) {
    PsiElement run = element;
    while (run != null) {
      if (instanceOf(run, classes)) return (T)run;
      if (run instanceof PsiFile) break;
      run = run.getParent();
    }
    return null;
  }

  public static <T extends PsiElement> T getTopmostParentOfType(PsiElement element, Class<T> aClass) {
    T answer = getParentOfType(element, aClass);
    while (answer != null) {
      T next = getParentOfType(answer, aClass);
      if (next == null) break;
      answer = next;
    }
    return answer;
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<? extends T>... classes) {
    return getContextOfType(element, true, classes);
  }

  public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<T> aClass, boolean strict) {
    if (element == null) return null;
    if (strict) element = element.getContext();
    while (element != null && !aClass.isInstance(element)) element = element.getContext();
    return aClass.cast(element);
  }

  /** The nearest context of the class; null when an element of one of the stop classes comes first. */
  @SafeVarargs
  public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<T> aClass, boolean strict,
                                                          Class<? extends PsiElement>... stopAt) {
    if (element == null) return null;
    if (strict) element = element.getContext();
    while (element != null && !aClass.isInstance(element)) {
      if (instanceOf(element, stopAt)) return null;
      element = element.getContext();
    }
    return aClass.cast(element);
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getContextOfType(PsiElement element, boolean strict, Class<? extends T>... classes) {
    if (element == null) return null;
    if (strict) element = element.getContext();
    while (element != null && !instanceOf(element, classes)) element = element.getContext();
    return (T)element;
  }

  public static PsiElement findFirstParent(PsiElement element, Condition<? super PsiElement> condition) {
    return findFirstParent(element, false, condition);
  }

  public static PsiElement findFirstParent(PsiElement element, boolean strict, Condition<? super PsiElement> condition) {
    if (strict && element != null) element = element.getParent();
    while (element != null) {
      if (condition.value(element)) return element;
      if (element instanceof PsiFile) return null;
      element = element.getParent();
    }
    return null;
  }

  /** The child of ancestor that holds element (element itself when it is a child of ancestor). */
  public static PsiElement findPrevParent(PsiElement ancestor, PsiElement element) {
    if (element == ancestor) throw new IllegalArgumentException("element is the ancestor");
    while (element != null) {
      PsiElement parent = element.getParent();
      if (parent == ancestor) return element;
      element = parent;
    }
    return null;
  }

  public static boolean isAncestor(PsiElement ancestor, PsiElement element, boolean strict) {
    if (ancestor == null || element == null) return false;
    PsiElement e = strict ? element.getParent() : element;
    while (e != null) {
      if (e == ancestor) return true;
      if (e instanceof PsiFile) return false;
      e = e.getParent();
    }
    return false;
  }

  public static boolean isContextAncestor(PsiElement ancestor, PsiElement element, boolean strict) {
    if (ancestor == null || element == null) return false;
    PsiElement e = strict ? element.getContext() : element;
    while (e != null) {
      if (e == ancestor) return true;
      e = e.getContext();
    }
    return false;
  }

  public static PsiElement findCommonParent(PsiElement element1, PsiElement element2) {
    if (element1 == null || element2 == null) return null;
    List<PsiElement> parents1 = new ArrayList<>();
    for (PsiElement e = element1; e != null; e = e instanceof PsiFile ? null : e.getParent()) parents1.add(e);
    for (PsiElement e = element2; e != null; e = e instanceof PsiFile ? null : e.getParent()) {
      if (parents1.contains(e)) return e;
    }
    return null;
  }

  public static PsiElement findCommonParent(PsiElement... elements) {
    if (elements.length == 0) return null;
    PsiElement result = elements[0];
    for (int i = 1; i < elements.length && result != null; i++) result = findCommonParent(result, elements[i]);
    return result;
  }

  public static PsiElement findCommonParent(List<? extends PsiElement> elements) {
    return findCommonParent(elements.toArray(PsiElement.EMPTY_ARRAY));
  }

  public static PsiElement findCommonContext(PsiElement element1, PsiElement element2) {
    if (element1 == null || element2 == null) return null;
    List<PsiElement> contexts1 = new ArrayList<>();
    for (PsiElement e = element1; e != null; e = e.getContext()) contexts1.add(e);
    for (PsiElement e = element2; e != null; e = e.getContext()) {
      if (contexts1.contains(e)) return e;
    }
    return null;
  }

  // ---- children

  public static <T extends PsiElement> T getChildOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T[] getChildrenOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    List<T> result = getChildrenOfTypeAsList(element, aClass);
    return result.isEmpty() ? null : result.toArray((T[])Array.newInstance(aClass, result.size()));
  }

  public static <T extends PsiElement> List<T> getChildrenOfTypeAsList(PsiElement element, Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }

  /** Runs the processor over the element and its descendants, depth first, until it returns false. */
  @SuppressWarnings("unchecked")
  public static boolean processElements(PsiElement element, com.intellij.psi.search.PsiElementProcessor<? extends PsiElement> processor) {
    if (element == null) return true;
    if (!((com.intellij.psi.search.PsiElementProcessor<PsiElement>)processor).execute(element)) return false;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!processElements(child, processor)) return false;
    }
    return true;
  }

  public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass) {
    return findChildOfType(element, aClass, true);
  }

  public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass, boolean strict) {
    return findChildOfAnyType(element, strict, aClass);
  }

  @SafeVarargs
  public static <T extends PsiElement> T findChildOfAnyType(PsiElement element, Class<? extends T>... classes) {
    return findChildOfAnyType(element, true, classes);
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T findChildOfAnyType(PsiElement element, boolean strict, Class<? extends T>... classes) {
    if (element == null) return null;
    if (!strict && instanceOf(element, classes)) return (T)element;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      T found = findChildOfAnyType(child, false, classes);
      if (found != null) return found;
    }
    return null;
  }

  public static <T extends PsiElement> Collection<T> findChildrenOfType(PsiElement element, Class<? extends T> aClass) {
    return findChildrenOfAnyType(element, true, aClass);
  }

  @SafeVarargs
  public static <T extends PsiElement> Collection<T> findChildrenOfAnyType(PsiElement element, Class<? extends T>... classes) {
    return findChildrenOfAnyType(element, true, classes);
  }

  @SafeVarargs
  public static <T extends PsiElement> Collection<T> findChildrenOfAnyType(PsiElement element, boolean strict, Class<? extends T>... classes) {
    List<T> result = new ArrayList<>();
    if (element != null) collect(element, !strict, result, classes);
    return result;
  }

  /** The element and its descendants (depth first, in tree order) that the filter accepts. */
  public static PsiElement[] collectElements(PsiElement element, PsiElementFilter filter) {
    List<PsiElement> result = new java.util.ArrayList<>();
    if (element != null) collectAccepted(element, filter, result);
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  private static void collectAccepted(PsiElement element, PsiElementFilter filter, List<PsiElement> result) {
    if (filter.isAccepted(element)) result.add(element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) collectAccepted(child, filter, result);
  }

  @SuppressWarnings("unchecked")
  private static <T> void collect(PsiElement element, boolean includeSelf, List<T> result, Class<?>... classes) {
    if (includeSelf && instanceOf(element, classes)) result.add((T)element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) collect(child, true, result, classes);
  }

  public static <T extends PsiElement> T getNextSiblingOfType(PsiElement sibling, Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement child = sibling.getNextSibling(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  public static <T extends PsiElement> T getPrevSiblingOfType(PsiElement sibling, Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement child = sibling.getPrevSibling(); child != null; child = child.getPrevSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  @SafeVarargs
  public static PsiElement skipSiblingsForward(PsiElement element, Class<? extends PsiElement>... elementClasses) {
    if (element == null) return null;
    for (PsiElement e = element.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (!instanceOf(e, elementClasses)) return e;
    }
    return null;
  }

  @SafeVarargs
  public static PsiElement skipSiblingsBackward(PsiElement element, Class<? extends PsiElement>... elementClasses) {
    if (element == null) return null;
    for (PsiElement e = element.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      if (!instanceOf(e, elementClasses)) return e;
    }
    return null;
  }

  public static PsiElement skipWhitespacesForward(PsiElement element) {
    return skipSiblingsForward(element, PsiWhiteSpace.class);
  }

  public static PsiElement skipWhitespacesBackward(PsiElement element) {
    return skipSiblingsBackward(element, PsiWhiteSpace.class);
  }

  public static PsiElement skipWhitespacesAndCommentsForward(PsiElement element) {
    return skipSiblingsForward(element, PsiWhiteSpace.class, PsiComment.class);
  }

  public static PsiElement skipWhitespacesAndCommentsBackward(PsiElement element) {
    return skipSiblingsBackward(element, PsiWhiteSpace.class, PsiComment.class);
  }

  // ---- leaves

  public static PsiElement getDeepestFirst(PsiElement element) {
    PsiElement res = element;
    for (PsiElement c = res.getFirstChild(); c != null; c = c.getFirstChild()) res = c;
    return res;
  }

  public static PsiElement getDeepestLast(PsiElement element) {
    PsiElement res = element;
    for (PsiElement c = res.getLastChild(); c != null; c = c.getLastChild()) res = c;
    return res;
  }

  public static PsiElement firstChild(PsiElement element) {
    return getDeepestFirst(element);
  }

  public static PsiElement lastChild(PsiElement element) {
    return getDeepestLast(element);
  }

  public static PsiElement nextLeaf(PsiElement element) {
    PsiElement next = element.getNextSibling();
    if (next == null) {
      if (element instanceof PsiFile) return null;
      PsiElement parent = element.getParent();
      return parent == null ? null : nextLeaf(parent);
    }
    return getDeepestFirst(next);
  }

  public static PsiElement prevLeaf(PsiElement element) {
    PsiElement prev = element.getPrevSibling();
    if (prev == null) {
      if (element instanceof PsiFile) return null;
      PsiElement parent = element.getParent();
      return parent == null ? null : prevLeaf(parent);
    }
    return getDeepestLast(prev);
  }

  public static PsiElement nextLeaf(PsiElement element, boolean skipEmptyElements) {
    PsiElement next = nextLeaf(element);
    while (skipEmptyElements && next != null && next.getTextLength() == 0) next = nextLeaf(next);
    return next;
  }

  public static PsiElement prevLeaf(PsiElement element, boolean skipEmptyElements) {
    PsiElement prev = prevLeaf(element);
    while (skipEmptyElements && prev != null && prev.getTextLength() == 0) prev = prevLeaf(prev);
    return prev;
  }

  /**
   * Here a leaf counts as visible only when it is neither whitespace nor a comment and has text.
   * The IDE's nextVisibleLeaf and prevVisibleLeaf skip only leaves whose text is blank, so
   * comments count as visible there.
   */
  private static boolean isVisible(PsiElement leaf) {
    return !(leaf instanceof PsiWhiteSpace || leaf instanceof PsiComment) && leaf.getTextLength() > 0;
  }

  public static PsiElement nextVisibleLeaf(PsiElement element) {
    PsiElement next = nextLeaf(element);
    while (next != null && !isVisible(next)) next = nextLeaf(next);
    return next;
  }

  public static PsiElement prevVisibleLeaf(PsiElement element) {
    PsiElement prev = prevLeaf(element);
    while (prev != null && !isVisible(prev)) prev = prevLeaf(prev);
    return prev;
  }

  public static PsiElement getDeepestVisibleFirst(PsiElement element) {
    PsiElement first = getDeepestFirst(element);
    if (isVisible(first)) return first;
    PsiElement next = nextVisibleLeaf(first);
    return next != null && isAncestor(element, next, false) ? next : null;
  }

  public static PsiElement getDeepestVisibleLast(PsiElement element) {
    PsiElement last = getDeepestLast(element);
    if (isVisible(last)) return last;
    PsiElement prev = prevVisibleLeaf(last);
    return prev != null && isAncestor(element, prev, false) ? prev : null;
  }

  // ---- offsets

  public static <T extends PsiElement> T findElementOfClassAtOffset(PsiFile file, int offset, Class<T> clazz, boolean strictStart) {
    PsiElement leaf = file.findElementAt(offset);
    T result = getParentOfType(leaf, clazz, false);
    if (result == null) return null;
    if (strictStart && result.getTextRange().getStartOffset() != offset) return null;
    return result;
  }

  public static <T extends PsiElement> T findElementOfClassAtRange(PsiFile file, int startOffset, int endOffset, Class<T> clazz) {
    // Only the leaf at startOffset in the file's own tree is tried. The IDE tries the leaf for
    // each language of the file's view provider.
    PsiElement leaf = file.findElementAt(startOffset);
    T run = getParentOfType(leaf, clazz, false);
    T prev = null;
    while (run != null) {
      TextRange range = run.getTextRange();
      if (range.getStartOffset() != startOffset) break;
      if (range.getEndOffset() == endOffset) return run;
      if (range.getEndOffset() > endOffset) break;
      prev = run;
      run = getParentOfType(run, clazz);
    }
    return prev != null && prev.getTextRange().getEndOffset() == endOffset ? prev : null;
  }

  public static PsiElement getElementAtOffset(PsiElement element, int offset) {
    return element.findElementAt(offset - element.getTextRange().getStartOffset());
  }

  /** Whether the element or any element under it is a parse error. */
  public static boolean hasErrorElements(PsiElement element) {
    if (element instanceof com.intellij.psi.PsiErrorElement) return true;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (hasErrorElements(child)) return true;
    }
    return false;
  }
}
