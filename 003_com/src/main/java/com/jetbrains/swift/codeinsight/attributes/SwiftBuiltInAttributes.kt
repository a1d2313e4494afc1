/*
 * Defines the tables of Swift's built-in attributes, grouped by where they may stand: imports,
 * types, parameters, inheritance lists, each kind of declaration and switch cases. Small helpers
 * build each description from a name, an optional argument description and an optional version,
 * and plus joins groups into wider ones. ALL, the union of every group, answers contains,
 * findAttribute and isValidArgument, while validAttributes returns the group of a
 * SwiftAttributeKind.
 */
package com.jetbrains.swift.codeinsight.attributes

import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Version
import com.jetbrains.swift.psi.SwiftAttributeArgument

/**
 * The attributes the Swift language itself defines (as opposed to custom attributes: property wrappers, result
 * builders, global actors), with their arguments, the compiler version that brought them and the kinds of
 * declaration they apply to. The parser asks it whether `@name` is built in (a built-in attribute parses into an
 * ATTRIBUTE node, any other into a CUSTOM_ATTRIBUTE) and whether the attribute needs parentheses.
 */
object SwiftBuiltInAttributes {
  /**
   * These are public so callers can compare attribute names with them; the sets below use them
   * too.
   */
  const val GKINSPECTABLE: String = "GKInspectable"
  const val IBINSPECTABLE: String = "IBInspectable"
  const val IBACTION: String = "IBAction"
  const val IBOUTLET: String = "IBOutlet"
  const val NSMANAGED: String = "NSManaged"

  /** Attributes that make a type usable as an attribute itself. */
  @JvmField
  val metaAttributeMarkers: Set<String> = setOf("propertyWrapper", "_propertyWrapper", "resultBuilder",
                                                "_functionBuilder", "globalActor")

  private val PLATFORMS: Set<String> = setOf(
    "iOS", "iOSApplicationExtension", "macOS", "macOSApplicationExtension", "macCatalyst",
    "macCatalystApplicationExtension", "OSX", "OSXApplicationExtension", "watchOS", "watchOSApplicationExtension",
    "tvOS", "tvOSApplicationExtension", "visionOS", "visionOSApplicationExtension", "swift", "*")

  private val available = SwiftAttributeDescription(
    "available", SwiftAttributeArgumentLiteral(false, PLATFORMS + setOf(
    "unavailable", "introduced", "deprecated", "obsoleted", "message", "renamed", "noasync", "_PackageDescription")))
  private val objc = SwiftAttributeDescription("objc", SwiftAttributeArgumentAny(true))
  private val nonObjc = noArgs("nonobjc")
  /**
   * Each of these is built once and shared between several groups below.
   */
  private val usableFromInline = noArgs("usableFromInline", Version(4, 2, 0))
  private val preconcurrency = noArgs("preconcurrency", Version(5, 6, 0))
  private val spi = SwiftAttributeDescription("_spi", SwiftAttributeArgumentAny(false))
  private val backDeployed = SwiftAttributeDescription("backDeployed", SwiftAttributeArgumentAny(false), Version(5, 8, 0))

  /**
   * Attributes accepted on an import declaration.
   */
  private val IMPORT = set(noArgs("testable"), noArgs("_exported"), noArgs("_implementationOnly"), preconcurrency, spi,
                           noArgs("retroactive", Version(5, 10, 0)))

  /**
   * Attributes written on a type itself; convention accepts only swift, block, c or thin.
   */
  private val TYPE = set(withParams("convention", "swift", "block", "c", "thin"), noArgs("Sendable", Version(5, 5, 0)),
                         noArgs("unchecked", Version(5, 5, 0)), noArgs("retroactive", Version(5, 10, 0)),
                         noArgs("isolated", Version(6, 0, 0)), noArgs("_opaqueReturnTypeOf"))

  /**
   * A parameter's type accepts every type attribute plus the closure ones such as escaping and
   * autoclosure.
   */
  private val PARAMETER_TYPE = TYPE + set(noArgs("autoclosure"), noArgs("escaping"), noArgs("noescape"),
                                          noArgs("_implicitSelfCapture"), noArgs("_inheritActorContext"))

  /**
   * Attributes of the parameter declaration itself; validAttributes joins them with PARAMETER_TYPE
   * for the PARAMETER kind.
   */
  private val PARAMETER = set(noArgs("_const"), noArgs("noDerivative"))

