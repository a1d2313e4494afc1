/*
 * Builds a Swift variable or property declaration for an unresolved reference and then lets the
 * user finish it in a live template. createAtLevel picks the declaration's shape from the target
 * level and from whether the reference is being assigned. It then either inserts the declaration
 * before the anchor, or swaps it in for the anchor when an assigned value can serve as its
 * initializer. startTemplate turns the inserted declaration into template variables, deletes its
 * text and replays it as a template at the caret. The concrete subclasses supply the base-class
 * behaviour this class does not override.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.codeInsight.CodeInsightUtilCore
import com.intellij.codeInsight.intention.preview.IntentionPreviewUtils
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.TokenSet
import com.intellij.refactoring.rename.inplace.MyLookupExpression
import com.intellij.util.IncorrectOperationException
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftGetterClause
import com.jetbrains.swift.psi.SwiftPattern
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftProtocolDeclaration
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftSetterClause
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern
import com.jetbrains.swift.psi.SwiftTypeAnnotation
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.codeinsight.asyncThrows.isNonSelfQualified
import com.jetbrains.swift.codeinsight.generateBody
import com.jetbrains.swift.codeinsight.isAllowsStoredProperties
import com.jetbrains.swift.codeinsight.resolve.isAssigned
import com.jetbrains.swift.codeinsight.resolve.isInInitializer

abstract class CreateSwiftVariableFromUsage(
    referenceElement: SwiftReferenceExpression,
    name: String,
    kind: SwiftDeclarationKind
) :
    SwiftCreateFromUsageFixBase<SwiftReferenceExpression>(referenceElement, name, kind) {
    /**
     * Only property, local-variable and global-variable kinds are accepted; any other kind trips
     * the assertion.
     */
    init {
        OCLog.LOG.assertTrue(
            kind == SwiftDeclarationKind.property ||
                kind == SwiftDeclarationKind.localVariable ||
                kind == SwiftDeclarationKind.globalVariable
        )
    }

    override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean {
        // A property named init is never offered, while the other kinds with that name fall
        // through to the base availability check.
        if (kind == SwiftDeclarationKind.property && name == "init") {
            return false
        }

        return super.isAvailable(project, editor, file)
    }

    @Throws(IncorrectOperationException::class)
    override fun createAtLevel(
        referenceElement: SwiftReferenceExpression,
        targetLevel: SwiftPsiElement,
        editor: Editor
    ) {
        // A missing anchor or anchor parent ends the fix silently; the parent is passed to the
        // factory as the context for the new declaration.
        val anchor = findAnchorAtContext(referenceElement, targetLevel) ?: return
        val container = anchor.parent ?: return

        // Assignments to self-qualified members inside an initializer don't need a setter
        val isAssignmentLhsContext = referenceElement.isAssigned() &&
            (targetLevel !is SwiftTypeDeclaration || referenceElement.isNonSelfQualified() || !referenceElement.isInInitializer())

        // For example, `self.count = 0` inside an initializer with a type as target leaves
        // isAssignmentLhsContext false, so the type branch below receives true as its leading
        // flag.
        val psiFactory = SwiftPsiElementFactory.getInstance(referenceElement)
        var variableDeclaration =
            if (targetLevel is SwiftProtocolDeclaration) {
                // A protocol requirement gets a get/set accessor block when the name is assigned,
                // and get only otherwise; its type comes from getExpectedType, which falls back to
                // Any.
                val modifierInfo = if (isAssignmentLhsContext) SwiftModifierInfo.GET_SET else SwiftModifierInfo.GET
                val modifierBlock =
                    psiFactory.createModifierBlock(modifierInfo.generateBody())
                psiFactory.createVariableDeclaration(name, getExpectedType(), modifierBlock, container)
            } else if (targetLevel is SwiftTypeDeclaration &&
                !isAllowsStoredProperties(
                    targetLevel.getDeclarationKind(), false,
                    SwiftCreateFromUsageUtils.isStaticNeeded(targetLevel, referenceElement)
                )
            ) {
                // Types that cannot hold stored properties, judged together with whether the
                // member must be static, get a computed property with an empty implicit getter.
                val implicitGetterClause = psiFactory.createImplicitGetterClause()
                psiFactory.createVariableDeclaration(name, getExpectedType(), implicitGetterClause, container)
            } else if (targetLevel is SwiftTypeDeclaration) {
                psiFactory.createVariableDeclaration(!isAssignmentLhsContext, name, null, null, container)
            } else if (isAssignmentLhsContext) {
                // Only a complex operator expression anchor can resolve to a logical binary
                // expression; its right operand becomes the initializer, so `total = 5` at local
                // level yields a declaration initialized with 5.
                val expression = anchor as? SwiftComplexOperatorExpression
                val logicalExpression = expression?.resolveLogicalExpression()
                if (logicalExpression is SwiftLogicalBinaryExpression) {
                    val rhs = logicalExpression.right.asVirtualPsi()
                    psiFactory.createVariableDeclaration(true, name, null, rhs, container)
                } else {
                    psiFactory.createVariableDeclaration(false, name, null, null, container)
                }
            } else {
                psiFactory.createVariableDeclaration(true, name, null, null, container)
            }

        // fixAttributes runs before insertion so that the template is built from the final
        // declaration.
        SwiftCreateFromUsageUtils.fixAttributes(variableDeclaration, referenceElement)
        // An assigned name with an initializer replaces the assignment itself, which keeps the
        // value from appearing twice; every other case is inserted before the anchor, and a null
        // result from either path skips the template.
        if (isAssignmentLhsContext && variableDeclaration.patternInitializerList.first().initializer != null) {
            variableDeclaration = inline(variableDeclaration, anchor) ?: return
        } else {
            variableDeclaration = insertDeclarationBeforeAnchor(variableDeclaration, anchor) as SwiftVariableDeclaration? ?: return
        }

        // Intention previews get the inserted declaration only, with no live template.
        if (!IntentionPreviewUtils.isPreviewElement(targetLevel)) {
            startTemplate(variableDeclaration, targetLevel)
        }
    }

    /**
     * Needs the declaration already in the file, because its text range is later deleted and
     * replaced by the template.
     */
    private fun startTemplate(variableDeclaration: SwiftVariableDeclaration, targetLevel: SwiftPsiElement) {
        val builder = TemplateBuilderImpl(variableDeclaration)

        // Offers let and var as a lookup with let preselected, in that insertion order.
        if (variableDeclaration.isConstant()) {
            val names: MutableSet<String> = LinkedHashSet(listOf("let", "var"))
            val letNode =
                variableDeclaration.getNode().findChildByType(TokenSet.create(SwiftParserTypes.LET, SwiftParserTypes.VAR))
            OCLog.LOG.assertTrue(letNode != null)
            builder.replaceElement(letNode!!.psi, MyLookupExpression("let", names, null, targetLevel, false, null))
        }

        val patternInitializerList: List<SwiftPatternInitializer> = variableDeclaration.patternInitializerList
        val patternInitializer: SwiftPatternInitializer = patternInitializerList.first()
        val pattern: SwiftPattern? = patternInitializer.pattern
        val typeAnnotation: SwiftTypeAnnotation? = (pattern as? SwiftTypeAnnotatedPattern)?.typeAnnotation
        val typeElement: SwiftTypeElement? = typeAnnotation?.typeElement
        // Without an editor positioned on the declaration, no template starts and the inserted
        // declaration stays as it is.
        val newEditor: Editor =
            SwiftTemplateUtils.positionCursor(project, variableDeclaration.containingFile, variableDeclaration)
                ?: return
        // Postponed PSI operations must be committed before the document is edited directly below.
        PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(newEditor.document)

        // The type annotation becomes an editable field that defaults to its current text.
        if (typeElement != null) {
            builder.replaceElement(typeElement, typeElement.text)
        }

        // Walks the siblings of the modifier block's first child until a getter clause is found;
        // the setter search below works the same way.
        val getter: SwiftGetterClause? = patternInitializer.modifierBlock?.firstChild?.let {
            var current: PsiElement? = it
            while (current != null && current !is SwiftGetterClause) {
                current = current.getNextSibling()
            }
            current as? SwiftGetterClause
        }
        val setter: SwiftSetterClause? = patternInitializer.modifierBlock?.firstChild?.let {
            var current: PsiElement? = it
            while (current != null && current !is SwiftSetterClause) {
                current = current.getNextSibling()
            }
            current as? SwiftSetterClause
        }
        // With a getter but no setter, the caret ends after the getter.
        if (getter != null && setter == null) {
            builder.setEndVariableAfter(getter)
        }

        // For an implicit getter, the caret ends after the first child of its code block.
        val implicitGetter: SwiftCodeBlock? = patternInitializer.implicitGetterClause?.codeBlock
        if (implicitGetter != null) {
            builder.setEndVariableAfter(implicitGetter.firstChild)
        }

        // The template is built from the live declaration before its text is deleted, so the
        // captured range and elements are still valid.
        val varTemplate: Template = builder.buildTemplate()
        val varTextRange: TextRange = variableDeclaration.textRange

        val document = newEditor.document
        document.deleteString(varTextRange.startOffset, varTextRange.endOffset)
        SwiftTemplateUtils.startTemplate(
            newEditor,
            varTemplate,
            project,
            null,
            SwiftBundle.message("create.from.usage.create.variable.command")
        )
    }

    /**
     * Replaces the anchor with the declaration and returns the restored element after PSI
     * postprocessing.
     */
    private fun inline(
        variableDeclaration: SwiftVariableDeclaration,
        anchor: PsiElement
    ): SwiftVariableDeclaration? {
        val element = anchor.replace(variableDeclaration)
        return CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(element as SwiftVariableDeclaration)
    }

    /**
     * Never returns null: a missing expected type becomes Any.
     */
    override fun getExpectedType(): SwiftType {
        return super.getExpectedType() ?: SwiftType.ANY
    }
}
