/*
 * Offers an intention that moves the selected members of a Swift type declaration into a new
 * extension of that type. findTargetElement gathers the members under the carets.
 * getReasonWhyItCanNotBeExtractedOrNull rejects members of protocols, local types and overly
 * private nested types. invoke either reports that reason or passes the list to performRefactor,
 * and generatePreview runs the same lookup and check before showing the move.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.jetbrains.swift.SwiftBundle.message
import com.jetbrains.swift.SwiftBundle.messagePointer
import com.jetbrains.swift.codeinsight.intention.ReasonWhyItCannotExtract.UnParameterized
import com.jetbrains.swift.psi.SwiftClassDeclaration
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftEnumDeclaration
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftProtocolDeclaration
import com.jetbrains.swift.psi.SwiftStructDeclaration
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import java.util.function.Supplier

internal class SwiftMoveMemberIntoExtensionIntention :
    SwiftMemberExtractingIntention<List<SwiftMemberDeclaration>>(
        "intention.extract.members.to.extension.familyName"
    ) {

    /**
     * A single member gets a label for its kind. Several members, no members, or one member of an
     * unlisted kind all reach the null branch and get the generic multiple-members label. A
     * property is named by its first variable pattern.
     */
    override fun getText(targetElement: List<SwiftMemberDeclaration>): Supplier<String> =
        when (val memberOrNull = targetElement.singleOrNull()) {
            is SwiftStructDeclaration -> messagePointer("intention.extract.struct.0.to.extension", memberOrNull.name)
            is SwiftClassDeclaration -> messagePointer("intention.extract.class.0.to.extension", memberOrNull.name)
            is SwiftEnumDeclaration -> messagePointer("intention.extract.enum.0.to.extension", memberOrNull.name)
            is SwiftVariableDeclaration -> messagePointer("intention.extract.property.0.to.extension",
                                                          (memberOrNull.variables.first() as SwiftIdentifierPattern).name)
            is SwiftFunctionDeclaration -> messagePointer("intention.extract.function.0.to.extension", memberOrNull.name)
            is SwiftSubscriptDeclaration -> messagePointer("intention.extract.subscript.to.extension")
            is SwiftInitializerDeclaration -> messagePointer("intention.extract.initializer.to.extension")
            is SwiftTypeAliasDeclaration -> messagePointer("intention.extract.typealias.0.to.extension", memberOrNull.name)
            else -> null
        } ?: messagePointer("intention.extract.multiple.members.to.extension")

    /**
     * Only the nearest type strictly enclosing the first member is checked, so that one container
     * decides for every member. An empty list has no first member and yields no reason.
     */
    override fun List<SwiftMemberDeclaration>.getReasonWhyItCanNotBeExtractedOrNull(): ReasonWhyItCannotExtract? =
        when (val element = PsiTreeUtil.getParentOfType(firstOrNull(), SwiftTypeDeclaration::class.java, true)) {
            null -> null
            is SwiftProtocolDeclaration -> UnParameterized.TargetMemberIsProtocol
            else -> when {
                // Local scope is tested before privacy, so a local type that is also too private
                // reports the local-scope reason.
                element.isInLocalScope -> UnParameterized.TargetMemberIsInLocalScope
                element.isHiddenInsideTooPrivateNestedScope() -> UnParameterized.TargetMemberIsTooPrivate
                else -> null
            }
        }

    /**
     * An extension is never taken as the containing type. An empty member list becomes null, so
     * the intention is not offered.
     */
    override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): List<SwiftMemberDeclaration>? =
        PsiTreeUtil.getParentOfType(element, SwiftTypeDeclaration::class.java, true)
            ?.takeIf { it !is SwiftExtensionDeclaration }
            ?.takeParentIfSelectedNestedType(carets = editor.caretModel.allCarets)
            ?.let { it.allExtractableMembersThatAreInSelectionsOf(editor.caretModel.allCarets) }
            ?.ifEmpty { null }

    override fun invoke(project: Project, editor: Editor, target: List<SwiftMemberDeclaration>) {
        // A rejected list shows the error hint and returns before any PSI is changed.
        target.getReasonWhyItCanNotBeExtractedOrNull()?.let {
            CommonRefactoringUtil.showErrorHint(
                project,
                editor,
                /* message = */ it.message,
                /* title = */ message("intention.extract.members.to.extension.error.message.title"),
                /* helpId = */ "refactoring.extractMembersToExtension"
            )
            return
        }
        performRefactor(target, project)
    }

    override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
        // This assumes the lookup at the caret finds members; a null result throws here.
        val membersToExtract = findTargetElementAtCaret(file, editor)!!
        membersToExtract.getReasonWhyItCanNotBeExtractedOrNull()?.let {
            return IntentionPreviewInfo.Html(HtmlChunk.text(it.message))
        }
        // The extension is built with no members because moveMultiplePsi itself shows the members
        // moving into it.
        val enclosingType: SwiftTypeDeclaration = membersToExtract.first().containingClass!!
        val extension = createExtensionDeclaration(enclosingType, emptyList(), project)
        // If any member is not a named element, the return inside the inline map leaves
        // generatePreview with the empty preview. The label is the type name followed by the
        // extension kind's descriptive text.
        return IntentionPreviewInfo.moveMultiplePsi(
            membersToExtract.map { it.asNamedElementOrNull() ?: return IntentionPreviewInfo.EMPTY },
            extension,
            "${enclosingType.name} ${SwiftDeclarationKind.extensionDeclaration.descriptiveText}"
        )
    }
}
