/*
 * Turns declaration nodes found inside function and closure bodies into local symbols: parameters,
 * variables, pattern bindings, catch errors, capture-list entries, inlined closure parameters and
 * statement labels. processLocalDeclaration is the single entry point; it dispatches on the node's
 * parser type to one private handler, and each handler builds symbols and hands them to process.
 * Pattern-based bindings are wrapped in withVariableScope and withVariable, which fix the
 * declaration kind, constness, modifier and the offset where the binding becomes visible, before
 * processDeclarationPattern walks the pattern. Every symbol built here uses localScope, so a
 * non-null scope must be set before any handler runs.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.lang.ASTNode
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftScope
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftCaseItem
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftForInStatement
import com.jetbrains.swift.psi.SwiftInlinedParameter
import com.jetbrains.swift.psi.impl.expression.closure.SwiftClosureParameterTypeInfo
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftLabelSymbol
import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo
import com.jetbrains.swift.symbols.impl.SymbolProps
import com.jetbrains.swift.symbols.impl.builder.VariableScope.Companion.withVariableScope
import com.jetbrains.swift.symbols.impl.parameter.SwiftInlineParameterSymbol
import com.jetbrains.swift.symbols.impl.variable.CaseItemTypeInfo
import com.jetbrains.swift.symbols.impl.variable.ForInInitializerInfo
import com.jetbrains.swift.symbols.impl.variable.SwiftLocalVariableSymbolImpl
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationInfo
import com.jetbrains.swift.symbols.impl.variable.WeakTypeInfo

/**
 * Works over a generic node type T through the inherited tree accessors; only a few paths cast T
 * to ASTNode to reach PSI.
 */
internal class SwiftLocalSymbolBuilder<T>(delegate: SwiftSymbolBuilderState<T>) : SwiftSymbolBuilderBase<T>(delegate) {
  /**
   * Node types outside the listed branches are logged as errors and produce no symbol.
   */
  fun processLocalDeclaration(declaration: T, context: SwiftSymbol?) {
    val type = type(declaration)
    when {
      // The context is passed on only when it is a SwiftCallableSymbol; otherwise the parameter
      // builder receives null.
      type == SwiftParserTypes.PARAMETER_CLAUSE -> processParameterClause(declaration, context)
      type == SwiftParserTypes.CLOSURE_PARAMETER_CLAUSE -> processClosureParameterClause(declaration)
      type == SwiftParserTypes.VARIABLE_DECLARATION -> {
        val symbolKind = SwiftDeclarationKind.localVariable
        assertType(declaration, SwiftParserTypes.VARIABLE_DECLARATION)
        val info = collectAttributes(declaration)
        // Constness comes from the presence of a LET child, so a `var` declaration yields false.
        val isConstant = getChildByType(declaration, SwiftParserTypes.LET) != null
        withVariableScope(info, symbolKind, isConstant) { processVariableDeclaration(declaration) }
      }
      type == SwiftParserTypes.OPTIONAL_BINDING_VARIABLE -> processOptionalBindingVariable(declaration)
      type == SwiftParserTypes.CASE_ITEM -> processCaseItem(declaration)
      // Case conditions bind their pattern variables with an initializer type read from the
      // condition's own INITIALIZER child, or null if it has none.
      type == SwiftParserTypes.CASE_CONDITION -> {
        withLocalVariable(declaration) { processDeclarationPattern(declaration, createCaseConditionInitializer(declaration), false) }
      }
      type == SwiftParserTypes.CATCH_CLAUSE -> processCatchClause(declaration)
      type == SwiftParserTypes.FOR_IN_STATEMENT -> processForInStatement(declaration)
      type == SwiftParserTypes.INLINED_PARAMETER -> processInlinedParameter(declaration)
      type == SwiftParserTypes.SETTER_CLAUSE || type == SwiftParserTypes.WILL_SET_CLAUSE || type == SwiftParserTypes.DID_SET_CLAUSE -> {
        // The context is forwarded only when it can own modifiers, so setter and observer
        // parameters of other owners get null.
        withParameter { processModifierClauseParameter(declaration, if (context is SwiftModifierOwnerSymbol) context else null) }
      }

      // swift labels
      type == SwiftParserTypes.LABELED_STATEMENT -> processLabeledStatement(declaration)

      // swift types
      SwiftTokenTypes.TYPE_DECLARATIONS_AND_FUNCTIONS.contains(type) -> {
        // Nested types and functions are handed to the top-level builder, which shares this
        // builder's state.
        SwiftTopLevelDeclarationSymbolBuilder(this).processLocalDeclaration(declaration, type)
      }

      type == SwiftParserTypes.CAPTURE_VARIABLE -> processCaptureVariable(declaration)
      // Getter clauses, extensions and precedence groups are matched so they create no local
      // symbol and do not reach the error branch.
      type == SwiftParserTypes.GETTER_CLAUSE -> {
      }
      type == SwiftParserTypes.IMPLICIT_GETTER_CLAUSE -> {
      }
      type == SwiftParserTypes.EXTENSION_DECLARATION -> {
      }
      type == SwiftParserTypes.PRECEDENCE_GROUP_DECLARATION -> {
      }
      else -> OCLog.LOG.error("unknown declaration type: $type")
    }
  }

