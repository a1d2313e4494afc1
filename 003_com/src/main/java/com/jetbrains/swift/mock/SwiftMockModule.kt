/*
 * Flattens the mock module tree from SwiftMockModules into a map from qualified name to source
 * text, and turns a looked-up text into module content on request. Top-level modules are keyed by
 * their bare name, and each Clang submodule by its own name qualified with its parent's, so
 * NSObject is reached only through ObjectiveC. The texts are small Swift declaration sets, mostly
 * without bodies: stubs of standard types, literal and collection protocols, operators and
 * precedence groups, plus a few Clang-side classes.
 */
package com.jetbrains.swift.mock

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleContent

object SwiftMockModule {
  /**
   * Needs the full qualified name as built during flattening; a bare NSObject name finds nothing,
   * and any name not in the map passes null on to SwiftModuleContent.create.
   */
  fun create(moduleName: QualifiedName): SwiftModuleContent {
    return SwiftModuleContent.create(modules[moduleName]);
  }

  /**
   * Filled once while the object initializes, before any call to create can run, and not changed
   * afterwards.
   */
  private val modules: Map<QualifiedName, String> = collectAllModules(SwiftMockModules.modules)
  /**
   * Entries are put without a duplicate check, so a later module with an equal qualified name
   * replaces the earlier one's text.
   */
  private fun collectAllModules(modules :List<SwiftMockModules.Module>) : Map<QualifiedName, String> {
    val map = mutableMapOf<QualifiedName, String>()
    for (module in modules) {
      processModuleRecursively(module, null, map)
    }
    return map
  }

  /**
   * Works depth-first: a module is stored before its submodules, each submodule is qualified by
   * this module's qName, and a null parent yields a top-level name. Trace for ObjectiveC: it
   * stores ObjectiveC, then recurses into NSObject with ObjectiveC as parent and stores it;
   * NSObject has no submodules, so the walk ends.
   */
  private fun processModuleRecursively(module: SwiftMockModules.Module, parent: QualifiedName?, modules: MutableMap<QualifiedName, String>) {
    val qName = QualifiedName(parent, module.name)
    // Only the text is kept, so Clang dependency lists such as Foundation's do not reach this map.
    modules[qName] = module.text
    if (module is SwiftMockModules.Module.ClangModule) {
      // The loop variable shadows the parameter, but qName was taken before the loop, so each
      // child still gets this module's name as its parent.
      for (module in module.subModules) {
        processModuleRecursively(module, qName, modules)
      }
    }
  }
}

/**
 * ObjectiveC's own text only imports its submodule, so NSObject and its protocol are declared in
 * the submodule text below.
 */
private val objectiveCText = "import ObjectiveC.NSObject"

/**
 * Declares the protocol before the open class that adopts it.
 */
private val nsObjectText = """
public protocol NSObjectProtocol {}
open class NSObject : NSObjectProtocol {}
"""

/**
 * CoreGraphics contributes a single empty CGFloat struct.
 */
private val coreGraphicsText = """
struct CGFloat {}
"""

/**
 * Foundation adds localized initializers to String and to AttributedString, both taking a
 * StringLocalizationKey with defaults for every other parameter.
 */
private val foundationText = """
extension String {
  public init(localized key: StringLocalizationKey,
              table: String? = nil,
              bundle: Bundle? = nil,
              locale: Locale = .current,
              comment: StaticString? = nil)
}

public struct StringLocalizationKey : Equatable, ExpressibleByStringInterpolation {}

@dynamicMemberLookup public struct AttributedString {}

extension AttributedString {
  public init(localized key: StringLocalizationKey,
              table: String? = nil,
              bundle: Bundle? = nil,
              locale: Locale = .current,
              comment: StaticString? = nil)
}
"""

/**
 * _Concurrency declares Actor and AsyncSequence, the latter with one associated iterator type.
 */
private val concurrencyText = """
public protocol Actor {}
public protocol AsyncSequence {
    associatedtype AsyncIterator
}
"""

/**
 * Standard library stub: optionals, literal protocols, core value types, collections, key paths,
 * pointers and operators, mostly as signatures without bodies. Arithmetic is declared per type
 * with both operands of that type, so Int + Int returns Int, and no mixed Int + Double operator is
 * declared. The precedence groups chain Multiplication above Addition, then Casting,
 * NilCoalescing, Comparison, LogicalConjunction, LogicalDisjunction, Ternary, FunctionArrow and
 * Assignment. As a result, a + b * c groups b * c first, and a ?? b == c groups a ?? b first.
 */
