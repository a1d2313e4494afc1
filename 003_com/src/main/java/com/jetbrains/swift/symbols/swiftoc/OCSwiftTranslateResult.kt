package com.jetbrains.swift.symbols.swiftoc

import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.swift.symbols.ocswift.OCSwiftConvertKind

/**
 * How a Swift type is written in Objective-C per the API notes (`SwiftBridge`): the Objective-C name and the kind
 * of type it makes (a class pointer, `id<Protocol>`, a plain reference).
 */
class OCSwiftTranslateResult(val name: String, val kind: OCSwiftConvertKind) {
  val objcType: OCType
    get() = kind.getType(name)

  override fun equals(other: Any?): Boolean = other is OCSwiftTranslateResult && other.name == name && other.kind == kind

  override fun hashCode(): Int = 31 * name.hashCode() + kind.hashCode()

  override fun toString(): String = "$kind $name"
}
