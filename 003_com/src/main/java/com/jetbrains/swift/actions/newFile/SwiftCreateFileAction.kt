/*
 * Adds an action that creates either a plain Swift file or a Swift type from a template. The
 * dialog offers one plain-file kind and then one kind per entry of
 * SwiftTemplateUtils.createTypeOrder, each with its own template and name validator. After
 * creation, files made from type templates get the caret placed after the first named element's
 * identifier.
 */
package com.jetbrains.swift.actions.newFile

import com.intellij.ide.actions.CreateFileFromTemplateAction
import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils
import com.jetbrains.swift.presentation.iconForType

import icons.SwiftIcons

class SwiftCreateFileAction : CreateFileFromTemplateAction(
    SwiftBundle.messagePointer("create.file.or.type.title"),
    SwiftBundle.messagePointer("create.file.or.type.description"),
    SwiftIcons.FileType_swift
) {
    override fun buildDialog(project: Project, directory: PsiDirectory, builder: CreateFileFromTemplateDialog.Builder) {
        builder.setTitle(SwiftBundle.message("create.file.dialog.title"))
            .setValidator(SwiftFileNameValidator)
            .addKind(SwiftBundle.message("create.file.kind.file"), SwiftIcons.FileType_swift, "Swift File.swift")
        for (kind in SwiftTemplateUtils.createTypeOrder) {
            builder.addKind(kind.descriptiveTextTitleCased, iconForType(kind),
                            SwiftTemplateUtils.getTemplateName(kind), SwiftTypeNameValidator)
        }
    }

    override fun getActionName(directory: PsiDirectory?, newName: String, templateName: String?): String {
        return SwiftBundle.message("create.file.action", newName)
    }

    override fun postProcess(createdElement: PsiFile, templateName: String?, customProperties: MutableMap<String, String>?) {
        super.postProcess(createdElement, templateName, customProperties)
        // This template name must match the one registered above, so that plain files skip the
        // caret move.
        if (templateName == "Swift File.swift") return

        // With strict set to false, the created file itself is also a candidate.
        val theElement = PsiTreeUtil.findChildOfType(createdElement, PsiNameIdentifierOwner::class.java, false)
        if (theElement != null) {
            // When no named element is found, the caret is left where it is.
            moveCaretAfterNameIdentifier(theElement)
        }
    }
}
