/*
 * Translates an Objective-C change-signature request into a Swift-side view of the new method, so
 * that Swift call sites can be updated. `create` converts the old and the rebuilt method symbols
 * into Swift names. It walks the new parameters, drops those with no Swift counterpart, and pairs
 * each kept one with the next new argument label and with its old label. A `TypeProvider` chosen
 * up front gives every parameter and return type. It either converts them with a
 * `SwiftObjcTypeConverter` or returns `SwiftType.SOFT` when no types changed.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeInfo
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.cidr.lang.types.OCVoidType
import com.jetbrains.cidr.lang.util.OCElementFactory
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.refactoring.changeSignature.SwiftObjcChangeSignatureUtils
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.impl.SwiftObjcSymbolsConverterFactory
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcNameConverter
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcTypeConverter

/**
 * `throwsChanged` is true when an error import appears or disappears between the old and new
 * names, not when only its position moves.
 */
class SwiftObjcChangeInfo(
  val name: String,
  val parameters: List<SwiftChangeParameterInfo>,
  val returnType: SwiftType,
  val throws: Boolean,
  val isInitializer: Boolean,
  val wasInitializer: Boolean,
  val isStatic: Boolean,
  val throwsChanged: Boolean
) {
  
  companion object {
    /**
     * Forced names replace the converter's result for that side. The method returns null when the
     * changed method's symbol is not an `OCMethodSymbol`.
     */
    @JvmOverloads
    @JvmStatic
    fun create(changeInfo: OCChangeInfo, 
               forcedNewName: SwiftObjcNameConverter.Result? = null, 
               forcedOldName: SwiftObjcNameConverter.Result? = null): SwiftObjcChangeInfo? {
      val project = changeInfo.context.project
      val nameConverter = SwiftObjcNameConverter.getInstance(project)
      val context = OCResolveContext.forPsi(changeInfo.method)
  
      val oldSymbol = changeInfo.method.symbol as? OCMethodSymbol ?: return null
      val oldName = forcedOldName ?: nameConverter.convertSymbol(oldSymbol, context)
      val oldErrorInfo = oldName.errorImportInfo
      // Holds the old error index only when that error parameter was kept rather than removed;
      // otherwise it is null and old indices are never shifted.
      val oldErrorIndex = oldErrorInfo?.takeIf { !it.removeParam }?.index
  
  
      val newSymbol = SwiftObjcChangeSignatureUtils.createMethodSymbolWithChangeInfo(changeInfo, oldSymbol)
      val newName = forcedNewName ?: nameConverter.convertSymbol(newSymbol, context)
      val newErrorInfo = newName.errorImportInfo
      val newParameters = mutableListOf<SwiftChangeParameterInfo>()
      // The iterator advances only for parameters that survive the skip below, so new labels pair
      // in order with kept parameters, not with raw indices.
      val namesIterator = newName.argNames.iterator()
      val typeProvider = createTypeProvider(changeInfo, nameConverter, context, newSymbol, newName)
      for (index in changeInfo.newParameters.indices) {
        val parameterInfo = changeInfo.newParameters[index]
  
        // Null from any branch, including type text that fails to parse, skips the parameter
        // through `continue`. An error parameter meant to become Void instead gets `OCVoidType`.
        val type =
          when {
            index == newName.selfIndex -> null
            newErrorInfo != null && index == newErrorInfo.index && newErrorInfo.removeParam -> null
            newErrorInfo != null && index == newErrorInfo.index && newErrorInfo.replaceParamWithVoid -> OCVoidType.instance()
            parameterInfo == null -> null
            else -> parameterInfo.type
                    ?: OCElementFactory.typeElementFromTextOrNull(parameterInfo.typeText, changeInfo.context, false)?.type
          } ?: continue
        val swiftType = typeProvider.parameterType(type)

        // the old error parameter is still present in the old argument names, so later indices shift by one
        var oldIndex = parameterInfo.oldIndex
        // For example, with oldErrorIndex 1, oldIndex 2 becomes 3, while oldIndex 1 or 0 stays as
        // is.
        if (oldErrorIndex != null && oldErrorIndex < oldIndex) {
          oldIndex++
        }
        val oldExternalName = oldName.argNames.getOrNull(oldIndex)
        // When the new name has fewer labels than kept parameters, the remaining ones get an empty
        // selector.
        val selector = if (namesIterator.hasNext()) namesIterator.next() else ""
        // Names taken from an attribute keep the old external label whenever one exists at that
        // index.
        val externalName = if (oldName.fromAttribute && oldExternalName != null) oldExternalName else selector
        // The first argument is the old external label, or empty when it is missing or is the
        // "<unnamed>" marker.
        val info = SwiftChangeParameterInfo(if (oldExternalName != "<unnamed>" && oldExternalName != null) oldExternalName else "",
                                            null,
                                            swiftType,
                                            null,
                                            oldIndex = oldIndex)
        // An "<unnamed>" label clears the external name and falls back to the parameter's own
        // name, or empty if it has none, as the internal name.
        if (externalName == "<unnamed>") {
          info.externalName = ""
          info.internalName = parameterInfo.name ?: ""
        } else {
          info.externalName = externalName
        }
        newParameters.add(info)
      }
  
      // An attribute-derived old name fixes both the method name and the initializer flag,
      // overriding the converted new name.
      val newMethodName = if (oldName.fromAttribute) oldName.name else newName.name
      val isInitializer = if (oldName.fromAttribute) oldName.isInitializer else newName.isInitializer
      return SwiftObjcChangeInfo(newMethodName,
                                 newParameters,
                                 typeProvider.returnType,
                                 newErrorInfo != null,
                                 isInitializer,
                                 oldName.isInitializer,
                                 !isInitializer && oldSymbol.isStatic,
                                 (newErrorInfo == null) != (oldErrorInfo == null))
    }
    
    /**
     * Returns `SOFT` when neither parameter nor return types changed, or when the symbol is not an
     * `OCMethodSymbol`. Otherwise it builds a converter scoped to the file and to the Swift form
     * of the old method's containing class.
     */
    private fun createTypeProvider(changeInfo: OCChangeInfo, 
                                   nameConverter: SwiftObjcNameConverter, 
                                   context: OCResolveContext, 
                                   newSymbol: OCMethodSymbol, 
                                   newName: SwiftObjcNameConverter.Result): TypeProvider {
      if (!changeInfo.isParameterTypesChanged && !changeInfo.isReturnTypeChanged) {
        return TypeProvider.SOFT
      }
      val project = changeInfo.context.project
      val oldSymbol = changeInfo.method.symbol as? OCMethodSymbol ?: return TypeProvider.SOFT
      val converter = SwiftObjcSymbolsConverterFactory.getInstance().createSymbolConverter(project, changeInfo.method.containingFile, null)
      val containingClass = converter.convertTopLevelSymbol(oldSymbol.parent) as? SwiftTypeSymbol
      val typeConverter = SwiftObjcTypeConverter(changeInfo.method.containingFile.virtualFile, 
                                                 project, 
                                                 nameConverter, 
                                                 context, 
                                                 containingClass)
      // Whether the method has a related result type is passed to the return-type conversion
      // together with the new name.
      val isRelated = SwiftObjcTypeConverter.isMethodWithRelatedResultType(newSymbol, project)
      val returnType = newSymbol.getReturnType(project)
      return TypeProvider.Normal(typeConverter, returnType, isRelated, newName)
    }
  }
  
  /**
   * Lets `create` treat soft and converted types the same way, calling `parameterType` per kept
   * parameter and reading `returnType` once.
   */
  private interface TypeProvider {
    val returnType: SwiftType
    fun parameterType(type: OCType): SwiftType
  
    /**
     * Yields `SwiftType.SOFT` for every type, whatever the input.
     */
    object SOFT : TypeProvider {
      override val returnType: SwiftType
        get() = SwiftType.SOFT
      
      override fun parameterType(type: OCType): SwiftType = SwiftType.SOFT
    }
  
    class Normal(val typeConverter: SwiftObjcTypeConverter, 
                 ocReturnType: OCType, 
                 isRelated: Boolean, 
                 name: SwiftObjcNameConverter.Result): TypeProvider {
      
      /**
       * Converted once, when the provider is constructed.
       */
      override val returnType = typeConverter.convertMethodReturnType(ocReturnType, isRelated, name)
  
      override fun parameterType(type: OCType): SwiftType {
        return typeConverter.convertTypeInFunctionOrClassMember(type)
      }
    }
  }
}
