/*
 * Builds Swift PSI elements, such as statements, expressions, types, declarations, comments and
 * code fragments, by parsing short Swift text. Most methods parse a fixed template containing
 * placeholder parts such as `0`, `a`, `x`, `true` or `X`. They then replace those parts with the
 * caller's elements, delete them, or return a sub-element of the parsed tree. Text-based elements
 * flow through the private `createElement`, which parses one grammar element inside a dummy holder
 * tied to an optional context. The exceptions are `createComment`, which parses a whole file, and
 * the code-fragment methods, which build a `SwiftCodeFragmentImpl`. The single shared state is
 * `myProject`, which supplies the PSI manager, the builder factory, the file factory and the
 * code-style services.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.PsiBuilderFactory
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.impl.PsiFileFactoryImpl
import com.intellij.psi.impl.source.DummyHolderFactory
import com.intellij.psi.impl.source.PostprocessReformattingAspect
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.IFileElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.IncorrectOperationException
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.formatElementIncludingSurroundingWhitespace
import com.jetbrains.swift.codeinsight.getTypeDeclarationKeyword
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.lang.parser.SwiftFileType
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.parser.SwiftParser
import com.jetbrains.swift.parser.SwiftParserDefinition
import com.jetbrains.swift.parser.SwiftParserUtil
import com.jetbrains.swift.presentation.SwiftPresentationUtil
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftArgumentList
import com.jetbrains.swift.psi.SwiftArgumentListItem
import com.jetbrains.swift.psi.SwiftArrayDictionaryExpression
import com.jetbrains.swift.psi.SwiftAsyncThrowsClause
import com.jetbrains.swift.psi.SwiftAttributes
import com.jetbrains.swift.psi.SwiftAvailabilityArgument
import com.jetbrains.swift.psi.SwiftAvailabilityCondition
import com.jetbrains.swift.psi.SwiftAwaitExpression
import com.jetbrains.swift.psi.SwiftBinaryOperator
import com.jetbrains.swift.psi.SwiftBreakStatement
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftClassDeclaration
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftCondition
import com.jetbrains.swift.psi.SwiftConditionClause
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftDeclarationSpecifier
import com.jetbrains.swift.psi.SwiftDictionaryItem
import com.jetbrains.swift.psi.SwiftDoCatchStatement
import com.jetbrains.swift.psi.SwiftDoccSymbolIdentifier
import com.jetbrains.swift.psi.SwiftElseClause
import com.jetbrains.swift.psi.SwiftEmptyExpression
import com.jetbrains.swift.psi.SwiftEmptyPattern
import com.jetbrains.swift.psi.SwiftEnumCaseClause
import com.jetbrains.swift.psi.SwiftEolComment
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftExpressionCondition
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftFunctionResult
import com.jetbrains.swift.psi.SwiftGenericParameterClause
import com.jetbrains.swift.psi.SwiftGuardStatement
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftImplicitGetterClause
import com.jetbrains.swift.psi.SwiftInitializer
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftLabeledStatement
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftModifierBlock
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftOperatorDeclaration
import com.jetbrains.swift.psi.SwiftOperatorSign
import com.jetbrains.swift.psi.SwiftOptionalBindingVariable
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftParameterClause
import com.jetbrains.swift.psi.SwiftParenthesizedExpression
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftRequirementClause
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftString
import com.jetbrains.swift.psi.SwiftStringEscapeUtils
import com.jetbrains.swift.psi.SwiftSubscriptExpression
import com.jetbrains.swift.psi.SwiftThrowsClause
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument
import com.jetbrains.swift.psi.SwiftTryExpression
import com.jetbrains.swift.psi.SwiftTryKind
import com.jetbrains.swift.psi.SwiftTryOperator
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.SwiftWhileStatement
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftGenerateTypePresentationBuilder
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers

import org.jetbrains.annotations.NonNls

/**
 * Every element returned here is created from text rather than taken from a file. Callers must
 * insert it (or a copy) into their own tree themselves. Where a `context` is accepted, it is
 * handed on to the holder or code fragment the text is parsed in.
 */
class SwiftPsiElementFactoryImpl(private val myProject: Project) : SwiftPsiElementFactory {

  /**
   * Parses `text` as exactly one element of `elementType` and returns its PSI cast to `T`.
   * `isCommentIdentifier` switches to the comment lexer and parser state, which the doc-comment
   * methods further down rely on. If the parser yields a node without PSI, it throws
   * `IncorrectOperationException`, and the message includes both the type and the text.
   */
  private fun <T : SwiftPsiElement> createElement(
    @NlsSafe text: CharSequence,
    context: PsiElement?,
    elementType: IElementType,
    isCommentIdentifier: Boolean = false
  ): T {
    // The dummy holder is created with `context`, so the parsed element sits under a holder whose
    // context is the caller's element rather than in a real file.
    val holder = DummyHolderFactory.createHolder(PsiManager.getInstance(myProject), SwiftLanguage, context)
    val treeElement = holder.treeElement
    // Comment mode needs a different lexer because text such as `// name` or `/// - Parameter x:`
    // must be split into doc-comment tokens, not treated as one plain comment token.
    val lexer = if (isCommentIdentifier) SwiftParserDefinition.getCommentLexer() else SwiftParserDefinition.getLexer()
    val builder = PsiBuilderFactory.getInstance().createBuilder(myProject, treeElement, lexer, SwiftLanguage, text)
    if (isCommentIdentifier) {
      // This is called only in comment mode, and before parsing, so that the parser state is
      // already set when it reads parameter tags.
      SwiftParserUtil.setMultilineParametersTagPresent(builder, 0)
    }
    // Only the element type requested by the caller is parsed. Text beyond one such element is
    // still handed to the builder, and what the parser does with it is up to the parser.
    val node = SwiftParser().parse(elementType, builder)
    // Attaching the parsed node under the holder's tree element gives the new PSI a parent and a
    // containing holder, which later `replace`, `delete` and `add` calls on it depend on.
    treeElement.rawAddChildren(node as TreeElement)
    PsiFileFactoryImpl.markGenerated(holder)
    // The cast to `T` is unchecked because of erasure. If the parser produced some other element
    // type, the `ClassCastException` surfaces at the caller's assignment, not here.
    @Suppress("UNCHECKED_CAST")
    return (node.getPsi() ?: throw IncorrectOperationException(
      "Can't create psi element for type $elementType from $text")) as T
  }

