/*
 * Defines the node kinds for a Swift parser's syntax tree and turns tree nodes into typed PSI
 * objects. The interface holds 205 composite element types and then 96 token types. Each composite
 * type is built with SwiftElementType from a string equal to its field name, except one that comes
 * from SwiftLazyElementTypeFactory. Each token type is built with SwiftTokenType from a display
 * string. Factory.createElement reads a node's element type, compares it by object identity
 * against the composite constants, and wraps the node in the matching implementation class. Nine
 * composite kinds and every token kind have no wrapper, so passing such a node makes createElement
 * throw.
 */
package com.jetbrains.swift;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.lang.parser.SwiftElementType;
import com.jetbrains.swift.lang.parser.SwiftLazyElementTypeFactory;
import com.jetbrains.swift.parser.SwiftTokenType;
import com.jetbrains.swift.psi.impl.SwiftAnyTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAnyTypeExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftArgumentGenImpl;
import com.jetbrains.swift.psi.impl.SwiftArgumentLabelGenImpl;
import com.jetbrains.swift.psi.impl.SwiftArgumentNameGenImpl;
import com.jetbrains.swift.psi.impl.SwiftArrayDictionaryExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftArrayDictionaryTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAsExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAsOperatorGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAsPatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAsSignGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAssignmentClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAssociatedTypeDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAssociativityClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAttributeArgumentClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAttributeArgumentGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAttributeArgumentLabelGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAttributeArgumentValueGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAttributeGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAttributesGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAvailabilityArgumentGenImpl;
import com.jetbrains.swift.psi.impl.SwiftAvailabilityConditionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftBinaryExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftBinaryOperatorGenImpl;
import com.jetbrains.swift.psi.impl.SwiftBracketArgumentListGenImpl;
import com.jetbrains.swift.psi.impl.SwiftBreakStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCallExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCaptureGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCaptureListGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCaseConditionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCaseItemGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCaseLabelGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCatchClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftClassDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftClosureExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftClosureParameterClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftClosureParameterGenImpl;
import com.jetbrains.swift.psi.impl.SwiftClosureSignatureGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCodeBlockGenImpl;
import com.jetbrains.swift.psi.impl.SwiftColonOperatorGenImpl;
import com.jetbrains.swift.psi.impl.SwiftColonSignGenImpl;
import com.jetbrains.swift.psi.impl.SwiftColorLiteralExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCondElseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCondElseIfGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCondEndIfGenImpl;
import com.jetbrains.swift.psi.impl.SwiftCondIfGenImpl;
import com.jetbrains.swift.psi.impl.SwiftConditionClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftConditionalExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftConditionallyNotCompiledCodeGenImpl;
import com.jetbrains.swift.psi.impl.SwiftConformanceRequirementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftContinueStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDeclarationSpecifierGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDeclarationSpecifierParameterGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDefaultLabelGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDeferStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDeinitializerDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDeprecatedTypeAliasDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDictionaryItemGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDidSetClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDirectiveBooleanGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDirectiveCallGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDirectiveConjunctionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDirectiveDisjunctionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDirectiveFlagGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDirectiveLangVersionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDirectiveNegationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDirectiveParenthesizedConditionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftDoCatchStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftEllipsisGenImpl;
import com.jetbrains.swift.psi.impl.SwiftElseClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftElseDirectiveGenImpl;
import com.jetbrains.swift.psi.impl.SwiftElseIfDirectiveGenImpl;
import com.jetbrains.swift.psi.impl.SwiftEmptyExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftEnumCaseClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftEnumCaseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftEnumCasePatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftEnumDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftExpressionConditionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftExpressionListGenImpl;
import com.jetbrains.swift.psi.impl.SwiftExpressionPatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftExtensionDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftFallthroughStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftFileLiteralExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftForInStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftForStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftForcedValueExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftFunctionDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftFunctionResultGenImpl;
import com.jetbrains.swift.psi.impl.SwiftFunctionTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftGenericArgumentClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftGenericParameterClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftGenericParameterGenImpl;
import com.jetbrains.swift.psi.impl.SwiftGetterClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftGuardStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftIdentifierPatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftIfDirectiveGenImpl;
import com.jetbrains.swift.psi.impl.SwiftIfStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImageLiteralExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImplicitGetterClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImplicitMemberExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImplicitParameterDidSetGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImplicitParameterSetGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImplicitParameterWillSetGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImplicitlyUnwrappedOptionalTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImportDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImportKindGenImpl;
import com.jetbrains.swift.psi.impl.SwiftImportPathGenImpl;
import com.jetbrains.swift.psi.impl.SwiftInitializerDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftInitializerGenImpl;
import com.jetbrains.swift.psi.impl.SwiftInlinedClosureParameterClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftInlinedParameterGenImpl;
import com.jetbrains.swift.psi.impl.SwiftInoutExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftInoutTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftIsExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftIsOperatorGenImpl;
import com.jetbrains.swift.psi.impl.SwiftIsPatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftIsSignGenImpl;
import com.jetbrains.swift.psi.impl.SwiftKeyPathExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftLabelReferenceGenImpl;
import com.jetbrains.swift.psi.impl.SwiftLabeledStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftLangVersionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftLazyBinaryExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftLiteralExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftMetaTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftModifierBlockGenImpl;
import com.jetbrains.swift.psi.impl.SwiftModifierClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOperatorDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOperatorKindGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOperatorReferenceExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOperatorSignGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOptionalBindingVariableGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOptionalBindingVariablesGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOptionalChainingExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOptionalPatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftOptionalTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftParameterClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftParameterGenImpl;
import com.jetbrains.swift.psi.impl.SwiftParameterTypeAnnotationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftParenthesizedArgumentListGenImpl;
import com.jetbrains.swift.psi.impl.SwiftParenthesizedExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPatternInitializerGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPlatformNameGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPlatformVersionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPostfixExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPrecedenceClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPrecedenceGroupAssignmentGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPrecedenceGroupAssociativityGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPrecedenceGroupDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPrecedenceGroupNameGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPrecedenceGroupRelationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftPrefixExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftProtocolCompositionTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftProtocolDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftProtocolMemberDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftQualifiedSelfExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftQuestionOperatorGenImpl;
import com.jetbrains.swift.psi.impl.SwiftQuestionSignGenImpl;
import com.jetbrains.swift.psi.impl.SwiftRawValueAssignmentGenImpl;
import com.jetbrains.swift.psi.impl.SwiftReferenceExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftReferenceTypeElementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftRepeatWhileStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftRequirementClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftReturnStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSameTypeRequirementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSelectorExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSelfExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSetterClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftStringInterpolationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftStructDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSubscriptDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSubscriptExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSuperExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSwitchCaseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftSwitchStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftThrowStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftThrowsClauseGenImpl;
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
import com.jetbrains.swift.psi.impl.SwiftTypeInheritanceClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftValueBindingPatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftVariableDeclarationGenImpl;
import com.jetbrains.swift.psi.impl.SwiftWhereClauseGenImpl;
import com.jetbrains.swift.psi.impl.SwiftWhileStatementGenImpl;
import com.jetbrains.swift.psi.impl.SwiftWildcardExpressionGenImpl;
import com.jetbrains.swift.psi.impl.SwiftWildcardPatternGenImpl;
import com.jetbrains.swift.psi.impl.SwiftWillSetClauseGenImpl;

/**
 * Every field here is implicitly public, static and final, so callers read them as
 * SwiftParserTypes.NAME and no instance is ever created. The fields are assigned one at a time, in
 * source order, when the interface is first initialized. Reading any of them from
 * Factory.createElement triggers that initialization, because none is a compile-time constant.
 * Within each block the names run in ASCII order. Dispatch does not rely on that order, since
 * every constant built with new is a distinct object and can match only its own branch.
 */
public interface SwiftParserTypes {

