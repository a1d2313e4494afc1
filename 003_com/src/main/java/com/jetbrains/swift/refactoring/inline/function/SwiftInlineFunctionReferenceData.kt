/*
 * Prepares and carries out the replacement of one call or reference to a Swift function that is
 * being inlined. SwiftInlineFunctionReferenceData reads the call site when it is built: its
 * statement, whether the result is used, any try or await around it, any re-return, the qualifier,
 * the substituted function type and the mapped arguments. addBeforeReference and
 * addRangeBeforeReference insert generated definitions before the call, relative to a shared
 * anchor. replaceWith either swaps in the inlined expression or deletes the call. The top-level
 * helpers map call arguments to parameters and sort each one as inout, named or plain depending on
 * whether the body uses it.
 */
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
import com.jetbrains.swift.psi.SwiftParameter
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
import com.intellij.openapi.util.Conditions
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.search.searches.ReferencesSearch
import com.jetbrains.swift.codeinsight.resolve.mapping.ArgumentResult
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap
import com.jetbrains.swift.codeinsight.resolve.searchScope.SwiftScopeUtil
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.getImplicitReturnExpression
import com.jetbrains.swift.psi.impl.types.isInout
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorBuilder
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorBuilderImpl
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorInferenceHelper
import com.jetbrains.swift.psi.types.SwiftEllipsisType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.sequence.SwiftTypeCheckerWithVariance

/**
 * Every field is computed when the object is built, and several construction steps end the
 * refactoring through exit(), so building it fails for a call that is not inside a statement or
 * whose function type cannot be resolved.
 */
