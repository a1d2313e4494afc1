// Stand-in for the IDE platform: a completion item wrapping another one (its own insert handler, same lookup string).
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import java.util.Set;

/**
 * This stub does not pass isWorthShowingInAutoPopup or getAutoCompletionPolicy on to the delegate,
 * so a decorator keeps the LookupElement defaults; the platform's decorator answers both from the
 * delegate.
 */
public abstract class LookupElementDecorator<T extends LookupElement> extends LookupElement {
  private final T delegate;

  protected LookupElementDecorator(T delegate) {
    this.delegate = delegate;
  }

  public T getDelegate() { return delegate; }
  @Override public String getLookupString() { return delegate.getLookupString(); }
  @Override public Set<String> getAllLookupStrings() { return delegate.getAllLookupStrings(); }
  @Override public Object getObject() { return delegate.getObject(); }
  @Override public <C> C as(Class<C> clazz) { C self = super.as(clazz); return self != null ? self : delegate.as(clazz); }
  @Override public boolean isValid() { return delegate.isValid(); }
  @Override public boolean isCaseSensitive() { return delegate.isCaseSensitive(); }
  @Override public void renderElement(LookupElementPresentation presentation) { delegate.renderElement(presentation); }
  @Override public void handleInsert(InsertionContext context) { delegate.handleInsert(context); }

  public InsertHandler<? super LookupElementDecorator<T>> getDecoratorInsertHandler() { return null; }

  public static <T extends LookupElement> LookupElementDecorator<T> withInsertHandler(T element, InsertHandler<? super LookupElementDecorator<T>> handler) {
    return new LookupElementDecorator<T>(element) {
      @Override public void handleInsert(InsertionContext context) { handler.handleInsert(context, this); }
      @Override public InsertHandler<? super LookupElementDecorator<T>> getDecoratorInsertHandler() { return handler; }
    };
  }

  public static <T extends LookupElement> LookupElementDecorator<T> withRenderer(T element, LookupElementRenderer<? super LookupElementDecorator<T>> renderer) {
    return new LookupElementDecorator<T>(element) {
      @Override public void renderElement(LookupElementPresentation presentation) { renderer.renderElement(this, presentation); }
    };
  }

  @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && delegate.equals(((LookupElementDecorator<?>)o).delegate); }
  @Override public int hashCode() { return delegate.hashCode(); }
}