private val swiftText = """
public enum Optional<Wrapped> : ExpressibleByNilLiteral{
  case none
  case some(Wrapped)
  public init(_ some: Wrapped)
}

public enum ImplicitlyUnwrappedOptional<Wrapped> : ExpressibleByNilLiteral { // TODO: Remove (OC-14924)
    case none
    case some(Wrapped)
}

public struct Bool: ExpressibleByBooleanLiteral {
  public init() {}
}
public struct String: Hashable, ExpressibleByStringLiteral {
  public init() {}
}

extension String: ExpressibleByStringInterpolation {
  struct StringInterpolation {
    public func appendInterpolation(_: Any) {}
  }
}

public struct Int: Hashable, ExpressibleByIntegerLiteral {
  public init() {}
}
public struct Double: Equatable, ExpressibleByIntegerLiteral, ExpressibleByFloatLiteral {
  public init() {}
}
public struct Float: Equatable, ExpressibleByIntegerLiteral, ExpressibleByFloatLiteral {
  public init() {}
}
public struct Character: Equatable, ExpressibleByUnicodeScalarLiteral, ExpressibleByExtendedGraphemeClusterLiteral {}

public protocol Equatable {
  static func == (lhs: Self, rhs: Self) -> Bool
}
public protocol Hashable : Equatable {
  public let hashValue: Int { get }
}
public struct AnyHashable {}
public protocol Comparable : Equatable {}
public protocol Encodable {}
public protocol Decodable {}
public typealias Codable = Decodable & Encodable

public struct Hasher {
    public init()
    public mutating func combine<H>(_ value: H) where H : Hashable
    public mutating func combine(bytes: UnsafeRawBufferPointer)
}

public protocol Error {}

public protocol CustomStringConvertible {}
public protocol CustomDebugStringConvertible {}

public protocol Sequence {
    associatedtype Iterator
    associatedtype Element
}

public struct Array<T>: ExpressibleByArrayLiteral, Sequence {
    public init(arrayLiteral elements: T...)
    public subscript(_:Int)->T
}

public struct Dictionary<Key, Value>: ExpressibleByDictionaryLiteral, Sequence {
    public init(dictionaryLiteral elements: (Key, Value)...)
    public subscript(_:Key)->Value
}

public struct Set<Element> where Element : Hashable {
    public init(minimumCapacity: Int)
}

public typealias Void = ()

public protocol ExpressibleByNilLiteral{}
public protocol ExpressibleByBooleanLiteral{}
public protocol ExpressibleByIntegerLiteral {}
public protocol ExpressibleByFloatLiteral {}
public protocol ExpressibleByUnicodeScalarLiteral {}
public protocol ExpressibleByExtendedGraphemeClusterLiteral {}
public protocol ExpressibleByStringLiteral {}

public protocol ExpressibleByStringInterpolation {
    associatedtype StringInterpolation
}

public protocol ExpressibleByArrayLiteral {
    associatedtype ArrayLiteralElement
    public init(arrayLiteral elements: Self.ArrayLiteralElement...)
}
public protocol ExpressibleByDictionaryLiteral {
    associatedtype Key
    associatedtype Value
    public init(dictionaryLiteral elements: (Self.Key, Self.Value)...)
}

public typealias AnyObject
public typealias AnyClass = AnyObject.Type

public func print(_:Any){}
public func type<T, Metatype>(of value: T) -> Metatype

public protocol RawRepresentable {
    associatedtype RawValue
    public var rawValue: RawValue { get }
}


public class AnyKeyPath {}
public class PartialKeyPath<Root> : AnyKeyPath {}
public class KeyPath<Root, Value> : PartialKeyPath<Root> {}
public class WritableKeyPath<Root, Value> : KeyPath<Root, Value> {}
public class ReferenceWritableKeyPath<Root, Value> : WritableKeyPath<Root, Value> {}

public struct UnsafePointer<Pointee> {}
public struct UnsafeMutablePointer<Pointee> {}
public struct UnsafeRawPointer {}
public struct UnsafeMutableRawPointer {}

infix operator + : AdditionPrecedence
infix operator - : AdditionPrecedence
infix operator * : MultiplicationPrecedence
infix operator / : MultiplicationPrecedence
infix operator & : MultiplicationPrecedence

infix operator == : ComparisonPrecedence
infix operator != : ComparisonPrecedence
infix operator < : ComparisonPrecedence
infix operator > : ComparisonPrecedence
infix operator <= : ComparisonPrecedence
infix operator >= : ComparisonPrecedence

infix operator ?? : NilCoalescingPrecedence

infix operator && : LogicalConjunctionPrecedence
infix operator || : LogicalDisjunctionPrecedence

precedencegroup MultiplicationPrecedence {
    associativity: left
    higherThan: AdditionPrecedence
}

precedencegroup AdditionPrecedence {
    associativity: left
    higherThan: CastingPrecedence  //there are other precedences here
}

precedencegroup CastingPrecedence {
    higherThan: NilCoalescingPrecedence
}

precedencegroup NilCoalescingPrecedence {
    associativity: right
    higherThan: ComparisonPrecedence
}

precedencegroup ComparisonPrecedence {
    higherThan: LogicalConjunctionPrecedence
}

precedencegroup LogicalConjunctionPrecedence {
    associativity: left
    higherThan: LogicalDisjunctionPrecedence
}

precedencegroup LogicalDisjunctionPrecedence {
    associativity: left
    higherThan: TernaryPrecedence
}

precedencegroup DefaultPrecedence {
    higherThan: TernaryPrecedence
}

precedencegroup TernaryPrecedence {
    associativity: right
    higherThan: FunctionArrowPrecedence
}

precedencegroup FunctionArrowPrecedence {
    associativity: right
    higherThan: AssignmentPrecedence
}

precedencegroup AssignmentPrecedence {
    associativity: right
    assignment: true
}

extension Int {
    public static func + (lhs: Int, rhs: Int) -> Int
    public static func - (lhs: Int, rhs: Int) -> Int
    public static func * (lhs: Int, rhs: Int) -> Int
    public static func / (lhs: Int, rhs: Int) -> Int
}

extension Double {
    public static func + (lhs: Double, rhs: Double) -> Double
    public static func - (lhs: Double, rhs: Double) -> Double
    public static func * (lhs: Double, rhs: Double) -> Double
    public static func / (lhs: Double, rhs: Double) -> Double
}

extension Float {
    public static func + (lhs: Float, rhs: Float) -> Float
    public static func - (lhs: Float, rhs: Float) -> Float
    public static func * (lhs: Float, rhs: Float) -> Float
    public static func / (lhs: Float, rhs: Float) -> Float
}

extension String {
    public static func + (lhs: String, rhs: String) -> String
    public static func += (lhs: inout String, rhs: String)
}

extension Sequence {
  public func contains(where predicate: (Self.Element) throws -> Bool) rethrows -> Bool 
}

extension Sequence where Self.Element : Equatable {
  public func contains(_ element: Self.Element) -> Bool
}
"""

