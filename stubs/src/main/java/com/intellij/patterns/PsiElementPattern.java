// Stand-in for the IDE platform: a pattern of PSI elements (class, element type, text, children).
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ProcessingContext;

import java.util.List;

/**
 * Ancestor walks here (withParent, withTreeParent, withSuperParent, withAncestor, inside,
 * atStartOf, isFirstAcceptedChild) step by getParent, while the platform's PSI patterns step by
 * getContext, so an element whose context is not its parent is matched against a different chain
 * of ancestors in this stub.
 */
public abstract class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> extends ObjectPattern<T, Self> {
  protected PsiElementPattern(Class<T> aClass) {
    super(aClass);
  }

  protected PsiElementPattern(Class<T> aClass, List<PatternCondition<? super T>> conditions) {
    super(aClass, conditions);
  }

  /** The element type of the element's tree node (null when it has none). */
  static IElementType elementTypeOf(PsiElement element) {
    // The node is looked up by reflection here, so an element whose class has no public getNode
    // method, or whose call fails reflectively, counts as having no element type; the platform
    // calls getNode on the element directly.
    try {
      Object node = element.getClass().getMethod("getNode").invoke(element);
      return node instanceof com.intellij.lang.ASTNode ? ((com.intellij.lang.ASTNode)node).getElementType() : null;
    }
    catch (ReflectiveOperationException e) {
      return null;
    }
  }

