/*
 * Collects the fixed Swift spellings the plugin compares against or emits: keywords, accessor
 * names, well-known type and associated-type names, operators, precedence groups, file extensions,
 * literals, conditional-compilation names and some module names. Most entries are compile-time
 * String constants, which Kotlin inlines into each caller, so an edited value reaches a caller
 * only when that caller is recompiled. The module names are QualifiedName objects, created once
 * when the object initializes. Several constants share one spelling, so they compare equal even
 * though they name different roles.
 */
package com.jetbrains.swift.lang

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import kotlin.jvm.JvmField

object SwiftNames {
    // Keywords
    @NlsSafe const val INITIALIZER: String = "init" // = "init"
    @NlsSafe const val DEINITIALIZER: String = "deinit" // = "deinit"
    @NlsSafe const val SUBSCRIPT: String = "subscript" // = "subscript"
    @NlsSafe const val GET: String = "get" // = "get"
    @NlsSafe const val SET: String = "set" // = "set"
    @NlsSafe const val WILL_SET: String = "willSet" // = "willSet"
    @NlsSafe const val DID_SET: String = "didSet" // = "didSet"
    @NlsSafe const val DYNAMICALLY_CALL: String = "dynamicallyCall" // = "dynamicallyCall"
    @NlsSafe const val CALL_AS_FUNCTION: String = "callAsFunction" // = "callAsFunction"
    @NlsSafe const val HASH_VALUE: String = "hashValue" // = "hashValue"
    @NlsSafe const val RAW_VALUE: String = "rawValue" // = "rawValue"
    /**
     * Lowercase "type" differs from METATYPE_TYPE's "Type" only in case, so the two are different
     * strings.
     */
    @NlsSafe const val TYPE_OF: String = "type" // = "type"
    @NlsSafe const val CLASS: String = "class" // = "class"
    @NlsSafe const val ACTOR: String = "actor" // = "actor"
    @NlsSafe const val PROTOCOL: String = "protocol" // = "protocol"
    @NlsSafe const val STRUCT: String = "struct" // = "struct"
    @NlsSafe const val EXTENSION: String = "extension" // = "extension"
    @NlsSafe const val ENUM: String = "enum" // = "enum"
    @NlsSafe const val ANY_TYPE: String = "Any" // = "Any"
    @NlsSafe const val VOID: String = "Void" // = "Void"
    /**
     * Swift spells the empty tuple type either as () or as Void, which is VOID above.
     */
    @NlsSafe const val EMPTY_TUPLE: String = "()" // = "()"
    @NlsSafe const val ASYNC: String = "async" // = "async"
    @NlsSafe const val AWAIT: String = "await" // = "await"
    @NlsSafe const val THROWS: String = "throws" // = "throws"
    @NlsSafe const val RETHROWS: String = "rethrows" // = "rethrows"
    @NlsSafe const val PLATFORM_WILD_CARD: String = "*" // = "*"
    /**
     * Same text as UNAVAILABLE further down, so the two constants compare equal.
     */
    @NlsSafe const val PLATFORM_UNAVAILABLE: String = "unavailable" // = "unavailable"
    @NlsSafe const val WILD_CARD: String = "_" // = "_"

    /**
     * Shares "_" with WILD_CARD, so the string alone cannot tell a placeholder type from a
     * wildcard.
     */
    @NlsSafe const val PLACEHOLDER_TYPE: String = "_"
    /**
     * Swift metatype suffixes, as in T.Type and P.Protocol.
     */
    @NlsSafe const val METATYPE_TYPE: String = "Type"
    @NlsSafe const val METATYPE_PROTOCOL: String = "Protocol"

    /**
     * Implicit parameter names Swift gives inside didSet, willSet and set when no name is written.
     */
    @NlsSafe const val OLD_VALUE: String = "oldValue"// = "oldValue"
    @NlsSafe const val NEW_VALUE: String = "newValue" // = "newValue"

    @NlsSafe const val DYNAMIC_MEMBER: String = "dynamicMember" // = "dynamicMember"

    /**
     * Backtick-quoted form of self, the spelling Swift accepts where self is used as a plain
     * identifier.
     */
    @NlsSafe const val ESCAPED_INSTANCE_SELF: String = "`self`" // = "`self`"
    @NlsSafe const val INSTANCE_SELF: String = "self" // = "self"
    @NlsSafe const val TYPE_SELF: String = "Self" // = "Self"

