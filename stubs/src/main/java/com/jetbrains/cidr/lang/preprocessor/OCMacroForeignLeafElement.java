// Stand-in for the C-family engine: a leaf whose token came from a macro substitution (made with the macro name,
// argument index, range in that argument and offset in the substitution, which nothing here reads back).
package com.jetbrains.cidr.lang.preprocessor;

import com.intellij.lang.ForeignLeafType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.tree.LeafPsiElement;

public class OCMacroForeignLeafElement extends LeafPsiElement {
  public OCMacroForeignLeafElement(ForeignLeafType type, CharSequence text, String macroName, int macroArgumentIndex,
                                   TextRange rangeInMacroArgument, int offsetInSubstitution) {
    super(type, text);
  }
}