class SwiftInlineFunctionReferenceData(
    val reference: SwiftInlineFunctionReference,
    private val subject: SwiftInlineFunctionSubject,
    private val includeDocComments: Boolean,
) {
    private val documentManager: PsiDocumentManager = PsiDocumentManager.getInstance(reference.project)
    private val codeStyleManager: CodeStyleManager = CodeStyleManager.getInstance(reference.project)
    private val psiFactory: SwiftPsiElementFactory = SwiftPsiElementFactory.getInstance(reference.expression)

    /**
     * clearContext uses this document to flush postponed operations and commit the PSI changes
     * made through this object.
     */
    private val document: Document = reference.expression.containingFile.viewProvider.document!!

    /**
     * The statement that contains the call; a call that is not part of any statement stops the
     * refactoring with NotPartOfStatement.
     */
    private val callStatement: SwiftStatement = SwiftPsiImplUtil.findContainingStatement(reference.expression) ?: SwiftInlineError.NotPartOfStatement.exit()
    /**
     * The type is read before any edit, because fixReturningImplicit needs it after the statement
     * has been replaced.
     */
    private val callStatementType: SwiftType? = (callStatement as? SwiftExpression)?.type
    private val isImplicitlyReturningExpression: Boolean = reference.expression.isImplicitlyReturningExpression()
    /**
     * This records whether the call's statement was an implicit return before editing;
     * fixReturningImplicit compares it with the state after replacement.
     */
    private val isImplicitlyReturningStatement: Boolean = (callStatement as? SwiftExpression)?.isImplicitlyReturningExpression() == true
    /**
     * The surrounding try or await expression, if there is one, is what gets replaced, so those
     * operators disappear together with the call.
     */
    private val replacedExpression: SwiftExpression = reference.expression.findLastSurroundingTryOrAwaitExpression() ?: reference.expression

    val hasContextToAddStatements: Boolean = hasContextToAddStatements(reference.expression)
    /**
     * For `let x = f()` the statement differs from the replaced `f()`, so the result is used; for
     * a bare `f()` statement it is unused unless the call is an implicit return.
     */
    val isResultUsed: Boolean = callStatement != replacedExpression || isImplicitlyReturningExpression

    /**
     * Only call expressions can be re-returned; a function reference always gives null here.
     */
    private val reReturnStatement: SwiftStatement? = (reference as? SwiftInlineFunctionReference.CallExpression)?.expression?.reReturnStatement()
    val isReReturn: Boolean = reReturnStatement != null
    /**
     * A requested change to the declaration is honoured only where statements can be added around
     * the call.
     */
    val modifyDeclaration: Boolean = reference.modifyDeclaration && hasContextToAddStatements
    val isSuppressedWithNull: Boolean = reference.expression.findSurroundingNonThrowingTryExpressions().any{ it.tryOperator.isSuppressedWithNull }
    private val isDisabledErrorPropagation: Boolean = reference.expression.findSurroundingNonThrowingTryExpressions().any{ it.tryOperator.isDisabledErrorPropagation }
    /**
     * For example, a call under `try!` and no `try?` gives true, while any `try?` around it gives
     * false.
     */
    val propagateDisabledErrorPropagation: Boolean = !isSuppressedWithNull && isDisabledErrorPropagation
    val hasSurroundingAwait: Boolean = reference.expression.hasSurroundingAwait()
    val context: SwiftExpression = reference.expression
    private val callArguments: List<SwiftInlineFunctionArgument> = reference.getCallArguments(subject)
    /**
     * Only Named arguments whose value is a literal appear here, keyed by parameter name;
     * createVariablesDefinitions skips them.
     */
    val literalExpressionsByName: Map<String, SwiftExpression> = callArguments.mapNotNull{ it.toSubstitutedLiteralExpression() }.toMap()
    private val inoutArguments: List<SwiftInlineFunctionArgument.Inout> = callArguments.filterIsInstance<SwiftInlineFunctionArgument.Inout>()
    val inoutArgumentsByName: Map<String, SwiftInlineFunctionArgument.Inout> = inoutArguments.associateBy{ it.name }
    /**
     * The call's statement must sit directly in a statement owner, which is where the generated
     * definitions are inserted.
     */
    private val statementOwner: SwiftStatementOwner = callStatement.parent as? SwiftStatementOwner ?: SwiftInlineError.NotPartOfStatement.exit()
    val isTopLevel: Boolean = statementOwner is SwiftFile

    val qualifier: SwiftInlineFunctionCallQualifier = reference.findQualifier(subject, "caller")

    val substitutor: SwiftSubstitutor = reference.resolveResult.substitutor
    /**
     * The subject's function type is specialised with the call's substitutor at the call site; a
     * subject without a function type stops the refactoring.
     */
    val functionType: SwiftFunctionType = substitutor.substitute(subject.functionType ?: SwiftInlineError.CannotResolveSymbol.exit(), SwiftPlace.of(context))
    /**
     * The type comes from the body's single explicit return expression or else its implicit return
     * expression, substituted for this call; it is null when neither exists.
     */
    val singleReturnType: SwiftType? = (subject.controlFlowOwner.getSingleExplicitReturnExpression(subject.isVoid) ?: subject.statementOwner?.getImplicitReturnExpression())
        ?.let { it.copy() as SwiftExpression }?.type?.let(substitutor::substitute)
    /**
     * When statements can be added around a call, no closure type is needed; a function reference
     * keeps the full function type; otherwise the body is wrapped in a closure that takes no
     * parameters, returns the function's result type and is neither async nor throwing.
     */
    val createdClosureType: SwiftFunctionType? = when {
        reference is SwiftInlineFunctionReference.CallExpression && hasContextToAddStatements -> null
        reference is SwiftInlineFunctionReference.FunctionReference -> functionType
        else -> SwiftFunctionTypeImpl(SwiftFunctionDomainType.VOID_DOMAIN, functionType.image, SwiftAsyncThrowsKind.NONE)
    }

    /**
     * The element after which the next inserted statement goes, starting at the statement or
     * comment before the call statement.
     */
    private var anchorBefore: PsiElement? = SwiftStatementModificationUtil.statementOrCommentBefore(callStatement)

    /**
     * Postponed document operations must be done before the commit; the statement owner is then
     * reformatted and its rename markers are cleared.
     */
    fun clearContext() {
        documentManager.doPostponedOperationsAndUnblockDocument(document)
        documentManager.commitDocument(document)
        codeStyleManager.reformat(statementOwner)
        statementOwner.unmarkCannotBeRenamedInSwiftInlineRefactoring()
    }

    /**
     * The added element becomes the new anchor, so elements added one after another keep the order
     * in which they were added.
     */
    fun addBeforeReference(element: PsiElement) {
        anchorBefore = statementOwner.addStatementOrCommentAfter(element, anchorBefore)
    }

    /**
     * Nothing is inserted unless both ends are given. Unlike addBeforeReference, this does not
     * move anchorBefore, so a later addBeforeReference puts its element between the anchor and
     * this range.
     */
    fun addRangeBeforeReference(first: PsiElement?, last: PsiElement?) {
        if (first == null || last == null) return
        statementOwner.addStatementRangeAfter(first, last, anchorBefore)
    }

    fun <T> withDummyLastStatement(action: (SwiftStatement) -> T): T = statementOwner.withDummyLastStatement(action)

    /**
     * Returns the new expression when the call is replaced, or null when it is deleted. For a bare
     * `f()` statement whose inlined value is a literal such as `0`, with a result type that has no
     * side effect, the result is unused and the statement is deleted.
     */
    fun replaceWith(expression: SwiftExpression?, expressionType: SwiftType?): SwiftExpression? {
        val voidExpression = expression.isVoidExpression
        val literalExpression = expression is SwiftLiteralExpression
        val image = functionType.image
        val context = SwiftContext.of(replacedExpression)
        val typeWithNoSideEffect = image.isTypeWithNoSideEffect(context)
        val noSideEffectsResult = (voidExpression || literalExpression) && typeWithNoSideEffect
        // A re-return statement, when present, is deleted whatever the expression is; otherwise a
        // null expression deletes the call, and a used or possibly side-effecting result leads to
        // a replacement.
        val reReturnStatement = this.reReturnStatement ?: when {
            // nothing to return
            expression == null -> replacedExpression as SwiftStatement
            isResultUsed || !noSideEffectsResult -> return replaceExpression(expression, expressionType)
            else -> replacedExpression as SwiftStatement
        }
        // The whitespace before the deleted statement goes as well.
        reReturnStatement.deleteWithPrevWhitespace()
        return null
    }

    /**
     * The list is ordered as doc comments, the caller variable, inout variables, and then the
     * remaining arguments.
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

    /**
     * Literal arguments are skipped because their values are substituted by name. Unused
     * parameters keep their argument as a plain expression, used ones get a variable declared
     * under their renamed name, and inout arguments are left to createInoutArgumentsDefinitions.
     */
    private fun createVariablesDefinitions(renaming: SwiftInlineFunctionRenaming): List<PsiElement> = callArguments.mapNotNull {
        if (it.getLiteralExpression() != null) return@mapNotNull null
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

    /**
     * Only a qualifier that is an expression needs its own variable; a reference or a missing
     * qualifier produces nothing.
     */
    private fun createCallerVariableDefinition(renaming: SwiftInlineFunctionRenaming): SwiftVariableDeclaration? = when (qualifier) {
        is SwiftInlineFunctionCallQualifier.Expression -> qualifier.createVariableDeclaration(renaming, context)
        is SwiftInlineFunctionCallQualifier.Reference -> null
        SwiftInlineFunctionCallQualifier.Unqualified -> null
    }

    private fun createDocComments(declarationData: SwiftInlineFunctionDeclarationData): List<PsiComment> = declarationData
        .createDocComment()
        ?.comments
        ?: emptyList()

    /**
     * The new expression is held through a smart pointer because fixReturningImplicit may replace
     * the surrounding statement afterwards.
     */
    private fun replaceExpression(expression: SwiftExpression, expressionType: SwiftType?): SwiftExpression? {
        val expressionToReplace = simplifyReplacedExpression(expression)
        val newExpression = replacedExpression.replaceSafeParenthesized(expressionToReplace, functionType.image, expressionType)
        val newExpressionPtr = newExpression?.let(::SwiftSmartPsiElementPointer)
        fixReturningImplicit()
        return newExpressionPtr?.element
    }

    /**
     * Where no statements can be added, a call of a closure literal with a single returning
     * statement is reduced to the returned expression, for example `{ return a + b }()` becomes `a
     * + b`; otherwise the expression is used as given.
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
     * If the call's statement was an implicit return before the edit but no longer is, and its
     * recorded type is known and not Void, the statement is wrapped in an explicit return so the
     * enclosing body still returns its value.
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

private const val FALLBACK_QUALIFIER_NAME = "caller"

/**
 * Collects the names of parameters whose identifier pattern is referenced at least once in the
 * body's local scope, extended by its doc comment scope; with no parameter list the set is empty.
 */
private val SwiftInlineFunctionSubject.usedParametersNames: Set<String>
  get() {
    return parameterList?.mapNotNull { param ->
      val scope = SwiftScopeUtil.getLocalScopeExtendedWithDocCommentScope(controlFlowOwner)
      val identifier = param.nameIdentifier as? SwiftIdentifierPattern
      val used = identifier?.let { ReferencesSearch.search(it, scope, false).count().let { count -> count > 0 } } ?: false
      if (used) param.name else null
    }?.toSet() ?: emptySet()
  }

/**
 * Matches the call's argument list to the parameter domain through covariant substitutor inference
 * seeded with the call's substitutor; a null result means the arguments could not be mapped.
 */
private fun mapTupleArguments(
  call: SwiftInlineFunctionReference.CallExpression,
  domain: SwiftFunctionDomainType,
  swiftContext: SwiftContext,
): SwiftCallArgumentMap<SwiftSubstitutorBuilder>? {
  val arguments = call.expression.getArgumentType(-1, true)
  return domain.mapTupleArguments(
    arguments,
    swiftContext,
    SwiftSubstitutorInferenceHelper(
      swiftContext,
      SwiftCovariance.covariant,
      false,
      Conditions.alwaysTrue(),
    ) as SwiftTypeCheckerWithVariance<SwiftSubstitutorBuilder>,
    SwiftSubstitutorBuilderImpl(call.resolveResult.substitutor, call.project),
    false,
  )
}

/**
 * Collects every argument mapped to a variadic parameter into one array literal. For `f(1, 2, 3)`
 * against `xs: Int...` this gives `[1, 2, 3]` with type `[Int]`. The result is null if any
 * argument has no expression or the item type is not an ellipsis type.
 */
private fun getVariadicTypeExpression(
  call: SwiftInlineFunctionReference.CallExpression,
  mapping: ArgumentResult,
  itemType: SwiftType,
  swiftContext: SwiftContext,
): Pair<SwiftType, SwiftExpression>? {
  val arrayExpression = SwiftPsiElementFactory.getInstance(call.expression)
    .createArrayDictionaryExpression(call.expression)
  mapping.arguments.forEach {
    arrayExpression.add(call.expression.getArgument(it).expression ?: return null)
  }
  return (itemType as? SwiftEllipsisType)?.let {
    SwiftTypeFactory.getInstance().createArrayType(it.component, swiftContext) to arrayExpression
  }
}

private fun getEmptyDefaultTypeExpression(
  item: SwiftFunctionDomainType.ParameterItem,
  itemType: SwiftType,
  parameter: SwiftParameter?,
) : Pair<SwiftType, SwiftExpression>? {
  // A defaulted parameter with no argument takes the declaration's initializer. Without an
  // initializer the result is null and the caller reports invalid arguments. The declaration's
  // parameter gives it first: the item's symbol finds it at an offset taken before any call was
  // inlined, which the reformatting after an earlier call can have moved.
  return (parameter?.initializer?.expression ?: item.initializer)?.let { itemType to it }
}

/**
 * Uses the first mapped argument; the caller has already checked that exactly one argument is
 * mapped.
 */
private fun getSingleTypeExpression(
  call: SwiftInlineFunctionReference.CallExpression,
  mapping: ArgumentResult,
  itemType: SwiftType,
): Pair<SwiftType, SwiftExpression>? {
  return call.expression.getArgument(mapping.arguments[0]).expression?.let {
    itemType to it
  }
}

/**
 * A parameter that has a name and is used in the body becomes an Inout or Named argument depending
 * on its type; every other argument stays a plain Expression.
 */
private fun createFunctionArgument(
  name: String?,
  type: SwiftType,
  expression: SwiftExpression,
  usedParametersNames: Set<String>,
  context: PsiElement,
): SwiftInlineFunctionArgument {
  return if (name != null && usedParametersNames.contains(name)) {
    if (type.isInout()) {
      SwiftInlineFunctionArgument.Inout(name, type, expression, context)
    } else {
      SwiftInlineFunctionArgument.Named(name, type, expression, context)
    }
  } else SwiftInlineFunctionArgument.Expression(type, expression, context)
}

private fun argumentsError(): Nothing = SwiftInlineError.InvalidArguments.exit()

/**
 * Function references take no arguments. For a call, each parameter of the domain in order gives
 * one argument, and any mapping failure stops the refactoring with InvalidArguments.
 */
internal fun SwiftInlineFunctionReference.getCallArguments(subject: SwiftInlineFunctionSubject): List<SwiftInlineFunctionArgument> {
  return when (this) {
    is SwiftInlineFunctionReference.FunctionReference -> emptyList()
    is SwiftInlineFunctionReference.CallExpression -> {
      val swiftContext = SwiftContext.of(expression)
      val functionType = subject.functionType ?: SwiftInlineError.CannotResolveSymbol.exit()
      val domain = functionType.domain ?: SwiftInlineError.CannotResolveSymbol.exit()
      val mapping = mapTupleArguments(this, domain, swiftContext) ?: argumentsError()
      val usedParametersNames = subject.usedParametersNames
      (0 until domain.itemCount()).map { index ->
        val currentMap = mapping.getMapping(index)
        val item = domain[index] as SwiftFunctionDomainType.ParameterItem
        // The parameter type is specialised with the call's substitutor before it is used as the
        // expected type.
        val type = resolveResult.substitutor.substitute(item.swiftType)
        val (expectedType, expression) = when {
          item.isVariadic -> getVariadicTypeExpression(
            this,
            currentMap,
            type,
            swiftContext,
          ) ?: argumentsError()
          // An optional parameter with no argument mapped to it falls back to its default value.
          item.isOptional && currentMap.arguments.isEmpty() -> getEmptyDefaultTypeExpression(
            item,
            type,
            subject.parameterList?.getOrNull(index),
          ) ?: argumentsError()
          else -> {
            // A plain parameter must receive exactly one argument; zero or several mapped
            // arguments are rejected.
            if (currentMap.arguments.size != 1) {
              argumentsError()
            }
            getSingleTypeExpression(this, currentMap, type) ?: argumentsError()
          }
        }
        createFunctionArgument(
          item.internalName,
          expectedType,
          expression,
          usedParametersNames,
          this.expression,
        )
      }
    }
  }
}

/**
 * Only Named arguments whose value is a literal produce a name and expression pair.
 */
internal fun SwiftInlineFunctionArgument.toSubstitutedLiteralExpression(): Pair<String, SwiftExpression>? =
  when (this) {
    is SwiftInlineFunctionArgument.Named -> getLiteralExpression()?.let { name to it }
    is SwiftInlineFunctionArgument.Inout -> null
    is SwiftInlineFunctionArgument.Expression -> null
  }

/**
 * An implicitly returned call gives itself, and `return f()` gives the return statement. A call
 * under a return statement whose expression is something else gives the call; under any other
 * parent the result is null.
 */
internal fun SwiftCallExpression.reReturnStatement(): SwiftStatement? =
  when {
    isImplicitlyReturningExpression() -> this
    else -> (parent as? SwiftReturnStatement)?.let { if (it.expression == this) it else this }
  }

/**
 * Whitespace directly before the element is removed first, so deleting it leaves no blank gap.
 */
internal fun PsiElement.deleteWithPrevWhitespace() {
  (prevSibling as? PsiWhiteSpace)?.delete()
  delete()
}

/**
 * Returns an expression that is necessary for substitution instead of a complex body closure
 */
internal fun SwiftClosureExpression.extractSingleReturnedExpression(isVoid: Boolean): SwiftExpression? {
  val self = let {
    if (statements.size == 1) it else null
  } ?: return null
  return self.getImplicitReturnExpression() ?: self.getSingleExplicitReturnExpression(isVoid)
}
