// Stand-in for the IDE platform: the template expression of in-place rename: the name and its suggestions.
package com.intellij.refactoring.rename.inplace;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import java.util.LinkedHashSet;

public class MyLookupExpression extends Expression {
  protected final String myName;
  protected final LookupElement[] myLookupItems;
  private com.intellij.codeInsight.lookup.LookupFocusDegree myLookupFocusDegree = com.intellij.codeInsight.lookup.LookupFocusDegree.FOCUSED;

  public MyLookupExpression(String name, java.util.Set<String> names, PsiNamedElement elementToRename, PsiElement nameSuggestionContext,
                            boolean shouldSelectAll, String advertisement) {
    // The element, suggestion context, select-all flag and advertisement are ignored here, while
    // the platform's uses them to build and present its lookup.
    myName = name;
    if (names == null) {
      myLookupItems = LookupElement.EMPTY_ARRAY;
    }
    else {
      myLookupItems = new LookupElement[names.size()];
      int i = 0;
      for (String n : names) myLookupItems[i++] = LookupElementBuilder.create(n);
    }
  }

  public com.intellij.codeInsight.lookup.LookupFocusDegree getLookupFocusDegree() {
    return myLookupFocusDegree;
  }

  public void setLookupFocusDegree(com.intellij.codeInsight.lookup.LookupFocusDegree degree) {
    myLookupFocusDegree = degree;
  }

  @Override
  public LookupElement[] calculateLookupItems(ExpressionContext context) {
    return myLookupItems;
  }

  @Override
  public Result calculateResult(ExpressionContext context) {
    return new TextResult(myName);
  }
}
