/*
 * Chooses the IntelliJ formatter indent for each child node of a Swift syntax tree, and records
 * alignment and wrap choices for that child on the AlignmentWrapper it is given.
 * calculateChildIndent tests the parent node's element type, the child's type and the two settings
 * objects in a fixed order; most tests return at once, and a few only record alignment and fall
 * through to later tests. The private helpers share work between branches: alignParameters handles
 * parenthesized lists, alignVariables finds the nearest enclosing VariableAlignment,
 * getContinuationIndent pairs optional alignment with continuation indent, and isParents matches a
 * chain of ancestors.
 */
package com.jetbrains.swift.formatting;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.impl.source.codeStyle.IndentHelper;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.Function;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lang.parser.SwiftFileElementType;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.impl.CommentUtil;
import com.jetbrains.swift.settings.SwiftCodeStyleSettings;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import static com.intellij.psi.util.PsiUtilCore.getElementType;
import static com.jetbrains.swift.SwiftParserTypes.*;
import static com.jetbrains.swift.formatting.SwiftTreeUtils.getNextNonWhitespaceOrCommentSibling;
import static com.jetbrains.swift.formatting.SwiftTreeUtils.getPreviousNonWhitespaceSibling;
import static com.jetbrains.swift.formatting.SwiftTreeUtils.isMultilineLiteralStyle;
import static com.jetbrains.swift.formatting.SwiftTreeUtils.isOnSameLineAs;

public class SwiftIndentProcessor {
    /**
     * General code style options such as alignment flags, wrap modes, keep-first-column comments
     * and case indentation; only read here, never changed.
     */
    private final CommonCodeStyleSettings mySettings;
    /**
     * Swift-only options: directive indentation, multiline string indentation, guard-else
     * wrapping, and wrapping and alignment of condition clauses.
     */
    private final SwiftCodeStyleSettings mySwiftSettings;

    SwiftIndentProcessor(CommonCodeStyleSettings commonSettings, SwiftCodeStyleSettings swiftSettings) {
        mySettings = commonSettings;
        mySwiftSettings = swiftSettings;
    }

