/*
 * Decides whether an Objective-C method imports into Swift as an initializer, and how many leading
 * characters of its first selector piece are omitted. create first requires a return type of
 * instancetype, id, or a pointer to the declaring class. It then marks constructor methods as
 * designated initializers. Static methods count as initializers only with a custom name (prefix 0)
 * or when their first selector piece starts with the class's omission type name.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.cidr.lang.types.OCPointerType
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcNameConverter

class SwiftObjcInitializerInfo private constructor(val prefixLength: Int, val kind: SwiftObjcNameConverter.Result.ImportKind) {

  companion object {
    fun create(method: OCMethodSymbol, resolveContext: OCResolveContext, hasCustomName: Boolean = false): SwiftObjcInitializerInfo? {
      if (!hasCorrectReturnType(method, resolveContext)) {
        return null
      }

      if (method.isConstructorMethod) {
        return SwiftObjcInitializerInfo(4, SwiftObjcNameConverter.Result.ImportKind.DesignatedInitializer)
      }

      // A non-constructor instance method can't act as a factory, so only class methods go on.
      if (!method.isStatic) {
        return null
      }

      val prefix = when {
        // A custom Swift name skips prefix matching, so nothing is omitted.
        hasCustomName -> 0
        else -> matchFactoryAsInitName(method, resolveContext) ?: return null
      }
      return SwiftObjcInitializerInfo(prefix, SwiftObjcNameConverter.Result.ImportKind.Initializer)
    }

    private fun hasCorrectReturnType(method: OCMethodSymbol, resolveContext: OCResolveContext): Boolean {
      val returnType = method.getReturnType(resolveContext.project)
      val returnTypeName = returnType.name

      if (returnTypeName == "instancetype" || returnTypeName == "id") {
        return true
      }

      // Otherwise the resolved return type must point to a type that resolves to the declaring
      // class's name, e.g. a Foo pointer inside class Foo.
      val pointerType = returnType.resolve(resolveContext) as? OCPointerType ?: return false
      val resolvedTypeName = pointerType.refType.resolve(resolveContext).name
      return resolvedTypeName == method.parent.name
    }

    /**
     * Converts 'factory as init'
     * @return the number of omitted characters if matching, else null
     */
    private fun matchFactoryAsInitName(method: OCMethodSymbol, resolveContext: OCResolveContext): Int? {
      if (!method.isStatic) return null

      val selector = method.selectors.getOrNull(0) ?: return null
      val firstPiece = selector.selectorName ?: return null
      val oc = method.parent.type.resolve(resolveContext)
      val contextName = OmissionTypeNameCalculator.getOmissionTypeName(oc, resolveContext)

      val newName = SwiftObjcNamePruning.matchLeadingTypeName(firstPiece, contextName)
      // An unchanged piece means no leading type name was removed, so the method is not a factory
      // initializer.
      if (newName == firstPiece) {
        return null
      }

      // The prefix length is the count of dropped characters, e.g. a 12-character piece pruned to
      // 7 characters gives 5.
      return firstPiece.length - newName.length
    }
  }
}
