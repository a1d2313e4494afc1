/*
 * Supplies the Swift live-template macro collectSequences, which proposes visible values whose
 * type resolves to an array or dictionary. Both calculateResult and calculateLookupItems go
 * through getResult, which builds the candidate list once per template start offset and caches it
 * in myVariables. calculateResult takes the first candidate and leaves the cache in place.
 * calculateLookupItems returns the whole list and then clears the cache and the stored offset, so
 * the next request builds the list again.
 */
package com.jetbrains.swift.editor.liveTemplates;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TemplateContextType;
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
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftCollectSequencesVariableMacro extends Macro {
  /**
   * Template start offset of the last computation; -1 means nothing is cached, for example after
   * lookup items were handed out.
   */
  private int currentTemplateOffset = -1;
  /**
   * Candidates cached between calls for the same template start; null once calculateLookupItems
   * has consumed them.
   */
  private @Nullable List<SwiftSymbolResult<? extends SwiftSymbol>> myVariables;

  @Override
  public String getName() {
    return "collectSequences";
  }

  @Override
  public boolean isAcceptableInContext(final TemplateContextType context) {
    return context instanceof SwiftLanguageContext;
  }

  @Override
  public @NotNull String getDefaultValue() {
    return "sequence";
  }

  @Override
  public @Nullable Result calculateResult(final Expression @NotNull [] params, final ExpressionContext context) {
    // The macro takes no arguments, so any parameter makes it produce nothing.
    if (params.length > 0) return null;

    final List<SwiftSymbolResult<? extends SwiftSymbol>> variables = getResult(context, true);
    // The first visible candidate becomes the default value, wrapped so that it renders as a name
    // or a call.
    return variables == null || variables.size() == 0 ? null : new SwiftPsiElementResult(variables.get(0).getSymbol());
  }

  @Override
  public LookupElement @Nullable [] calculateLookupItems(final Expression @NotNull [] params, final ExpressionContext context) {
    if (params.length > 0) return null;

    final List<SwiftSymbolResult<? extends SwiftSymbol>> result = getResult(context, false);
    if (result == null || result.size() < 1) {
      return null;
    }
    final LookupElement[] items = new LookupElement[result.size()];
    for (int i = 0; i < result.size(); i++) {
      final SwiftSymbolResult<? extends SwiftSymbol> symbolResult = result.get(i);
      final SwiftSymbol symbol = symbolResult.getSymbol();
      // Function-typed symbols are offered as calls, so the lookup element is built with the call
      // flag set.
      final boolean isCall = symbol.getSwiftType() instanceof SwiftFunctionType;
      items[i] = SwiftCompletionUtil.createSwiftLookupElement(symbolResult, null, isCall);
    }
    return items;
  }

  private @Nullable List<SwiftSymbolResult<? extends SwiftSymbol>> getResult(final ExpressionContext context, final boolean singleResult) {
    if (isCalledFirstTime(context)) {
      myVariables = getVariables(context);
    }

    if (!singleResult) {
      final List<SwiftSymbolResult<? extends SwiftSymbol>> lookupItems = myVariables;
      // Resetting the offset makes the next request, even at the same template start, rebuild the
      // list.
      currentTemplateOffset = -1;
      myVariables = null;
      return lookupItems;
    }
    else {
      return myVariables;
    }
  }

  private boolean isCalledFirstTime(final ExpressionContext context) {
    // Without a context no offset can be compared, so the list is recomputed and the stored offset
    // is left unchanged.
    if (context == null) {
      return true;
    }
    final int oldOffset = currentTemplateOffset;
    currentTemplateOffset = context.getTemplateStartOffset();
    // For example, a first call at start offset 120 sees -1 and computes, while a second call at
    // 120 finds the same offset and reuses the cache.
    return oldOffset == -1 || oldOffset != currentTemplateOffset;
  }

  private static @NotNull List<SwiftSymbolResult<? extends SwiftSymbol>> getVariables(final ExpressionContext context) {
    PsiElement place = OCTemplatesUtil.getInsertionPlace(context);

    List<SwiftSymbolResult<? extends SwiftSymbol>> variablesVisibleAt = SwiftTemplateUtils.getVariablesVisibleAt(place, symbolResult -> {
      SwiftSymbol symbol = symbolResult.getSymbol();
      final SwiftDeclarationKind declarationKind = symbol.getDeclarationKind();
      // Only declaration kinds in VALUE_RETURNING_KINDS qualify; other declarations are rejected
      // before any type check.
      if (!SwiftAbstractSymbolProcessor.VALUE_RETURNING_KINDS.contains(declarationKind)) {
        return false;
      }

      SwiftType swiftType = symbol.getSwiftType();
      swiftType = swiftType != null ? swiftType.resolveType() : null;

      // When the type cannot be resolved, a naming guess applies, and only to local variables: a
      // name such as items or userList is accepted, and one such as count is not.
      if (swiftType == null || swiftType == SwiftType.UNKNOWN) {
        return declarationKind == SwiftDeclarationKind.localVariable &&
               (symbol.getName().endsWith("s") ||
                symbol.getName().toLowerCase(Locale.getDefault()).endsWith("list"));
      }

      // For function-typed symbols, the type returned by getImage is resolved and tested in place
      // of the function type itself.
      if (swiftType instanceof SwiftFunctionType) {
        swiftType = ((SwiftFunctionType)swiftType).getImage().resolveType();
      }

      return swiftType instanceof SwiftDictionaryType || swiftType instanceof SwiftArrayType;
    });
    return variablesVisibleAt;
  }
}