    /*
    Computes the indent of a child node inside the given block.
    Alignment and wrap of the child are set up on the alignment wrapper as a side effect.
    */
    @NotNull
    Indent calculateChildIndent(@NotNull SwiftCodeBlock parent,
                                @NotNull IElementType childType,
                                @NotNull ASTNode childNode,
                                @NotNull AlignmentWrapper alignment) {
        // A block without an AST node is synthetic; a directive block indents its children one
        // level, and any other such block does not indent them.
        ASTNode mother = parent.getNode();
        if (mother == null) {
            if (parent instanceof SwiftDirectiveCodeBlock) {
                return Indent.getNormalIndent();
            } else {
                return Indent.getNoneIndent();
            }
        }

        IElementType motherType = mother.getElementType();

        // File
        if (motherType instanceof SwiftFileElementType) {
            return Indent.getNoneIndent();
        }

        // Comments
        if (SwiftTokenTypes.COMMENTS.contains(childType)) {
            PsiElement comment = childNode.getPsi();
            // With KEEP_FIRST_COLUMN_COMMENT, a comment that currently starts at column zero is
            // pinned there with an absolute indent, even inside nested blocks; doc comments
            // otherwise get one level; other comments fall through to the rules below.
            if (mySettings.KEEP_FIRST_COLUMN_COMMENT
                    && IndentHelper.getInstance().getIndent(comment.getContainingFile(), childNode, true) == 0) {

                return Indent.getAbsoluteNoneIndent();
            } else if (CommentUtil.isDocComment((PsiComment) comment)) {
                return Indent.getNormalIndent();
            }
        }
        // Text inside a comment is never moved.
        if (SwiftTokenTypes.COMMENT_CONTENTS.contains(childType)) {
            return Indent.getAbsoluteNoneIndent();
        }

        // When else-if is not treated specially, an if nested in an else clause is indented like
        // any other body.
        if (!mySettings.SPECIAL_ELSE_IF_TREATMENT
                && motherType == ELSE_CLAUSE && childType == IF_STATEMENT) {
            return Indent.getNormalIndent();
        } else if ((childType == IDENTIFIER_PATTERN || childType == TYPE_ANNOTATED_PATTERN)
                && isParents(mother, false, PATTERN_INITIALIZER, VARIABLE_DECLARATION)) {

            if (mySettings.ALIGN_GROUP_FIELD_DECLARATIONS) {
                // The name column is shared by every declaration that resolves to the same
                // VariableAlignment, found on the nearest enclosing block that has one.
                alignVariables(parent, alignment, VariableAlignment::name);
            }
            return Indent.getContinuationIndent();
        } else if (childType == TUPLE_PATTERN
                && isParents(mother, false, PATTERN_INITIALIZER, VARIABLE_DECLARATION)) {

            if (mySettings.ALIGN_GROUP_FIELD_DECLARATIONS) {
                alignVariables(parent, alignment, VariableAlignment::name);
            }
        }

        // Cases listed in one enum case clause align their names like variables do.
        if (motherType == ENUM_CASE_CLAUSE
                && SwiftTokenTypes.ENUM_CASES.contains(childType)) {

            if (mySettings.ALIGN_GROUP_FIELD_DECLARATIONS) {
                alignVariables(parent, alignment, VariableAlignment::name);
            }
        }

        // type annotation
        if (childType != COLON && childType != ATTRIBUTES // only align the type annotation itself
                && isParents(mother, false, TYPE_ANNOTATION, TYPE_ANNOTATED_PATTERN, PATTERN_INITIALIZER, VARIABLE_DECLARATION)) {

            if (mySettings.ALIGN_GROUP_FIELD_DECLARATIONS) {
                alignVariables(parent, alignment, VariableAlignment::type);
            }
        }

        // Every child of a variable's initializer gets continuation indent, so a wrapped value
        // sits deeper than the declaration; only the equals sign also joins the group's equals
        // column.
        if (isParents(mother, false, INITIALIZER, PATTERN_INITIALIZER, VARIABLE_DECLARATION)) {
            if (childType == EQUAL && mySettings.ALIGN_GROUP_FIELD_DECLARATIONS) {
                alignVariables(parent, alignment, VariableAlignment::equal);
            }
            return Indent.getContinuationIndent();
        } else if (isParents(mother, false, INITIALIZER, RAW_ENUM_CASE)) {
            // indent value of raw enum cases in multiple lines
            if (childType == EQUAL && mySettings.ALIGN_GROUP_FIELD_DECLARATIONS) {
                alignVariables(parent, alignment, VariableAlignment::equal);
            }
            return Indent.getContinuationIndent();
        }

        // Declarations continuation indent
        if (childType == IDENTIFIER && // Identifiers, all of them:
                (
                        // class, struct, enum, protocol identifiers
                        SwiftTokenTypes.CLASSES.contains(motherType)
                                && getElementType(childNode.getTreePrev()) != SwiftParserTypes.ATTRIBUTES

                                || motherType == SwiftParserTypes.FUNCTION_DECLARATION
                )
        ) {
            return Indent.getContinuationIndent();
        } else if (motherType == EXTENSION_DECLARATION // only the extended type
                && childType == REFERENCE_TYPE_ELEMENT) {
            return Indent.getContinuationIndent();
        }

        // Inside a type declaration, members, comments and every attribute group except one that
        // is the first child get one level of indent.
        if (SwiftTokenTypes.CLASSES.contains(motherType) && // class, struct, enum, protocol children:
                (
                        SwiftTokenTypes.CLASS_CHILDREN.contains(childType) || SwiftTokenTypes.COMMENTS.contains(childType) ||

                                // all attribute nodes except the first one
                                (childType == ATTRIBUTES && mother.getFirstChildNode() != childNode))
        ) {
            return Indent.getNormalIndent();
        } else if (motherType == OPERATOR_DECLARATION && // operator children:
                SwiftTokenTypes.OPERATOR_CHILDREN.contains(childType)) {
            return Indent.getNormalIndent();
        } else if (SwiftTokenTypes.DIRECTIVE_STATEMENTS.contains(childType)) {
            return mySwiftSettings.INDENT_DIRECTIVE_AS_CODE ? Indent.getNormalIndent() : Indent.getAbsoluteNoneIndent();
        }

        // Blocks
        if (SwiftTokenTypes.BLOCKS.contains(motherType)
                && !TokenSet.create(L_CURLY, R_CURLY).contains(childType)) {
            return Indent.getNormalIndent();
        }

        // Continuation indent
        // Lists
        if (motherType == TYPE_INHERITANCE_CLAUSE) {
            boolean condition = mySettings.ALIGN_MULTILINE_EXTENDS_LIST
                    && (childType != COLON && childType != COMMA);
            return getContinuationIndent(condition, alignment);
        } else if (motherType == PROTOCOL_COMPOSITION_TYPE_ELEMENT) {
            return getContinuationIndent(childType != PROTOCOL, alignment);
        } else if (motherType == META_TYPE_ELEMENT) {
            return Indent.getContinuationIndent();
        } else if (motherType == ENUM_CASE_CLAUSE
                && childType != CASE) {
            return getContinuationIndent(childType != COMMA, alignment);
        } else if (motherType == CASE_LABEL && childType != CASE) {
            // A case item, or anything that follows a comma (error elements between are skipped),
            // joins the alignment, so patterns after `case` line up.
            boolean condition = childType == CASE_ITEM
                    || FormatterUtil.isPrecededBy(childNode, COMMA, TokenType.ERROR_ELEMENT);
            return getContinuationIndent(condition, alignment);
        } else if (motherType == GENERIC_PARAMETER_CLAUSE) {
            return getContinuationIndent(childType != COMMA, alignment);
        } else if (motherType == TUPLE_TYPE_ELEMENT || motherType == TUPLE_PATTERN) {
            // parentheses are not indented
            if (childType == L_PAREN || childType == R_PAREN) {
                return Indent.getNoneIndent();
            } else {
                // elements other than commas are aligned to each other
                return getContinuationIndent(mySettings.ALIGN_MULTILINE_PARAMETERS && childType != COMMA, alignment);
            }
        } else if (motherType == PARAMETER_CLAUSE
                || motherType == CLOSURE_PARAMETER_CLAUSE
                || motherType == INLINED_CLOSURE_PARAMETER_CLAUSE) {
            // Parameter clauses of declarations and closures use the method-parameter alignment,
            // wrap and parenthesis placement settings.
            return alignParameters(childNode, alignment, mySettings.ALIGN_MULTILINE_PARAMETERS,
                    mySettings.METHOD_PARAMETERS_WRAP, mySettings.METHOD_PARAMETERS_LPAREN_ON_NEXT_LINE, mySettings.METHOD_PARAMETERS_RPAREN_ON_NEXT_LINE);
        } else if (motherType == ASSOCIATED_TYPE_DECLARATION || motherType == TYPE_ALIAS_DECLARATION) {
            // keywords and attributes are not indented
            if (childType == ATTRIBUTES || childType == TYPEALIAS || childType == ASSOCIATEDTYPE) {
                return Indent.getNoneIndent();
            } else {
                return Indent.getContinuationIndent();
            }
        } else if (motherType == TYPE_ASSIGNMENT && childType != EQUAL) {
            return Indent.getContinuationIndent();
        } else if (motherType == FOR_IN_STATEMENT) {
            if (childType == L_PAREN || childType == R_PAREN) {
                return Indent.getContinuationIndent();
            } else if ((childType == FOR) || SwiftTokenTypes.CODE_BLOCKS.contains(childType)) {
                return Indent.getNoneIndent();
            }
            // other elements are `pattern`, `IN`, `expression`
            return getContinuationIndent(mySettings.ALIGN_MULTILINE_FOR && childType != SEMICOLON, alignment);
        } else if (motherType == FUNCTION_RESULT || motherType == ASYNC_THROWS_CLAUSE) {
            return Indent.getContinuationIndent();
        } else if (motherType == ARRAY_DICTIONARY_EXPRESSION
                && childType != L_BRACKET
                && childType != R_BRACKET) {
            if (isMultilineLiteralStyle(mother)) {
                return Indent.getNormalIndent();
            } else {
                return getContinuationIndent(mySettings.ALIGN_MULTILINE_ARRAY_INITIALIZER_EXPRESSION, alignment);
            }
        }

        // Argument lists of calls, subscripts and availability conditions
        else if (motherType == PARENTHESIZED_ARGUMENT_LIST
                || motherType == BRACKET_ARGUMENT_LIST
                || motherType == AVAILABILITY_ARGUMENT_CLAUSE) {
            boolean shouldAlignToEach = false;
            // Here missNode is true, so the mother's parent must be the CALL_EXPRESSION, not the
            // list itself.
            if (isParents(mother, true, CALL_EXPRESSION)
                    || (motherType == AVAILABILITY_ARGUMENT_CLAUSE)) {
                // argument in the call
                shouldAlignToEach = mySettings.ALIGN_MULTILINE_PARAMETERS_IN_CALLS;
                if (shouldAlignToEach) {
                    // getChildren with a TokenSet returns only direct ARGUMENT_LIST_ITEM children
                    // of the list.
                    ASTNode[] listItems = mother.getChildren(TokenSet.create(ARGUMENT_LIST_ITEM));

                    // a call whose only argument holds a closure expression is not aligned to its parameters
                    if (listItems.length == 1
                            && listItems[0].findChildByType(CLOSURE_EXPRESSION) != null) {
                        shouldAlignToEach = false;
                    }
                }
            } else if (isParents(mother, true, PARENTHESIZED_EXPRESSION)) {
                shouldAlignToEach = mySettings.ALIGN_MULTILINE_PARENTHESIZED_EXPRESSION;
            }
            // Lists under neither a call nor a parenthesized expression keep shouldAlignToEach
            // false, yet still use the call wrap settings.
            return alignParameters(childNode, alignment, shouldAlignToEach,
                    mySettings.CALL_PARAMETERS_WRAP, mySettings.CALL_PARAMETERS_LPAREN_ON_NEXT_LINE, mySettings.CALL_PARAMETERS_RPAREN_ON_NEXT_LINE);
        } else if (motherType == DIAGNOSTIC_DIRECTIVE_STATEMENT && childType != R_PAREN) {
            return Indent.getContinuationWithoutFirstIndent();
        } else if ((motherType == STRING
                && SwiftTokenTypes.ISTRINGS_MULTILINE.contains(childType))
                || childType == ISTRING_ESCAPE || childType == INTERPOLATION_EXPRESSION
                // multi-line regexes are handled like multi-line strings
                || (motherType == MULTILINE_REGEX && SwiftTokenTypes.IMULTILINE_REGEX.contains(childType))) {

            // multi-line string literals or interpolations
            if (mySwiftSettings.INDENT_MULTILINE_STRINGS) {
                // With INDENT_MULTILINE_STRINGS, the parts share the wrapper's common alignment
                // with no indent of their own; otherwise they are pinned to column zero.
                alignment.setCommon();
                return Indent.getNoneIndent();
            } else {
                return Indent.getAbsoluteNoneIndent();
            }
        }

        // return foo(args)
        // return expression1
        else if (motherType == RETURN_STATEMENT) {
            return Indent.getContinuationWithoutFirstIndent();
        } else if (childType == ATTRIBUTE_ARGUMENT) {
            // The argument aligns only when none of its direct children is a comma, parenthesis,
            // bracket or brace.
            boolean notAttached = childNode.findChildByType(TokenSet.create(COMMA, L_PAREN, R_PAREN, L_BRACKET, R_BRACKET, L_CURLY, R_CURLY)) == null;
            return getContinuationIndent(notAttached, alignment);
        }
        // a || (b && c)
        else if (motherType == COMPLEX_OPERATOR_EXPRESSION) {
            // When set, every operand and operator of the expression shares one common alignment.
            boolean isMultilineBinary =
                    mySettings.ALIGN_MULTILINE_BINARY_OPERATION;

            if (isMultilineBinary) {
                alignment.setCommon();
            }

            // Question marks and colons of nested ternaries are aligned pairwise through a stack.
            if (SwiftTokenTypes.TERNARY_OPERATOR_PARTS.contains(childType)
                    && mySettings.ALIGN_MULTILINE_TERNARY_OPERATION) {

                // A `?` that stays on its preceding operand's line opens a fresh stack entry,
                // while one starting its own line reuses the wrapper's common alignment.
                if (childType == QUESTION_OPERATOR) {
                    ASTNode prevNonWhitespaceSibling = getPreviousNonWhitespaceSibling(childNode);
                    if (prevNonWhitespaceSibling != null
                            && isOnSameLineAs(childNode, prevNonWhitespaceSibling)) {
                        alignment.getTernaryAlignmentStack().push();
                    } else {
                        alignment.pushCommonToTernaryStack();
                    }
                } else if (childType == COLON_OPERATOR) {
                    // colons close their pair and are removed from the stack
                    alignment.getTernaryAlignmentStack().pop();
                }
            }

            // Clear the ternary stack after the last child of the expression.
            if (childNode == mother.getLastChildNode()) {
                alignment.getTernaryAlignmentStack().clear();
            }

            // The first child keeps the expression's position, and wrapped operands and operators
            // get continuation indent.
            return Indent.getContinuationWithoutFirstIndent(); // binary and ternary
        } else if (motherType == GUARD_STATEMENT && childType == ELSE) {
            // A GUARD_ELSE_WRAP value of 1 gives `else` the wrap used for condition clauses, so it
            // wraps along with the conditions.
            if (mySwiftSettings.GUARD_ELSE_WRAP == 1) {
                alignment.setCommonWrap(mySwiftSettings.CONDITION_CLAUSES_WRAP, false);
            }
            return Indent.getNoneIndent();
        } else if ((motherType == IF_STATEMENT || motherType == GUARD_STATEMENT)
                && !(childType == IF || childType == GUARD || SwiftTokenTypes.CODE_BLOCKS.contains(childType)
                || childType == ELSE_CLAUSE
                || childType == CONDITION_CLAUSE
                || isType(getNextNonWhitespaceOrCommentSibling(childNode, 1), ELSE_CLAUSE))) { // comment attached to else
            return Indent.getContinuationIndent();
        } else if (motherType == CONDITION_CLAUSE) {
            // if, guard-statements' conditions
            boolean condition = SwiftTokenTypes.CONDITION_CLAUSES.contains(childType);

            if (condition) {
                alignment.setCommonWrap(mySwiftSettings.CONDITION_CLAUSES_WRAP, false);
            }

            // the conditions of a guard statement share the wrap of its else
            if (condition && mySwiftSettings.GUARD_ELSE_WRAP == 1) {
                // The guard is reached through the block tree. Its sub-block at index 2 is used
                // for the else wrap, and the size check skips guards with fewer than three
                // sub-blocks.
                SwiftCodeBlock guardStatement = parent.getParent();
                if (guardStatement != null
                        && getElementType(guardStatement.getNode()) == GUARD_STATEMENT) {
                    List<Block> subBlocks = guardStatement.getSubBlocks();
                    if (subBlocks.size() > 2) {
                        Wrap elseWrap = subBlocks.get(2).getWrap();
                        if (elseWrap != null) {
                            alignment.setWrap(elseWrap);
                        }
                    }
                }
            }

            // Conditions, and children that follow a comma, align only when
            // CONDITION_CLAUSES_ALIGN_MULTILINE is set.
            boolean shouldAlign = mySwiftSettings.CONDITION_CLAUSES_ALIGN_MULTILINE
                    && (condition || FormatterUtil.isPrecededBy(childNode, COMMA, TokenType.ERROR_ELEMENT));
            return getContinuationIndent(shouldAlign, alignment);
        } else if (childType == CONDITION_CLAUSE) {
            return Indent.getContinuationIndent();
        } else if (childType == REQUIREMENT_CLAUSE
                && (SwiftTokenTypes.CLASSES.contains(motherType)
                || motherType == FUNCTION_DECLARATION || motherType == INITIALIZER_DECLARATION)) {

            // where clause of a class/protocol/function/initializer
            return Indent.getContinuationIndent();
        } else if (childType == PARAMETER_CLAUSE
                && (motherType == FUNCTION_DECLARATION || motherType == INITIALIZER_DECLARATION
                || motherType == SUBSCRIPT_DECLARATION)) {

            // parameter clause of a function/initializer/subscript declaration
            return Indent.getContinuationIndent();
        } else if (motherType == SWITCH_STATEMENT) {
            // INDENT_CASE_FROM_SWITCH decides whether cases sit one level inside the switch; the
            // subject expression gets continuation indent.
            if (childType == SWITCH_CASE) {
                return mySettings.INDENT_CASE_FROM_SWITCH ? Indent.getNormalIndent() : Indent.getNoneIndent();
            } else if (childType == SWITCH || childType == L_CURLY || childType == R_CURLY) {
                // switch keyword and braces
                return Indent.getNoneIndent();
            } else {
                return Indent.getContinuationIndent();
            }
        } else if (motherType == SWITCH_CASE) {
            // Statements of a case get one level; labels match no rule and reach the final return,
            // which gives no indent.
            if (!SwiftTokenTypes.SWITCH_LABELS.contains(childType)) {
                return Indent.getNormalIndent();
            }
        } else if (motherType == WHILE_STATEMENT
                && childType != WHILE
                && !SwiftTokenTypes.CODE_BLOCKS.contains(childType)) {
            return Indent.getContinuationIndent();
        } else if (motherType == REPEAT_WHILE_STATEMENT
                && childType != IDENTIFIER // label
                && childType != WHILE
                && !SwiftTokenTypes.CODE_BLOCKS.contains(childType)
                && childType != REPEAT) {
            return Indent.getContinuationIndent();
        } else if (motherType == DO_CATCH_STATEMENT
                && childType != DO
                && childType != CATCH_CLAUSE
                && !SwiftTokenTypes.CODE_BLOCKS.contains(childType)) {
            return Indent.getContinuationIndent();
        } else if (motherType == CATCH_CLAUSE
                && childType != CATCH
                && !SwiftTokenTypes.CODE_BLOCKS.contains(childType)) {
            return Indent.getContinuationIndent();
        } else if (motherType == OPERATOR_DECLARATION && childType == OPERATOR_SIGN) {
            return Indent.getContinuationIndent();
        } else if (childType == TYPE_ANNOTATION || (motherType == TYPE_ANNOTATION && childType != COLON && childType != ATTRIBUTES)) {
            // type only:
            //   `var a: Int.Type`
            return Indent.getContinuationIndent();
        } else if (childType == GENERIC_PARAMETER_CLAUSE
                || childType == TYPE_INHERITANCE_CLAUSE) {
            return Indent.getContinuationIndent();
        } else if (motherType == REFERENCE_EXPRESSION
                && (childType == DOT || childType == IDENTIFIER)
                && childNode != mother.getFirstChildNode()) {
            // MyClass.something
            //     .nextSomething
            return Indent.getContinuationIndent();
        } else if (motherType == PRECEDENCE_GROUP_DECLARATION
                && (childType == PRECEDENCE_GROUP_ASSIGNMENT
                || childType == PRECEDENCE_GROUP_ASSOCIATIVITY
                || childType == PRECEDENCE_GROUP_RELATION)) {
            return Indent.getNormalIndent();
        }

        // Every case not matched above keeps the block's base indent.
        return Indent.getNoneIndent();
    }

