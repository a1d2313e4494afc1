/*
 * Expands a callable Swift symbol into variants whose declared function type leaves out chosen
 * optional parameters, and passes each variant to a Processor. generateSymbolsForDefaultParams
 * picks the strategy from the number of optional parameters, and the helpers build the lists of
 * parameters to keep. generateAndProcess turns each list into a copied symbol through
 * generateSymbol and substituteType and wraps it in a delegating result. Processing stops as soon
 * as the processor returns false, and that false is passed back to the caller.
 */
@file:JvmName("SwiftDefaultParameterUtils")

package com.jetbrains.swift.completion

import com.intellij.psi.PsiElement
import com.intellij.util.Processor
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.AbstractDelegatingSymbolResult
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType.ParameterItem
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.impl.SwiftEnumCaseWithAppliedDefaultsSymbol
import com.jetbrains.swift.symbols.impl.SwiftFunctionWithAppliedDefaultsSymbol
import com.jetbrains.swift.symbols.impl.SwiftInitializerWithAppliedDefaultsSymbol
import com.jetbrains.swift.symbols.impl.SwiftSubscriptWithAppliedDefaultsSymbol

/**
 * Generates, for a callable symbol, variants in which different sets of optional (defaulted) parameters are dropped,
 * so that each of these signatures can be offered separately.
 * All combinations are generated only when there are at most three optional parameters.
 */
fun generateSymbolsForDefaultParams(symbolResult: SwiftSymbolResult<out SwiftSymbol>,
                                    processor: Processor<SwiftSymbolResult<out SwiftSymbol>>): Boolean {
	// A symbol whose declared type is not a function type is passed on unchanged.
	val type = symbolResult.symbol.getSwiftDeclaredType() as? SwiftFunctionType
			   ?: return processor.process(symbolResult)
	val parameterItems = type.domain.items
	val optionalParamsCount = parameterItems.count { item -> item.isOptional }
	if (optionalParamsCount == 0) {
		return processor.process(symbolResult)
	}
	// In this branch even the variant with every parameter is a generated symbol, while the other
	// branch passes the original result for it. With k optionals this branch gives 2^k variants,
	// at most 8, and the other gives k + 2.
	if (optionalParamsCount <= 3) {
		// Few optional params: generate all combinations.
		return processWithAndWithoutLastParameter(symbolResult, parameterItems, parameterItems.size, processor)
	} else {
		// Too many optional params for all combinations, so only these cases:
		// 1. With all optionals.
		// 2. Without any optionals.
		// 3. Each singular optional (without other optionals).
		return processor.process(symbolResult)
		       && processWithoutOptionals(symbolResult, parameterItems, processor)
		       && processWithIndividualOptionals(symbolResult, parameterItems, processor)
	}
}

/**
 * Required parameters keep their original order; for example, [a, b?, c] becomes [a, c].
 */
fun processWithoutOptionals(result: SwiftSymbolResult<out SwiftSymbol>,
							items: List<ParameterItem>,
							processor: Processor<SwiftSymbolResult<out SwiftSymbol>>): Boolean {
	val nonOptionalItems = items.filter { item -> !item.isOptional }
	return generateAndProcess(result, nonOptionalItems, processor)
}

fun processWithIndividualOptionals(result: SwiftSymbolResult<out SwiftSymbol>,
								   items: List<ParameterItem>,
								   processor: Processor<SwiftSymbolResult<out SwiftSymbol>>): Boolean {
	for ((thisIndex, thisItem) in items.withIndex()) {
		if (thisItem.isOptional) {
			// Drops every optional parameter except the current one; for [a, b?, c?] this gives
			// [a, b?] and then [a, c?].
			val newItems = items.filterIndexed { i, item -> !(item.isOptional && i != thisIndex) }
			val shouldContinue = generateAndProcess(result, newItems, processor)
			if (!shouldContinue) {
				return false
			}
		}
	}
	return true
}

