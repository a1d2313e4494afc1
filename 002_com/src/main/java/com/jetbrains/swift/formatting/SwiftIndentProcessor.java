/*
 * Works out the indent of each child node inside a Swift formatting block and, along the way,
 * tells the child's AlignmentWrapper whether to join a shared alignment or wrap group.
 * calculateChildIndent tests the parent's element type, the child's type and the code style
 * settings against an ordered chain of rules. The first rule that matches returns, so the order of
 * the rules decides which one wins. getContinuationIndent and alignParameters turn alignment
 * options into calls on the wrapper, and isParents checks a chain of ancestor types.
 * Variable-group alignments are found by walking up the SwiftCodeBlock parents.
 */
package com.jetbrains.swift.formatting;

import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.impl.source.codeStyle.IndentHelper;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lang.parser.SwiftFileType;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.settings.SwiftCodeStyleSettings;

import org.jetbrains.annotations.NotNull;

class SwiftIndentProcessor {

  /**
   * Language-independent options, such as comment, else-if, alignment and wrap settings.
   */
  private final CommonCodeStyleSettings mySettings;
  /**
   * Swift-only options, such as the guard-else placement and the condition-clause wrap and
   * alignment.
   */
  private final SwiftCodeStyleSettings mySwiftSettings;

  public SwiftIndentProcessor(CommonCodeStyleSettings settings, SwiftCodeStyleSettings swiftSettings) {
    mySettings = settings;
    mySwiftSettings = swiftSettings;
  }

