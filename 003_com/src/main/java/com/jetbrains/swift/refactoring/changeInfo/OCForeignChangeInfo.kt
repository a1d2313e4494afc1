/*
 * Builds the Objective-C view of a Swift callable after a signature change. That view is a list of
 * selector parts, a return type and, for subscripts, a separate setter description. create picks
 * the path by symbol kind. One-parameter subscripts get fixed subscript selectors, while other
 * callables go through createSelectors, which reads the old Objective-C name through getObjcInfo
 * and rebuilds each part from the new parameter list. Throwing non-async methods get an NSError**
 * part at the error index, and async methods get a trailing completion handler and a void return.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.lang.types.OCPointerType
import com.jetbrains.cidr.lang.types.OCReferenceType
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.cidr.lang.types.OCUnknownType
import com.jetbrains.cidr.lang.types.OCVoidType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.ocswift.OCSwiftBuildingService
import com.jetbrains.swift.symbols.ocswift.OCSwiftObjcNameInfo
import com.jetbrains.swift.symbols.ocswift.OCSwiftObjcNameManager
import com.jetbrains.swift.symbols.ocswift.SwiftMethodObjcName
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcTypeConverter

/**
 * Only createSubscript fills setterInfo; the non-subscript path passes null.
 */
class OCForeignChangeInfo(val selectors: List<OCForeignSelectorInfo>,
                          val returnType: OCType,
                          val setterInfo: OCForeignChangeInfo?) {
  companion object {
    fun create(symbol: SwiftCallableSymbol, changeInfo: SwiftChangeInfo): OCForeignChangeInfo? {
      // A subscript with zero or several parameters yields null.
      return if (symbol is SwiftSubscriptSymbol) if (changeInfo.methodInfo.parameters.size == 1) createSubscript(changeInfo) else null
      else OCForeignChangeInfo(createSelectors(symbol, changeInfo), createReturnType(changeInfo), null)
    }

    private fun createSubscript(changeInfo: SwiftChangeInfo): OCForeignChangeInfo {
      val returnType = createReturnType(changeInfo)
      val parameter = changeInfo.methodInfo.parameters.first()
      val parameterType = OCSwiftBuildingService.getInstance().buildObjcType(parameter.type, changeInfo.callable.project)
      // An integer C-mirrored key such as Int gives objectAtIndexedSubscript:, and any other key
      // gives objectForKeyedSubscript:, since capitalize only raises the first letter of the
      // suffix.
      val selectorSuffix = if (SwiftObjcTypeConverter.isIntegerCTypeMirror(parameter.type.presentableText)) "atIndexedSubscript:" else "forKeyedSubscript:"
      val getterSelectors = listOf(OCForeignSelectorInfo("object" + selectorSuffix.capitalize(), parameter.localName, 0, parameterType))
      // The setter takes the value first, at old index 0, and then the key, at old index 1.
      val setterSelectors = listOf(OCForeignSelectorInfo("setObject:", "object", 0, returnType),
                                   OCForeignSelectorInfo(selectorSuffix, parameter.localName, 1, parameterType))
      val setterInfo = OCForeignChangeInfo(setterSelectors, OCVoidType.instance(), null)
      return OCForeignChangeInfo(getterSelectors, returnType, setterInfo)
    }

    private fun createReturnType(changeInfo: SwiftChangeInfo): OCType {
      val buildingService = OCSwiftBuildingService.getInstance()
      val returnType = buildingService.buildObjcType(changeInfo.methodInfo.returnType, changeInfo.callable.project)
      return when {
        // Async is checked first, so an async throwing method still returns void. A null from
        // building or adjusting falls back to OCUnknownType.
        changeInfo.methodInfo.asyncThrowsKind.isAsync -> OCVoidType.instance()
        changeInfo.methodInfo.asyncThrowsKind.isThrowing -> buildingService.adjustErrorReturnType(returnType)
        else -> returnType
      } ?: OCUnknownType.INSTANCE
    }

    private fun createSelectors(swiftSymbol: SwiftCallableSymbol, changeInfo: SwiftChangeInfo): List<OCForeignSelectorInfo> {
      val project = changeInfo.callable.project
      val oldObjcInfo = getObjcInfo(swiftSymbol, project)
      val buildingService = OCSwiftBuildingService.getInstance();

      // The old error position comes from the inferred Objective-C name when one exists, otherwise
      // from the symbol itself.
      val oldErrorIndex = if (oldObjcInfo != null) oldObjcInfo.errorIndex else buildingService.getErrorParameterIndex(swiftSymbol)
      val functionName = changeInfo.methodInfo.functionName
      val parameters = changeInfo.methodInfo.parameters
      // Only throwing, non-async methods get an error slot; async errors go through the completion
      // handler instead.
      val errorIndex = if (changeInfo.methodInfo.asyncThrowsKind.isThrowing && !changeInfo.methodInfo.asyncThrowsKind.isAsync) {
        buildingService.getErrorParameterIndex(parameters) { p -> p.type }
      } else {
        null
      }

      val selectors = mutableListOf<OCForeignSelectorInfo>()
      var parameterIndex = 0
      var resultIndex = 0
      // Walk the Swift parameters, inserting the NSError** selector part at its index for throwing methods
      while (parameterIndex < parameters.size || (errorIndex != null && resultIndex <= errorIndex)) {
        when {
          errorIndex == null || resultIndex != errorIndex -> {
            val parameter = parameters[parameterIndex]
            // Worked example: with an old error index of 1, a parameter whose old index is 1
            // becomes 2, so it looks up the label after the old error part.
            val plainOldIndex = parameter.oldIndex
            // Old indices are shifted past the old error parameter
            val oldIndex = if (oldErrorIndex != null && plainOldIndex >= oldErrorIndex) plainOldIndex + 1 else plainOldIndex
            val selector = when {
              // The first part keeps the full original first selector part when it was also first
              // before.
              resultIndex == 0 && oldIndex == 0 && oldObjcInfo != null -> oldObjcInfo.originalBaseName + ":"
              else -> buildingService.buildSelectorPartName(oldObjcInfo?.name ?: functionName, resultIndex == 0,
                                                            oldObjcInfo?.selectors?.getOrNull(oldIndex) ?: parameter.externalName)
            }
            selectors.add(OCForeignSelectorInfo(selector, parameter.localName, oldIndex,
                                                buildingService.buildObjcType(parameter.type, changeInfo.callable.project) ?: OCUnknownType.INSTANCE))
            parameterIndex++
          }
          else -> {
                    val selector = when {
                      resultIndex == 0 && oldErrorIndex == 0 && oldObjcInfo != null -> oldObjcInfo.originalBaseName + ":"
                      // An error slot in first position is named from the base name plus
                      // AndReturnError.
                      resultIndex == 0 -> "${oldObjcInfo?.name ?: functionName}AndReturnError:"
                      // The old label at the old error position is reused, falling back to "error"
                      // when there is none.
                      oldObjcInfo != null -> "${oldObjcInfo.selectors.getOrNull(oldErrorIndex ?: -1) ?: "error"}:"
                      else -> "error:"
                    }
                    selectors.add(OCForeignSelectorInfo(selector, "error",
                                                        oldErrorIndex,
                                                        OCPointerType.to(OCReferenceType.fromText("NSError"), 2)))
                  }
        }
        // resultIndex counts every emitted part, including the error part, which is why it matches
        // errorIndex.
        resultIndex++
      }

      if (changeInfo.methodInfo.asyncThrowsKind.isAsync) {
        val completionHandlerType = buildingService.getCompletionHandlerType(changeInfo.methodInfo.asyncThrowsKind.isThrowing,
                                                                             changeInfo.methodInfo.returnType, changeInfo.callable.project)
        // The completion handler is appended after all other parts, and its name depends on
        // whether it is the first part.
        val selector = OCSwiftBuildingService.getCompletionHandlerSelectorName(oldObjcInfo?.name ?: functionName, resultIndex == 0)
        selectors.add(OCForeignSelectorInfo(selector, "completionHandler", resultIndex, completionHandlerType))
        resultIndex++
      }

      // With no parts at all, the selector is the bare name without a colon, with no old index and
      // no type.
      if (resultIndex == 0) {
        selectors.add(OCForeignSelectorInfo(oldObjcInfo?.name ?: functionName, "", null, null))
      }

      return selectors
    }

    private fun getObjcInfo(symbol: SwiftCallableSymbol, project: Project): ObjcInfo? {
      // Returns null when the inferred name is not a method name or has no selector parts.
      val info = OCSwiftObjcNameManager.getInstance(project).inferMemberName(symbol as SwiftMemberSymbol) as? SwiftMethodObjcName ?: return null
      val originalBaseName = info.selectors.firstOrNull() ?: return null
      val errorIndex = OCSwiftBuildingService.getInstance().getErrorParameterIndex(symbol)
      var baseName = info.selectors[0]
      var firstArg = ""
      // With the error first, "fooAndReturnError" splits into base name "foo" and first label
      // "error".
      if (errorIndex == 0 && originalBaseName.endsWith("AndReturnError")) {
          baseName = originalBaseName.removeSuffix("AndReturnError")
          firstArg = "error"
      }
      else {
        // Split "fooWithBar" into base name "foo" and first argument "bar"
        var index = baseName.lastIndex
        // The loop searches backwards for "With" followed by an uppercase letter and not at
        // position 0, so "initWithFrame" gives "init" and "frame". A match like "Without" is
        // skipped by moving left, and the search stops when none is found.
        while (index > 0) {
          val with = baseName.lastIndexOf("With", startIndex = index)
          if ((with > 0) && baseName.getOrNull(with + 4)?.isUpperCase() == true) {
            firstArg = baseName.substring(with + 4).decapitalize()
            baseName = baseName.substring(0, with)
            break
          }
          index = with - 1
        }
      }

      // The first label replaces the whole first part, so the labels line up with the parameter
      // positions.
      val selectors = info.selectors.mapIndexed { index, s -> if (index == 0) firstArg else s }
      return ObjcInfo(baseName, selectors, originalBaseName, errorIndex)
    }

    /**
     * name is the base name without the first label, while originalBaseName is the unsplit first
     * selector part.
     */
    private class ObjcInfo(val name: @NlsSafe String, val selectors: List<@NlsSafe String>,
                           val originalBaseName: @NlsSafe String, val errorIndex: Int?)
  }
}