    /**
     * The composite block starts here. Each string passed to SwiftElementType is spelled exactly
     * like its field name, a pattern that holds for all 205 entries, including the lazy one. Each
     * entry is a separate object made by new. That lets Factory's == tests tell apart constants
     * with a shared prefix, such as ANY_TYPE_ELEMENT and ANY_TYPE_EXPRESSION.
     */
    IElementType ANY_TYPE_ELEMENT = new SwiftElementType("ANY_TYPE_ELEMENT");
    IElementType ANY_TYPE_EXPRESSION = new SwiftElementType("ANY_TYPE_EXPRESSION");
    /**
     * ARGUMENT, ARGUMENT_LABEL and ARGUMENT_NAME are three unrelated objects, despite the shared
     * stem. A node tagged with one of them never matches the branch of another, because Factory
     * compares references and not strings.
     */
    IElementType ARGUMENT = new SwiftElementType("ARGUMENT");
    IElementType ARGUMENT_LABEL = new SwiftElementType("ARGUMENT_LABEL");
    IElementType ARGUMENT_NAME = new SwiftElementType("ARGUMENT_NAME");
    IElementType ARRAY_DICTIONARY_EXPRESSION = new SwiftElementType("ARRAY_DICTIONARY_EXPRESSION");
    IElementType ARRAY_DICTIONARY_TYPE_ELEMENT = new SwiftElementType("ARRAY_DICTIONARY_TYPE_ELEMENT");
    /**
     * ASSIGNMENT_CLAUSE and the two ASSOC entries sort ahead of AS_EXPRESSION because ASCII places
     * the letter S (83) before the underscore (95). The same rule explains why
     * CONDITIONALLY_NOT_COMPILED_CODE comes before CONDITIONAL_EXPRESSION, and COND_ELSE after
     * CONDITION_CLAUSE.
     */
    IElementType ASSIGNMENT_CLAUSE = new SwiftElementType("ASSIGNMENT_CLAUSE");
    IElementType ASSOCIATED_TYPE_DECLARATION = new SwiftElementType("ASSOCIATED_TYPE_DECLARATION");
    IElementType ASSOCIATIVITY_CLAUSE = new SwiftElementType("ASSOCIATIVITY_CLAUSE");
    /**
     * Four AS_ kinds follow: expression, operator, pattern and sign. Each has its own wrapper
     * class in Factory, so a node built with the wrong one of the four gets a different PSI class
     * with no error.
     */
    IElementType AS_EXPRESSION = new SwiftElementType("AS_EXPRESSION");
    IElementType AS_OPERATOR = new SwiftElementType("AS_OPERATOR");
    IElementType AS_PATTERN = new SwiftElementType("AS_PATTERN");
    IElementType AS_SIGN = new SwiftElementType("AS_SIGN");
    /**
     * ATTRIBUTE and ATTRIBUTES differ by a single letter but are separate objects with separate
     * wrappers. ATTRIBUTE_ARGUMENT, ATTRIBUTE_ARGUMENT_CLAUSE, ATTRIBUTE_ARGUMENT_LABEL and
     * ATTRIBUTE_ARGUMENT_VALUE are likewise each handled on their own.
     */
    IElementType ATTRIBUTE = new SwiftElementType("ATTRIBUTE");
    IElementType ATTRIBUTES = new SwiftElementType("ATTRIBUTES");
    IElementType ATTRIBUTE_ARGUMENT = new SwiftElementType("ATTRIBUTE_ARGUMENT");
    IElementType ATTRIBUTE_ARGUMENT_CLAUSE = new SwiftElementType("ATTRIBUTE_ARGUMENT_CLAUSE");
    IElementType ATTRIBUTE_ARGUMENT_LABEL = new SwiftElementType("ATTRIBUTE_ARGUMENT_LABEL");
    IElementType ATTRIBUTE_ARGUMENT_VALUE = new SwiftElementType("ATTRIBUTE_ARGUMENT_VALUE");
    IElementType AVAILABILITY_ARGUMENT = new SwiftElementType("AVAILABILITY_ARGUMENT");
    IElementType AVAILABILITY_CONDITION = new SwiftElementType("AVAILABILITY_CONDITION");
    /**
     * BINARY_EXPRESSION is an ordinary SwiftElementType. It is a different constant from
     * LAZY_BINARY_EXPRESSION further down, and Factory gives each its own wrapper class.
     */
    IElementType BINARY_EXPRESSION = new SwiftElementType("BINARY_EXPRESSION");
    IElementType BINARY_OPERATOR = new SwiftElementType("BINARY_OPERATOR");
    IElementType BRACKET_ARGUMENT_LIST = new SwiftElementType("BRACKET_ARGUMENT_LIST");
    /**
     * BRANCH_STATEMENT has no branch in Factory.createElement. A node carrying this type runs
     * through every comparison and ends in the AssertionError. The same holds for
     * CONTROL_TRANSFER_STATEMENT, DIRECTIVE_CONDITION, LOOP_STATEMENT, PATTERN, REQUIREMENT,
     * STATEMENT, SWITCH_LABEL and TYPE_ELEMENT.
     */
    IElementType BRANCH_STATEMENT = new SwiftElementType("BRANCH_STATEMENT");
    IElementType BREAK_STATEMENT = new SwiftElementType("BREAK_STATEMENT");
    IElementType CALL_EXPRESSION = new SwiftElementType("CALL_EXPRESSION");
    IElementType CAPTURE = new SwiftElementType("CAPTURE");
    IElementType CAPTURE_LIST = new SwiftElementType("CAPTURE_LIST");
    IElementType CASE_CONDITION = new SwiftElementType("CASE_CONDITION");
    IElementType CASE_ITEM = new SwiftElementType("CASE_ITEM");
    IElementType CASE_LABEL = new SwiftElementType("CASE_LABEL");
    IElementType CATCH_CLAUSE = new SwiftElementType("CATCH_CLAUSE");
    /**
     * CLASS_DECLARATION is a composite node kind. It is unrelated to the CLASS token below, whose
     * text is class. Factory tests only the composite one.
     */
    IElementType CLASS_DECLARATION = new SwiftElementType("CLASS_DECLARATION");
    IElementType CLOSURE_EXPRESSION = new SwiftElementType("CLOSURE_EXPRESSION");
    IElementType CLOSURE_PARAMETER = new SwiftElementType("CLOSURE_PARAMETER");
    IElementType CLOSURE_PARAMETER_CLAUSE = new SwiftElementType("CLOSURE_PARAMETER_CLAUSE");
    IElementType CLOSURE_SIGNATURE = new SwiftElementType("CLOSURE_SIGNATURE");
    /**
     * CODE_BLOCK is the 39th constant that Factory compares against. A CODE_BLOCK node therefore
     * takes 38 failed reference checks before its wrapper is built.
     */
    IElementType CODE_BLOCK = new SwiftElementType("CODE_BLOCK");
    IElementType COLON_OPERATOR = new SwiftElementType("COLON_OPERATOR");
    IElementType COLON_SIGN = new SwiftElementType("COLON_SIGN");
    IElementType COLOR_LITERAL_EXPRESSION = new SwiftElementType("COLOR_LITERAL_EXPRESSION");
    /**
     * CONDITIONALLY_NOT_COMPILED_CODE and CONDITIONAL_EXPRESSION share a long prefix. They are
     * kept apart only by identity, and each maps to its own wrapper.
     */
    IElementType CONDITIONALLY_NOT_COMPILED_CODE = new SwiftElementType("CONDITIONALLY_NOT_COMPILED_CODE");
    IElementType CONDITIONAL_EXPRESSION = new SwiftElementType("CONDITIONAL_EXPRESSION");
    IElementType CONDITION_CLAUSE = new SwiftElementType("CONDITION_CLAUSE");
    /**
     * The four COND_ constants (ELSE, ELSE_IF, END_IF, IF) are distinct from IF_DIRECTIVE,
     * ELSE_DIRECTIVE and ELSE_IF_DIRECTIVE. All seven have separate wrapper classes, so a node
     * must carry the exact constant its consumers expect.
     */
    IElementType COND_ELSE = new SwiftElementType("COND_ELSE");
    IElementType COND_ELSE_IF = new SwiftElementType("COND_ELSE_IF");
    IElementType COND_END_IF = new SwiftElementType("COND_END_IF");
    IElementType COND_IF = new SwiftElementType("COND_IF");
    IElementType CONFORMANCE_REQUIREMENT = new SwiftElementType("CONFORMANCE_REQUIREMENT");
    IElementType CONTINUE_STATEMENT = new SwiftElementType("CONTINUE_STATEMENT");
    /**
     * CONTROL_TRANSFER_STATEMENT is another kind that Factory does not handle. Creating PSI for a
     * node of this type throws rather than returning a generic element.
     */
    IElementType CONTROL_TRANSFER_STATEMENT = new SwiftElementType("CONTROL_TRANSFER_STATEMENT");
    IElementType DECLARATION_SPECIFIER = new SwiftElementType("DECLARATION_SPECIFIER");
    IElementType DECLARATION_SPECIFIER_PARAMETER = new SwiftElementType("DECLARATION_SPECIFIER_PARAMETER");
    IElementType DEFAULT_LABEL = new SwiftElementType("DEFAULT_LABEL");
    IElementType DEFER_STATEMENT = new SwiftElementType("DEFER_STATEMENT");
    IElementType DEINITIALIZER_DECLARATION = new SwiftElementType("DEINITIALIZER_DECLARATION");
    /**
     * DEPRECATED_TYPE_ALIAS_DECLARATION and TYPE_ALIAS_DECLARATION are separate constants with
     * separate wrapper classes. A node of one kind is never wrapped as the other.
     */
    IElementType DEPRECATED_TYPE_ALIAS_DECLARATION = new SwiftElementType("DEPRECATED_TYPE_ALIAS_DECLARATION");
    IElementType DICTIONARY_ITEM = new SwiftElementType("DICTIONARY_ITEM");
    IElementType DID_SET_CLAUSE = new SwiftElementType("DID_SET_CLAUSE");
    /**
     * Nine constants carry the DIRECTIVE_ prefix. Eight of them have a wrapper in Factory;
     * DIRECTIVE_CONDITION, a few entries down, is the one without.
     */
    IElementType DIRECTIVE_BOOLEAN = new SwiftElementType("DIRECTIVE_BOOLEAN");
    IElementType DIRECTIVE_CALL = new SwiftElementType("DIRECTIVE_CALL");
    /**
     * DIRECTIVE_CONDITION has no Factory branch, so a node of this type makes createElement throw
     * AssertionError.
     */
    IElementType DIRECTIVE_CONDITION = new SwiftElementType("DIRECTIVE_CONDITION");
    IElementType DIRECTIVE_CONJUNCTION = new SwiftElementType("DIRECTIVE_CONJUNCTION");
    IElementType DIRECTIVE_DISJUNCTION = new SwiftElementType("DIRECTIVE_DISJUNCTION");
    IElementType DIRECTIVE_FLAG = new SwiftElementType("DIRECTIVE_FLAG");
    /**
     * DIRECTIVE_LANG_VERSION and the plain LANG_VERSION kind are distinct objects, each with its
     * own wrapper class.
     */
    IElementType DIRECTIVE_LANG_VERSION = new SwiftElementType("DIRECTIVE_LANG_VERSION");
    IElementType DIRECTIVE_NEGATION = new SwiftElementType("DIRECTIVE_NEGATION");
    IElementType DIRECTIVE_PARENTHESIZED_CONDITION = new SwiftElementType("DIRECTIVE_PARENTHESIZED_CONDITION");
    IElementType DO_CATCH_STATEMENT = new SwiftElementType("DO_CATCH_STATEMENT");
    /**
     * ELLIPSIS is a composite node kind with a wrapper. No token type in this interface has that
     * name.
     */
    IElementType ELLIPSIS = new SwiftElementType("ELLIPSIS");
    IElementType ELSE_CLAUSE = new SwiftElementType("ELSE_CLAUSE");
    IElementType ELSE_DIRECTIVE = new SwiftElementType("ELSE_DIRECTIVE");
    IElementType ELSE_IF_DIRECTIVE = new SwiftElementType("ELSE_IF_DIRECTIVE");
    IElementType EMPTY_EXPRESSION = new SwiftElementType("EMPTY_EXPRESSION");
    IElementType ENUM_CASE = new SwiftElementType("ENUM_CASE");
    IElementType ENUM_CASE_CLAUSE = new SwiftElementType("ENUM_CASE_CLAUSE");
    IElementType ENUM_CASE_PATTERN = new SwiftElementType("ENUM_CASE_PATTERN");
    IElementType ENUM_DECLARATION = new SwiftElementType("ENUM_DECLARATION");
    /**
     * EXPRESSION gets its own wrapper, SwiftExpressionGenImpl. That differs from STATEMENT,
     * PATTERN and TYPE_ELEMENT, which have none. It is the 78th comparison in Factory.
     */
    IElementType EXPRESSION = new SwiftElementType("EXPRESSION");
    IElementType EXPRESSION_CONDITION = new SwiftElementType("EXPRESSION_CONDITION");
    IElementType EXPRESSION_LIST = new SwiftElementType("EXPRESSION_LIST");
    IElementType EXPRESSION_PATTERN = new SwiftElementType("EXPRESSION_PATTERN");
    IElementType EXTENSION_DECLARATION = new SwiftElementType("EXTENSION_DECLARATION");
    IElementType FALLTHROUGH_STATEMENT = new SwiftElementType("FALLTHROUGH_STATEMENT");
    IElementType FILE_LITERAL_EXPRESSION = new SwiftElementType("FILE_LITERAL_EXPRESSION");
    IElementType FORCED_VALUE_EXPRESSION = new SwiftElementType("FORCED_VALUE_EXPRESSION");
    /**
     * FOR_IN_STATEMENT sorts before FOR_STATEMENT because I (73) precedes S (83).
     * FORCED_VALUE_EXPRESSION comes ahead of both because C sorts before the underscore.
     */
    IElementType FOR_IN_STATEMENT = new SwiftElementType("FOR_IN_STATEMENT");
    IElementType FOR_STATEMENT = new SwiftElementType("FOR_STATEMENT");
    IElementType FUNCTION_DECLARATION = new SwiftElementType("FUNCTION_DECLARATION");
    IElementType FUNCTION_RESULT = new SwiftElementType("FUNCTION_RESULT");
    IElementType FUNCTION_TYPE_ELEMENT = new SwiftElementType("FUNCTION_TYPE_ELEMENT");
    IElementType GENERIC_ARGUMENT_CLAUSE = new SwiftElementType("GENERIC_ARGUMENT_CLAUSE");
    IElementType GENERIC_PARAMETER = new SwiftElementType("GENERIC_PARAMETER");
    IElementType GENERIC_PARAMETER_CLAUSE = new SwiftElementType("GENERIC_PARAMETER_CLAUSE");
    IElementType GETTER_CLAUSE = new SwiftElementType("GETTER_CLAUSE");
    IElementType GUARD_STATEMENT = new SwiftElementType("GUARD_STATEMENT");
    IElementType IDENTIFIER_PATTERN = new SwiftElementType("IDENTIFIER_PATTERN");
    IElementType IF_DIRECTIVE = new SwiftElementType("IF_DIRECTIVE");
    IElementType IF_STATEMENT = new SwiftElementType("IF_STATEMENT");
    IElementType IMAGE_LITERAL_EXPRESSION = new SwiftElementType("IMAGE_LITERAL_EXPRESSION");
    /**
     * IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT precedes the IMPLICIT_ entries because L (76)
     * sorts before the underscore (95). All five IMPLICIT kinds have separate wrappers.
     */
    IElementType IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT = new SwiftElementType("IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT");
    IElementType IMPLICIT_GETTER_CLAUSE = new SwiftElementType("IMPLICIT_GETTER_CLAUSE");
    IElementType IMPLICIT_MEMBER_EXPRESSION = new SwiftElementType("IMPLICIT_MEMBER_EXPRESSION");
    /**
     * The three IMPLICIT_PARAMETER_ kinds (DID_SET, SET, WILL_SET) are distinct from the
     * DID_SET_CLAUSE, SETTER_CLAUSE and WILL_SET_CLAUSE kinds. Factory wraps each of the six
     * differently.
     */
    IElementType IMPLICIT_PARAMETER_DID_SET = new SwiftElementType("IMPLICIT_PARAMETER_DID_SET");
    IElementType IMPLICIT_PARAMETER_SET = new SwiftElementType("IMPLICIT_PARAMETER_SET");
    IElementType IMPLICIT_PARAMETER_WILL_SET = new SwiftElementType("IMPLICIT_PARAMETER_WILL_SET");
    IElementType IMPORT_DECLARATION = new SwiftElementType("IMPORT_DECLARATION");
    IElementType IMPORT_KIND = new SwiftElementType("IMPORT_KIND");
    IElementType IMPORT_PATH = new SwiftElementType("IMPORT_PATH");
    IElementType INITIALIZER = new SwiftElementType("INITIALIZER");
    IElementType INITIALIZER_DECLARATION = new SwiftElementType("INITIALIZER_DECLARATION");
    IElementType INLINED_CLOSURE_PARAMETER_CLAUSE = new SwiftElementType("INLINED_CLOSURE_PARAMETER_CLAUSE");
    IElementType INLINED_PARAMETER = new SwiftElementType("INLINED_PARAMETER");
    IElementType INOUT_EXPRESSION = new SwiftElementType("INOUT_EXPRESSION");
    IElementType INOUT_TYPE_ELEMENT = new SwiftElementType("INOUT_TYPE_ELEMENT");
    /**
     * IS_EXPRESSION, IS_OPERATOR, IS_PATTERN and IS_SIGN mirror the four AS_ kinds, one wrapper
     * each. They are separate from the IS token, whose text is is.
     */
    IElementType IS_EXPRESSION = new SwiftElementType("IS_EXPRESSION");
    IElementType IS_OPERATOR = new SwiftElementType("IS_OPERATOR");
    IElementType IS_PATTERN = new SwiftElementType("IS_PATTERN");
    IElementType IS_SIGN = new SwiftElementType("IS_SIGN");
    IElementType KEY_PATH_EXPRESSION = new SwiftElementType("KEY_PATH_EXPRESSION");
    IElementType LABELED_STATEMENT = new SwiftElementType("LABELED_STATEMENT");
    IElementType LABEL_REFERENCE = new SwiftElementType("LABEL_REFERENCE");
    IElementType LANG_VERSION = new SwiftElementType("LANG_VERSION");
    /**
     * This is the one composite type not built with new. It is whatever
     * SwiftLazyElementTypeFactory.getType returns for this name, obtained once during interface
     * initialization between LANG_VERSION and LITERAL_EXPRESSION. An exception from that call
     * fails the whole interface's initialization (ExceptionInInitializerError, then
     * NoClassDefFoundError on later use). That would make every constant here unusable, not just
     * this one.
     */
    IElementType LAZY_BINARY_EXPRESSION = SwiftLazyElementTypeFactory.getType("LAZY_BINARY_EXPRESSION");
    IElementType LITERAL_EXPRESSION = new SwiftElementType("LITERAL_EXPRESSION");
    /**
     * LOOP_STATEMENT has no wrapper in Factory. Nodes of this type reach the AssertionError.
     */
    IElementType LOOP_STATEMENT = new SwiftElementType("LOOP_STATEMENT");
    IElementType META_TYPE_ELEMENT = new SwiftElementType("META_TYPE_ELEMENT");
    IElementType MODIFIER_BLOCK = new SwiftElementType("MODIFIER_BLOCK");
    IElementType MODIFIER_CLAUSE = new SwiftElementType("MODIFIER_CLAUSE");
    IElementType OPERATOR_DECLARATION = new SwiftElementType("OPERATOR_DECLARATION");
    IElementType OPERATOR_KIND = new SwiftElementType("OPERATOR_KIND");
    IElementType OPERATOR_REFERENCE_EXPRESSION = new SwiftElementType("OPERATOR_REFERENCE_EXPRESSION");
    IElementType OPERATOR_SIGN = new SwiftElementType("OPERATOR_SIGN");
    IElementType OPTIONAL_BINDING_VARIABLE = new SwiftElementType("OPTIONAL_BINDING_VARIABLE");
    /**
     * OPTIONAL_BINDING_VARIABLE and OPTIONAL_BINDING_VARIABLES differ only by a trailing S. They
     * are distinct objects with distinct wrappers, so the constant chosen decides which PSI class
     * results.
     */
    IElementType OPTIONAL_BINDING_VARIABLES = new SwiftElementType("OPTIONAL_BINDING_VARIABLES");
    IElementType OPTIONAL_CHAINING_EXPRESSION = new SwiftElementType("OPTIONAL_CHAINING_EXPRESSION");
    IElementType OPTIONAL_PATTERN = new SwiftElementType("OPTIONAL_PATTERN");
    IElementType OPTIONAL_TYPE_ELEMENT = new SwiftElementType("OPTIONAL_TYPE_ELEMENT");
    IElementType PARAMETER = new SwiftElementType("PARAMETER");
    IElementType PARAMETER_CLAUSE = new SwiftElementType("PARAMETER_CLAUSE");
    IElementType PARAMETER_TYPE_ANNOTATION = new SwiftElementType("PARAMETER_TYPE_ANNOTATION");
    IElementType PARENTHESIZED_ARGUMENT_LIST = new SwiftElementType("PARENTHESIZED_ARGUMENT_LIST");
    IElementType PARENTHESIZED_EXPRESSION = new SwiftElementType("PARENTHESIZED_EXPRESSION");
    /**
     * PATTERN itself has no Factory branch, although many specific pattern kinds do, including
     * PATTERN_INITIALIZER on the next entry. A node tagged with plain PATTERN makes createElement
     * throw.
     */
    IElementType PATTERN = new SwiftElementType("PATTERN");
    IElementType PATTERN_INITIALIZER = new SwiftElementType("PATTERN_INITIALIZER");
    IElementType PLATFORM_NAME = new SwiftElementType("PLATFORM_NAME");
    IElementType PLATFORM_VERSION = new SwiftElementType("PLATFORM_VERSION");
    IElementType POSTFIX_EXPRESSION = new SwiftElementType("POSTFIX_EXPRESSION");
    /**
     * The six PRECEDENCE_ kinds each map to their own wrapper. PRECEDENCEGROUP, without an
     * underscore, is a token further down and is never tested by Factory.
     */
    IElementType PRECEDENCE_CLAUSE = new SwiftElementType("PRECEDENCE_CLAUSE");
    IElementType PRECEDENCE_GROUP_ASSIGNMENT = new SwiftElementType("PRECEDENCE_GROUP_ASSIGNMENT");
    IElementType PRECEDENCE_GROUP_ASSOCIATIVITY = new SwiftElementType("PRECEDENCE_GROUP_ASSOCIATIVITY");
    IElementType PRECEDENCE_GROUP_DECLARATION = new SwiftElementType("PRECEDENCE_GROUP_DECLARATION");
    IElementType PRECEDENCE_GROUP_NAME = new SwiftElementType("PRECEDENCE_GROUP_NAME");
    IElementType PRECEDENCE_GROUP_RELATION = new SwiftElementType("PRECEDENCE_GROUP_RELATION");
    IElementType PREFIX_EXPRESSION = new SwiftElementType("PREFIX_EXPRESSION");
    IElementType PROTOCOL_COMPOSITION_TYPE_ELEMENT = new SwiftElementType("PROTOCOL_COMPOSITION_TYPE_ELEMENT");
    IElementType PROTOCOL_DECLARATION = new SwiftElementType("PROTOCOL_DECLARATION");
    IElementType PROTOCOL_MEMBER_DECLARATION = new SwiftElementType("PROTOCOL_MEMBER_DECLARATION");
    IElementType QUALIFIED_SELF_EXPRESSION = new SwiftElementType("QUALIFIED_SELF_EXPRESSION");
    /**
     * QUESTION_OPERATOR and QUESTION_SIGN are composite kinds. They are unrelated by identity to
     * the QUESTION_MARK token, whose text is a question mark.
     */
    IElementType QUESTION_OPERATOR = new SwiftElementType("QUESTION_OPERATOR");
    IElementType QUESTION_SIGN = new SwiftElementType("QUESTION_SIGN");
    IElementType RAW_VALUE_ASSIGNMENT = new SwiftElementType("RAW_VALUE_ASSIGNMENT");
    IElementType REFERENCE_EXPRESSION = new SwiftElementType("REFERENCE_EXPRESSION");
    IElementType REFERENCE_TYPE_ELEMENT = new SwiftElementType("REFERENCE_TYPE_ELEMENT");
    IElementType REPEAT_WHILE_STATEMENT = new SwiftElementType("REPEAT_WHILE_STATEMENT");
    /**
     * REQUIREMENT has no wrapper; REQUIREMENT_CLAUSE right after it does. A node carrying the
     * shorter one makes createElement throw.
     */
    IElementType REQUIREMENT = new SwiftElementType("REQUIREMENT");
    IElementType REQUIREMENT_CLAUSE = new SwiftElementType("REQUIREMENT_CLAUSE");
    IElementType RETURN_STATEMENT = new SwiftElementType("RETURN_STATEMENT");
    IElementType SAME_TYPE_REQUIREMENT = new SwiftElementType("SAME_TYPE_REQUIREMENT");
    IElementType SELECTOR_EXPRESSION = new SwiftElementType("SELECTOR_EXPRESSION");
    IElementType SELF_EXPRESSION = new SwiftElementType("SELF_EXPRESSION");
    IElementType SETTER_CLAUSE = new SwiftElementType("SETTER_CLAUSE");
    /**
     * STATEMENT has no Factory branch. A node of this type passes every comparison and ends at the
     * AssertionError.
     */
    IElementType STATEMENT = new SwiftElementType("STATEMENT");
    IElementType STRING_INTERPOLATION = new SwiftElementType("STRING_INTERPOLATION");
    IElementType STRUCT_DECLARATION = new SwiftElementType("STRUCT_DECLARATION");
    IElementType SUBSCRIPT_DECLARATION = new SwiftElementType("SUBSCRIPT_DECLARATION");
    IElementType SUBSCRIPT_EXPRESSION = new SwiftElementType("SUBSCRIPT_EXPRESSION");
    IElementType SUPER_EXPRESSION = new SwiftElementType("SUPER_EXPRESSION");
    IElementType SWITCH_CASE = new SwiftElementType("SWITCH_CASE");
    /**
     * SWITCH_LABEL has no Factory branch, unlike its neighbours SWITCH_CASE and SWITCH_STATEMENT.
     * Its nodes reach the AssertionError.
     */
    IElementType SWITCH_LABEL = new SwiftElementType("SWITCH_LABEL");
    IElementType SWITCH_STATEMENT = new SwiftElementType("SWITCH_STATEMENT");
    IElementType THROWS_CLAUSE = new SwiftElementType("THROWS_CLAUSE");
    IElementType THROW_STATEMENT = new SwiftElementType("THROW_STATEMENT");
    IElementType TRY_EXPRESSION = new SwiftElementType("TRY_EXPRESSION");
    IElementType TRY_OPERATOR = new SwiftElementType("TRY_OPERATOR");
    /**
     * TUPLE_PATTERN, TUPLE_PATTERN_ITEM and TUPLE_PATTERN_ITEM_NAME form a chain of lengthening
     * names. Each is a separate object with its own wrapper, as are TUPLE_TYPE_ELEMENT and
     * TUPLE_TYPE_ITEM.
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
     * TYPE_ELEMENT is the last composite kind without a wrapper. The more specific TYPE_ kinds
     * around it do have wrappers.
     */
    IElementType TYPE_ELEMENT = new SwiftElementType("TYPE_ELEMENT");
    IElementType TYPE_INHERITANCE_CLAUSE = new SwiftElementType("TYPE_INHERITANCE_CLAUSE");
    IElementType VALUE_BINDING_PATTERN = new SwiftElementType("VALUE_BINDING_PATTERN");
    IElementType VARIABLE_DECLARATION = new SwiftElementType("VARIABLE_DECLARATION");
    IElementType WHERE_CLAUSE = new SwiftElementType("WHERE_CLAUSE");
    IElementType WHILE_STATEMENT = new SwiftElementType("WHILE_STATEMENT");
    IElementType WILDCARD_EXPRESSION = new SwiftElementType("WILDCARD_EXPRESSION");
    IElementType WILDCARD_PATTERN = new SwiftElementType("WILDCARD_PATTERN");
    /**
     * WILL_SET_CLAUSE ends the composite block and is also the final test in Factory. It is the
     * 196th comparison, and only the throw follows it.
     */
    IElementType WILL_SET_CLAUSE = new SwiftElementType("WILL_SET_CLAUSE");

