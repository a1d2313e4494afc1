/*
 * Tracks one Swift expression chosen for introduce-variable and keeps it findable across PSI edits
 * by pairing a cached element and its text with a range marker in the document. getPlace re-finds
 * the expression from that marker when the cache has gone invalid or its text changed. Inside one
 * write command, preprocess rewrites the selected occurrences: a trailing closure becomes an
 * ordinary closure argument, and a generated semicolon goes after a literal that ends an
 * occurrence and is followed by a closure. Both kinds of edit are remembered as markers. Unless an
 * introduce restart is flagged on the editor, performCleanup turns those closures back into
 * trailing form, deletes the semicolons and disposes the markers.
 */
package com.jetbrains.swift.refactoring.introduce.variable;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.lang.ASTFactory;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.intellij.refactoring.rename.inplace.InplaceRefactoring;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftLiteral;
import com.jetbrains.swift.psi.SwiftRecursiveVisitor;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument;
import com.jetbrains.swift.psi.SwiftTrailingClosureUtils;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.psi.impl.SwiftPsiRangeUtils;
import com.jetbrains.swift.psi.impl.types.SwiftOptionalUtil;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftGenerateTypePresentationBuilder;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.refactoring.SwiftExpressionOccurrencesUtils;
import com.jetbrains.swift.refactoring.SwiftNameSuggestionUtils;
import com.jetbrains.swift.refactoring.introduce.SwiftIntroduceTarget;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftExpressionIntroduceTarget implements SwiftIntroduceTarget {

  /**
   * Greedy on both sides, so text inserted exactly at either edge of the expression stays inside
   * the marker; each updateRangeMarker call disposes it and makes a new one.
   */
  private RangeMarker myRangeMarker; // marker for current target
  private final PsiFile myFile;
  private SwiftExpression myCachedExpression; // re-found from myRangeMarker when stale
  /**
   * Text captured at the last updateExpression; getPlace compares the cached element against it to
   * detect a changed element, and render returns it.
   */
  private String myCachedExpressionText;
  /**
   * Computed once in the constructor, so later rewrites of the occurrence leave it unchanged.
   */
  private final String myTypeText;
  /**
   * Markers over closures that processPossibleTailClosure converted out of trailing form;
   * performCleanup converts them back.
   */
  private final List<RangeMarker> myTailExpressions = new SmartList<>();
  /**
   * Markers over the generated semicolons from preprocessPossibleLiteralBeforeClosure;
   * performCleanup deletes those semicolons.
   */
  private final List<RangeMarker> myExtraSemicolons = new SmartList<>();

  public SwiftExpressionIntroduceTarget(@NotNull SwiftExpression expression, Editor editor) {
    myFile = expression.getContainingFile();
    updateExpression(expression, editor);

    // The type is read from the expression returned by unwrapExplicitOptionalExpression, not from
    // the expression itself, and then rendered as text by the presentation builder.
    SwiftType type = SwiftOptionalUtil.unwrapExplicitOptionalExpression(expression).getType();
    myTypeText = new SwiftGenerateTypePresentationBuilder(expression, true, true).build(type);
  }

  @Override
  public void updateExpression(@NotNull SwiftExpression expression, @NotNull Editor editor) {
    // Replaces both the cached element and its text, then rebuilds the marker over the element's
    // current range, so later getPlace fallbacks search this new position.
    myCachedExpression = expression;
    myCachedExpressionText = expression.getText();

    updateRangeMarker(editor);
  }

  /**
   * Requires myCachedExpression to be non-null; the old marker is disposed first so that repeated
   * updates do not leave extra markers on the document.
   */
  private void updateRangeMarker(@NotNull Editor editor) {
    if (myRangeMarker != null) {
      myRangeMarker.dispose();
    }

    myRangeMarker = editor.getDocument().createRangeMarker(myCachedExpression.getTextRange());
    myRangeMarker.setGreedyToLeft(true);
    myRangeMarker.setGreedyToRight(true);
  }

  @Override
  @NotNull
  public List<UsageInfo> collectOccurrences(@NotNull SwiftControlFlowOwner block) {
    // getPlace is used rather than the cache so that a stale element is re-found first; when
    // nothing is found, there are no occurrences.
    SwiftExpression element = getPlace();
    if (element == null) return Collections.emptyList();
    return ContainerUtil.map(SwiftExpressionOccurrencesUtils.getExpressionOccurrences(element, block), usageElement -> new UsageInfo(usageElement));
  }

  @Override
  public String @NotNull [] suggestNames() {
    final SwiftExpression expression = getPlace();
    if (expression == null) {
      return ArrayUtil.EMPTY_STRING_ARRAY;
    }

    // The LinkedHashSet keeps the suggested names first and in order, and an unresolved name equal
    // to one already present is dropped.
    Set<String> names = new LinkedHashSet<>(SwiftNameSuggestionUtils.suggestNames(expression));
    names.addAll(getUnresolvedRefs(expression));

    return ArrayUtilRt.toStringArray(
      ContainerUtil.collect(SwiftNameSuggestionUtils.escapeNamesForContext(names, expression).iterator())
    );
  }

  /**
   * Gathers unqualified references in the nearest enclosing control-flow owner that resolve to
   * nothing, skipping capitalized names, as extra name candidates; it returns an empty list when
   * there is no owner. The list may repeat a name, and the caller's set removes the repeats.
   */
  @NotNull
  private static List<String> getUnresolvedRefs(@NotNull final SwiftExpression expression) {
    final List<String> names = new ArrayList<>();
    final SwiftControlFlowOwner flowOwner = PsiTreeUtil.getParentOfType(expression, SwiftControlFlowOwner.class);
    if (flowOwner != null) {
      flowOwner.accept(new SwiftRecursiveVisitor() {
        @Override
        public void visitReferenceExpression(@NotNull SwiftReferenceExpression o) {
          // Calling super first keeps the recursive walk going into this reference's children.
          super.visitReferenceExpression(o);

          if (o.getQualifier() == null && o.multiResolveReference(false).isEmpty()) {
            final String name = o.getName();
            if (!StringUtil.isCapitalized(name)) {
              names.add(name);
            }
          }
        }

        @Override
        public void visitClosureExpression(@NotNull SwiftClosureExpression o) {
          //do not look into closures
        }

        @Override
        public void visitTypeDeclaration(@NotNull SwiftTypeDeclaration o) {
          //do not collect usages in local classes
        }
      });
    }

    return names;
  }

  @Override
  @Nullable
  public SwiftExpression getInitializer() {
      return getPlace();
  }

  @Override
  @NotNull
  public String getTypeText() {
    return myTypeText;
  }

  @Override
  public boolean needsExplicitType() {
    // An unknown type never asks for an explicit type.
    if (myCachedExpression.getType() == SwiftType.UNKNOWN) {
      return false;
    }

    // The check compares the expression with a copy made by copy(), which is not in the original
    // tree. If the copy resolves to another symbol, or its type differs in this file's context,
    // the type would not carry over by inference alone, so an explicit type is requested.
    SwiftExpression copy = (SwiftExpression)myCachedExpression.copy();

    if (copy instanceof SwiftReferenceElement && myCachedExpression instanceof SwiftReferenceElement) {
      SwiftSymbol originalResult = ((SwiftReferenceElement)myCachedExpression).resolveToSymbol();
      SwiftSymbol copyResult = ((SwiftReferenceElement)copy).resolveToSymbol();

      // When the original resolves to nothing, no mismatch is reported here, and the type
      // comparison below decides.
      if (originalResult != null && !originalResult.equals(copyResult)) {
        return true;
      }
    }

    return !(copy.getType().equalsInContext(myCachedExpression.getType(), SwiftContext.of(myFile)));
  }

  @Override
  public boolean needsArgumentLabels(boolean isExplicitType) {
    if (myCachedExpression.getType() == SwiftType.UNKNOWN) {
      return false;
    }

    SwiftExpression copy = (SwiftExpression)myCachedExpression.copy();
    if (copy instanceof SwiftReferenceElement && myCachedExpression instanceof SwiftReferenceElement) {
      SwiftSymbol originalResult = ((SwiftReferenceElement)myCachedExpression).resolveToSymbol();

      if (originalResult instanceof SwiftFunctionSymbol functionSymbol) {
        SwiftType originalType = functionSymbol.getSwiftDeclaredType();
        long resultsWithPotentialArgumentLabels = ((SwiftReferenceElement<?>)copy).multiResolveReference()
          .stream()
          .map(i -> i.getSymbol())
          .filter(it -> (!isExplicitType) || (originalType.equalsInContext(it.getSwiftDeclaredType(), SwiftContext.of(myFile))))
          .count();

        return resultsWithPotentialArgumentLabels > 1;
      }
    }

    return false;
  }

  @Override
  @NotNull
  public List<UsageInfo> preprocess(@NotNull List<UsageInfo> usages,
                                    @NotNull OccurrencesChooser.ReplaceChoice replaceChoice,
                                    @NotNull @NlsContexts.Command String commandName,
                                    @NotNull Editor editor) {
    // The per-index preprocess may overwrite slots in this list with rewritten elements, and the
    // returned usages are built from the updated list.
    final List<PsiElement> occurrences = ContainerUtil.map(usages, usage -> usage.getElement());
    // All rewrites run as one named command, grouped under the command name.
    WriteCommandAction.writeCommandAction(editor.getProject()).withName(commandName).withGroupId(commandName).run(() -> {
      if (replaceChoice == OccurrencesChooser.ReplaceChoice.ALL) {
        for (int i = 0; i < occurrences.size(); i++) {
          preprocess(editor, occurrences, i);
        }

      }
      else {
        // Only the selected expression is rewritten, which expects the cached expression to be one
        // of the occurrences.
        int i = occurrences.indexOf(myCachedExpression);
        preprocess(editor, occurrences, i);
      }
    });

    return ContainerUtil.map(occurrences, occurrence -> new UsageInfo(occurrence));
  }

  /**
   * The tail-closure conversion runs first because it can replace the element, and the literal
   * check then runs on the result. If the element changed, its list slot is updated, and when it
   * was the target, the cache and marker move to the new element.
   */
  public void preprocess(@NotNull Editor editor, @NotNull List<PsiElement> occurrences, int index) {
    PsiElement occurrence = occurrences.get(index);
    PsiElement processed = occurrence;
    processed = processPossibleTailClosure(processed, editor);
    preprocessPossibleLiteralBeforeClosure(processed, editor);
    if (processed != occurrence) {
      occurrences.set(index, processed);
      if (occurrence == myCachedExpression) {
        updateExpression((SwiftExpression)processed, editor);
      }
    }
  }

  /**
   * Applies when the occurrence ends in a literal whose next visible leaf is the opening brace of
   * a closure. Walking up from the occurrence, it stops at the first element whose parent strictly
   * contains that closure and inserts a generated semicolon right after that element, keeping the
   * literal and the closure apart.
   */
  private void preprocessPossibleLiteralBeforeClosure(@NotNull PsiElement occurrence, @NotNull Editor editor) {
    //a literal before closure needs explicit semicolon
    SwiftLiteral tailLiteral = PsiTreeUtil.getParentOfType(PsiTreeUtil.getDeepestLast(occurrence), SwiftLiteral.class);
    if (tailLiteral == null) return;
    PsiElement nextVisible = PsiTreeUtil.nextVisibleLeaf(tailLiteral);
    if (nextVisible == null || nextVisible.getNode().getElementType() != SwiftParserTypes.L_CURLY || !(nextVisible.getParent() instanceof SwiftClosureExpression)) {
      return;
    }

    SwiftClosureExpression closureExpression = (SwiftClosureExpression)nextVisible.getParent();
    for (PsiElement e = occurrence; e != null; e = e.getParent()) {
      PsiElement parent = e.getParent();
      if (!PsiTreeUtil.isAncestor(parent, closureExpression, true)) continue;

      PsiElement next = e.getNextSibling();
      LeafElement semicolon = ASTFactory.leaf(SwiftParserTypes.SEMICOLON, ";");
      CodeEditUtil.setNodeGenerated(semicolon, true);
      // A null anchor appends the semicolon as the parent's last child.
      parent.getNode().addChild(semicolon, next == null? null : next.getNode());
      RangeMarker rangeMarker = editor.getDocument().createRangeMarker(semicolon.getTextRange());
      myExtraSemicolons.add(rangeMarker);

      // A semicolon inserted right after the target would land inside its right-greedy marker, so
      // the marker is rebuilt over the target's own range.
      if (e == myCachedExpression) {
        updateRangeMarker(editor);
      }

      // At most one semicolon is added per occurrence.
      return;
    }
  }

  /**
   * Returns the occurrence unchanged unless it is a tail closure. Otherwise it converts the
   * enclosing trailing-closure argument into an ordinary closure argument and returns the new
   * expression, recording a right-greedy marker over it for performCleanup.
   */
  @NotNull
  private PsiElement processPossibleTailClosure(@NotNull PsiElement occurrence, @NotNull Editor editor) {
    if (!SwiftPsiImplUtil.isTailClosure(occurrence)) {
      return occurrence;
    }

    // The cast relies on isTailClosure having held for this occurrence.
    SwiftTrailingClosureArgument trailingClosureArgument = (SwiftTrailingClosureArgument)occurrence.getParent();
    SwiftExpression processed = SwiftTrailingClosureUtils.convertToClosureArgument(trailingClosureArgument);
    RangeMarker rangeMarker = editor.getDocument().createRangeMarker(processed.getTextRange());
    rangeMarker.setGreedyToRight(true);
    myTailExpressions.add(rangeMarker);

    return processed;
  }

  @Override
  public void performCleanup(@NotNull Project project,
                             @NotNull Editor editor,
                             @NotNull @NlsContexts.Command String commandName) {
    // While the inplace refactoring restarts, cleanup is skipped and the markers are kept, so the
    // temporary edits stay in place.
    if (editor.getUserData(InplaceRefactoring.INTRODUCE_RESTART) != null) return;
    WriteCommandAction.writeCommandAction(project).withName(commandName).withGroupId(commandName).run(() -> {
      // The target is fetched before any conversion, so that each restored closure can be checked
      // against it and the cache can follow the target if it is rewritten.
      SwiftExpression initializer = getPlace();
      for (RangeMarker marker : myTailExpressions) {
        SwiftExpression e = getExpression(marker);
        boolean isInitializer = e == initializer;

        // Only closures that still sit in an argument are handed back for conversion to trailing
        // form.
        if (e instanceof SwiftClosureExpression && e.getParent() instanceof SwiftArgument) {
          e = SwiftTrailingClosureUtils
              .convertArgumentsToTrailingClosureIfPossible((SwiftClosureExpression)e);

         if (isInitializer) updateExpression(e, editor);
        }
      }

      for (RangeMarker semicolonMarker : myExtraSemicolons) {
        PsiElement semicolon = getElement(semicolonMarker, PsiElement.class);
        // A marker whose range no longer holds an element yields null and is skipped.
        if (semicolon != null) semicolon.delete();
      }

      // Disposing and clearing the lists means a second cleanup has nothing left to undo.
      disposeRangeMarker();
    });
  }

  private void disposeRangeMarker() {
    for (RangeMarker rangeMarker : myTailExpressions) {
      rangeMarker.dispose();
    }
    for (RangeMarker rangeMarker : myExtraSemicolons) {
      rangeMarker.dispose();
    }

    myTailExpressions.clear();
    myExtraSemicolons.clear();
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    //not myCachedExpression.getTextRange() as the expression can be recreated from the marker
    return getPlace().getTextRange();
  }

  @Nullable
  @Override
  public SwiftExpression getPlace() {
    // The cache is used only while it is still valid and its text is unchanged. Otherwise the
    // expression is re-found from the marker's range, which may give null.
    if (myCachedExpression == null || !myCachedExpression.isValid() || !myCachedExpression.textMatches(myCachedExpressionText)) {
      myCachedExpression = getExpression(myRangeMarker);
    }

    return myCachedExpression;
  }

  @Nullable
  private <T extends PsiElement> T getElement(@NotNull RangeMarker marker, Class<T> aClass) {
    // Both lookups assert that the marker is still valid and search only Swift PSI within myFile.
    OCLog.LOG.assertTrue(marker.isValid());
    return CodeInsightUtilCore.findElementInRange(myFile, marker.getStartOffset(), marker.getEndOffset(), aClass, SwiftLanguage.INSTANCE);
  }

  @Nullable
  private SwiftExpression getExpression(@NotNull RangeMarker marker) {
    OCLog.LOG.assertTrue(marker.isValid());
    return SwiftPsiRangeUtils.findExpressionOrLogicalExpressionInRange(myFile, marker.getStartOffset(), marker.getEndOffset());
  }

  @NotNull
  @Override
  public String render() {
    // This is the text captured at the last updateExpression, which may differ from the current
    // document text.
    return myCachedExpressionText;
  }

  @Override
  public boolean isValid() {
    // A marker that document edits have invalidated makes the target invalid before any PSI
    // lookup.
    if (!myRangeMarker.isValid()) {
      return false;
    }

    SwiftExpression exp = getPlace();
    return exp != null && exp.isValid();
  }
}
