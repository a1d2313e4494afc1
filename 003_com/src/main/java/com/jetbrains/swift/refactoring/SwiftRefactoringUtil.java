/*
 * Helpers shared by the Swift extract and introduce refactorings: picking the statement before
 * which a new declaration goes, choosing which containing expressions the user is offered, turning
 * the extracted expression into a standalone initializer, and repairing each occurrence after it
 * has been replaced. findElementAtCaret adjusts the caret offset before it looks up the element.
 * The chooser path collects the containing expressions from inner to outer, cuts the list at a
 * postfix #if boundary, and applies stricter rules to outer expressions than to the innermost one.
 * unwrapParentheses asserts write access, and correctOccurenceAfterExtraction calls it, so both
 * must run inside a write action.
 */
package com.jetbrains.swift.refactoring;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftAsyncThrowsUtils;
import com.jetbrains.swift.codeinsight.resolve.SwiftMutatingUtils;
import com.jetbrains.swift.lang.SwiftTargetElementUtil;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftArgumentName;
import com.jetbrains.swift.psi.SwiftCall;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftForcedValueExpression;
import com.jetbrains.swift.psi.SwiftInoutExpression;
import com.jetbrains.swift.psi.SwiftInterpolationExpression;
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression;
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList;
import com.jetbrains.swift.psi.SwiftParenthesizedExpression;
import com.jetbrains.swift.psi.SwiftPostfixIfConfigElse;
import com.jetbrains.swift.psi.SwiftPostfixIfConfigElseIf;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftRootPostfixIfConfigExpression;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.SwiftStatementOwner;
import com.jetbrains.swift.psi.SwiftSwitchCase;
import com.jetbrains.swift.psi.SwiftTryExpression;
import com.jetbrains.swift.psi.SwiftTryKind;
import com.jetbrains.swift.psi.SwiftWildcardExpression;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.psi.impl.types.SwiftOptionalUtil;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public final class SwiftRefactoringUtil {
  /**
   * Returns the first statement of the enclosing statement owner whose end lies past the earliest
   * occurrence start, so the new declaration can go in front of it. Example: statements span
   * [0,10) and [11,30) and the earliest occurrence starts at 15, so the second statement is
   * returned. If no statement ends past that offset, it throws IncorrectOperationException.
   */
  @NotNull
  public static SwiftStatement findAnchor(PsiElement @NotNull [] occurrences) {
    assert occurrences.length != 0;

    // With several occurrences their nearest common parent is used, so the owner that is found
    // encloses all of them.
    final PsiElement parent;
    if (occurrences.length > 1) {
      parent = PsiTreeUtil.findCommonParent(occurrences);
    }
    else {
      parent = occurrences[0].getParent();
    }

    SwiftStatementOwner statementOwner = findStatementOwner(parent);
    assert statementOwner != null;
    // An occurrence inside a switch case label or a closure signature is not inside that owner's
    // statements, so the search moves on to the next owner further out.
    if (statementOwner instanceof SwiftSwitchCase && PsiTreeUtil.isAncestor(((SwiftSwitchCase)statementOwner).getSwitchLabel(), parent, false) || statementOwner instanceof SwiftClosureExpression && PsiTreeUtil.isAncestor(((SwiftClosureExpression)statementOwner).getClosureSignature(), parent, false)) {
      statementOwner = findStatementOwner(statementOwner.getParent());
      assert statementOwner != null;
    }

    // getAsInt relies on the array being non-empty, as the assertion at the top requires.
    final int minOffset = Arrays.stream(occurrences)
      .mapToInt(it -> it.getTextRange().getStartOffset())
      .min()
      .getAsInt();
    SwiftStatement statement = SwiftPsiUtil.statementStream(statementOwner)
      .filter(s -> s.getTextRange().getEndOffset() > minOffset)
      .findFirst()
      .orElseThrow(IncorrectOperationException::new);
    return statement;
  }

  // Moves the offset onto the preceding symbol when the caret is on whitespace, a bracket or a semicolon.
  private static int correctOffset(@NotNull Editor editor, int offset) {
    // Past the end, the last character is used, stepping back once more if it is ';'. Example: for
    // the text "a;" with offset 2, the offset becomes 1, which is ';', so the result is 0.
    if (offset == 0) {
      return 0;
    }
    final Document document = editor.getDocument();
    final int length = document.getTextLength();
    if (length == 0) {
      return 0;
    }
    CharSequence text = document.getCharsSequence();
    if (offset >= length) {
      offset = length - 1;
      if (text.charAt(offset) == ';') offset--;
    } else {
      final char c = text.charAt(offset);
      // Example: for "foo)" with the caret at 3 on ')', the left character 'o' is not whitespace,
      // so the offset becomes 2 and points into the identifier. If whitespace is on the left, the
      // offset stays.
      if ((Character.isWhitespace(c) || c == ')' || c == ']' || c == '}' || c == ';'
           || c == '(' || c == '[' || c == '{') && isLeftSymbolBetter(text, offset)) {
        offset--;
      }
    }
    return offset;
  }

  private static boolean isLeftSymbolBetter(@NotNull CharSequence text, int offset) {
    // The bounds check makes offset 0 return false.
    return 0 <= offset - 1 && offset - 1 < text.length() && !Character.isWhitespace(text.charAt(offset - 1));
  }

  /**
   * The search includes parent itself, so an element that is itself an owner is returned as is.
   */
  private static SwiftStatementOwner findStatementOwner(PsiElement parent) {
    return PsiTreeUtil.getParentOfType(parent, SwiftStatementOwner.class, false);
  }

  /**
   * By default, expressions under a postfix #if are rejected.
   */
  public static boolean acceptExpressionForExtraction(@NotNull SwiftExpression expression) {
    return acceptExpressionForExtraction(expression, false);
  }

  /**
   * Rejects inout, interpolation and wildcard expressions, references that are mutated, metatype
   * references and parenthesised expressions inside interpolation. Unless allowPostfixIfDirective
   * is set, it also rejects anything under a root postfix #if expression, and that lookup stops at
   * the nearest statement owner.
   */
  public static boolean acceptExpressionForExtraction(@NotNull SwiftExpression expression, boolean allowPostfixIfDirective) {
    return
      !(expression instanceof SwiftInoutExpression) &&
      !(expression instanceof SwiftInterpolationExpression) &&
      !(expression instanceof SwiftWildcardExpression) &&
      !(expression instanceof SwiftReferenceExpression && SwiftMutatingUtils.isMutated(expression)) &&
      !expression.isMetaTypeReference() &&
      !SwiftPsiUtil.isParenthesisedExpressionInInterpolation(expression) &&
      (allowPostfixIfDirective || PsiTreeUtil.getParentOfType(expression, SwiftRootPostfixIfConfigExpression.class, true, SwiftStatementOwner.class) == null);
  }

  /**
   * Builds the form the extracted expression takes as a variable initializer, working on a new or
   * replaced expression at each step and returning the last one.
   */
  public static @NotNull SwiftExpression correctExtractedExpression(@NotNull SwiftExpression expression,
                                                                    boolean useSameTryKind,
                                                                    boolean addArgumentLabels,
                                                                    boolean assignedToAsyncLet) {
    SwiftPsiElementFactory factory = SwiftPsiElementFactory.getInstance(expression);
    expression = SwiftOptionalUtil.unwrapExplicitOptionalExpression(expression);
    // Only the first argument's expression is taken; if it is null, the parenthesized form is
    // kept.
    if (SwiftPsiUtil.isExpressionInParentheses(expression)) {
      SwiftExpression result = ((SwiftParenthesizedExpression)expression).getArgumentList().getArgumentList().get(0).getExpression();
      if (result != null) {
        expression = result;
      }
    }
    if (expression instanceof SwiftReferenceExpression ref) {
      var symbol = ref.resolveToSymbol();
      // Example: a reference Foo that resolves to a type becomes Foo.init. The name check stops a
      // reference that is already named init from gaining another init.
      if (!ref.getName().equals("init") && (symbol instanceof SwiftTypeSymbol || symbol instanceof SwiftInitializerSymbol)) {
        // Parses the placeholder "a.init" and then swaps the original expression in as its
        // qualifier.
        final SwiftReferenceExpression referenceExpression = factory.createReferenceExpressionFromText("a.init", expression, false);
        referenceExpression.getQualifier().replaceWithExpression(expression);
        expression = referenceExpression;
      }
      if (symbol instanceof SwiftFunctionSymbol && addArgumentLabels) {
        // Rebuilds the reference with argument labels taken from the function's declared parameter
        // items, keeping the original qualifier.
        var referenceExpression = factory.createReferenceExpression(((SwiftReferenceExpression)expression).getName(),
                                                                    ((SwiftFunctionSymbol)symbol).getSwiftDeclaredType().getDomain().getItems(), expression);
        referenceExpression.setQualifier(((SwiftReferenceExpression)expression).getQualifier());
        expression = referenceExpression;
      }
    }
    var tryKind = SwiftAsyncThrowsUtils.inferTryKind(expression);
    // When the expression can throw, it is wrapped in try. With useSameTryKind the inferred kind
    // is kept; otherwise plain try is used.
    if (tryKind != SwiftTryKind.None) {
      expression = factory.createTryExpression(useSameTryKind ? tryKind : SwiftTryKind.Try, expression, expression.getContext());
    }
    // An async let binding takes no await at its initializer, so one is added only when the value
    // is not assigned to async let.
    if (!assignedToAsyncLet && SwiftAsyncThrowsUtils.isMissingAwait(expression, false)) {
      expression = factory.createAwaitExpression(expression, expression.getContext());
    }
    return expression;
  }

  /**
   * Replaces the outermost run of parentheses around expression with expression itself and returns
   * the replacement. Without surrounding parentheses, the same expression is returned.
   */
  public static SwiftExpression unwrapParentheses(@NotNull SwiftExpression expression) {
    ApplicationManager.getApplication().assertWriteAccessAllowed();
    final SwiftExpression parent = SwiftPsiUtil.includingSurroundingParentheses(expression);
    if (parent != expression) {
      return parent.replaceWithExpression(expression);
    }
    return expression;
  }

  /**
   * Run on an occurrence after it has been replaced by a reference to the new variable. The call's
   * argument labels are deleted because calls through a closure value take no labels in Swift.
   */
  public static @NotNull SwiftExpression correctOccurenceAfterExtraction(@NotNull SwiftExpression expression, boolean removeUnnecessaryTryAwait) {
    // The parent is read before fixTryAwait, because that call can replace the expression.
    PsiElement parent = expression.getParent();

    expression = SwiftAsyncThrowsUtils.fixTryAwait(expression, removeUnnecessaryTryAwait);
    if (parent instanceof SwiftCallExpression && ((SwiftCallExpression)parent).getInvokedExpression() == expression) {
      final SwiftCallExpression call = (SwiftCallExpression)parent;
      var replaced = SwiftAsyncThrowsUtils.fixTryAwait(call, removeUnnecessaryTryAwait);

      // When the call got wrapped in try, parent and expression are moved to the inner call and
      // its callee, so the label step below still finds the call. requireNonNull throws if the try
      // has no inner expression.
      if (replaced instanceof SwiftTryExpression) {
        parent = ((SwiftTryExpression)replaced).getExpression();
        expression = ((SwiftCallExpression)Objects.requireNonNull(parent)).getInvokedExpression();
      }
    }

    expression = unwrapParentheses(expression);
    if (parent instanceof final SwiftCallExpression call) {
      final SwiftParenthesizedArgumentList argumentList = call.getArgumentList();
      final SwiftExpression invokedExpression = call.getInvokedExpression();
      // This identity check compares against the expression after unwrapParentheses, so it matches
      // the callee only if the unwrapped expression is the call's invoked expression.
      if (invokedExpression == expression && argumentList != null) {
        for (SwiftArgument argument : argumentList.getArgumentList()) {
          final SwiftArgumentName argLabel = argument.getNameIdentifier();
          if (argLabel != null) {
            argLabel.delete();
          }
        }
      }
    }

    // The optional chaining level is fixed only when the occurrence sits in a call, a member
    // reference, or an optional-chaining or forced-value expression.
    if (parent instanceof SwiftCall || parent instanceof SwiftReferenceExpression
        || parent instanceof SwiftOptionalChainingExpression || parent instanceof SwiftForcedValueExpression) {
      expression = SwiftOptionalUtil.fixOptionalChainingLevel(expression);
    }

    return expression;
  }

  private static boolean acceptExpressionForExtractionChooser(@NotNull SwiftExpression expression) {
    // Also excludes unqualified references used as a callee, such as foo in foo().
    return acceptExpressionForExtraction(expression, true) && !SwiftPsiImplUtil.isNonQualifiedInvokedReference(expression);
  }

  private static boolean acceptAsParentExpressionForExtractionChooser(@NotNull SwiftExpression expression) {
    // Outer candidates also exclude optional-chaining and parenthesized expressions.
    return acceptExpressionForExtractionChooser(expression) &&
           !(expression instanceof SwiftOptionalChainingExpression) &&
           !SwiftPsiUtil.isExpressionInParentheses(expression);
  }

  public static @NotNull List<SwiftExpression> collectExpressionsForExtractionChooser(@NotNull PsiFile file, @NotNull Editor editor) {
    PsiElement place = SwiftTargetElementUtil.findTargetElement(editor, file);
    // No target element at the caret gives an empty list.
    if (place == null) return Collections.emptyList();
    return collectExpressionsForExtractionChooser(place);
  }

  public static @NotNull List<SwiftExpression> collectExpressionsForExtractionChooser(@NotNull PsiElement place) {
    Iterator<SwiftExpression> expressionsIterator = SwiftPsiUtil.collectContainingExpressions(place).iterator();
    if (!expressionsIterator.hasNext()) return Collections.emptyList();
    List<SwiftExpression> expressionList = StreamEx.of(expressionsIterator).toList();
    // The first collected expression is treated as the innermost one and gets the looser filter;
    // all the others must pass the parent filter.
    SwiftExpression bottomExpression = expressionList.get(0);

    return takeTopExpressionsAfterPostfixIfRoot(expressionList, expr ->
      expr == bottomExpression ? acceptExpressionForExtractionChooser(expr) : acceptAsParentExpressionForExtractionChooser(expr));
  }

  // Keeps the outer expressions down to the first one that is a component of a postfix #if, in inner-to-outer order.
  private static List<SwiftExpression> takeTopExpressionsAfterPostfixIfRoot(@NotNull List<SwiftExpression> expressionList,
                                                                            @NotNull Predicate<SwiftExpression> filter) {
    // Reverses the caller's list in place, so index 0 becomes the outermost expression.
    Collections.reverse(expressionList);
    SwiftExpression topExpression = expressionList.get(0);

    // Walking outward-in, the walk stops at the first expression, other than the top one, whose
    // parent is a postfix #if component. That expression and everything inside it are dropped
    // before filtering.
    List<SwiftExpression> filteredExpressions = expressionList.stream()
      .takeWhile(expr -> expr == topExpression || !isPostfixIfConfigComponent(expr.getParent()))
      .filter(filter)
      .collect(Collectors.toList());

    // Puts the result back in inner-to-outer order.
    Collections.reverse(filteredExpressions);

    return filteredExpressions;
  }

  public static PsiElement findElementAtCaret(@NotNull PsiFile file, @NotNull Editor editor) {
    final int offset = editor.getCaretModel().getOffset();
    // The corrected offset lets a caret that sits just after a token, before a bracket, semicolon
    // or whitespace, still select that token.
    final int correctedOffset = correctOffset(editor, offset);
    return file.findElementAt(correctedOffset);
  }

  private static boolean isPostfixIfConfigComponent(PsiElement element) {
    return element instanceof SwiftRootPostfixIfConfigExpression ||
           element instanceof SwiftPostfixIfConfigElse ||
           element instanceof SwiftPostfixIfConfigElseIf;
  }
}
