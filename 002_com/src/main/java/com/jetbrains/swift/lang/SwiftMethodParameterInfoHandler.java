/*
 * Supplies parameter-info hints for Swift calls. findElementForParameterInfo finds the call around
 * the caret, resolves the callee to function types and stores one SwiftParameterInfo per candidate
 * as the items to show. showParameterInfo anchors the hint at the start of the argument list. On
 * each later update, findElementForUpdatingParameterInfo locates the list again, and
 * updateParameterInfo works out the current argument from the commas and lets every candidate
 * enable or disable itself. updateUI hands drawing to the candidate.
 */
package com.jetbrains.swift.lang;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.parameterInfo.CreateParameterInfoContext;
import com.intellij.lang.parameterInfo.ParameterInfoContext;
import com.intellij.lang.parameterInfo.ParameterInfoHandler;
import com.intellij.lang.parameterInfo.ParameterInfoUIContext;
import com.intellij.lang.parameterInfo.ParameterInfoUtils;
import com.intellij.lang.parameterInfo.UpdateParameterInfoContext;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftArgumentList;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftBuildingService;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftMethodParameterInfoHandler implements ParameterInfoHandler<SwiftArgumentList, SwiftParameterInfo> {

  @Override
  public boolean couldShowInLookup() { return false; }

  @Nullable
  @Override
  public Object[] getParametersForLookup(LookupElement item, ParameterInfoContext context) {
    throw null;
  }

  @Override
  public boolean tracksParameterIndex() { return false; }

  @Override
  @Nullable
  public Object[] getParametersForDocumentation(SwiftParameterInfo p, ParameterInfoContext context) {
    throw null;
  }

  @Override
  @Nullable
  public SwiftArgumentList findElementForParameterInfo(@NotNull CreateParameterInfoContext context) {
    final SwiftCallExpression callExpression = findCallExpression(context.getFile(), context.getOffset(), context.getParameterListStart());
    if (callExpression == null) return null;
    List<SwiftParameterInfo> parameterInfos = ContainerUtil.newArrayList();
    // Each resolved symbol whose type is a function type gives one candidate, its type passed
    // through the result's substitutor with the invoked expression; symbols of other types are
    // skipped.
    List<? extends SwiftSymbolResult<? extends SwiftSymbol>> variants = callExpression.doMultiResolve(true);
    for (SwiftSymbolResult<? extends SwiftSymbol> result : variants) {
      SwiftSymbol symbol = result.getSymbol();
      final SwiftType swiftType = symbol.getSwiftType();
      if (swiftType instanceof SwiftFunctionType) {
        SwiftFunctionType functionType = (SwiftFunctionType)swiftType;
        functionType = result.getSubstitutor().substitute(functionType, callExpression.getInvokedExpression());
        parameterInfos.add(new SwiftParameterInfo(symbol, functionType, context.getFile(), callExpression));
      }
    }
    if (variants.isEmpty()) {
      // nothing resolved: fall back to the type of the invoked expression
      final SwiftExpression invokedExpression = callExpression.getInvokedExpression();
      final SwiftType swiftType = invokedExpression.getType();
      if (swiftType instanceof SwiftFunctionType) {
        parameterInfos.add(new SwiftParameterInfo(null, (SwiftFunctionType)swiftType, context.getFile(), callExpression));
      }
    }
    // With no function-typed candidate, null is returned and no hint is shown.
    if (parameterInfos.isEmpty()) return null;
    // These items come back from getObjectsToView in updateParameterInfo, which casts each one to
    // SwiftParameterInfo.
    context.setItemsToShow(ArrayUtil.toObjectArray(parameterInfos));
    return callExpression.getArgumentList();
  }

  @Nullable
  private static SwiftCallExpression findCallExpression(PsiFile file, int offset, int listStart) {
    // -1 means no list start is known, so both lookups use the caret offset.
    if (listStart == -1) listStart = offset;
    PsiElement atOffset = file.findElementAt(offset);
    PsiElement atListStart = file.findElementAt(listStart);
    if (atOffset == null || atListStart == null) return null;
    //noinspection ConstantConditions
    PsiElement argList = PsiTreeUtil.findCommonContext(atOffset, atListStart);
    if (argList == null) return null;
    while (argList != null) {
      // The call must begin strictly before the caret; with the caret at the very start of foo(x),
      // that call is passed over and an enclosing one is searched for.
      if (argList instanceof SwiftCallExpression && argList.getTextRange().getStartOffset() < offset) {
        return (SwiftCallExpression)argList;
      }
      argList = argList.getContext();
    }
    return null;
  }

  @Override
  public void showParameterInfo(@NotNull SwiftArgumentList element, @NotNull CreateParameterInfoContext context) {
    context.showHint(element, element.getTextRange().getStartOffset(), this);
  }

  @Override
  @Nullable
  public SwiftArgumentList findElementForUpdatingParameterInfo(@NotNull UpdateParameterInfoContext context) {
    SwiftCallExpression call = findCallExpression(context.getFile(), context.getOffset(), context.getParameterListStart());
    return call != null ? call.getArgumentList() : null;
  }

  @Override
  public void updateParameterInfo(@NotNull SwiftArgumentList parameterOwner, @NotNull UpdateParameterInfoContext context) {
    int offset = context.getEditor().getCaretModel().getOffset();
    // Once the caret leaves the argument list's text range, the hint is closed.
    if (!parameterOwner.getTextRange().contains(offset)) {
      context.removeHint();
      return;
    }

    // The current argument index is found by counting COMMA tokens in the list before the caret.
    int index = ParameterInfoUtils.getCurrentParameterIndex(parameterOwner.getNode(), offset, SwiftParserTypes.COMMA);
    SwiftTupleType argListType = SwiftBuildingService.buildArgumentListType(parameterOwner, -1, true);
    context.setCurrentParameter(index);

    Object[] candidates = context.getObjectsToView();
    // Each candidate gets its own position i along with the built argument-list type and the
    // current index, and decides from these whether it is enabled.
    for (int i = 0; i < candidates.length; i++) {
      SwiftParameterInfo descriptor = (SwiftParameterInfo)candidates[i];
      descriptor.updateEnabled(context, i, argListType, index);
    }
  }

  @Override
  @Nullable
  public String getParameterCloseChars() {return null;}

  @Override
  public void updateUI(SwiftParameterInfo p, @NotNull ParameterInfoUIContext context) {
    // All drawing of a candidate is done by SwiftParameterInfo itself.
    p.updateUI(context);
  }
}