  /**
   * Parses the text as a whole Swift file under a fixed name `foo.` plus the Swift default
   * extension, with modification stamp zero and the event system disabled. Within this class only
   * `createComment` uses it.
   */
  private fun createFile(@NonNls text: CharSequence): SwiftFile {
    val name = "foo." + SwiftFileType.INSTANCE.defaultExtension
    return (PsiFileFactory.getInstance(
      myProject).createFileFromText(name, SwiftFileType.INSTANCE, text, 0L, false)
      as SwiftFile)
  }

  /**
   * Wraps the text as a supertype list, e.g. `Equatable` becomes ` class CLZ: Equatable {}`. The
   * `!!` throws if the text yields no inheritance clause.
   */
  override fun createTypeInheritanceClause(typeElementText: String, context: PsiElement?): SwiftTypeInheritanceClause =
    (createStatement(" class CLZ: $typeElementText {}", context) as SwiftClassDeclaration).typeInheritanceClause!!

  /**
   * Parses a clause with the single placeholder supertype `X`, then swaps that placeholder for the
   * given element. The returned clause keeps the given type as its only entry.
   */
  override fun createTypeInheritanceClause(typeElement: SwiftTypeElement, context: PsiElement?): SwiftTypeInheritanceClause {
    val typeInheritanceClause =
      (createStatement(" class CLZ: X {}", context) as SwiftClassDeclaration).typeInheritanceClause!!
    // The clause's children include the colon and whitespace, so this loop skips them until it
    // finds the first type element, which is the placeholder `X`.
    var superType: PsiElement? = typeInheritanceClause.firstChild
    while (superType != null) {
      if (superType is SwiftTypeElement) {
        break
      }
      superType = superType.nextSibling
    }
    // `replace` is done on the element already inside the clause, so the returned clause contains
    // the caller's type in place of `X`.
    superType!!.replace(typeElement)
    return typeInheritanceClause
  }

  /**
   * Builds the declaration text with a placeholder initializer `= 0`, so that a pattern
   * initializer is guaranteed to exist. It then calls `setInitializer` with `rhs` on the first
   * pattern initializer.
   */
  override fun createVariableDeclaration(
    isLet: Boolean, name: String, type: SwiftType?,
    rhs: SwiftExpression?, context: PsiElement
  ): SwiftVariableDeclaration {
    val declaration = createVariableDeclaration(isLet, name, type, context)
    val initializer = declaration.patternInitializerList.first() as SwiftPatternInitializer
    initializer.setInitializer(rhs)
    return declaration
  }

  /**
   * Builds `var name: Type = 0` via the overload above with a null `rhs`. It then appends the
   * caller's modifier block to the last pattern initializer.
   */
  override fun createVariableDeclaration(
    name: String, type: SwiftType,
    modifierBlock: SwiftModifierBlock, context: PsiElement
  ): SwiftVariableDeclaration {
    val declaration = createVariableDeclaration(false, name, type, null, context)
    val initializer = declaration.patternInitializerList.last() as SwiftPatternInitializer
    initializer.add(modifierBlock)
    return declaration
  }

  /**
   * Same path as the modifier-block overload, but appends an implicit getter clause to the last
   * pattern initializer.
   */
  override fun createVariableDeclaration(
    name: String, type: SwiftType, implicitGetterClause: SwiftImplicitGetterClause,
    context: PsiElement
  ): SwiftVariableDeclaration {
    val declaration = createVariableDeclaration(false, name, type, null, context)
    val initializer = declaration.patternInitializerList.last() as SwiftPatternInitializer
    initializer.add(implicitGetterClause)
    return declaration
  }

  /**
   * Example: for `isLet` true, name `count` and a type rendered as `Int`, the text is `let count:
   * Int = 0`. A null type drops the `: Int` part because `format` returns an empty string. The
   * name is escaped as a member declaration before use.
   */
  private fun createVariableDeclaration(
    isLet: Boolean, name: String, type: SwiftType?,
    context: PsiElement
  ): SwiftVariableDeclaration {
    return createStatement((if (isLet) "let " else "var ") +
                           SwiftNameUtil.escapeName(name, EscapeKind.memberDeclaration) +
                           format(type, context, false, ": ") + " = 0", context) as SwiftVariableDeclaration
  }

  override fun createVariableDeclaration(isLet: Boolean): SwiftVariableDeclaration = createVariableDeclaration(isLet, null)

  /**
   * Parses the bare keyword `let ` or `var ` as a statement, giving a declaration with no pattern
   * yet. Passing a null anchor to `addAfter` puts the attributes at the very start of the
   * declaration.
   */
  override fun createVariableDeclaration(isLet: Boolean, attributes: SwiftAttributes?): SwiftVariableDeclaration {
    val declaration = createStatement(if (isLet) "let " else "var ") as SwiftVariableDeclaration
    if (attributes != null) {
      declaration.addAfter(attributes, null)
    }
    return declaration
  }

  /**
   * Parses `var name` and throws `IncorrectOperationException` carrying the name if the result is
   * not a variable declaration. `single()` throws unless exactly one variable was parsed.
   */
  override fun createVariable(name: String): SwiftVariable {
    return (createStatement("var " + name) as? SwiftVariableDeclaration
            ?: throw IncorrectOperationException(name)).variables.single() as SwiftVariable
  }

  /**
   * Example: names `T` and `U` produce `class CLZ <T,U>`. `StringUtil.join` appends straight into
   * the builder, and the `!!` throws if no generic clause is parsed.
   */
  override fun createGenericParameterClause(names: List<String>, context: PsiElement?): SwiftGenericParameterClause {
    val clause = buildString {
      append("class CLZ <")
      StringUtil.join(names, ",", this)
      append('>')
    }
    return (createStatement(clause) as SwiftClassDeclaration).genericParameterClause!!
  }

  override fun createStatement(text: @NlsSafe String): SwiftStatement {
    return createStatement(text, null)
  }

