/*
 * Routes each visited Swift syntax-tree node through a ladder of category handlers. Each visit
 * method takes one node kind and passes the same object to the handler for a broader kind. The
 * chain ends at visitPsiElement, or at visitPsiComment for comments, and then at the inherited
 * visitElement. A subclass overrides only the handlers it needs, and an override of a broad
 * handler such as visitExpression catches every narrower kind routed to it. That holds only while
 * no override along the way returns without calling super. The class has no fields, so an instance
 * carries nothing from one visit to the next unless a subclass adds state.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * Every method is public and non-final, and each body is a single forwarding call. The depth of a
 * chain therefore decides how many overrides one node can trigger. Each forwarding call compiles
 * only because the argument's type is assignable to the broader parameter type, so the ladder
 * mirrors the type hierarchy. A node follows only the one chain written here, so a category
 * handler sees just the kinds routed to it, not every object of that type.
 */
public class SwiftVisitor extends PsiElementVisitor {

  /**
   * Actor, class, enum, extension, protocol and struct declarations all go through
   * visitTypeDeclaration, so one override there covers all six. visitTypeDeclaration then goes on
   * to visitStatement.
   */
  public void visitActorDeclaration(@NotNull SwiftActorDeclaration o) {
    visitTypeDeclaration(o);
  }

  public void visitAnyTypeElement(@NotNull SwiftAnyTypeElement o) {
    visitTypeElement(o);
  }

  /**
   * The expression form and the type-element form of "any" types take separate chains. This one
   * reaches visitStatement through visitExpression, while SwiftAnyTypeElement reaches
   * visitTypedElement through visitTypeElement.
   */
  public void visitAnyTypeExpression(@NotNull SwiftAnyTypeExpression o) {
    visitExpression(o);
  }

  /**
   * Argument labels, argument names, label references, precedence group names and tuple pattern
   * item names share visitReferenceElement. That handler is distinct from visitReferenceExpression
   * and visitQualifiedReferenceElement, and an override of one sees none of the others' kinds.
   */
  public void visitArgumentLabel(@NotNull SwiftArgumentLabel o) {
    visitReferenceElement(o);
  }

  /**
   * List items and trailing closure arguments meet in visitArgument. The list containers go to
   * visitArgumentList instead, so a handler on one never sees the other.
   */
  public void visitArgumentListItem(@NotNull SwiftArgumentListItem o) {
    visitArgument(o);
  }

  public void visitArgumentName(@NotNull SwiftArgumentName o) {
    visitReferenceElement(o);
  }

  public void visitArrayDictionaryExpression(@NotNull SwiftArrayDictionaryExpression o) {
    visitExpression(o);
  }

  /**
   * Longer chain: visitReferenceTypeElement, then visitTypeElement, visitTypedElement,
   * visitPsiElement and visitElement. An override of visitReferenceTypeElement therefore also runs
   * for array and dictionary type elements.
   */
  public void visitArrayDictionaryTypeElement(@NotNull SwiftArrayDictionaryTypeElement o) {
    visitReferenceTypeElement(o);
  }

  /**
   * The as, is, question and colon operators share visitBinaryOperator. Their sign forms go to
   * visitOperatorSign, which is a separate chain.
   */
  public void visitAsOperator(@NotNull SwiftAsOperator o) {
    visitBinaryOperator(o);
  }

  public void visitAsPattern(@NotNull SwiftAsPattern o) {
    visitPattern(o);
  }

  /**
   * Sign kinds go to visitOperatorSign, then visitOperatorSignReference, never
   * visitBinaryOperator. Overriding visitBinaryOperator alone does not catch signs.
   */
  public void visitAsSign(@NotNull SwiftAsSign o) {
    visitOperatorSign(o);
  }

  /**
   * Kinds with no intermediate category forward straight to visitPsiElement. visitPsiElement is
   * then the only broader handler that sees them.
   */
  public void visitAssignmentClause(@NotNull SwiftAssignmentClause o) {
    visitPsiElement(o);
  }

  /**
   * Goes to visitStatement rather than visitTypeDeclaration. An override of visitTypeDeclaration
   * misses associated type declarations, and type alias declarations as well.
   */
  public void visitAssociatedTypeDeclaration(@NotNull SwiftAssociatedTypeDeclaration o) {
    visitStatement(o);
  }

  public void visitAssociativityClause(@NotNull SwiftAssociativityClause o) {
    visitPsiElement(o);
  }

  /**
   * The clause itself goes straight to visitPsiElement. visitAsyncThrowsClauseOwner instead
   * receives the accessor and observer clauses routed through visitModifierClause.
   */
  public void visitAsyncThrowsClause(@NotNull SwiftAsyncThrowsClause o) {
    visitPsiElement(o);
  }

  public void visitAttribute(@NotNull SwiftAttribute o) {
    visitPsiElement(o);
  }

  public void visitAttributeArgument(@NotNull SwiftAttributeArgument o) {
    visitPsiElement(o);
  }

  public void visitAttributeArgumentClause(@NotNull SwiftAttributeArgumentClause o) {
    visitPsiElement(o);
  }

  public void visitAttributeArgumentLabel(@NotNull SwiftAttributeArgumentLabel o) {
    visitPsiElement(o);
  }

  public void visitAttributeArgumentValue(@NotNull SwiftAttributeArgumentValue o) {
    visitPsiElement(o);
  }

