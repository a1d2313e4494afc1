/*
 * Defines one shared type object for each kind of Swift tree node and token, and maps a parsed
 * node to the PSI wrapper class for its type. Each constant is a single object built when the
 * interface is first initialized. The 249 node types are SwiftElementType objects, except three
 * that come from SwiftLazyElementTypeFactory.getType; the 123 token types are SwiftTokenType
 * objects. Factory.createElement reads a node's type and walks one if-else chain that compares it
 * by reference against the node-type constants, returning a new GenImpl object that wraps the same
 * node. A type with no branch, including every token type, ends in an AssertionError, so nodes
 * must carry these exact field objects.
 */
package com.jetbrains.swift;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.lang.parser.SwiftElementType;
import com.jetbrains.swift.lang.parser.SwiftLazyElementTypeFactory;
import com.jetbrains.swift.parser.SwiftTokenType;
import com.jetbrains.swift.psi.impl.SwiftActorDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAnyTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAnyTypeExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftArgumentLabelGenImpl;
import com.jetbrains.swift.psi.impl.SwiftArgumentListItemGenImpl;
import com.jetbrains.swift.psi.impl.SwiftArgumentNameGenImpl;
import com.jetbrains.swift.psi.impl.SwiftArrayDictionaryExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftArrayDictionaryTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAsOperatorGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAsPatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAsSignGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAssignmentClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAssociatedTypeDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAssociativityClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAsyncThrowsClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAttributeArgumentClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAttributeArgumentGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAttributeArgumentLabelGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAttributeArgumentValueGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAttributeGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAttributeInitializerGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAttributeQualifierGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAttributesGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAvailabilityArgumentClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAvailabilityArgumentGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAvailabilityConditionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAwaitExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPackExpansionExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftBareSlashRegexGenImpl;
import com.jetbrains.swift.psi.impl.SwiftBinaryOperatorGenImpl;
import com.jetbrains.swift.psi.impl.SwiftBlockCommentGenImpl;
import com.jetbrains.swift.psi.impl.SwiftBracketArgumentListGenImpl;
import com.jetbrains.swift.psi.impl.SwiftBreakStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCallExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCaptureExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCaptureIdentifierGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCaptureListGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCaptureVariableGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCaseConditionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCaseItemGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCaseLabelGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCatchClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCatchItemGenImpl;
import com.jetbrains.swift.psi.impl.SwiftClassDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftClosureExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftClosureParameterClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftClosureParameterGenImpl;
import com.jetbrains.swift.psi.impl.SwiftClosureSignatureGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCodeBlockGenImpl;
import com.jetbrains.swift.psi.impl.SwiftColonOperatorGenImpl;
import com.jetbrains.swift.psi.impl.SwiftColonSignGenImpl;
import com.jetbrains.swift.psi.impl.SwiftColorLiteralExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCommentTagGenImpl;
import com.jetbrains.swift.psi.impl.SwiftComplexOperatorExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftConditionClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftConditionallyNotCompiledCodeGenImpl;
import com.jetbrains.swift.psi.impl.SwiftConformanceRequirementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftContinueStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCustomAttributeGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDeclarationSpecifierGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDeclarationSpecifierParameterGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDefaultLabelGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDeferStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDeinitializerDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDiagnosticDirectiveStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDictionaryItemGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDidSetClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDirectiveBooleanGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDirectiveCallGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDirectiveCanImportGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDirectiveConjunctionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDirectiveDisjunctionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDirectiveFlagGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDirectiveLangVersionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDirectiveNegationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDirectiveParenthesizedConditionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDoCatchStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDoccSymbolIdentifierCallSignatureGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDoccSymbolIdentifierGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDoccSymbolReferenceElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDoccSymbolReferenceLinkGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDsohandleLiteralExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftEllipsisGenImpl;
import com.jetbrains.swift.psi.impl.SwiftEllipsisTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftElseClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftElseDirectiveGenImpl;
import com.jetbrains.swift.psi.impl.SwiftElseIfDirectiveGenImpl;
import com.jetbrains.swift.psi.impl.SwiftEmptyExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftEmptyNameGenImpl;
import com.jetbrains.swift.psi.impl.SwiftEmptyPatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftEmptyTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftEnumCaseClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftEnumCasePatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftEnumDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftEolCommentGenImpl;
import com.jetbrains.swift.psi.impl.SwiftExpressionConditionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftExpressionPatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftExtensionDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftFallthroughStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftFileLiteralExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftForInStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftForcedValueExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftFunctionDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftFunctionResultGenImpl;
import com.jetbrains.swift.psi.impl.SwiftFunctionTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftFunctionTypeExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftGenericArgumentClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftGenericParameterClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftGenericParameterGenImpl;
import com.jetbrains.swift.psi.impl.SwiftGetterClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftGuardStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftIdentifierPatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftIfDirectiveGenImpl;
import com.jetbrains.swift.psi.impl.SwiftIfStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImageLiteralExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImplicitForcedValueExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImplicitGetterClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImplicitMemberExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImplicitOptionalChainingExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImplicitParameterDidSetGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImplicitParameterSetGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImplicitParameterWillSetGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImplicitSelfExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImplicitSubscriptExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImplicitlyUnwrappedOptionalTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImportDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImportKindGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImportPathGenImpl;
import com.jetbrains.swift.psi.impl.SwiftInitializerDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftInitializerGenImpl;
import com.jetbrains.swift.psi.impl.SwiftInlinedClosureParameterClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftInlinedParameterGenImpl;
import com.jetbrains.swift.psi.impl.SwiftInoutExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftInoutIsolatedTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftInstanceSelfExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftInterpolationExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftIsOperatorGenImpl;
import com.jetbrains.swift.psi.impl.SwiftIsPatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftIsSignGenImpl;
import com.jetbrains.swift.psi.impl.SwiftKeyPathExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftKeyPathStringExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftLabelReferenceGenImpl;
import com.jetbrains.swift.psi.impl.SwiftLabeledStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftLangVersionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftLazyCodeBlockGenImpl;
import com.jetbrains.swift.psi.impl.SwiftLineControlStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftLiteralExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftMetaTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftModifierBlockGenImpl;
import com.jetbrains.swift.psi.impl.SwiftMultilineParameterItemGenImpl;
import com.jetbrains.swift.psi.impl.SwiftMultilineParametersTagGenImpl;
import com.jetbrains.swift.psi.impl.SwiftMultilineRegexGenImpl;
import com.jetbrains.swift.psi.impl.SwiftNestedPostfixIfConfigExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOperatorDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOperatorKindGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOperatorReferenceExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOperatorSignGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOptionalBindingShorthandIdentifierGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOptionalBindingShorthandInstanceSelfExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOptionalBindingVariableGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOptionalChainingExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOptionalPatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOptionalTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftParameterClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftParameterGenImpl;
import com.jetbrains.swift.psi.impl.SwiftParenthesizedArgumentListGenImpl;
import com.jetbrains.swift.psi.impl.SwiftParenthesizedExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPatternInitializerGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPlaceholderTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPlatformNameGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPlatformVersionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPostfixExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPostfixIfConfigElseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPostfixIfConfigElseIfGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPrecedenceClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPrecedenceGroupAssignmentGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPrecedenceGroupAssociativityGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPrecedenceGroupAttributeGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPrecedenceGroupDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPrecedenceGroupNameGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPrecedenceGroupRelationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPrefixExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPrimaryAssociatedTypeGenImpl;
import com.jetbrains.swift.psi.impl.SwiftProtocolCompositionTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftProtocolDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftQualifiedSelfExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftQuestionOperatorGenImpl;
import com.jetbrains.swift.psi.impl.SwiftQuestionSignGenImpl;
import com.jetbrains.swift.psi.impl.SwiftRawEnumCaseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftReferenceExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftReferenceTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftRepeatWhileStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftRequirementClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftReturnStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftRootPostfixIfConfigExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSameTypeRequirementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSelectorExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSetterClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSingleLineEscapedRegexGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSingleLineParameterGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSomeTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftStringGenImpl;
import com.jetbrains.swift.psi.impl.SwiftStructDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSubscriptDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSubscriptExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSuperExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSwitchCaseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSwitchStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftTaggedEnumCaseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftThrowStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftTrailingClosureArgumentGenImpl;
import com.jetbrains.swift.psi.impl.SwiftTryExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftTryOperatorGenImpl;
import com.jetbrains.swift.psi.impl.SwiftTuplePatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftTuplePatternItemGenImpl;
import com.jetbrains.swift.psi.impl.SwiftTuplePatternItemNameGenImpl;
import com.jetbrains.swift.psi.impl.SwiftTupleTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftTupleTypeItemGenImpl;
import com.jetbrains.swift.psi.impl.SwiftTypeAliasDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftTypeAnnotatedPatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftTypeAnnotationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftTypeAssignmentGenImpl;
import com.jetbrains.swift.psi.impl.SwiftTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftTypeFragmentGenImpl;
import com.jetbrains.swift.psi.impl.SwiftTypeInheritanceClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftTypeSelfExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftUnclosedRegexGenImpl;
import com.jetbrains.swift.psi.impl.SwiftUnknownDirectiveExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftValueBindingPatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftVariableDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftWhereClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftWhileStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftWildcardExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftWildcardPatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftWillSetClauseGenImpl;

/**
 * Interface fields are implicitly public, static and final, so each constant below is built once,
 * when the interface is initialized, and every use of a name such as SwiftParserTypes.IF_STATEMENT
 * yields that same object. None of the initializers is a compile-time constant. The first read of
 * any field therefore runs initialization, which evaluates all 372 initializers in the order they
 * are declared. Every field has the static type IElementType, so the compiler cannot tell a node
 * type from a token type when one is passed where the other belongs.
 */
public interface SwiftParserTypes {

    /**
     * ACTOR_DECLARATION is the first constant and also the first test in createElement, so a node
     * of this type is matched by a single comparison. Types are told apart only by object
     * identity. Two SwiftElementType objects built from the same string would still be different
     * types to the factory.
     */
    IElementType ACTOR_DECLARATION = new SwiftElementType("ACTOR_DECLARATION");

    /**
     * ANY_TYPE_ELEMENT and ANY_TYPE_EXPRESSION are distinct objects and map to different wrappers,
     * SwiftAnyTypeElementGenImpl and SwiftAnyTypeExpressionGenImpl. The ANY token further down is
     * a third, separate object. A node carrying ANY matches neither branch and reaches the
     * AssertionError.
     */
    IElementType ANY_TYPE_ELEMENT = new SwiftElementType("ANY_TYPE_ELEMENT");

    IElementType ANY_TYPE_EXPRESSION = new SwiftElementType("ANY_TYPE_EXPRESSION");

    /**
     * ARGUMENT_LABEL, ARGUMENT_LIST_ITEM and ARGUMENT_NAME each select their own wrapper class.
     * ATTRIBUTE_ARGUMENT_LABEL is yet another object, so a node tagged with it never receives
     * SwiftArgumentLabelGenImpl, even though the names share a suffix.
     */
    IElementType ARGUMENT_LABEL = new SwiftElementType("ARGUMENT_LABEL");

    IElementType ARGUMENT_LIST_ITEM = new SwiftElementType("ARGUMENT_LIST_ITEM");

    IElementType ARGUMENT_NAME = new SwiftElementType("ARGUMENT_NAME");

    /**
     * Names ending in _EXPRESSION and _TYPE_ELEMENT form two separate families;
     * ARRAY_DICTIONARY_EXPRESSION and ARRAY_DICTIONARY_TYPE_ELEMENT are an example. Swapping the
     * constant a parser sets on a node for its sibling compiles without complaint. The node then
     * silently gets the other wrapper class.
     */
    IElementType ARRAY_DICTIONARY_EXPRESSION = new SwiftElementType("ARRAY_DICTIONARY_EXPRESSION");

