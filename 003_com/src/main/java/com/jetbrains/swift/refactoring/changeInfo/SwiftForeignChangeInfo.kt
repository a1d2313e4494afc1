/*
 * Converts an Objective-C or C signature change into the Swift signature that the imported
 * declaration will have, for use by the Swift side of a change-signature refactoring. The
 * companion's create functions convert the old and new symbols to Swift names, then walk the new
 * selector list to build Swift parameters. While doing so they skip self and removed error
 * parameters and remap old indices past a kept error parameter. A TypeProvider supplies the
 * parameter and return types, either converted through SwiftObjcTypeConverter or SwiftType.SOFT
 * when no types changed. The result also records async, throws, initializer and static state, and
 * whether async or throws flipped.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.cidr.lang.preprocessor.OCFileUtil
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeInfo
import com.jetbrains.cidr.lang.symbols.OCForeignSymbol
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.cidr.lang.types.OCUnknownType
import com.jetbrains.cidr.lang.types.OCVoidType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.refactoring.changeSignature.SwiftObjcChangeSignatureUtils
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.impl.SwiftObjcSymbolsConverterFactory
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcNameConverter
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcTypeConverter

class SwiftForeignChangeInfo(val name: String,
                             val asyncName: String?,
                             val parameters: List<SwiftChangeParameterInfo>,
                             val returnType: SwiftType,
                             val isAsync: Boolean,
                             val throws: Boolean,
                             val isInitializer: Boolean,
                             val wasInitializer: Boolean,
                             val isStatic: Boolean,
                             val isAsyncChanged: Boolean,
                             val throwsChanged: Boolean) {
  companion object {
    /**
     * Builds one selector info per new parameter, then resolves the old symbol and synthesizes the
     * new one. Returns null when either symbol is unavailable instead of converting a partial
     * signature.
     */
    @JvmStatic
    @JvmOverloads
    fun create(changeInfo: OCChangeInfo,
               forcedNewName: SwiftObjcNameConverter.Result? = null,
               forcedOldName: SwiftObjcNameConverter.Result? = null): SwiftForeignChangeInfo? {
      val selectors = changeInfo.newParameters.map { parameterInfo ->
        OCForeignSelectorInfo(parameterInfo.selector, parameterInfo.name, parameterInfo.oldIndex, parameterInfo.type)
      }
      val oldSymbol = changeInfo.method.symbol ?: return null
      val newSymbol = SwiftObjcChangeSignatureUtils.createSymbolWithChangeInfo(changeInfo, oldSymbol) ?: return null
      return create(changeInfo, selectors, newSymbol, oldSymbol, forcedNewName, forcedOldName)
    }

    /**
     * Forced names, when given, replace the name converter's result for that side. This lets
     * callers fix the Swift name instead of deriving it from the symbol.
     */
    fun create(changeInfo: ChangeInfo,
               newSelectors: List<OCForeignSelectorInfo>,
               newSymbol: OCSymbol,
               oldSymbol: OCSymbol,
               forcedNewName: SwiftObjcNameConverter.Result? = null,
               forcedOldName: SwiftObjcNameConverter.Result? = null): SwiftForeignChangeInfo {
      val nameConverter = SwiftObjcNameConverter.getInstance(changeInfo.method.project)
      val context = OCResolveContext.forPsi(changeInfo.method)

      val oldName = forcedOldName ?: nameConverter.convertSymbol(oldSymbol, context)
      val oldAsyncInfo = oldName.asyncInfo
      val oldErrorInfo = oldName.errorImportInfo
      // Set only when the error parameter stays in the Swift signature. Old argNames then contain
      // an entry for it that the Objective-C indices do not count.
      val oldErrorIndex = oldErrorInfo?.takeIf { !it.removeParam }?.index

      val newName = forcedNewName ?: nameConverter.convertSymbol(newSymbol, context)
      val newAsyncInfo = newName.asyncInfo
      val newErrorInfo = newName.errorImportInfo
      val newParameters = mutableListOf<SwiftChangeParameterInfo>()
      val namesIterator = newName.argNames.iterator()
      val typeProvider = createTypeProvider(changeInfo, nameConverter, context, oldSymbol, newSymbol, newName)
      // Names follow the new symbol for foreign symbols and for names that don't come from an attribute
      val shouldChangeName = oldSymbol is OCForeignSymbol || !oldName.fromAttribute
      // Swift parameters are produced only for selectors that survive the filter below.
      // namesIterator is advanced only for those, so argNames pair up with the kept parameters in
      // order.
      for ((index, parameterInfo) in newSelectors.withIndex()) {
        val ocType = when {
          index == newName.selfIndex -> null
          newErrorInfo != null && index == newErrorInfo.index && newErrorInfo.removeParam -> null
          // An error parameter marked replaceParamWithVoid stays in the list but gets the Void
          // type.
          newErrorInfo != null && index == newErrorInfo.index && newErrorInfo.replaceParamWithVoid -> OCVoidType.instance()
          else -> parameterInfo.type
        } ?: continue
        val swiftType = typeProvider.parameterType(ocType)

        val plainOldIndex = parameterInfo.oldIndex ?: -1
        // Example: with the old error parameter kept at index 0 and parameterInfo.oldIndex 2, the
        // lookup uses argNames[3]. A missing oldIndex becomes -1, and getOrNull then yields no old
        // name.
        val oldIndex = if (oldErrorIndex != null && oldErrorIndex < plainOldIndex) plainOldIndex + 1 else plainOldIndex
        val oldExternalName = oldName.argNames.getOrNull(oldIndex)
        // When the new name has fewer argNames than kept parameters, the extra parameters get an
        // empty selector.
        val selector = if (namesIterator.hasNext()) namesIterator.next() else ""
        // If names are not being changed, the old label is kept when one exists. A newly added
        // parameter has no old label and takes the selector.
        val externalName = if (!shouldChangeName && oldExternalName != null) oldExternalName
                           else selector
        // The first argument maps "<unnamed>" to empty. The last flags a parameter whose old index
        // was the old completion handler's index.
        val info = SwiftChangeParameterInfo(
          oldExternalName.takeIf { it != "<unnamed>" } ?: "",
          "",
          swiftType,
          "",
          false,
          oldIndex,
          false,
          false,
          oldAsyncInfo != null && oldIndex == oldAsyncInfo.completionHandlerIndex
        )
        // An "<unnamed>" label yields an empty external name, with the selector's default
        // parameter name used as the internal name.
        if (externalName == "<unnamed>") {
          info.externalName = ""
          info.internalName = parameterInfo.defaultParameterName
        } else {
          info.externalName = externalName
        }
        newParameters.add(info)
      }

      // The method name, async base name and initializer flag follow the same new-versus-old
      // choice as the parameter labels.
      val newMethodName = if (shouldChangeName) newName.name else oldName.name
      val newAsyncMethodName = if (shouldChangeName) newAsyncInfo?.baseName else oldAsyncInfo?.baseName
      val isInitializer = if (shouldChangeName) newName.isInitializer else oldName.isInitializer
      return SwiftForeignChangeInfo(
        newMethodName,
        newAsyncMethodName,
        newParameters,
        typeProvider.getReturnType(),
        isAsync = newAsyncInfo != null,
        throws = newErrorInfo != null,
        isInitializer = isInitializer,
        wasInitializer = oldName.isInitializer,
        isStatic = !isInitializer && oldSymbol is OCMethodSymbol && oldSymbol.isStatic,
        isAsyncChanged = (newAsyncInfo != null) != (oldAsyncInfo != null),
        throwsChanged = (newErrorInfo != null) != (oldErrorInfo != null)
      )
    }

    private fun createTypeProvider(changeInfo: ChangeInfo,
                                   nameConverter: SwiftObjcNameConverter,
                                   context: OCResolveContext,
                                   oldSymbol: OCSymbol,
                                   newSymbol: OCSymbol,
                                   newName: SwiftObjcNameConverter.Result): TypeProvider {
      // When neither parameter nor return types changed, no converter is built. Every type is
      // reported as SwiftType.SOFT.
      return if (!changeInfo.isParameterTypesChanged && !changeInfo.isReturnTypeChanged) {
        TypeProvider.SOFT
      }
      else {
        val project = changeInfo.method.project
        val converter = SwiftObjcSymbolsConverterFactory.getInstance().createSymbolConverter(project, changeInfo.method.containingFile, null)
        // The old symbol's parent class is converted only for method symbols. Functions and other
        // symbols get no containing class.
        val containingClass = when (oldSymbol) {
          is OCMethodSymbol -> converter.convertTopLevelSymbol(oldSymbol.parent) as? SwiftTypeSymbol
          else -> null
        }
        val typeConverter = SwiftObjcTypeConverter(OCFileUtil.getVirtualFile(changeInfo.method.containingFile),
                                                   project,
                                                   nameConverter,
                                                   context,
                                                   containingClass)
        // Only Objective-C methods can have a related result type. The converter uses this flag
        // when mapping the return type.
        val isRelated = newSymbol is OCMethodSymbol && SwiftObjcTypeConverter.isMethodWithRelatedResultType(
          newSymbol, project)
        // Symbols other than methods and functions get an unknown return type.
        val returnType = when (newSymbol) {
          is OCMethodSymbol -> newSymbol.getReturnType(project)
          is OCFunctionSymbol -> newSymbol.type.returnType
          else -> OCUnknownType.INSTANCE
        }
        TypeProvider.Normal(typeConverter, returnType, isRelated, newName)
      }
    }
  }

  /**
   * Supplies Swift types for the parameter loop and the final return type, so both follow one
   * conversion choice.
   */
  private interface TypeProvider {
    fun parameterType(type: OCType): SwiftType
    fun getReturnType(): SwiftType

    object SOFT : TypeProvider {
      override fun parameterType(type: OCType) = SwiftType.SOFT
      override fun getReturnType() = SwiftType.SOFT
    }

    class Normal(
      val typeConverter: SwiftObjcTypeConverter,
      ocReturnType: OCType,
      isRelated: Boolean,
      name: SwiftObjcNameConverter.Result
    ) : TypeProvider {
      /**
       * The return type is converted once at construction and reused by every getReturnType call.
       */
      private val returnType = typeConverter.convertMethodReturnType(ocReturnType, isRelated, name)

      override fun parameterType(type: OCType) = typeConverter.convertTypeInFunctionOrClassMember(type)
      override fun getReturnType() = returnType
    }
  }
}
