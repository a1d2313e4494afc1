/*
 * Holds the editable state of one parameter during a Swift change-signature refactoring and
 * exposes it to the platform through ParameterInfo. Names pass through pruneName both at
 * construction and on every later assignment, so they are never padded or multi-word. The name and
 * type present at construction are kept as the originals, which lets callers detect edits and, in
 * signatureString, emit the old internal name in place of the new one.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.refactoring.changeSignature.ParameterInfo
import com.intellij.util.text.nullize
import com.jetbrains.swift.psi.impl.types.isInout
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.codeinsight.textRepresentation
import com.jetbrains.swift.lang.generate.prepareParameterText

class SwiftChangeParameterInfo(
  external: String = "",
  internal: String = "",
  var type: SwiftType = SwiftType.ANY,
  var default: String = "",
  var isOptional: Boolean = false,
  val index: Int = -1,
  val isVar: Boolean = false,
  val isExternalByDefault: Boolean = true,
  val isAsyncCompletionHandler: Boolean = false
) : ParameterInfo {

  var externalName: String = external.pruneName()
    get() = field
    set(value) {
      // Same pruning as at construction, so a name set during editing follows the same rules.
      field = value.pruneName()
    }

  var internalName: String = internal.pruneName()
    get() = field
    set(value) {
      field = value.pruneName()
    }

  var isAvailable = true

  /** Name of parameter before refactoring */
  val originalName: String
  private val originalType: SwiftType

  init {
    // Safe here because localName has no backing field and externalName and internalName are
    // already initialized above.
    this.originalName = localName
    this.originalType = type
  }

  /**
   * Compares by identity, so assigning any different SwiftType instance counts as a change, even
   * one that is equal.
   */
  val typeWasChanged
    get() = type !== originalType

  val isInout
    get() = type.isInout()

  val localName: String
    get() = if (StringUtil.isEmpty(internalName)) externalName else internalName

  /**
   * Example: isExternalByDefault false, external "x", internal "" gives null, while internal "y"
   * gives "x"; an empty external name always gives null.
   */
  val signatureLabel: String?
    get() = when {
    externalName.isEmpty() -> null
    !isExternalByDefault && !internalName.isEmpty() -> externalName
    isExternalByDefault -> externalName
    else -> null
  }

  fun signatureString(place: PsiElement, isPreview: Boolean, useOriginalName: Boolean): String {
    val builder = StringBuilder()
    // Outside preview, with useOriginalName set and the name edited, the pre-refactoring name is
    // written as the internal name.
    if (!isPreview && useOriginalName && localName != originalName) {
      builder.append(prepareParameterText(externalName.nullize(), originalName, isExternalByDefault, false))
    } else {
      builder.append(prepareParameterText(externalName.nullize(), internalName.nullize(), isExternalByDefault))
    }
    builder.append(": ").append(typeString(place, isPreview))

    // The default is appended only if it is both flagged optional and non-empty.
    if (isOptional && !default.isEmpty()) {
      builder.append(" = ").append(default)
    }
    return builder.toString()
  }

  @NlsSafe
  fun typeString(context: PsiElement, isPreview: Boolean) =
    type.textRepresentation(context, isPreview, false)

  // --- ParameterInfo overrides ---

  override fun getDefaultValue() = default

  /**
   * To show in parameter signature
   */
  override fun getTypeText() = type.getPresentableText()

  override fun setName(name: String?) {
    // Null is stored as an empty name.
    externalName = name ?: ""
  }

  override fun getName() = externalName

  override fun getOldIndex() = index

  override fun isUseAnySingleVariable() = false // useless

  override fun setUseAnySingleVariable(b: Boolean) {
    // useless
  }
}

/**
 * Keeps the first whitespace-separated token and turns "_" into an empty name, so " _ foo" becomes
 * "".
 */
private fun String.pruneName(): String = this.trim().split(' ', '\n', '\t')[0].let { if (it == "_") "" else it }
