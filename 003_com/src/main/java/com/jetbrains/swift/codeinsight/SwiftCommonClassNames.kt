/*
 * Holds interned qualified names of Swift standard library, Concurrency, ObjectiveC, Foundation
 * and CoreGraphics types that code insight compares resolved symbols against, plus small helpers
 * around them. Each field is built once when the object is first used, nearly all through the
 * private getInterned helper, and @JvmField exposes them to Java as plain static fields. Two
 * groupings cover Optional, ImplicitlyUnwrappedOptional, Dictionary and Array, with Set added in
 * the covariant one: one is matched by short name, the other against a symbol's qualified name.
 * Extension helpers extend a name by one component and turn a name into a class type.
 */
package com.jetbrains.swift.codeinsight

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.qualifiedName.intern
import com.jetbrains.swift.lang.SwiftNames
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import kotlin.jvm.JvmField

object SwiftCommonClassNames {
  /**
   * The type is inferred from getInterned, so void is a QualifiedName like the declared fields.
   */
  @JvmField val void = "Swift.Void".getInterned()

  @JvmField val swiftSequenceType: QualifiedName = "Swift.Sequence".getInterned()
  /**
   * Names the AsyncSequence protocol in the _Concurrency module as a literal string, whereas
   * concurrencyAsyncSequence below derives its name from SwiftNames.CONCURRENCY_MODULE.
   */
  @JvmField val _swiftAsyncSequenceType: QualifiedName = "_Concurrency.AsyncSequence".getInterned()
  @JvmField val swiftErrorType: QualifiedName = "Swift.Error".getInterned()
  @JvmField val swiftGeneratorType: QualifiedName = "Swift.IteratorProtocol".getInterned()
  @JvmField val swiftStringProtocol: QualifiedName = "Swift.StringProtocol".getInterned()

  @JvmField val swiftExpressibleByArrayLiteral: QualifiedName = "Swift.ExpressibleByArrayLiteral".getInterned()
  @JvmField val swiftExpressibleByDictionaryLiteral: QualifiedName = "Swift.ExpressibleByDictionaryLiteral".getInterned()

  @JvmField val swiftRawRepresentable: QualifiedName = "Swift.RawRepresentable".getInterned()
  @JvmField val swiftExpressibleByUnicodeScalarLiteral: QualifiedName = "Swift.ExpressibleByUnicodeScalarLiteral".getInterned()
  @JvmField val swiftExpressibleByExtendedGraphemeClusterLiteral: QualifiedName = "Swift.ExpressibleByExtendedGraphemeClusterLiteral".getInterned()
  @JvmField val swiftExpressibleByStringLiteral: QualifiedName = "Swift.ExpressibleByStringLiteral".getInterned()
  @JvmField val swiftExpressibleByStringInterpolation: QualifiedName = "Swift.ExpressibleByStringInterpolation".getInterned()
  @JvmField val swiftExpressibleByIntegerLiteral: QualifiedName = "Swift.ExpressibleByIntegerLiteral".getInterned()
  @JvmField val swiftExpressibleByFloatLiteral: QualifiedName = "Swift.ExpressibleByFloatLiteral".getInterned()
  @JvmField val swiftExpressibleByNilLiteral: QualifiedName = "Swift.ExpressibleByNilLiteral".getInterned()
  @JvmField val swiftExpressibleByBooleanLiteral: QualifiedName = "Swift.ExpressibleByBooleanLiteral".getInterned()

  @JvmField val swiftCollectionType: QualifiedName = "Swift.Collection".getInterned()
  @JvmField val swiftArray: QualifiedName = "Swift.Array".getInterned()
  @JvmField val swiftDictionary: QualifiedName = "Swift.Dictionary".getInterned()
  @JvmField val swiftSet: QualifiedName = "Swift.Set".getInterned()

  @JvmField val swiftOptional: QualifiedName = "Swift.Optional".getInterned()
  @JvmField val swiftImplicitlyUnwrappedOptional: QualifiedName = "Swift.ImplicitlyUnwrappedOptional".getInterned()

