// Stand-in for the C-family engine: a leaf whose token came from a macro substitution (with the macro name,
// argument index, range in that argument and offset in the substitution).
package com.jetbrains.cidr.lang.preprocessor;

import com.intellij.lang.ForeignLeafType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.tree.LeafPsiElement;

public class OCMacroForeignLeafElement extends LeafPsiElement {
  public OCMacroForeignLeafElement(ForeignLeafType type, CharSequence text, String macroName, int macroArgumentIndex,
                                   TextRange rangeInMacroArgument, int offsetInSubstitution) {
    super(type, text);
    myMacroName = macroName;
    myMacroArgumentIndex = macroArgumentIndex;
    myRangeInMacroArgument = rangeInMacroArgument;
  }

  private final String myMacroName;
  private final int myMacroArgumentIndex;
  private final TextRange myRangeInMacroArgument;

  public String getMacroName() {
    return myMacroName;
  }

  /** The index of the argument the token came from, -1 for the macro's body. */
  public int getMacroArgumentIndex() {
    return myMacroArgumentIndex;
  }

  public TextRange getRangeInMacroArgument() {
    return myRangeInMacroArgument;
  }
}
