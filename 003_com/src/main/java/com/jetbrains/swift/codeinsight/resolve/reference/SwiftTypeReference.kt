package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProjectAndVirtualFileOwner
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * Reference to a Swift type, resolved to [SwiftSymbol]s.
 *
 * @see SwiftReference
 * */
interface SwiftTypeReference : SwiftReference<SwiftSymbol>, SwiftProjectAndVirtualFileOwner {

  /**
   * Reference written before the dot of a qualified type name; null when this reference is
   * unqualified.
   */
  val qualifier: SwiftTypeReference?

  /**
   * Explicit generic arguments of the type.
   */
  val explicitGenericArguments: List<SwiftType>

  /**
   * Whether the reference has explicit generic arguments.
   */
  val hasExplicitGenerics: Boolean

  /**
   * Enclosing member context, if any.
   */
  val memberContext: SwiftMemberSymbol?

  /**
   * Known kinds of type reference place.
   */
  enum class Place {
    inTypeInheritanceClause,
    inGenericInheritanceClause,
    inGenericRequirementClause,
    inExtensionRequirementClause,
    inExtensionBaseReference,
    inFunctionReturnTypeTopLevel,
    inFunctionReturnTypeNested,
    parameterAttribute,

    // used for custom attributes (@Attribute)
    attribute,

    // any other place
    inAnotherPlace;

    // True only for a nested return-type position and the catch-all place; inheritance,
    // requirement, extension, top-level return and attribute places all give false.
    val isParameterSelfPosition get() = this == inFunctionReturnTypeNested || this == inAnotherPlace
  }

  /**
   * Place where the reference occurs.
   */
  val placeInfo: Place

}
