/*
 * Renames, in place, the Swift name that an Objective-C declaration gets from a macro argument or
 * attribute parameter recognised as a Swift name, starting either in Objective-C text or at a
 * Swift call site. isAvailable decides by file type. invoke first tries the macro argument and
 * then the attribute parameters under the caret, and for a match builds an
 * OCSwiftNameFakePsiElement through renameSwiftName. Otherwise invoke swaps the PSI element in the
 * data context and hands over to the base handler, which reaches doRename and createMemberRenamer.
 * doRename turns the target into the fake element, and in unit-test mode renames it directly
 * without an in-place session.
 */
package com.jetbrains.swift.refactoring.rename.swiftName

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.rename.PsiElementRenameHandler
import com.intellij.refactoring.rename.inplace.InplaceRefactoring
import com.intellij.refactoring.rename.inplace.MemberInplaceRenameHandler
import com.intellij.refactoring.rename.inplace.MemberInplaceRenamer
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.jetbrains.cidr.lang.psi.OCAttribute
import com.jetbrains.cidr.lang.psi.OCAttributeParameters
import com.jetbrains.cidr.lang.psi.OCDeclaration
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.psi.OCFile
import com.jetbrains.cidr.lang.psi.OCMacroCall
import com.jetbrains.cidr.lang.psi.OCMacroCallArgument
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator
import com.jetbrains.cidr.lang.psi.OCTypeElement
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftArgumentLabel
import com.jetbrains.swift.psi.SwiftArgumentName
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.refactoring.rename.OCSwiftUsagesRenameProcessor
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcNameConverter
import org.jetbrains.annotations.PropertyKey

class OCSwiftNameRenameHandler : MemberInplaceRenameHandler() {

    companion object {
        /**
         * True when the element lies inside a macro call argument or an attribute parameter list
         * that is recognised as a Swift name.
         */
        fun isRenamingSwiftName(element: PsiElement?): Boolean =
            isRenamingSwiftNameMacro(element) ||
                isRenamingSwiftNameAttribute(element)

        private fun isRenamingSwiftNameMacro(element: PsiElement?): Boolean =
            PsiTreeUtil.getParentOfType(element, OCMacroCallArgument::class.java)?.let {
                it.isSwiftNameMacroArgument()
            } ?: false

        private fun isRenamingSwiftNameAttribute(element: PsiElement?): Boolean =
            PsiTreeUtil.getParentOfType(element, OCAttributeParameters::class.java)?.let {
                it.isSwiftNameAttributeParameter()
            } ?: false
    }

    /**
     * In Objective-C files only the caret matters. In Swift files the target, taken from the given
     * element or resolved from an argument label under the caret, must convert into a fake element
     * with a name identifier, or the handler is not offered.
     */
    override fun isAvailable(element: PsiElement?, editor: Editor, file: PsiFile): Boolean {
        val elementAtOffset = editor.swiftNameElementAtCaret(file)
        if (file is OCFile) {
            return isRenamingSwiftName(elementAtOffset)
        }
        if (file is SwiftFile) {
            val elementToRename = getElementToRename(element, elementAtOffset, editor) ?: return false
            val swiftNameElement = createSwiftNameElement(elementToRename, elementAtOffset?.parent) ?: return false
            return swiftNameElement.nameIdentifierOrNull != null
        }
        return false
    }

    override fun invoke(project: Project, editor: Editor, file: PsiFile, dataContext: DataContext) {
        val elementAt = editor.swiftNameElementAtCaret(file) ?: return

        // Macro path: the declarator is looked up two parents above the first leaf of the macro's
        // expansion, as a declarator or a type element.
        PsiTreeUtil.getParentOfType(elementAt, OCMacroCallArgument::class.java)?.let { macroArgument ->
            val macroCall = macroArgument.parent as? OCMacroCall
            val declaration = macroCall?.let { findSymbolDeclarator(it.firstExpansionLeaf?.parent?.parent) }
            if (declaration != null) {
                renameSwiftName(macroArgument, declaration, editor, dataContext)
                return
            }
        }

        // Attribute path: the attribute's grandparent is taken as the declarator or as a type
        // element whose first declarator is used.
        PsiTreeUtil.getParentOfType(elementAt, OCAttributeParameters::class.java)?.let { parameters ->
            val attribute = parameters.parent as? OCAttribute
            val declaration = attribute?.let { findSymbolDeclarator(it.parent?.parent) }
            if (declaration != null) {
                renameSwiftName(parameters, declaration, editor, dataContext)
                return
            }
        }

        // With no Swift name under the caret, the substituted target replaces only PSI_ELEMENT, so
        // the base handler works on it while every other key still reads the original context.
        val elementToRename = getElementToRename(dataContext.getData(CommonDataKeys.PSI_ELEMENT), elementAt, editor)
        val newDataContext = DataContext {
            if (CommonDataKeys.PSI_ELEMENT.`is`(it)) elementToRename else dataContext.getData(it)
        }
        super.invoke(project, editor, file, newDataContext)
    }

    override fun createMemberRenamer(
        element: PsiElement,
        elementToRename: PsiNameIdentifierOwner,
        editor: Editor
    ): MemberInplaceRenamer = OCSwiftNameRenamer(elementToRename as OCSwiftNameFakePsiElement, editor)

