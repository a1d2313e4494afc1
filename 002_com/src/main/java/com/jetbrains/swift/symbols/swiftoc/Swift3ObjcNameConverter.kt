/*
 * Computes the Swift name and argument labels under which an Objective-C method, property, NS_ENUM
 * or NS_OPTIONS type is seen. convertSymbol first honors a quoted swift_name attribute. Otherwise
 * it sends enum and option structs to their matching typedef, and methods and properties through
 * needless-word pruning. Every other symbol gets the interface's default conversion. Method and
 * argument names travel in Ref holders, so the error-import builder and the pruning step get
 * mutable holders. The final strings are read back from those holders after both have run.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.Version
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.OCSymbolReference
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol
import com.jetbrains.cidr.lang.types.OCIntType
import com.jetbrains.cidr.lang.types.OCObjectType
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.swift.symbols.swiftoc.naming.DefaultArgumentKind
import com.jetbrains.swift.symbols.swiftoc.naming.InheritedNameSet
import com.jetbrains.swift.symbols.swiftoc.naming.OmissionTypeName
import com.jetbrains.swift.symbols.swiftoc.naming.OmissionTypeNameCalculator
import com.jetbrains.swift.symbols.swiftoc.naming.SwiftObjcErrorImportInfo
import com.jetbrains.swift.symbols.swiftoc.naming.SwiftObjcNamePruning

/**
 * Holds the target Swift version and the PsiFile handed to error-import analysis; keeps no other
 * state between calls.
 */
class Swift3ObjcNameConverter(override val mySwiftVersion: Version, private val myContext: PsiFile) : SwiftObjcNameConverter {
  override fun convertSymbol(symbol: OCSymbol<*>, context: OCResolveContext): SwiftObjcNameConverter.Result {
    if (symbol.hasAttribute("swift_name")) {
      val attributeValue = symbol.getAttributeParameters("swift_name")
      // Only a value wrapped in double quotes is used; an unquoted or missing parameter falls
      // through to the normal conversion below.
      if (attributeValue != null && attributeValue.startsWith('\"') && attributeValue.endsWith('\"')) {
        // Strips every leading and trailing quote character, not just one on each side.
        val swiftName = attributeValue.trim { it == '\"' }
        if (StringUtil.isNotEmpty(swiftName)) {
          if (symbol is OCFunctionSymbol) {
            // C functions ignore the explicit name here and still take the default conversion.
            return super.convertSymbol(symbol, context)
          } else if (symbol is OCMethodSymbol) {
            // Method names look like "name(arg1:arg2:)"
            val parametersIndex = swiftName.indexOf('(')
            // A method swift_name without '(' is not used; the method is converted as if it had no
            // swift_name.
            if (parametersIndex != -1) {
              val name = swiftName.substring(0, parametersIndex)
              // For "init(frame:coder:)" this gives name "init" and the split ["frame", "coder",
              // ""]; for "run()" the split is [""].
              val parameters = swiftName.substring(parametersIndex).trim { it == '(' || it == ')' }.split(':')

              // Dropping the last split element removes the empty piece after the final colon, so
              // ["frame", "coder", ""] becomes ["frame", "coder"], and "run()" yields no labels.
              return SwiftObjcNameConverter.Result(name, parameters.subList(0, parameters.size - 1), true)
            }
          } else return SwiftObjcNameConverter.Result(swiftName, emptyList(), true)
        }
      }
    }

    // When a struct has both attributes this branch takes it, and convertEnumOrOptions then looks
    // up the NS_ENUM typedef.
    if (symbol is OCStructSymbol && symbol.hasAttribute("NS_ENUM")) {
      return convertEnumOrOptions(symbol, context)
    }

    if (symbol is OCStructSymbol && symbol.hasAttribute("NS_OPTIONS")) {
      return convertEnumOrOptions(symbol, context)
    }

    return when (symbol) {
      is OCMethodSymbol -> convertMethod(symbol, context)
      is OCPropertySymbol -> convertProperty(symbol, context)
      else -> super.convertSymbol(symbol, context)
    }
  }