    IElementType ARRAY_DICTIONARY_TYPE_ELEMENT = new SwiftElementType("ARRAY_DICTIONARY_TYPE_ELEMENT");

    IElementType ASSIGNMENT_CLAUSE = new SwiftElementType("ASSIGNMENT_CLAUSE");

    IElementType ASSOCIATED_TYPE_DECLARATION = new SwiftElementType("ASSOCIATED_TYPE_DECLARATION");

    IElementType ASSOCIATIVITY_CLAUSE = new SwiftElementType("ASSOCIATIVITY_CLAUSE");

    /**
     * Neighbouring names here are ordered by ASCII code, in which '_' (95) sorts after every
     * capital letter. ASYNC_THROWS_CLAUSE therefore comes before AS_OPERATOR, because 'Y' (89) is
     * less than '_'. createElement's choice of wrapper for these constants does not depend on this
     * order; the order only helps a reader find a name.
     */
    IElementType ASYNC_THROWS_CLAUSE = new SwiftElementType("ASYNC_THROWS_CLAUSE");

    IElementType AS_OPERATOR = new SwiftElementType("AS_OPERATOR");

    IElementType AS_PATTERN = new SwiftElementType("AS_PATTERN");

    IElementType AS_SIGN = new SwiftElementType("AS_SIGN");

    /**
     * ATTRIBUTE, ATTRIBUTES and ATTRIBUTE_ARGUMENT appear in that order because 'S' (83) sorts
     * before '_' (95). ATTRIBUTE and ATTRIBUTES differ by one letter but map to
     * SwiftAttributeGenImpl and SwiftAttributesGenImpl. A node tagged with the wrong one is
     * wrapped in the other class rather than rejected.
     */
    IElementType ATTRIBUTE = new SwiftElementType("ATTRIBUTE");

    IElementType ATTRIBUTES = new SwiftElementType("ATTRIBUTES");

    IElementType ATTRIBUTE_ARGUMENT = new SwiftElementType("ATTRIBUTE_ARGUMENT");

    IElementType ATTRIBUTE_ARGUMENT_CLAUSE = new SwiftElementType("ATTRIBUTE_ARGUMENT_CLAUSE");

    IElementType ATTRIBUTE_ARGUMENT_LABEL = new SwiftElementType("ATTRIBUTE_ARGUMENT_LABEL");

    IElementType ATTRIBUTE_ARGUMENT_VALUE = new SwiftElementType("ATTRIBUTE_ARGUMENT_VALUE");

    IElementType ATTRIBUTE_INITIALIZER = new SwiftElementType("ATTRIBUTE_INITIALIZER");

    IElementType ATTRIBUTE_QUALIFIER = new SwiftElementType("ATTRIBUTE_QUALIFIER");

    /**
     * AVAILABILITY_ARGUMENT, AVAILABILITY_ARGUMENT_CLAUSE and AVAILABILITY_CONDITION each have
     * their own branch in createElement. The clause type and the single-argument type are separate
     * objects, so an item and the clause that contains it get different wrapper classes.
     */
    IElementType AVAILABILITY_ARGUMENT = new SwiftElementType("AVAILABILITY_ARGUMENT");

    IElementType AVAILABILITY_ARGUMENT_CLAUSE = new SwiftElementType("AVAILABILITY_ARGUMENT_CLAUSE");

    IElementType AVAILABILITY_CONDITION = new SwiftElementType("AVAILABILITY_CONDITION");

    IElementType AWAIT_EXPRESSION = new SwiftElementType("AWAIT_EXPRESSION");

    /**
     * BARE_SLASH_REGEX, MULTILINE_REGEX, SINGLE_LINE_ESCAPED_REGEX and UNCLOSED_REGEX each have a
     * branch and a wrapper class. The tokens BARE_SLASH_REGEX_BEGIN and BARE_SLASH_REGEX_END are
     * separate SwiftTokenType objects that createElement never tests.
     */
    IElementType BARE_SLASH_REGEX = new SwiftElementType("BARE_SLASH_REGEX");

    IElementType BINARY_OPERATOR = new SwiftElementType("BINARY_OPERATOR");

    /**
     * BLOCK_COMMENT is obtained from SwiftLazyElementTypeFactory.getType instead of being
     * constructed here, as are EOL_COMMENT and LAZY_CODE_BLOCK. createElement still tests it with
     * ==. Only the object stored in this field leads to SwiftBlockCommentGenImpl, so code that
     * creates such nodes must use this field, or a getType call that returns this same object.
     */
    IElementType BLOCK_COMMENT = SwiftLazyElementTypeFactory.getType("BLOCK_COMMENT");

    IElementType BRACKET_ARGUMENT_LIST = new SwiftElementType("BRACKET_ARGUMENT_LIST");

    /**
     * BRANCH_STATEMENT is one of fourteen node types that have no branch in createElement. The
     * others are BREAK_OUT_STATEMENT, COMMENT, CONDITION, CONTROL_TRANSFER_STATEMENT,
     * DIRECTIVE_CONDITION, ENUM_CASE, EXPRESSION, LOOP_STATEMENT, PATTERN,
     * REGEX_LITERAL_EXPRESSION, REQUIREMENT, STATEMENT and SWITCH_LABEL. A node carrying any of
     * them must not be handed to the factory, because all 235 comparisons fail and the
     * AssertionError follows.
     */
    IElementType BRANCH_STATEMENT = new SwiftElementType("BRANCH_STATEMENT");

    /**
     * Only BREAK_STATEMENT is mapped to a wrapper (SwiftBreakStatementGenImpl).
     * BREAK_OUT_STATEMENT is a distinct object with no branch, and the BREAK keyword token
     * declared among the tokens is a third object.
     */
    IElementType BREAK_OUT_STATEMENT = new SwiftElementType("BREAK_OUT_STATEMENT");

    IElementType BREAK_STATEMENT = new SwiftElementType("BREAK_STATEMENT");

    /**
     * CALL_EXPRESSION is the 34th test in createElement, so a call node costs 34 reference
     * comparisons before its SwiftCallExpressionGenImpl is built.
     */
    IElementType CALL_EXPRESSION = new SwiftElementType("CALL_EXPRESSION");

    IElementType CAPTURE_EXPRESSION = new SwiftElementType("CAPTURE_EXPRESSION");

    IElementType CAPTURE_IDENTIFIER = new SwiftElementType("CAPTURE_IDENTIFIER");

    IElementType CAPTURE_LIST = new SwiftElementType("CAPTURE_LIST");

    IElementType CAPTURE_VARIABLE = new SwiftElementType("CAPTURE_VARIABLE");

    /**
     * CASE_CONDITION, CASE_ITEM and CASE_LABEL are node types with their own wrappers. The CASE
     * keyword token, built from the text "case", is unrelated to all three, and a node carrying it
     * falls through the whole chain.
     */
    IElementType CASE_CONDITION = new SwiftElementType("CASE_CONDITION");

    IElementType CASE_ITEM = new SwiftElementType("CASE_ITEM");

    IElementType CASE_LABEL = new SwiftElementType("CASE_LABEL");

    IElementType CATCH_CLAUSE = new SwiftElementType("CATCH_CLAUSE");

    IElementType CATCH_ITEM = new SwiftElementType("CATCH_ITEM");

    /**
     * CLASS_DECLARATION is separate from the CLASS token, which is built from "class". Only the
     * node type has a factory branch.
     */
    IElementType CLASS_DECLARATION = new SwiftElementType("CLASS_DECLARATION");

    IElementType CLOSURE_EXPRESSION = new SwiftElementType("CLOSURE_EXPRESSION");

    IElementType CLOSURE_PARAMETER = new SwiftElementType("CLOSURE_PARAMETER");

    IElementType CLOSURE_PARAMETER_CLAUSE = new SwiftElementType("CLOSURE_PARAMETER_CLAUSE");

    IElementType CLOSURE_SIGNATURE = new SwiftElementType("CLOSURE_SIGNATURE");

    /**
     * CODE_BLOCK is built with new SwiftElementType, while LAZY_CODE_BLOCK comes from
     * SwiftLazyElementTypeFactory. They map to SwiftCodeBlockGenImpl and
     * SwiftLazyCodeBlockGenImpl. A node tagged with one never receives the other's wrapper.
     */
    IElementType CODE_BLOCK = new SwiftElementType("CODE_BLOCK");

    /**
     * COLON_OPERATOR and COLON_SIGN are distinct node types with separate wrapper classes, and the
     * COLON token is a third object. The same three-way split appears for AS (AS_OPERATOR,
     * AS_SIGN, AS), IS (IS_OPERATOR, IS_SIGN, IS) and the question mark (QUESTION_OPERATOR,
     * QUESTION_SIGN, QUESTION_MARK).
     */
    IElementType COLON_OPERATOR = new SwiftElementType("COLON_OPERATOR");

    IElementType COLON_SIGN = new SwiftElementType("COLON_SIGN");

    IElementType COLOR_LITERAL_EXPRESSION = new SwiftElementType("COLOR_LITERAL_EXPRESSION");

    /**
     * COMMENT has no factory branch. COMMENT_TAG, BLOCK_COMMENT and EOL_COMMENT each have one.
     * Tagging a node with the plain COMMENT type leads to the AssertionError if that node reaches
     * createElement.
     */
    IElementType COMMENT = new SwiftElementType("COMMENT");

    IElementType COMMENT_TAG = new SwiftElementType("COMMENT_TAG");

    IElementType COMPLEX_OPERATOR_EXPRESSION = new SwiftElementType("COMPLEX_OPERATOR_EXPRESSION");

    /**
     * CONDITION itself has no factory branch. The more specific AVAILABILITY_CONDITION,
     * CASE_CONDITION, EXPRESSION_CONDITION and DIRECTIVE_PARENTHESIZED_CONDITION, and
     * CONDITION_CLAUSE, all do.
     */
    IElementType CONDITION = new SwiftElementType("CONDITION");

    /**
     * CONDITIONALLY_NOT_COMPILED_CODE comes before CONDITION_CLAUSE, both here and in the factory
     * chain. After the shared prefix CONDITION, 'A' (65) is compared with '_' (95), and the lower
     * code comes first.
     */
    IElementType CONDITIONALLY_NOT_COMPILED_CODE = new SwiftElementType("CONDITIONALLY_NOT_COMPILED_CODE");

    IElementType CONDITION_CLAUSE = new SwiftElementType("CONDITION_CLAUSE");

    IElementType CONFORMANCE_REQUIREMENT = new SwiftElementType("CONFORMANCE_REQUIREMENT");

    IElementType CONTINUE_STATEMENT = new SwiftElementType("CONTINUE_STATEMENT");

    IElementType CONTROL_TRANSFER_STATEMENT = new SwiftElementType("CONTROL_TRANSFER_STATEMENT");

    IElementType CUSTOM_ATTRIBUTE = new SwiftElementType("CUSTOM_ATTRIBUTE");

    IElementType DECLARATION_SPECIFIER = new SwiftElementType("DECLARATION_SPECIFIER");

    IElementType DECLARATION_SPECIFIER_PARAMETER = new SwiftElementType("DECLARATION_SPECIFIER_PARAMETER");

    IElementType DEFAULT_LABEL = new SwiftElementType("DEFAULT_LABEL");

    IElementType DEFER_STATEMENT = new SwiftElementType("DEFER_STATEMENT");

    IElementType DEINITIALIZER_DECLARATION = new SwiftElementType("DEINITIALIZER_DECLARATION");

    IElementType DIAGNOSTIC_DIRECTIVE_STATEMENT = new SwiftElementType("DIAGNOSTIC_DIRECTIVE_STATEMENT");

    IElementType DICTIONARY_ITEM = new SwiftElementType("DICTIONARY_ITEM");

    IElementType DID_SET_CLAUSE = new SwiftElementType("DID_SET_CLAUSE");

