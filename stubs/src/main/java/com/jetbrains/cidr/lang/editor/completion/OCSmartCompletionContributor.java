// Stand-in for the C-family engine: smart completion; here only its condition that a symbol's type fits the expected one.
package com.jetbrains.cidr.lang.editor.completion;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.symbols.OCResolveContext;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.types.OCType;

public class OCSmartCompletionContributor extends OCCompletionContributorBase {
  /** A symbol whose type (a method's return type) resolved in the file is the expected type or compatible with it. */
  public static class TypeMatchingCondition<T extends OCSymbol> implements Condition<T> {
    private final PsiFile myFile;
    private final OCType myExpectedType;

    /** place, strict, receiver: where the completion is, whether the types must be equal, the message's receiver. */
    public TypeMatchingCondition(PsiFile file, PsiElement place, OCType expectedType, boolean strict, Object receiver) {
      myFile = file;
      myExpectedType = expectedType;
    }

    @Override
    public boolean value(T symbol) {
      OCType type = symbol instanceof OCMethodSymbol ? ((OCMethodSymbol)symbol).getReturnType(symbol.getProject()) : symbol.getType();
      if (type == null) return false;
      OCResolveContext context = new OCResolveContext(myFile);
      OCType resolved = type.resolve(context);
      return resolved.equals(myExpectedType, context) || resolved.isCompatible(myExpectedType, context);
    }
  }
}