  public Self withElementType(IElementType type) {
    return with(new PatternCondition<T>("withElementType") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return elementTypeOf(t) == type;
      }
    });
  }

  public Self withElementType(com.intellij.psi.tree.TokenSet types) {
    return with(new PatternCondition<T>("withElementType") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        IElementType type = elementTypeOf(t);
        return type != null && types.contains(type);
      }
    });
  }

  public Self withText(String text) {
    return with(new PatternCondition<T>("withText") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return text.equals(t.getText());
      }
    });
  }

  public Self withText(ElementPattern<String> text) {
    return with(new PatternCondition<T>("withText") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        String s = t.getText();
        return s != null && text.accepts(s, context);
      }
    });
  }

  public Self withParent(ElementPattern<?> parent) {
    return with(new PatternCondition<T>("withParent") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement p = t.getParent();
        return p != null && parent.accepts(p, context);
      }
    });
  }

  /** The parent in the tree (for PSI, the element's parent) is accepted by the pattern. */
  public Self withTreeParent(ElementPattern<?> parent) {
    return withParent(parent);
  }

  /** Among the parent's children, the first one the pattern accepts is this element. */
  public Self isFirstAcceptedChild(ElementPattern<?> pattern) {
    return with(new PatternCondition<T>("isFirstAcceptedChild") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement parent = t.getParent();
        if (parent == null) return false;
        for (PsiElement c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
          if (pattern.accepts(c, context)) return c == t;
        }
        return false;
      }
    });
  }

  public Self withParent(Class<? extends PsiElement> parentClass) {
    return withParent(PlatformPatterns.psiElement(parentClass));
  }

  private static boolean isSkippable(PsiElement e) {
    return e instanceof com.intellij.psi.PsiWhiteSpace || e instanceof com.intellij.psi.PsiComment || e instanceof com.intellij.psi.PsiErrorElement
           || e.getTextLength() == 0;
  }

  private static ElementPattern<PsiElement> ofClass(Class<? extends PsiElement> c) {
    @SuppressWarnings("unchecked") Class<PsiElement> cc = (Class<PsiElement>)c;
    return PlatformPatterns.psiElement(cc);
  }

  public Self inside(ElementPattern<? extends PsiElement> pattern) {
    return inside(false, pattern);
  }

  public Self inside(Class<? extends PsiElement> pattern) {
    return inside(false, ofClass(pattern));
  }

  public Self inside(boolean strict, ElementPattern<? extends PsiElement> pattern) {
    return inside(strict, pattern, null);
  }

  public Self inside(boolean strict, ElementPattern<? extends PsiElement> pattern, ElementPattern<? extends PsiElement> stopAt) {
    return with(new PatternCondition<T>("inside") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement e = strict ? t.getParent() : t;
        while (e != null && !(e instanceof com.intellij.psi.PsiDirectory)) {
          if (pattern.accepts(e, context)) return true;
          if (stopAt != null && stopAt.accepts(e, context)) return false;
          e = e.getParent();
        }
        return false;
      }
    });
  }

  /** The virtual file of the element's file (of the original file, for a completion copy) is accepted by the pattern. */
  public Self inVirtualFile(ElementPattern<? extends com.intellij.openapi.vfs.VirtualFile> pattern) {
    return with(new PatternCondition<T>("inVirtualFile") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        com.intellij.psi.PsiFile file = t.getContainingFile();
        if (file == null) return false;
        com.intellij.openapi.vfs.VirtualFile vFile = file.getOriginalFile().getVirtualFile();
        if (vFile == null) vFile = file.getVirtualFile();
        return vFile != null && pattern.accepts(vFile, context);
      }
    });
  }

  public Self withSuperParent(int level, ElementPattern<?> pattern) {
    return with(new PatternCondition<T>("withSuperParent") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement e = t;
        for (int i = 0; i < level && e != null; i++) e = e.getParent();
        return e != null && pattern.accepts(e, context);
      }
    });
  }

  public Self withSuperParent(int level, Class<? extends PsiElement> aClass) {
    return withSuperParent(level, ofClass(aClass));
  }

  public Self withAncestor(int levelsUp, ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("withAncestor") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement e = t;
        for (int i = 0; i <= levelsUp && e != null; i++, e = e.getParent()) {
          if (pattern.accepts(e, context)) return true;
        }
        return false;
      }
    });
  }

  public Self withParents(Class<? extends PsiElement>... types) {
    return with(new PatternCondition<T>("withParents") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement e = t.getParent();
        for (Class<? extends PsiElement> type : types) {
          if (!type.isInstance(e)) return false;
          e = e.getParent();
        }
        return true;
      }
    });
  }

  public Self afterLeafSkipping(ElementPattern<?> skip, ElementPattern<?> pattern) {
    return with(new PatternCondition<T>("afterLeafSkipping") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement leaf = com.intellij.psi.util.PsiTreeUtil.prevLeaf(t);
        while (leaf != null && skip.accepts(leaf, context)) leaf = com.intellij.psi.util.PsiTreeUtil.prevLeaf(leaf);
        return leaf != null && pattern.accepts(leaf, context);
      }
    });
  }

  public Self beforeLeafSkipping(ElementPattern<?> skip, ElementPattern<?> pattern) {
    return with(new PatternCondition<T>("beforeLeafSkipping") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement leaf = com.intellij.psi.util.PsiTreeUtil.nextLeaf(t);
        while (leaf != null && skip.accepts(leaf, context)) leaf = com.intellij.psi.util.PsiTreeUtil.nextLeaf(leaf);
        return leaf != null && pattern.accepts(leaf, context);
      }
    });
  }

  public Self afterLeaf(ElementPattern<?> pattern) {
    return afterLeafSkipping(PlatformPatterns.psiElement().whitespaceCommentEmptyOrError(), pattern);
  }

  public Self afterLeaf(String... withText) {
    return afterLeaf(PlatformPatterns.psiElement().withText(StandardPatterns.string().oneOf(withText)));
  }

  public Self beforeLeaf(ElementPattern<?> pattern) {
    return beforeLeafSkipping(PlatformPatterns.psiElement().whitespaceCommentEmptyOrError(), pattern);
  }

  public Self beforeLeaf(String... withText) {
    return beforeLeaf(PlatformPatterns.psiElement().withText(StandardPatterns.string().oneOf(withText)));
  }

  public Self afterSiblingSkipping(ElementPattern<?> skip, ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("afterSiblingSkipping") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement e = t.getPrevSibling();
        while (e != null && skip.accepts(e, context)) e = e.getPrevSibling();
        return e != null && pattern.accepts(e, context);
      }
    });
  }

  public Self afterSibling(ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("afterSibling") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement e = t.getPrevSibling();
        return e != null && pattern.accepts(e, context);
      }
    });
  }

  public Self whitespaceCommentEmptyOrError() {
    return with(new PatternCondition<T>("whitespaceCommentEmptyOrError") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return isSkippable(t);
      }
    });
  }

  public Self whitespace() {
    return with(new PatternCondition<T>("whitespace") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return t instanceof com.intellij.psi.PsiWhiteSpace;
      }
    });
  }

  public Self atStartOf(ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("atStartOf") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        int start = t.getTextRange().getStartOffset();
        PsiElement e = t;
        while (e != null && !(e instanceof com.intellij.psi.PsiFile)) {
          if (e.getTextRange().getStartOffset() != start) return false;
          if (pattern.accepts(e, context)) return true;
          e = e.getParent();
        }
        return false;
      }
    });
  }

  public Self withChild(ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("withChild") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        for (PsiElement c = t.getFirstChild(); c != null; c = c.getNextSibling()) if (pattern.accepts(c, context)) return true;
        return false;
      }
    });
  }

  public Self withFirstChild(ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("withFirstChild") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement c = t.getFirstChild();
        return c != null && pattern.accepts(c, context);
      }
    });
  }

  public Self withLastChild(ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("withLastChild") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement c = t.getLastChild();
        return c != null && pattern.accepts(c, context);
      }
    });
  }

  public Self withLastChildSkipping(ElementPattern<? extends PsiElement> skip, ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("withLastChildSkipping") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement c = t.getLastChild();
        while (c != null && skip.accepts(c, context)) c = c.getPrevSibling();
        return c != null && pattern.accepts(c, context);
      }
    });
  }

  public Self withName(String name) {
    return with(new PatternCondition<T>("withName") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return t instanceof com.intellij.psi.PsiNamedElement && name.equals(((com.intellij.psi.PsiNamedElement)t).getName());
      }
    });
  }

  public Self withName(ElementPattern<String> name) {
    return with(new PatternCondition<T>("withName") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return t instanceof com.intellij.psi.PsiNamedElement && name.accepts(((com.intellij.psi.PsiNamedElement)t).getName(), context);
      }
    });
  }

  public Self withTextLength(ElementPattern<Integer> lengthPattern) {
    return with(new PatternCondition<T>("withTextLength") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return lengthPattern.accepts(t.getTextLength(), context);
      }
    });
  }

  public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    public Capture(Class<T> aClass) {
      super(aClass);
    }

    Capture(Class<T> aClass, List<PatternCondition<? super T>> conditions) {
      super(aClass, conditions);
    }

    @Override
    protected Capture<T> copy(List<PatternCondition<? super T>> conditions) {
      return new Capture<>(getAcceptedClass(), conditions);
    }
  }
}
