/*
 * Resolves an argument label in a call to the matching parameter symbols of the candidate callees.
 * The argument list is built into a tuple type once. That tuple is then mapped onto each candidate
 * signature. The parameter that receives this argument becomes a result, marked valid or invalid
 * by its mapping. All results go to the processor in one batch.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResultImpl;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftArgumentList;
import com.jetbrains.swift.psi.SwiftArgumentName;
import com.jetbrains.swift.psi.SwiftCall;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.impl.types.sequence.SwiftTypeAssignabilityChecker;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.SwiftBuildingService;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftArgumentNameReferenceImpl extends SwiftReferenceBase<SwiftSymbol> {
  private SwiftArgumentName myPlace;
  private SwiftArgument myArgument;

  public SwiftArgumentNameReferenceImpl(@NotNull final String name, @NotNull SwiftArgumentName place) {
    // Passes an empty dependency list.
    super(name, Collections.emptyList());
    myPlace = place;
    // The label's parent must be a SwiftArgument, or this cast throws.
    myArgument = (SwiftArgument)myPlace.getParent();
    assert myArgument != null;
  }

  @Override
  public boolean multiResolve(@Nullable String name, boolean incompleteCode, @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor) {
    SwiftExpression expression = myArgument.getExpression();
    // The early exits return true without calling the processor, so the label resolves to nothing.
    if (expression == null) return true;

    PsiElement argumentList = myArgument.getParent();
    if (!(argumentList instanceof SwiftArgumentList)) return true;

    List<SwiftSequencedType> variants = SwiftResolveUtil.getCalledFunctionVariants(myArgument, false);
    if (variants.isEmpty()) return true;

    // Built once and reused for every candidate.
    SwiftTupleType arguments = buildArguments((SwiftArgumentList) argumentList);
    int myIndex = myArgument.getIndex();

    List<SwiftSymbolResult<SwiftSymbol>> results = ContainerUtil.newArrayList();
    for (SwiftSequencedType variant : variants) {
      // A fresh checker anchored at the label is used for each candidate.
      SwiftTypeAssignabilityChecker checker = new SwiftTypeAssignabilityChecker(myPlace);
      SwiftCallArgumentMap<?> map = variant.mapTupleArguments(arguments, myArgument, checker, true, true);
      // A null map means this candidate cannot take these arguments, so it is skipped.
      if (map == null) continue;

      int parameterIndex = map.getParameter(myIndex);
      // -1 means no parameter received this argument in this candidate.
      if (parameterIndex == -1) continue;

      SwiftSequencedType.Item parameter = variant.get(parameterIndex);
      // Invalid mappings still produce a result, carrying valid = false.
      boolean valid = map.getMapping(parameterIndex).isValid();

      SwiftSymbolResult<? extends SwiftSymbol> result = parameter.getSymbolResult();
      if (result.getSymbol() == null) continue;

      SwiftSymbolResult<SwiftSymbol> symbolResult = new SwiftSymbolResultImpl<>(result.getSymbol(), result.getSubstitutor(), valid);
      results.add(symbolResult);
    }
    // The processor is called even when results is empty.
    return resultProcessor.process(results);
  }

  @NotNull
  private static SwiftTupleType buildArguments(@NotNull SwiftArgumentList argumentList) {
    PsiElement argumentListParent = argumentList.getParent();
    // Call sites use the call-specific builder; other argument lists are typed directly.
    if (argumentListParent instanceof SwiftCall) {
      return SwiftBuildingService.buildCallArguments((SwiftCall)argumentListParent, -1, false);
    }
    return SwiftBuildingService.buildArgumentListType(argumentList, -1, true);
  }

  @Override
  public Project getProject() {
    return myPlace.getProject();
  }

  @NotNull
  @Override
  public SwiftAccessControlContext getAccessControlContext() {
    // The same global context is returned for every label.
    return SwiftAccessControlContext.GLOBAL_CONTEXT;
  }

  @Nullable
  @Override
  public PsiElement getContext() {
    return myPlace;
  }
}