  private fun processParameterClause(declaration: T, context: SwiftSymbol?) {
    assertType(declaration, SwiftParserTypes.PARAMETER_CLAUSE)
    val functionParameters =
      ParameterBuilder(
        this,
        (context as? SwiftCallableSymbol),
        true,
        SwiftParserTypes.PARAMETER
      ).processParameterClause(declaration)

    // Each parameter symbol from the clause is processed in clause order.
    functionParameters.forEach { process(it) }
  }

  private fun processClosureParameterClause(declaration: T) {
    assertType(declaration, SwiftParserTypes.CLOSURE_PARAMETER_CLAUSE)
    val closureParameters = ClosureParameterBuilder(this, true).processParameterClause(declaration)
    closureParameters.forEach { process(it) }
  }

  /**
   * A capture without a CAPTURE_IDENTIFIER child creates no symbol.
   */
  private fun processCaptureVariable(decl: T) {
    assertType(decl, SwiftParserTypes.CAPTURE_VARIABLE)
    val nameElement = getChildByType(decl, SwiftParserTypes.CAPTURE_IDENTIFIER) ?: return
    val initializer = getChildByType(decl, SwiftParserTypes.INITIALIZER)
    // Only a `weak` specifier changes the type; other specifiers leave the initializer type as it
    // is.
    val isWeak = getChildByType(decl, SwiftParserTypes.DECLARATION_SPECIFIER)?.getDeclarationSpecifier() == SwiftDeclarationSpecifiers.WEAK
    val props = props(SwiftAttributesInfo.EMPTY, nameElement)
    var typeInfo = createVariableTypeInfoFromInitializer(initializer)
    // A null initializer type stays null rather than being wrapped.
    if (isWeak && typeInfo != null) {
      typeInfo = WeakTypeInfo(typeInfo)
    }

    val limitingT = getParent(decl)
    // The capture becomes visible after the whole enclosing node ends, so later entries of the
    // same capture list cannot see it; if there is no parent, visibility starts at the capture
    // itself.
    val scope = localScope.withStartOffset(limitingT?.let { endOffset(it) } ?: offset(decl))
    // Captures are always constants.
    val symbol = SwiftLocalVariableSymbolImpl(props, typeInfo, SwiftModifierInfo.LET, scope, -1)

    process(symbol)
  }

  private fun processCatchClause(catchClause: T) {
    assertType(catchClause, SwiftParserTypes.CATCH_CLAUSE)
    val catchItem = getChildByType(catchClause, SwiftParserTypes.CATCH_ITEM)
    val pattern = catchItem?.let { getChildByType(it, SwiftTokenTypes.PATTERNS) }
    if (pattern != null) {
      // catchItem is non-null here because pattern was obtained from it; the bound names take the
      // Swift Error type and become visible after the pattern.
      withLocalVariable(pattern) { processDeclarationPattern(catchItem!!, buildErrorTypeInfo(), false) }
    }
    else {
      // A catch clause with no pattern still gets a variable, named `error`.
      process(createErrorVariable(catchClause))
    }
  }

  private fun createErrorVariable(declaration: T): SwiftVariableSymbol {
    assertType(declaration, SwiftParserTypes.CATCH_CLAUSE)
    val offset = offset(declaration)
    // The implicit variable sits at the start offset of the catch clause and has no name element
    // of its own.
    val props = SymbolProps(projectFile, "error", offset, SwiftAttributesInfo.EMPTY, memberContext)
    val typeInfo = buildErrorTypeInfo()
    return SwiftLocalVariableSymbolImpl(props, typeInfo, SwiftModifierInfo.LET, localScope, -1)
  }

  private fun buildErrorTypeInfo(): TypeAnnotationInfo {
    val errorType = typeFactory.createClassType(
      SwiftCommonClassNames.swiftErrorType, projectFile)
    return TypeAnnotationInfo(errorType)
  }

  private fun processInlinedParameter(inlinedParameter: T) {
    assertType(inlinedParameter, SwiftParserTypes.INLINED_PARAMETER)

    // When no SwiftInlinedParameter PSI is obtained, an error is logged and no symbol is made.
    val closure = (inlinedParameter as ASTNode).getPsi(SwiftInlinedParameter::class.java) ?: run {
      OCLog.LOG.error("inlined parameter can appear only in closure scope")
      return
    }

    // The type is resolved later from the PSI element; the second argument is left null.
    val typeInfo = SwiftClosureParameterTypeInfo(closure, null)
    val props = props(SwiftAttributesInfo.EMPTY, inlinedParameter)
    val symbol = SwiftInlineParameterSymbol(props, typeInfo, localScope)
    process(symbol)
  }

