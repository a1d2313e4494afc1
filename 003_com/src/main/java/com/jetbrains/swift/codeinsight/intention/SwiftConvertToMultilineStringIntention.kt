/*
 * Offers to turn a single-line Swift string literal at the caret into a multiline one.
 * findTargetElement accepts the nearest literal expression only when its first leaf is the
 * ISTRING_BEGIN token. invoke hands the change to the literal's string and does nothing when the
 * literal has none. DumbAware lets the action run while indexes are being built.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.TreeUtil
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftLiteralExpression

class SwiftConvertToMultilineStringIntention : SwiftIntentionAction<SwiftLiteralExpression>("intention.convert.to.multiline.string"), DumbAware {

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftLiteralExpression? {
    val parentOfType = PsiTreeUtil.getParentOfType(element, SwiftLiteralExpression::class.java) ?: return null
    return if (TreeUtil.findFirstLeaf(parentOfType.node)?.elementType == SwiftParserTypes.ISTRING_BEGIN) parentOfType else null
  }

  override fun invoke(project: Project, editor: Editor, target: SwiftLiteralExpression) {
    target.string?.let { string ->
      string.setMultiline(true, editor)
    }
  }
}
