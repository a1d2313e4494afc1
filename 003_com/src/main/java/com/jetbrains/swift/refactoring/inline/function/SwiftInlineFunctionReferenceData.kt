package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.util.containers.addIfNotNull
import com.jetbrains.swift.codeinsight.asyncThrows.findLastSurroundingTryOrAwaitExpression
import com.jetbrains.swift.codeinsight.asyncThrows.findSurroundingNonThrowingTryExpressions
import com.jetbrains.swift.codeinsight.asyncThrows.hasSurroundingAwait
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.getImplicitReturnExpression
import com.jetbrains.swift.psi.getSingleExplicitReturnExpression
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.psi.impl.SwiftSmartPsiElementPointer
import com.jetbrains.swift.psi.impl.SwiftStatementModificationUtil
import com.jetbrains.swift.psi.impl.types.SwiftFunctionTypeImpl
import com.jetbrains.swift.psi.impl.types.isTypeWithNoSideEffect
import com.jetbrains.swift.psi.isImplicitlyReturningExpression
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.refactoring.inline.SwiftInlineError
import com.jetbrains.swift.refactoring.inline.addStatementOrCommentAfter
import com.jetbrains.swift.refactoring.inline.hasContextToAddStatements
import com.jetbrains.swift.refactoring.inline.isVoidExpression
import com.jetbrains.swift.refactoring.inline.replaceSafeParenthesized
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind

