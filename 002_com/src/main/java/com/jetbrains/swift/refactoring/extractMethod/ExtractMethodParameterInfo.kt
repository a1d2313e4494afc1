/*
 * Holds one parameter of an extracted method and renders its signature text. Every assignment to
 * name or internalName goes through pruneName, and signatureString places the modifier according
 * to the Swift version.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.openapi.util.Version
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftModifierInfo

class ExtractMethodParameterInfo(
  val originalName: String,
  val type: SwiftType,
  val modifierInfo: SwiftModifierInfo = SwiftModifierInfo.LET
) {
  /**
   * Starts as originalName without pruning; only later assignments are pruned.
   */
  var name: String = originalName
    set(value) {
      field = pruneName(value)
    }

  var internalName: String = ""
    set(value) {
      field = pruneName(value)
    }

  var isAvailable = true

  val isInout: Boolean
    get() = modifierInfo == SwiftModifierInfo.INOUT

  val isVar: Boolean
    get() = modifierInfo == SwiftModifierInfo.VAR

  val localName: String
    get() = if (internalName.isEmpty()) name else internalName

  fun signatureString(swiftVersion: Version, isPreview: Boolean): String {
    val isSwift3 = swiftVersion.isOrGreaterThan(3, 0)

    return buildString {
      // Before Swift 3.0, var or inout comes before the label; from 3.0 on, only inout is written,
      // and it goes after the colon instead.
      if (!isSwift3) {
        when {
          isVar -> append("var ")
          isInout -> append("inout ")
        }
      }

      if (isPreview) {
        if (name == "") {
          append("_")
        }
        else {
          append(SwiftNameUtil.escapeName(name, swiftVersion, SwiftNameUtil.EscapeKind.parameter))
        }

        if (internalName != "") {
          append(" ")
          append(SwiftNameUtil.escapeName(internalName, swiftVersion, SwiftNameUtil.EscapeKind.parameter))
        }
      }
      else {
        // With an empty name the text starts with "_ ". A label is written only if it differs from
        // originalName or an internal name exists: name "a" with originalName "b" gives "a b".
        if (name == "") {
          append("_ ")
        }
        else if (internalName != "" || name != originalName) {
          append(SwiftNameUtil.escapeName(name, swiftVersion, SwiftNameUtil.EscapeKind.parameter))
          append(" ")
        }
        append(SwiftNameUtil.escapeName(originalName, swiftVersion, SwiftNameUtil.EscapeKind.parameter))
      }

      append(": ")

      if (isSwift3 && isInout) {
        append("inout ")
      }
      append(textRepresentation(type, isPreview))
    }
  }
}
