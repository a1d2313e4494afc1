/*
 * Reparses a binary-expression region into a LAZY_BINARY_EXPRESSION element, grouping operators by
 * precedences resolved from declarations visible in the containing file. In dumb mode it falls
 * back to a flat shallow_binary_expression parse. Otherwise parseTryExpression, parseTryOperand
 * and parseBinaryTail form a precedence-climbing loop, where each tail (as, is, ternary or a
 * resolved infix operator) recurses for its right side at that operator's precedence. The
 * myFailedResolve field is shared state: once set, the loop stops growing the tree, and the top
 * level reports it and reparses the rest flat. Leftover tokens become one error element.
 */
package com.jetbrains.swift.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.SwiftBundle;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorDeclarationReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils;
import com.jetbrains.swift.lang.parser.SwiftLazyParserTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.SwiftOperatorAssociativity;
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence;
import com.jetbrains.swift.symbols.SwiftOperatorSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LazyBinaryExpressionParser extends SwiftParser {
  /**
   * Adapted builder set by parseLight; every helper reads it, so parseLight must run before any of
   * them.
   */
  private PsiBuilder builder;

  @NotNull
  private final Project myProject;
  @NotNull
  private final PsiFile myFile;
  /**
   * Becomes non-null after an operator could not be resolved or ordered; it is never cleared here,
   * and each loop level stops growing the tree once it is set.
   */
  private String myFailedResolve = null;

  public LazyBinaryExpressionParser(@NotNull PsiElement container) {
    myProject = container.getProject();
    myFile = SwiftResolveUtil.findContainingFile(container);
  }

  @Override
  public void parseLight(IElementType t, PsiBuilder b) {
    builder = GeneratedParserUtilBase.adapt_builder_(t, b, this, EXTENDS_SETS_);
    doParse();
  }

  private void doParse() {
    PsiBuilder.Marker m = GeneratedParserUtilBase.enter_section_(builder, 0, 2, "<expression>");
    // Operator resolution needs indexes, which dumb mode lacks, so only the flat parse is done.
    if (DumbService.isDumb(myProject)) {
      shallow_binary_expression(builder, 0);
    }
    else {
      parseWithResolveEnabled();
    }
    if (!builder.eof()) {
      grabBrokenTail();
    }

    GeneratedParserUtilBase.exit_section_(builder, 0, m, SwiftLazyParserTypes.LAZY_BINARY_EXPRESSION, true, true, null);
  }

  private void parseWithResolveEnabled() {
    // The climb starts at BOTTOM_PRECEDENCE, the level the first operator is compared with.
    parseTryExpression(SwiftOperatorUtils.BOTTOM_PRECEDENCE);
    if (myFailedResolve != null) {
      // Reports the message where parsing stopped, then consumes the offending operator and parses
      // the rest flat.
      builder.error(myFailedResolve);
      binary_operator(builder, 0);
      shallow_binary_expression(builder, 0); // left might still be broken
    }
  }

  private void grabBrokenTail() {
    final PsiBuilder.Marker marker = builder.mark();
    while (!builder.eof()) {
      builder.advanceLexer();
    }
    marker.error("");
  }

  private void parseTryExpression(@NotNull SwiftOperatorPrecedence precedence) {
    final PsiBuilder.Marker m = builder.mark();

    if (try_operator(builder, 0)) {
      parseTryOperand(precedence);
      m.done(SwiftParserTypes.TRY_EXPRESSION);
    }
    else {
      m.drop();
      parseTryOperand(precedence);
    }
  }

  private boolean parseTryOperand(@NotNull SwiftOperatorPrecedence precedence) {
    PsiBuilder.Marker left = builder.mark();
    if (!binary_operand(builder, 0)) {
      left.drop();
      builder.error(SwiftBundle.message("expression.expected"));
      return false;
    }
    while (true) {
      // Example: for a - b + c, with both operators left-associative at one level, the first tail
      // takes -. The recursive call at that level stops before + (SAME, left), so a - b is closed.
      // The preceding marker then becomes left, and the next pass takes + at this level, giving (a
      // - b) + c.
      PsiBuilder.Marker markBeforeOp = parseBinaryTail(left, precedence);
      //if here was parsed some binary expression, we'd have a new marker
      if (markBeforeOp != null) {
        if (myFailedResolve != null) {
          // on resolve failure just stop, no error messages
          markBeforeOp.drop();
          return true;
        }
        // The preceding marker starts before the finished node, so the next operator's node
        // encloses it.
        left = markBeforeOp;
      }
      else {
        left.drop();
        return true;
      }
    }
  }

  private PsiBuilder.Marker parseBinaryTail(@NotNull PsiBuilder.Marker left, @NotNull SwiftOperatorPrecedence precedence) {
    if (builder.eof()) {
      return null;
    }

    // The right side of as and is is a type, and the ternary has two parts, so each has its own
    // tail parser.
    if (builder.getTokenType() == SwiftParserTypes.AS) {
      return parseAsTail(left, precedence);
    }
    else if (builder.getTokenType() == SwiftParserTypes.IS) {
      return parseIsTail(left, precedence);
    }
    else if (question_operator_prefix(builder, 0)) {
      return parseConditionalTail(left, precedence);
    }
    else if (builder.getTokenType() == SwiftParserTypes.COLON) {
      //return, some other expression will handle this
      return null;
    }

    // Marked so the operator can be handed back when it belongs to an outer level or fails to
    // resolve.
    PsiBuilder.Marker beforeOperatorMarker = builder.mark();

    final SwiftOperatorSymbol operator = parseBinaryOperator();
    if (operator == null) {
      beforeOperatorMarker.rollbackTo();
      myFailedResolve = "Unknown operator";
      return null;
    }
    final SwiftOperatorPrecedence operatorPrecedence = operator.getPrecedence();

    final SwiftOperatorPrecedence.Order compareResult = operatorPrecedence.compareWith(precedence);
    // NONE means the two groups have no declared order, which is reported instead of guessing a
    // grouping.
    if (compareResult == SwiftOperatorPrecedence.Order.NONE) {
      beforeOperatorMarker.rollbackTo();

      myFailedResolve = "Operators from unordered precedence groups";
      return null;
    }
    else if (compareResult == SwiftOperatorPrecedence.Order.LESS) {
      // LESS means the operator binds looser than this level, so it is left for a caller at a
      // lower precedence.
      beforeOperatorMarker.rollbackTo();
      return null;
    }

    final SwiftOperatorAssociativity associativity = precedence.getAssociativity();

    if (compareResult == SwiftOperatorPrecedence.Order.SAME) {
      //the same level of precedence, if we have conflicting associativities, we should stop
      if (operatorPrecedence.getAssociativity() != associativity) {
        beforeOperatorMarker.rollbackTo();

        myFailedResolve = "Associativity doesn't match here";
        return null;
      }

      // Left associativity closes the current operand first; the caller then continues with this
      // operator.
      if (associativity == SwiftOperatorAssociativity.left) {
        beforeOperatorMarker.rollbackTo();
        return null;
      }
      else if (associativity == SwiftOperatorAssociativity.none) {
        beforeOperatorMarker.rollbackTo();

        //edge case, two adjacent operators with same precedence has non-associativity, they can't be resolved
        myFailedResolve = "Associativity doesn't match here";
        return null;
      }
    }

    //our operator has higher priority for right operand,
    // because we have already identified to parse i as operator
    // it doesn't matter anymore, that for example my associativity is left
    beforeOperatorMarker.drop();
    // The right side is parsed at this operator's precedence, so only tighter or right-associative
    // operators join it; for a + b * c, b * c nests under +.
    parseTryExpression(operatorPrecedence);
    left.done(SwiftParserTypes.BINARY_EXPRESSION);
    return left.precede();
  }

  private PsiBuilder.Marker parseConditionalTail(PsiBuilder.Marker left, @NotNull SwiftOperatorPrecedence precedence) {
    SwiftOperatorPrecedence ternaryPrecedence = SwiftOperatorUtils.getTernaryPrecedence(myFile);

    // Only a looser context stops here; at the same level the ternary continues, so a ? b : c ? d
    // : e nests the second ternary in the else branch.
    if (ternaryPrecedence.compareWith(precedence) == SwiftOperatorPrecedence.Order.LESS) {
      return null;
    }

    question_operator(builder, 0);
    // The middle part is bounded by ? and :, so it is parsed from the bottom level.
    parseTryExpression(SwiftOperatorUtils.BOTTOM_PRECEDENCE);
    if (colon_operator(builder, 0)) {
      parseTryExpression(ternaryPrecedence);
    }
    else {
      builder.error("':' expected");
    }
    left.done(SwiftParserTypes.CONDITIONAL_EXPRESSION);
    return left.precede();
  }

  private PsiBuilder.Marker parseAsTail(PsiBuilder.Marker left, @NotNull SwiftOperatorPrecedence precedence) {
    final SwiftOperatorPrecedence asPrecedence = SwiftOperatorUtils.getAsPrecedence(myFile);
    final SwiftOperatorPrecedence.Order compareResult = asPrecedence.compareWith(precedence);
    if (compareResult == SwiftOperatorPrecedence.Order.LESS) {
      return null;
    }
    else if (compareResult == SwiftOperatorPrecedence.Order.SAME) {
      // At the same level, as continues when the associativities match, except when both are
      // left-associative: then return, so the caller closes the left operand first.
      if (precedence.getAssociativity() != asPrecedence.getAssociativity()) {
        myFailedResolve = "Associativity doesn't match here";
        return null;
      }
      if (precedence.getAssociativity() == SwiftOperatorAssociativity.left) {
        return null;
      }
    }

    as_operator(builder, 0);
    // The right side of as is a type, not an expression, so no recursion happens here.
    type_element(builder, 0, -1);
    left.done(SwiftParserTypes.AS_EXPRESSION);
    return left.precede();
  }

  private PsiBuilder.Marker parseIsTail(PsiBuilder.Marker left, @NotNull SwiftOperatorPrecedence precedence) {
    final SwiftOperatorPrecedence isPrecedence = SwiftOperatorUtils.getIsPrecedence(myFile);
    final SwiftOperatorPrecedence.Order compareResult = isPrecedence.compareWith(precedence);
    if (compareResult == SwiftOperatorPrecedence.Order.LESS) {
      return null;
    }
    else if (compareResult == SwiftOperatorPrecedence.Order.SAME) {
      // Unlike as, an is at the same level always fails, whatever the associativities.
      myFailedResolve = "Associativity doesn't match here";
      return null;
    }

    is_operator(builder, 0);
    type_element(builder, 0, -1);
    left.done(SwiftParserTypes.IS_EXPRESSION);
    return left.precede();
  }

  @Nullable
  private SwiftOperatorSymbol parseBinaryOperator() {
    int currentOffset = builder.getCurrentOffset();
    if (!binary_operator(builder, 0)) {
      return null;
    }
    String text = getOperatorText(currentOffset);
    // Resolves the text as an infix operator declaration visible from the file; null leads to the
    // Unknown operator failure.
    return new SwiftOperatorDeclarationReference(text, SwiftDeclarationKind.infixOperator, myFile).resolve();
  }

  @NotNull
  private String getOperatorText(int currentOffset) {
    // Walks back over the whitespace and comment tokens the builder passed after the operator; end
    // is the start of the first of them, so for a +  b the slice is just +.
    int i = -1;
    while (GeneratedParserUtilBase.isWhitespaceOrComment(builder, builder.rawLookup(i))) {
      i--;
    }

    final int end = builder.rawTokenTypeStart(i + 1);
    final CharSequence text = builder.getOriginalText().subSequence(currentOffset, end);
    final String s = text.toString();
    return s;
  }
}