  /**
   * Builds base name and labels, lets error import and pruning rework them, then returns the
   * reworked strings plus the error info.
   */
  private fun convertMethod(symbol: OCMethodSymbol, context: OCResolveContext): SwiftObjcNameConverter.Result {
    val selectors = symbol.selectors
    val methodName = makeRef(SwiftObjcNameConverter.getBaseMethodName(symbol))
    var firstParamName = ""
    val argNames = ContainerUtil.newArrayList<Ref<String>>()
    selectors.forEachIndexed { i, selector ->
      if (selector.parameter == null) return@forEachIndexed
      // The first parameter name is recorded only when selector 0 has a parameter; otherwise it
      // stays empty.
      if (i == 0) firstParamName = selector.parameter?.name ?: ""
      val argName = SwiftObjcNameConverter.getBaseArgumentName(selector, i, symbol, mySwiftVersion)
      argNames.add(makeRef(argName))
    }

    // Must run before the parameter types are collected, because its index tells
    // inferDefaultArgument which parameter carries the error.
    val errorInfo = SwiftObjcErrorImportInfo.buildErrorImportInfo(symbol, methodName, argNames, myContext, mySwiftVersion)
    val paramTypes = ContainerUtil.newArrayList<OmissionTypeName>()
    selectors.forEachIndexed { i, selector ->
      if (selector.parameter == null) return@forEachIndexed
      val hasDefaultArgument = SwiftObjcTypeConverter.inferDefaultArgument(symbol, i, context, mySwiftVersion, errorInfo?.index) != DefaultArgumentKind.None
      paramTypes.add(OmissionTypeNameCalculator.getOmissionTypeName(selector.parameter?.type, context).withDefaultArgument(hasDefaultArgument))
    }

    // Requires the method's parent to be an OCClassSymbol; any other parent makes the cast throw.
    val contextType = (symbol.parent as OCClassSymbol).type.resolve(context)
    val returnType = symbol.returnType
    // A method counts as returning self when it is declared instancetype or its return type is
    // compatible with the containing class.
    val returnsSelf = returnType.name == "instancetype" || contextType.isCompatible(returnType, context.element)
    val replacedType = OmissionTypeNameCalculator.getOmissionTypeName(returnType, context)
    val contextTypeName = OmissionTypeNameCalculator.getOmissionTypeName(contextType, context)

    val changedName = SwiftObjcNamePruning.omitNeedlessWords(methodName, argNames, firstParamName,
                                                             replacedType, contextTypeName,
                                                             paramTypes, returnsSelf, false,
                                                             getAllPropertyNames(contextType as? OCObjectType, !symbol.isStatic))

    // Labels left empty after pruning are reported as "<unnamed>".
    val mappedArguments = argNames.map { StringUtil.defaultIfEmpty(it.get(), "<unnamed>") }
    return SwiftObjcNameConverter.Result(methodName.get(), mappedArguments, changedName, errorInfo)
  }

  private fun convertProperty(symbol: OCPropertySymbol, context: OCResolveContext): SwiftObjcNameConverter.Result {
    val type = symbol.type
    // BOOL and boolean properties are named by their getter, which can differ from the property
    // name.
    val isBool = type.equalsWithAliasName(OCIntType.BOOLEAN, context.element) || type.equalsWithAliasName(OCIntType.BOOL, context.element)
    val propertyName = makeRef(if (isBool) symbol.getterName else symbol.name)

    val contextType = (symbol.parent as OCClassSymbol).type.resolve(context)
    val replacedType = OmissionTypeNameCalculator.getOmissionTypeName(type, context)
    val contextTypeName = OmissionTypeNameCalculator.getOmissionTypeName(contextType, context)
    val changedName = SwiftObjcNamePruning.omitNeedlessWords(propertyName, emptyList(), "",
                                                             replacedType, contextTypeName, emptyList(),
                                                             false, true,
                                                             getAllPropertyNames(contextType as? OCObjectType, !symbol.isStatic))

    return SwiftObjcNameConverter.Result(propertyName.get(), emptyList(), changedName)
  }

  /**
   * Finds a global typedef with the struct's qualified name that carries the matching macro
   * attribute, and converts that typedef instead.
   */
  private fun convertEnumOrOptions(symbol: OCStructSymbol, context: OCResolveContext): SwiftObjcNameConverter.Result {
    val typedefMacro = if (symbol.hasAttribute("NS_ENUM")) "NS_ENUM_MACRO" else "NS_OPTIONS_MACRO"

    val symbolFilter1 = object : OCSymbolReference.SymbolFilter {
      override fun accept(symbol: OCSymbol<PsiElement>): Boolean {
        return symbol is OCDeclaratorSymbol
               && (symbol as OCDeclaratorSymbol).kind == OCSymbolKind.TYPEDEF
               && (symbol as OCDeclaratorSymbol).hasAttribute(typedefMacro)
      }
    }
    val symbols = context.resolveToSymbols(OCSymbolReference.getGlobalReference(symbol.qualifiedName, symbolFilter1))
    if (symbols.isNotEmpty()) {
      // Only the first match is used; going through convertSymbol lets the typedef's own
      // swift_name apply.
      return convertSymbol(symbols[0], context)
    } else {
      val name = symbol.name
      // Without a matching typedef the plain struct name is returned and the flag is false.
      return SwiftObjcNameConverter.Result(name, emptyList(), false)
    }
  }

  companion object {
    private fun <T> makeRef(value: T): Ref<T> = Ref.create<T>(value)

    /**
     * Returns an empty set for a null class type, which happens when the resolved context type is
     * not an OCObjectType.
     */
    private fun getAllPropertyNames(classType: OCObjectType?, isInstance: Boolean): InheritedNameSet {
      val result = InheritedNameSet()
      if (classType == null) return result
      classType.processMembers(OCPropertySymbol::class.java) {
        // With isInstance true, only non-static properties are kept; with false, only static ones.
        if (it.isStatic != isInstance) {
          result.add(it.name)
        }
        // Returning true keeps processMembers going over all members.
        true
      }
      return result
    }
  }
}