/**
 * The library modules the mock module reader and module map serve: the standard library and its concurrency module (Swift
 * modules), and the Clang modules ObjectiveC (with its NSObject submodule), CoreGraphics and Foundation, which depends on
 * the other two.
 */
internal object SwiftMockModules {
  /**
   * Sealed, so these two subclasses are the only kinds; submodules and dependencies exist only on
   * Clang modules.
   */
  sealed class Module(val name: String, val text: String) {
    class SwiftModule(name: String, text: String) : Module(name, text)

    /**
     * Submodules are Clang modules too, so nesting can go deeper than one level; deps hold plain
     * module names, not qualified names.
     */
    class ClangModule(name: String, text: String, val subModules: List<ClangModule> = emptyList(), val deps: List<String> = emptyList())
      : Module(name, text)
  }

  /**
   * Foundation's deps name ObjectiveC and CoreGraphics, both listed before it; all names here are
   * distinct, so flattening overwrites nothing.
   */
  val modules: List<Module> = listOf(
    Module.SwiftModule("Swift", swiftText),
    Module.SwiftModule("_Concurrency", concurrencyText),
    Module.ClangModule("ObjectiveC", objectiveCText, listOf(Module.ClangModule("NSObject", nsObjectText))),
    Module.ClangModule("CoreGraphics", coreGraphicsText),
    Module.ClangModule("Foundation", foundationText, deps = listOf("ObjectiveC", "CoreGraphics")),
  )
}
