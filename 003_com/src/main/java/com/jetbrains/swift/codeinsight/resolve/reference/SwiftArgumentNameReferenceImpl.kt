/*
 * Resolves the name written on a call argument to the parameter symbol it targets. It collects
 * candidate parameter lists for the call and builds a tuple type of the actual arguments. For each
 * candidate, it maps arguments to parameters and takes the parameter that this argument's index
 * lands on. If any candidate gives a result, those results are reported. Otherwise the fallback
 * reports invalidated parameters whose external name equals the argument's text, so a mismatched
 * call still points somewhere.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftArgumentList
import com.jetbrains.swift.psi.SwiftArgumentName
import com.jetbrains.swift.psi.impl.types.sequence.SwiftTypeAssignabilityChecker
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.psi.types.sequence.SwiftTypeCheckerWithVariance
import com.jetbrains.swift.symbols.SwiftBuildingService
import com.jetbrains.swift.symbols.SwiftSymbol

class SwiftArgumentNameReferenceImpl(private val myPlace: SwiftArgumentName) : SwiftReference<SwiftSymbol> {
  @Deprecated("Deprecated in Java")
  override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftSymbol>): Boolean {
    PsiUtilCore.ensureValid(myPlace)
    val argument = myPlace.parent as? SwiftArgument ?: return true

    val variants =
      SwiftResolveUtil.getArgumentVariants(argument, !resultProcessor.checkTypes, false, -1)
    // With no candidate callee, nothing is reported and processing continues.
    if (variants.isEmpty()) return true

    val call = argument.call
    val buildingService = SwiftBuildingService.getInstance()
    // Prefers the arguments of the enclosing call. Without a call, it uses the surrounding
    // argument list. With neither, it reports nothing.
    val arguments = call?.let {
      buildingService.buildCallArguments(it, -1, false)
    } ?: (argument.parent as? SwiftArgumentList)?.let {
      buildingService.buildArgumentListType(it, -1, true)
    } ?: return true

    val index = argument.index

    // Each variant contributes at most one symbol; variants where the argument maps to no
    // parameter are dropped.
    val results = variants.mapNotNull {
      resolveLabel(it, resultProcessor.checkTypes, arguments, index)
    }

    if (results.isNotEmpty()) {
      return resultProcessor.process(results)
    }

    // Fallback used only when no variant could map the arguments: matches purely by external name
    // and marks every hit invalid.
    val invalidResults = variants.asSequence().flatMap(this::resolveVariantInvalid).toList()
    return resultProcessor.process(invalidResults)
  }

  private fun resolveVariantInvalid(variant: SwiftSequencedType<*>): Sequence<SwiftSymbolResult<out SwiftSymbol>> {
    return variant.items.asSequence().filter {
      it.externalName == text
    }.mapNotNull {
      it.resolveResult.asSymbolResult()?.invalidate()
    }
  }

  /**
   * getParameter returns the parameter index this argument was assigned to, or -1 if it was left
   * unmapped. For example, argument 1 mapped to parameter 2 yields variant[2]. The result stays
   * valid only when type checking is requested and that parameter's mapping is valid; otherwise it
   * is returned invalidated.
   */
  private fun resolveLabel(variant: SwiftSequencedType<*>, validVariant: Boolean,
                                   arguments: SwiftTupleType,
                                   myIndex: Int): SwiftSymbolResult<out SwiftSymbol>? {
    val context = SwiftContext.of(myPlace)
    val typeChecker = SwiftTypeAssignabilityChecker(context)

    val mapping = variant.mapTupleArguments(arguments, context, typeChecker as SwiftTypeCheckerWithVariance<Any>, true, true) ?: return null
    val parameterInd = mapping.getParameter(myIndex)
    if (parameterInd == -1) return null
    val parameter = variant[parameterInd]
    var symbolResult = parameter.resolveResult.asSymbolResult() ?: return null
    if (validVariant && mapping.getMapping(parameterInd).isValid) {
      return symbolResult
    }
    return symbolResult.invalidate()
  }

  override fun getProject(): Project {
    return myPlace.project
  }

  override fun getAccessControlContext(): SwiftAccessControlContext = SwiftAccessControlContext.GLOBAL_CONTEXT

  override fun getContext(): PsiElement = myPlace

  override fun getText(): String = myPlace.nameElement!!.text
}
