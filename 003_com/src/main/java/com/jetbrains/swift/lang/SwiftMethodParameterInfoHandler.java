/*
 * Supplies parameter hints for Swift calls in the editor. On creation, it finds the innermost call
 * around the caret and resolves it to its candidate symbols. Each candidate whose type is, or
 * resolves to, a function type becomes a SwiftParameterInfo, and the call's argument list becomes
 * the hint owner. On each update, the handler finds that argument list again and computes the
 * argument index from commas. It then asks every candidate to re-evaluate its enabled state
 * against the argument at that index.
 */
package com.jetbrains.swift.lang;

import com.intellij.lang.parameterInfo.CreateParameterInfoContext;
import com.intellij.lang.parameterInfo.ParameterInfoHandler;
import com.intellij.lang.parameterInfo.ParameterInfoUIContext;
import com.intellij.lang.parameterInfo.ParameterInfoUtils;
import com.intellij.lang.parameterInfo.UpdateParameterInfoContext;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftArgumentList;
import com.jetbrains.swift.psi.SwiftArgumentListItem;
import com.jetbrains.swift.psi.SwiftCall;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftMethodParameterInfoHandler implements ParameterInfoHandler<SwiftArgumentList, SwiftParameterInfo> {
  @Override
  @Nullable
  public SwiftArgumentList findElementForParameterInfo(@NotNull CreateParameterInfoContext context) {
    // A parameter list start of -1 is handled inside findCall, so both creation and update can
    // pass the context values unchanged.
    SwiftCall<?> call = findCall(context.getFile(), context.getOffset(), context.getParameterListStart());
    if (call == null) return null;

    final List<SwiftParameterInfo> paramInfos = new ArrayList<>();
    // Every resolved candidate is a possible overload; each yields at most one hint item.
    List<? extends SwiftSymbolResult<? extends SwiftSymbol>> result = call.doMultiResolve(false, 0, false);
    SwiftExpression calledExpression = call.getInvokedExpression();
    // Argument labels exist only on reference expressions; for any other callee, names stay null
    // when passed to prepareType.
    List<String> names = calledExpression instanceof SwiftReferenceExpression ? ((SwiftReferenceExpression)calledExpression).getLabelNames() : null;

    for (SwiftSymbolResult<? extends SwiftSymbol> e : result) {
      SwiftSymbol function = e.getSymbol();
      SwiftType symbolType = SwiftTypeUtil.prepareType(e, names, true, calledExpression);
      if (symbolType == null) {
        continue;
      }
      // A candidate whose prepared type is not yet a function type gets one more resolveType
      // attempt; if it still is not a function type, it is silently dropped.
      if (!(symbolType instanceof SwiftFunctionType)) {
        symbolType = symbolType.resolveType();
      }
      if (symbolType instanceof SwiftFunctionType) {
        paramInfos.add(new SwiftParameterInfo(function, (SwiftFunctionType)symbolType, context.getFile(), call));
      }
    }

    // Nothing resolved: fall back to the invoked expression's own function type.
    if (result.isEmpty() && calledExpression != null) {
      SwiftType symbolType = calledExpression.getType();
      if (symbolType instanceof SwiftFunctionType) {
        paramInfos.add(new SwiftParameterInfo(null, (SwiftFunctionType)symbolType, context.getFile(), call));
      }
    }

    // Returning null when no candidate survived means no hint is shown at all.
    if (!paramInfos.isEmpty()) {
      context.setItemsToShow(ArrayUtil.toObjectArray(paramInfos));
      return call.getArgumentList();
    }
    return null;
  }

  @Nullable
  private static SwiftCall<?> findCall(@NotNull final PsiFile file, int callOffset, int parameterListStart) {
    // Without a known list start, both lookups use the caret offset, so the common context is
    // simply the element at the caret.
    if (parameterListStart == -1) {
      parameterListStart = callOffset;
    }

    PsiElement call = file.findElementAt(callOffset);
    PsiElement start = file.findElementAt(parameterListStart);
    if (call == null || start == null) return null;

    PsiElement containingElement = PsiTreeUtil.findCommonContext(call, start);
    if (containingElement == null) return null;
    // Walks outward, so in f(g(x)) with the caret inside g's parentheses, g's call is returned
    // before f's.
    while (containingElement != null) {
      // The strict less-than rejects a call that begins exactly at the caret, so a caret before a
      // call's first character matches an enclosing call instead.
      if (containingElement instanceof SwiftCall && containingElement.getTextRange().getStartOffset() < callOffset) {
        return (SwiftCall<?>)containingElement;
      }
      containingElement = containingElement.getContext();
    }
    return null;
  }

  @Override
  public void showParameterInfo(@NotNull SwiftArgumentList element, @NotNull CreateParameterInfoContext context) {
    // show the hint at the argument list's start offset
    context.showHint(element, element.getTextRange().getStartOffset(), this);
  }

  @Override
  @Nullable
  public SwiftArgumentList findElementForUpdatingParameterInfo(@NotNull UpdateParameterInfoContext context) {
    SwiftCall<?> call = findCall(context.getFile(), context.getOffset(), context.getParameterListStart());
    // return SwiftArgumentList as parameterOwner
    return call != null ? call.getArgumentList() : null;
  }

  @Override
  public void updateParameterInfo(@NotNull final SwiftArgumentList parameterOwner, @NotNull UpdateParameterInfoContext context) {
    // update current parameter index
    final int offset = context.getEditor().getCaretModel().getOffset();
    // Moving the caret outside the argument list's text range closes the hint rather than updating
    // it.
    if (!parameterOwner.getTextRange().contains(offset)) {
      context.removeHint();
      return;
    }
    // The index is derived from the commas before the caret, so 'f(a, b|' gives index 1.
    int index = ParameterInfoUtils.getCurrentParameterIndex(parameterOwner.getNode(), offset, SwiftParserTypes.COMMA);
    context.setCurrentParameter(index);

    // update enable status of each SwiftParameterInfo
    final Object[] candidates = context.getObjectsToView();
    for (int i = 0; i < candidates.length; i++) {
      SwiftParameterInfo info = (SwiftParameterInfo)candidates[i];
      final List<SwiftArgumentListItem> fargument = parameterOwner.getArgumentList(); //actual arguments
      // Three cases: with no arguments, index 0 is passed. When the index is past the last written
      // argument, as in 'f(a, |' (index 1, one item), the bare index is passed. Otherwise the
      // argument item itself is passed.
      if (fargument.isEmpty()) {
        // no arguments yet
        info.updateEnabled(context, i, 0);
      }
      else if (index >= fargument.size()) {
        info.updateEnabled(context, i, index);
      }
      else {
        info.updateEnabled(context, i, fargument.get(index));
      }
    }
  }

  @Override
  public void updateUI(SwiftParameterInfo info, @NotNull ParameterInfoUIContext context) {
    // Rendering is left entirely to the candidate, which knows its own function type.
    info.updateUI(context);
  }
}