    /**
     * The DIRECTIVE_ family holds ten node types. Nine of them map to wrappers;
     * DIRECTIVE_CONDITION is the one without a branch.
     */
    IElementType DIRECTIVE_BOOLEAN = new SwiftElementType("DIRECTIVE_BOOLEAN");

    IElementType DIRECTIVE_CALL = new SwiftElementType("DIRECTIVE_CALL");

    IElementType DIRECTIVE_CAN_IMPORT = new SwiftElementType("DIRECTIVE_CAN_IMPORT");

    IElementType DIRECTIVE_CONDITION = new SwiftElementType("DIRECTIVE_CONDITION");

    IElementType DIRECTIVE_CONJUNCTION = new SwiftElementType("DIRECTIVE_CONJUNCTION");

    IElementType DIRECTIVE_DISJUNCTION = new SwiftElementType("DIRECTIVE_DISJUNCTION");

    IElementType DIRECTIVE_FLAG = new SwiftElementType("DIRECTIVE_FLAG");

    /**
     * DIRECTIVE_LANG_VERSION and LANG_VERSION are separate objects with separate wrappers,
     * SwiftDirectiveLangVersionGenImpl and SwiftLangVersionGenImpl.
     */
    IElementType DIRECTIVE_LANG_VERSION = new SwiftElementType("DIRECTIVE_LANG_VERSION");

    IElementType DIRECTIVE_NEGATION = new SwiftElementType("DIRECTIVE_NEGATION");

    IElementType DIRECTIVE_PARENTHESIZED_CONDITION = new SwiftElementType("DIRECTIVE_PARENTHESIZED_CONDITION");

    /**
     * The four DOCC_ node types each have their own wrapper class. They are unrelated to the eight
     * COMMENT_DOCC_REFERENCE_ token constants, which createElement never tests.
     */
    IElementType DOCC_SYMBOL_IDENTIFIER = new SwiftElementType("DOCC_SYMBOL_IDENTIFIER");

    IElementType DOCC_SYMBOL_IDENTIFIER_CALL_SIGNATURE = new SwiftElementType("DOCC_SYMBOL_IDENTIFIER_CALL_SIGNATURE");

    IElementType DOCC_SYMBOL_REFERENCE_ELEMENT = new SwiftElementType("DOCC_SYMBOL_REFERENCE_ELEMENT");

    IElementType DOCC_SYMBOL_REFERENCE_LINK = new SwiftElementType("DOCC_SYMBOL_REFERENCE_LINK");

    /**
     * DO_CATCH_STATEMENT follows the DOCC_ names because, after "DO", 'C' (67) sorts before '_'
     * (95). Its wrapper is named SwiftDoCatchStatementGenImpl.
     */
    IElementType DO_CATCH_STATEMENT = new SwiftElementType("DO_CATCH_STATEMENT");

    IElementType DSOHANDLE_LITERAL_EXPRESSION = new SwiftElementType("DSOHANDLE_LITERAL_EXPRESSION");

    /**
     * ELLIPSIS and ELLIPSIS_TYPE_ELEMENT are distinct types mapped to SwiftEllipsisGenImpl and
     * SwiftEllipsisTypeElementGenImpl.
     */
    IElementType ELLIPSIS = new SwiftElementType("ELLIPSIS");

    IElementType ELLIPSIS_TYPE_ELEMENT = new SwiftElementType("ELLIPSIS_TYPE_ELEMENT");

    IElementType ELSE_CLAUSE = new SwiftElementType("ELSE_CLAUSE");

    /**
     * ELSE_DIRECTIVE and ELSE_IF_DIRECTIVE are node types with wrappers. The COND_ELSE and
     * COND_ELSE_IF tokens built from "#else" and "#elseif" are separate objects. ELSE_CLAUSE,
     * POSTFIX_IF_CONFIG_ELSE and POSTFIX_IF_CONFIG_ELSE_IF are further distinct types with their
     * own wrappers.
     */
    IElementType ELSE_DIRECTIVE = new SwiftElementType("ELSE_DIRECTIVE");

    IElementType ELSE_IF_DIRECTIVE = new SwiftElementType("ELSE_IF_DIRECTIVE");

    /**
     * EMPTY_EXPRESSION, EMPTY_NAME, EMPTY_PATTERN and EMPTY_TYPE_ELEMENT are four separate
     * objects. Each maps to its own wrapper class, so a node's empty-kind type decides which of
     * the four classes wraps it.
     */
    IElementType EMPTY_EXPRESSION = new SwiftElementType("EMPTY_EXPRESSION");

    IElementType EMPTY_NAME = new SwiftElementType("EMPTY_NAME");

    IElementType EMPTY_PATTERN = new SwiftElementType("EMPTY_PATTERN");

    IElementType EMPTY_TYPE_ELEMENT = new SwiftElementType("EMPTY_TYPE_ELEMENT");

    /**
     * ENUM_CASE has no factory branch. ENUM_CASE_CLAUSE, ENUM_CASE_PATTERN, RAW_ENUM_CASE and
     * TAGGED_ENUM_CASE are the enum-case types that createElement does map.
     */
    IElementType ENUM_CASE = new SwiftElementType("ENUM_CASE");

    IElementType ENUM_CASE_CLAUSE = new SwiftElementType("ENUM_CASE_CLAUSE");

    IElementType ENUM_CASE_PATTERN = new SwiftElementType("ENUM_CASE_PATTERN");

    IElementType ENUM_DECLARATION = new SwiftElementType("ENUM_DECLARATION");

    /**
     * EOL_COMMENT is the second type taken from SwiftLazyElementTypeFactory.getType. It is matched
     * at the 95th comparison in createElement and follows the same identity rule as BLOCK_COMMENT.
     */
    IElementType EOL_COMMENT = SwiftLazyElementTypeFactory.getType("EOL_COMMENT");

    /**
     * Take a node whose type is EXPRESSION. createElement compares it against all 235 constants in
     * the chain, none is the same object, and control reaches the throw. The message is "Unknown
     * element type: " followed by the string form of this object. STATEMENT and PATTERN behave the
     * same way.
     */
    IElementType EXPRESSION = new SwiftElementType("EXPRESSION");

    IElementType EXPRESSION_CONDITION = new SwiftElementType("EXPRESSION_CONDITION");

    IElementType EXPRESSION_PATTERN = new SwiftElementType("EXPRESSION_PATTERN");

    IElementType EXTENSION_DECLARATION = new SwiftElementType("EXTENSION_DECLARATION");

    IElementType FALLTHROUGH_STATEMENT = new SwiftElementType("FALLTHROUGH_STATEMENT");

    IElementType FILE_LITERAL_EXPRESSION = new SwiftElementType("FILE_LITERAL_EXPRESSION");

    /**
     * FORCED_VALUE_EXPRESSION and IMPLICIT_FORCED_VALUE_EXPRESSION are separate types. Each has a
     * branch with its own wrapper class.
     */
    IElementType FORCED_VALUE_EXPRESSION = new SwiftElementType("FORCED_VALUE_EXPRESSION");

    IElementType FOR_IN_STATEMENT = new SwiftElementType("FOR_IN_STATEMENT");

    /**
     * FUNCTION_DECLARATION, the FUNC token built from "func" and the FUNCTION token built from
     * "FUNCTION" are three distinct objects. Only the first has a factory branch, reached at the
     * 103rd comparison.
     */
    IElementType FUNCTION_DECLARATION = new SwiftElementType("FUNCTION_DECLARATION");

    IElementType FUNCTION_RESULT = new SwiftElementType("FUNCTION_RESULT");

    IElementType FUNCTION_TYPE_ELEMENT = new SwiftElementType("FUNCTION_TYPE_ELEMENT");

    IElementType FUNCTION_TYPE_EXPRESSION = new SwiftElementType("FUNCTION_TYPE_EXPRESSION");

    IElementType GENERIC_ARGUMENT_CLAUSE = new SwiftElementType("GENERIC_ARGUMENT_CLAUSE");

    IElementType GENERIC_PARAMETER = new SwiftElementType("GENERIC_PARAMETER");

    IElementType GENERIC_PARAMETER_CLAUSE = new SwiftElementType("GENERIC_PARAMETER_CLAUSE");

    /**
     * GETTER_CLAUSE, IMPLICIT_GETTER_CLAUSE and SETTER_CLAUSE each map to a separate wrapper
     * class.
     */
    IElementType GETTER_CLAUSE = new SwiftElementType("GETTER_CLAUSE");

    IElementType GUARD_STATEMENT = new SwiftElementType("GUARD_STATEMENT");

    IElementType IDENTIFIER_PATTERN = new SwiftElementType("IDENTIFIER_PATTERN");

    /**
     * IF_DIRECTIVE and IF_STATEMENT are distinct node types. The IF token ("if") and the COND_IF
     * token ("#if") are two more, unrelated objects.
     */
    IElementType IF_DIRECTIVE = new SwiftElementType("IF_DIRECTIVE");

    /**
     * IF_STATEMENT is the 114th test in the factory chain. An if node passes 113 failed reference
     * comparisons before SwiftIfStatementGenImpl is created.
     */
    IElementType IF_STATEMENT = new SwiftElementType("IF_STATEMENT");

    IElementType IMAGE_LITERAL_EXPRESSION = new SwiftElementType("IMAGE_LITERAL_EXPRESSION");

    /**
     * IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT comes before every IMPLICIT_ name because, after
     * "IMPLICIT", 'L' (76) sorts before '_' (95).
     */
    IElementType IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT = new SwiftElementType("IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT");

    IElementType IMPLICIT_FORCED_VALUE_EXPRESSION = new SwiftElementType("IMPLICIT_FORCED_VALUE_EXPRESSION");

    IElementType IMPLICIT_GETTER_CLAUSE = new SwiftElementType("IMPLICIT_GETTER_CLAUSE");

    IElementType IMPLICIT_MEMBER_EXPRESSION = new SwiftElementType("IMPLICIT_MEMBER_EXPRESSION");

    IElementType IMPLICIT_OPTIONAL_CHAINING_EXPRESSION = new SwiftElementType("IMPLICIT_OPTIONAL_CHAINING_EXPRESSION");

    /**
     * IMPLICIT_PARAMETER_DID_SET, IMPLICIT_PARAMETER_SET and IMPLICIT_PARAMETER_WILL_SET are three
     * separate types with three wrapper classes. They are distinct from DID_SET_CLAUSE and
     * WILL_SET_CLAUSE.
     */
    IElementType IMPLICIT_PARAMETER_DID_SET = new SwiftElementType("IMPLICIT_PARAMETER_DID_SET");

    IElementType IMPLICIT_PARAMETER_SET = new SwiftElementType("IMPLICIT_PARAMETER_SET");

    IElementType IMPLICIT_PARAMETER_WILL_SET = new SwiftElementType("IMPLICIT_PARAMETER_WILL_SET");

    IElementType IMPLICIT_SELF_EXPRESSION = new SwiftElementType("IMPLICIT_SELF_EXPRESSION");

    IElementType IMPLICIT_SUBSCRIPT_EXPRESSION = new SwiftElementType("IMPLICIT_SUBSCRIPT_EXPRESSION");

    IElementType IMPORT_DECLARATION = new SwiftElementType("IMPORT_DECLARATION");

    IElementType IMPORT_KIND = new SwiftElementType("IMPORT_KIND");

    IElementType IMPORT_PATH = new SwiftElementType("IMPORT_PATH");

    /**
     * INITIALIZER, INITIALIZER_DECLARATION, ATTRIBUTE_INITIALIZER and PATTERN_INITIALIZER are four
     * separate node types, each with its own wrapper. The INIT token ("init") is unrelated to
     * them.
     */
    IElementType INITIALIZER = new SwiftElementType("INITIALIZER");

    IElementType INITIALIZER_DECLARATION = new SwiftElementType("INITIALIZER_DECLARATION");

    IElementType INLINED_CLOSURE_PARAMETER_CLAUSE = new SwiftElementType("INLINED_CLOSURE_PARAMETER_CLAUSE");

    IElementType INLINED_PARAMETER = new SwiftElementType("INLINED_PARAMETER");