    /**
     * The token block starts here. Each constant is a SwiftTokenType built from a display string
     * rather than from the field name. For punctuation and keywords that string is the source
     * text, such as an ampersand for AND. Factory.createElement tests none of these 96 tokens, so
     * passing a node whose type is a token throws AssertionError.
     */
    IElementType AND = new SwiftTokenType("&");
    /**
     * ANY has the text Any, with a capital A. It is unrelated by identity to the ANY_TYPE_ELEMENT
     * and ANY_TYPE_EXPRESSION composite kinds.
     */
    IElementType ANY = new SwiftTokenType("Any");
    IElementType AS = new SwiftTokenType("as");
    IElementType ASSOCIATEDTYPE = new SwiftTokenType("associatedtype");
    IElementType AT = new SwiftTokenType("@");
    /**
     * The Java literal holds an escaped backslash, so the token text is one backslash character,
     * not two.
     */
    IElementType BACKSLASH = new SwiftTokenType("\\");
    /**
     * Not every token string is source text. BAD_STRING, BLOCK_COMMENT, EOL_COMMENT, IDENTIFIER,
     * ISTRING_BEGIN, ISTRING_CONTENT, ISTRING_END, SHEBANG_COMMENT and STRING are built from their
     * own uppercase names.
     */
    IElementType BAD_STRING = new SwiftTokenType("BAD_STRING");
    /**
     * The literal kinds (binary, decimal, hexadecimal, octal, and floating point in dec and hex
     * forms) use lowercase underscore names as their text, as do operator_char and operator_head.
     */
    IElementType BINARY_LITERAL = new SwiftTokenType("binary_literal");
    IElementType BLOCK_COMMENT = new SwiftTokenType("BLOCK_COMMENT");
    IElementType BREAK = new SwiftTokenType("break");
    IElementType CASE = new SwiftTokenType("case");
    IElementType CATCH = new SwiftTokenType("catch");
    IElementType CLASS = new SwiftTokenType("class");
    /**
     * CLASS_SELF has the text Self and INSTANCE_SELF has self. Java strings are case-sensitive, so
     * the two texts differ only by the first letter's case, and the constants are distinct objects
     * either way.
     */
    IElementType CLASS_SELF = new SwiftTokenType("Self");
    IElementType COLON = new SwiftTokenType(":");
    /**
     * COLUMN, FILE, FUNCTION and LINE use texts wrapped in double underscores on each side. These
     * are written exactly as they appear in this file.
     */
    IElementType COLUMN = new SwiftTokenType("__COLUMN__");
    IElementType COMMA = new SwiftTokenType(",");
    IElementType CONTINUE = new SwiftTokenType("continue");
    IElementType DECIMAL_LITERAL = new SwiftTokenType("decimal_literal");
    IElementType DEFAULT = new SwiftTokenType("default");
    IElementType DEFER = new SwiftTokenType("defer");
    IElementType DEINIT = new SwiftTokenType("deinit");
    IElementType DO = new SwiftTokenType("do");
    /**
     * DOT is a single full stop. The composite ELLIPSIS kind is a separate constant in the other
     * block.
     */
    IElementType DOT = new SwiftTokenType(".");
    IElementType DYNAMIC_TYPE = new SwiftTokenType("dynamicType");
    IElementType ELSE = new SwiftTokenType("else");
    IElementType ENUM = new SwiftTokenType("enum");
    IElementType EOL_COMMENT = new SwiftTokenType("EOL_COMMENT");
    /**
     * EQUAL and EXCL are single-character tokens, an equals sign and an exclamation mark. EXCL
     * sorts after EQUAL because C precedes Q.
     */
    IElementType EQUAL = new SwiftTokenType("=");
    IElementType EXCL = new SwiftTokenType("!");
    IElementType EXTENSION = new SwiftTokenType("extension");
    IElementType FALLTHROUGH = new SwiftTokenType("fallthrough");
    IElementType FALSE = new SwiftTokenType("false");
    IElementType FILE = new SwiftTokenType("__FILE__");
    IElementType FILEPRIVATE = new SwiftTokenType("fileprivate");
    IElementType FLOATING_POINT_LITERAL_DEC = new SwiftTokenType("floating_point_literal_dec");
    IElementType FLOATING_POINT_LITERAL_HEX = new SwiftTokenType("floating_point_literal_hex");
    IElementType FOR = new SwiftTokenType("for");
    IElementType FUNC = new SwiftTokenType("func");
    IElementType FUNCTION = new SwiftTokenType("__FUNCTION__");
    IElementType GUARD = new SwiftTokenType("guard");
    /**
     * HASH is the single # character. AT, a few entries up, is the @ character.
     */
    IElementType HASH = new SwiftTokenType("#");
    IElementType HEXADECIMAL_LITERAL = new SwiftTokenType("hexadecimal_literal");
    /**
     * IDENTIFIER uses its own name as text rather than any source text, like the other
     * uppercase-named tokens.
     */
    IElementType IDENTIFIER = new SwiftTokenType("IDENTIFIER");
    IElementType IF = new SwiftTokenType("if");
    IElementType IMPORT = new SwiftTokenType("import");
    IElementType IN = new SwiftTokenType("in");
    IElementType INIT = new SwiftTokenType("init");
    IElementType INOUT = new SwiftTokenType("inout");
    IElementType INSTANCE_SELF = new SwiftTokenType("self");
    IElementType INTERNAL = new SwiftTokenType("internal");
    IElementType IS = new SwiftTokenType("is");
    /**
     * The three ISTRING_ tokens take their names as their texts. They are separate from the
     * STRING_INTERPOLATION composite kind, which is the one Factory wraps.
     */
    IElementType ISTRING_BEGIN = new SwiftTokenType("ISTRING_BEGIN");
    IElementType ISTRING_CONTENT = new SwiftTokenType("ISTRING_CONTENT");
    IElementType ISTRING_END = new SwiftTokenType("ISTRING_END");
    /**
     * LESS and MORE hold the angle-bracket characters. They are ordinary tokens and carry no link
     * to the generic clause composite kinds.
     */
    IElementType LESS = new SwiftTokenType("<");
    IElementType LET = new SwiftTokenType("let");
    IElementType LINE = new SwiftTokenType("__LINE__");
    /**
     * L_BRAKET, L_CURLY and L_PAREN sort after LINE because the underscore (95) follows I (73) in
     * ASCII. Their closing partners R_BRAKET, R_CURLY and R_PAREN likewise sit after RETURN. The
     * names are used here as they are spelled.
     */
    IElementType L_BRAKET = new SwiftTokenType("[");
    IElementType L_CURLY = new SwiftTokenType("{");
    IElementType L_PAREN = new SwiftTokenType("(");
    IElementType MINUS = new SwiftTokenType("-");
    IElementType MORE = new SwiftTokenType(">");
    /**
     * NIL has the text nil. FALSE and TRUE also use their lowercase keyword texts.
     */
    IElementType NIL = new SwiftTokenType("nil");
    IElementType OCTAL_LITERAL = new SwiftTokenType("octal_literal");
    /**
     * OPERATOR has the text operator. OPERATOR_CHAR and OPERATOR_HEAD below use underscore names,
     * and neither is tied to the OPERATOR_ composite kinds.
     */
    IElementType OPERATOR = new SwiftTokenType("operator");
    IElementType OPERATOR_CHAR = new SwiftTokenType("operator_char");
    IElementType OPERATOR_HEAD = new SwiftTokenType("operator_head");
    IElementType PRECEDENCEGROUP = new SwiftTokenType("precedencegroup");
    IElementType PRIVATE = new SwiftTokenType("private");
    IElementType PROTOCOL = new SwiftTokenType("protocol");
    IElementType PUBLIC = new SwiftTokenType("public");
    /**
     * QUESTION_MARK is the plain question mark token. Factory never checks it, so such a node
     * cannot be wrapped by createElement.
     */
    IElementType QUESTION_MARK = new SwiftTokenType("?");
    IElementType REPEAT = new SwiftTokenType("repeat");
    /**
     * RETHROWS and THROWS are separate keyword tokens with the texts rethrows and throws. The
     * THROWS_CLAUSE composite kind is unrelated by identity.
     */
    IElementType RETHROWS = new SwiftTokenType("rethrows");
    IElementType RETURN = new SwiftTokenType("return");
    IElementType R_BRAKET = new SwiftTokenType("]");
    IElementType R_CURLY = new SwiftTokenType("}");
    IElementType R_PAREN = new SwiftTokenType(")");
    IElementType SEMICOLON = new SwiftTokenType(";");
    /**
     * SHEBANG_COMMENT, BLOCK_COMMENT and EOL_COMMENT are the three comment-named tokens. Each has
     * its field name as its text.
     */
    IElementType SHEBANG_COMMENT = new SwiftTokenType("SHEBANG_COMMENT");
    IElementType SLASH = new SwiftTokenType("/");
    IElementType STATIC = new SwiftTokenType("static");
    /**
     * STRING has the text STRING. BAD_STRING, earlier in the block, is a separate constant.
     */
    IElementType STRING = new SwiftTokenType("STRING");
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
     * WHILE ends the token block. After it, only the Factory class is declared, and the fields
     * above are all initialized before any Factory code reads them.
     */
    IElementType WHILE = new SwiftTokenType("while");


