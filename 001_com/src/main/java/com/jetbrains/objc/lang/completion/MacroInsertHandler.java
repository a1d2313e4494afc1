/*
 * Builds the text inserted when a macro is completed. Object-like macros give the name alone,
 * while function-like ones give the name plus a parenthesized list of <#...#> placeholders.
 */
package com.jetbrains.objc.lang.completion;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.jetbrains.cidr.lang.editor.completion.CallableInsertHandler;
import com.jetbrains.cidr.lang.symbols.cpp.OCMacroSymbol;

import java.util.List;

public class MacroInsertHandler extends CallableInsertHandler<OCMacroSymbol> {
  public MacroInsertHandler(OCMacroSymbol symbol) {
    super(symbol);
  }

  @Override
  protected String getInsertion(InsertionContext context, LookupElement item) {
    StringBuilder insertion = new StringBuilder();
    insertion.append(mySymbol.getName());

    // now add parameter mask for macros...
    if (mySymbol.hasParameterList()) {
      insertion.append('(');
      List<String> parameterNames = mySymbol.getParameterNames();
      boolean isVarArgs = mySymbol.isVararg();
      int size = parameterNames.size();
      // For a variadic macro with names x, y and a third last entry, preLastParameterMark is 1 and
      // varArgMark is 2. The loop gives 'M(<#x#>, <#y, ...#>)', so the last named parameter and
      // the ellipsis share one placeholder.
      int preLastParameterMark = isVarArgs ? size - 2 : Integer.MAX_VALUE;
      int varArgMark = isVarArgs ? size - 1 : Integer.MAX_VALUE;

      for (int i = 0; i < size; i++) {
        String parameterName = parameterNames.get(i);
        if (i > 0) insertion.append(", ");
        if (i == 0 || i < varArgMark) insertion.append("<#");
        insertion.append(i == varArgMark ? "..." : parameterName);
        if (i != preLastParameterMark) insertion.append("#>");
      }
      insertion.append(')');
    }
    return insertion.toString();
  }
}