    IElementType INOUT_EXPRESSION = new SwiftElementType("INOUT_EXPRESSION");

    IElementType INOUT_ISOLATED_TYPE_ELEMENT = new SwiftElementType("INOUT_ISOLATED_TYPE_ELEMENT");

    IElementType INSTANCE_SELF_EXPRESSION = new SwiftElementType("INSTANCE_SELF_EXPRESSION");

    IElementType INTERPOLATION_EXPRESSION = new SwiftElementType("INTERPOLATION_EXPRESSION");

    IElementType IS_OPERATOR = new SwiftElementType("IS_OPERATOR");

    IElementType IS_PATTERN = new SwiftElementType("IS_PATTERN");

    IElementType IS_SIGN = new SwiftElementType("IS_SIGN");

    IElementType KEY_PATH_EXPRESSION = new SwiftElementType("KEY_PATH_EXPRESSION");

    IElementType KEY_PATH_STRING_EXPRESSION = new SwiftElementType("KEY_PATH_STRING_EXPRESSION");

    /**
     * LABELED_STATEMENT comes before LABEL_REFERENCE because, after "LABEL", 'E' (69) sorts before
     * '_' (95). The two map to different wrapper classes.
     */
    IElementType LABELED_STATEMENT = new SwiftElementType("LABELED_STATEMENT");

    IElementType LABEL_REFERENCE = new SwiftElementType("LABEL_REFERENCE");

    IElementType LANG_VERSION = new SwiftElementType("LANG_VERSION");

    /**
     * LAZY_CODE_BLOCK is the third type obtained from SwiftLazyElementTypeFactory.getType. It is
     * matched at the 145th comparison, so the object stored in this field is the only one that
     * leads to SwiftLazyCodeBlockGenImpl.
     */
    IElementType LAZY_CODE_BLOCK = SwiftLazyElementTypeFactory.getType("LAZY_CODE_BLOCK");

    IElementType LINE_CONTROL_STATEMENT = new SwiftElementType("LINE_CONTROL_STATEMENT");

    IElementType LITERAL_EXPRESSION = new SwiftElementType("LITERAL_EXPRESSION");

    /**
     * LOOP_STATEMENT has no factory branch. FOR_IN_STATEMENT, WHILE_STATEMENT and
     * REPEAT_WHILE_STATEMENT each have one.
     */
    IElementType LOOP_STATEMENT = new SwiftElementType("LOOP_STATEMENT");

    IElementType META_TYPE_ELEMENT = new SwiftElementType("META_TYPE_ELEMENT");

    IElementType MODIFIER_BLOCK = new SwiftElementType("MODIFIER_BLOCK");

    /**
     * MULTILINE_PARAMETERS_TAG comes before MULTILINE_PARAMETER_ITEM because 'S' (83) sorts before
     * '_' (95). The chain in createElement keeps the same order.
     */
    IElementType MULTILINE_PARAMETERS_TAG = new SwiftElementType("MULTILINE_PARAMETERS_TAG");

    IElementType MULTILINE_PARAMETER_ITEM = new SwiftElementType("MULTILINE_PARAMETER_ITEM");

    IElementType MULTILINE_REGEX = new SwiftElementType("MULTILINE_REGEX");

    /**
     * NESTED_POSTFIX_IF_CONFIG_EXPRESSION and ROOT_POSTFIX_IF_CONFIG_EXPRESSION are distinct types
     * with separate wrappers. They are separate again from POSTFIX_IF_CONFIG_ELSE and
     * POSTFIX_IF_CONFIG_ELSE_IF.
     */
    IElementType NESTED_POSTFIX_IF_CONFIG_EXPRESSION = new SwiftElementType("NESTED_POSTFIX_IF_CONFIG_EXPRESSION");

    IElementType OPERATOR_DECLARATION = new SwiftElementType("OPERATOR_DECLARATION");

    IElementType OPERATOR_KIND = new SwiftElementType("OPERATOR_KIND");

    IElementType OPERATOR_REFERENCE_EXPRESSION = new SwiftElementType("OPERATOR_REFERENCE_EXPRESSION");

    IElementType OPERATOR_SIGN = new SwiftElementType("OPERATOR_SIGN");

    /**
     * OPTIONAL_BINDING_SHORTHAND_IDENTIFIER, OPTIONAL_BINDING_SHORTHAND_INSTANCE_SELF_EXPRESSION
     * and OPTIONAL_BINDING_VARIABLE each map to their own wrapper class.
     */
    IElementType OPTIONAL_BINDING_SHORTHAND_IDENTIFIER = new SwiftElementType("OPTIONAL_BINDING_SHORTHAND_IDENTIFIER");

    IElementType OPTIONAL_BINDING_SHORTHAND_INSTANCE_SELF_EXPRESSION = new SwiftElementType("OPTIONAL_BINDING_SHORTHAND_INSTANCE_SELF_EXPRESSION");

    IElementType OPTIONAL_BINDING_VARIABLE = new SwiftElementType("OPTIONAL_BINDING_VARIABLE");

    IElementType OPTIONAL_CHAINING_EXPRESSION = new SwiftElementType("OPTIONAL_CHAINING_EXPRESSION");

    IElementType OPTIONAL_PATTERN = new SwiftElementType("OPTIONAL_PATTERN");

    IElementType OPTIONAL_TYPE_ELEMENT = new SwiftElementType("OPTIONAL_TYPE_ELEMENT");

    IElementType PARAMETER = new SwiftElementType("PARAMETER");

    IElementType PARAMETER_CLAUSE = new SwiftElementType("PARAMETER_CLAUSE");

    IElementType PARENTHESIZED_ARGUMENT_LIST = new SwiftElementType("PARENTHESIZED_ARGUMENT_LIST");

    /**
     * PACK_EXPANSION_EXPRESSION sits between PARENTHESIZED_ARGUMENT_LIST and
     * PARENTHESIZED_EXPRESSION here. In createElement it is tested 28th, right after
     * AWAIT_EXPRESSION. The different positions do not change the result, because each test
     * compares against a distinct object.
     */
    IElementType PACK_EXPANSION_EXPRESSION = new SwiftElementType("PACK_EXPANSION_EXPRESSION");

    IElementType PARENTHESIZED_EXPRESSION = new SwiftElementType("PARENTHESIZED_EXPRESSION");

    /**
     * PATTERN has no factory branch. Specific pattern types such as AS_PATTERN,
     * IDENTIFIER_PATTERN, TUPLE_PATTERN and WILDCARD_PATTERN do.
     */
    IElementType PATTERN = new SwiftElementType("PATTERN");

    IElementType PATTERN_INITIALIZER = new SwiftElementType("PATTERN_INITIALIZER");

    IElementType PLACEHOLDER_TYPE_ELEMENT = new SwiftElementType("PLACEHOLDER_TYPE_ELEMENT");

    IElementType PLATFORM_NAME = new SwiftElementType("PLATFORM_NAME");

    IElementType PLATFORM_VERSION = new SwiftElementType("PLATFORM_VERSION");

    IElementType POSTFIX_EXPRESSION = new SwiftElementType("POSTFIX_EXPRESSION");

    IElementType POSTFIX_IF_CONFIG_ELSE = new SwiftElementType("POSTFIX_IF_CONFIG_ELSE");

    IElementType POSTFIX_IF_CONFIG_ELSE_IF = new SwiftElementType("POSTFIX_IF_CONFIG_ELSE_IF");

    /**
     * PRECEDENCE_CLAUSE and the six PRECEDENCE_GROUP_ types each have their own wrapper. The
     * PRECEDENCEGROUP keyword token is a separate object that createElement never tests.
     */
    IElementType PRECEDENCE_CLAUSE = new SwiftElementType("PRECEDENCE_CLAUSE");

    IElementType PRECEDENCE_GROUP_ASSIGNMENT = new SwiftElementType("PRECEDENCE_GROUP_ASSIGNMENT");

    IElementType PRECEDENCE_GROUP_ASSOCIATIVITY = new SwiftElementType("PRECEDENCE_GROUP_ASSOCIATIVITY");

    IElementType PRECEDENCE_GROUP_ATTRIBUTE = new SwiftElementType("PRECEDENCE_GROUP_ATTRIBUTE");

    IElementType PRECEDENCE_GROUP_DECLARATION = new SwiftElementType("PRECEDENCE_GROUP_DECLARATION");

    IElementType PRECEDENCE_GROUP_NAME = new SwiftElementType("PRECEDENCE_GROUP_NAME");

    IElementType PRECEDENCE_GROUP_RELATION = new SwiftElementType("PRECEDENCE_GROUP_RELATION");

    IElementType PREFIX_EXPRESSION = new SwiftElementType("PREFIX_EXPRESSION");

    IElementType PRIMARY_ASSOCIATED_TYPE = new SwiftElementType("PRIMARY_ASSOCIATED_TYPE");

    IElementType PROTOCOL_COMPOSITION_TYPE_ELEMENT = new SwiftElementType("PROTOCOL_COMPOSITION_TYPE_ELEMENT");

    IElementType PROTOCOL_DECLARATION = new SwiftElementType("PROTOCOL_DECLARATION");

    IElementType QUALIFIED_SELF_EXPRESSION = new SwiftElementType("QUALIFIED_SELF_EXPRESSION");

    /**
     * QUESTION_OPERATOR and QUESTION_SIGN map to SwiftQuestionOperatorGenImpl and
     * SwiftQuestionSignGenImpl. The QUESTION_MARK token is distinct from both.
     */
    IElementType QUESTION_OPERATOR = new SwiftElementType("QUESTION_OPERATOR");

    IElementType QUESTION_SIGN = new SwiftElementType("QUESTION_SIGN");

    IElementType RAW_ENUM_CASE = new SwiftElementType("RAW_ENUM_CASE");

    /**
     * REFERENCE_EXPRESSION is the 190th test in createElement. A reference node pays 189 failed
     * comparisons before SwiftReferenceExpressionGenImpl is created.
     */
    IElementType REFERENCE_EXPRESSION = new SwiftElementType("REFERENCE_EXPRESSION");

    IElementType REFERENCE_TYPE_ELEMENT = new SwiftElementType("REFERENCE_TYPE_ELEMENT");

    /**
     * REGEX_LITERAL_EXPRESSION has no factory branch. Only the four regex types named
     * BARE_SLASH_REGEX, MULTILINE_REGEX, SINGLE_LINE_ESCAPED_REGEX and UNCLOSED_REGEX are mapped.
     */
    IElementType REGEX_LITERAL_EXPRESSION = new SwiftElementType("REGEX_LITERAL_EXPRESSION");

    IElementType REPEAT_WHILE_STATEMENT = new SwiftElementType("REPEAT_WHILE_STATEMENT");

    /**
     * REQUIREMENT has no factory branch. REQUIREMENT_CLAUSE, CONFORMANCE_REQUIREMENT and
     * SAME_TYPE_REQUIREMENT each map to a wrapper.
     */
    IElementType REQUIREMENT = new SwiftElementType("REQUIREMENT");

    IElementType REQUIREMENT_CLAUSE = new SwiftElementType("REQUIREMENT_CLAUSE");

    IElementType RETURN_STATEMENT = new SwiftElementType("RETURN_STATEMENT");

    IElementType ROOT_POSTFIX_IF_CONFIG_EXPRESSION = new SwiftElementType("ROOT_POSTFIX_IF_CONFIG_EXPRESSION");

    IElementType SAME_TYPE_REQUIREMENT = new SwiftElementType("SAME_TYPE_REQUIREMENT");

    IElementType SELECTOR_EXPRESSION = new SwiftElementType("SELECTOR_EXPRESSION");

    IElementType SETTER_CLAUSE = new SwiftElementType("SETTER_CLAUSE");

    IElementType SINGLE_LINE_ESCAPED_REGEX = new SwiftElementType("SINGLE_LINE_ESCAPED_REGEX");

    IElementType SINGLE_LINE_PARAMETER = new SwiftElementType("SINGLE_LINE_PARAMETER");

    IElementType SOME_TYPE_ELEMENT = new SwiftElementType("SOME_TYPE_ELEMENT");