/**
 * Recursively splits on the last optional parameter among the first size items. Tracing [a, b?,
 * c?] with size 3 processes [a, b?, c?], [a, c?], [a, b?] and [a], in that order.
 */
private fun processWithAndWithoutLastParameter(result: SwiftSymbolResult<out SwiftSymbol>,
											   items: List<ParameterItem>,
											   size: Int,
											   processor: Processor<SwiftSymbolResult<out SwiftSymbol>>): Boolean {
	// Searching only below size means each level handles only the optionals to the left of those
	// already decided. Removing index i leaves all earlier indices unchanged, so i stays a valid
	// bound in both branches.
	val i = items.subList(0, size).indexOfLast { item -> item.isOptional }
	if (i == -1) {
		// no optionals
		return generateAndProcess(result, items, processor)
	}
	// include i-th optional.
	var shouldContinue = processWithAndWithoutLastParameter(result, items, i, processor)
	if (!shouldContinue) {
		return false
	}
	// exclude i-th optional.
	val itemsWithoutOptional = items.toMutableList().also { mutableList -> mutableList.removeAt(i) }
	shouldContinue = processWithAndWithoutLastParameter(result, itemsWithoutOptional, i, processor)
	if (!shouldContinue) {
		return false
	}
	return true
}

private fun generateAndProcess(result: SwiftSymbolResult<out SwiftSymbol>,
							   items: List<ParameterItem>,
							   processor: Processor<SwiftSymbolResult<out SwiftSymbol>>): Boolean {
	val symbol: SwiftSymbol = generateSymbol(result.symbol, items)
	// The delegating result keeps everything from the original result except the symbol and its
	// element, which both refer to the generated variant.
	val substitutedResult = object : AbstractDelegatingSymbolResult<SwiftSymbol>(result) {
		override fun getSymbol(): SwiftSymbol {
			return symbol
		}

		override fun getElement(): PsiElement {
			// The element is a virtual PSI element created for the generated symbol.
			return SwiftPsiUtil.getVirtualPsiElement(symbol, symbol.project)
		}
	}
	return processor.process(substitutedResult)
}

/**
 * Each branch wraps the original symbol and sets the reduced function type; the enum case variant
 * does not copy generic parameters. Any other symbol kind throws IllegalStateException.
 */
private fun generateSymbol(symbol: SwiftSymbol, items: List<ParameterItem>): SwiftSymbol =
	when (symbol) {
		is SwiftInitializerSymbol -> {
			SwiftInitializerWithAppliedDefaultsSymbol(symbol).also {
				it.setGenerics(symbol.genericParametersInfo)
				it.setDeclaredType(substituteType(symbol, items))
			}
		}
		is SwiftFunctionSymbol -> {
			SwiftFunctionWithAppliedDefaultsSymbol(symbol).also {
				it.setGenerics(symbol.genericParametersInfo)
				it.setDeclaredType(substituteType(symbol, items))
			}
		}
		is SwiftSubscriptSymbol -> {
			SwiftSubscriptWithAppliedDefaultsSymbol(symbol).also {
				it.setGenerics(symbol.genericParametersInfo)
				it.setDeclaredType(substituteType(symbol, items))
			}
		}
		is SwiftEnumCaseSymbol -> {
			SwiftEnumCaseWithAppliedDefaultsSymbol(symbol).also {
				it.setDeclaredType(substituteType(symbol, items))
			}
		}
		else -> error("Default arguments for ${symbol.javaClass.simpleName} not handled")
	}

private fun substituteType(symbol: SwiftSymbol, items: List<ParameterItem>): SwiftFunctionType {
	val factory = SwiftTypeFactory.getInstance()
	// On the generateSymbolsForDefaultParams path the cast holds, because a function type was
	// already required there. Only the domain is replaced, with the kept items, and the original
	// image is passed on.
	val originalType = symbol.swiftDeclaredType as SwiftFunctionType
	return originalType.substitute(factory.createDomainTypeOfItems(items), originalType.image)
}