    /**
     * Swift prefixes for existential and opaque types, as in any P and some P.
     */
    @NlsSafe const val ANY: String = "any" // = "any"
    @NlsSafe const val SOME: String = "some" // = "some"

    // Generic parameters of KeyPath<Root, Value>
    @NlsSafe const val KEY_PATH_ROOT: String = "Root"
    /**
     * "Value" is also the text of EXPRESSIBLE_BY_DICTIONARY_VALUE and DICTIONARY_LITERAL_VALUE,
     * and "Key" is shared in the same way.
     */
    @NlsSafe const val KEY_PATH_VALUE: String = "Value"

    @NlsSafe const val EXPRESSIBLE_BY_DICTIONARY_KEY: String = "Key"
    @NlsSafe const val EXPRESSIBLE_BY_DICTIONARY_VALUE: String = "Value"

    // Associated types
    @NlsSafe const val SEQUENCE_ITERATOR: String = "Iterator" // = "Iterator"
    @NlsSafe const val ASYNC_SEQUENCE_ASYNC_ITERATOR: String = "AsyncIterator"
    @NlsSafe const val SEQUENCE_ELEMENT: String = "Element" // = "Element"
    /**
     * Same text as SEQUENCE_ELEMENT.
     */
    @NlsSafe const val ELEMENT: String = "Element" // = "Element"

    @NlsSafe const val ARRAY_LITERAL_ELEMENT: String = "ArrayLiteralElement" // = "ArrayLiteralElement"

    @NlsSafe const val DICTIONARY_LITERAL_KEY: String = "Key" // = "Key"
    @NlsSafe const val DICTIONARY_LITERAL_VALUE: String = "Value" // = "Value"

    @NlsSafe const val TYPE_OF_METATYPE: String = "Metatype" // = "Metatype"

    // Methods
    @NlsSafe const val ITERATOR_NEXT: String = "next" // = "next"

    // Modules
    @NlsSafe const val SWIFT_MODULE_NAME: String = "Swift" // = "Swift"
    @NlsSafe const val OBJECTIVE_C_MODULE_NAME: String = "ObjectiveC" // = "ObjectiveC"
    @JvmField val SWIFT_MODULE: QualifiedName = QualifiedName.asInternedQualifiedName(SWIFT_MODULE_NAME)
    @JvmField val SWIFT_UI_MODULE: QualifiedName = QualifiedName.asInternedQualifiedName("SwiftUI")
    @JvmField val FOUNDATION: QualifiedName = QualifiedName.asInternedQualifiedName("Foundation")
    /**
     * The leading underscore is part of the module name.
     */
    @JvmField val CONCURRENCY_MODULE: QualifiedName = QualifiedName.asInternedQualifiedName("_Concurrency")
    @JvmField val XCTEST: QualifiedName = QualifiedName.asInternedQualifiedName("XCTest")

    // Operators
    @NlsSafe const val EQUALS: String = "==" // = "=="
    @NlsSafe const val NOT_EQUALS: String = "!=" // = "!="
    @NlsSafe const val ASSIGN: String = "=" // = "="
    @NlsSafe const val PROTOCOL_COMPOSITION_OPERATOR: String = "&" // = "&"
    @NlsSafe const val FUNCTION_ARROW: String = "->" // = "->"

    @NlsSafe const val AND: String = "&&" // = "&&"
    @NlsSafe const val OR: String = "||" // = "||"
    @NlsSafe const val NOT: String = "!" // = "!"
    /**
     * Dot-prefixed negation that Swift's SIMD types use for lane-wise not.
     */
    @NlsSafe const val SIMD_NOT: String = ".!" // = ".!"

    // Declarations
    @NlsSafe const val PREFIX: String = "prefix" // = "prefix"
    @NlsSafe const val POSTFIX: String = "postfix" // = "postfix"
    @NlsSafe const val INFIX: String = "infix" // = "infix"