  /**
   * All statement-based templates in this class pass through here, so they are parsed with the
   * `STATEMENT` grammar entry and then cast by the caller to the expected statement type.
   */
  override fun createStatement(text: @NlsSafe String, context: PsiElement?): SwiftStatement {
    return createElement(text, context, SwiftParserTypes.STATEMENT)
  }

  /**
   * Example: label `outer` gives `break outer`, and a null label gives `break`. The label is
   * inserted unescaped.
   */
  override fun createBreakStatement(label: String?, context: PsiElement?): SwiftBreakStatement {
    val name = if (label != null) " $label" else ""
    val stmt = "break$name"
    return createStatement(stmt, context) as SwiftBreakStatement
  }

  /**
   * Parses `a = 0` and replaces the first and last children with the given operands. This relies
   * on the parsed expression starting with the left operand and ending with the right one, with no
   * trailing whitespace or comment.
   */
  override fun createAssignment(
    reference: SwiftExpression, expression: SwiftExpression,
    context: PsiElement?
  ): SwiftComplexOperatorExpression {
    val assignment = createStatement("a = 0", context) as SwiftComplexOperatorExpression
    (assignment.firstChild as SwiftExpression).replaceWithExpression(reference)
    (assignment.lastChild as SwiftExpression).replaceWithExpression(expression)
    return assignment
  }

  /**
   * Shared template: `createIfStatement` deletes its else clause, and `createElseClause` returns
   * only the else clause.
   */
  private fun createIfStatementWithElseClause(context: PsiElement?): SwiftIfStatement {
    return createStatement("if true {} else {}", context) as SwiftIfStatement
  }

  /**
   * Starts from the if-else template and deletes the else clause, leaving `if true {}` with the
   * placeholder condition `true`.
   */
  override fun createIfStatement(context: PsiElement?): SwiftIfStatement {
    val ifStatement = createIfStatementWithElseClause(context)
    ifStatement.elseClause!!.delete()
    return ifStatement
  }

  /**
   * `single()` holds because the template has only the `true` condition, which is swapped for the
   * caller's condition.
   */
  override fun createIfStatement(condition: SwiftCondition, context: PsiElement?): SwiftIfStatement {
    val ifStatement = createIfStatement(context)
    val conditionClause = ifStatement.conditionClause!!
    conditionClause.conditionList.single().replace(condition)
    return ifStatement
  }

  /**
   * Same placeholder approach as `createIfStatement`: the `true` condition of `while true {}` is
   * replaced by the given condition.
   */
  override fun createWhileStatement(condition: SwiftCondition, context: PsiElement?): SwiftWhileStatement {
    val whileStatement = createStatement("while true {}", context) as SwiftWhileStatement
    val conditionClause = whileStatement.conditionClause!!
    conditionClause.conditionList.single().replace(condition)
    return whileStatement
  }

  /**
   * Example: `withCatch` true gives `do {} catch {}`, and false gives `do {}`.
   */
  override fun createDoCatchStatement(withCatch: Boolean, context: PsiElement?): SwiftDoCatchStatement {
    val catchBlock = if (withCatch) " catch {}" else ""
    return createStatement("do {}$catchBlock", context) as SwiftDoCatchStatement
  }

  /**
   * Parses `label: while true {}` and swaps the placeholder loop for the given statement, so the
   * label ends up attached to the caller's statement.
   */
  override fun createLabeledStatement(statement: SwiftStatement, label: String, context: PsiElement?): SwiftLabeledStatement {
    val labeledStatement = createStatement("$label: while true {}", context) as SwiftLabeledStatement
    labeledStatement.statement!!.replaceWithStatement(statement, true)
    return labeledStatement
  }

  /**
   * Returns the condition clause of `if true {}` with its only condition deleted, leaving a clause
   * for the caller to fill with conditions.
   */
  override fun createConditionClause(context: PsiElement?): SwiftConditionClause {
    val conditionClause = createIfStatement(context).conditionClause!!
    conditionClause.conditionList.first().delete()
    return conditionClause
  }

  /**
   * The expression is passed to the `createIfStatement(context)` overload, so here it serves only
   * as the parsing context. The condition itself comes from the placeholder `true`, which is then
   * replaced by the expression.
   */
  override fun createExpressionCondition(expression: SwiftExpression): SwiftExpressionCondition {
    val ifStatement = createIfStatement(expression)
    val conditionClause = ifStatement.conditionClause!!
    val condition = conditionClause.conditionList.single() as SwiftExpressionCondition
    (condition.firstChild as SwiftExpression).replaceWithExpression(expression)
    return condition
  }

  /**
   * Parses `if let a = 0 {}`, renames the bound name `a` to `name`, and replaces the initializer
   * `0` with the expression. No context is given to the parse.
   */
  override fun createOptionalBindingVariable(name: String, expression: SwiftExpression): SwiftOptionalBindingVariable {
    val ifStatement = createStatement("if let a = 0 {}") as SwiftIfStatement
    val conditionElement = ifStatement.conditions.single() as SwiftOptionalBindingVariable
    val patternInitializer = conditionElement.patternInitializer!!
    (patternInitializer.firstChild as SwiftNamedElement).setName(name)
    val initExpression = conditionElement.patternInitializer!!.initializer!!.expression!!
    initExpression.replaceWithExpression(expression)
    return conditionElement
  }

  override fun createElseClause(context: PsiElement?): SwiftElseClause {
    return createIfStatementWithElseClause(context).elseClause!!
  }

  override fun createGuardStatement(context: PsiElement?): SwiftGuardStatement {
    return createStatement("guard true else {}", context) as SwiftGuardStatement
  }

  /**
   * Wraps the name as `infix operator name{}` and throws `IncorrectOperationException` with the
   * name when the result is not an operator declaration.
   */
  override fun createOperatorDeclaration(name: String): SwiftOperatorDeclaration {
    return (createStatement("infix operator $name{}") as? SwiftOperatorDeclaration
            ?: throw IncorrectOperationException(name))
  }

  /**
   * Builds `0 name 0` through the private `createBinaryExpression` and takes the direct
   * binary-operator child. The `!!` fails if the name does not parse as a binary operator there.
   */
  override fun createOperator(name: String): SwiftBinaryOperator {
    return PsiTreeUtil.getChildOfType(createBinaryExpression(name, null), SwiftBinaryOperator::class.java)!!
  }