  /**
   * Attribute initializers and custom attributes first pass through visitAttribute. An override
   * there covers plain attributes and both of these kinds.
   */
  public void visitAttributeInitializer(@NotNull SwiftAttributeInitializer o) {
    visitAttribute(o);
  }

  /**
   * Attribute qualifiers and primary associated types share visitTypeReferenceHolder before
   * reaching visitPsiElement.
   */
  public void visitAttributeQualifier(@NotNull SwiftAttributeQualifier o) {
    visitTypeReferenceHolder(o);
  }

  public void visitAttributes(@NotNull SwiftAttributes o) {
    visitPsiElement(o);
  }

  public void visitAvailabilityArgument(@NotNull SwiftAvailabilityArgument o) {
    visitPsiElement(o);
  }

  public void visitAvailabilityArgumentClause(@NotNull SwiftAvailabilityArgumentClause o) {
    visitPsiElement(o);
  }

  /**
   * Availability, case, expression and optional-binding-variable conditions all meet in
   * visitCondition. The enclosing condition clause goes straight to visitPsiElement.
   */
  public void visitAvailabilityCondition(@NotNull SwiftAvailabilityCondition o) {
    visitCondition(o);
  }

  public void visitAwaitExpression(@NotNull SwiftAwaitExpression o) {
    visitExpression(o);
  }

  public void visitPackExpansionExpression(@NotNull SwiftPackExpansionExpression o) {
    visitExpression(o);
  }

  /**
   * Bare slash, multiline, single-line escaped and unclosed regex kinds all meet in
   * visitRegexLiteralExpression, and from there go to visitExpression.
   */
  public void visitBareSlashRegex(@NotNull SwiftBareSlashRegex o) {
    visitRegexLiteralExpression(o);
  }

  public void visitBinaryOperator(@NotNull SwiftBinaryOperator o) {
    visitPsiElement(o);
  }

  /**
   * Comment chain: visitComment, then visitPsiComment, then visitElement. This skips
   * visitPsiElement, so an override of visitPsiElement never sees block or end-of-line comments.
   */
  public void visitBlockComment(@NotNull SwiftBlockComment o) {
    visitComment(o);
  }

  public void visitBracketArgumentList(@NotNull SwiftBracketArgumentList o) {
    visitArgumentList(o);
  }

  public void visitBranchStatement(@NotNull SwiftBranchStatement o) {
    visitStatement(o);
  }

  public void visitBreakOutStatement(@NotNull SwiftBreakOutStatement o) {
    visitControlTransferStatement(o);
  }

  /**
   * Worked chain: a break statement runs visitBreakStatement, visitBreakOutStatement,
   * visitControlTransferStatement, visitStatement and visitPsiElement, then visitElement. That is
   * five handlers of this class in that order.
   */
  public void visitBreakStatement(@NotNull SwiftBreakStatement o) {
    visitBreakOutStatement(o);
  }

  public void visitCallExpression(@NotNull SwiftCallExpression o) {
    visitExpression(o);
  }

  public void visitCapture(@NotNull SwiftCapture o) {
    visitPsiElement(o);
  }

  public void visitCaptureExpression(@NotNull SwiftCaptureExpression o) {
    visitCapture(o);
  }

  /**
   * Unlike the other capture kinds, this one goes through visitIdentifierPattern, visitPattern and
   * visitVariablesOwner, not visitCapture. Pattern handlers see it, and capture handlers do not.
   */
  public void visitCaptureIdentifier(@NotNull SwiftCaptureIdentifier o) {
    visitIdentifierPattern(o);
  }

  public void visitCaptureList(@NotNull SwiftCaptureList o) {
    visitPsiElement(o);
  }

  public void visitCaptureVariable(@NotNull SwiftCaptureVariable o) {
    visitCapture(o);
  }

  public void visitCaseCondition(@NotNull SwiftCaseCondition o) {
    visitCondition(o);
  }

  /**
   * Case items and catch clauses share visitDeclarationOwner. A handler there does not see the
   * catch items inside them.
   */
  public void visitCaseItem(@NotNull SwiftCaseItem o) {
    visitDeclarationOwner(o);
  }

  /**
   * Case and default labels meet in visitSwitchLabel. A whole switch case goes to
   * visitStatementOwner instead.
   */
  public void visitCaseLabel(@NotNull SwiftCaseLabel o) {
    visitSwitchLabel(o);
  }

  public void visitCatchClause(@NotNull SwiftCatchClause o) {
    visitDeclarationOwner(o);
  }

  /**
   * Catch items go to visitPatternItem, which is not the visitPattern chain used by the pattern
   * kinds.
   */
  public void visitCatchItem(@NotNull SwiftCatchItem o) {
    visitPatternItem(o);
  }

  public void visitClassDeclaration(@NotNull SwiftClassDeclaration o) {
    visitTypeDeclaration(o);
  }

  public void visitClosureExpression(@NotNull SwiftClosureExpression o) {
    visitExpression(o);
  }

  /**
   * Closure parameters pass through visitParameter and then visitVariable. Inlined parameters add
   * one more step in front of this method.
   */
  public void visitClosureParameter(@NotNull SwiftClosureParameter o) {
    visitParameter(o);
  }

  public void visitClosureParameterClause(@NotNull SwiftClosureParameterClause o) {
    visitParameterClause(o);
  }

  public void visitClosureSignature(@NotNull SwiftClosureSignature o) {
    visitPsiElement(o);
  }