    /**
     * STATEMENT has no factory branch. The named statement types such as BREAK_STATEMENT,
     * RETURN_STATEMENT and THROW_STATEMENT each have one.
     */
    IElementType STATEMENT = new SwiftElementType("STATEMENT");

    /**
     * STRING is matched at the 202nd comparison. The ISTRING_ and IMULTILINE_STRING_ tokens are
     * separate SwiftTokenType objects that never select SwiftStringGenImpl.
     */
    IElementType STRING = new SwiftElementType("STRING");

    IElementType STRUCT_DECLARATION = new SwiftElementType("STRUCT_DECLARATION");

    IElementType SUBSCRIPT_DECLARATION = new SwiftElementType("SUBSCRIPT_DECLARATION");

    IElementType SUBSCRIPT_EXPRESSION = new SwiftElementType("SUBSCRIPT_EXPRESSION");

    IElementType SUPER_EXPRESSION = new SwiftElementType("SUPER_EXPRESSION");

    IElementType SWITCH_CASE = new SwiftElementType("SWITCH_CASE");

    /**
     * SWITCH_LABEL has no factory branch. CASE_LABEL and DEFAULT_LABEL each have one, as do
     * SWITCH_CASE and SWITCH_STATEMENT.
     */
    IElementType SWITCH_LABEL = new SwiftElementType("SWITCH_LABEL");

    IElementType SWITCH_STATEMENT = new SwiftElementType("SWITCH_STATEMENT");

    IElementType TAGGED_ENUM_CASE = new SwiftElementType("TAGGED_ENUM_CASE");

    IElementType THROW_STATEMENT = new SwiftElementType("THROW_STATEMENT");

    IElementType TRAILING_CLOSURE_ARGUMENT = new SwiftElementType("TRAILING_CLOSURE_ARGUMENT");

    IElementType TRY_EXPRESSION = new SwiftElementType("TRY_EXPRESSION");

    IElementType TRY_OPERATOR = new SwiftElementType("TRY_OPERATOR");

    /**
     * TUPLE_PATTERN, TUPLE_PATTERN_ITEM, TUPLE_PATTERN_ITEM_NAME, TUPLE_TYPE_ELEMENT and
     * TUPLE_TYPE_ITEM are five distinct types. Each has its own wrapper, so an item node and its
     * container always get different classes.
     */
    IElementType TUPLE_PATTERN = new SwiftElementType("TUPLE_PATTERN");

    IElementType TUPLE_PATTERN_ITEM = new SwiftElementType("TUPLE_PATTERN_ITEM");

    IElementType TUPLE_PATTERN_ITEM_NAME = new SwiftElementType("TUPLE_PATTERN_ITEM_NAME");

    IElementType TUPLE_TYPE_ELEMENT = new SwiftElementType("TUPLE_TYPE_ELEMENT");

    IElementType TUPLE_TYPE_ITEM = new SwiftElementType("TUPLE_TYPE_ITEM");

    IElementType TYPE_ALIAS_DECLARATION = new SwiftElementType("TYPE_ALIAS_DECLARATION");

    IElementType TYPE_ANNOTATED_PATTERN = new SwiftElementType("TYPE_ANNOTATED_PATTERN");

    IElementType TYPE_ANNOTATION = new SwiftElementType("TYPE_ANNOTATION");

    IElementType TYPE_ASSIGNMENT = new SwiftElementType("TYPE_ASSIGNMENT");

    /**
     * TYPE_ELEMENT is a single object separate from every more specific *_TYPE_ELEMENT constant. A
     * node tagged with it receives SwiftTypeElementGenImpl rather than any of the specialised
     * wrappers.
     */
    IElementType TYPE_ELEMENT = new SwiftElementType("TYPE_ELEMENT");

    IElementType TYPE_FRAGMENT = new SwiftElementType("TYPE_FRAGMENT");

    IElementType TYPE_INHERITANCE_CLAUSE = new SwiftElementType("TYPE_INHERITANCE_CLAUSE");

    IElementType TYPE_SELF_EXPRESSION = new SwiftElementType("TYPE_SELF_EXPRESSION");

    IElementType UNCLOSED_REGEX = new SwiftElementType("UNCLOSED_REGEX");

    IElementType UNKNOWN_DIRECTIVE_EXPRESSION = new SwiftElementType("UNKNOWN_DIRECTIVE_EXPRESSION");

    IElementType VALUE_BINDING_PATTERN = new SwiftElementType("VALUE_BINDING_PATTERN");

    IElementType VARIABLE_DECLARATION = new SwiftElementType("VARIABLE_DECLARATION");

    IElementType WHERE_CLAUSE = new SwiftElementType("WHERE_CLAUSE");

    IElementType WHILE_STATEMENT = new SwiftElementType("WHILE_STATEMENT");

    IElementType WILDCARD_EXPRESSION = new SwiftElementType("WILDCARD_EXPRESSION");

    IElementType WILDCARD_PATTERN = new SwiftElementType("WILDCARD_PATTERN");

    /**
     * WILL_SET_CLAUSE is the last node type here and the last test in createElement. It is matched
     * only after 234 failed comparisons, the most any matching type costs.
     */
    IElementType WILL_SET_CLAUSE = new SwiftElementType("WILL_SET_CLAUSE");

    /**
     * The token constants start here. They are SwiftTokenType objects built from a string: the
     * spelling itself for punctuation and keywords, such as "&", or an upper-case name such as
     * "COMMENT_CONTENT". None of the 123 has a branch in createElement. Code in this file compares
     * tokens only by object identity, never by that string.
     */
    IElementType AND = new SwiftTokenType("&");

    IElementType ANY = new SwiftTokenType("Any");

    IElementType AS = new SwiftTokenType("as");

    IElementType ASSOCIATEDTYPE = new SwiftTokenType("associatedtype");

    IElementType AT = new SwiftTokenType("@");

    /**
     * In Java source "\\" is a string of one character, a single backslash. The doubled character
     * is only the language's escape.
     */
    IElementType BACKSLASH = new SwiftTokenType("\\");

    IElementType BARE_SLASH_REGEX_BEGIN = new SwiftTokenType("BARE_SLASH_REGEX_BEGIN");

    IElementType BARE_SLASH_REGEX_END = new SwiftTokenType("BARE_SLASH_REGEX_END");

    /**
     * BINARY_LITERAL and the other number tokens (DECIMAL_LITERAL, HEXADECIMAL_LITERAL,
     * OCTAL_LITERAL and both FLOATING_POINT_LITERAL_ tokens) are built from lower-case names with
     * underscores, as are OPERATOR_CHAR and OPERATOR_HEAD. This file never reads those strings.
     */
    IElementType BINARY_LITERAL = new SwiftTokenType("binary_literal");

    IElementType BLOCK_COMMENT_BEGIN = new SwiftTokenType("BLOCK_COMMENT_BEGIN");

    IElementType BLOCK_COMMENT_END = new SwiftTokenType("BLOCK_COMMENT_END");

    IElementType BREAK = new SwiftTokenType("break");

    IElementType CASE = new SwiftTokenType("case");

    IElementType CATCH = new SwiftTokenType("catch");

    IElementType CLASS = new SwiftTokenType("class");

    /**
     * CLASS_SELF is built from "Self" and INSTANCE_SELF from "self". The strings differ only in
     * case, but the tokens are separate objects, so they are never confused by identity.
     */
    IElementType CLASS_SELF = new SwiftTokenType("Self");

    IElementType COLON = new SwiftTokenType(":");

    /**
     * COLUMN, FILE, FILE_ID, FILE_PATH, FUNCTION and LINE are built from their own field names in
     * upper case. Each is a separate token object.
     */
    IElementType COLUMN = new SwiftTokenType("COLUMN");

    IElementType COMMA = new SwiftTokenType(",");

    IElementType COMMENT_COLON = new SwiftTokenType("COMMENT_COLON");

    IElementType COMMENT_CONTENT = new SwiftTokenType("COMMENT_CONTENT");

    /**
     * The eight COMMENT_DOCC_REFERENCE_ tokens are built from their field names, spelled exactly
     * as declared. Anything that looks them up must use these fields, since no code here maps
     * between the strings and the objects.
     */
    IElementType COMMENT_DOCC_REFERENCE_DELIMITER = new SwiftTokenType("COMMENT_DOCC_REFERENCE_DELIMITER");

    IElementType COMMENT_DOCC_REFERENCE_FUNCTION_DELIMITER_END = new SwiftTokenType("COMMENT_DOCC_REFERENCE_FUNCTION_DELIMITER_END");

    IElementType COMMENT_DOCC_REFERENCE_FUNCTION_DELIMITER_START = new SwiftTokenType("COMMENT_DOCC_REFERENCE_FUNCTION_DELIMITER_START");

    IElementType COMMENT_DOCC_REFERENCE_IDENTIFIER_SEPERATOR = new SwiftTokenType("COMMENT_DOCC_REFERENCE_IDENTIFIER_SEPERATOR");

    IElementType COMMENT_DOCC_REFERENCE_NAME = new SwiftTokenType("COMMENT_DOCC_REFERENCE_NAME");

    IElementType COMMENT_DOCC_REFERENCE_PARAMETER_SIGNATURE = new SwiftTokenType("COMMENT_DOCC_REFERENCE_PARAMETER_SIGNATURE");

    IElementType COMMENT_DOCC_REFERENCE_TYPE_QUALIFIER = new SwiftTokenType("COMMENT_DOCC_REFERENCE_TYPE_QUALIFIER");

    IElementType COMMENT_DOCC_REFERENCE_USR_QUALIFIER = new SwiftTokenType("COMMENT_DOCC_REFERENCE_USR_QUALIFIER");

    IElementType COMMENT_IDENTIFIER = new SwiftTokenType("COMMENT_IDENTIFIER");

    IElementType COMMENT_SPACE = new SwiftTokenType("COMMENT_SPACE");

    IElementType COMMENT_TAG_DELIMITER = new SwiftTokenType("COMMENT_TAG_DELIMITER");

    /**
     * The COND_ tokens are built from strings that include the '#' character, such as "#else".
     * HASH, built from "#" alone, is another object, so a COND_ELSE token and a HASH token are
     * never the same type.
     */
    IElementType COND_ELSE = new SwiftTokenType("#else");

    IElementType COND_ELSE_IF = new SwiftTokenType("#elseif");

    IElementType COND_END_IF = new SwiftTokenType("#endif");

    IElementType COND_IF = new SwiftTokenType("#if");

    IElementType CONTINUE = new SwiftTokenType("continue");

    IElementType DECIMAL_LITERAL = new SwiftTokenType("decimal_literal");

    IElementType DEFAULT = new SwiftTokenType("default");

    IElementType DEFER = new SwiftTokenType("defer");

    IElementType DEINIT = new SwiftTokenType("deinit");

    IElementType DO = new SwiftTokenType("do");

    IElementType DOT = new SwiftTokenType(".");

    IElementType ELSE = new SwiftTokenType("else");

    IElementType ENUM = new SwiftTokenType("enum");

    IElementType EOL_COMMENT_BEGIN = new SwiftTokenType("EOL_COMMENT_BEGIN");

    IElementType EQUAL = new SwiftTokenType("=");

    IElementType EXCL = new SwiftTokenType("!");

    IElementType EXTENSION = new SwiftTokenType("extension");

    IElementType FALLTHROUGH = new SwiftTokenType("fallthrough");

    IElementType FALSE = new SwiftTokenType("false");

    IElementType FILE = new SwiftTokenType("FILE");

    IElementType FILEPRIVATE = new SwiftTokenType("fileprivate");

    IElementType FILE_ID = new SwiftTokenType("FILE_ID");

    IElementType FILE_PATH = new SwiftTokenType("FILE_PATH");

    IElementType FLOATING_POINT_LITERAL_DEC = new SwiftTokenType("floating_point_literal_dec");

    IElementType FLOATING_POINT_LITERAL_HEX = new SwiftTokenType("floating_point_literal_hex");

    IElementType FOR = new SwiftTokenType("for");