  override fun createOperatorSign(name: String): SwiftOperatorSign = createOperator(name).operatorSign

  /**
   * Wraps the text in parentheses and parses it as an expression, then unwraps the one item
   * inside. Example: `a + b` is parsed as `(a + b)` and the item's expression `a + b` is returned.
   * Text with a top-level comma such as `a, b` yields two items, and `single()` throws.
   */
  override fun createExpression(text: String, context: PsiElement?): SwiftExpression {
    return (createElement<SwiftParenthesizedExpression>("($text)", context,
                                                        SwiftParserTypes.EXPRESSION)
      .argumentList.argumentList.single() as SwiftArgumentListItem).expression!!
  }

  /**
   * `()` is wrapped into `(())`, so the inner `()` expression is what comes back.
   */
  override fun createVoidExpression(): SwiftExpression {
    return createExpression("()", null)
  }

  override fun createNilExpression(): SwiftLiteralExpression {
    return createExpression("nil", null) as SwiftLiteralExpression
  }

  /**
   * Parses the text directly as a literal expression, without the parenthesis wrapping used by
   * `createExpression`.
   */
  override fun createLiteralExpression(text: String, context: PsiElement?): SwiftLiteralExpression {
    return createElement(text, context, SwiftParserTypes.LITERAL_EXPRESSION)
  }

  /**
   * Builds the literal text and parses it as an expression. Example: `hi` with `escapeLevel` 1 and
   * not multiline gives `#"hi"#`. Multiline `hi` at level 0 gives three quotes, a newline, `hi`, a
   * newline and three quotes. For empty multiline text the closing newline is left out, so only
   * the opening newline separates the quotes. Escaping of the content is delegated with the same
   * level and multiline flag.
   */
  override fun createString(text: String, isMultiline: Boolean, escapeLevel: Int, context: PsiElement?): SwiftString {
    val quote = if (isMultiline) "\"\"\"" else "\""
    val quoteIndent = if (isMultiline) "\n" else ""
    val multilineEnding = if (isMultiline && text.isNotEmpty()) "\n" else ""
    val escape = "#".repeat(escapeLevel)
    val escaped = SwiftStringEscapeUtils.escapeSwiftString(text, escapeLevel, isMultiline)
    return (createExpression(
      escape + quote + quoteIndent + escaped + multilineEnding + quote + escape,
      context) as SwiftLiteralExpression).string!!
  }

  /**
   * Puts the text in a return-type position, `func foo() -> text`, and returns that type element.
   * If the parsed function has no result type, for example because the text is not a type, it
   * throws `IncorrectOperationException`.
   */
  override fun createTypeElement(text: String, context: PsiElement?): SwiftTypeElement {
    val function = createElement<SwiftFunctionDeclaration>("func foo() -> $text", context,
                                                           SwiftParserTypes.FUNCTION_DECLARATION)
    val functionResult = function.functionResult?.typeElement
    return functionResult ?: throw IncorrectOperationException("Cannot create type element from : $text")
  }

  /**
   * The type is rendered with `some` allowed and no prefix, then parsed through the text overload
   * above.
   */
  override fun createTypeElement(type: SwiftType, context: PsiElement): SwiftTypeElement {
    return createTypeElement(format(type, context, true, ""), context)
  }

  /**
   * Uses the same rendering as `createTypeElement` but parses it as an expression, so the rendered
   * type must come out as a reference expression or the cast fails.
   */
  override fun createTypeReferenceExpression(type: SwiftType, context: PsiElement): SwiftReferenceExpression {
    return createExpression(format(type, context, true, ""), context) as SwiftReferenceExpression
  }

  /**
   * Parses the text as the type of a parameter named `x`, which accepts the parameter-position
   * forms of a type. The context argument is not used by this path.
   */
  override fun createParameterTypeElement(text: String, context: PsiElement?): SwiftTypeElement {
    val parameter = createParameter("x", text)
    val typeElement = parameter.typeAnnotation?.typeElement
    return typeElement ?: throw IncorrectOperationException("Cannot create type element from : $text")
  }

  /**
   * Builds a non-physical code fragment from the trimmed text and returns its first top-level
   * reference expression. Only direct children are searched. If none is found, the cast of null
   * fails.
   */
  override fun createReferenceExpressionFromText(name: String, context: PsiElement?,
                                                 formatToCodestyle: Boolean): SwiftReferenceExpression {
    val codeFragment = expressionOrStatementsCodeFragment(name, context, false, formatToCodestyle)
    var reference = codeFragment.firstChild
    while (reference != null && reference !is SwiftReferenceExpression)
      reference = reference.nextSibling
    return reference as SwiftReferenceExpression
  }

  /**
   * Example: name `foo` with external names `x` and none gives `foo(x:_:)`. Each missing external
   * name becomes `_`, and the template adds the final colon. An empty label list returns plain
   * `foo`.
   */
  override fun createReferenceExpression(name: String, argumentLabels: List<SwiftFunctionDomainType.ParameterItem>,
                                         context: PsiElement?): SwiftReferenceExpression {
    if (argumentLabels.isEmpty()) return createReferenceExpressionFromText(name, context, false)
    val labels = argumentLabels.joinToString(separator = ":") { it.externalName ?: "_" }
    return createReferenceExpressionFromText("$name($labels:)", context, false)
  }

  /**
   * Parses `a[a:]`, a subscript whose only argument has a label but no value. The parser
   * represents that missing value as an empty expression, which is returned.
   */
  override fun createEmptyExpression(context: PsiElement?): SwiftEmptyExpression {
    val parent = createExpression("a[a:]", context) as SwiftSubscriptExpression
    return (parent.argumentList.argumentList.single() as SwiftArgumentListItem).expression as SwiftEmptyExpression
  }

  /**
   * In `for in` nothing stands between the keywords, so the parser produces an empty pattern. The
   * loop finds it among the statement's direct children, and the cast fails if none is found.
   */
  override fun createEmptyPattern(context: PsiElement?): SwiftEmptyPattern {
    var pattern = createStatement("for in").firstChild
    while (pattern != null && pattern !is SwiftEmptyPattern)
      pattern = pattern.nextSibling
    return pattern as SwiftEmptyPattern
  }