  /**
   * Code blocks, lazy code blocks (via this method), else directives and switch cases all reach
   * visitStatementOwner.
   */
  public void visitCodeBlock(@NotNull SwiftCodeBlock o) {
    visitStatementOwner(o);
  }

  public void visitColonOperator(@NotNull SwiftColonOperator o) {
    visitBinaryOperator(o);
  }

  public void visitColonSign(@NotNull SwiftColonSign o) {
    visitOperatorSign(o);
  }

  public void visitColorLiteralExpression(@NotNull SwiftColorLiteralExpression o) {
    visitExpression(o);
  }

  /**
   * Both comment kinds pass here before visitPsiComment, so this is the narrowest handler that
   * catches every Swift comment.
   */
  public void visitComment(@NotNull SwiftComment o) {
    visitPsiComment(o);
  }

  public void visitCommentTag(@NotNull SwiftCommentTag o) {
    visitPsiElement(o);
  }

  public void visitComplexOperatorExpression(@NotNull SwiftComplexOperatorExpression o) {
    visitExpression(o);
  }

  public void visitCondition(@NotNull SwiftCondition o) {
    visitPsiElement(o);
  }

  public void visitConditionClause(@NotNull SwiftConditionClause o) {
    visitPsiElement(o);
  }

  public void visitConditionallyNotCompiledCode(@NotNull SwiftConditionallyNotCompiledCode o) {
    visitPsiElement(o);
  }

  public void visitConformanceRequirement(@NotNull SwiftConformanceRequirement o) {
    visitRequirement(o);
  }

  /**
   * Continue shares visitBreakOutStatement with break. A handler there runs for both but not for
   * fallthrough or return.
   */
  public void visitContinueStatement(@NotNull SwiftContinueStatement o) {
    visitBreakOutStatement(o);
  }

  /**
   * Break, continue, fallthrough and return reach this handler. Throw statements go directly to
   * visitStatement and bypass it.
   */
  public void visitControlTransferStatement(@NotNull SwiftControlTransferStatement o) {
    visitStatement(o);
  }

  public void visitCustomAttribute(@NotNull SwiftCustomAttribute o) {
    visitAttribute(o);
  }

  public void visitDeclarationSpecifier(@NotNull SwiftDeclarationSpecifier o) {
    visitPsiElement(o);
  }

  public void visitDeclarationSpecifierParameter(@NotNull SwiftDeclarationSpecifierParameter o) {
    visitPsiElement(o);
  }

  public void visitDefaultLabel(@NotNull SwiftDefaultLabel o) {
    visitSwitchLabel(o);
  }

  public void visitDeferStatement(@NotNull SwiftDeferStatement o) {
    visitStatement(o);
  }

  public void visitDeinitializerDeclaration(@NotNull SwiftDeinitializerDeclaration o) {
    visitStatement(o);
  }

  public void visitDiagnosticDirectiveStatement(@NotNull SwiftDiagnosticDirectiveStatement o) {
    visitStatement(o);
  }

  public void visitDictionaryItem(@NotNull SwiftDictionaryItem o) {
    visitPsiElement(o);
  }

  /**
   * Did-set, will-set, getter, implicit getter and setter clauses share visitModifierClause, which
   * goes on to visitAsyncThrowsClauseOwner.
   */
  public void visitDidSetClause(@NotNull SwiftDidSetClause o) {
    visitModifierClause(o);
  }

  /**
   * Nine directive condition kinds (boolean, call, can-import, conjunction, disjunction, flag,
   * language version, negation and parenthesized) meet in visitDirectiveCondition.
   */
  public void visitDirectiveBoolean(@NotNull SwiftDirectiveBoolean o) {
    visitDirectiveCondition(o);
  }

  public void visitDirectiveCall(@NotNull SwiftDirectiveCall o) {
    visitDirectiveCondition(o);
  }

  public void visitDirectiveCanImport(@NotNull SwiftDirectiveCanImport o) {
    visitDirectiveCondition(o);
  }

  public void visitDirectiveCondition(@NotNull SwiftDirectiveCondition o) {
    visitPsiElement(o);
  }

  public void visitDirectiveConjunction(@NotNull SwiftDirectiveConjunction o) {
    visitDirectiveCondition(o);
  }

  public void visitDirectiveDisjunction(@NotNull SwiftDirectiveDisjunction o) {
    visitDirectiveCondition(o);
  }

  public void visitDirectiveFlag(@NotNull SwiftDirectiveFlag o) {
    visitDirectiveCondition(o);
  }

  public void visitDirectiveLangVersion(@NotNull SwiftDirectiveLangVersion o) {
    visitDirectiveCondition(o);
  }

  public void visitDirectiveNegation(@NotNull SwiftDirectiveNegation o) {
    visitDirectiveCondition(o);
  }

  public void visitDirectiveParenthesizedCondition(@NotNull SwiftDirectiveParenthesizedCondition o) {
    visitDirectiveCondition(o);
  }

  public void visitDoCatchStatement(@NotNull SwiftDoCatchStatement o) {
    visitStatement(o);
  }

  public void visitDoccSymbolIdentifier(@NotNull SwiftDoccSymbolIdentifier o) {
    visitPsiElement(o);
  }

  public void visitDoccSymbolIdentifierCallSignature(@NotNull SwiftDoccSymbolIdentifierCallSignature o) {
    visitPsiElement(o);
  }

