// Stand-in for the IDE platform: a pattern of PSI elements (class, element type, text, children).
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ProcessingContext;

import java.util.List;

public abstract class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> extends ObjectPattern<T, Self> {
  protected PsiElementPattern(Class<T> aClass) {
    super(aClass);
  }

  protected PsiElementPattern(Class<T> aClass, List<PatternCondition<? super T>> conditions) {
    super(aClass, conditions);
  }

  /** The element type of the element's tree node (null when it has none). */
  static IElementType elementTypeOf(PsiElement element) {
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

  public Self withParent(Class<? extends PsiElement> parentClass) {
    return withParent(PlatformPatterns.psiElement(parentClass));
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