  /**
   * Returns the indent of childNode relative to parent and may mutate alignment to put the child
   * in a shared alignment or wrap group. The rules below are checked in order and the first match
   * wins, so moving a rule changes which indent overlapping cases get. When no rule matches, the
   * result is none.
   */
  @NotNull
  Indent calculateChildIndent(@NotNull SwiftCodeBlock parent, @NotNull IElementType childType, @NotNull ASTNode childNode, @NotNull AlignmentWrapper alignment) {
    final ASTNode node = parent.getNode();
    // A block without an AST node has no element type to test, so its children get no indent.
    if (node == null)
      return Indent.getNoneIndent();
    IElementType type = node.getElementType();

    // first column comment shouldn't be indented
    if (mySettings.KEEP_FIRST_COLUMN_COMMENT && SwiftTokenTypes.COMMENTS.contains(childType)
        && 0 == IndentHelper.getInstance().getIndent(childNode.getPsi().getProject(), SwiftFileType.INSTANCE, childNode, true)) {
      // An absolute none indent, unlike a plain one, ignores the enclosing block's own indent, so
      // the comment stays at column zero even inside nested blocks.
      return Indent.getAbsoluteNoneIndent();
    }
    // With special else-if treatment off, an if statement nested in an else clause is indented one
    // level like any other body. With it on, this rule is skipped and later rules decide.
    if (! mySettings.SPECIAL_ELSE_IF_TREATMENT && type == SwiftParserTypes.ELSE_CLAUSE && childType == SwiftParserTypes.IF_STATEMENT)
      return Indent.getNormalIndent();

    // Matches the name pattern in `let x = ...`. Because strict is false, the node itself must be
    // the PATTERN_INITIALIZER and its parent the VARIABLE_DECLARATION. The name joins the column
    // shared by the enclosing variable group.
    if ((childType == SwiftParserTypes.IDENTIFIER_PATTERN || childType == SwiftParserTypes.TYPE_ANNOTATED_PATTERN)
        && isParents(node,  false, SwiftParserTypes.PATTERN_INITIALIZER, SwiftParserTypes.VARIABLE_DECLARATION)) {
      if (mySettings.ALIGN_GROUP_FIELD_DECLARATIONS) {
        alignment.setForVarGroups(findVariableAlignment(parent).name());
      }
      return Indent.getContinuationIndent();
    }
    // Tuple patterns join the same name column, but there is no return here, so their indent comes
    // from later rules.
    if (childType == SwiftParserTypes.TUPLE_PATTERN && isParents(node, false, SwiftParserTypes.PATTERN_INITIALIZER, SwiftParserTypes.VARIABLE_DECLARATION)) {
      if (mySettings.ALIGN_GROUP_FIELD_DECLARATIONS) {
        alignment.setForVarGroups(findVariableAlignment(parent).name());
      }
    }
    // Enum cases in one case clause share a name column like variable names, and also fall through
    // to later rules.
    if (type == SwiftParserTypes.ENUM_CASE_CLAUSE && childType == SwiftParserTypes.ENUM_CASE) {
      if (mySettings.ALIGN_GROUP_FIELD_DECLARATIONS) {
        alignment.setForVarGroups(findVariableAlignment(parent).name());
      }
    }

    // Children of a type annotation four levels under a variable declaration join the group's type
    // column. The colon is left out so that the type names line up, not the colons.
    if (childType != SwiftParserTypes.COLON && childType != SwiftParserTypes.ATTRIBUTES // Attributes blocks should not be aligned by default
        && isParents(node, false, SwiftParserTypes.TYPE_ANNOTATION, SwiftParserTypes.TYPE_ANNOTATED_PATTERN, SwiftParserTypes.PATTERN_INITIALIZER, SwiftParserTypes.VARIABLE_DECLARATION)) {
      if (mySettings.ALIGN_GROUP_FIELD_DECLARATIONS) {
        alignment.setForVarGroups(findVariableAlignment(parent).type());
      }
    }
    // Covers both the initializer of a variable and the raw value of an enum case. Only the equals
    // sign joins the equal column, but every child, including the value, gets a continuation
    // indent.
    if (isParents(node, false, SwiftParserTypes.INITIALIZER, SwiftParserTypes.PATTERN_INITIALIZER, SwiftParserTypes.VARIABLE_DECLARATION)
        || isParents(node, false, SwiftParserTypes.RAW_VALUE_ASSIGNMENT, SwiftParserTypes.ENUM_CASE)) {
      if (childType == SwiftParserTypes.EQUAL && mySettings.ALIGN_GROUP_FIELD_DECLARATIONS) {
        alignment.setForVarGroups(findVariableAlignment(parent).equal());
      }
      return Indent.getContinuationIndent();
    }
    // A class-like or function name wrapped onto its own line is continuation-indented.
    if (childType == SwiftParserTypes.IDENTIFIER && (SwiftTokenTypes.CLASSES.contains(type) || type == SwiftParserTypes.FUNCTION_DECLARATION)) {
      return Indent.getContinuationIndent();
    }

    if (type == SwiftParserTypes.EXTENSION_DECLARATION && childType == SwiftParserTypes.REFERENCE_TYPE_ELEMENT) {
      return Indent.getContinuationIndent();
    }

    // Body-level normal indent applies to: members of class-like declarations, statements in
    // blocks other than their braces, operator declaration children, enum case clauses, switch
    // cases when INDENT_CASE_FROM_SWITCH is set, and statements under a case label. Braces are
    // left out so they stay level with the declaration.
    if (   SwiftTokenTypes.CLASSES.contains(type) && (SwiftTokenTypes.CLASSES.contains(childType)
        || SwiftTokenTypes.COMMENTS.contains(childType)
        || SwiftTokenTypes.CLASS_CHILDREN.contains(childType))

        || SwiftTokenTypes.BLOCKS.contains(type) && !(TokenSet.create(SwiftParserTypes.L_CURLY, SwiftParserTypes.R_CURLY).contains(childType))

        || (type == SwiftParserTypes.OPERATOR_DECLARATION
        && (SwiftTokenTypes.COMMENTS.contains(childType)
        || SwiftTokenTypes.OPERATOR_CHILDREN.contains(childType))

           )

        || type == SwiftParserTypes.ENUM_DECLARATION && childType == SwiftParserTypes.ENUM_CASE_CLAUSE

        || (mySettings.INDENT_CASE_FROM_SWITCH && type == SwiftParserTypes.SWITCH_STATEMENT
        && (childType == SwiftParserTypes.SWITCH_CASE || childType == SwiftParserTypes.DEFAULT_LABEL))

        ||  type == SwiftParserTypes.SWITCH_CASE && childType != SwiftParserTypes.CASE_LABEL  && childType != SwiftParserTypes.DEFAULT_LABEL) {
      return Indent.getNormalIndent();
    }


    // Inheritance list
    if (type == SwiftParserTypes.TYPE_INHERITANCE_CLAUSE) {
      // In `class A: B, C` the supertypes share one alignment when ALIGN_MULTILINE_EXTENDS_LIST is
      // set. The colon and commas still get a continuation indent but never join the alignment.
      return getContinuationIndent(mySettings.ALIGN_MULTILINE_EXTENDS_LIST
                                      && childType != SwiftParserTypes.COLON && childType != SwiftParserTypes.COMMA, alignment);
    }

    if (type == SwiftParserTypes.PROTOCOL_COMPOSITION_TYPE_ELEMENT) {
      // Every part of a protocol composition except the protocol keyword joins the alignment.
      return getContinuationIndent(childType != SwiftParserTypes.PROTOCOL, alignment);
    }

    if (type == SwiftParserTypes.META_TYPE_ELEMENT) {
      return Indent.getContinuationIndent();
    }

    // Cases after the `case` keyword are aligned with each other, while the commas only get a
    // continuation indent.
    if (type == SwiftParserTypes.ENUM_CASE_CLAUSE && childType != SwiftParserTypes.CASE) {
      return getContinuationIndent(childType != SwiftParserTypes.COMMA, alignment);
    }

    if (type == SwiftParserTypes.CASE_LABEL && childType != SwiftParserTypes.CASE) {
      // Patterns in a case label are aligned, while the separating commas and the closing colon
      // only get a continuation indent.
      return getContinuationIndent(childType != SwiftParserTypes.COMMA && childType != SwiftParserTypes.COLON, alignment);
    }

    // A list of generic parameters
    if (type == SwiftParserTypes.GENERIC_PARAMETER_CLAUSE) {
      return getContinuationIndent(childType != SwiftParserTypes.COMMA, alignment);
    }


    // Align tuple parameters

    if ((type == SwiftParserTypes.TUPLE_TYPE_ELEMENT || type == SwiftParserTypes.TUPLE_PATTERN)
          && childType != SwiftParserTypes.L_PAREN && childType != SwiftParserTypes.R_PAREN
          ) {
        // Tuple elements align only when ALIGN_MULTILINE_PARAMETERS is set, and commas never do.
        // The parentheses fall through to later rules.
        return getContinuationIndent(mySettings.ALIGN_MULTILINE_PARAMETERS && childType != SwiftParserTypes.COMMA, alignment);
    }

    // Align signature parameters
    if ((type == SwiftParserTypes.PARAMETER_CLAUSE || type == SwiftParserTypes.CLOSURE_PARAMETER_CLAUSE
          || type == SwiftParserTypes.INLINED_CLOSURE_PARAMETER_CLAUSE)) {
        // Declaration and closure parameter lists use the method-parameter wrap and paren options.
        return alignParameters(childNode, alignment, mySettings.ALIGN_MULTILINE_PARAMETERS,
                               mySettings.METHOD_PARAMETERS_WRAP,
                               mySettings.METHOD_PARAMETERS_LPAREN_ON_NEXT_LINE,
                               mySettings.METHOD_PARAMETERS_RPAREN_ON_NEXT_LINE);
    }

    // Everything after the keyword and attributes of a type alias or associated type is
    // continuation-indented.
    if ((type == SwiftParserTypes.DEPRECATED_TYPE_ALIAS_DECLARATION || type == SwiftParserTypes.ASSOCIATED_TYPE_DECLARATION || type == SwiftParserTypes.TYPE_ALIAS_DECLARATION)
          && childType != SwiftParserTypes.ATTRIBUTES && childType != SwiftParserTypes.TYPEALIAS && childType != SwiftParserTypes.ASSOCIATEDTYPE)
    {
        return Indent.getContinuationIndent();
    }

    if (type == SwiftParserTypes.TYPE_ASSIGNMENT && childType != SwiftParserTypes.EQUAL) {
        return Indent.getContinuationIndent();
    }


    // Parentheses of a for statement get a plain continuation indent. Other children that are
    // neither the keyword nor the body are aligned when ALIGN_MULTILINE_FOR is set, though
    // semicolons never join.
    if ((type == SwiftParserTypes.FOR_STATEMENT || type == SwiftParserTypes.FOR_IN_STATEMENT)) {
        if (childType == SwiftParserTypes.L_PAREN || childType == SwiftParserTypes.R_PAREN) {
          return Indent.getContinuationIndent();
        }
        if (childType != SwiftParserTypes.FOR && childType != SwiftParserTypes.L_PAREN && childType != SwiftParserTypes.R_PAREN && childType != SwiftParserTypes.CODE_BLOCK) {
          return getContinuationIndent(mySettings.ALIGN_MULTILINE_FOR
                                          && childType != SwiftParserTypes.SEMICOLON, alignment);
        }
    }

    // The return type, and each part of it, is continuation-indented.
    if (type == SwiftParserTypes.FUNCTION_RESULT || childType == SwiftParserTypes.FUNCTION_RESULT) {
      return Indent.getContinuationIndent();
    }

    if (type == SwiftParserTypes.ARRAY_DICTIONARY_EXPRESSION && childType != SwiftParserTypes.L_BRAKET && childType != SwiftParserTypes.R_BRAKET) {
        // A literal judged to be in multiline style indents its elements like a block body.
        // Otherwise its elements get a continuation indent and may be aligned.
        if (SwiftTreeUtils.isMultilineLiteralStyle(node))
          return Indent.getNormalIndent();
        else
          return getContinuationIndent(mySettings.ALIGN_MULTILINE_ARRAY_INITIALIZER_EXPRESSION, alignment);
    }

    // The alignment option depends on the strict parent of the argument list: call expressions use
    // ALIGN_MULTILINE_PARAMETERS_IN_CALLS and parenthesized expressions use
    // ALIGN_MULTILINE_PARENTHESIZED_EXPRESSION. For example, a call with two arguments gives
    // length 2, so alignment stays on. A call whose one argument holds a closure expression turns
    // it off.
    if ((type == SwiftParserTypes.PARENTHESIZED_ARGUMENT_LIST || type == SwiftParserTypes.BRACKET_ARGUMENT_LIST)) {
          boolean alignmentOption = false;
          if (isParents(node, true, SwiftParserTypes.CALL_EXPRESSION)) {
            alignmentOption = mySettings.ALIGN_MULTILINE_PARAMETERS_IN_CALLS;
            if (alignmentOption) {
              final ASTNode[] arguments = node.getChildren(TokenSet.create(SwiftParserTypes.ARGUMENT));
              alignmentOption = arguments.length != 1 || arguments[0].findChildByType(SwiftParserTypes.CLOSURE_EXPRESSION) == null;
            }
          }
          else if (isParents(node, true, SwiftParserTypes.PARENTHESIZED_EXPRESSION)) {
            alignmentOption = mySettings.ALIGN_MULTILINE_PARENTHESIZED_EXPRESSION;
          }
          return alignParameters(childNode, alignment,
                                 alignmentOption,
                                 mySettings.CALL_PARAMETERS_WRAP,
                                 mySettings.CALL_PARAMETERS_LPAREN_ON_NEXT_LINE,
                                 mySettings.CALL_PARAMETERS_RPAREN_ON_NEXT_LINE);
    }

    if (type == SwiftParserTypes.STRING_INTERPOLATION)
      return getContinuationIndent(mySettings.ALIGN_MULTILINE_PARENTHESIZED_EXPRESSION, alignment);

    if (type == SwiftParserTypes.BINARY_EXPRESSION)
      return getContinuationIndent(mySettings.ALIGN_MULTILINE_BINARY_OPERATION, alignment);

    // An attribute argument joins the alignment only when it has no comma, parenthesis, bracket or
    // brace child.
    if (   childType == SwiftParserTypes.ATTRIBUTE_ARGUMENT)
      return getContinuationIndent(childNode.findChildByType(TokenSet.create(SwiftParserTypes.COMMA,
                                                                             SwiftParserTypes.L_PAREN, SwiftParserTypes.R_PAREN,
                                                                             SwiftParserTypes.L_BRAKET, SwiftParserTypes.R_BRAKET,
                                                                             SwiftParserTypes.L_CURLY, SwiftParserTypes.R_CURLY)) == null, alignment);

    // Parts of a ternary operator, and below any node that directly follows one, get a
    // continuation indent.
    if (SwiftTokenTypes.TERNARY_OPERATOR_PARTS.contains(type))
      return Indent.getContinuationIndent();

    ASTNode prevNode = SwiftTreeUtils.getPreviousNonWhitespaceOrCommentSibling(node);
    if (prevNode != null && SwiftTokenTypes.TERNARY_OPERATOR_PARTS.contains(prevNode.getElementType()))
      return Indent.getContinuationIndent();

    // With GUARD_ELSE_ON_NEW_LINE set, the wrapped `else` of a guard starts level with `guard`.
    if ((type == SwiftParserTypes.GUARD_STATEMENT && childType == SwiftParserTypes.ELSE) && mySwiftSettings.GUARD_ELSE_ON_NEW_LINE) {
      return Indent.getNoneIndent();
    }
    // A child of an if or guard that is not the keyword, body, else clause or condition clause
    // gets a continuation indent. A child whose next non-whitespace sibling is an else clause is
    // also left out.
    if ((type == SwiftParserTypes.IF_STATEMENT || type == SwiftParserTypes.GUARD_STATEMENT)) {
      if (childType != SwiftParserTypes.IF && childType != SwiftParserTypes.GUARD && childType != SwiftParserTypes.CODE_BLOCK && childType != SwiftParserTypes.ELSE_CLAUSE
          && childType != SwiftParserTypes.CONDITION_CLAUSE
          && !isType(SwiftTreeUtils.getNextNonWhitespaceOrCommentSibling(childNode, 1), SwiftParserTypes.ELSE_CLAUSE)) {
        return Indent.getContinuationIndent();
      }
    }

    // Each condition joins the shared wrap set by CONDITION_CLAUSES_WRAP and, optionally, the
    // shared alignment. A list of optional binding variables gets no indent of its own because its
    // entries are aligned by the rule below.
    if (type == SwiftParserTypes.CONDITION_CLAUSE && SwiftTokenTypes.CONDITION_CLAUSES.contains(childType)) {
      alignment.setCommonWrap(mySwiftSettings.CONDITION_CLAUSES_WRAP, false);
      if (mySwiftSettings.CONDITION_CLAUSES_ALIGN_MULTILINE) {
        alignment.setCommon();
      }
      if (childType == SwiftParserTypes.OPTIONAL_BINDING_VARIABLES) {
        return Indent.getNoneIndent();
      }
      return Indent.getContinuationIndent();
    }

    if (childType == SwiftParserTypes.OPTIONAL_BINDING_VARIABLE) {
      // The parent must be the list that holds the binding variables, since setSingle ties each
      // variable's alignment to that parent block.
      assert type == SwiftParserTypes.OPTIONAL_BINDING_VARIABLES;

      alignment.setSingle(parent);
      return Indent.getContinuationIndent();
    }

    // A where clause on a class-like, function or initializer declaration is
    // continuation-indented.
    if (childType == SwiftParserTypes.REQUIREMENT_CLAUSE
        && (SwiftTokenTypes.CLASSES.contains(type) || type == SwiftParserTypes.FUNCTION_DECLARATION || type == SwiftParserTypes.INITIALIZER_DECLARATION)) {
      return Indent.getContinuationIndent();
    }

    if (childType == SwiftParserTypes.PARAMETER_CLAUSE
        && (type == SwiftParserTypes.FUNCTION_DECLARATION || type == SwiftParserTypes.INITIALIZER_DECLARATION || type == SwiftParserTypes.SUBSCRIPT_DECLARATION)) {
      return Indent.getContinuationIndent();
    }


    // Apart from the while keyword, the body and the condition clause, children of a while
    // statement are continuation-indented. The same pattern follows for repeat-while, do-catch,
    // catch and switch, each excluding its own keywords and body.
    if (type == SwiftParserTypes.WHILE_STATEMENT) {
      if (childType != SwiftParserTypes.WHILE && childType != SwiftParserTypes.CODE_BLOCK && childType != SwiftParserTypes.CONDITION_CLAUSE)
        return Indent.getContinuationIndent();
    }

    if (type == SwiftParserTypes.REPEAT_WHILE_STATEMENT) {
      if (childType != SwiftParserTypes.IDENTIFIER && childType != SwiftParserTypes.WHILE && childType != SwiftParserTypes.CODE_BLOCK && childType != SwiftParserTypes.REPEAT)
        return Indent.getContinuationIndent();
    }

    if ((type == SwiftParserTypes.DO_CATCH_STATEMENT)) {
      if (childType != SwiftParserTypes.DO && childType != SwiftParserTypes.CATCH_CLAUSE && childType != SwiftParserTypes.CODE_BLOCK)
        return Indent.getContinuationIndent();
    }

    if (type == SwiftParserTypes.CATCH_CLAUSE) {
      if (childType != SwiftParserTypes.CATCH && childType != SwiftParserTypes.CODE_BLOCK)
        return Indent.getContinuationIndent();
    }

    if (type == SwiftParserTypes.SWITCH_STATEMENT) {
      if (childType != SwiftParserTypes.SWITCH && childType != SwiftParserTypes.L_CURLY && childType != SwiftParserTypes.R_CURLY && childType != SwiftParserTypes.SWITCH_CASE)
        return Indent.getContinuationIndent();
    }

    if (type == SwiftParserTypes.OPERATOR_DECLARATION && childType == SwiftParserTypes.OPERATOR_SIGN) {
      return Indent.getContinuationIndent();
    }


    // Type annotations, and their parts other than the colon and attributes, are
    // continuation-indented.
    if (SwiftTokenTypes.TYPE_ANNOTATIONS.contains(childType) || (SwiftTokenTypes.TYPE_ANNOTATIONS.contains(type) && childType != SwiftParserTypes.COLON && childType != SwiftParserTypes.ATTRIBUTES)) {
      return Indent.getContinuationIndent();
    }

    if (childType == SwiftParserTypes.GENERIC_PARAMETER_CLAUSE || childType == SwiftParserTypes.TYPE_INHERITANCE_CLAUSE)
      return Indent.getContinuationIndent();

    // In a dot-call chain such as `a.b.c`, the first child, the receiver, is left out, so only the
    // dots and names after it are indented.
    if (type == SwiftParserTypes.REFERENCE_EXPRESSION && (childType == SwiftParserTypes.DOT || childType == SwiftParserTypes.IDENTIFIER) && childNode != node.getFirstChildNode())
          return Indent.getContinuationIndent();  // Kind of continuation indents for method dot-call chains

    // Assignment, associativity and relation lines inside a precedence group body get a normal
    // indent.
    if (type == SwiftParserTypes.PRECEDENCE_GROUP_DECLARATION &&
              (childType == SwiftParserTypes.PRECEDENCE_GROUP_ASSIGNMENT
                  || childType == SwiftParserTypes.PRECEDENCE_GROUP_ASSOCIATIVITY
                  || childType == SwiftParserTypes.PRECEDENCE_GROUP_RELATION)
        ) {
      return Indent.getNormalIndent();
    }

    return Indent.getNoneIndent();
  }

