/*
 * Walks Swift PSI and reports syntax errors through the AnnotationHolder it is built with. It
 * flags duplicated or unknown platform names in availability clauses, typealiases with no
 * assignment, and misplaced shebang lines. It also flags getter, setter or observer blocks on a
 * variable declaration that declares more than one variable. Each check reads only the visited
 * element and its nearby parents and siblings. All findings are reported as ERROR annotations.
 */
package com.jetbrains.swift.codeinsight.highlighting;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.swift.SwiftBundle;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.availability.SwiftAvailabilityPlatforms;
import com.jetbrains.swift.codeinsight.intention.SwiftSplitIntoSeparateDeclarationsIntention;
import com.jetbrains.swift.psi.SwiftAvailabilityArgument;
import com.jetbrains.swift.psi.SwiftAvailabilityArgumentClause;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftImplicitGetterClause;
import com.jetbrains.swift.psi.SwiftModifierBlock;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftPlatformName;
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SwiftSyntaxHighlightingVisitor extends SwiftVisitor {
  /**
   * Receives every annotation created by this visitor; it is set once in the constructor.
   */
  private final AnnotationHolder myHolder;

  public SwiftSyntaxHighlightingVisitor(@NotNull AnnotationHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitAvailabilityArgumentClause(@NotNull SwiftAvailabilityArgumentClause o) {
    highlightDuplicatedAvailabilityArguments(o);
  }

  @Override public void visitImplicitGetterClause(@NotNull SwiftImplicitGetterClause o) {
    super.visitImplicitGetterClause(o);
    checkVariableGetterSetterModifiers(o);
  }

  @Override public void visitModifierBlock(@NotNull SwiftModifierBlock o) {
    checkVariableGetterSetterModifiers(o);
  }

  /**
   * Looks for a modifier that sits inside a pattern initializer that is itself a direct child of a
   * variable declaration; in any other place the element is ignored.
   */
  private void checkVariableGetterSetterModifiers(@NotNull PsiElement modifier) {
    assert modifier instanceof SwiftModifierBlock || modifier instanceof SwiftImplicitGetterClause;
    PsiElement parent = modifier.getParent();
    if (parent instanceof SwiftPatternInitializer) {
      PsiElement pparent = parent.getParent();
      if (pparent instanceof SwiftVariableDeclaration) {
        checkDeclarationWithModifiersMustHaveSingleVariable(modifier, (SwiftVariableDeclaration)pparent);
      }
    }
  }

  /**
   * The error is reported only when the declaration has at least two pattern initializers, as in
   * var a = 1, b { get }, and the quick fix splits it into separate declarations.
   */
  private void checkDeclarationWithModifiersMustHaveSingleVariable(@NotNull PsiElement modifier,
                                                                   SwiftVariableDeclaration pparent) {
    List<SwiftPatternInitializer> patternInitializers = pparent.getPatternInitializerList();
    if (patternInitializers.size() > 1) {
      String message;
      // The message depends on the kind of accessor, checked in this order: an implicit getter,
      // then a willSet/didSet observing block, and otherwise explicit get/set.
      if (modifier instanceof SwiftImplicitGetterClause) {
        message = SwiftBundle.message("syntax.error.variable.declaration.with.multiple.variables.cannot.have.implicit.getter.clause");
      }
      else if (modifier instanceof SwiftModifierBlock && ((SwiftModifierBlock)modifier).isObserving()) {
        message = SwiftBundle.message("syntax.error.variable.declaration.with.multiple.variables.cannot.have.willset.didset.clause");
      }
      else {
        message = SwiftBundle.message("syntax.error.variable.declaration.with.multiple.variables.cannot.have.explicit.getters.setters");
      }
      myHolder.newAnnotation(HighlightSeverity.ERROR, message)
        .withFix(new SwiftSplitIntoSeparateDeclarationsIntention())
        .create();
    }
  }

  @Override public void visitComment(@NotNull PsiComment comment) {
    super.visitComment(comment);
    final PsiFile containingFile = comment.getContainingFile();
    // Of the two conditions, offset not zero and file not main, each true one adds one error:
    // offset 5 in a non-main file gives the first message, offset 5 in main gives the second,
    // offset 0 in a non-main file gives the third, and offset 0 in main gives none.
    if (comment.getNode().getElementType() == SwiftParserTypes.SHEBANG_COMMENT) {
      // When the containing file is null, only the offset is checked.
      if (comment.getTextOffset() != 0 && containingFile != null && !SwiftFile.isMain(containingFile)) {
        myHolder.newAnnotation(HighlightSeverity.ERROR,
                               SwiftBundle.message("syntax.error.hashbang.line.is.allowed.only.in.the.first.line.of.the.main.file")).create();
      }
      else if (comment.getTextOffset() != 0) {
        myHolder.newAnnotation(HighlightSeverity.ERROR,
                               SwiftBundle.message("syntax.error.hashbang.line.is.allowed.only.in.the.first.line.of.the.file")).create();
      }
      else if (containingFile != null && !SwiftFile.isMain(containingFile)) {
        myHolder.newAnnotation(HighlightSeverity.ERROR,
                               SwiftBundle.message("syntax.error.hashbang.line.is.allowed.only.in.the.main.file")).create();
      }
    }
  }


  @Override
  public void visitPlatformName(@NotNull SwiftPlatformName o) {
    String text = o.getText();
    // The name must be a known platform, legacy spellings included, or the literal swift; anything
    // else is marked like an unknown symbol.
    if (!SwiftAvailabilityPlatforms.getAllWithLegacyNames().contains(text) && !"swift".equals(text)) {
      myHolder.newAnnotation(HighlightSeverity.ERROR, SwiftBundle.message("syntax.error.unrecognized.platform.name.0", text))
        .highlightType(ProblemHighlightType.LIKE_UNKNOWN_SYMBOL)
        .create();
    }
  }

  @Override public void visitTypeAliasDeclaration(@NotNull SwiftTypeAliasDeclaration o) {
    super.visitTypeAliasDeclaration(o);
    // A typealias with no type assignment gets an error; one that has an assignment gets none.
    if (o.getTypeAssignment() == null) {
      myHolder.newAnnotation(HighlightSeverity.ERROR, SwiftBundle.message("syntax.error.typealias.without.assignment")).create();
    }
  }

  /**
   * Reports every repeat of a platform name after its first use, for example the second iOS in a
   * clause with iOS twice, placing the error on that name only.
   */
  private void highlightDuplicatedAvailabilityArguments(@NotNull SwiftAvailabilityArgumentClause o) {
    Set<String> seen = new HashSet<>();
    for (SwiftAvailabilityArgument argument: o.getAvailabilityArgumentList()) {
      SwiftPlatformName platformName = argument.getPlatformName();
      // Arguments that have no platform name take no part in the duplicate check.
      if (platformName == null)
        continue;

      String text = platformName.getText();
      // Set.add returns false when the text is already present, so the comparison uses the exact
      // text and is case-sensitive.
      if (!seen.add(text)) {
        myHolder.newAnnotation(HighlightSeverity.ERROR, SwiftBundle.message("syntax.error.duplicate.platform", text)).range(platformName).create();
      }
    }
  }
}