    IElementType FUNC = new SwiftTokenType("func");

    IElementType FUNCTION = new SwiftTokenType("FUNCTION");

    IElementType GUARD = new SwiftTokenType("guard");

    IElementType HASH = new SwiftTokenType("#");

    IElementType HEXADECIMAL_LITERAL = new SwiftTokenType("hexadecimal_literal");

    /**
     * IDENTIFIER is a token type distinct from every node type that involves names, such as
     * ARGUMENT_NAME, CAPTURE_IDENTIFIER and IDENTIFIER_PATTERN. None of them can match it.
     */
    IElementType IDENTIFIER = new SwiftTokenType("IDENTIFIER");

    IElementType IF = new SwiftTokenType("if");

    IElementType IMPORT = new SwiftTokenType("import");

    IElementType IMULTILINE_STRING_BEGIN = new SwiftTokenType("IMULTILINE_STRING_BEGIN");

    IElementType IMULTILINE_STRING_END = new SwiftTokenType("IMULTILINE_STRING_END");

    IElementType IMULTILINE_STRING_INDENT = new SwiftTokenType("IMULTILINE_STRING_INDENT");

    IElementType IN = new SwiftTokenType("in");

    IElementType INIT = new SwiftTokenType("init");

    IElementType INOUT = new SwiftTokenType("inout");

    IElementType INSTANCE_SELF = new SwiftTokenType("self");

    IElementType INTERNAL = new SwiftTokenType("internal");

    IElementType IS = new SwiftTokenType("is");

    /**
     * The five ISTRING_ tokens and the three IMULTILINE_STRING_ tokens are each built from their
     * own field name, so all eight are distinct objects.
     */
    IElementType ISTRING_BEGIN = new SwiftTokenType("ISTRING_BEGIN");

    IElementType ISTRING_CONTENT = new SwiftTokenType("ISTRING_CONTENT");

    IElementType ISTRING_END = new SwiftTokenType("ISTRING_END");

    IElementType ISTRING_ESCAPE = new SwiftTokenType("ISTRING_ESCAPE");

    IElementType ISTRING_ESCAPE_SEQUENCE = new SwiftTokenType("ISTRING_ESCAPE_SEQUENCE");

    IElementType LESS = new SwiftTokenType("<");

    IElementType LET = new SwiftTokenType("let");

    IElementType LINE = new SwiftTokenType("LINE");

    IElementType L_BRACKET = new SwiftTokenType("[");

    IElementType L_CURLY = new SwiftTokenType("{");

    IElementType L_PAREN = new SwiftTokenType("(");

    IElementType MINUS = new SwiftTokenType("-");

    IElementType MORE = new SwiftTokenType(">");

    IElementType NIL = new SwiftTokenType("nil");

    IElementType OCTAL_LITERAL = new SwiftTokenType("octal_literal");

    IElementType OPERATOR = new SwiftTokenType("operator");

    /**
     * OPERATOR ("operator"), OPERATOR_CHAR and OPERATOR_HEAD are tokens. OPERATOR_DECLARATION,
     * OPERATOR_KIND, OPERATOR_SIGN and OPERATOR_REFERENCE_EXPRESSION are node types with factory
     * branches.
     */
    IElementType OPERATOR_CHAR = new SwiftTokenType("operator_char");

    IElementType OPERATOR_HEAD = new SwiftTokenType("operator_head");

    IElementType PRECEDENCEGROUP = new SwiftTokenType("precedencegroup");

    IElementType PRIVATE = new SwiftTokenType("private");

    IElementType PROTOCOL = new SwiftTokenType("protocol");

    IElementType PUBLIC = new SwiftTokenType("public");

    /**
     * QUESTION_MARK is built from "?". It is not tested in createElement, unlike QUESTION_OPERATOR
     * and QUESTION_SIGN.
     */
    IElementType QUESTION_MARK = new SwiftTokenType("?");

    IElementType REGEX_BEGIN = new SwiftTokenType("REGEX_BEGIN");

    IElementType REGEX_CONTENT = new SwiftTokenType("REGEX_CONTENT");

    IElementType REGEX_END = new SwiftTokenType("REGEX_END");

    IElementType REPEAT = new SwiftTokenType("repeat");

    IElementType RETHROWS = new SwiftTokenType("rethrows");

    IElementType RETURN = new SwiftTokenType("return");

    IElementType R_BRACKET = new SwiftTokenType("]");

    IElementType R_CURLY = new SwiftTokenType("}");

    IElementType R_PAREN = new SwiftTokenType(")");

    IElementType SEMICOLON = new SwiftTokenType(";");

    /**
     * SHEBANG_COMMENT is declared as a token, not among the node types. Unlike BLOCK_COMMENT and
     * EOL_COMMENT, it has no wrapper class in createElement.
     */
    IElementType SHEBANG_COMMENT = new SwiftTokenType("SHEBANG_COMMENT");

    IElementType SLASH = new SwiftTokenType("/");

    IElementType STATIC = new SwiftTokenType("static");

    IElementType STRUCT = new SwiftTokenType("struct");

    IElementType SUBSCRIPT = new SwiftTokenType("subscript");

    IElementType SUPER = new SwiftTokenType("super");

    IElementType SWITCH = new SwiftTokenType("switch");

    IElementType THROW = new SwiftTokenType("throw");

    IElementType THROWS = new SwiftTokenType("throws");

    IElementType TRUE = new SwiftTokenType("true");

    IElementType TRY = new SwiftTokenType("try");

    IElementType TYPEALIAS = new SwiftTokenType("typealias");

    IElementType VAR = new SwiftTokenType("var");

    IElementType WHERE = new SwiftTokenType("where");

    /**
     * WHILE is the last field initialized when the interface loads. It is separate from the
     * WHILE_STATEMENT and REPEAT_WHILE_STATEMENT node types.
     */
    IElementType WHILE = new SwiftTokenType("while");

