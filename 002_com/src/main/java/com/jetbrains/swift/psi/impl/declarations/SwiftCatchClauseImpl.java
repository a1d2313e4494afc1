/*
 * Implements a Swift catch clause in the syntax tree: it exposes the clause's pattern and where
 * clause and decides whether the clause catches every error. isDefaultCatch treats a missing
 * pattern as catch-all. Otherwise checkPattern walks the pattern inward, peeling redundant
 * parentheses, value bindings and as-casts, until it reaches a pattern that settles the answer.
 * The type checks build the Swift Error and Foundation NSError class types for the clause's own
 * file and project, then ask whether the pattern's target type accepts them.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftAsPattern;
import com.jetbrains.swift.psi.SwiftCatchClause;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftIsPattern;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftTuplePattern;
import com.jetbrains.swift.psi.SwiftTuplePatternItem;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftValueBindingPattern;
import com.jetbrains.swift.psi.SwiftWhereClause;
import com.jetbrains.swift.psi.SwiftWildcardPattern;
import com.jetbrains.swift.psi.impl.SwiftPsiElementImpl;
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftCatchClauseImpl extends SwiftPsiElementImpl implements SwiftCatchClause {

  public SwiftCatchClauseImpl(final @NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable SwiftPattern getPattern() {
    // Returns the first child whose element type is in the PATTERNS set, or null when there is
    // none.
    return (SwiftPattern)findChildByType(SwiftTokenTypes.PATTERNS);
  }

  @Override
  @Nullable
  public SwiftWhereClause getWhereClause() {
    return (SwiftWhereClause)findChildByType(SwiftParserTypes.WHERE_CLAUSE);
  }

  @Override
  public boolean isDefaultCatch() {
    final SwiftPattern pattern = getPattern();
    // A bare `catch {` has no pattern and so catches everything.
    if (pattern == null) {
      return true;
    }
    return checkPattern(pattern);
  }

  /**
   * Returns true at an identifier or wildcard and lets an is-pattern decide by its type; any other
   * pattern, or a null from unwrapping, ends the loop with false. Example: `catch let e as
   * NSError` goes value binding, then as-pattern (NSError accepts NSError), then identifier `e`,
   * giving true; `catch is SomeCustomError` gives false unless that type accepts Error or NSError.
   */
  private static boolean checkPattern(@NotNull SwiftPattern pattern) {
    SwiftPattern cur = pattern;
    while (cur != null) {
      // Runs on every pass, so parentheses nested between bindings and casts, as in `let (e)`, are
      // also removed.
      cur = unwrapParentheses(cur);
      if (cur instanceof SwiftIdentifierPattern || cur instanceof SwiftWildcardPattern) {
        return true;
      }
      else if (cur instanceof SwiftIsPattern) {
        return checkIsPattern(((SwiftIsPattern)cur));
      }
      else if (cur instanceof SwiftValueBindingPattern) {
        cur = unwrapVariableDeclaration((SwiftValueBindingPattern)cur);
      }
      else if (cur instanceof SwiftAsPattern) {
        cur = unwrapCastToErrorOrNSError((SwiftAsPattern)cur);
      }
      else {
        break;
      }
    }
    return false;
  }

  /**
   * An is-pattern with no type element cannot be judged and counts as not catch-all.
   */
  private static boolean checkIsPattern(SwiftIsPattern pattern) {
    final SwiftTypeElement element = pattern.getTypeElement();
    if (element == null) {
      return false;
    }
    final SwiftType type = element.getType();
    return isAssignableFromErrorOrNSError(type, pattern);
  }

  /**
   * Returns the cast's inner pattern only when the cast target accepts Error or NSError; otherwise
   * it returns null, which makes checkPattern return false.
   */
  @Nullable
  private static SwiftPattern unwrapCastToErrorOrNSError(@NotNull SwiftAsPattern pattern) {
    final SwiftTypeElement element = pattern.getTypeElement();
    if (element == null) {
      return null;
    }
    final SwiftType type = element.getType();
    if (!isAssignableFromErrorOrNSError(type, pattern)) {
      return null;
    }
    return pattern.getPattern();
  }

  /**
   * Error is tried first and NSError second; `type` is the target, so the question is whether a
   * value of either type can be assigned to it.
   */
  private static boolean isAssignableFromErrorOrNSError(final SwiftType type, final @NotNull PsiElement context) {
    final SwiftCommonClassNames names = SwiftCommonClassNames.getInstance(context);

    final SwiftClassType errorType = createType(names.getSwiftErrorType(), context);
    if (type.isAssignableFrom(errorType, context)) {
      return true;
    }

    final SwiftClassType nsError = createType(names.getFoundationNSError(), context);
    if (type.isAssignableFrom(nsError, context)) {
      return true;
    }

    return false;
  }

  private static @NotNull SwiftClassType createType(final @NotNull String qname, final @NotNull PsiElement context) {
    final VirtualFile file = context.getContainingFile().getVirtualFile();
    final Project project = context.getProject();
    // Builds a reference to the qualified top-level name, resolved against the context element's
    // file and project.
    final SwiftReferenceClassTypeImpl impl = SwiftReferenceClassTypeImpl.createQualifiedTopLevelType(qname, file, project);
    return impl;
  }

  @Nullable
  private static SwiftPattern unwrapVariableDeclaration(@NotNull SwiftValueBindingPattern pattern) {
    return pattern.getPattern();
  }

  // Strips single-element unlabeled tuple patterns, i.e. redundant parentheses.
  @Nullable
  private static SwiftPattern unwrapParentheses(@Nullable SwiftPattern pattern) {
    // `((e))` is unwrapped twice to `e`, while `(a, b)`, `()` and the labeled `(x: e)` come back
    // unchanged. A single item with no inner pattern yields null.
    while (pattern instanceof SwiftTuplePattern) {
      final List<SwiftTuplePatternItem> items = ((SwiftTuplePattern)pattern).getTuplePatternItemList();
      if (items.size() != 1) {
        return pattern;
      }
      final SwiftTuplePatternItem item = items.get(0);
      if (item.getName() != null) {
        return pattern;
      }
      pattern = item.getPattern();
    }
    return pattern;
  }
}