  /**
   * Handles one child of a parameter or argument list. Arguments, and parentheses when their
   * on-next-line options are set, join the wrap group given by wrapOption. Only arguments can join
   * the alignment.
   */
  private Indent alignParameters(@NotNull ASTNode childNode, @NotNull AlignmentWrapper alignment, boolean alignmentOption,
                                 int wrapOption, boolean lParenOption, boolean rParenOption) {
    IElementType childType = childNode.getElementType();
    // A comma or closing parenthesis still counts as an argument slot when FormatterUtil finds it
    // preceded by a comma, an opening parenthesis or an error element. For example, in `f(a, )`
    // the `)` follows a comma, so it is treated like an argument.
    final boolean isArg = childType != SwiftParserTypes.COMMA && childType != SwiftParserTypes.L_PAREN && childType != SwiftParserTypes.R_PAREN
                                                             || (childType == SwiftParserTypes.COMMA || childType == SwiftParserTypes.R_PAREN)
                                                                && FormatterUtil.isPrecededBy(childNode, SwiftParserTypes.COMMA, SwiftParserTypes.L_PAREN, TokenType.ERROR_ELEMENT);

    if (isArg || childType == SwiftParserTypes.L_PAREN && lParenOption || childType == SwiftParserTypes.R_PAREN && rParenOption) {
      alignment.setCommonWrap(wrapOption, false);
    }

    // A closing parenthesis that is not an argument slot gets no indent, so it lines up with the
    // start of the construct.
    if (childType == SwiftParserTypes.R_PAREN && ! isArg) {
      return Indent.getNoneIndent();
    }

    return getContinuationIndent(alignmentOption && isArg, alignment);
  }