    @NlsSafe const val CASTING_PRECEDENCE_GROUP: String = "CastingPrecedence" // = "CastingPrecedence"
    @NlsSafe const val TERNARY_PRECEDENCE_GROUP: String = "TernaryPrecedence" // = "TernaryPrecedence"
    @NlsSafe const val ASSIGNMENT_PRECEDENCE_GROUP: String = "AssignmentPrecedence" // = "AssignmentPrecedence"
    @NlsSafe const val FUNCTION_ARROW_PRECEDENCE_GROUP: String = "FunctionArrowPrecedence" // = "FunctionArrowPrecedence"
    @NlsSafe const val DEFAULT_PRECEDENCE_GROUP: String = "DefaultPrecedence" // = "DefaultPrecedence"

    // Files
    @NlsSafe
    const val FILE_EXTENSION: String = "swift" // = "swift"

    /**
     * FILE_EXTENSION is const, so this template resolves at compile time, and a change to
     * FILE_EXTENSION changes this value with it.
     */
    @NlsSafe
    const val MAIN_FILE: String = "main.$FILE_EXTENSION" // = "main.swift"

    @NlsSafe
    const val SWIFT_MODULE_FILE_EXTENSION: String = "swiftmodule" // = "swiftmodule"

    @NlsSafe
    const val SWIFT_INTERFACE_FILE_EXTENSION: String = "swiftinterface" // = "swiftinterface"

    // literals
    @NlsSafe const val NIL: String = "nil" // = "nil"
    @NlsSafe const val TRUE: String = "true" // = "true"
    @NlsSafe const val FALSE: String = "false" // = "false"

    // Compiler statements
    @NlsSafe const val HASH_IF: String = "#if"
    @NlsSafe const val HASH_ELSE_IF: String = "#elseif"
    @NlsSafe const val HASH_ELSE: String = "#else"
    @NlsSafe const val HASH_END_IF: String = "#endif"

    @NlsSafe const val AVAILABLE: String = "available" // = "available"
    @NlsSafe const val UNAVAILABLE: String = "unavailable" // = "unavailable"

    @NlsSafe const val OS: String = "os" // = "os"
    @NlsSafe const val ARCH: String = "arch" // = "arch"
    @NlsSafe const val TARGET_ENVIRONMENT: String = "targetEnvironment" // = "targetEnvironment"
    @NlsSafe const val CAN_IMPORT: String = "canImport" // = "canImport"

    /**
     * Same text as FILE_EXTENSION, but it names the swift(>=...) condition.
     */
    @NlsSafe const val SWIFT_VERSION_DIRECTIVE: String = "swift" // = "swift"
    @NlsSafe const val COMPILER_VERSION_DIRECTIVE: String = "compiler" // = "compiler"
    /**
     * A List cannot be const, so these lists are built at object initialization; spellings keep
     * Swift's casing, and both macOS and OSX appear.
     */
    @NlsSafe val OS_DIRECTIVE_PARAMETERS: List<String> = listOf(
            "macOS", "OSX", "tvOS", "watchOS", "iOS", "Linux", "FreeBSD", "Windows", "Android", "PS4", "Cygwin", "Haiku", "WASI"
        )
    @NlsSafe val OS_ARCH_DIRECTIVE_PARAMETERS: List<String> = listOf(
            "arm", "arm64", "i386", "x86_64", "powerpc64", "powerpc64le", "s390x", "wasm32"
        )
    @NlsSafe val TARGET_ENVIRONMENT_DIRECTIVE_PARAMETERS: List<String> = listOf("simulator", "macCatalyst")

    /**
     * The trailing colon is part of the value.
     */
    @NlsSafe const val MARK: String = "MARK:"

    // Misc
    @NlsSafe const val INTO: String = "into" // = "into"

    /**
     * HASH is the base name and INTO the argument label of Hashable's hash(into:) requirement.
     */
    @NlsSafe const val HASH: String = "hash" // = "hash"
    @NlsSafe const val IS_EQUAL: String = "isEqual" // = "isEqual"

    // Common Foundation snippets
    @NlsSafe const val CODE_ENUM_NAME: String = "Code" // = "Code"
    @NlsSafe const val CODE_PROPERTY_NAME: String = "code" // = "code"

    // Names occurring in Foundation declarations
    @NlsSafe const val NSZONE: String = "NSZone" // = "NSZone"
    @NlsSafe const val NSDICTIONARY: String = "NSDictionary" // = "NSDictionary"
    @NlsSafe const val NSLOCALIZED_STRING: String = "NSLocalizedString" // = "NSLocalizedString"
    @NlsSafe const val BUNDLE_LOCALIZED_STRING: String = "localizedString" // = "localizedString"
}
