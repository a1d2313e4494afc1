// Stand-in for the IDE platform: one item of a completion list.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import java.util.Collections;
import java.util.Set;

public abstract class LookupElement extends UserDataHolderBase {
  public static final LookupElement[] EMPTY_ARRAY = new LookupElement[0];

  public abstract String getLookupString();

  public Set<String> getAllLookupStrings() {
    return Collections.singleton(getLookupString());
  }

  public Object getObject() {
    return this;
  }

  /** This item, or the item it decorates, as an instance of the class; null when neither is one. */
  public <T> T as(Class<T> clazz) {
    return clazz.isInstance(this) ? clazz.cast(this) : null;
  }

  public PsiElement getPsiElement() {
    Object o = getObject();
    return o instanceof PsiElement ? (PsiElement)o : null;
  }

  /**
   * Always true in this stub, while the platform's version reports an item invalid when its object
   * is an element that is no longer valid.
   */
  public boolean isValid() {
    return true;
  }

  public boolean isCaseSensitive() {
    return true;
  }

  public boolean isWorthShowingInAutoPopup() {
    return true;
  }

  public AutoCompletionPolicy getAutoCompletionPolicy() {
    return AutoCompletionPolicy.SETTINGS_DEPENDENT;
  }

  public void handleInsert(com.intellij.codeInsight.completion.InsertionContext context) {
  }

  public void renderElement(LookupElementPresentation presentation) {
    presentation.setItemText(getLookupString());
  }

  public LookupElementRenderer<? extends LookupElement> getExpensiveRenderer() {
    return null;
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