  /**
   * Shares visitQualifiedReferenceElement with import paths. That handler sees both, and
   * visitReferenceElement sees neither.
   */
  public void visitDoccSymbolReferenceElement(@NotNull SwiftDoccSymbolReferenceElement o) {
    visitQualifiedReferenceElement(o);
  }

  public void visitDoccSymbolReferenceLink(@NotNull SwiftDoccSymbolReferenceLink o) {
    visitPsiElement(o);
  }

  public void visitDsohandleLiteralExpression(@NotNull SwiftDsohandleLiteralExpression o) {
    visitExpression(o);
  }

  public void visitEllipsis(@NotNull SwiftEllipsis o) {
    visitPsiElement(o);
  }

  public void visitEllipsisTypeElement(@NotNull SwiftEllipsisTypeElement o) {
    visitTypeElement(o);
  }

  public void visitElseClause(@NotNull SwiftElseClause o) {
    visitPsiElement(o);
  }

  /**
   * The three conditional-compilation parts split. The if directive goes to visitStatement,
   * else-if to visitConditionalDirective, and else to visitStatementOwner, so no single handler
   * below visitPsiElement sees all three.
   */
  public void visitElseDirective(@NotNull SwiftElseDirective o) {
    visitStatementOwner(o);
  }

  public void visitElseIfDirective(@NotNull SwiftElseIfDirective o) {
    visitConditionalDirective(o);
  }

  public void visitEmptyExpression(@NotNull SwiftEmptyExpression o) {
    visitExpression(o);
  }

  public void visitEmptyName(@NotNull SwiftEmptyName o) {
    visitPsiElement(o);
  }

  public void visitEmptyPattern(@NotNull SwiftEmptyPattern o) {
    visitPattern(o);
  }

  public void visitEmptyTypeElement(@NotNull SwiftEmptyTypeElement o) {
    visitTypeElement(o);
  }

  /**
   * Raw and tagged enum cases pass through this method before visitNamedElement. The enclosing
   * case clause goes to visitMemberDeclaration instead.
   */
  public void visitEnumCase(@NotNull SwiftEnumCase o) {
    visitNamedElement(o);
  }

  public void visitEnumCaseClause(@NotNull SwiftEnumCaseClause o) {
    visitMemberDeclaration(o);
  }

  public void visitEnumCasePattern(@NotNull SwiftEnumCasePattern o) {
    visitPattern(o);
  }

  public void visitEnumDeclaration(@NotNull SwiftEnumDeclaration o) {
    visitTypeDeclaration(o);
  }

  public void visitEolComment(@NotNull SwiftEolComment o) {
    visitComment(o);
  }

  /**
   * Every expression kind is routed into visitStatement. An override of visitStatement therefore
   * also runs for all expressions; to treat them apart, override visitExpression as well and don't
   * call super from it.
   */
  public void visitExpression(@NotNull SwiftExpression o) {
    visitStatement(o);
  }

  public void visitExpressionCondition(@NotNull SwiftExpressionCondition o) {
    visitCondition(o);
  }

  public void visitExpressionPattern(@NotNull SwiftExpressionPattern o) {
    visitPattern(o);
  }

  public void visitExtensionDeclaration(@NotNull SwiftExtensionDeclaration o) {
    visitTypeDeclaration(o);
  }

  public void visitFallthroughStatement(@NotNull SwiftFallthroughStatement o) {
    visitControlTransferStatement(o);
  }

  public void visitFileLiteralExpression(@NotNull SwiftFileLiteralExpression o) {
    visitExpression(o);
  }

  /**
   * For-in, repeat-while and while loops meet in visitLoopStatement before visitStatement.
   */
  public void visitForInStatement(@NotNull SwiftForInStatement o) {
    visitLoopStatement(o);
  }

  public void visitForcedValueExpression(@NotNull SwiftForcedValueExpression o) {
    visitExpression(o);
  }

  /**
   * Function, initializer, deinitializer, subscript, operator, import, precedence group and
   * variable declarations go directly to visitStatement, with no shared declaration handler.
   */
  public void visitFunctionDeclaration(@NotNull SwiftFunctionDeclaration o) {
    visitStatement(o);
  }

  public void visitFunctionResult(@NotNull SwiftFunctionResult o) {
    visitPsiElement(o);
  }

  public void visitFunctionTypeElement(@NotNull SwiftFunctionTypeElement o) {
    visitTypeElement(o);
  }

  public void visitFunctionTypeExpression(@NotNull SwiftFunctionTypeExpression o) {
    visitExpression(o);
  }

  public void visitGenericArgumentClause(@NotNull SwiftGenericArgumentClause o) {
    visitTypeListContainer(o);
  }

  public void visitGenericParameter(@NotNull SwiftGenericParameter o) {
    visitNamedElement(o);
  }

  public void visitGenericParameterClause(@NotNull SwiftGenericParameterClause o) {
    visitPsiElement(o);
  }

  public void visitGetterClause(@NotNull SwiftGetterClause o) {
    visitModifierClause(o);
  }

  /**
   * Guard, if and switch statements share visitBranchStatement.
   */
  public void visitGuardStatement(@NotNull SwiftGuardStatement o) {
    visitBranchStatement(o);
  }

  public void visitIdentifierPattern(@NotNull SwiftIdentifierPattern o) {
    visitPattern(o);
  }

  public void visitIfDirective(@NotNull SwiftIfDirective o) {
    visitStatement(o);
  }

  public void visitIfStatement(@NotNull SwiftIfStatement o) {
    visitBranchStatement(o);
  }