  /**
   * Optionally joins the shared alignment. The "without first" continuation indent leaves the
   * parent's first child unindented and indents the rest.
   */
  @NotNull
  private static Indent getContinuationIndent(boolean alignmentOption, @NotNull AlignmentWrapper alignment) {
    if (alignmentOption) {
      alignment.setCommon();
    }
    return Indent.getContinuationWithoutFirstIndent();
  }

  /**
   * Checks that node, or its parent when strict is true, has the first type, that its parent has
   * the second type, and so on up the tree. For example, isParents(n, false, A, B) means n is A
   * and n's parent is B. A null anywhere along the chain gives false, and an empty types list
   * gives true.
   */
  public static boolean isParents(ASTNode node, boolean strict, IElementType ...types)
  {
    if (strict)
      node = node.getTreeParent();
    for (IElementType type : types) {
      if (node == null || node.getElementType() != type)
        return false;
      node = node.getTreeParent();
    }
    return true;
  }
  /**
   * A null node never matches.
   */
  private static boolean isType(ASTNode node, IElementType ...types) {
    return node != null && TokenSet.create(types).contains(node.getElementType());
  }

  /**
   * Walks from parent up through the enclosing blocks and returns the first variable alignment it
   * finds, so nested groups use the nearest one.
   */
  @NotNull
  private VariableAlignment findVariableAlignment(SwiftCodeBlock parent) {
    for (SwiftCodeBlock block = parent; block != null; block = block.getParent()) {
      if (block.getVariableAlignment() != null) {
        return block.getVariableAlignment();
      }
    }
    return null;
  }

  /**
   * True only for style values above 1.
   */
  private static boolean isWrapLineBreak(int style) { return style > 1; }
}
