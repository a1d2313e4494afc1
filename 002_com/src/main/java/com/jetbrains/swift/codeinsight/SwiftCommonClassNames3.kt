/*
 * Supplies the Swift 3 spellings of the same names: protocols that Swift 2 spelled differently
 * appear here as Sequence, IteratorProtocol, Collection, OptionSet and ExpressibleBy...Literal.
 * Because getInstance sorts newest first, this set is returned for any request at or above 3.0.0.
 * When it is the newest registered instance, it is also the fallback for requests older than every
 * registered version.
 */
package com.jetbrains.swift.codeinsight

import com.intellij.openapi.util.Version

class SwiftCommonClassNames3 : SwiftCommonClassNames() {
  /**
   * With the 2.0.0 set also registered, this value splits requests: 2.9 resolves to the Swift 2
   * names, and 3.0.0 or later resolves to these.
   */
  override val version: Version = Version(3,0,0)

  override val swiftSequenceType: String
    get() = "Swift.Sequence"

  override val swiftErrorType: String
    get() = "Swift.Error"

  /**
   * Bare member name that replaces Generator from the Swift 2 set.
   */
  override val sequenceGenerator: String
    get() = "Iterator"

  override val swiftGeneratorType: String
    get() = "Swift.IteratorProtocol"

  override val sequenceElement: String
    get() = "Element"

  /**
   * The literal protocols follow one pattern: the Swift 2 name XLiteralConvertible becomes
   * ExpressibleByXLiteral here.
   */
  override val swiftArrayLiteralConvertible: String
    get() = "Swift.ExpressibleByArrayLiteral"

  override val swiftDictionaryLiteralConvertible: String
    get() = "Swift.ExpressibleByDictionaryLiteral"

  override val swiftRawRepresentable: String
    get() = "Swift.RawRepresentable"

  override val swiftStringLiteralConvertible: String
    get() = "Swift.ExpressibleByStringLiteral"

  override val swiftIntegerLiteralConvertible: String
    get() = "Swift.ExpressibleByIntegerLiteral"

  override val swiftFloatLiteralConvertible: String
    get() = "Swift.ExpressibleByFloatLiteral"

  override val swiftNilLiteralConvertible: String
    get() = "Swift.ExpressibleByNilLiteral"

  override val swiftBooleanLiteralConvertible: String
    get() = "Swift.ExpressibleByBooleanLiteral"

  override val swiftCollectionType: String
    get() = "Swift.Collection"

  /**
   * From here on most names match the Swift 2 set; swiftOptionSetType is the one that differs,
   * because it drops the Type suffix.
   */
  override val swiftArray: String
    get() = "Swift.Array"

  override val swiftDictionary: String
    get() = "Swift.Dictionary"

  override val swiftSet: String
    get() = "Swift.Set"

  override val swiftOptional: String
    get() = "Swift.Optional"

  override val swiftImplicitlyUnwrappedOptional: String
    get() = "Swift.ImplicitlyUnwrappedOptional"

  override val swift: String
    get() = "Swift"

  override val swiftOptionSetType: String
    get() = "Swift.OptionSet"

  override val dictionaryKey: String
    get() = "Key"

  override val dictionaryValue: String
    get() = "Value"

  override val swiftString: String
    get() = "Swift.String"

  override val swiftInt: String
    get() = "Swift.Int"

  override val swiftDouble: String
    get() = "Swift.Double"

  override val swiftFloat: String
    get() = "Swift.Float"

  override val swiftBool: String
    get() = "Swift.Bool"

  override val selector: String
    get() = "ObjectiveC.Selector"

  override val keyPath: String
    get() = "Swift.String"

  override val nsObject: String
    get() = "ObjectiveC.NSObject"

  override val swiftAnyObject: String
    get() = "Swift.AnyObject"

  override val foundationNSError: String
    get() = "Foundation.NSError"

  override val foundationCustomNSError: String
    get() = "Foundation.CustomNSError"

  override val swiftHashable: String
    get() = "Swift.Hashable"

  override val swiftEquatable: String
    get() = "Swift.Equatable";

  override val nsErrorPointer: String
    get() = "Foundation.NSErrorPointer"
}