  public void visitImageLiteralExpression(@NotNull SwiftImageLiteralExpression o) {
    visitExpression(o);
  }

  public void visitImplicitForcedValueExpression(@NotNull SwiftImplicitForcedValueExpression o) {
    visitExpression(o);
  }

  public void visitImplicitGetterClause(@NotNull SwiftImplicitGetterClause o) {
    visitModifierClause(o);
  }

  public void visitImplicitMemberExpression(@NotNull SwiftImplicitMemberExpression o) {
    visitExpression(o);
  }

  public void visitImplicitOptionalChainingExpression(@NotNull SwiftImplicitOptionalChainingExpression o) {
    visitExpression(o);
  }

  /**
   * The three implicit accessor parameters reach visitVariable, the same handler that receives
   * every parameter routed through visitParameter.
   */
  public void visitImplicitParameterDidSet(@NotNull SwiftImplicitParameterDidSet o) {
    visitVariable(o);
  }

  public void visitImplicitParameterSet(@NotNull SwiftImplicitParameterSet o) {
    visitVariable(o);
  }

  public void visitImplicitParameterWillSet(@NotNull SwiftImplicitParameterWillSet o) {
    visitVariable(o);
  }

  /**
   * Chain: visitImplicitMemberExpression, visitExpression, visitStatement, visitPsiElement. A
   * handler for implicit member expressions also runs for implicit self.
   */
  public void visitImplicitSelfExpression(@NotNull SwiftImplicitSelfExpression o) {
    visitImplicitMemberExpression(o);
  }

  public void visitImplicitSubscriptExpression(@NotNull SwiftImplicitSubscriptExpression o) {
    visitExpression(o);
  }

  public void visitImplicitlyUnwrappedOptionalTypeElement(@NotNull SwiftImplicitlyUnwrappedOptionalTypeElement o) {
    visitTypeElement(o);
  }

  public void visitImportDeclaration(@NotNull SwiftImportDeclaration o) {
    visitStatement(o);
  }

  public void visitImportKind(@NotNull SwiftImportKind o) {
    visitPsiElement(o);
  }

  public void visitImportPath(@NotNull SwiftImportPath o) {
    visitQualifiedReferenceElement(o);
  }

  public void visitInitializer(@NotNull SwiftInitializer o) {
    visitPsiElement(o);
  }

  public void visitInitializerDeclaration(@NotNull SwiftInitializerDeclaration o) {
    visitStatement(o);
  }

  public void visitInlinedClosureParameterClause(@NotNull SwiftInlinedClosureParameterClause o) {
    visitPsiElement(o);
  }

  public void visitInlinedParameter(@NotNull SwiftInlinedParameter o) {
    visitClosureParameter(o);
  }

  public void visitInoutExpression(@NotNull SwiftInoutExpression o) {
    visitExpression(o);
  }

  public void visitInoutIsolatedTypeElement(@NotNull SwiftInoutIsolatedTypeElement o) {
    visitTypeElement(o);
  }

  public void visitInoutTypeElement(@NotNull SwiftInoutTypeElement o) {
    visitTypeElement(o);
  }

  /**
   * Instance self and both optional-binding shorthand kinds go through visitReferenceExpression
   * before visitExpression.
   */
  public void visitInstanceSelfExpression(@NotNull SwiftInstanceSelfExpression o) {
    visitReferenceExpression(o);
  }

  public void visitInterpolationExpression(@NotNull SwiftInterpolationExpression o) {
    visitExpression(o);
  }

  public void visitIsOperator(@NotNull SwiftIsOperator o) {
    visitBinaryOperator(o);
  }

  public void visitIsPattern(@NotNull SwiftIsPattern o) {
    visitPattern(o);
  }

  public void visitIsSign(@NotNull SwiftIsSign o) {
    visitOperatorSign(o);
  }

  public void visitKeyPathExpression(@NotNull SwiftKeyPathExpression o) {
    visitExpression(o);
  }

  public void visitKeyPathStringExpression(@NotNull SwiftKeyPathStringExpression o) {
    visitExpression(o);
  }

  public void visitLabelReference(@NotNull SwiftLabelReference o) {
    visitReferenceElement(o);
  }

  public void visitLabeledStatement(@NotNull SwiftLabeledStatement o) {
    visitStatement(o);
  }

  public void visitLangVersion(@NotNull SwiftLangVersion o) {
    visitPsiElement(o);
  }

  public void visitLazyCodeBlock(@NotNull SwiftLazyCodeBlock o) {
    visitCodeBlock(o);
  }

  public void visitLineControlStatement(@NotNull SwiftLineControlStatement o) {
    visitStatement(o);
  }

  public void visitLiteralExpression(@NotNull SwiftLiteralExpression o) {
    visitExpression(o);
  }

  public void visitLoopStatement(@NotNull SwiftLoopStatement o) {
    visitStatement(o);
  }

  public void visitMetaTypeElement(@NotNull SwiftMetaTypeElement o) {
    visitTypeElement(o);
  }

  public void visitModifierBlock(@NotNull SwiftModifierBlock o) {
    visitPsiElement(o);
  }

  public void visitModifierClause(@NotNull SwiftModifierClause o) {
    visitAsyncThrowsClauseOwner(o);
  }

  /**
   * Multiline and single-line parameter items share visitDocCommentParameterItem. The multiline
   * parameters tag goes straight to visitPsiElement.
   */
  public void visitMultilineParameterItem(@NotNull SwiftMultilineParameterItem o) {
    visitDocCommentParameterItem(o);
  }

