// Stand-in for the C-family engine: where an element of a macro substitution comes from: the macro call, and the
// first and last elements of the call's argument it was substituted from (none when from the macro's body).
package com.jetbrains.cidr.lang.parser;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCMacroCall;

public class OCMacroRange {
  private final OCMacroCall myMacroCall;
  private final PsiElement myFirst;
  private final PsiElement myLast;

  public OCMacroRange(OCMacroCall macroCall) {
    this(macroCall, null, null);
  }

  public OCMacroRange(OCMacroCall macroCall, PsiElement first, PsiElement last) {
    myMacroCall = macroCall;
    myFirst = first;
    myLast = last;
  }

  public OCMacroCall getMacroCall() {
    return myMacroCall;
  }

  /** Comes from the call's arguments (not the macro's body). */
  public boolean mapsToArguments() {
    return myFirst != null && myLast != null;
  }

  public PsiElement getFirstElement() {
    return myFirst;
  }

  /** The range in the file of the argument text it comes from, else the call's. */
  public TextRange getArgumentRange() {
    return mapsToArguments() ? new TextRange(myFirst.getTextRange().getStartOffset(), myLast.getTextRange().getEndOffset())
                             : myMacroCall.getTextRange();
  }

  public TextRange getTextRange() {
    return getArgumentRange();
  }
}