  @JvmField val swiftOptionSetType: QualifiedName = "Swift.OptionSet".getInterned()

  @JvmField val swiftString: QualifiedName = "Swift.String".getInterned()
  @JvmField val swiftSubstring: QualifiedName = "Swift.Substring".getInterned()

  @JvmField val swiftRegex: QualifiedName = "Swift.Regex".getInterned()

  @JvmField val swiftInt: QualifiedName = "Swift.Int".getInterned()
  @JvmField val swiftDouble: QualifiedName = "Swift.Double".getInterned()
  @JvmField val swiftFloat: QualifiedName = "Swift.Float".getInterned()
  @JvmField val swiftBool: QualifiedName = "Swift.Bool".getInterned()

  @JvmField val selector: QualifiedName = "ObjectiveC.Selector".getInterned()

  /**
   * Same string as swiftString, so it yields an equal name and a check against either field
   * matches the same type.
   */
  @JvmField val keyPathString: QualifiedName = "Swift.String".getInterned() // Use String as KeyPath literal type
  @JvmField val keyPath: QualifiedName = "Swift.KeyPath".getInterned()
  @JvmField val writableKeyPath: QualifiedName = "Swift.WritableKeyPath".getInterned()
  @JvmField val referenceWritableKeyPath: QualifiedName = "Swift.ReferenceWritableKeyPath".getInterned()
  @JvmField val partialKeyPath: QualifiedName = "Swift.PartialKeyPath".getInterned()
  @JvmField val anyKeyPath: QualifiedName = "Swift.AnyKeyPath".getInterned()

  @JvmField val nsObject: QualifiedName = "ObjectiveC.NSObject".getInterned()
  @JvmField val nsObjectProtocol: QualifiedName = "ObjectiveC.NSObjectProtocol".getInterned()
  @JvmField val swiftAnyObject: QualifiedName = "Swift.AnyObject".getInterned()
  @JvmField val foundationNSError: QualifiedName = "Foundation.NSError".getInterned()
  @JvmField val foundationCustomNSError: QualifiedName = "Foundation.CustomNSError".getInterned()
  @JvmField val foundationIndexSet: QualifiedName = "Foundation.IndexSet".getInterned()
  @JvmField val foundationKeyValueChange: QualifiedName = "Foundation.NSKeyValueChange".getInterned()
  @JvmField val foundationKeyValueSetMutationKind: QualifiedName = "Foundation.NSKeyValueSetMutationKind".getInterned()
  @JvmField val foundationKeyValueObservingOptions: QualifiedName = "Foundation.NSKeyValueObservingOptions".getInterned()
  @JvmField val foundationKeyValueObservedChange: QualifiedName = "Foundation.NSKeyValueObservedChange".getInterned()
  @JvmField val foundationKeyValueObservation: QualifiedName = "Foundation.NSKeyValueObservation".getInterned()
  @JvmField val foundationBundle: QualifiedName = "Foundation.Bundle".getInterned()
  @JvmField val foundationAttributedString: QualifiedName = "Foundation.AttributedString".getInterned()

  @JvmField val cgFloat: QualifiedName = "CoreGraphics.CGFloat".getInterned()

  @JvmField val swiftHashable: QualifiedName = "Swift.Hashable".getInterned()
  @JvmField val hasher: QualifiedName = "Swift.Hasher".getInterned()

  @JvmField val swiftEquatable: QualifiedName = "Swift.Equatable".getInterned()
  @JvmField val swiftComparable: QualifiedName = "Swift.Comparable".getInterned()

  @JvmField val nsErrorPointer: QualifiedName = "Foundation.NSErrorPointer".getInterned()

