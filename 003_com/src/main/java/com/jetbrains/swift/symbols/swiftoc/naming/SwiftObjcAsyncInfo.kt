/*
 * Works out whether an Objective-C method can be imported as a Swift async method and, if so,
 * records its async base name, argument labels, completion handler position and error parameter
 * position. create rejects the method (returns null) on swift_async attributes, parameter count,
 * return type or handler block shape, and otherwise builds an immutable instance. withOmittedWords
 * then runs needless-word pruning over a non-custom name and returns a new instance, leaving the
 * original unchanged.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.cidr.lang.types.OCBlockPointerType
import com.jetbrains.cidr.lang.types.OCFunctionType
import com.jetbrains.cidr.lang.types.OCNullability
import com.jetbrains.cidr.lang.types.OCPointerType
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.swift.symbols.swiftoc.Swift3ObjcNameConverter

/**
 * completionHandlerIndex indexes the method's parameters, while errorParamIndex indexes the
 * handler block's own parameters and is null when there is no error argument.
 */
class SwiftObjcAsyncInfo private constructor(
  val baseName: String,
  val isGetter: Boolean,
  val argNames: List<String>,
  private val hasCustomName: Boolean,
  val completionHandlerIndex: Int,
  private val completionHandlerName: String?,
  val errorParamIndex: Int?
) {
  companion object {
    /**
     * Checked with endsWith, so "fetchWithCompletion" matches "WithCompletion"; order does not
     * matter because any match counts.
     */
    val COMPLETION_HANDLER_SUFFIXES = arrayOf(
      "WithCompletionHandler",
      "WithCompletion",
      "WithCompletionBlock",
      "WithBlock",
      "WithReplyTo",
      "WithReply"
    )

    /**
     * Compared exactly against the last argument label, the last selector part and the last
     * parameter's declared name.
     */
    private val COMPLETION_HANDLER_PARAM_NAMES = arrayOf(
      "completion",
      "withCompletion",
      "completionHandler",
      "withCompletionHandler",
      "completionBlock",
      "withCompletionBlock",
      "replyTo",
      "withReplyTo",
      "reply",
      "withReply"
    )

    /**
     * matchEntire needs the whole value, such as "nonzero_argument, 2"; group 2 is the 1-based
     * index.
     */
    private val CUSTOM_ERROR_PARAMETER_REGEX = Regex("(non)?zero_argument, (\\d+)")

    fun create(
      symbol: OCMethodSymbol,
      baseName: Ref<String>,
      args: List<Ref<String>>,
      hasCustomName: Boolean,
      isInitializer: Boolean,
      errorImportInfo: SwiftObjcErrorImportInfo?,
      context: OCResolveContext
    ): SwiftObjcAsyncInfo? {
      if (isInitializer) return null
      // swift_async(none) opts the method out entirely.
      if (isNonAsync(symbol)) return null
      val customAsyncName = getCustomAsyncName(symbol)
      val asyncName = customAsyncName?.name ?: baseName.get()
      val isGetter = customAsyncName?.isGetter ?: false
      val asyncParams = ArrayList<String>()
      if (customAsyncName != null) {
        // A parsed custom name may carry no argument list, which counts as no labels.
        asyncParams.addAll(customAsyncName.args ?: emptyList())
      }
      else {
        asyncParams.addAll(args.map { it.get() })
      }
      val hasCustomAsyncName = customAsyncName != null
      val params = symbol.parameterSymbols
      // A custom async name doesn't list the completion handler parameter
      val expectedParams = asyncParams.size + (if (errorImportInfo?.removeParam == true) 1 else 0) + (if (hasCustomAsyncName) 1 else 0)
      // Example: labels [for, completion], error parameter removed, no custom async name gives 2 +
      // 1 + 0 = 3, so the method must have exactly 3 parameters.
      if (params.size != expectedParams) return null
      var completionHandlerIndex: Int
      var completionHandlerParamNameIndex: Int

      // An index taken from swift_async(swift_private, N) or swift_async(not_swift_private, N),
      // already 0-based.
      val customHandlerIndex = getCustomHandlerParameterIndex(symbol)
      if (customHandlerIndex == null) {
        if (!hasCustomAsyncName) {
          // Without an attribute index the handler is assumed to be last and must be recognized by
          // name; custom async names skip this name check.
          if (!checkCompletionHandlerName(symbol, asyncName, asyncParams, hasCustomName)) return null
        }
        // This label index is read only when the async name is not custom.
        completionHandlerParamNameIndex = asyncParams.size - 1
        completionHandlerIndex = params.size - 1
      }
      else {
        // An attribute index outside the parameter range rejects the method.
        if (customHandlerIndex !in params.indices) return null
        completionHandlerIndex = customHandlerIndex
        completionHandlerParamNameIndex = completionHandlerIndex
      }

      val returnType = symbol.getReturnType(context.project)
      // A non-void return is accepted only when the error import info reports the result type as
      // erased to zero.
      if (!returnType.isVoid && (errorImportInfo == null || !errorImportInfo.isResultTypeErasedToZero())) return null
      // The handler parameter must be a block pointer to a function type; any other type or a null
      // symbol ends with null.
      val handlerFunction = (params[completionHandlerIndex] as OCDeclaratorSymbol?)?.type?.let {
        it as? OCBlockPointerType
      }?.refType.let {
        it as? OCFunctionType
      } ?: return null
      if (!handlerFunction.returnType.isVoid) return null

      // swift_async_error(none) suppresses the error parameter; otherwise an index from the
      // attribute takes precedence over scanning the block for NSError.
      val errorParamIndex = if (getHasNoneAsyncError(symbol)) {
        null
      }
      else {
        (getCustomErrorParameterIndex(symbol) ?: getErrorParameterIndex(handlerFunction))
      }

      // Example: labels [for, completion] give argNames [for] and completionHandlerName
      // "completion".
      val completionHandlerName = if (hasCustomAsyncName) null else asyncParams[completionHandlerParamNameIndex]
      if (!hasCustomAsyncName) {
        asyncParams.removeAt(completionHandlerParamNameIndex)
      }

      return SwiftObjcAsyncInfo(asyncName, isGetter, asyncParams, hasCustomAsyncName, completionHandlerIndex, completionHandlerName, errorParamIndex)
    }

    /**
     * Accepts in order: a single-part selector whose base name ends in a handler suffix
     * (non-custom names only), then a last label that matches exactly or by suffix (suffix only if
     * it is not the first label), then the last selector part, then the last parameter's declared
     * name.
     */
    private fun checkCompletionHandlerName(symbol: OCMethodSymbol, baseName: String, paramNames: List<String>, hasCustomName: Boolean): Boolean {
      if (paramNames.isEmpty() || symbol.selectors.isEmpty()) return false
      val handlerNameIndex = paramNames.size - 1
      val handlerIndex = symbol.selectors.size - 1
      if (!hasCustomName && handlerIndex == 0) {
        if (getEndsWithCompletionHandlerSuffix(baseName)) return true
      }
      val handlerParamName = paramNames[handlerNameIndex]
      if (COMPLETION_HANDLER_PARAM_NAMES.contains(handlerParamName) || (handlerNameIndex > 0 && getEndsWithCompletionHandlerSuffix(handlerParamName))) {
        return true
      }
      if (COMPLETION_HANDLER_PARAM_NAMES.contains((symbol.selectors[handlerIndex] as OCMethodSymbol.SelectorPartSymbol).selectorName)) return true
      if (COMPLETION_HANDLER_PARAM_NAMES.contains((symbol.parameterSymbols[handlerIndex] as OCDeclaratorSymbol?)?.name)) return true
      return false
    }

    private fun getEndsWithCompletionHandlerSuffix(str: String): Boolean {
      return COMPLETION_HANDLER_SUFFIXES.any { str.endsWith(it) }
    }

    // Index of the single nullable NSError* parameter, or null if there is none or more than one
    private fun getErrorParameterIndex(fn: OCFunctionType): Int? {
      var errorParamIndex: Int? = null
      fn.parameterTypes.forEachIndexed { i, type: OCType? ->
        if (type is OCPointerType && type.refType.name == "NSError" && type.nullability != OCNullability.NONNULL) {
          // This return leaves getErrorParameterIndex itself, so a second match makes the whole
          // result null.
          if (errorParamIndex != null) return null
          errorParamIndex = i
        }
      }
      return errorParamIndex
    }

    private fun isNonAsync(symbol: OCMethodSymbol): Boolean {
      return if (symbol.hasAttribute("swift_async")) {
        // Only the exact parameter text "none" counts as opting out.
        symbol.getAttributeParameters("swift_async") == "none"
      }
      else false
    }

    private fun getHasNoneAsyncError(symbol: OCMethodSymbol): Boolean {
      return symbol.hasAttribute("swift_async_error") && symbol.getAttributeParameters("swift_async_error") == "none"
    }

    private fun getCustomErrorParameterIndex(symbol: OCMethodSymbol): Int? {
      if (!symbol.hasAttribute("swift_async_error")) return null
      val attributeValue = symbol.getAttributeParameters("swift_async_error") ?: return null
      val result = CUSTOM_ERROR_PARAMETER_REGEX.matchEntire(attributeValue) ?: return null
      // toIntOrNull turns a digit run too large for Int into null instead of throwing.
      val index = result.groupValues.getOrNull(2)?.toIntOrNull() ?: return null
      // attribute indices are 1-based
      return index - 1
    }

    private fun getCustomHandlerParameterIndex(symbol: OCMethodSymbol): Int? {
      if (!symbol.hasAttribute("swift_async")) return null

      val swiftAsyncAttributeValue = symbol.getAttributeParameters("swift_async") ?: return null
      // Example: "swift_private,3" splits into ["swift_private", "3"] and yields index 2.
      val parts = swiftAsyncAttributeValue.split(",", limit = 2)

      if (parts.size == 2 && (parts[0] == "swift_private" || parts[0] == "not_swift_private")) {
        return parts[1].toIntOrNull()?.let { it - 1 }
      }

      return null
    }

    private fun getCustomAsyncName(symbol: OCMethodSymbol): Swift3ObjcNameConverter.Companion.ParsedName? {
      if (symbol.hasAttribute("swift_async_name")) {
        val attributeValue = symbol.getAttributeParameters("swift_async_name")
        // The value must be a quoted string; the quotes are trimmed before parsing, and an
        // unquoted value means no custom name.
        if (attributeValue == null || !attributeValue.startsWith('"') || !attributeValue.endsWith('"')) return null
        return Swift3ObjcNameConverter.parseSwiftName(attributeValue.trim('"'))
      }
      return null
    }
  }

  /**
   * Custom names are returned as is. Otherwise the name and labels are copied into Refs, pruned by
   * omitNeedlessWords (which is given the handler index and name), and used to build a new
   * instance; the first label, or "" when there are no labels, is passed as the first-argument
   * name.
   */
  fun withOmittedWords(resultTypeName: OmissionTypeName,
                       contextTypeName: OmissionTypeName,
                       paramTypes: List<OmissionTypeName>,
                       allPropertyNames: InheritedNameSet?
  ): SwiftObjcAsyncInfo {
    if (this.hasCustomName) {
      return this
    }

    val methodName = Ref(baseName)
    val argNameRefs = argNames.map(::Ref)
    SwiftObjcNamePruning.omitNeedlessWords(
      methodName,
      argNameRefs,
      argNames.getOrNull(0) ?: "",
      resultTypeName,
      contextTypeName,
      paramTypes,
      false,
      false,
      allPropertyNames,
      completionHandlerIndex,
      completionHandlerName
    )

    return SwiftObjcAsyncInfo(
      methodName.get(),
      isGetter,
      argNameRefs.map {
        // Labels that pruning empties become "<unnamed>".
        StringUtil.defaultIfEmpty(it.get(), "<unnamed>")
      },
      false,
      completionHandlerIndex,
      completionHandlerName,
      errorParamIndex
    )
  }
}