  public void visitMultilineParametersTag(@NotNull SwiftMultilineParametersTag o) {
    visitPsiElement(o);
  }

  public void visitMultilineRegex(@NotNull SwiftMultilineRegex o) {
    visitRegexLiteralExpression(o);
  }

  /**
   * Nested and root forms share visitPostfixIfConfigExpression. The else and else-if parts skip it
   * and go directly to visitPsiElement.
   */
  public void visitNestedPostfixIfConfigExpression(@NotNull SwiftNestedPostfixIfConfigExpression o) {
    visitPostfixIfConfigExpression(o);
  }

  public void visitOperatorDeclaration(@NotNull SwiftOperatorDeclaration o) {
    visitStatement(o);
  }

  public void visitOperatorKind(@NotNull SwiftOperatorKind o) {
    visitPsiElement(o);
  }

  public void visitOperatorReferenceExpression(@NotNull SwiftOperatorReferenceExpression o) {
    visitExpression(o);
  }

  /**
   * Every sign kind lands on visitOperatorSignReference through this method.
   */
  public void visitOperatorSign(@NotNull SwiftOperatorSign o) {
    visitOperatorSignReference(o);
  }

  public void visitOptionalBindingShorthandIdentifier(@NotNull SwiftOptionalBindingShorthandIdentifier o) {
    visitReferenceExpression(o);
  }

  public void visitOptionalBindingShorthandInstanceSelfExpression(@NotNull SwiftOptionalBindingShorthandInstanceSelfExpression o) {
    visitReferenceExpression(o);
  }

  public void visitOptionalBindingVariable(@NotNull SwiftOptionalBindingVariable o) {
    visitCondition(o);
  }

  public void visitOptionalChainingExpression(@NotNull SwiftOptionalChainingExpression o) {
    visitExpression(o);
  }

  public void visitOptionalPattern(@NotNull SwiftOptionalPattern o) {
    visitPattern(o);
  }

  public void visitOptionalTypeElement(@NotNull SwiftOptionalTypeElement o) {
    visitTypeElement(o);
  }

  public void visitParameter(@NotNull SwiftParameter o) {
    visitVariable(o);
  }

  public void visitParameterClause(@NotNull SwiftParameterClause o) {
    visitPsiElement(o);
  }

  public void visitParenthesizedArgumentList(@NotNull SwiftParenthesizedArgumentList o) {
    visitArgumentList(o);
  }

  public void visitParenthesizedExpression(@NotNull SwiftParenthesizedExpression o) {
    visitExpression(o);
  }

  /**
   * Every pattern kind passes through here to visitVariablesOwner. A handler on
   * visitVariablesOwner sees all patterns, including capture identifiers.
   */
  public void visitPattern(@NotNull SwiftPattern o) {
    visitVariablesOwner(o);
  }

  /**
   * Pattern initializers go to visitModifiersOwner, not to the pattern chain.
   */
  public void visitPatternInitializer(@NotNull SwiftPatternInitializer o) {
    visitModifiersOwner(o);
  }

  public void visitPlaceholderTypeElement(@NotNull SwiftPlaceholderTypeElement o) {
    visitTypeElement(o);
  }

  public void visitPlatformName(@NotNull SwiftPlatformName o) {
    visitPsiElement(o);
  }

  public void visitPlatformVersion(@NotNull SwiftPlatformVersion o) {
    visitPsiElement(o);
  }

  /**
   * Prefix and postfix expressions share visitUnaryOperatorExpression, then visitExpression.
   */
  public void visitPostfixExpression(@NotNull SwiftPostfixExpression o) {
    visitUnaryOperatorExpression(o);
  }

  public void visitPostfixIfConfigElse(@NotNull SwiftPostfixIfConfigElse o) {
    visitPsiElement(o);
  }

  public void visitPostfixIfConfigElseIf(@NotNull SwiftPostfixIfConfigElseIf o) {
    visitPsiElement(o);
  }

  public void visitPostfixIfConfigExpression(@NotNull SwiftPostfixIfConfigExpression o) {
    visitExpression(o);
  }

  public void visitPrecedenceClause(@NotNull SwiftPrecedenceClause o) {
    visitPsiElement(o);
  }

  /**
   * Assignment, associativity and relation attributes meet in visitPrecedenceGroupAttribute.
   */
  public void visitPrecedenceGroupAssignment(@NotNull SwiftPrecedenceGroupAssignment o) {
    visitPrecedenceGroupAttribute(o);
  }

  public void visitPrecedenceGroupAssociativity(@NotNull SwiftPrecedenceGroupAssociativity o) {
    visitPrecedenceGroupAttribute(o);
  }

  public void visitPrecedenceGroupAttribute(@NotNull SwiftPrecedenceGroupAttribute o) {
    visitPsiElement(o);
  }

  public void visitPrecedenceGroupDeclaration(@NotNull SwiftPrecedenceGroupDeclaration o) {
    visitStatement(o);
  }

  public void visitPrecedenceGroupName(@NotNull SwiftPrecedenceGroupName o) {
    visitReferenceElement(o);
  }

  public void visitPrecedenceGroupRelation(@NotNull SwiftPrecedenceGroupRelation o) {
    visitPrecedenceGroupAttribute(o);
  }

  public void visitPrefixExpression(@NotNull SwiftPrefixExpression o) {
    visitUnaryOperatorExpression(o);
  }