  @JvmField val swiftUnsafePointer: QualifiedName = "Swift.UnsafePointer".getInterned()
  @JvmField val swiftUnsafeMutablePointer: QualifiedName = "Swift.UnsafeMutablePointer".getInterned()
  @JvmField val swiftUnsafeRawPointer: QualifiedName = "Swift.UnsafeRawPointer".getInterned()
  @JvmField val swiftUnsafeMutableRawPointer: QualifiedName = "Swift.UnsafeMutableRawPointer".getInterned()
  @JvmField val nsZone: QualifiedName = "Foundation.NSZone".getInterned()

  @JvmField val anyClass: QualifiedName = "Swift.AnyClass".getInterned()
  @JvmField val anyHashable: QualifiedName = "Swift.AnyHashable".getInterned()

  @JvmField val caseIterable: QualifiedName = "Swift.CaseIterable".getInterned()
  @JvmField val encodable: QualifiedName = "Swift.Encodable".getInterned()
  @JvmField val decodable: QualifiedName = "Swift.Decodable".getInterned()
  @JvmField val codable: QualifiedName = "Swift.Codable".getInterned()

  @JvmField val character: QualifiedName = "Swift.Character".getInterned()
  @JvmField val customStringConvertible: QualifiedName = "Swift.CustomStringConvertible".getInterned()
  @JvmField val customDebugStringConvertible: QualifiedName = "Swift.CustomDebugStringConvertible".getInterned()

  /**
   * Built with the plus operator declared below, which appends one component to the
   * CONCURRENCY_MODULE name and interns it, instead of parsing a dotted string.
   */
  @JvmField val concurrencyActor: QualifiedName = SwiftNames.CONCURRENCY_MODULE + "Actor"
  @JvmField val concurrencyAsyncSequence: QualifiedName = SwiftNames.CONCURRENCY_MODULE + "AsyncSequence"

  /**
   * Exact, case-sensitive lookup of an unqualified name: "Array" returns true, while
   * "Swift.Array", "array" and "Set" return false.
   */
  fun isOptionalIouDictionaryArray(shortName : @NlsSafe String) : Boolean{
    return OptionalIouDictionaryArray.contains(shortName)
  }

  /**
   * Qualified names of generic containers treated as covariant; unlike the short-name set below it
   * includes Set, and entry order changes no result because isCovariantType only asks whether any
   * entry matches.
   */
  private val covariantTypes = listOf(
    swiftArray,
    swiftSet,
    swiftDictionary,
    swiftOptional,
    swiftImplicitlyUnwrappedOptional,
  )

  /**
   * Asks the symbol about each name in turn and stops at the first match; a symbol for Swift.Set
   * gives true, one for Swift.String gives false.
   */
  fun isCovariantType(symbol: SwiftTypeSymbol, project: Project) =
    covariantTypes.any { symbol.hasQualifiedName(it, project) }

  /**
   * Unqualified names used by isOptionalIouDictionaryArray; with no module prefix, a type of the
   * same short name from another module also matches.
   */
  private val OptionalIouDictionaryArray: Set< @NlsSafe String> = setOf(
    "Optional",
    "ImplicitlyUnwrappedOptional",
    "Dictionary",
    "Array",
  )


  /**
   * Used for every field given as a dotted string; parsing into a qualified name and interning
   * happen in QualifiedName.asInternedQualifiedName.
   */
  private fun String.getInterned() : QualifiedName  {
    return QualifiedName.asInternedQualifiedName(this)
  }

  /**
   * Public operator, so callers can write module + "Name"; for example a name M plus "Actor" gives
   * a name whose parent is M and whose last component is Actor, interned like the string-built
   * fields.
   */
  operator fun QualifiedName.plus(name: String) : QualifiedName  {
    return QualifiedName(this, name).intern()
  }

  /**
   * Creates a class type for this name through the SwiftTypeFactory instance, tied to the given
   * context, for example swiftInt.asType(context) for an Int type.
   */
  fun QualifiedName.asType(context: SwiftContext) : SwiftClassType {
    return SwiftTypeFactory.getInstance().createClassType(this, context)
  }
}
