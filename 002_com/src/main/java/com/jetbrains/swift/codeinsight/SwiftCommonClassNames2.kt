/*
 * Supplies the Swift 2 spelling of each name declared by SwiftCommonClassNames, mostly as fixed
 * module-qualified strings returned from getters. getInstance chooses this set for requested
 * versions from 2.0.0 up to, but not including, the next registered version, using its version
 * field for that comparison.
 */
package com.jetbrains.swift.codeinsight

import com.intellij.openapi.util.Version

class SwiftCommonClassNames2 : SwiftCommonClassNames() {
  /**
   * Stored so that getInstance can sort and match this instance; with a 3.0.0 instance also
   * registered, a request such as 2.2 resolves here.
   */
  override val version: Version = Version(2,0,0)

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
    get() = "Swift.OptionSetType"

  override val swiftSequenceType: String
    get() = "Swift.SequenceType"

  override val swiftErrorType: String
    get() = "Swift.ErrorType"

  /**
   * Bare member name without a module prefix, unlike the qualified type names; the Swift 3 set
   * spells it Iterator.
   */
  override val sequenceGenerator: String
    get() = "Generator"

  override val swiftGeneratorType: String
    get() = "Swift.GeneratorType"

  override val sequenceElement: String
    get() = "Element"

  override val swiftArrayLiteralConvertible: String
    get() = "Swift.ArrayLiteralConvertible"

  override val swiftDictionaryLiteralConvertible: String
    get() = "Swift.DictionaryLiteralConvertible"

  /**
   * Key and Value are also bare names and are the same in the Swift 3 set.
   */
  override val dictionaryKey: String
    get() = "Key"

  override val dictionaryValue: String
    get() = "Value"

  override val swiftRawRepresentable: String
    get() = "Swift.RawRepresentable"

  override val swiftString: String
    get() = "Swift.String"

  override val swiftInt: String
    get() = "Swift.Int"

  override val swiftStringLiteralConvertible: String
    get() = "Swift.StringLiteralConvertible"

  override val swiftIntegerLiteralConvertible: String
    get() = "Swift.IntegerLiteralConvertible"

  override val swiftDouble: String
    get() = "Swift.Double"

  override val swiftFloat: String
    get() = "Swift.Float"

  override val swiftFloatLiteralConvertible: String
    get() = "Swift.FloatLiteralConvertible"

  override val swiftNilLiteralConvertible: String
    get() = "Swift.NilLiteralConvertible"

  override val swiftBooleanLiteralConvertible: String
    get() = "Swift.BooleanLiteralConvertible"

  override val swiftBool: String
    get() = "Swift.Bool"

  /**
   * Selector and NSObject are qualified with the ObjectiveC module, not Swift.
   */
  override val selector: String
    get() = "ObjectiveC.Selector"

  override val keyPath: String
    get() = "Swift.String"

  override val nsObject: String
    get() = "ObjectiveC.NSObject"

  override val swiftCollectionType: String
    get() = "Swift.CollectionType"

  override val swiftAnyObject: String
    get() = "Swift.AnyObject"

  /**
   * The error-related names here use the Foundation module, while swiftErrorType above names the
   * protocol in the Swift module.
   */
  override val foundationNSError: String
    get() = "Foundation.NSError"

  override val foundationCustomNSError: String
    get() = "Foundation.CustomNSError"

  override val swiftHashable: String
    get() = "Swift.Hashable"

  override val swiftEquatable: String
    get() = "Swift.Equatable"

  override val nsErrorPointer: String
    get() = "Foundation.NSErrorPointer"
}