  public void visitPrimaryAssociatedType(@NotNull SwiftPrimaryAssociatedType o) {
    visitTypeReferenceHolder(o);
  }

  public void visitProtocolCompositionTypeElement(@NotNull SwiftProtocolCompositionTypeElement o) {
    visitTypeElement(o);
  }

  public void visitProtocolDeclaration(@NotNull SwiftProtocolDeclaration o) {
    visitTypeDeclaration(o);
  }

  public void visitQualifiedSelfExpression(@NotNull SwiftQualifiedSelfExpression o) {
    visitExpression(o);
  }

  public void visitQuestionOperator(@NotNull SwiftQuestionOperator o) {
    visitBinaryOperator(o);
  }

  public void visitQuestionSign(@NotNull SwiftQuestionSign o) {
    visitOperatorSign(o);
  }

  public void visitRawEnumCase(@NotNull SwiftRawEnumCase o) {
    visitEnumCase(o);
  }

  public void visitReferenceExpression(@NotNull SwiftReferenceExpression o) {
    visitExpression(o);
  }

  public void visitReferenceTypeElement(@NotNull SwiftReferenceTypeElement o) {
    visitTypeElement(o);
  }

  public void visitRegexLiteralExpression(@NotNull SwiftRegexLiteralExpression o) {
    visitExpression(o);
  }

  public void visitRepeatWhileStatement(@NotNull SwiftRepeatWhileStatement o) {
    visitLoopStatement(o);
  }

  public void visitRequirement(@NotNull SwiftRequirement o) {
    visitPsiElement(o);
  }

  public void visitRequirementClause(@NotNull SwiftRequirementClause o) {
    visitPsiElement(o);
  }

  public void visitReturnStatement(@NotNull SwiftReturnStatement o) {
    visitControlTransferStatement(o);
  }

  public void visitRootPostfixIfConfigExpression(@NotNull SwiftRootPostfixIfConfigExpression o) {
    visitPostfixIfConfigExpression(o);
  }

  public void visitSameTypeRequirement(@NotNull SwiftSameTypeRequirement o) {
    visitRequirement(o);
  }

  public void visitSelectorExpression(@NotNull SwiftSelectorExpression o) {
    visitExpression(o);
  }

  public void visitSetterClause(@NotNull SwiftSetterClause o) {
    visitModifierClause(o);
  }

  public void visitSingleLineEscapedRegex(@NotNull SwiftSingleLineEscapedRegex o) {
    visitRegexLiteralExpression(o);
  }

  public void visitSingleLineParameter(@NotNull SwiftSingleLineParameter o) {
    visitDocCommentParameterItem(o);
  }

  public void visitSomeTypeElement(@NotNull SwiftSomeTypeElement o) {
    visitTypeElement(o);
  }

  public void visitStatement(@NotNull SwiftStatement o) {
    visitPsiElement(o);
  }

  public void visitString(@NotNull SwiftString o) {
    visitPsiElement(o);
  }

  public void visitStructDeclaration(@NotNull SwiftStructDeclaration o) {
    visitTypeDeclaration(o);
  }

  public void visitSubscriptDeclaration(@NotNull SwiftSubscriptDeclaration o) {
    visitStatement(o);
  }

  public void visitSubscriptExpression(@NotNull SwiftSubscriptExpression o) {
    visitExpression(o);
  }

  public void visitSuperExpression(@NotNull SwiftSuperExpression o) {
    visitExpression(o);
  }

  public void visitSwitchCase(@NotNull SwiftSwitchCase o) {
    visitStatementOwner(o);
  }

  public void visitSwitchLabel(@NotNull SwiftSwitchLabel o) {
    visitPsiElement(o);
  }

  public void visitSwitchStatement(@NotNull SwiftSwitchStatement o) {
    visitBranchStatement(o);
  }

  public void visitTaggedEnumCase(@NotNull SwiftTaggedEnumCase o) {
    visitEnumCase(o);
  }

  public void visitThrowStatement(@NotNull SwiftThrowStatement o) {
    visitStatement(o);
  }

  public void visitThrowsClause(@NotNull SwiftThrowsClause o) {
    visitPsiElement(o);
  }

  public void visitTrailingClosureArgument(@NotNull SwiftTrailingClosureArgument o) {
    visitArgument(o);
  }

  public void visitTryExpression(@NotNull SwiftTryExpression o) {
    visitExpression(o);
  }

  /**
   * Unlike the as, is, question and colon operators, the try operator goes straight to
   * visitPsiElement, so visitBinaryOperator does not see it.
   */
  public void visitTryOperator(@NotNull SwiftTryOperator o) {
    visitPsiElement(o);
  }

  public void visitTuplePattern(@NotNull SwiftTuplePattern o) {
    visitPattern(o);
  }

  public void visitTuplePatternItem(@NotNull SwiftTuplePatternItem o) {
    visitPsiElement(o);
  }

  public void visitTuplePatternItemName(@NotNull SwiftTuplePatternItemName o) {
    visitReferenceElement(o);
  }

  public void visitTupleTypeElement(@NotNull SwiftTupleTypeElement o) {
    visitTypeElement(o);
  }

  public void visitTupleTypeItem(@NotNull SwiftTupleTypeItem o) {
    visitNamedElement(o);
  }

  public void visitTypeAliasDeclaration(@NotNull SwiftTypeAliasDeclaration o) {
    visitStatement(o);
  }

