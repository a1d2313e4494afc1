package com.jetbrains.swift.symbols.swiftoc

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName

/**
 * The Swift names of C scalar types as the Clang importer maps them (`int` is `Int32`, `unsigned long` is `UInt`,
 * `BOOL` is `Bool`, ...); any other name stays as written.
 */
object NameMapper {
  private val SWIFT_NAMES: Map<String, String> = mapOf(
    "char" to "Swift.Int8",
    "signed char" to "Swift.Int8",
    "unsigned char" to "Swift.UInt8",
    "short" to "Swift.Int16",
    "short int" to "Swift.Int16",
    "unsigned short" to "Swift.UInt16",
    "unsigned short int" to "Swift.UInt16",
    "int" to "Swift.Int32",
    "signed" to "Swift.Int32",
    "signed int" to "Swift.Int32",
    "unsigned" to "Swift.UInt32",
    "unsigned int" to "Swift.UInt32",
    "long" to "Swift.Int",
    "long int" to "Swift.Int",
    "unsigned long" to "Swift.UInt",
    "unsigned long int" to "Swift.UInt",
    "long long" to "Swift.Int64",
    "long long int" to "Swift.Int64",
    "unsigned long long" to "Swift.UInt64",
    "unsigned long long int" to "Swift.UInt64",
    "__int128" to "Swift.Int128",
    "unsigned __int128" to "Swift.UInt128",
    "float" to "Swift.Float",
    "double" to "Swift.Double",
    "_Bool" to "Swift.Bool",
    "bool" to "Swift.Bool",
    "BOOL" to "Swift.Bool",
    "Boolean" to "Swift.Bool",
    "NSInteger" to "Swift.Int",
    "NSUInteger" to "Swift.UInt",
    "CGFloat" to "CoreGraphics.CGFloat",
    "wchar_t" to "Swift.Unicode.Scalar",
    "char16_t" to "Swift.UInt16",
    "char32_t" to "Swift.Unicode.Scalar",
    "size_t" to "Swift.Int",
    "ssize_t" to "Swift.Int",
    "int8_t" to "Swift.Int8",
    "int16_t" to "Swift.Int16",
    "int32_t" to "Swift.Int32",
    "int64_t" to "Swift.Int64",
    "uint8_t" to "Swift.UInt8",
    "uint16_t" to "Swift.UInt16",
    "uint32_t" to "Swift.UInt32",
    "uint64_t" to "Swift.UInt64",
    "intptr_t" to "Swift.Int",
    "uintptr_t" to "Swift.UInt",
  )

  private val INTEGER_MIRRORS: Set<String> = SWIFT_NAMES.values
    .filter { it.startsWith("Swift.Int") || it.startsWith("Swift.UInt") }
    .mapTo(HashSet()) { it.removePrefix("Swift.") }

  private fun normalize(name: String) = name.trim().replace(Regex("\\s+"), " ")

  /** Whether the C type name (const/volatile stripped) is a scalar the importer maps to a Swift type. */
  @JvmStatic
  fun isCTypeMirror(name: String): Boolean = SWIFT_NAMES.containsKey(normalize(name))

  /** Whether the Swift type name (Int, UInt32, Swift.Int8, ...) is the mirror of a C integer type. */
  @JvmStatic
  fun isIntegerCTypeMirror(swiftTypeName: String): Boolean = normalize(swiftTypeName).removePrefix("Swift.") in INTEGER_MIRRORS

  /** The Swift name of a typedef of a C scalar (NSInteger is Swift.Int), or null for any other typedef. */
  @JvmStatic
  fun translateTypedef(name: String): QualifiedName? = SWIFT_NAMES[normalize(name)]?.let { QualifiedName.asQualifiedName(it) }

  /**
   * The Swift name of the C type name. In a generic argument (`NSArray<NSNumber *>`) scalar names do not occur, so
   * the context does not change the mapping of scalars.
   */
  @JvmStatic
  fun translate(name: String, context: SwiftObjcTypeConverter.ConversionContextType): QualifiedName {
    val normalized = name.trim().replace(Regex("\\s+"), " ")
    val swiftName = SWIFT_NAMES[normalized] ?: return QualifiedName.asQualifiedName(normalized)
    return QualifiedName.asQualifiedName(swiftName)
  }
}
