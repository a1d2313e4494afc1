package com.jetbrains.swift.codeinsight.intention

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.util.IntentionName
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.util.asSafely
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.isSwiftCodeAnalysisAllowed
import com.jetbrains.swift.psi.SwiftClassDeclaration
import com.jetbrains.swift.psi.SwiftEnumDeclaration
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftStructDeclaration
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import java.util.function.Supplier

class SwiftMoveFromExtensionToTypeDeclarationIntention :
  SwiftMemberExtractingIntention<List<SwiftMemberDeclaration>>(
    "intention.extract.from.extension.to.type.declaration.familyName"
  ) {

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): List<SwiftMemberDeclaration>? {
    val targetExtension = PsiTreeUtil.getParentOfType(element, SwiftTypeDeclaration::class.java, true)
      ?.let { type ->
        val allCarets = editor.caretModel.allCarets
        // When the caret sits on a type declared inside the extension, that nested type is itself
        // the member to move, so the search continues from its parent to reach the enclosing
        // extension.
        if (isCaretOnNestedTypeDeclaration(type, allCarets)) type.parent else type
      }
      ?.asSafely<SwiftExtensionDeclaration>()

    // An empty selection becomes null, so the intention is not offered when no extractable member
    // is selected.
    return targetExtension?.allExtractableMembersThatAreInSelectionsOf(editor.caretModel.allCarets)?.ifEmpty { null }
  }

  override fun invoke(project: Project, editor: Editor, target: List<SwiftMemberDeclaration>) {
    target.getReasonWhyItCanNotBeExtractedOrNull()?.let { reason ->
      return CommonRefactoringUtil.showErrorHint(
        project, editor, reason.message,
        SwiftBundle.message("intention.extract.from.extension.to.type.declaration.error.message.title"),
        "refactoring.extractMembersFromExtensionToType",
      )
    }

    // Both non-null assertions hold because the reason check above returns early when the
    // extension or its original type is missing.
    val extension = target.getEnclosingExtensionDeclaration()!!
    val type = extension.getOriginalTypeDeclaration()!!
    target.performRefactor(type)

    // An extension is removed only once every declaration has been moved out of it.
    if (extension.declarations.isEmpty()) {
      extension.delete()
    }
  }

  /**
   * Specific text is used only for a single member; several members get the generic message.
   */
  override fun getText(targetElement: List<SwiftMemberDeclaration>): Supplier<@IntentionName String> =
    when (val element = targetElement.singleOrNull()) {
      is SwiftStructDeclaration -> SwiftBundle.messagePointer("intention.extract.struct.0.to.type.declaration", element.name)
      is SwiftClassDeclaration -> SwiftBundle.messagePointer("intention.extract.class.0.to.type.declaration", element.name)
      is SwiftEnumDeclaration -> SwiftBundle.messagePointer("intention.extract.enum.0.to.type.declaration", element.name)
      is SwiftVariableDeclaration -> {
        // For a declaration such as "var a, b" the text names only "a".
        SwiftBundle.messagePointer("intention.extract.property.0.to.type.declaration", element.variables.first().name)
      }
      is SwiftFunctionDeclaration -> SwiftBundle.messagePointer("intention.extract.function.0.to.type.declaration", element.name)
      is SwiftSubscriptDeclaration -> SwiftBundle.messagePointer("intention.extract.subscript.to.type.declaration")
      is SwiftInitializerDeclaration -> SwiftBundle.messagePointer("intention.extract.initializer.to.type.declaration")
      is SwiftTypeAliasDeclaration -> SwiftBundle.messagePointer("intention.extract.typealias.0.to.type.declaration", element.name)
      else -> SwiftBundle.messagePointer("intention.extract.multiple.members.to.type.declaration")
    }

  override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
    val membersToExtract = findTargetElementAtCaret(file, editor) ?: return IntentionPreviewInfo.EMPTY
    val extension = membersToExtract.getEnclosingExtensionDeclaration() ?: return IntentionPreviewInfo.EMPTY
    val type = extension.getOriginalTypeDeclaration()

    membersToExtract.getReasonWhyItCanNotBeExtractedOrNull()?.let { reason ->
      return IntentionPreviewInfo.Html(HtmlChunk.text(reason.message))
    }

    // One member without a named element makes the whole preview empty, since the return leaves
    // the function, not just the lambda.
    val mappedMembers = membersToExtract.map { it.asNamedElementOrNull() ?: return IntentionPreviewInfo.EMPTY }
    // The type is non-null here because the reason check returned early when it could not be
    // found.
    return IntentionPreviewInfo.moveMultiplePsi(mappedMembers, type!!)
  }

  override fun List<SwiftMemberDeclaration>.getReasonWhyItCanNotBeExtractedOrNull(): ReasonWhyItCannotExtract? {
    val type = getEnclosingExtensionDeclaration()?.getOriginalTypeDeclaration()
      ?: return ReasonWhyItCannotExtract.UnParameterized.OriginalTypeCouldNotBeFound

    // The original type is rejected when its file is outside Swift code analysis.
    if (!type.containingFile.isSwiftCodeAnalysisAllowed()) {
      return ReasonWhyItCannotExtract.UnParameterized.OriginalTypeOutsideOfAnalysisScope
    }
    return null
  }
}