  /**
   * For a plain expression, the placeholder `x` in `await x` is replaced and the await expression
   * is returned. For a try expression the order is rebuilt as try outside await. Example: `try
   * foo()` becomes `try await foo()`, keeping the original try kind.
   */
  override fun createAwaitExpression(expression: SwiftExpression, context: PsiElement?): SwiftExpression {
    val result = createExpression("await x", context) as SwiftAwaitExpression

    if (expression is SwiftTryExpression) {
      val innerExpression = expression.expression
      // A try expression with no operand leaves nothing to move, so the placeholder `x` is deleted
      // instead of being replaced.
      if (innerExpression != null)
        result.expression!!.replaceWithExpression(innerExpression)
      else
        result.expression!!.delete()
      val tryOperatorKind = expression.tryOperator.kind
      return createTryExpression(tryOperatorKind, result, context)
    }

    result.expression!!.replaceWithExpression(expression)
    return result
  }

  /**
   * With kind `None` the expression is returned as is, with no new element. Otherwise the kind's
   * text presentation is followed by placeholder `x`, which is then replaced by the expression.
   */
  override fun createTryExpression(kind: SwiftTryKind, expression: SwiftExpression, context: PsiElement?): SwiftExpression {
    if (kind == SwiftTryKind.None) return expression
    val tryExpression = createExpression("${kind.textPresentation} x", context) as SwiftTryExpression
    tryExpression.expression!!.replaceWithExpression(expression)
    return tryExpression
  }

  /**
   * The expression doubles as the parsing context.
   */
  override fun createTryExpression(kind: SwiftTryKind, expression: SwiftExpression): SwiftExpression =
    createTryExpression(kind, expression, expression)

  /**
   * `require` throws `IllegalArgumentException` for `None`, since that kind has no keyword to
   * parse. The keyword alone is parsed as a try expression without an operand, and only its
   * operator is returned.
   */
  override fun createTryOperator(kind: SwiftTryKind): SwiftTryOperator {
    require(kind != SwiftTryKind.None)
    return (createExpression(kind.textPresentation, null) as SwiftTryExpression).tryOperator
  }

  override fun createArrayDictionaryExpression(context: PsiElement?): SwiftArrayDictionaryExpression {
    return createExpression("[]", context) as SwiftArrayDictionaryExpression
  }

  override fun createDictionaryItem(keyExpression: SwiftExpression, valueExpression: SwiftExpression?): SwiftDictionaryItem {
    // Parses `[0:0]` and fills in the one item. When `valueExpression` is null the placeholder
    // value is deleted, leaving an item with only the key.
    val arrayDictionaryExpression = createExpression("[0:0]", null) as SwiftArrayDictionaryExpression
    val item = arrayDictionaryExpression.dictionaryItems.first()
    item.key.replaceWithExpression(keyExpression)
    if (valueExpression != null) {
      item.value!!.replaceWithExpression(valueExpression)
    }
    else {
      item.value!!.delete()
    }
    return item
  }

  /**
   * The expression serves as the parsing context, and the placeholder `0` in `(0)` is swapped for
   * it.
   */
  override fun createParenthesizedExpression(expression: SwiftExpression): SwiftParenthesizedExpression {
    val parenthesizedExpression = createExpression("(0)", expression) as SwiftParenthesizedExpression
    parenthesizedExpression.singleExpression!!.replaceWithExpression(expression)
    return parenthesizedExpression
  }

  /**
   * Parses `0 + 0` and deletes every child, leaving an empty complex-operator container for the
   * caller to fill.
   */
  override fun createComplexOperatorExpression(context: PsiElement?): SwiftComplexOperatorExpression {
    val expression = createExpression("0 + 0", context) as SwiftComplexOperatorExpression
    expression.deleteChildRange(expression.firstChild, expression.lastChild)
    return expression
  }

  /**
   * The first element serves as the parsing context. The sibling range from `firstChild` to
   * `lastChild` is then added into the empty container.
   */
  override fun createComplexOperatorExpression(firstChild: PsiElement,
                                               lastChild: PsiElement): SwiftComplexOperatorExpression {
    val expression = createComplexOperatorExpression(firstChild)
    expression.addRange(firstChild, lastChild)
    return expression
  }

  /**
   * Builds `0 op 0`, views it as a logical binary expression, and replaces both sides. The cast
   * throws if the operator does not resolve to a binary form. The complex-operator expression is
   * returned, not the logical view.
   */
  override fun createBinaryExpression(left: SwiftExpression, operator: String, right: SwiftExpression,
                                      context: PsiElement?): SwiftComplexOperatorExpression {
    val complexOperatorExpression = createBinaryExpression(operator, context)
    val logicalBinary = complexOperatorExpression.resolveLogicalExpression() as SwiftLogicalBinaryExpression
    logicalBinary.left.replaceWithExpression(left)
    logicalBinary.right.replaceWithExpression(right)
    return complexOperatorExpression
  }

  /**
   * Example: a type rendered as `Int` gives `0 as Int`, rendered with `some` not allowed. The
   * first expression child, the `0`, is replaced by `left`. If no expression child is found,
   * nothing is replaced.
   */
  override fun createCastExpression(left: SwiftExpression, right: SwiftType, context: PsiElement): SwiftComplexOperatorExpression {
    val expression = createExpression("0 as ${format(right, context, false, "")}", context)
    var element = expression.firstChild
    while (element != null && element !is SwiftExpression)
      element = element.nextSibling
    (element as SwiftExpression?)?.replaceWithExpression(left)
    return expression as SwiftComplexOperatorExpression
  }

  /**
   * Example: operator `&&` gives `0 && 0`. The operator is inserted unescaped.
   */
  private fun createBinaryExpression(operator: String, context: PsiElement?): SwiftComplexOperatorExpression {
    return createExpression("0 $operator 0", context) as SwiftComplexOperatorExpression
  }

  /**
   * Appends the async/throws text for the kind to `func foo()`. The `!!` throws if that text adds
   * no async-throws clause.
   */
  override fun createAsyncThrowsClause(asyncThrowsKind: SwiftAsyncThrowsKind):
    SwiftAsyncThrowsClause {

    return createFunction(
      "func foo()${SwiftPresentationUtil.getAsyncThrowsText(asyncThrowsKind)}").asyncThrowsClause!!
  }