  public void visitTypeAnnotatedPattern(@NotNull SwiftTypeAnnotatedPattern o) {
    visitPattern(o);
  }

  public void visitTypeAnnotation(@NotNull SwiftTypeAnnotation o) {
    visitPsiElement(o);
  }

  public void visitTypeAssignment(@NotNull SwiftTypeAssignment o) {
    visitPsiElement(o);
  }

  public void visitTypeDeclaration(@NotNull SwiftTypeDeclaration o) {
    visitStatement(o);
  }

  /**
   * All type element kinds continue from here to visitTypedElement.
   */
  public void visitTypeElement(@NotNull SwiftTypeElement o) {
    visitTypedElement(o);
  }

  public void visitTypeFragment(@NotNull SwiftTypeFragment o) {
    visitPsiElement(o);
  }

  public void visitTypeInheritanceClause(@NotNull SwiftTypeInheritanceClause o) {
    visitTypeListContainer(o);
  }

  public void visitTypeSelfExpression(@NotNull SwiftTypeSelfExpression o) {
    visitExpression(o);
  }

  public void visitUnaryOperatorExpression(@NotNull SwiftUnaryOperatorExpression o) {
    visitExpression(o);
  }

  public void visitUnclosedRegex(@NotNull SwiftUnclosedRegex o) {
    visitRegexLiteralExpression(o);
  }

  public void visitUnknownDirectiveExpression(@NotNull SwiftUnknownDirectiveExpression o) {
    visitExpression(o);
  }

  public void visitValueBindingPattern(@NotNull SwiftValueBindingPattern o) {
    visitPattern(o);
  }

  public void visitVariableDeclaration(@NotNull SwiftVariableDeclaration o) {
    visitStatement(o);
  }

  public void visitWhereClause(@NotNull SwiftWhereClause o) {
    visitPsiElement(o);
  }

  public void visitWhileStatement(@NotNull SwiftWhileStatement o) {
    visitLoopStatement(o);
  }

  public void visitWildcardExpression(@NotNull SwiftWildcardExpression o) {
    visitExpression(o);
  }

  public void visitWildcardPattern(@NotNull SwiftWildcardPattern o) {
    visitPattern(o);
  }

  public void visitWillSetClause(@NotNull SwiftWillSetClause o) {
    visitModifierClause(o);
  }

  /**
   * Ends the comment chain at the inherited platform handler visitElement.
   */
  public void visitPsiComment(@NotNull PsiComment o) {
    visitElement(o);
  }

  /**
   * The shared category handlers from here on each forward straight to visitPsiElement. None of
   * them leads into another category, so overrides of two of them never both run for the same node
   * unless a subclass calls one from the other.
   */
  public void visitArgument(@NotNull SwiftArgument o) {
    visitPsiElement(o);
  }

  public void visitArgumentList(@NotNull SwiftArgumentList o) {
    visitPsiElement(o);
  }

  /**
   * Receives the did-set, will-set, getter, implicit getter and setter clauses through
   * visitModifierClause.
   */
  public void visitAsyncThrowsClauseOwner(@NotNull SwiftAsyncThrowsClauseOwner o) {
    visitPsiElement(o);
  }

  public void visitConditionalDirective(@NotNull SwiftConditionalDirective o) {
    visitPsiElement(o);
  }

  public void visitDeclarationOwner(@NotNull SwiftDeclarationOwner o) {
    visitPsiElement(o);
  }

  public void visitDocCommentParameterItem(@NotNull SwiftDocCommentParameterItem o) {
    visitPsiElement(o);
  }

  public void visitMemberDeclaration(@NotNull SwiftMemberDeclaration o) {
    visitPsiElement(o);
  }

  public void visitModifiersOwner(@NotNull SwiftModifiersOwner o) {
    visitPsiElement(o);
  }

  public void visitNamedElement(@NotNull SwiftNamedElement o) {
    visitPsiElement(o);
  }

  public void visitOperatorSignReference(@NotNull SwiftOperatorSignReference o) {
    visitPsiElement(o);
  }

  public void visitPatternItem(@NotNull SwiftPatternItem o) {
    visitPsiElement(o);
  }

  public void visitQualifiedReferenceElement(@NotNull SwiftQualifiedReferenceElement o) {
    visitPsiElement(o);
  }

  public void visitReferenceElement(@NotNull SwiftReferenceElement o) {
    visitPsiElement(o);
  }

  public void visitStatementOwner(@NotNull SwiftStatementOwner o) {
    visitPsiElement(o);
  }

  public void visitTypeListContainer(@NotNull SwiftTypeListContainer o) {
    visitPsiElement(o);
  }

  public void visitTypeReferenceHolder(@NotNull SwiftTypeReferenceHolder o) {
    visitPsiElement(o);
  }

  public void visitTypedElement(@NotNull SwiftTypedElement o) {
    visitPsiElement(o);
  }

  /**
   * Receives parameters, closure and inlined parameters, and the implicit set, did-set and
   * will-set parameters.
   */
  public void visitVariable(@NotNull SwiftVariable o) {
    visitPsiElement(o);
  }

  public void visitVariablesOwner(@NotNull SwiftVariablesOwner o) {
    visitPsiElement(o);
  }

  /**
   * Common end point for every non-comment kind, then hands off to the inherited visitElement.
   * Overriding this catches each kind above except the comments, which take visitPsiComment
   * instead.
   */
  public void visitPsiElement(@NotNull SwiftPsiElement o) {
    visitElement(o);
  }
}