class SwiftInlineFunctionReferenceData(
    val reference: SwiftInlineFunctionReference,
    private val subject: SwiftInlineFunctionSubject,
    private val includeDocComments: Boolean,
) {
    private val documentManager: PsiDocumentManager = PsiDocumentManager.getInstance(reference.project)
    private val codeStyleManager: CodeStyleManager = CodeStyleManager.getInstance(reference.project)
    private val psiFactory: SwiftPsiElementFactory = SwiftPsiElementFactory.getInstance(reference.expression)

    /**
     * The file is expected to have a document; it is committed and unblocked in clearContext.
     */
    private val document: Document = reference.expression.containingFile.viewProvider.document!!

    private val callStatement: SwiftStatement = SwiftPsiImplUtil.findContainingStatement(reference.expression) ?: SwiftInlineError.NotPartOfStatement.exit()
    /**
     * Captured before any edit, because fixReturningImplicit reads it after the statement has been
     * rewritten.
     */
    private val callStatementType: SwiftType? = (callStatement as? SwiftExpression)?.type
    private val isImplicitlyReturningExpression: Boolean = reference.expression.isImplicitlyReturningExpression()
    /**
     * Also captured up front, because replacement can stop the statement from being an implicit
     * return.
     */
    private val isImplicitlyReturningStatement: Boolean = (callStatement as? SwiftExpression)?.isImplicitlyReturningExpression() == true
    /**
     * The outermost surrounding try or await, so replacing it drops those keywords together with
     * the call.
     */
    private val replacedExpression: SwiftExpression = reference.expression.findLastSurroundingTryOrAwaitExpression() ?: reference.expression

    val hasContextToAddStatements: Boolean = hasContextToAddStatements(reference.expression)
    /**
     * The result is used when the call, with its try/await wrappers, sits inside a larger
     * statement, or when its value is implicitly returned.
     */
    val isResultUsed: Boolean = callStatement != replacedExpression || isImplicitlyReturningExpression

    private val reReturnStatement: SwiftStatement? = (reference as? SwiftInlineFunctionReference.CallExpression)?.expression?.let { reReturnStatement(it) }
    val isReReturn: Boolean = reReturnStatement != null
    /**
     * The declaration is modified only where statements can be inserted before the call.
     */
    val modifyDeclaration: Boolean = reference.modifyDeclaration && hasContextToAddStatements
    val isSuppressedWithNull: Boolean = reference.expression.findSurroundingNonThrowingTryExpressions().any{ it.tryOperator.isSuppressedWithNull }
    private val isDisabledErrorPropagation: Boolean = reference.expression.findSurroundingNonThrowingTryExpressions().any{ it.tryOperator.isDisabledErrorPropagation }
    /**
     * try? already turns failures into nil, so the try! behaviour is carried over only when no
     * try? surrounds the call.
     */
    val propagateDisabledErrorPropagation: Boolean = !isSuppressedWithNull && isDisabledErrorPropagation
    val hasSurroundingAwait: Boolean = reference.expression.hasSurroundingAwait()
    val context: SwiftExpression = reference.expression
    private val callArguments: List<SwiftInlineFunctionArgument> = getCallArguments(reference, subject)
    val literalExpressionsByName: Map<String, SwiftExpression> = callArguments.mapNotNull{ toSubstitutedLiteralExpression(it) }.toMap()
    private val inoutArguments: List<SwiftInlineFunctionArgument.Inout> = callArguments.filterIsInstance<SwiftInlineFunctionArgument.Inout>()
    val inoutArgumentsByName: Map<String, SwiftInlineFunctionArgument.Inout> = inoutArguments.associateBy{ it.name }
    private val statementOwner: SwiftStatementOwner = callStatement.parent as? SwiftStatementOwner ?: SwiftInlineError.NotPartOfStatement.exit()
    val isTopLevel: Boolean = statementOwner is SwiftFile

    val qualifier: SwiftInlineFunctionCallQualifier = reference.findQualifier(subject, "caller")

    val substitutor: SwiftSubstitutor = reference.resolveResult.substitutor
    val functionType: SwiftFunctionType = substitutor.substitute(subject.functionType ?: SwiftInlineError.CannotResolveSymbol.exit(), SwiftPlace.of(context))
    val singleReturnType: SwiftType? = (getSingleExplicitReturnExpression(subject.controlFlowOwner, subject.isVoid) ?: subject.statementOwner?.getImplicitReturnExpression())
        ?.let { it.copy() as SwiftExpression }?.type?.let(substitutor::substitute)
    /**
     * Null when the body is inlined as statements before the call. A function reference keeps the
     * full function type. Otherwise the body is wrapped in a closure taking no parameters and
     * returning the result type, with no async or throws.
     */
    val createdClosureType: SwiftFunctionType? = when {
        reference is SwiftInlineFunctionReference.CallExpression && hasContextToAddStatements -> null
        reference is SwiftInlineFunctionReference.FunctionReference -> functionType
        else -> SwiftFunctionTypeImpl(SwiftFunctionDomainType.VOID_DOMAIN, functionType.image, SwiftAsyncThrowsKind.NONE)
    }

    /**
     * Moves forward after each insertion, so elements added through addBeforeReference keep the
     * order they were added in.
     */
    private var anchorBefore: PsiElement? = SwiftStatementModificationUtil.statementOrCommentBefore(callStatement)

    /**
     * The document is unblocked and committed before reformatting, so the formatter sees PSI in
     * sync with the text.
     */
    fun clearContext() {
        documentManager.doPostponedOperationsAndUnblockDocument(document)
        documentManager.commitDocument(document)
        codeStyleManager.reformat(statementOwner)
        unmarkCannotBeRenamedInSwiftInlineRefactoring(statementOwner)
    }

    fun addBeforeReference(element: PsiElement) {
        anchorBefore = addStatementOrCommentAfter(statementOwner, element, anchorBefore)
    }

    fun addRangeBeforeReference(first: PsiElement?, last: PsiElement?) {
        if (first == null || last == null) return
        statementOwner.addStatementRangeAfter(first, last, anchorBefore)
    }

    fun <T> withDummyLastStatement(action: (SwiftStatement) -> T): T = withDummyLastStatement(statementOwner, action)

    fun replaceWith(expression: SwiftExpression?, expressionType: SwiftType?): SwiftExpression? {
        val voidExpression = expression.isVoidExpression
        val literalExpression = expression is SwiftLiteralExpression
        val image = functionType.image
        val context = SwiftContext.of(replacedExpression)
        val typeWithNoSideEffect = image.isTypeWithNoSideEffect(context)
        // The replacement has no effect to keep only if it is Void or a literal and the function's
        // result type has no side effects.
        val noSideEffectsResult = (voidExpression || literalExpression) && typeWithNoSideEffect
        // A re-return statement is deleted in every case; otherwise an unused call with no side
        // effects is deleted instead of replaced.
        val reReturnStatement = this.reReturnStatement ?: when {
            // nothing to return
            expression == null -> replacedExpression as SwiftStatement
            isResultUsed || !noSideEffectsResult -> return replaceExpression(expression, expressionType)
            else -> replacedExpression as SwiftStatement
        }
        deleteWithPrevWhitespace(reReturnStatement)
        return null
    }

    /**
     * Order of the definitions: doc comments, then the caller variable, then inout variables, then
     * the other arguments.
     */
    fun createExtraDefinitions(declarationData: SwiftInlineFunctionDeclarationData, renaming: SwiftInlineFunctionRenaming): List<PsiElement> {
        val result = mutableListOf<PsiElement>()
        if (includeDocComments) {
            result += createDocComments(declarationData)
        }
        result.addIfNotNull(createCallerVariableDefinition(renaming))
        result += createInoutArgumentsDefinitions(renaming)
        result += createVariablesDefinitions(renaming)
        return result
    }

    private fun createVariablesDefinitions(renaming: SwiftInlineFunctionRenaming): List<PsiElement> = callArguments.mapNotNull {
        // Arguments substituted directly as literals need no definition.
        if (it.literalExpression != null) return@mapNotNull null
        when (it) {
            is SwiftInlineFunctionArgument.Expression -> it.typedExpression
            is SwiftInlineFunctionArgument.Named -> psiFactory.createVariableDeclaration(
                true,
                renaming[it.name],
                it.swiftType,
                it.typedExpression,
                reference.expression,
            )
            is SwiftInlineFunctionArgument.Inout -> null
        }
    }

    private fun createInoutArgumentsDefinitions(renaming: SwiftInlineFunctionRenaming): List<PsiElement> = inoutArguments.mapNotNull { it.createVariableDeclaration(renaming) }

    private fun createCallerVariableDefinition(renaming: SwiftInlineFunctionRenaming): SwiftVariableDeclaration? = when (qualifier) {
        is SwiftInlineFunctionCallQualifier.Expression -> qualifier.createVariableDeclaration(renaming, context)
        is SwiftInlineFunctionCallQualifier.Reference -> null
        SwiftInlineFunctionCallQualifier.Unqualified -> null
    }

    private fun createDocComments(declarationData: SwiftInlineFunctionDeclarationData): List<PsiComment> = declarationData
        .createDocComment()
        ?.comments
        ?: emptyList()

    private fun replaceExpression(expression: SwiftExpression, expressionType: SwiftType?): SwiftExpression? {
        val expressionToReplace = simplifyReplacedExpression(expression)
        val newExpression = replacedExpression.replaceSafeParenthesized(expressionToReplace, functionType.image, expressionType)
        // Pointer taken before fixReturningImplicit, which may replace the enclosing statement and
        // invalidate newExpression as a plain reference.
        val newExpressionPtr = newExpression?.let(::SwiftSmartPsiElementPointer)
        fixReturningImplicit()
        return newExpressionPtr?.element
    }

    /**
     * With no place to add statements, a call of a closure that returns a single expression
     * collapses to that expression.
     */
    private fun simplifyReplacedExpression(expression: SwiftExpression): SwiftExpression {
        fun default() = expression
        fun extractFromCallExpression() = (expression as? SwiftCallExpression)?.expression as? SwiftClosureExpression
        fun extractFromClosureExpression() = extractFromCallExpression()?.extractSingleReturnedExpression(subject.isVoid)
        return when {
            hasContextToAddStatements -> default()
            else -> extractFromClosureExpression() ?: default()
        }
    }

    /**
     * Once the replacement stops being an implicit return, an explicit return keeps the value,
     * unless the type is unknown or Void.
     */
    private fun fixReturningImplicit() {
        val expression = callStatement as? SwiftExpression ?: return
        if (!isImplicitlyReturningStatement) return
        if (expression.isImplicitlyReturningExpression()) return
        if (callStatementType == null) return
        if (callStatementType == SwiftType.VOID) return
        callStatement.replaceWithStatement(psiFactory.createReturnStatement(expression), false)
    }
}