    /**
     * isArg marks the real argument slots; only those, plus parentheses that must move to their
     * own line, take the list's wrap.
     */
    private static Indent alignParameters(@NotNull ASTNode childNode,
                                          @NotNull AlignmentWrapper alignment,
                                          boolean shouldAlign,
                                          int parenthesisWrap,
                                          boolean leftParenNextLine,
                                          boolean rightParenNextLine) {
        IElementType childType = childNode.getElementType();

        // everything except parentheses and commas, plus commas and right parentheses that follow a comma
        boolean isArg =
                (childType != COMMA && childType != L_PAREN && childType != R_PAREN)
                        || ((childType == COMMA || childType == R_PAREN) &&
                        FormatterUtil.isPrecededBy(childNode, COMMA, L_PAREN, TokenType.ERROR_ELEMENT));

        // a list item that starts with an empty expression is not an argument
        if (childType == SwiftParserTypes.ARGUMENT_LIST_ITEM &&
                getElementType(childNode.getFirstChildNode()) == SwiftParserTypes.EMPTY_EXPRESSION) {
            isArg = false;
        }

        // arguments get the wrap, and so do parentheses set to go on the next line unless the list is empty
        if (isArg ||
                (childType == L_PAREN && leftParenNextLine && getElementType(SwiftTreeUtils.getNextNonWhitespaceOrCommentSibling(childNode)) != SwiftParserTypes.R_PAREN) ||
                (childType == R_PAREN && rightParenNextLine &&
                        getElementType(SwiftTreeUtils.getPreviousNonWhitespaceOrCommentSibling(childNode)) != SwiftParserTypes.L_PAREN)
        ) {
            alignment.setCommonWrap(parenthesisWrap, false);
        }

        // A normal closing parenthesis returns to the base indent, while one that counts as an
        // argument gets continuation indent below.
        if (childType == R_PAREN && !isArg) {
            return Indent.getNoneIndent(); // closing parenthesis is not indented
        }

        return getContinuationIndent(shouldAlign && isArg, alignment);
    }