  /**
   * `RETHROWS` maps to `rethrows` and every other kind to `throws`. `findChildOfType` searches the
   * whole function subtree, and `IllegalStateException` is thrown if no clause is found.
   */
  override fun createThrowsClause(throwKind: SwiftCallableSymbol.ThrowKind): SwiftThrowsClause {
    val keyword = if (throwKind == SwiftCallableSymbol.ThrowKind.RETHROWS) "rethrows" else "throws"
    return PsiTreeUtil.findChildOfType(createFunction("func foo() $keyword"), SwiftThrowsClause::class.java)
           ?: throw IllegalStateException("No throws clause parsed for $throwKind")
  }

  override fun createFunction(text: String): SwiftFunctionDeclaration {
    return createFunction(text, null)
  }

  /**
   * Parses the specifier text as attributes of a function and requires exactly one declaration
   * specifier in them.
   */
  override fun createDeclarationSpecifier(specifier: SwiftDeclarationSpecifiers): SwiftDeclarationSpecifier {
    return createAttributes(specifier.text).declarationSpecifierList.single() as SwiftDeclarationSpecifier
  }

  override fun createFunction(text: String, context: PsiElement?): SwiftFunctionDeclaration {
    return createElement<SwiftFunctionDeclaration>(text, context, SwiftParserTypes.FUNCTION_DECLARATION)
  }

  /**
   * Example: name `run` and a type rendered as `String` give `func run() -> String {}`. A null
   * return type gives `func run() {}`. The name is escaped as a member declaration, and the type
   * may render with `some`.
   */
  override fun createFunction(name: String, returnType: SwiftType?, context: PsiElement): SwiftFunctionDeclaration {
    return createFunction("func ${SwiftNameUtil.escapeName(name, EscapeKind.memberDeclaration)}()${format(returnType, context, true, " -> ")} {}",
                          context)
  }

  /**
   * Example: parameters `x: Int` and an unnamed `String` with result `Bool` give `{ (x: Int, _:
   * String) -> Bool in }`. The async/throws text goes between the parameter list and the arrow.
   * Missing internal names become `_`.
   */
  override fun createClosureExpression(type: SwiftFunctionType, context: PsiElement): SwiftClosureExpression {
    val args = type.domain.items.joinToString(", ", "(", ")") {
      SwiftNameUtil.escapeName(it.internalName ?: "_", EscapeKind.memberDeclaration) +
      format(it.swiftType, context, false, ": ")
    }
    val result = format(type.image, context, true, "")
    return createElement<SwiftClosureExpression>("{ $args${SwiftPresentationUtil.getAsyncThrowsText(type.asyncThrowsKind)} -> $result in }",
                                                 context, SwiftParserTypes.CLOSURE_EXPRESSION)
  }

  /**
   * Returns an empty string for a null type, ignoring the prefix. Otherwise it returns the prefix
   * followed by the presentation built for the type in `context`, with `allowSome` controlling the
   * rendering.
   */
  private fun format(type: SwiftType?, context: PsiElement, allowSome: Boolean, prefix: String): String {
    return if (type != null) prefix +
                             SwiftGenerateTypePresentationBuilder(context, true, allowSome).build(type)
    else ""

  }

  override fun createInitializerDeclaration(text: String, context: PsiElement?): SwiftInitializerDeclaration {
    return createElement<SwiftInitializerDeclaration>(text, context, SwiftParserTypes.INITIALIZER_DECLARATION)
  }

  override fun createInitializerDeclaration(context: PsiElement?): SwiftInitializerDeclaration {
    // Default template with an empty parameter list and empty body.
    return createInitializerDeclaration("init() {}", context)
  }

  /**
   * Example: name `x` and type text `Int` give `x: Int`, parsed as a parameter with no context.
   */
  override fun createParameter(name: String, typeElementText: String?): SwiftParameter {
    return createElement<SwiftParameter>("$name: $typeElementText", null, SwiftParserTypes.PARAMETER)
  }

  /**
   * Reuses the named-function builder with name `foo` and returns only its result clause.
   */
  override fun createFunctionResult(type: SwiftType, context: PsiElement): SwiftFunctionResult {
    return createFunction("foo", type, context).functionResult!!
  }

  override fun createFunctionResult(typeSpec: String): SwiftFunctionResult =
    createFunction("func foo() -> $typeSpec {}").functionResult!!

  /**
   * Parses `let x = text` and returns the first pattern initializer's initializer. The `!!` throws
   * if the text leaves no initializer.
   */
  override fun createInitializer(text: String): SwiftInitializer =
    (createStatement("let x = $text") as SwiftVariableDeclaration).patternInitializerList.first().initializer!!

  override fun createReturnVoidStatement(context: PsiElement): SwiftReturnStatement {
    return createStatement("return", context) as SwiftReturnStatement
  }

  /**
   * Parses `return a` with the expression as context, then swaps placeholder `a` for it.
   */
  override fun createReturnStatement(expression: SwiftExpression): SwiftReturnStatement {
    val statement = createStatement("return a", expression) as SwiftReturnStatement
    statement.expression!!.replaceWithExpression(expression)
    return statement
  }

  /**
   * Example: `iOS 13` gives `if #available(iOS 13){}`. Each step is a safe cast or `singleOrNull`,
   * so any mismatch throws one `IncorrectOperationException` naming the text. That includes text
   * that yields more than one argument.
   */
  override fun createAvailabilityArgument(text: String): SwiftAvailabilityArgument {
    val ifStatement = createStatement("if #available(" + text + "){}") as? SwiftIfStatement
    val conditionClause = ifStatement?.conditionClause
    val availabilityCondition = conditionClause?.conditionList?.singleOrNull() as? SwiftAvailabilityCondition
    val availabilityArgumentClause = availabilityCondition?.availabilityArgumentClause
    val availabilityArgument = availabilityArgumentClause?.availabilityArgumentList?.singleOrNull() as? SwiftAvailabilityArgument
    return availabilityArgument ?: throw IncorrectOperationException("Cannot create availability argument from $text")
  }

  override fun createAttributes(text: String): SwiftAttributes {
    return createFunction("$text func").attributes
  }

  override fun createParameterClause(text: String, context: PsiElement?): SwiftParameterClause {
    return createElement<SwiftParameterClause>(text, context, SwiftParserTypes.PARAMETER_CLAUSE)
  }

