/*
 * Serves as the base for Swift type references, and passes resolution to SwiftTypeReferenceResolve
 * along with this reference and the caller's result processor. createProcessor chooses the
 * resolver processor from placeInfo: both attribute places get an attribute processor, and every
 * other place gets a type processor. Both receive the same name, place, multiple-results flag and
 * access control context. toString builds a debug string from the qualifier, the text and the
 * explicit generic arguments.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAttributeResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftTypeResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.typeReferenceResolve.SwiftTypeReferenceResolve
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

abstract class SwiftTypeReferenceImpl : SwiftTypeReference, SwiftGenericReferenceInfo {
  override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftSymbol>): Boolean = SwiftTypeReferenceResolve(this, resultProcessor).resolve()

  abstract val isQualifier: Boolean

  @Suppress("UNCHECKED_CAST")
  open fun createProcessor(
    name: String?,
    acceptMultipleResults: Boolean,
    checkTypes: Boolean
  ): SwiftAbstractResolverProcessor<SwiftTypeSymbol> {
    // Each property is read once into a local; placeInfo then serves both the outer branch and the
    // choice of attribute kind.
    val context = context
    val project = project
    val place = SwiftPlace.of(context, project)
    val accessControlContext = accessControlContext
    val placeInfo = placeInfo
    return when (placeInfo) {
      SwiftTypeReference.Place.attribute, SwiftTypeReference.Place.parameterAttribute -> {
        // parameterAttribute maps to PARAMETER and attribute maps to OTHER.
        val attributeKind = when (placeInfo) {
          SwiftTypeReference.Place.parameterAttribute -> SwiftAttributeKind.PARAMETER
          else -> SwiftAttributeKind.OTHER
        }
        // The cast changes only the static generic type and is not checked at run time, which is
        // why the unchecked warning is suppressed above.
        SwiftAttributeResolverProcessor(
          name,
          attributeKind,
          place,
          this@SwiftTypeReferenceImpl,
          acceptMultipleResults,
          accessControlContext
        ) as SwiftAbstractResolverProcessor<SwiftTypeSymbol>
      }
      else -> {
        SwiftTypeResolverProcessor(
          name,
          place,
          this@SwiftTypeReferenceImpl,
          acceptMultipleResults,
          accessControlContext
        ) as SwiftAbstractResolverProcessor<SwiftTypeSymbol>
      }
    }
  }

  /**
   * The qualifier is rendered through its own toString, so chains recurse; for example, qualifier
   * "Outer" and text "Map" give "Outer.Map". The generic arguments are then appended, each one
   * using its debugPresentation.
   */
  override fun toString(): String {
    val buffer = StringBuilder()
    qualifier?.let { buffer.append(it).append(".") }
    buffer.append(text)
    SwiftTypeUtil.appendGenerics(buffer, explicitGenericArguments) { it.debugPresentation }
    return buffer.toString()
  }
}