  private fun processCaseItem(declaration: T) {
    assertType(declaration, SwiftParserTypes.CASE_ITEM)

    val caseLabel = getParent(declaration)
    // For `case .a(let x), .b(let x):` only the first item `.a(let x)` creates symbols; each later
    // item returns here, because getChildByType on the label yields the first CASE_ITEM.
    if (caseLabel != null && getChildByType(caseLabel, SwiftParserTypes.CASE_ITEM) !== declaration) {
      // optimization
      // ignore caseItem which not first
      // GrandParent | Parent | Current  \ Next
      // CaseLabel   | CaseItem...
      //             | CaseItem...
      //               ^^^^^^^^
      return
    }

    // Case items with no pattern bind nothing.
    val pattern = getChildByType(declaration, SwiftTokenTypes.PATTERNS) ?: return
    withLocalVariable(pattern) { processDeclarationPattern(declaration, createCaseItemInitializer(declaration), false) }
  }

  /**
   * The binding becomes visible at the end offset of the given node, while processForInStatement
   * passes its computed scopeStart in the same position; bindings are never constant.
   */
  private inline fun withLocalVariable(declaration: T, noinline block: VariableScope<T>.Variable.() -> Unit) {
    withVariableScope(SwiftAttributesInfo.EMPTY, SwiftDeclarationKind.localVariable, false) {
      withVariable(SwiftModifierInfo.EMPTY, -1, endOffset(declaration), block)
    }
  }

  private inline fun withParameter(noinline block: VariableScope<T>.Variable.() -> Unit) {
    withVariableScope(SwiftAttributesInfo.EMPTY, SwiftDeclarationKind.parameter, true) {
      // Parameters are constant and take the LET modifier, with -1 in both numeric slots.
      withVariable(SwiftModifierInfo.LET, -1, -1, block)
    }
  }

  private fun createCaseConditionInitializer(declaration: T): SwiftVariableTypeInfo? {
    assertType(declaration, SwiftParserTypes.CASE_CONDITION)

    val initializer = getChildByType(declaration, SwiftParserTypes.INITIALIZER)
    return initializer?.let { createVariableTypeInfoFromInitializer(it) }
  }

  private fun processOptionalBindingVariable(declaration: T) {
    assertType(declaration, SwiftParserTypes.OPTIONAL_BINDING_VARIABLE)
    val isConst = getChildByType(declaration, SwiftParserTypes.LET) != null
    // Handling goes to the extension on the node inside the scope; constness follows the LET
    // child.
    withVariableScope(SwiftAttributesInfo.EMPTY, SwiftDeclarationKind.localVariable, isConst) { declaration.processOptionalBindingVariable() }
  }

  private fun createForInInitializer(forIn: T): SwiftVariableTypeInfo? {
    assertType(forIn, SwiftParserTypes.FOR_IN_STATEMENT)
    // Without an ASTNode no PSI can be reached, so the loop variable gets no initializer type.
    if (forIn !is ASTNode) return null
    val forInStatement = forIn.getPsi(SwiftForInStatement::class.java)
    return ForInInitializerInfo(forInStatement)
  }

  private fun createCaseItemInitializer(caseItem: T): SwiftVariableTypeInfo? {
    assertType(caseItem, SwiftParserTypes.CASE_ITEM)

    // As with for-in, a non-ASTNode item yields no initializer type.
    if (caseItem !is ASTNode) return null
    return CaseItemTypeInfo(caseItem.getPsi(SwiftCaseItem::class.java))
  }

  private fun processLabeledStatement(declaration: T) {
    assertType(declaration, SwiftParserTypes.LABELED_STATEMENT)
    // Unnamed labeled statements return without a label symbol.
    val nameElement =
      getChildByType(declaration, SwiftParserTypes.IDENTIFIER, "labeled statement must have name element")
      ?: return
    process(SwiftLabelSymbol(props(declaration, nameElement), localScope))
  }

  /**
   * Loop variables are constants with the LET modifier.
   */
  private fun processForInStatement(forInStatement: T) {
    assertType(forInStatement, SwiftParserTypes.FOR_IN_STATEMENT)

    val initializerTypeInfo = createForInInitializer(forInStatement)
    // Without a pattern the statement binds nothing, even if an initializer type was built.
    val pattern = getChildByType(forInStatement, SwiftTokenTypes.PATTERNS) ?: return
    val initializerExpression = getChildByType(forInStatement, SwiftTokenTypes.EXPRESSIONS)
    // For `for x in items {`, x becomes visible at the end of `items`, so the sequence expression
    // cannot refer to x; with no expression the end of the pattern is used.
    val initializer = initializerExpression ?: pattern
    val scopeStart = endOffset(initializer)
    withVariableScope(SwiftAttributesInfo.EMPTY, SwiftDeclarationKind.localVariable, true) {
      withVariable(SwiftModifierInfo.LET, -1, scopeStart) {
        processDeclarationPattern(forInStatement, initializerTypeInfo, true)
      }
    }
  }

  /**
   * Throws a NullPointerException if no scope has been set when a handler needs it.
   */
  private val localScope: SwiftScope
    get() = scope!!
}
