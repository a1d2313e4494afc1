/*
 * Base for intentions triggered on a binary operator. It finds the operator around the caret,
 * resolves the logical binary expression that contains it and passes that to the subclass's
 * invoke. Subclasses decide which operators qualify and build the intention text from the
 * operator's source text.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.codeInspection.util.IntentionName
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftBinaryOperator
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier

abstract class SwiftBinaryExpressionIntention(@PropertyKey(resourceBundle = "messages.SwiftBundle") textKey: String,
                                              vararg textArguments: Any) : SwiftIntentionAction<SwiftBinaryOperator>(
  textKey, *textArguments) {

  /**
   * The search is strict, so it starts above the given element. Ternary operator parts are
   * rejected before the subclass's acceptOperator is consulted.
   */
  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftBinaryOperator? {
    return PsiTreeUtil.getParentOfType(element, SwiftBinaryOperator::class.java, true)?.takeUnless {
      it.elementType in SwiftTokenTypes.TERNARY_OPERATOR_PARTS
    }?.takeIf {
      acceptOperator(it)
    }
  }

  @IntentionName
  override fun getText(targetElement: SwiftBinaryOperator): Supplier<String> = getText(targetElement.text)

  override fun invoke(project: Project, editor: Editor, target: SwiftBinaryOperator) {
    // If the operator's containing expression is not a logical binary expression, the intention
    // does nothing.
    val operation = (target.resolveContainingLogicalExpression() as? SwiftLogicalBinaryExpression) ?: return
    invoke(project, editor, operation)
  }

  /**
   * Subclass filter applied after ternary parts are excluded.
   */
  protected abstract fun acceptOperator(operator: SwiftBinaryOperator): Boolean

  @Nls
  protected abstract fun getText(operator: String): Supplier<String>

  /**
   * Performs the actual change on the resolved logical binary expression.
   */
  protected abstract fun invoke(project: Project, editor: Editor, target: SwiftLogicalBinaryExpression)

}
