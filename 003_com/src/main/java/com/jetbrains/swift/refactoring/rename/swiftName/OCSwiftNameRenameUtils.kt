/*
 * Recognises the Objective-C annotations that give a declaration its Swift name, which are the
 * NS_SWIFT_NAME and CF_SWIFT_NAME macro calls and swift_name attributes. It also finds the token
 * under the editor caret that a Swift-name rename can start from. The caret lookup tries the caret
 * offset first, then the offset just before it. A nullable parameter position is turned into a
 * SwiftNameIndex here as well.
 */
package com.jetbrains.swift.refactoring.rename.swiftName

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.parser.OCTokenTypes
import com.jetbrains.cidr.lang.psi.OCAttribute
import com.jetbrains.cidr.lang.psi.OCAttributeParameters
import com.jetbrains.cidr.lang.psi.OCMacroCall
import com.jetbrains.cidr.lang.psi.OCMacroCallArgument
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes

/**
 * A missing macro reference gives a null name, which matches neither macro name, so the result is
 * false.
 */
fun OCMacroCall.isSwiftNameMacro() = macroReferenceElement?.name.let { it == "NS_SWIFT_NAME" || it == "CF_SWIFT_NAME" }

fun OCMacroCallArgument.isSwiftNameMacroArgument() = (parent as? OCMacroCall)?.isSwiftNameMacro() ?: false

/**
 * Only the first direct IDENTIFIER child is checked, so the attribute counts only when that token
 * reads swift_name.
 */
fun OCAttribute.isSwiftNameAttribute() = text.isNotEmpty() && node.findChildByType(OCTokenTypes.IDENTIFIER)?.text == "swift_name"

fun OCAttributeParameters.isSwiftNameAttributeParameter() = (parent as? OCAttribute)?.isSwiftNameAttribute() ?: false

fun Editor.swiftNameElementAtCaret(project: Project) = swiftNameElementAtCaret(PsiDocumentManager.getInstance(project).getPsiFile(document))

/**
 * Returns an identifier, keyword or string token at the caret, or else at the caret minus one.
 * Otherwise it returns null, and a null file also gives null.
 */
fun Editor.swiftNameElementAtCaret(file: PsiFile?): PsiElement? {
  val offset = this.caretModel.offset
  var elementAt = file?.findElementAt(offset)
  if (!elementAt.canBeSwiftName) {
    // The caret may stand right after the name
    elementAt = file?.findElementAt(offset - 1)
    if (!elementAt.canBeSwiftName) {
      return null
    }
  }
  return elementAt
}

@Suppress("DEPRECATION")
private inline val PsiElement?.canBeSwiftName get() = this?.node?.elementType.let {
  it == SwiftParserTypes.IDENTIFIER || it == OCTokenTypes.IDENTIFIER || it in SwiftTokenTypes.KEYWORDS || it in OCTokenTypes.ALL_STRINGS
}

/**
 * For example, null becomes Name and 2 becomes Parameter(2).
 */
fun Int?.toSwiftNameIndex(): SwiftNameIndex = this?.let { SwiftNameIndex.Parameter(it) } ?: SwiftNameIndex.Name