    /**
     * Walks up from the parent block to the first block with a VariableAlignment, and stops there
     * even if blocks further up also have one.
     */
    private static void alignVariables(@NotNull SwiftCodeBlock parent, @NotNull AlignmentWrapper alignment, @NotNull Function<VariableAlignment, Alignment> property) {
        SwiftCodeBlock block = parent;
        VariableAlignment alignmentObject = null;
        while(block != null) {
            VariableAlignment candidate = block.getVariableAlignment();
            if (candidate != null) {
                alignmentObject = candidate;
                break;
            }
            block = block.getParent();
        }
        if (alignmentObject != null) {
            // The property picks the name, type or equals column; the wrap is NORMAL and does not
            // wrap the first element. Nothing is set when no ancestor has an alignment.
            alignment.setSingle(property.fun(alignmentObject), Wrap.createWrap(WrapType.NORMAL, false));
        }
    }

    /**
     * A continuation indent that skips the block's first child, so only wrapped followers move;
     * shouldAlign also joins the child to the wrapper's common alignment.
     */
    @NotNull
    private static Indent getContinuationIndent(boolean shouldAlign, @NotNull AlignmentWrapper alignment) {
        if (shouldAlign) {
            alignment.setCommon();
        }

        return Indent.getContinuationWithoutFirstIndent();
    }

    /*
    Matches the given types from the node (or its parent, if missNode is set) upwards.
    */
    public static boolean isParents(ASTNode node, boolean missNode, IElementType... types) {
        if (missNode) {
            node = node.getTreeParent();
        }
        for (IElementType type : types) {
            if (node == null || node.getElementType() != type) {
                return false;
            }
            node = node.getTreeParent();
        }
        return true;
    }

    /**
     * Null is never a match, so a missing sibling counts as no match.
     */
    private static boolean isType(ASTNode node, IElementType... types) {
        return node != null && TokenSet.create(types).contains(node.getElementType());
    }
}
