/*
 * Live-template macro that offers variables visible at the insertion point whose type is an array
 * or dictionary, or a function returning one. Untyped local variables whose names look like lists
 * are offered too. calculateResult uses the first candidate as the default value, and
 * calculateLookupItems turns all candidates into completion entries. Both read one candidate list
 * cached in instance fields and keyed by the template's start offset. The lookup call hands the
 * list out and clears the cache, so the next call recomputes it. Only calls with no arguments are
 * answered.
 */
package com.jetbrains.swift.editor.liveTemplates;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.editor.liveTemplates.OCTemplatesUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor;
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils;
import com.jetbrains.swift.completion.SwiftCompletionUtil;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftArrayType;
import com.jetbrains.swift.psi.types.SwiftDictionaryType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypePresentationKind;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftCollectSequencesVariableMacro extends Macro {
  /**
   * -1 means nothing is cached; otherwise the template start offset for which myVariables was
   * computed.
   */
  private int currentTemplateOffset = -1;
  @Nullable
  private List<SwiftSymbolResult<? extends SwiftSymbol>> myVariables;

  public String getName() {
    return "collectSequences";
  }

  public boolean isAcceptableInContext(TemplateContextType context) {
    return context instanceof SwiftCodeContextType;
  }

  @NotNull
  public String getDefaultValue() {
    return "sequence";
  }

  public String getPresentableName() {
    return "collectSequences()";
  }

  @Nullable
  public Result calculateResult(@NotNull Expression[] params, ExpressionContext context) {
    // The macro takes no parameters; any supplied argument yields no result.
    if (params.length > 0) return null;
    final List<SwiftSymbolResult<? extends SwiftSymbol>> variables = getResult(context, true);
    // The first candidate in the order returned by getVariablesVisibleAt becomes the default; an
    // empty list leaves the field without a result.
    if (variables == null || variables.size() == 0) return null;
    return new SwiftPsiElementResult(variables.get(0).getSymbol());
  }

  @Nullable
  public LookupElement[] calculateLookupItems(@NotNull Expression[] params, ExpressionContext context) {
    if (params.length > 0) return null;
    List<SwiftSymbolResult<? extends SwiftSymbol>> result = getResult(context, false);
    if (result == null || result.size() < 1) return null;
    LookupElement[] items = new LookupElement[result.size()];
    for (int i = 0; i < result.size(); i++) {
      SwiftSymbolResult<? extends SwiftSymbol> symbolResult = result.get(i);
      final SwiftSymbol symbol = symbolResult.getSymbol();
      // The third argument is true for symbols whose type is a function type, such as a method
      // returning an array.
      items[i] = SwiftCompletionUtil.createSwiftLookupElement(symbolResult, null, symbol.getSwiftType() instanceof SwiftFunctionType, SwiftTypePresentationKind.PRESENTABLE);
    }
    return items;
  }

  @Nullable
  private List<SwiftSymbolResult<? extends SwiftSymbol>> getResult(ExpressionContext context, boolean singleResult) {
    // Recomputes only when the template start offset changed since the previous call, or when
    // there is no context, so repeated result calls for one template reuse the list.
    if (isCalledFirstTime(context)) {
      myVariables = getVariables(context);
    }
    // Lookup requests take the cached list and reset both fields, so a later call at the same
    // template start recomputes instead of reusing this list.
    if (!singleResult) {
      List<SwiftSymbolResult<? extends SwiftSymbol>> lookupItems = myVariables;
      currentTemplateOffset = -1;
      myVariables = null;
      return lookupItems;
    }
    return myVariables;
  }

  private boolean isCalledFirstTime(ExpressionContext context) {
    if (context == null) {
      return true;
    }
    // Updates currentTemplateOffset as a side effect. Example: the first call at 40 sees -1,
    // returns true and stores 40; a second call at 40 returns false; a call at 90 returns true.
    int oldOffset = currentTemplateOffset;
    currentTemplateOffset = context.getTemplateStartOffset();
    return oldOffset == -1 || oldOffset != currentTemplateOffset;
  }

  @NotNull
  private static List<SwiftSymbolResult<? extends SwiftSymbol>> getVariables(ExpressionContext context) {
    Condition<SwiftSymbolResult<? extends SwiftSymbol>> sequenceTypeCondition = symbolResult -> {
      SwiftSymbol symbol = symbolResult.getSymbol();
      SwiftDeclarationKind declarationKind = symbol.getDeclarationKind();
      // Only declaration kinds that produce a value (per VALUE_RETURNING_KINDS) can qualify.
      if (!SwiftAbstractSymbolProcessor.VALUE_RETURNING_KINDS.contains(declarationKind)) {
        return false;
      }
      SwiftType type = symbol.getSwiftType();
      type = type != null ? type.resolveType() : null;
      // With no resolvable type, only local variables pass, and only by name. `items` and
      // `userList` pass while `count` does not; the "list" test ignores case but the "s" test does
      // not.
      if (type == null || type == SwiftType.UNKNOWN) {
        return declarationKind == SwiftDeclarationKind.localVariable &&
               (symbol.getName().endsWith("s") || symbol.getName().toLowerCase(Locale.getDefault()).endsWith("list"));
      }
      // Function-typed symbols are judged by their resolved return type, so a method returning
      // `[Int]` qualifies.
      if (type instanceof SwiftFunctionType) {
        type = ((SwiftFunctionType)type).getImage().resolveType();
      }
      return type instanceof SwiftDictionaryType || type instanceof SwiftArrayType;
    };
    // Candidates are gathered at the template's insertion place and filtered by the condition
    // above.
    final PsiElement place = OCTemplatesUtil.getInsertionPlace(context);
    final List<SwiftSymbolResult<? extends SwiftSymbol>> variablesVisibleAt =
      SwiftTemplateUtils.getVariablesVisibleAt(place, sequenceTypeCondition);
    return variablesVisibleAt;
  }
}
