// Stand-in for the IDE platform: a reference held by one element, over a range of its text (the whole text unless given).
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;
  private TextRange myRangeInElement;
  protected boolean mySoft;

  public PsiReferenceBase(T element, TextRange rangeInElement, boolean soft) {
    myElement = element;
    myRangeInElement = rangeInElement;
    mySoft = soft;
  }

  public PsiReferenceBase(T element, TextRange rangeInElement) {
    this(element, rangeInElement, false);
  }

  public PsiReferenceBase(T element, boolean soft) {
    this(element, null, soft);
  }

  public PsiReferenceBase(T element) {
    this(element, null, false);
  }

  @Override
  public T getElement() {
    return myElement;
  }

  @Override
  public TextRange getRangeInElement() {
    return myRangeInElement != null ? myRangeInElement : PsiReference.super.getRangeInElement();
  }

  /** The referenced text: the element's text within the range. */
  public String getValue() {
    String text = myElement.getText();
    return text == null ? "" : getRangeInElement().substring(text);
  }

  @Override
  public boolean isSoft() {
    return mySoft;
  }
}
