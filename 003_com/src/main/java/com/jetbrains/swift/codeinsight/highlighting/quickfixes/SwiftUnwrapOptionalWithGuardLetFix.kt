/*
 * Fix that unwraps an optional by adding a guard statement just before the statement that uses it,
 * then using the bound name in place of the expression. createClauseOwner builds the guard, with
 * an else body rendered from a code template. insertOptionalBindingStatement places that guard in
 * the file and rewrites the expression.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.highlighting.SwiftSourceKitFix
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftConditionClauseOwner
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.SwiftStatementModificationUtil

class SwiftUnwrapOptionalWithGuardLetFix(fixGroup: SwiftSourceKitFix.FixGroup) : SwiftUnwrapOptionalFix(fixGroup, "intention.unwrap.with.guard.let") {

    override fun insertOptionalBindingStatement(
            statement: SwiftConditionClauseOwner,
            targetExpression: SwiftExpression,
    ): SwiftConditionClauseOwner? {
        // Returns null, leaving the tree unchanged, when the expression has no containing
        // statement or that statement has no statement owner above it.
        val containingStatement = SwiftPsiImplUtil.findContainingStatement(targetExpression) ?: return null
        val statementOwner = PsiTreeUtil.getParentOfType(containingStatement, SwiftStatementOwner::class.java, true) ?: return null
        // Anchoring after the previous sibling places the guard directly before the containing
        // statement.
        val insertedStatement = SwiftStatementModificationUtil.addStatementRangeAfter(statementOwner,
                statement,
                statement,
                containingStatement.prevSibling,
        )

        // The optional expression becomes a reference to firstSuggestedName. This replacement
        // happens even when the insertion returned null.
        SwiftPsiElementFactory.getInstance(statementOwner.project)
                .createReferenceExpression(
                        firstSuggestedName,
                        emptyList(),
                        targetExpression,
                ).also {
                    targetExpression.replaceWithExpression(it)
                }

        // Walks up from the inserted element, itself included, to the nearest condition clause
        // owner, which is the guard as it now sits in the file.
        return insertedStatement?.let { SwiftPsiUtil.nonStrictParentOfType(it, SwiftConditionClauseOwner::class) }
    }

    override fun createClauseOwner(factory: SwiftPsiElementFactory, targetExpression: SwiftExpression): SwiftConditionClauseOwner {
        val guardStatement = factory.createGuardStatement(targetExpression)


        // The factory's own else block is kept unless the template produced a replacement.
        val elseBlock = getElseBlock(targetExpression)
        if (elseBlock != null) {
            guardStatement.elseBlock?.replace(elseBlock)
        }

        return guardStatement
    }

     private fun getElseBlock(target: PsiElement): SwiftCodeBlock? {
         // returnType is null when the target is not inside a function or the function declares no
         // result type.
         val functionDeclaration = PsiTreeUtil.getParentOfType(target, SwiftFunctionDeclaration::class.java, true)
         val returnTypeReferenceElement = functionDeclaration?.functionResult?.typeElement
         val returnType = returnTypeReferenceElement?.getType()

        // This is a code template, and RETURN_TYPE gives it the enclosing function's result type
        // alongside the default properties for the file.
        val templateName = "Swift Guard Let Else Body.swift"
        val fileTemplateManager = FileTemplateManager.getInstance(target.project)
        val templateBody = fileTemplateManager.getCodeTemplate(templateName)
        val templateProperties = SwiftTemplateUtils.createDefaultProperties(fileTemplateManager, target.containingFile)
        templateProperties.put("RETURN_TYPE", returnType)
        // Trimmed so that whitespace around the template text does not end up inside the block.
        val text = templateBody.getText(templateProperties).trim()

        return SwiftPsiElementFactory.getInstance(target.project).createCodeBlockBody(text, null)
    }
}