  /**
   * Attributes allowed before a type in an inheritance or conformance list.
   */
  private val SUPER_TYPE = set(noArgs("unchecked", Version(5, 5, 0)), preconcurrency,
                               noArgs("retroactive", Version(5, 10, 0)))

  /**
   * Common to every type declaration; the per-kind sets below extend it.
   */
  private val TYPE_DECLARATION = set(
    available, objc, noArgs("objcMembers"), noArgs("dynamicMemberLookup"), noArgs("dynamicCallable", Version(5, 0, 0)),
    noArgs("IBDesignable"), noArgs("UIApplicationMain"), noArgs("NSApplicationMain"), noArgs("main", Version(5, 3, 0)),
    noArgs("propertyWrapper", Version(5, 1, 0)), noArgs("_propertyWrapper", Version(5, 1, 0)),
    noArgs("_functionBuilder", Version(5, 1, 0)), noArgs("resultBuilder", Version(5, 4, 0)),
    noArgs("requires_stored_property_inits"), usableFromInline, noArgs("_fixed_layout"), preconcurrency, spi,
    noArgs("objc_non_lazy_realization"), noArgs("globalActor", Version(5, 5, 0)),
    noArgs("dynamicReplacement"), noArgs("_marker"))

  /**
   * Classes and actors accept exactly the common set.
   */
  private val CLASS_DECL = TYPE_DECLARATION
  private val ACTOR_DECL = TYPE_DECLARATION
  private val PROTOCOL_DECL = TYPE_DECLARATION + set(noArgs("_show_in_interface"),
                                                     noArgs("unsafe_no_objc_tagged_pointer"), noArgs("rethrows"))
  /**
   * _alignment is the one attribute built with an integer argument.
   */
  private val STRUCT_DECL = TYPE_DECLARATION + set(withIntParam("_alignment"), noArgs("frozen", Version(5, 1, 0)))
  /**
   * Enums accept both the underscored _frozen and the frozen spelling with its version.
   */
  private val ENUM_DECL = TYPE_DECLARATION + set(noArgs("_frozen"), noArgs("frozen", Version(5, 1, 0)))

  /**
   * Attributes of property declarations, including those named by the public constants above.
   */
  private val PROPERTY_DECL = set(
    available, objc, nonObjc, noArgs(GKINSPECTABLE), noArgs(IBINSPECTABLE), noArgs(NSMANAGED), noArgs("NSCopying"),
    noArgs(IBOUTLET), noArgs("_versioned"), usableFromInline, noArgs("inlinable", Version(4, 2, 0)), spi, backDeployed,
    noArgs("_hasStorage"), noArgs("differentiable"), noArgs("noDerivative"), preconcurrency)

  /**
   * Shared by functions and methods; inline accepts only __always or never, and _specialize takes
   * any argument text.
   */
  private val CALLABLE_DECL = set(
    available, noArgs("discardableResult"), withParams("inline", "__always", "never"), withStringParam("_semantics"),
    SwiftAttributeDescription("_specialize", SwiftAttributeArgumentAny(true)), noArgs("_versioned"),
    noArgs("inlinable", Version(4, 2, 0)), usableFromInline, preconcurrency, spi, backDeployed,
    noArgs("_disfavoredOverload"), noArgs("_alwaysEmitIntoClient"), noArgs("differentiable"),
    SwiftAttributeDescription("derivative", SwiftAttributeArgumentAny(false)),
    SwiftAttributeDescription("_dynamicReplacement", SwiftAttributeArgumentAny(false)),
    noArgs("Sendable", Version(5, 5, 0)), noArgs("_unsafeInheritExecutor"))

  /**
   * Adds attributes for functions, among them the string-argument _cdecl and _silgen_name.
   */
  private val FUNCTION_DECL = CALLABLE_DECL + set(withStringParam("_cdecl"), withStringParam("_silgen_name"),
                                                 noArgs("_transparent"), noArgs("_inlineable"), noArgs("main"))

  /**
   * Methods add the Objective-C interop and action attributes; _silgen_name also appears in
   * FUNCTION_DECL with its own description.
   */
  private val METHOD_DECL = CALLABLE_DECL + set(objc, nonObjc, noArgs("warn_unqualified_access"), noArgs(NSMANAGED),
                                               noArgs(IBACTION), noArgs("IBSegueAction", Version(4, 2, 0)),
                                               noArgs("_transparent"), noArgs("_objcRuntimeName"),
                                               withStringParam("_silgen_name"))