    /**
     * Declaring the class inside an interface makes it implicitly public and static. Callers
     * invoke SwiftParserTypes.Factory.createElement without ever creating a Factory. Its only
     * member is that static method, and it holds no state between calls.
     */
    class Factory {
        /**
         * The node must not be null, since getElementType is called on it first and a null node
         * raises NullPointerException. The method returns a new wrapper on every call, even for
         * the same node, and never returns null: it either matches a branch or throws. For
         * example, a node whose type is IF_STATEMENT fails 97 comparisons, matches the 98th, and
         * comes back as a SwiftIfStatementGenImpl built from that node.
         */
        public static PsiElement createElement(ASTNode node) {
          // The type is read once into a local variable, so the long chain below compares against
          // one value and does not query the node again for each test.
          IElementType type = node.getElementType();
            // The comparisons use ==, not equals, so a match requires the very object stored in
            // the constant. Another SwiftElementType created elsewhere with the same name string
            // would fall through to the error. Tests run top to bottom, and cost grows with
            // position: ANY_TYPE_ELEMENT matches on the first check, WILL_SET_CLAUSE on the 196th.
            if (type == ANY_TYPE_ELEMENT) {
              // The node is handed to the wrapper's constructor unchanged; the same pattern
              // repeats in every branch below, with only the class differing.
              return new SwiftAnyTypeElementGenImpl(node);
            }
            else if (type == ANY_TYPE_EXPRESSION) {
              return new SwiftAnyTypeExpressionGenImpl(node);
            }
            else if (type == ARGUMENT) {
              return new SwiftArgumentGenImpl(node);
            }
            else if (type == ARGUMENT_LABEL) {
              return new SwiftArgumentLabelGenImpl(node);
            }
            else if (type == ARGUMENT_NAME) {
              return new SwiftArgumentNameGenImpl(node);
            }
            else if (type == ARRAY_DICTIONARY_EXPRESSION) {
              return new SwiftArrayDictionaryExpressionGenImpl(node);
            }
            else if (type == ARRAY_DICTIONARY_TYPE_ELEMENT) {
              return new SwiftArrayDictionaryTypeElementGenImpl(node);
            }
            else if (type == ASSIGNMENT_CLAUSE) {
              return new SwiftAssignmentClauseGenImpl(node);
            }
            else if (type == ASSOCIATED_TYPE_DECLARATION) {
              return new SwiftAssociatedTypeDeclarationGenImpl(node);
            }
            else if (type == ASSOCIATIVITY_CLAUSE) {
              return new SwiftAssociativityClauseGenImpl(node);
            }
            else if (type == AS_EXPRESSION) {
              // AS_EXPRESSION is reached after the ASSIGNMENT and ASSOC checks, matching the ASCII
              // ordering of the constants. Placement does not change the result, because
              // AS_EXPRESSION is a distinct object.
              return new SwiftAsExpressionGenImpl(node);
            }
            else if (type == AS_OPERATOR) {
              return new SwiftAsOperatorGenImpl(node);
            }
            else if (type == AS_PATTERN) {
              return new SwiftAsPatternGenImpl(node);
            }
            else if (type == AS_SIGN) {
              return new SwiftAsSignGenImpl(node);
            }
            else if (type == ATTRIBUTE) {
              return new SwiftAttributeGenImpl(node);
            }
            else if (type == ATTRIBUTES) {
              return new SwiftAttributesGenImpl(node);
            }
            else if (type == ATTRIBUTE_ARGUMENT) {
              return new SwiftAttributeArgumentGenImpl(node);
            }
            else if (type == ATTRIBUTE_ARGUMENT_CLAUSE) {
              return new SwiftAttributeArgumentClauseGenImpl(node);
            }
            else if (type == ATTRIBUTE_ARGUMENT_LABEL) {
              return new SwiftAttributeArgumentLabelGenImpl(node);
            }
            else if (type == ATTRIBUTE_ARGUMENT_VALUE) {
              return new SwiftAttributeArgumentValueGenImpl(node);
            }
            else if (type == AVAILABILITY_ARGUMENT) {
              return new SwiftAvailabilityArgumentGenImpl(node);
            }
            else if (type == AVAILABILITY_CONDITION) {
              return new SwiftAvailabilityConditionGenImpl(node);
            }
            else if (type == BINARY_EXPRESSION) {
              // Only the exact BINARY_EXPRESSION constant lands here. A node tagged with
              // LAZY_BINARY_EXPRESSION fails this test and continues to its own branch much later.
              return new SwiftBinaryExpressionGenImpl(node);
            }
            else if (type == BINARY_OPERATOR) {
              return new SwiftBinaryOperatorGenImpl(node);
            }
            else if (type == BRACKET_ARGUMENT_LIST) {
              return new SwiftBracketArgumentListGenImpl(node);
            }
            else if (type == BREAK_STATEMENT) {
              return new SwiftBreakStatementGenImpl(node);
            }
            else if (type == CALL_EXPRESSION) {
              return new SwiftCallExpressionGenImpl(node);
            }
            else if (type == CAPTURE) {
              return new SwiftCaptureGenImpl(node);
            }
            else if (type == CAPTURE_LIST) {
              return new SwiftCaptureListGenImpl(node);
            }
            else if (type == CASE_CONDITION) {
              return new SwiftCaseConditionGenImpl(node);
            }
            else if (type == CASE_ITEM) {
              return new SwiftCaseItemGenImpl(node);
            }
            else if (type == CASE_LABEL) {
              return new SwiftCaseLabelGenImpl(node);
            }
            else if (type == CATCH_CLAUSE) {
              return new SwiftCatchClauseGenImpl(node);
            }
            else if (type == CLASS_DECLARATION) {
              return new SwiftClassDeclarationGenImpl(node);
            }
            else if (type == CLOSURE_EXPRESSION) {
              return new SwiftClosureExpressionGenImpl(node);
            }
            else if (type == CLOSURE_PARAMETER) {
              return new SwiftClosureParameterGenImpl(node);
            }
            else if (type == CLOSURE_PARAMETER_CLAUSE) {
              return new SwiftClosureParameterClauseGenImpl(node);
            }
            else if (type == CLOSURE_SIGNATURE) {
              return new SwiftClosureSignatureGenImpl(node);
            }
            else if (type == CODE_BLOCK) {
              // A CODE_BLOCK node matches here on the 39th comparison. Moving this branch would
              // alter only the number of checks, not the outcome.
              return new SwiftCodeBlockGenImpl(node);
            }
            else if (type == COLON_OPERATOR) {
              return new SwiftColonOperatorGenImpl(node);
            }
            else if (type == COLON_SIGN) {
              return new SwiftColonSignGenImpl(node);
            }
            else if (type == COLOR_LITERAL_EXPRESSION) {
              return new SwiftColorLiteralExpressionGenImpl(node);
            }
            else if (type == CONDITIONALLY_NOT_COMPILED_CODE) {
              return new SwiftConditionallyNotCompiledCodeGenImpl(node);
            }
            else if (type == CONDITIONAL_EXPRESSION) {
              return new SwiftConditionalExpressionGenImpl(node);
            }
            else if (type == CONDITION_CLAUSE) {
              return new SwiftConditionClauseGenImpl(node);
            }
            else if (type == COND_ELSE) {
              return new SwiftCondElseGenImpl(node);
            }
            else if (type == COND_ELSE_IF) {
              return new SwiftCondElseIfGenImpl(node);
            }
            else if (type == COND_END_IF) {
              // COND_END_IF has a wrapper, although it sorts among the COND_ kinds between
              // COND_ELSE_IF and COND_IF. Each of the four COND_ kinds resolves to a different
              // class.
              return new SwiftCondEndIfGenImpl(node);
            }
            else if (type == COND_IF) {
              return new SwiftCondIfGenImpl(node);
            }
            else if (type == CONFORMANCE_REQUIREMENT) {
              return new SwiftConformanceRequirementGenImpl(node);
            }
            else if (type == CONTINUE_STATEMENT) {
              return new SwiftContinueStatementGenImpl(node);
            }
            else if (type == DECLARATION_SPECIFIER) {
              return new SwiftDeclarationSpecifierGenImpl(node);
            }
            else if (type == DECLARATION_SPECIFIER_PARAMETER) {
              return new SwiftDeclarationSpecifierParameterGenImpl(node);
            }
            else if (type == DEFAULT_LABEL) {
              return new SwiftDefaultLabelGenImpl(node);
            }
            else if (type == DEFER_STATEMENT) {
              return new SwiftDeferStatementGenImpl(node);
            }
            else if (type == DEINITIALIZER_DECLARATION) {
              return new SwiftDeinitializerDeclarationGenImpl(node);
            }
            else if (type == DEPRECATED_TYPE_ALIAS_DECLARATION) {
              return new SwiftDeprecatedTypeAliasDeclarationGenImpl(node);
            }
            else if (type == DICTIONARY_ITEM) {
              return new SwiftDictionaryItemGenImpl(node);
            }
            else if (type == DID_SET_CLAUSE) {
              return new SwiftDidSetClauseGenImpl(node);
            }
            else if (type == DIRECTIVE_BOOLEAN) {
              return new SwiftDirectiveBooleanGenImpl(node);
            }
            else if (type == DIRECTIVE_CALL) {
              // Between DIRECTIVE_CALL and DIRECTIVE_CONJUNCTION no DIRECTIVE_CONDITION test
              // appears. A node of that type continues past all remaining checks and ends at the
              // AssertionError.
              return new SwiftDirectiveCallGenImpl(node);
            }
            else if (type == DIRECTIVE_CONJUNCTION) {
              return new SwiftDirectiveConjunctionGenImpl(node);
            }
            else if (type == DIRECTIVE_DISJUNCTION) {
              return new SwiftDirectiveDisjunctionGenImpl(node);
            }
            else if (type == DIRECTIVE_FLAG) {
              return new SwiftDirectiveFlagGenImpl(node);
            }
            else if (type == DIRECTIVE_LANG_VERSION) {
              return new SwiftDirectiveLangVersionGenImpl(node);
            }
            else if (type == DIRECTIVE_NEGATION) {
              return new SwiftDirectiveNegationGenImpl(node);
            }
            else if (type == DIRECTIVE_PARENTHESIZED_CONDITION) {
              return new SwiftDirectiveParenthesizedConditionGenImpl(node);
            }
            else if (type == DO_CATCH_STATEMENT) {
              return new SwiftDoCatchStatementGenImpl(node);
            }
            else if (type == ELLIPSIS) {
              return new SwiftEllipsisGenImpl(node);
            }
            else if (type == ELSE_CLAUSE) {
              return new SwiftElseClauseGenImpl(node);
            }
            else if (type == ELSE_DIRECTIVE) {
              return new SwiftElseDirectiveGenImpl(node);
            }
            else if (type == ELSE_IF_DIRECTIVE) {
              return new SwiftElseIfDirectiveGenImpl(node);
            }
            else if (type == EMPTY_EXPRESSION) {
              return new SwiftEmptyExpressionGenImpl(node);
            }
            else if (type == ENUM_CASE) {
              return new SwiftEnumCaseGenImpl(node);
            }
            else if (type == ENUM_CASE_CLAUSE) {
              return new SwiftEnumCaseClauseGenImpl(node);
            }
            else if (type == ENUM_CASE_PATTERN) {
              return new SwiftEnumCasePatternGenImpl(node);
            }
            else if (type == ENUM_DECLARATION) {
              return new SwiftEnumDeclarationGenImpl(node);
            }
            else if (type == EXPRESSION) {
              // EXPRESSION matches on the 78th comparison. Subtypes such as EXPRESSION_CONDITION
              // and EXPRESSION_LIST are separate constants and do not stop here.
              return new SwiftExpressionGenImpl(node);
            }
            else if (type == EXPRESSION_CONDITION) {
              return new SwiftExpressionConditionGenImpl(node);
            }
            else if (type == EXPRESSION_LIST) {
              return new SwiftExpressionListGenImpl(node);
            }
            else if (type == EXPRESSION_PATTERN) {
              return new SwiftExpressionPatternGenImpl(node);
            }
            else if (type == EXTENSION_DECLARATION) {
              return new SwiftExtensionDeclarationGenImpl(node);
            }
            else if (type == FALLTHROUGH_STATEMENT) {
              return new SwiftFallthroughStatementGenImpl(node);
            }
            else if (type == FILE_LITERAL_EXPRESSION) {
              return new SwiftFileLiteralExpressionGenImpl(node);
            }
            else if (type == FORCED_VALUE_EXPRESSION) {
              return new SwiftForcedValueExpressionGenImpl(node);
            }
            else if (type == FOR_IN_STATEMENT) {
              return new SwiftForInStatementGenImpl(node);
            }
            else if (type == FOR_STATEMENT) {
              return new SwiftForStatementGenImpl(node);
            }
            else if (type == FUNCTION_DECLARATION) {
              return new SwiftFunctionDeclarationGenImpl(node);
            }
            else if (type == FUNCTION_RESULT) {
              return new SwiftFunctionResultGenImpl(node);
            }
            else if (type == FUNCTION_TYPE_ELEMENT) {
              return new SwiftFunctionTypeElementGenImpl(node);
            }
            else if (type == GENERIC_ARGUMENT_CLAUSE) {
              return new SwiftGenericArgumentClauseGenImpl(node);
            }
            else if (type == GENERIC_PARAMETER) {
              return new SwiftGenericParameterGenImpl(node);
            }
            else if (type == GENERIC_PARAMETER_CLAUSE) {
              return new SwiftGenericParameterClauseGenImpl(node);
            }
            else if (type == GETTER_CLAUSE) {
              return new SwiftGetterClauseGenImpl(node);
            }
            else if (type == GUARD_STATEMENT) {
              return new SwiftGuardStatementGenImpl(node);
            }
            else if (type == IDENTIFIER_PATTERN) {
              return new SwiftIdentifierPatternGenImpl(node);
            }
            else if (type == IF_DIRECTIVE) {
              return new SwiftIfDirectiveGenImpl(node);
            }
            else if (type == IF_STATEMENT) {
              // IF_STATEMENT is the 98th test. The IF_DIRECTIVE check just above compares a
              // different object, so the two never collide.
              return new SwiftIfStatementGenImpl(node);
            }
            else if (type == IMAGE_LITERAL_EXPRESSION) {
              return new SwiftImageLiteralExpressionGenImpl(node);
            }
            else if (type == IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT) {
              return new SwiftImplicitlyUnwrappedOptionalTypeElementGenImpl(node);
            }
            else if (type == IMPLICIT_GETTER_CLAUSE) {
              return new SwiftImplicitGetterClauseGenImpl(node);
            }
            else if (type == IMPLICIT_MEMBER_EXPRESSION) {
              return new SwiftImplicitMemberExpressionGenImpl(node);
            }
            else if (type == IMPLICIT_PARAMETER_DID_SET) {
              return new SwiftImplicitParameterDidSetGenImpl(node);
            }
            else if (type == IMPLICIT_PARAMETER_SET) {
              return new SwiftImplicitParameterSetGenImpl(node);
            }
            else if (type == IMPLICIT_PARAMETER_WILL_SET) {
              return new SwiftImplicitParameterWillSetGenImpl(node);
            }
            else if (type == IMPORT_DECLARATION) {
              return new SwiftImportDeclarationGenImpl(node);
            }
            else if (type == IMPORT_KIND) {
              return new SwiftImportKindGenImpl(node);
            }
            else if (type == IMPORT_PATH) {
              return new SwiftImportPathGenImpl(node);
            }
            else if (type == INITIALIZER) {
              return new SwiftInitializerGenImpl(node);
            }
            else if (type == INITIALIZER_DECLARATION) {
              return new SwiftInitializerDeclarationGenImpl(node);
            }
            else if (type == INLINED_CLOSURE_PARAMETER_CLAUSE) {
              return new SwiftInlinedClosureParameterClauseGenImpl(node);
            }
            else if (type == INLINED_PARAMETER) {
              return new SwiftInlinedParameterGenImpl(node);
            }
            else if (type == INOUT_EXPRESSION) {
              return new SwiftInoutExpressionGenImpl(node);
            }
            else if (type == INOUT_TYPE_ELEMENT) {
              return new SwiftInoutTypeElementGenImpl(node);
            }
            else if (type == IS_EXPRESSION) {
              return new SwiftIsExpressionGenImpl(node);
            }
            else if (type == IS_OPERATOR) {
              return new SwiftIsOperatorGenImpl(node);
            }
            else if (type == IS_PATTERN) {
              return new SwiftIsPatternGenImpl(node);
            }
            else if (type == IS_SIGN) {
              return new SwiftIsSignGenImpl(node);
            }
            else if (type == KEY_PATH_EXPRESSION) {
              return new SwiftKeyPathExpressionGenImpl(node);
            }
            else if (type == LABELED_STATEMENT) {
              return new SwiftLabeledStatementGenImpl(node);
            }
            else if (type == LABEL_REFERENCE) {
              return new SwiftLabelReferenceGenImpl(node);
            }
            else if (type == LANG_VERSION) {
              return new SwiftLangVersionGenImpl(node);
            }
            else if (type == LAZY_BINARY_EXPRESSION) {
              // This compares against the object that SwiftLazyElementTypeFactory returned when
              // the interface was initialized. It is the 123rd test, and unlike the others here
              // its target was not created with new in this file.
              return new SwiftLazyBinaryExpressionGenImpl(node);
            }
            else if (type == LITERAL_EXPRESSION) {
              return new SwiftLiteralExpressionGenImpl(node);
            }
            else if (type == META_TYPE_ELEMENT) {
              return new SwiftMetaTypeElementGenImpl(node);
            }
            else if (type == MODIFIER_BLOCK) {
              return new SwiftModifierBlockGenImpl(node);
            }
            else if (type == MODIFIER_CLAUSE) {
              return new SwiftModifierClauseGenImpl(node);
            }
            else if (type == OPERATOR_DECLARATION) {
              return new SwiftOperatorDeclarationGenImpl(node);
            }
            else if (type == OPERATOR_KIND) {
              return new SwiftOperatorKindGenImpl(node);
            }
            else if (type == OPERATOR_REFERENCE_EXPRESSION) {
              return new SwiftOperatorReferenceExpressionGenImpl(node);
            }
            else if (type == OPERATOR_SIGN) {
              return new SwiftOperatorSignGenImpl(node);
            }
            else if (type == OPTIONAL_BINDING_VARIABLE) {
              return new SwiftOptionalBindingVariableGenImpl(node);
            }
            else if (type == OPTIONAL_BINDING_VARIABLES) {
              return new SwiftOptionalBindingVariablesGenImpl(node);
            }
            else if (type == OPTIONAL_CHAINING_EXPRESSION) {
              return new SwiftOptionalChainingExpressionGenImpl(node);
            }
            else if (type == OPTIONAL_PATTERN) {
              return new SwiftOptionalPatternGenImpl(node);
            }
            else if (type == OPTIONAL_TYPE_ELEMENT) {
              return new SwiftOptionalTypeElementGenImpl(node);
            }
            else if (type == PARAMETER) {
              // PARAMETER matches exactly; the PARAMETER_CLAUSE and PARAMETER_TYPE_ANNOTATION
              // constants have their own branches right after. Because comparisons are by
              // reference, the shorter name never catches the longer ones.
              return new SwiftParameterGenImpl(node);
            }
            else if (type == PARAMETER_CLAUSE) {
              return new SwiftParameterClauseGenImpl(node);
            }
            else if (type == PARAMETER_TYPE_ANNOTATION) {
              return new SwiftParameterTypeAnnotationGenImpl(node);
            }
            else if (type == PARENTHESIZED_ARGUMENT_LIST) {
              return new SwiftParenthesizedArgumentListGenImpl(node);
            }
            else if (type == PARENTHESIZED_EXPRESSION) {
              return new SwiftParenthesizedExpressionGenImpl(node);
            }
            else if (type == PATTERN_INITIALIZER) {
              // No PATTERN test precedes this branch. A node of plain PATTERN type passes here
              // without matching and reaches the AssertionError.
              return new SwiftPatternInitializerGenImpl(node);
            }
            else if (type == PLATFORM_NAME) {
              return new SwiftPlatformNameGenImpl(node);
            }
            else if (type == PLATFORM_VERSION) {
              return new SwiftPlatformVersionGenImpl(node);
            }
            else if (type == POSTFIX_EXPRESSION) {
              return new SwiftPostfixExpressionGenImpl(node);
            }
            else if (type == PRECEDENCE_CLAUSE) {
              return new SwiftPrecedenceClauseGenImpl(node);
            }
            else if (type == PRECEDENCE_GROUP_ASSIGNMENT) {
              return new SwiftPrecedenceGroupAssignmentGenImpl(node);
            }
            else if (type == PRECEDENCE_GROUP_ASSOCIATIVITY) {
              return new SwiftPrecedenceGroupAssociativityGenImpl(node);
            }
            else if (type == PRECEDENCE_GROUP_DECLARATION) {
              return new SwiftPrecedenceGroupDeclarationGenImpl(node);
            }
            else if (type == PRECEDENCE_GROUP_NAME) {
              return new SwiftPrecedenceGroupNameGenImpl(node);
            }
            else if (type == PRECEDENCE_GROUP_RELATION) {
              return new SwiftPrecedenceGroupRelationGenImpl(node);
            }
            else if (type == PREFIX_EXPRESSION) {
              return new SwiftPrefixExpressionGenImpl(node);
            }
            else if (type == PROTOCOL_COMPOSITION_TYPE_ELEMENT) {
              return new SwiftProtocolCompositionTypeElementGenImpl(node);
            }
            else if (type == PROTOCOL_DECLARATION) {
              return new SwiftProtocolDeclarationGenImpl(node);
            }
            else if (type == PROTOCOL_MEMBER_DECLARATION) {
              return new SwiftProtocolMemberDeclarationGenImpl(node);
            }
            else if (type == QUALIFIED_SELF_EXPRESSION) {
              return new SwiftQualifiedSelfExpressionGenImpl(node);
            }
            else if (type == QUESTION_OPERATOR) {
              return new SwiftQuestionOperatorGenImpl(node);
            }
            else if (type == QUESTION_SIGN) {
              return new SwiftQuestionSignGenImpl(node);
            }
            else if (type == RAW_VALUE_ASSIGNMENT) {
              return new SwiftRawValueAssignmentGenImpl(node);
            }
            else if (type == REFERENCE_EXPRESSION) {
              return new SwiftReferenceExpressionGenImpl(node);
            }
            else if (type == REFERENCE_TYPE_ELEMENT) {
              return new SwiftReferenceTypeElementGenImpl(node);
            }
            else if (type == REPEAT_WHILE_STATEMENT) {
              return new SwiftRepeatWhileStatementGenImpl(node);
            }
            else if (type == REQUIREMENT_CLAUSE) {
              // REQUIREMENT_CLAUSE has a branch, but plain REQUIREMENT has none. A node of that
              // type continues past this check to the error.
              return new SwiftRequirementClauseGenImpl(node);
            }
            else if (type == RETURN_STATEMENT) {
              return new SwiftReturnStatementGenImpl(node);
            }
            else if (type == SAME_TYPE_REQUIREMENT) {
              return new SwiftSameTypeRequirementGenImpl(node);
            }
            else if (type == SELECTOR_EXPRESSION) {
              return new SwiftSelectorExpressionGenImpl(node);
            }
            else if (type == SELF_EXPRESSION) {
              return new SwiftSelfExpressionGenImpl(node);
            }
            else if (type == SETTER_CLAUSE) {
              return new SwiftSetterClauseGenImpl(node);
            }
            else if (type == STRING_INTERPOLATION) {
              return new SwiftStringInterpolationGenImpl(node);
            }
            else if (type == STRUCT_DECLARATION) {
              return new SwiftStructDeclarationGenImpl(node);
            }
            else if (type == SUBSCRIPT_DECLARATION) {
              return new SwiftSubscriptDeclarationGenImpl(node);
            }
            else if (type == SUBSCRIPT_EXPRESSION) {
              return new SwiftSubscriptExpressionGenImpl(node);
            }
            else if (type == SUPER_EXPRESSION) {
              return new SwiftSuperExpressionGenImpl(node);
            }
            else if (type == SWITCH_CASE) {
              // SWITCH_CASE and SWITCH_STATEMENT have branches, but SWITCH_LABEL does not. A node
              // of that type falls through both to the throw.
              return new SwiftSwitchCaseGenImpl(node);
            }
            else if (type == SWITCH_STATEMENT) {
              return new SwiftSwitchStatementGenImpl(node);
            }
            else if (type == THROWS_CLAUSE) {
              return new SwiftThrowsClauseGenImpl(node);
            }
            else if (type == THROW_STATEMENT) {
              return new SwiftThrowStatementGenImpl(node);
            }
            else if (type == TRY_EXPRESSION) {
              return new SwiftTryExpressionGenImpl(node);
            }
            else if (type == TRY_OPERATOR) {
              return new SwiftTryOperatorGenImpl(node);
            }
            else if (type == TUPLE_PATTERN) {
              return new SwiftTuplePatternGenImpl(node);
            }
            else if (type == TUPLE_PATTERN_ITEM) {
              return new SwiftTuplePatternItemGenImpl(node);
            }
            else if (type == TUPLE_PATTERN_ITEM_NAME) {
              return new SwiftTuplePatternItemNameGenImpl(node);
            }
            else if (type == TUPLE_TYPE_ELEMENT) {
              return new SwiftTupleTypeElementGenImpl(node);
            }
            else if (type == TUPLE_TYPE_ITEM) {
              // TUPLE_TYPE_ITEM is the last of the tuple-related checks. Without a TYPE_ELEMENT
              // branch, nodes of that plain type keep going to the end.
              return new SwiftTupleTypeItemGenImpl(node);
            }
            else if (type == TYPE_ALIAS_DECLARATION) {
              return new SwiftTypeAliasDeclarationGenImpl(node);
            }
            else if (type == TYPE_ANNOTATED_PATTERN) {
              return new SwiftTypeAnnotatedPatternGenImpl(node);
            }
            else if (type == TYPE_ANNOTATION) {
              return new SwiftTypeAnnotationGenImpl(node);
            }
            else if (type == TYPE_ASSIGNMENT) {
              return new SwiftTypeAssignmentGenImpl(node);
            }
            else if (type == TYPE_INHERITANCE_CLAUSE) {
              return new SwiftTypeInheritanceClauseGenImpl(node);
            }
            else if (type == VALUE_BINDING_PATTERN) {
              return new SwiftValueBindingPatternGenImpl(node);
            }
            else if (type == VARIABLE_DECLARATION) {
              return new SwiftVariableDeclarationGenImpl(node);
            }
            else if (type == WHERE_CLAUSE) {
              return new SwiftWhereClauseGenImpl(node);
            }
            else if (type == WHILE_STATEMENT) {
              return new SwiftWhileStatementGenImpl(node);
            }
            else if (type == WILDCARD_EXPRESSION) {
              return new SwiftWildcardExpressionGenImpl(node);
            }
            else if (type == WILDCARD_PATTERN) {
              return new SwiftWildcardPatternGenImpl(node);
            }
            else if (type == WILL_SET_CLAUSE) {
              // This is the final successful branch, reached after 195 failed comparisons for a
              // WILL_SET_CLAUSE node.
              return new SwiftWillSetClauseGenImpl(node);
            }
            else {
                // The nine composite kinds without a wrapper, every token type, and any element
                // type not defined here end up here. AssertionError is an Error, so a catch of
                // Exception does not intercept it. If getElementType returned null, string
                // concatenation inserts the word null into the message and the error is still
                // thrown.
                throw new AssertionError("Unknown element type: " + type);
            }
        }
    }
}