    /**
     * The caret element's parent is the argument label or argument name that chooses the parameter
     * index. The !! holds when the element is already a fake element, or a non-Swift declarator
     * whose symbol converts from an attribute.
     */
    override fun doRename(element: PsiElement, editor: Editor, dataContext: DataContext?): InplaceRefactoring? {
        val context = editor.swiftNameElementAtCaret(element.project) ?: return null
        val swiftNameElement = createSwiftNameElement(element, context.parent)!!
        // Tests rename synchronously with the DEFAULT_NAME taken from the data context and return
        // null, since no in-place session is started.
        if (ApplicationManager.getApplication().isUnitTestMode) {
            PsiElementRenameHandler.rename(
                swiftNameElement,
                element.project,
                null,
                editor,
                dataContext?.let { PsiElementRenameHandler.DEFAULT_NAME.getData(it) }
            )
            return null
        }
        return super.doRename(swiftNameElement, editor, dataContext)
    }

    /**
     * An explicit element wins; otherwise an argument label under the caret is resolved, and null
     * is returned if neither exists. The result then passes through
     * OCSwiftUsagesRenameProcessor.substitute.
     */
    private fun getElementToRename(element: PsiElement?, elementAtOffset: PsiElement?, editor: Editor): PsiElement? {
        val elementToRename = element
            ?: ((elementAtOffset?.parent as? SwiftArgumentLabel)?.resolve()
                ?: return null)
        return OCSwiftUsagesRenameProcessor().substitute(elementToRename, editor)
    }

    private fun renameSwiftName(argument: PsiElement, declaration: OCSymbolDeclarator<*>, editor: Editor, dataContext: DataContext?) {
        val symbol = declaration.symbol ?: return
        val converter = SwiftObjcNameConverter.create(declaration.containingFile)
        val convertedName = converter.convertSymbol(symbol, OCResolveContext.forPsi(declaration))
        // Only names that come from an attribute are renamed here; any other converted name leaves
        // silently, with no hint.
        if (!convertedName.fromAttribute) return
        val swiftName = OCSwiftNameElementHolder.create(argument) ?: return
        // A selfIndex of -1 becomes null, meaning the name has no self parameter.
        val selfIndex = convertedName.selfIndex.takeIf { it != -1 }
        val index = swiftName.getIndex(editor.caretModel.offset) ?: return

        // renaming an initializer's name or its `self` parameter is not supported
        when (index) {
            SwiftNameIndex.Name -> {
                if (convertedName.isInitializer) {
                    return showError(declaration.project, editor, "rename.init.is.not.supported")
                }
            }
            is SwiftNameIndex.Parameter -> {
                val parameterIndex = index.parameterIndex
                if (parameterIndex == selfIndex) {
                    return showError(declaration.project, editor, "rename.self.is.not.supported")
                }
            }
        }
        // The fake element stores the index with the self position removed by withoutSelfIndex and
        // keeps selfIndex beside it, so that later code can map positions back.
        val swiftNameElement = OCSwiftNameFakePsiElement(declaration, index.withoutSelfIndex(selfIndex), selfIndex)
        doRename(swiftNameElement, editor, dataContext)
    }

    private fun showError(project: Project, editor: Editor, @PropertyKey(resourceBundle = "messages.SwiftBundle") messageId: String) {
        CommonRefactoringUtil.showErrorHint(
            project,
            editor,
            SwiftBundle.message(messageId),
            SwiftBundle.message("rename.title"),
            null
        )
    }

    /**
     * For a Swift argument name the index comes from its SwiftArgument. For a label, it is the
     * label's position in the reference's label list, so the second label gives 1. Any other
     * context gives null, which toSwiftNameIndex converts.
     */
    private fun createSwiftNameElement(elementToRename: PsiElement, context: PsiElement?): OCSwiftNameFakePsiElement? = when {
        elementToRename is OCSwiftNameFakePsiElement -> elementToRename
        elementToRename is OCSymbolDeclarator<*> &&
            elementToRename !is SwiftPsiElement -> elementToRename.symbol?.let { symbol ->
            val converter = SwiftObjcNameConverter.create(elementToRename.containingFile)
            val convertedName = converter.convertFromAttribute(symbol, OCResolveContext.forPsi(elementToRename), false)
                ?: return null

            val index = when (context) {
                is SwiftArgumentName -> (context.parent as? SwiftArgument)?.index

                is SwiftArgumentLabel -> (context.parent as? SwiftReferenceExpression)?.argumentLabelList?.indexOf(context)

                else -> null
            }
            return OCSwiftNameFakePsiElement(
                elementToRename,
                index.toSwiftNameIndex(),
                convertedName.selfIndex.takeIf { it != -1 }
            )
        }
        else -> null
    }

    /**
     * A type element yields the first declarator of its declaration, and only when that is an
     * OCDeclarator.
     */
    private fun findSymbolDeclarator(element: PsiElement?): OCSymbolDeclarator<*>? = when (element) {
        is OCSymbolDeclarator<*> -> element
        is OCTypeElement -> (element.parent as? OCDeclaration)?.declarators?.firstOrNull() as? OCDeclarator
        else -> null
    }
}