    /**
     * Factory is a member class of an interface, so it is implicitly public and static. It holds
     * no state, and createElement is called without creating a Factory.
     */
    class Factory {
        /**
         * The node must not be null, because node.getElementType() runs first and would throw a
         * NullPointerException. Each call builds a new wrapper around the given node and caches
         * nothing, so two calls for the same node return two different objects.
         */
        public static PsiElement createElement(final ASTNode node) {
            // The type is read once into a local, so every comparison tests the same value. If
            // getElementType returned null, no == test would match any constant, and the method
            // would throw with the message "Unknown element type: null".
            IElementType type = node.getElementType();
            // Matching uses == on the type objects, not equals or the name string. The 246
            // constants built with new are all distinct, so among them at most one branch can
            // match, and reordering branches changes only the cost. An ACTOR_DECLARATION node
            // takes one comparison, a WILL_SET_CLAUSE node takes 235, and an unmapped type takes
            // 235 before the throw.
            if (type == ACTOR_DECLARATION) {
                // Each branch passes the same node to its GenImpl constructor and returns at once,
                // so no later test runs once a type has matched.
                return new SwiftActorDeclarationGenImpl(node);
            } else if (type == ANY_TYPE_ELEMENT) {
                return new SwiftAnyTypeElementGenImpl(node);
            } else if (type == ANY_TYPE_EXPRESSION) {
                return new SwiftAnyTypeExpressionGenImpl(node);
            } else if (type == ARGUMENT_LABEL) {
                return new SwiftArgumentLabelGenImpl(node);
            } else if (type == ARGUMENT_LIST_ITEM) {
                return new SwiftArgumentListItemGenImpl(node);
            } else if (type == ARGUMENT_NAME) {
                return new SwiftArgumentNameGenImpl(node);
            } else if (type == ARRAY_DICTIONARY_EXPRESSION) {
                return new SwiftArrayDictionaryExpressionGenImpl(node);
            } else if (type == ARRAY_DICTIONARY_TYPE_ELEMENT) {
                return new SwiftArrayDictionaryTypeElementGenImpl(node);
            } else if (type == ASSIGNMENT_CLAUSE) {
                return new SwiftAssignmentClauseGenImpl(node);
            } else if (type == ASSOCIATED_TYPE_DECLARATION) {
                return new SwiftAssociatedTypeDeclarationGenImpl(node);
            } else if (type == ASSOCIATIVITY_CLAUSE) {
                return new SwiftAssociativityClauseGenImpl(node);
            } else if (type == ASYNC_THROWS_CLAUSE) {
                return new SwiftAsyncThrowsClauseGenImpl(node);
            } else if (type == AS_OPERATOR) {
                return new SwiftAsOperatorGenImpl(node);
            } else if (type == AS_PATTERN) {
                return new SwiftAsPatternGenImpl(node);
            } else if (type == AS_SIGN) {
                return new SwiftAsSignGenImpl(node);
            } else if (type == ATTRIBUTE) {
                return new SwiftAttributeGenImpl(node);
            } else if (type == ATTRIBUTES) {
                return new SwiftAttributesGenImpl(node);
            } else if (type == ATTRIBUTE_ARGUMENT) {
                return new SwiftAttributeArgumentGenImpl(node);
            } else if (type == ATTRIBUTE_ARGUMENT_CLAUSE) {
                return new SwiftAttributeArgumentClauseGenImpl(node);
            } else if (type == ATTRIBUTE_ARGUMENT_LABEL) {
                return new SwiftAttributeArgumentLabelGenImpl(node);
            } else if (type == ATTRIBUTE_ARGUMENT_VALUE) {
                return new SwiftAttributeArgumentValueGenImpl(node);
            } else if (type == ATTRIBUTE_INITIALIZER) {
                return new SwiftAttributeInitializerGenImpl(node);
            } else if (type == ATTRIBUTE_QUALIFIER) {
                return new SwiftAttributeQualifierGenImpl(node);
            } else if (type == AVAILABILITY_ARGUMENT) {
                return new SwiftAvailabilityArgumentGenImpl(node);
            } else if (type == AVAILABILITY_ARGUMENT_CLAUSE) {
                return new SwiftAvailabilityArgumentClauseGenImpl(node);
            } else if (type == AVAILABILITY_CONDITION) {
                return new SwiftAvailabilityConditionGenImpl(node);
            } else if (type == AWAIT_EXPRESSION) {
                return new SwiftAwaitExpressionGenImpl(node);
            } else if (type == PACK_EXPANSION_EXPRESSION) {
                return new SwiftPackExpansionExpressionGenImpl(node);
            } else if (type == BARE_SLASH_REGEX) {
                return new SwiftBareSlashRegexGenImpl(node);
            } else if (type == BINARY_OPERATOR) {
                return new SwiftBinaryOperatorGenImpl(node);
            } else if (type == BLOCK_COMMENT) {
                return new SwiftBlockCommentGenImpl(node);
            } else if (type == BRACKET_ARGUMENT_LIST) {
                return new SwiftBracketArgumentListGenImpl(node);
            } else if (type == BREAK_STATEMENT) {
                return new SwiftBreakStatementGenImpl(node);
            } else if (type == CALL_EXPRESSION) {
                return new SwiftCallExpressionGenImpl(node);
            } else if (type == CAPTURE_EXPRESSION) {
                return new SwiftCaptureExpressionGenImpl(node);
            } else if (type == CAPTURE_IDENTIFIER) {
                return new SwiftCaptureIdentifierGenImpl(node);
            } else if (type == CAPTURE_LIST) {
                return new SwiftCaptureListGenImpl(node);
            } else if (type == CAPTURE_VARIABLE) {
                return new SwiftCaptureVariableGenImpl(node);
            } else if (type == CASE_CONDITION) {
                return new SwiftCaseConditionGenImpl(node);
            } else if (type == CASE_ITEM) {
                return new SwiftCaseItemGenImpl(node);
            } else if (type == CASE_LABEL) {
                return new SwiftCaseLabelGenImpl(node);
            } else if (type == CATCH_CLAUSE) {
                return new SwiftCatchClauseGenImpl(node);
            } else if (type == CATCH_ITEM) {
                return new SwiftCatchItemGenImpl(node);
            } else if (type == CLASS_DECLARATION) {
                return new SwiftClassDeclarationGenImpl(node);
            } else if (type == CLOSURE_EXPRESSION) {
                return new SwiftClosureExpressionGenImpl(node);
            } else if (type == CLOSURE_PARAMETER) {
                return new SwiftClosureParameterGenImpl(node);
            } else if (type == CLOSURE_PARAMETER_CLAUSE) {
                return new SwiftClosureParameterClauseGenImpl(node);
            } else if (type == CLOSURE_SIGNATURE) {
                return new SwiftClosureSignatureGenImpl(node);
            } else if (type == CODE_BLOCK) {
                return new SwiftCodeBlockGenImpl(node);
            } else if (type == COLON_OPERATOR) {
                return new SwiftColonOperatorGenImpl(node);
            } else if (type == COLON_SIGN) {
                return new SwiftColonSignGenImpl(node);
            } else if (type == COLOR_LITERAL_EXPRESSION) {
                return new SwiftColorLiteralExpressionGenImpl(node);
            } else if (type == COMMENT_TAG) {
                return new SwiftCommentTagGenImpl(node);
            } else if (type == COMPLEX_OPERATOR_EXPRESSION) {
                return new SwiftComplexOperatorExpressionGenImpl(node);
            } else if (type == CONDITIONALLY_NOT_COMPILED_CODE) {
                return new SwiftConditionallyNotCompiledCodeGenImpl(node);
            } else if (type == CONDITION_CLAUSE) {
                return new SwiftConditionClauseGenImpl(node);
            } else if (type == CONFORMANCE_REQUIREMENT) {
                return new SwiftConformanceRequirementGenImpl(node);
            } else if (type == CONTINUE_STATEMENT) {
                return new SwiftContinueStatementGenImpl(node);
            } else if (type == CUSTOM_ATTRIBUTE) {
                return new SwiftCustomAttributeGenImpl(node);
            } else if (type == DECLARATION_SPECIFIER) {
                return new SwiftDeclarationSpecifierGenImpl(node);
            } else if (type == DECLARATION_SPECIFIER_PARAMETER) {
                return new SwiftDeclarationSpecifierParameterGenImpl(node);
            } else if (type == DEFAULT_LABEL) {
                return new SwiftDefaultLabelGenImpl(node);
            } else if (type == DEFER_STATEMENT) {
                return new SwiftDeferStatementGenImpl(node);
            } else if (type == DEINITIALIZER_DECLARATION) {
                return new SwiftDeinitializerDeclarationGenImpl(node);
            } else if (type == DIAGNOSTIC_DIRECTIVE_STATEMENT) {
                return new SwiftDiagnosticDirectiveStatementGenImpl(node);
            } else if (type == DICTIONARY_ITEM) {
                return new SwiftDictionaryItemGenImpl(node);
            } else if (type == DID_SET_CLAUSE) {
                return new SwiftDidSetClauseGenImpl(node);
            } else if (type == DIRECTIVE_BOOLEAN) {
                return new SwiftDirectiveBooleanGenImpl(node);
            } else if (type == DIRECTIVE_CALL) {
                return new SwiftDirectiveCallGenImpl(node);
            } else if (type == DIRECTIVE_CAN_IMPORT) {
                return new SwiftDirectiveCanImportGenImpl(node);
            } else if (type == DIRECTIVE_CONJUNCTION) {
                return new SwiftDirectiveConjunctionGenImpl(node);
            } else if (type == DIRECTIVE_DISJUNCTION) {
                return new SwiftDirectiveDisjunctionGenImpl(node);
            } else if (type == DIRECTIVE_FLAG) {
                return new SwiftDirectiveFlagGenImpl(node);
            } else if (type == DIRECTIVE_LANG_VERSION) {
                return new SwiftDirectiveLangVersionGenImpl(node);
            } else if (type == DIRECTIVE_NEGATION) {
                return new SwiftDirectiveNegationGenImpl(node);
            } else if (type == DIRECTIVE_PARENTHESIZED_CONDITION) {
                return new SwiftDirectiveParenthesizedConditionGenImpl(node);
            } else if (type == DOCC_SYMBOL_IDENTIFIER) {
                return new SwiftDoccSymbolIdentifierGenImpl(node);
            } else if (type == DOCC_SYMBOL_IDENTIFIER_CALL_SIGNATURE) {
                return new SwiftDoccSymbolIdentifierCallSignatureGenImpl(node);
            } else if (type == DOCC_SYMBOL_REFERENCE_ELEMENT) {
                return new SwiftDoccSymbolReferenceElementGenImpl(node);
            } else if (type == DOCC_SYMBOL_REFERENCE_LINK) {
                return new SwiftDoccSymbolReferenceLinkGenImpl(node);
            } else if (type == DO_CATCH_STATEMENT) {
                return new SwiftDoCatchStatementGenImpl(node);
            } else if (type == DSOHANDLE_LITERAL_EXPRESSION) {
                return new SwiftDsohandleLiteralExpressionGenImpl(node);
            } else if (type == ELLIPSIS) {
                return new SwiftEllipsisGenImpl(node);
            } else if (type == ELLIPSIS_TYPE_ELEMENT) {
                return new SwiftEllipsisTypeElementGenImpl(node);
            } else if (type == ELSE_CLAUSE) {
                return new SwiftElseClauseGenImpl(node);
            } else if (type == ELSE_DIRECTIVE) {
                return new SwiftElseDirectiveGenImpl(node);
            } else if (type == ELSE_IF_DIRECTIVE) {
                return new SwiftElseIfDirectiveGenImpl(node);
            } else if (type == EMPTY_EXPRESSION) {
                return new SwiftEmptyExpressionGenImpl(node);
            } else if (type == EMPTY_NAME) {
                return new SwiftEmptyNameGenImpl(node);
            } else if (type == EMPTY_PATTERN) {
                return new SwiftEmptyPatternGenImpl(node);
            } else if (type == EMPTY_TYPE_ELEMENT) {
                return new SwiftEmptyTypeElementGenImpl(node);
            } else if (type == ENUM_CASE_CLAUSE) {
                return new SwiftEnumCaseClauseGenImpl(node);
            } else if (type == ENUM_CASE_PATTERN) {
                return new SwiftEnumCasePatternGenImpl(node);
            } else if (type == ENUM_DECLARATION) {
                return new SwiftEnumDeclarationGenImpl(node);
            } else if (type == EOL_COMMENT) {
                return new SwiftEolCommentGenImpl(node);
            } else if (type == EXPRESSION_CONDITION) {
                return new SwiftExpressionConditionGenImpl(node);
            } else if (type == EXPRESSION_PATTERN) {
                return new SwiftExpressionPatternGenImpl(node);
            } else if (type == EXTENSION_DECLARATION) {
                return new SwiftExtensionDeclarationGenImpl(node);
            } else if (type == FALLTHROUGH_STATEMENT) {
                return new SwiftFallthroughStatementGenImpl(node);
            } else if (type == FILE_LITERAL_EXPRESSION) {
                return new SwiftFileLiteralExpressionGenImpl(node);
            } else if (type == FORCED_VALUE_EXPRESSION) {
                return new SwiftForcedValueExpressionGenImpl(node);
            } else if (type == FOR_IN_STATEMENT) {
                return new SwiftForInStatementGenImpl(node);
            } else if (type == FUNCTION_DECLARATION) {
                return new SwiftFunctionDeclarationGenImpl(node);
            } else if (type == FUNCTION_RESULT) {
                return new SwiftFunctionResultGenImpl(node);
            } else if (type == FUNCTION_TYPE_ELEMENT) {
                return new SwiftFunctionTypeElementGenImpl(node);
            } else if (type == FUNCTION_TYPE_EXPRESSION) {
                return new SwiftFunctionTypeExpressionGenImpl(node);
            } else if (type == GENERIC_ARGUMENT_CLAUSE) {
                return new SwiftGenericArgumentClauseGenImpl(node);
            } else if (type == GENERIC_PARAMETER) {
                return new SwiftGenericParameterGenImpl(node);
            } else if (type == GENERIC_PARAMETER_CLAUSE) {
                return new SwiftGenericParameterClauseGenImpl(node);
            } else if (type == GETTER_CLAUSE) {
                return new SwiftGetterClauseGenImpl(node);
            } else if (type == GUARD_STATEMENT) {
                return new SwiftGuardStatementGenImpl(node);
            } else if (type == IDENTIFIER_PATTERN) {
                return new SwiftIdentifierPatternGenImpl(node);
            } else if (type == IF_DIRECTIVE) {
                return new SwiftIfDirectiveGenImpl(node);
            } else if (type == IF_STATEMENT) {
                return new SwiftIfStatementGenImpl(node);
            } else if (type == IMAGE_LITERAL_EXPRESSION) {
                return new SwiftImageLiteralExpressionGenImpl(node);
            } else if (type == IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT) {
                return new SwiftImplicitlyUnwrappedOptionalTypeElementGenImpl(node);
            } else if (type == IMPLICIT_FORCED_VALUE_EXPRESSION) {
                return new SwiftImplicitForcedValueExpressionGenImpl(node);
            } else if (type == IMPLICIT_GETTER_CLAUSE) {
                return new SwiftImplicitGetterClauseGenImpl(node);
            } else if (type == IMPLICIT_MEMBER_EXPRESSION) {
                return new SwiftImplicitMemberExpressionGenImpl(node);
            } else if (type == IMPLICIT_OPTIONAL_CHAINING_EXPRESSION) {
                return new SwiftImplicitOptionalChainingExpressionGenImpl(node);
            } else if (type == IMPLICIT_PARAMETER_DID_SET) {
                return new SwiftImplicitParameterDidSetGenImpl(node);
            } else if (type == IMPLICIT_PARAMETER_SET) {
                return new SwiftImplicitParameterSetGenImpl(node);
            } else if (type == IMPLICIT_PARAMETER_WILL_SET) {
                return new SwiftImplicitParameterWillSetGenImpl(node);
            } else if (type == IMPLICIT_SELF_EXPRESSION) {
                return new SwiftImplicitSelfExpressionGenImpl(node);
            } else if (type == IMPLICIT_SUBSCRIPT_EXPRESSION) {
                return new SwiftImplicitSubscriptExpressionGenImpl(node);
            } else if (type == IMPORT_DECLARATION) {
                return new SwiftImportDeclarationGenImpl(node);
            } else if (type == IMPORT_KIND) {
                return new SwiftImportKindGenImpl(node);
            } else if (type == IMPORT_PATH) {
                return new SwiftImportPathGenImpl(node);
            } else if (type == INITIALIZER) {
                return new SwiftInitializerGenImpl(node);
            } else if (type == INITIALIZER_DECLARATION) {
                return new SwiftInitializerDeclarationGenImpl(node);
            } else if (type == INLINED_CLOSURE_PARAMETER_CLAUSE) {
                return new SwiftInlinedClosureParameterClauseGenImpl(node);
            } else if (type == INLINED_PARAMETER) {
                return new SwiftInlinedParameterGenImpl(node);
            } else if (type == INOUT_EXPRESSION) {
                return new SwiftInoutExpressionGenImpl(node);
            } else if (type == INOUT_ISOLATED_TYPE_ELEMENT) {
                return new SwiftInoutIsolatedTypeElementGenImpl(node);
            } else if (type == INSTANCE_SELF_EXPRESSION) {
                return new SwiftInstanceSelfExpressionGenImpl(node);
            } else if (type == INTERPOLATION_EXPRESSION) {
                return new SwiftInterpolationExpressionGenImpl(node);
            } else if (type == IS_OPERATOR) {
                return new SwiftIsOperatorGenImpl(node);
            } else if (type == IS_PATTERN) {
                return new SwiftIsPatternGenImpl(node);
            } else if (type == IS_SIGN) {
                return new SwiftIsSignGenImpl(node);
            } else if (type == KEY_PATH_EXPRESSION) {
                return new SwiftKeyPathExpressionGenImpl(node);
            } else if (type == KEY_PATH_STRING_EXPRESSION) {
                return new SwiftKeyPathStringExpressionGenImpl(node);
            } else if (type == LABELED_STATEMENT) {
                return new SwiftLabeledStatementGenImpl(node);
            } else if (type == LABEL_REFERENCE) {
                return new SwiftLabelReferenceGenImpl(node);
            } else if (type == LANG_VERSION) {
                return new SwiftLangVersionGenImpl(node);
            } else if (type == LAZY_CODE_BLOCK) {
                return new SwiftLazyCodeBlockGenImpl(node);
            } else if (type == LINE_CONTROL_STATEMENT) {
                return new SwiftLineControlStatementGenImpl(node);
            } else if (type == LITERAL_EXPRESSION) {
                return new SwiftLiteralExpressionGenImpl(node);
            } else if (type == META_TYPE_ELEMENT) {
                return new SwiftMetaTypeElementGenImpl(node);
            } else if (type == MODIFIER_BLOCK) {
                return new SwiftModifierBlockGenImpl(node);
            } else if (type == MULTILINE_PARAMETERS_TAG) {
                return new SwiftMultilineParametersTagGenImpl(node);
            } else if (type == MULTILINE_PARAMETER_ITEM) {
                return new SwiftMultilineParameterItemGenImpl(node);
            } else if (type == MULTILINE_REGEX) {
                return new SwiftMultilineRegexGenImpl(node);
            } else if (type == NESTED_POSTFIX_IF_CONFIG_EXPRESSION) {
                return new SwiftNestedPostfixIfConfigExpressionGenImpl(node);
            } else if (type == OPERATOR_DECLARATION) {
                return new SwiftOperatorDeclarationGenImpl(node);
            } else if (type == OPERATOR_KIND) {
                return new SwiftOperatorKindGenImpl(node);
            } else if (type == OPERATOR_REFERENCE_EXPRESSION) {
                return new SwiftOperatorReferenceExpressionGenImpl(node);
            } else if (type == OPERATOR_SIGN) {
                return new SwiftOperatorSignGenImpl(node);
            } else if (type == OPTIONAL_BINDING_SHORTHAND_IDENTIFIER) {
                return new SwiftOptionalBindingShorthandIdentifierGenImpl(node);
            } else if (type == OPTIONAL_BINDING_SHORTHAND_INSTANCE_SELF_EXPRESSION) {
                return new SwiftOptionalBindingShorthandInstanceSelfExpressionGenImpl(node);
            } else if (type == OPTIONAL_BINDING_VARIABLE) {
                return new SwiftOptionalBindingVariableGenImpl(node);
            } else if (type == OPTIONAL_CHAINING_EXPRESSION) {
                return new SwiftOptionalChainingExpressionGenImpl(node);
            } else if (type == OPTIONAL_PATTERN) {
                return new SwiftOptionalPatternGenImpl(node);
            } else if (type == OPTIONAL_TYPE_ELEMENT) {
                return new SwiftOptionalTypeElementGenImpl(node);
            } else if (type == PARAMETER) {
                return new SwiftParameterGenImpl(node);
            } else if (type == PARAMETER_CLAUSE) {
                return new SwiftParameterClauseGenImpl(node);
            } else if (type == PARENTHESIZED_ARGUMENT_LIST) {
                return new SwiftParenthesizedArgumentListGenImpl(node);
            } else if (type == PARENTHESIZED_EXPRESSION) {
                return new SwiftParenthesizedExpressionGenImpl(node);
            } else if (type == PATTERN_INITIALIZER) {
                return new SwiftPatternInitializerGenImpl(node);
            } else if (type == PLACEHOLDER_TYPE_ELEMENT) {
                return new SwiftPlaceholderTypeElementGenImpl(node);
            } else if (type == PLATFORM_NAME) {
                return new SwiftPlatformNameGenImpl(node);
            } else if (type == PLATFORM_VERSION) {
                return new SwiftPlatformVersionGenImpl(node);
            } else if (type == POSTFIX_EXPRESSION) {
                return new SwiftPostfixExpressionGenImpl(node);
            } else if (type == POSTFIX_IF_CONFIG_ELSE) {
                return new SwiftPostfixIfConfigElseGenImpl(node);
            } else if (type == POSTFIX_IF_CONFIG_ELSE_IF) {
                return new SwiftPostfixIfConfigElseIfGenImpl(node);
            } else if (type == PRECEDENCE_CLAUSE) {
                return new SwiftPrecedenceClauseGenImpl(node);
            } else if (type == PRECEDENCE_GROUP_ASSIGNMENT) {
                return new SwiftPrecedenceGroupAssignmentGenImpl(node);
            } else if (type == PRECEDENCE_GROUP_ASSOCIATIVITY) {
                return new SwiftPrecedenceGroupAssociativityGenImpl(node);
            } else if (type == PRECEDENCE_GROUP_ATTRIBUTE) {
                return new SwiftPrecedenceGroupAttributeGenImpl(node);
            } else if (type == PRECEDENCE_GROUP_DECLARATION) {
                return new SwiftPrecedenceGroupDeclarationGenImpl(node);
            } else if (type == PRECEDENCE_GROUP_NAME) {
                return new SwiftPrecedenceGroupNameGenImpl(node);
            } else if (type == PRECEDENCE_GROUP_RELATION) {
                return new SwiftPrecedenceGroupRelationGenImpl(node);
            } else if (type == PREFIX_EXPRESSION) {
                return new SwiftPrefixExpressionGenImpl(node);
            } else if (type == PRIMARY_ASSOCIATED_TYPE) {
                return new SwiftPrimaryAssociatedTypeGenImpl(node);
            } else if (type == PROTOCOL_COMPOSITION_TYPE_ELEMENT) {
                return new SwiftProtocolCompositionTypeElementGenImpl(node);
            } else if (type == PROTOCOL_DECLARATION) {
                return new SwiftProtocolDeclarationGenImpl(node);
            } else if (type == QUALIFIED_SELF_EXPRESSION) {
                return new SwiftQualifiedSelfExpressionGenImpl(node);
            } else if (type == QUESTION_OPERATOR) {
                return new SwiftQuestionOperatorGenImpl(node);
            } else if (type == QUESTION_SIGN) {
                return new SwiftQuestionSignGenImpl(node);
            } else if (type == RAW_ENUM_CASE) {
                return new SwiftRawEnumCaseGenImpl(node);
            } else if (type == REFERENCE_EXPRESSION) {
                return new SwiftReferenceExpressionGenImpl(node);
            } else if (type == REFERENCE_TYPE_ELEMENT) {
                return new SwiftReferenceTypeElementGenImpl(node);
            } else if (type == REPEAT_WHILE_STATEMENT) {
                return new SwiftRepeatWhileStatementGenImpl(node);
            } else if (type == REQUIREMENT_CLAUSE) {
                return new SwiftRequirementClauseGenImpl(node);
            } else if (type == RETURN_STATEMENT) {
                return new SwiftReturnStatementGenImpl(node);
            } else if (type == ROOT_POSTFIX_IF_CONFIG_EXPRESSION) {
                return new SwiftRootPostfixIfConfigExpressionGenImpl(node);
            } else if (type == SAME_TYPE_REQUIREMENT) {
                return new SwiftSameTypeRequirementGenImpl(node);
            } else if (type == SELECTOR_EXPRESSION) {
                return new SwiftSelectorExpressionGenImpl(node);
            } else if (type == SETTER_CLAUSE) {
                return new SwiftSetterClauseGenImpl(node);
            } else if (type == SINGLE_LINE_ESCAPED_REGEX) {
                return new SwiftSingleLineEscapedRegexGenImpl(node);
            } else if (type == SINGLE_LINE_PARAMETER) {
                return new SwiftSingleLineParameterGenImpl(node);
            } else if (type == SOME_TYPE_ELEMENT) {
                return new SwiftSomeTypeElementGenImpl(node);
            } else if (type == STRING) {
                return new SwiftStringGenImpl(node);
            } else if (type == STRUCT_DECLARATION) {
                return new SwiftStructDeclarationGenImpl(node);
            } else if (type == SUBSCRIPT_DECLARATION) {
                return new SwiftSubscriptDeclarationGenImpl(node);
            } else if (type == SUBSCRIPT_EXPRESSION) {
                return new SwiftSubscriptExpressionGenImpl(node);
            } else if (type == SUPER_EXPRESSION) {
                return new SwiftSuperExpressionGenImpl(node);
            } else if (type == SWITCH_CASE) {
                return new SwiftSwitchCaseGenImpl(node);
            } else if (type == SWITCH_STATEMENT) {
                return new SwiftSwitchStatementGenImpl(node);
            } else if (type == TAGGED_ENUM_CASE) {
                return new SwiftTaggedEnumCaseGenImpl(node);
            } else if (type == THROW_STATEMENT) {
                return new SwiftThrowStatementGenImpl(node);
            } else if (type == TRAILING_CLOSURE_ARGUMENT) {
                return new SwiftTrailingClosureArgumentGenImpl(node);
            } else if (type == TRY_EXPRESSION) {
                return new SwiftTryExpressionGenImpl(node);
            } else if (type == TRY_OPERATOR) {
                return new SwiftTryOperatorGenImpl(node);
            } else if (type == TUPLE_PATTERN) {
                return new SwiftTuplePatternGenImpl(node);
            } else if (type == TUPLE_PATTERN_ITEM) {
                return new SwiftTuplePatternItemGenImpl(node);
            } else if (type == TUPLE_PATTERN_ITEM_NAME) {
                return new SwiftTuplePatternItemNameGenImpl(node);
            } else if (type == TUPLE_TYPE_ELEMENT) {
                return new SwiftTupleTypeElementGenImpl(node);
            } else if (type == TUPLE_TYPE_ITEM) {
                return new SwiftTupleTypeItemGenImpl(node);
            } else if (type == TYPE_ALIAS_DECLARATION) {
                return new SwiftTypeAliasDeclarationGenImpl(node);
            } else if (type == TYPE_ANNOTATED_PATTERN) {
                return new SwiftTypeAnnotatedPatternGenImpl(node);
            } else if (type == TYPE_ANNOTATION) {
                return new SwiftTypeAnnotationGenImpl(node);
            } else if (type == TYPE_ASSIGNMENT) {
                return new SwiftTypeAssignmentGenImpl(node);
            } else if (type == TYPE_ELEMENT) {
                return new SwiftTypeElementGenImpl(node);
            } else if (type == TYPE_FRAGMENT) {
                return new SwiftTypeFragmentGenImpl(node);
            } else if (type == TYPE_INHERITANCE_CLAUSE) {
                return new SwiftTypeInheritanceClauseGenImpl(node);
            } else if (type == TYPE_SELF_EXPRESSION) {
                return new SwiftTypeSelfExpressionGenImpl(node);
            } else if (type == UNCLOSED_REGEX) {
                return new SwiftUnclosedRegexGenImpl(node);
            } else if (type == UNKNOWN_DIRECTIVE_EXPRESSION) {
                return new SwiftUnknownDirectiveExpressionGenImpl(node);
            } else if (type == VALUE_BINDING_PATTERN) {
                return new SwiftValueBindingPatternGenImpl(node);
            } else if (type == VARIABLE_DECLARATION) {
                return new SwiftVariableDeclarationGenImpl(node);
            } else if (type == WHERE_CLAUSE) {
                return new SwiftWhereClauseGenImpl(node);
            } else if (type == WHILE_STATEMENT) {
                return new SwiftWhileStatementGenImpl(node);
            } else if (type == WILDCARD_EXPRESSION) {
                return new SwiftWildcardExpressionGenImpl(node);
            } else if (type == WILDCARD_PATTERN) {
                return new SwiftWildcardPatternGenImpl(node);
            } else if (type == WILL_SET_CLAUSE) {
                return new SwiftWillSetClauseGenImpl(node);
            }
            // Control reaches this throw only when no branch returned. AssertionError is an Error,
            // not an Exception, so a catch (Exception e) block does not catch it. Being an
            // explicit throw rather than an assert statement, it is raised whether or not
            // assertions are enabled. The message appends String.valueOf(type), so a null type
            // yields "Unknown element type: null".
            throw new AssertionError("Unknown element type: " + type);
        }
    }

}