  override fun createInitializer(expression: SwiftExpression): SwiftInitializer {
    // Parses the placeholder `= 0` as an initializer, then sets the caller's expression in place
    // of `0`.
    val initializer = createElement<SwiftPsiElement>("= 0", null, SwiftParserTypes.INITIALIZER) as SwiftInitializer
    initializer.setExpression(expression)
    return initializer
  }

  /**
   * Parses the text as a whole file and casts the file's first child. The text must therefore
   * begin with a comment, without leading whitespace or code, or the cast fails.
   */
  override fun createComment(text: String): PsiComment {
    return createFile(text).firstChild as PsiComment
  }

  override fun createEnumCaseClause(text: String, context: PsiElement?): SwiftEnumCaseClause {
    return createElement<SwiftEnumCaseClause>(text, context, SwiftParserTypes.ENUM_CASE_CLAUSE)
  }

  /**
   * Shares `codeFragment` with `typeCodeFragment`, which differs only in the file element type
   * that decides how the fragment text is parsed.
   */
  override fun expressionOrStatementsCodeFragment(text: String, context: PsiElement?, physical: Boolean,
                                                  formatToCodestyle: Boolean): SwiftCodeFragment {
    return codeFragment(text, context, SwiftTokenTypes.CODE_FRAGMENT, physical, formatToCodestyle)
  }

  override fun typeCodeFragment(text: String, context: PsiElement?, physical: Boolean,
                                formatToCodeStyle: Boolean): SwiftCodeFragment {
    return codeFragment(text, context, SwiftTokenTypes.TYPE_CODE_FRAGMENT, physical, formatToCodeStyle)
  }

  /**
   * Trims the text, creates the fragment, and ties it to `context` when one is given. When asked
   * to, it reformats the fragment, but only under write access. Without write access it logs an
   * error and returns the fragment unformatted.
   */
  private fun codeFragment(text: String,
                           context: PsiElement?,
                           type: IFileElementType,
                           physical: Boolean,
                           formatToCodestyle: Boolean): SwiftCodeFragment {
    val factory = SwiftCodeFragmentImpl(myProject, "fragment.swift", text.trim(), physical, type)
    if (context != null) {
      // An invalid context is reported through the log assertion, but `setContext` still runs
      // afterwards.
      OCLog.LOG.assertTrue(context.isValid)
      factory.setContext(context)
    }
    if (formatToCodestyle) {
      val application = ApplicationManager.getApplication()
      if (application.isWriteAccessAllowed) {
        // Reformatting runs with postprocess formatting disabled for its duration.
        PostprocessReformattingAspect.getInstance(myProject).disablePostprocessFormattingInside(
          Computable { CodeStyleManager.getInstance(myProject).reformat(factory) })
      }
      else {
        OCLog.LOG.error("Write access is required")
      }
    }
    return factory
  }

  override fun createCodeBlock(context: PsiElement?): SwiftCodeBlock {
    // Returns the empty body of `if true {}`.
    return createIfStatement(context).codeBlock!!
  }

  /**
   * The body text is pasted between the braces and parsed with the statement. The context argument
   * is not used in this path.
   */
  override fun createCodeBlockBody(body: String, context: PsiElement?): SwiftCodeBlock? {
    return (createStatement("if true { $body }") as SwiftIfStatement).codeBlock
  }

  /**
   * Example: label `completion` gives `a() completion: {}`, escaped as a trailing-closure argument
   * label. A null label gives `a() {}`. `single()` requires exactly one trailing closure in the
   * parsed call.
   */
  override fun createTrailingClosure(label: String?, context: PsiElement?): SwiftTrailingClosureArgument {
    val escapedLabel = if (label != null) SwiftNameUtil.escapeName(label, EscapeKind.trailingClosureArgument) else null
    val text = if (label != null) "a() $escapedLabel: {}" else "a() {}"
    val callExpression = createExpression(text, context) as SwiftCallExpression
    return callExpression.trailingClosureArgumentList.single() as SwiftTrailingClosureArgument
  }

  override fun createNameIdentifier(text: String, context: PsiElement?): PsiElement {
    // `_` is parsed as an expression, and its first child is the underscore element.
    return if (text == "_") {
      createExpression("_", context).firstChild
    }
    else {
      // the leading dot makes the name parse as an unescaped member reference
      createStatement(".$text").lastChild
    }
  }

  /**
   * Parses `// text` in comment mode, where the text after the slashes is lexed as an identifier,
   * and returns the comment's last child.
   */
  override fun createCommentIdentifier(text: String): PsiElement {
    return createElement<SwiftPsiElement>("// $text", null, SwiftParserTypes.EOL_COMMENT, true).lastChild
  }

  /**
   * Example: name `run`, parameter names `x` and `y`, and suffix `abc` give `///
   * ``run(x:y:)-abc```. A null sequence leaves out the parentheses, while an empty one gives
   * `run()`. The identifier of the first symbol link parsed from the comment is returned.
   */
  override fun createDoccIdentifier(@NonNls name: String, externalParameterNames: Sequence<String>?,
                                    disambiguationSuffix: String?): SwiftDoccSymbolIdentifier {
    val wholeCommentString = buildString {
      append("/// ")
      append("``")
      append(name)
      externalParameterNames?.let { names ->
        append("(")
        names.forEach {
          append("$it:")
        }
        append(")")
      }
      disambiguationSuffix?.let {
        append("-")
        append(it)
      }
      append("``")
    }

    val reference = createElement<SwiftEolComment>(wholeCommentString, null, SwiftParserTypes.EOL_COMMENT, true).doccSymbolReferenceLinkList.first()

    return reference.doccSymbolReferenceElement.identifier
  }

  /**
   * The invoked expression is both the parsing context and the replacement for placeholder `a` in
   * `a()`.
   */
  override fun createCallExpression(invokedExpression: SwiftExpression): SwiftCallExpression {
    val callExpression = createExpression("a()", invokedExpression) as SwiftCallExpression
    callExpression.invokedExpression!!.replaceWithExpression(invokedExpression)
    return callExpression
  }

