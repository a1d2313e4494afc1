/*
 * Builds the Objective-C view of a Swift callable whose signature is being changed: its selector
 * parts, its return type and, for subscripts, a matching setter. `create` sends single-parameter
 * subscripts to `createSubscript`. It returns null for any other subscript and builds selectors
 * for everything else. Selector building walks the new parameters in order and inserts an
 * NSError** slot for throwing callables. Where the symbol has a renamed @objc attribute,
 * `getObjcInfo` supplies the old base name and selector parts, which are reused through each
 * parameter's old index.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.lang.types.OCPointerType
import com.jetbrains.cidr.lang.types.OCReferenceType
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.cidr.lang.types.OCUnknownType
import com.jetbrains.cidr.lang.types.OCVoidType
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbolAttributeObjc
import com.jetbrains.swift.symbols.ocswift.OCSwiftSymbolBuilder
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcTypeConverter

/**
 * `setterInfo` is non-null only for the getter built by `createSubscript`.
 */
class OCSwiftChangeInfo(val selectors: List<OCSwiftSelectorInfo>,
                        val returnType: OCType,
                        val setterInfo: OCSwiftChangeInfo?) {
  companion object {
    fun create(symbol: SwiftCallableSymbol, changeInfo: SwiftChangeInfo): OCSwiftChangeInfo? {
      if (symbol is SwiftSubscriptSymbol) {
        // Only a one-parameter subscript maps to the object-subscript selectors, so any other
        // arity yields null.
        return if (changeInfo.methodInfo.parameters.size == 1) {
          createSubscript(changeInfo)
        }
        else {
          null
        }
      }
      val selectors = createSelectors(symbol, changeInfo)
      val returnType = createReturnType(changeInfo)
      return OCSwiftChangeInfo(selectors, returnType, null)
    }

    private fun createSubscript(changeInfo: SwiftChangeInfo): OCSwiftChangeInfo {
      val returnType = createReturnType(changeInfo)

      val parameter = changeInfo.methodInfo.parameters.first()

      val parameterType = OCSwiftSymbolBuilder.buildObjcType(parameter.type, changeInfo.callable.project)
      // An integer key type selects indexed subscripting; any other key type selects keyed
      // subscripting.
      val selectorSuffix = if (SwiftObjcTypeConverter.isIntegerCTypeMirror(parameter.type.presentableText)) {
        "atIndexedSubscript:"
      }
      else {
        "forKeyedSubscript:"
      }
      // With an Int key this gives "objectAtIndexedSubscript:", because capitalize only uppercases
      // the leading "a".
      val getterSelectors = listOf(OCSwiftSelectorInfo("object${selectorSuffix.capitalize()}", parameter.localName, 0, parameterType))
      // The setter takes the new value first, typed as the getter's return type, and then the key.
      val setterSelectors = listOf(
        OCSwiftSelectorInfo("setObject:", "object", 0, returnType),
        OCSwiftSelectorInfo(selectorSuffix, parameter.localName, 1, parameterType)
      )
      val setterInfo = OCSwiftChangeInfo(setterSelectors, OCVoidType.instance(), null)
      return OCSwiftChangeInfo(getterSelectors, returnType, setterInfo)
    }

    private fun createReturnType(changeInfo: SwiftChangeInfo): OCType {
      val returnType = OCSwiftSymbolBuilder.buildObjcType(changeInfo.methodInfo.returnType, changeInfo.callable.project)
      // For a throwing callable the Objective-C return type is adjusted for error reporting, and a
      // null result falls back to the unknown type.
      val adjustedType = if (changeInfo.methodInfo.throwKind != SwiftCallableSymbol.ThrowKind.NONE) {
        OCSwiftSymbolBuilder.adjustErrorReturnType(returnType)
      }
      else {
        returnType
      }
      return adjustedType ?: OCUnknownType.INSTANCE
    }

    private fun createSelectors(swiftSymbol: SwiftCallableSymbol, changeInfo: SwiftChangeInfo): MutableList<OCSwiftSelectorInfo> {
      val oldObjcInfo = getObjcInfo(swiftSymbol)
      // The renamed @objc info takes precedence, and otherwise the index is computed from the
      // symbol itself.
      val oldErrorIndex = oldObjcInfo?.errorIndex ?: OCSwiftSymbolBuilder.getErrorParameterIndex(swiftSymbol)

      val functionName = changeInfo.methodInfo.functionName
      val parameters = changeInfo.methodInfo.parameters
      val errorIndex = if (changeInfo.methodInfo.throwKind == SwiftCallableSymbol.ThrowKind.NONE) {
        null
      }
      else {
        OCSwiftSymbolBuilder.getErrorParameterIndex(parameters) { it.type }
      }

      val selectors = mutableListOf<OCSwiftSelectorInfo>()
      var i = 0
      var selectorIndex = 0
      // The error parameter is inserted at errorIndex among the regular parameters
      while (i < parameters.size || errorIndex != null && selectorIndex <= errorIndex) {
        val selector = if (selectorIndex == errorIndex) {
          val selector = when {
            // An error slot that is first in both the old and new signatures keeps the original
            // base name; otherwise a leading error slot appends "AndReturnError:".
            selectorIndex == 0 && oldErrorIndex == 0 && oldObjcInfo != null -> "${oldObjcInfo.originalBaseName}:"
            selectorIndex == 0 -> "${oldObjcInfo?.name ?: functionName}AndReturnError:"
            oldObjcInfo != null -> "${oldObjcInfo.selectors.getOrNull(oldErrorIndex ?: -1) ?: "error"}:"
            else -> "error:"
          }
          val selectorInfo = OCSwiftSelectorInfo(selector, "error", oldErrorIndex,
                                                 OCPointerType.to(OCReferenceType.fromText("NSError"), 2))
          selectorInfo
        }
        else {
          val parameter = parameters[i]
          val plainOldIndex = parameter.oldIndex
          // `parameter.oldIndex` counts only regular parameters, so it is shifted past the old
          // error slot; with oldErrorIndex 1, old index 1 becomes 2.
          val oldIndex = if (oldErrorIndex != null && plainOldIndex >= oldErrorIndex) plainOldIndex + 1 else plainOldIndex
          val parameterName = parameter.externalName
          val selectorName = when {
            // A parameter that stays first keeps the original base name as its selector part.
            selectorIndex == 0 && oldIndex == 0 && oldObjcInfo != null -> "${oldObjcInfo.originalBaseName}:"
            else -> {
              val name = oldObjcInfo?.name ?: functionName
              OCSwiftSymbolBuilder.buildSelectorPartName(
                name,
                selectorIndex == 0,
                oldObjcInfo?.selectors?.getOrNull(oldIndex) ?: parameterName
              )
            }
          }
          val type = OCSwiftSymbolBuilder.buildObjcType(parameter.type, changeInfo.callable.project) ?: OCUnknownType.INSTANCE
          i++
          OCSwiftSelectorInfo(selectorName, parameter.localName, oldIndex, type)
        }
        selectors.add(selector)
        selectorIndex++
      }
      // With no parameters and no error slot, a single colon-less selector with the bare name is
      // added.
      if (selectorIndex == 0) {
        val name = oldObjcInfo?.name ?: functionName
        selectors.add(OCSwiftSelectorInfo(name, "", null, null))
      }
      return selectors
    }

    /**
     * `name` is the base name cut before "With…", and `selectors` holds the signature with its
     * first part replaced.
     */
    private class ObjcInfo(@NlsSafe val name: String,
                           @NlsSafe val selectors: List<String>,
                           @NlsSafe val originalBaseName: String,
                           val errorIndex: Int?)

    private fun getObjcInfo(symbol: SwiftCallableSymbol): ObjcInfo? {
      val objc = symbol.getSwiftAttribute(SwiftAttributesInfo.OBJC) as SwiftSymbolAttributeObjc? ?: return null
      if (!objc.isRenamed) return null
      val originalBaseName = objc.objcSignature.firstOrNull() ?: return null
      val errorIndex = OCSwiftSymbolBuilder.getErrorParameterIndex(symbol)
      /**
       * A leading error slot on a base name ending in "AndReturnError" has that suffix stripped,
       * and "error" becomes its first selector.
       */
      val (name, firstSelector) = if (errorIndex != 0 || !originalBaseName.endsWith("AndReturnError")) {
        var name = objc.objcSignature[0]
        var firstSelector = ""

        // Cut the base name at each "With" followed by an uppercase letter; the leftmost one wins
        var i = name.lastIndex
        // Trace for "loadWithName": "With" is found at 4 and is followed by 'N', giving name
        // "load" and first selector "name". The next search returns -1, which ends the loop.
        while (i > 0) {
          val index = name.lastIndexOf("With", i)
          if (index > 0 && name.getOrNull(index + 4)?.isUpperCase() == true) {
            firstSelector = name.substring(index + 4).decapitalize()
            name = name.substring(0, index)
          }
          i = index - 1
        }
        name to firstSelector
      }
      else {
        originalBaseName.removeSuffix("AndReturnError") to "error"
      }
      /**
       * Only the first signature part changes; later parts are kept as declared.
       */
      val actualSelectors = objc.objcSignature.mapIndexed { i, s -> if (i == 0) firstSelector else s }
      return ObjcInfo(name, actualSelectors, originalBaseName, errorIndex)
    }
  }
}