  private val SWITCH = set(noArgs("unknown", Version(4, 2, 0)))

  /**
   * A name listed in several groups, such as retroactive or frozen, is still looked up through
   * this one set.
   */
  private val ALL = IMPORT + PARAMETER_TYPE + PARAMETER + SUPER_TYPE + CLASS_DECL + ACTOR_DECL + PROTOCOL_DECL +
                    STRUCT_DECL + ENUM_DECL + PROPERTY_DECL + FUNCTION_DECL + METHOD_DECL + SWITCH

  // Every declaration attribute, without the type, parameter and switch-case ones.
  private val OTHER = IMPORT + CLASS_DECL + ACTOR_DECL + PROTOCOL_DECL + STRUCT_DECL + ENUM_DECL + PROPERTY_DECL +
                      FUNCTION_DECL + METHOD_DECL

  /** Whether `@name` is an attribute of the language. */
  @JvmStatic
  fun contains(name: @NlsSafe String): Boolean = name in ALL

  /** The description of the built-in attribute of that name, or null for a custom attribute. */
  @JvmStatic
  fun findAttribute(name: @NlsSafe String): SwiftAttributeDescription? = ALL[name]

  /** The attributes that may stand at a place of the given kind. */
  @JvmStatic
  fun validAttributes(kind: SwiftAttributeKind): Collection<SwiftAttributeDescription> = when (kind) {
    SwiftAttributeKind.SWITCH -> SWITCH
    SwiftAttributeKind.TYPE -> TYPE
    // Each kind maps to its own group, and only PARAMETER joins two, so a parameter accepts both
    // _const and escaping.
    SwiftAttributeKind.PARAMETER -> PARAMETER + PARAMETER_TYPE
    SwiftAttributeKind.PARAMETER_TYPE -> PARAMETER_TYPE
    SwiftAttributeKind.SUPER_TYPE -> SUPER_TYPE
    SwiftAttributeKind.CLASS_DECL -> CLASS_DECL
    SwiftAttributeKind.STRUCT_DECL -> STRUCT_DECL
    SwiftAttributeKind.ENUM_DECL -> ENUM_DECL
    SwiftAttributeKind.PROTOCOL_DECL -> PROTOCOL_DECL
    SwiftAttributeKind.ACTOR_DECL -> ACTOR_DECL
    SwiftAttributeKind.FUNCTION_DECL -> FUNCTION_DECL
    SwiftAttributeKind.METHOD_DECL -> METHOD_DECL
    SwiftAttributeKind.PROPERTY_DECL -> PROPERTY_DECL
    SwiftAttributeKind.IMPORT -> IMPORT
    SwiftAttributeKind.OTHER -> OTHER
  }.attributes.values

  /**
   * Whether the argument fits the attribute: its label if it has one, otherwise the first word of its value (so
   * "iOS 13" is checked as "iOS"). Arguments of unknown attributes and of attributes that take no arguments pass.
   */
  @JvmStatic
  fun isValidArgument(attributeName: @NlsSafe String, argument: SwiftAttributeArgument): Boolean {
    // Unknown names, and attributes built without an argument description, accept any argument.
    val arguments = ALL[attributeName]?.arguments ?: return true
    // A label wins over the value; an argument with neither passes.
    val part = argument.attributeArgumentLabel ?: argument.attributeArgumentValue ?: return true
    // Worked example: the value text " iOS 13 " is trimmed to "iOS 13" and split on single
    // whitespace characters into "iOS" and "13", and only "iOS" is checked; empty text checks the
    // empty string.
    return arguments.isValid(part.text.trim().split("\\s".toRegex()).first())
  }

  private fun set(vararg attributes: SwiftAttributeDescription) = SwiftAttributeDescriptionSet(*attributes)

  /**
   * With no argument description, isValidArgument lets any argument through; the version is null
   * by default.
   */
  private fun noArgs(name: String, version: Version? = null) = SwiftAttributeDescription(name, null, version)

  /**
   * String and integer argument descriptions, as _semantics and _alignment use.
   */
  private fun withStringParam(name: String) = SwiftAttributeDescription(name, SwiftAttributeArgumentString())

  private fun withIntParam(name: String) = SwiftAttributeDescription(name, SwiftAttributeArgumentInt())

  /**
   * Builds a literal argument description from the given words, as convention and inline use.
   */
  private fun withParams(name: String, vararg params: String) =
    SwiftAttributeDescription(name, SwiftAttributeArgumentLiteral(false, *params))
}
