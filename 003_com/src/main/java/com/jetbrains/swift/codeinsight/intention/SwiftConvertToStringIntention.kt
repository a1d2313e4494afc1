/*
 * Offers the reverse of the multiline conversion. When the nearest SwiftString at the caret begins
 * with the IMULTILINE_STRING_BEGIN token, invoke asks that string to become single-line. It finds
 * the string node itself rather than a literal expression, so no null check is needed before the
 * call.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.TreeUtil
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftString

class SwiftConvertToStringIntention : SwiftIntentionAction<SwiftString>("intention.convert.to.string") {

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftString? {
    val parentOfType = PsiTreeUtil.getParentOfType(element, SwiftString::class.java) ?: return null
    return if (TreeUtil.findFirstLeaf(parentOfType.node)?.elementType == SwiftParserTypes.IMULTILINE_STRING_BEGIN) parentOfType else null
  }

  override fun invoke(project: Project, editor: Editor, target: SwiftString) {
    target.setMultiline(false, editor)
  }
}