  /**
   * Example: label `x` gives `a(x: 0)`. The returned argument still holds placeholder `0` for the
   * caller to replace.
   */
  override fun createArgument(label: String?, context: PsiElement?): SwiftArgument {
    val text = if (label != null) "a($label: 0)" else "a(0)"
    val callExpression = createExpression(text, context) as SwiftCallExpression
    return callExpression.argumentList!!.argumentList.single() as SwiftArgument
  }

  /**
   * Returns the empty argument list of `a()`.
   */
  override fun createArgumentList(context: PsiElement?): SwiftArgumentList {
    val callExpression = createExpression("a()", context) as SwiftCallExpression
    return callExpression.argumentList!! as SwiftArgumentList
  }

  /**
   * Example: padding ` `, delimiter `-`, text `count` and the single-line parameter type give `///
   * - Parameter count: `. Other comment types leave out ` Parameter`, giving `/// - count: `. The
   * comment is parsed in comment mode and its last child is returned.
   */
  override fun createDocCommentParameterItem(text: String, padding: String, commentType: IElementType,
                                             listItemDelimiter: String): PsiElement {
    val isSingleLineParameter = commentType == SwiftParserTypes.SINGLE_LINE_PARAMETER
    return createElement<SwiftPsiElement>(
      "///$padding$listItemDelimiter${if (isSingleLineParameter) " Parameter" else ""} $text: ",
      null, SwiftParserTypes.EOL_COMMENT, true).lastChild
  }

  /**
   * The keyword comes from `getTypeDeclarationKeyword(kind)`, and the name is escaped with the
   * default escape kind, then an empty body is added.
   */
  override fun createTypeDeclaration(name: String, kind: SwiftDeclarationKind, context: PsiElement?): SwiftTypeDeclaration {
    return (createStatement("${getTypeDeclarationKeyword(kind)} ${SwiftNameUtil.escapeName(name)} {}",
                            context)) as SwiftTypeDeclaration
  }

  /**
   * Same as the overload above, with the specifiers' text placed before the keyword.
   */
  override fun createTypeDeclaration(declarationSpecifiers: SwiftDeclarationSpecifiers,
                                     name: String,
                                     kind: SwiftDeclarationKind,
                                     context: PsiElement?): SwiftTypeDeclaration {
    return (createStatement("${declarationSpecifiers.text} ${getTypeDeclarationKeyword(kind)} ${SwiftNameUtil.escapeName(
      name)} {}",
                            context)) as SwiftTypeDeclaration
  }

  /**
   * Parses a template with a placeholder conformance `PlaceHolder`, a placeholder where clause and
   * a dummy method. Each placeholder is then filled in or removed.
   */
  override fun createExtensionDeclaration(name: String,
                                          whereClause: SwiftRequirementClause?,
                                          protocolConformances: List<SwiftReferenceTypeElement>,
                                          members: List<PsiElement>,
                                          context: PsiElement?): SwiftExtensionDeclaration {
    val extensionDeclaration = (createStatement(
      "extension ${SwiftNameUtil.escapeName(name)}: PlaceHolder where Place: Holder {func placeholder(){}}",
      context)) as SwiftExtensionDeclaration
    val inheritanceClause = extensionDeclaration.typeInheritanceClause!!
    // New conformances are added next to the placeholder first, so the clause is never empty while
    // being edited. Afterwards the whole clause is deleted when there are none, or only the
    // placeholder is deleted.
    for (protocolConformance in protocolConformances) {
      inheritanceClause.addSuperTypeElement(protocolConformance)
    }
    if (protocolConformances.isEmpty()) {
      inheritanceClause.delete()
    }
    else {
      inheritanceClause.typeElementList.first().delete()
    }
    val dummyWhereClause = extensionDeclaration.requirementClause!!
    // A null `whereClause` removes the placeholder requirement clause, and otherwise the caller's
    // clause replaces it.
    if (whereClause == null) {
      dummyWhereClause.delete()
    }
    else {
      dummyWhereClause.replace(whereClause)
    }
    // The dummy method is formatted with its surrounding whitespace and then used as an anchor.
    // Members are inserted before it in list order, so they land inside the body, and the anchor
    // is deleted last.
    val dummyMember = extensionDeclaration.declarations.first()
    formatElementIncludingSurroundingWhitespace(dummyMember)
    for (member in members) {
      extensionDeclaration.addBefore(member, dummyMember)
    }
    dummyMember.delete()
    return extensionDeclaration
  }

  /**
   * Parses `0 ? 0 : 0`. This relies on the children at indexes 0, 2 and 4 being the condition and
   * the two branches, with the elements between them at 1 and 3.
   */
  override fun createTernary(condition: SwiftExpression, whenTrue: SwiftExpression,
                             whenFalse: SwiftExpression): SwiftExpression {
    val ternary = createExpression("0 ? 0 : 0", null)
    val elements = ternary.children
    (elements[0] as SwiftExpression).replaceWithExpression(condition)
    (elements[2] as SwiftExpression).replaceWithExpression(whenTrue)
    (elements[4] as SwiftExpression).replaceWithExpression(whenFalse)
    return ternary
  }

  /**
   * Example: qualifier `self` and right part `count` give `self.count`. Both parts are inserted
   * unescaped.
   */
  override fun createQualifiedExpression(qualifier: String, rightPart: String, context: PsiElement?): SwiftPsiElement {
    return createExpression("$qualifier.$rightPart", context) as SwiftPsiElement
  }

  /**
   * Places the text after `let x: Int` and returns the modifier block the parser attaches to that
   * pattern initializer. The `!!` throws if none is parsed.
   */
  override fun createModifierBlock(text: String): SwiftModifierBlock {
    val variableDeclaration = createStatement("let x: Int $text") as SwiftVariableDeclaration
    val patternInitializer = variableDeclaration.patternInitializerList.first() as SwiftPatternInitializer
    return patternInitializer.modifierBlock!!
  }

  override fun createImplicitGetterClause(): SwiftImplicitGetterClause {
    // The braces after the type in `let x: Int {}` form an implicit getter clause, which is
    // returned.
    val variableDeclaration = createStatement("let x: Int {}") as SwiftVariableDeclaration
    val patternInitializer = variableDeclaration.patternInitializerList.first() as SwiftPatternInitializer
    return patternInitializer.implicitGetterClause!!
  }
}
