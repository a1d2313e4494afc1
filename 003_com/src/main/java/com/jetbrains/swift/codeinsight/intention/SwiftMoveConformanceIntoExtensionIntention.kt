package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.parentOfType
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftClassDeclaration
import com.jetbrains.swift.psi.SwiftProtocolDeclaration
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause
import com.jetbrains.swift.symbols.SwiftClassSymbol
import org.jetbrains.annotations.Contract
import org.jetbrains.annotations.TestOnly

class SwiftMoveConformanceIntoExtensionIntention : SwiftMemberExtractingIntention<SwiftMoveConformanceIntoExtensionIntention.ConformanceExtractionTarget>(
    "intention.extract.conformance.to.extension.familyName"
) {
    /**
     * Runs the same checks invoke uses, without showing a hint.
     */
    @TestOnly
    fun getReasonThatItCannotExtract(file: PsiFile, editor: Editor, element: PsiElement): ReasonWhyItCannotExtract? =
        findTargetElement(file, editor, element)?.getReasonWhyItCanNotBeExtractedOrNull()

    override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): ConformanceExtractionTarget? {
        val firstRelevantClause = element.parentOfType<SwiftTypeInheritanceClause>() ?: return null
        val typeDeclaration = firstRelevantClause.parentOfType<SwiftTypeDeclaration>() ?: return null
        val caretsWithSelections = editor.caretModel.allCarets
        // Selections from all carets count. Null when none of them covers a type in this clause,
        // which makes the intention unavailable.
        val relatedConformances = firstRelevantClause.allTypeElementsThatAreInSelectionsOf(caretsWithSelections) ?: return null
        return ConformanceExtractionTarget(
            declaration = typeDeclaration,
            conformancesToExtract = relatedConformances
        )
    }

    /**
     * @param declaration   - A type declaration to extract a conformance on
     * @param conformancesToExtract - The selected conformances of that type declaration
     */
    data class ConformanceExtractionTarget(
        val declaration: SwiftTypeDeclaration,
        val conformancesToExtract: List<SwiftReferenceTypeElement>
    )

    @Contract(pure = false)
    override fun invoke(project: Project, editor: Editor, target: ConformanceExtractionTarget) {
        /**
         * findTargetElement does not filter out unextractable targets, so they reach here and get
         * an error hint rather than silently hiding the intention.
         */
        val reasonWhyItCanNotBeExtracted = target.getReasonWhyItCanNotBeExtractedOrNull()
        if (reasonWhyItCanNotBeExtracted != null) {
            CommonRefactoringUtil.showErrorHint(
                project,
                editor,
                reasonWhyItCanNotBeExtracted.message,
                SwiftBundle.message("intention.extract.conformance.to.extension.familyName"),
                "refactoring.extractConformanceToExtension"
            )
            // Nothing has been edited yet when this returns.
            return
        }
        val data = collectExtractionDataOn(target)
        performRefactor(target.declaration, data, project)
    }

    override fun ConformanceExtractionTarget.getReasonWhyItCanNotBeExtractedOrNull(): ReasonWhyItCannotExtract? {
        // Checks run in this order, so a type failing several of them reports only the first
        // reason.
        if (declaration is SwiftProtocolDeclaration) {
            return ReasonWhyItCannotExtract.UnParameterized.TargetTypeIsProtocol
        }

        if (declaration.isInLocalScope()) {
            return ReasonWhyItCannotExtract.UnParameterized.TargetTypeIsInLocalScope
        }

        if (declaration.isHiddenInsideTooPrivateNestedScope()) {
            return ReasonWhyItCannotExtract.UnParameterized.TargetTypeIsTooPrivate
        }

        // A class can only inherit from a superclass in its declaration, not in an extension, so a
        // lone selection resolving to a class is refused. singleOrNull is null when several
        // conformances are selected, so this check only applies to a single selection.
        if (declaration is SwiftClassDeclaration && conformancesToExtract.singleOrNull()?.resolveToSymbol() is SwiftClassSymbol) {
            return ReasonWhyItCannotExtract.AttemptingToExtractClassReference(conformancesToExtract.single())
        }

        return null
    }
}
