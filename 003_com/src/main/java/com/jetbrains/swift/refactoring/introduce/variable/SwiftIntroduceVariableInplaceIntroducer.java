/*
 * Runs the in-place "introduce variable" refactoring for Swift. It inserts a let or var
 * declaration initialized with the selected expression, runs a template on the new name and, when
 * present, on the type annotation, and then replaces the chosen occurrences with a reference to
 * that name. createFieldToStartTemplateOn inserts a declaration without touching occurrences so
 * the template has something to edit, and performIntroduce builds the final declaration and
 * rewrites the occurrences. Template restarts and PSI edits invalidate elements, so the expression
 * and occurrences are tracked by range markers and also by SwiftSmartPsiElementPointer. These are
 * saved before edits and restored after them. mySingleOccurenceReplacedWithVariableDeclaration
 * records that a statement-level expression was turned into the declaration itself, which changes
 * how expressions are restored and how the template field is deleted.
 */
package com.jetbrains.swift.refactoring.introduce.variable;

import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.impl.TextExpression;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.impl.source.PostprocessReformattingAspect;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.introduce.inplace.AbstractInplaceIntroducer;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.intellij.refactoring.rename.inplace.InplaceRefactoring;
import com.intellij.ui.NonFocusableCheckBox;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;
import com.jetbrains.swift.SwiftBundle;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftAsyncThrowsUtils;
import com.jetbrains.swift.psi.SwiftTryKind;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpressionVirtualPsiElement;
import com.jetbrains.swift.lang.parser.SwiftFileType;
import com.jetbrains.swift.psi.SwiftDeclarationOwner;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftReturnUtil;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.SwiftStatementOwner;
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVariable;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.psi.impl.SwiftPsiRangeUtils;
import com.jetbrains.swift.psi.impl.SwiftSmartPsiElementPointer;
import com.jetbrains.swift.refactoring.SwiftRefactoringUtil;
import com.jetbrains.swift.refactoring.introduce.SwiftIntroduceTarget;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class SwiftIntroduceVariableInplaceIntroducer
  extends AbstractInplaceIntroducer<SwiftVariable, SwiftExpression> {

  /**
   * Editor user data that carries the typed name across a template restart: restartTemplate stores
   * it, createFieldToStartTemplateOn prefers it over the first suggestion, and restartTemplate
   * clears it again in its finally block.
   */
  private static final Key<String> NAME_KEY = new Key<>("name_key");

  @NotNull private final PsiFile myFile;
  @NotNull private final SwiftIntroduceTarget myTarget;
  private final boolean myReplaceAll;
  /**
   * Starts as true, so the declaration begins as "let"; the var checkbox sets it to the inverse of
   * its selection.
   */
  private boolean myIsLet = true;
  /**
   * Seeded from the target and toggled by the explicit-type checkbox; it decides whether
   * myTypeText is written as an annotation and which argument-label flag
   * prepareVariableDeclaration uses.
   */
  private boolean myExplicitType;
  /**
   * Both argument-label answers are computed once up front, so toggling the explicit type later
   * only picks one of them.
   */
  private final boolean myArgumentLabelsWithType;
  private final boolean myArgumentLabelsWithoutType;
  private String myInputNameForTest;

  /**
   * Points at the inserted declaration; getVariable reads its first identifier pattern, so it must
   * be set by createFieldToStartTemplateOn before getVariable is used.
   */
  private SmartPsiElementPointer<SwiftVariableDeclaration> myVariablePointer;
  private final String @NotNull [] mySuggestedNames;
  /**
   * Starts as the target's type text; finish overwrites it with the annotation text the user
   * edited when explicit typing is on.
   */
  private String myTypeText;
  /**
   * Set only when a single occurrence is replaced by a reference; moveOffsetAfter puts the caret
   * here on success.
   */
  private RangeMarker myMoveToOffset = null;

  @NotNull private final SwiftPsiElementFactory myFactory;

  /**
   * Pointer backups of myExpr and myOccurrences; the occurrence list is index-aligned with
   * getOccurrences() so that restoreExpressionAndOccurrences can repair entries by position.
   */
  private SwiftSmartPsiElementPointer myExpressionPointer;
  private List<SwiftSmartPsiElementPointer> myOccurrencePointers;
  private boolean mySingleOccurenceReplacedWithVariableDeclaration = false;


  public SwiftIntroduceVariableInplaceIntroducer(@NotNull final SwiftIntroduceTarget target,
                                                 @NotNull final List<UsageInfo> usages,
                                                 @NotNull final OccurrencesChooser.ReplaceChoice choice,
                                                 @NotNull final PsiFile file,
                                                 @NotNull Editor editor,
                                                 @NotNull Project project) {
    // Occurrences are passed to the base class only for the ALL choice; otherwise it receives an
    // empty array and just the primary expression is handled.
    super(
      project,
      editor,
      (SwiftExpression)target.getPlace(),
      null,
      getOccurrencesForConstructor(usages, choice),
      RefactoringBundle.message("introduce.variable.title"),
      SwiftFileType.INSTANCE
    );
    // Rebuilds the expression marker from the myExpr set by the base constructor, or leaves it
    // null when there is no expression.
    updateExpressionMarker();

    myFile = file;
    myTarget = target;
    myReplaceAll = choice == OccurrencesChooser.ReplaceChoice.ALL;

    mySuggestedNames = target.suggestNames();
    // names[0] is used as the fallback name, so at least one suggestion is required.
    assert mySuggestedNames.length > 0;

    myExplicitType = myTarget.needsExplicitType();
    myArgumentLabelsWithType = myTarget.needsArgumentLabels(true);
    myArgumentLabelsWithoutType = myTarget.needsArgumentLabels(false);
    myTypeText = myTarget.getTypeText();
    myFactory = SwiftPsiElementFactory.getInstance(myFile);

    // Takes the first pointer snapshot so the expression and occurrences can be recovered after
    // the first insertion.
    saveExpressionAndOccurrences();
  }

  /**
   * Re-resolves myExpr from its range marker; used after wrapInReturn has rebuilt the tree around
   * the expression.
   */
  private void refreshExpression() {
    //noinspection ConstantConditions
    myExpr = findPsiByRange(myExprMarker);
  }

  private void updateExpressionMarker() {
    myExprMarker = myExpr != null ? createMarker(myExpr) : null;
  }

  private void saveExpressionAndOccurrences() {
    // Existing pointers are removed first, so repeated calls on each template start and in
    // restoreState do not pile up; the occurrence pointers are then mapped one-to-one in array
    // order.
    if (myExpressionPointer != null) myExpressionPointer.removePointer();
    if (myOccurrencePointers != null) {
      for (SwiftSmartPsiElementPointer pointer : myOccurrencePointers) {
        pointer.removePointer();
      }
    }
    if (myExpr != null) {
      myExpressionPointer = new SwiftSmartPsiElementPointer(myExpr, myFile, myEditor);
    }
    myOccurrencePointers = ContainerUtil.map(myOccurrences, (expr) -> new SwiftSmartPsiElementPointer(expr, myFile, myEditor));
  }

  @Override
  public @Nullable SwiftExpression getExpr() {
    // A logical-expression virtual element is returned directly while it is valid; everything else
    // goes through the base lookup.
    if (myExpr instanceof SwiftLogicalExpressionVirtualPsiElement && myExpr.isValid()) {
      return myExpr;
    }

    return super.getExpr();
  }

  @TestOnly
  public void setExplicitTypeForTest(final @Nullable Boolean value) {
    if (value != null) {
      myExplicitType = value;
    }
  }

  @TestOnly
  public void setIsLetForTest(final boolean value) {
    myIsLet = value;
  }

  @TestOnly
  public void setInputNameForTest(@NotNull String input) {
    myInputNameForTest = input;
  }

  @Override
  public String getInputName() {
    // The test name wins whenever it is set; otherwise the name typed in the template is used.
    return ObjectUtils.coalesce(myInputNameForTest, super.getInputName());
  }

  /**
   * With ALL, only the usage elements that are SwiftExpression are kept and the rest are dropped;
   * any other choice yields an empty array.
   */
  private static SwiftExpression @NotNull [] getOccurrencesForConstructor(final @NotNull List<UsageInfo> usages,
                                                                          final @NotNull OccurrencesChooser.ReplaceChoice choice) {
    if (choice == OccurrencesChooser.ReplaceChoice.ALL) {
      return usages.stream().flatMap((usage) -> {
        PsiElement element = usage.getElement();
        if (element instanceof SwiftExpression) {
          return Stream.of((SwiftExpression)element);
        }

        return Stream.empty();
      }).toArray(SwiftExpression[]::new);
    }
    return new SwiftExpression[0];
  }

  @Override
  protected String getActionName() {
    return "IntroduceVariable";
  }

  /**
   * Order matters: snapshot the pointers, insert the declaration without replacing occurrences,
   * commit the document so the PSI matches the text, then repair the expression and occurrences
   * that the insertion invalidated.
   */
  @Override
  protected @Nullable SwiftVariable createFieldToStartTemplateOn(final boolean replaceAll, final String @NotNull [] names) {
    saveExpressionAndOccurrences();
    myVariablePointer =
      WriteAction.compute(() -> {
        String predefinedName = myEditor.getUserData(NAME_KEY);
        // A name saved by restartTemplate survives the restart; without one the first suggestion
        // is used.
        String name = predefinedName != null ? predefinedName : names[0];

        SwiftVariableDeclaration variableDeclaration = createVariable(name, getOccurrences(),
                                                                      replaceAll, false, myIsLet, myExplicitType ? myTypeText : null);

        return SmartPointerManager.getInstance(myProject).createSmartPsiElementPointer(variableDeclaration);
      });
    PsiDocumentManager.getInstance(myProject).commitDocument(myEditor.getDocument());
    restoreExpressionAndOccurrences();
    return getVariable();
  }

  /**
   * Decides about the implicit return and the try removal before inserting, because insertion
   * moves the expression out of its original statement. It then places the declaration, optionally
   * rewrites the occurrences, drops a trailing semicolon and adds an explicit return where needed.
   */
  private @NotNull SwiftVariableDeclaration createVariable(@NotNull String name,
                                                           final PsiElement @NotNull [] occurrences,
                                                           boolean replaceAll,
                                                           boolean processOccurrences,
                                                           boolean isLet,
                                                           @Nullable String typeText) {
    SwiftExpression expression = getExpr();
    if (expression == null) throw new IncorrectOperationException("Cannot restore expression");
    boolean isWrapInReturn = isNeedToAddExplicitReturn(expression);
    SwiftVariableDeclaration variableDeclaration = prepareVariableDeclaration(name, isLet, typeText, expression);
    // The try-removal flag is computed only when occurrences are processed and the inferred try
    // kind of the expression is not None.
    boolean removeUnnecessaryTry = processOccurrences && SwiftAsyncThrowsUtils.inferTryKind(expression) != SwiftTryKind.None;
    SwiftVariableDeclaration added = putVariableToProperPlace(variableDeclaration, occurrences, replaceAll);
    if (processOccurrences) {
      if (replaceAll) {
        processOccurrences(occurrences, name, removeUnnecessaryTry);
      }
      else {
        // When putVariableToProperPlace already turned the statement into the declaration, no
        // reference is left to insert, so replacement and caret tracking are skipped.
        if (!mySingleOccurenceReplacedWithVariableDeclaration) {
          SwiftExpression replaced = expression.replaceWithExpression(createExpression(name));
          PsiElement corrected = SwiftRefactoringUtil.correctOccurenceAfterExtraction(replaced, removeUnnecessaryTry);
          // Records the end of the corrected reference as the caret target for moveOffsetAfter.
          setOffset(corrected);
        }
      }
    }
    
    SwiftIdentifierPattern addedVar = added.getVariables().get(0);
    // A semicolon directly after the new declaration is deleted when no statement follows it, or
    // when checkIfStatementsSplit holds for the declaration and the next statement.
    PsiElement possibleSemicolon = added.getNextSibling();
    if (possibleSemicolon != null && possibleSemicolon.getNode().getElementType() == SwiftParserTypes.SEMICOLON) {
      SwiftStatement nextStatement = PsiTreeUtil.getNextSiblingOfType(added, SwiftStatement.class);
      if (nextStatement == null ||
          SwiftPsiImplUtil.checkIfStatementsSplit(added.getNode(), nextStatement.getNode())) {
        possibleSemicolon.delete();
      }
    }

    // The former implicitly returned expression now follows a declaration, so the body no longer
    // has a single expression; the next expression sibling gets an explicit return and myExpr is
    // re-resolved from its marker.
    if (isWrapInReturn) {
      SwiftExpression returningExpression = PsiTreeUtil.getNextSiblingOfType(added, SwiftExpression.class);
      if (returningExpression != null) {
        SwiftReturnUtil.wrapInReturn(returningExpression);
        refreshExpression();
      }
    }

    return added;
  }

  /**
   * True when the statement containing the expression is itself an expression that SwiftReturnUtil
   * treats as implicitly returned, such as the sole expression of a closure body.
   */
  private static boolean isNeedToAddExplicitReturn(@NotNull SwiftExpression expression) {
    SwiftStatement statement = SwiftPsiImplUtil.findContainingStatement(expression);
    return statement instanceof SwiftExpression && SwiftReturnUtil.isImplicitlyReturningExpression((SwiftExpression)statement);
  }

  /**
   * Uses one of two strategies. A single occurrence that is a whole statement and not implicitly
   * returned is replaced in place, so a statement like foo() becomes the declaration itself and
   * the flag is set. Otherwise an anchor statement is found from all occurrences (ALL) or from the
   * expression, and the declaration is added to the anchor's parent owner after the anchor's
   * previous sibling.
   */
  private SwiftVariableDeclaration putVariableToProperPlace(@NotNull SwiftVariableDeclaration variableDeclaration,
                                                            final PsiElement @NotNull [] occurrences, boolean replaceAll) {
    SwiftExpression place = getExpr();
    if (!replaceAll && place != null &&
        SwiftPsiImplUtil.isStatement(place) && !SwiftReturnUtil.isImplicitlyReturningExpression(place)) {
      mySingleOccurenceReplacedWithVariableDeclaration = true;
      return place.replaceWithStatement(variableDeclaration, false);
    }

    PsiElement[] anchorPointers = replaceAll ? occurrences : new PsiElement[]{place};

    SwiftStatement anchor = SwiftRefactoringUtil.findAnchor(anchorPointers);
    // The anchor's parent is cast to SwiftStatementOwner, so findAnchor must return a statement
    // whose parent owns statements.
    SwiftStatementOwner container = (SwiftStatementOwner)anchor.getParent();
    return (SwiftVariableDeclaration)container.addStatementAfter(variableDeclaration, anchor.getPrevSibling());
  }

  private @NotNull SwiftVariableDeclaration prepareVariableDeclaration(@NotNull String name,
                                                                       boolean isLet,
                                                                       @Nullable String typeText,
                                                                       SwiftExpression expression) {
    // For example, let with type text Int gives "let a : Int = foo" and no type text gives "let a
    // = foo". The placeholder name and initializer are then replaced.
    final String letOrVar = isLet ? "let" : "var";
    final String typeOrSpace = typeText != null ? " : " + typeText + " " : " ";
    final SwiftVariableDeclaration variableDeclaration =
      (SwiftVariableDeclaration)myFactory.createStatement(letOrVar + " a" + typeOrSpace + "= foo");

    final SwiftIdentifierPattern variable = variableDeclaration.getVariables().get(0);
    final SwiftPatternInitializer patternInitializer = variableDeclaration.getPatternInitializerList().get(0);
    
    variable.setName(name);

    final SwiftInitializer initializer = patternInitializer.getInitializer();
    assert initializer != null;
    final SwiftExpression initializerExpression = initializer.getExpression();
    assert initializerExpression != null;
    
    // The argument-label flag follows the current explicit-type mode, and a corrected copy of the
    // expression replaces the placeholder initializer foo.
    boolean argumentLabels = myExplicitType ? myArgumentLabelsWithType : myArgumentLabelsWithoutType;
    final SwiftExpression correctedInitializer = SwiftRefactoringUtil.correctExtractedExpression(expression, true, argumentLabels, false);
    initializerExpression.replaceWithExpression(correctedInitializer);

    return variableDeclaration;
  }

  /**
   * A zero-length range marker at the element's end keeps the caret target correct while later
   * edits shift the text.
   */
  private void setOffset(PsiElement added) {
    int offset = added.getTextRange().getEndOffset();
    myMoveToOffset = myEditor.getDocument().createRangeMarker(offset, offset);
  }

  @Override
  protected String @NotNull [] suggestNames(final boolean replaceAll, @Nullable final SwiftVariable variable) {
    // The same precomputed suggestions are returned whatever the arguments are.
    return mySuggestedNames;
  }

  @Override
  protected void performIntroduce() {
    ApplicationManager.getApplication().runWriteAction(() -> {
      PsiElement[] occurrences;
      // In ALL mode the occurrences are re-resolved from their range markers, since the template
      // edits may have replaced the PSI. Markers that no longer resolve to an expression are
      // dropped by mapNotNull.
      if (myReplaceAll) {
        List<RangeMarker> occurrenceMarkers = getOccurrenceMarkers();
        occurrences =
          PsiUtilCore.toPsiElementArray(ContainerUtil.mapNotNull(occurrenceMarkers,
                                                                 marker -> findPsiByRange(marker)));
      }
      else {
        occurrences = PsiElement.EMPTY_ARRAY;
      }
      
      // This is the only call with processOccurrences true, so the occurrences are rewritten here
      // using the name finally entered.
      createVariable(getInputName(), occurrences, isReplaceAllOccurrences(), true, myIsLet,
                     myExplicitType ? myTypeText : null);
    });
  }

  /**
   * Test entry that fixes the keyword, the name "test" and optionally the type mode, performs the
   * introduction and always releases resources.
   */
  @TestOnly
  public void run(boolean isLet, @Nullable Boolean isExplicitType) {
    try {
      myIsLet = isLet;
      myInsertedName = "test";
      if (isExplicitType != null) {
        myExplicitType = isExplicitType;
      }
      performIntroduce();
    }
    finally {
      releaseResources();
    }
  }

  private void processOccurrences(final PsiElement @NotNull [] occurrences,
                                  @NotNull String name, boolean removeUnnecessaryTry) {
    // One reference expression is built from the name and used as the replacement for every
    // occurrence; elements that are not SwiftExpression are skipped.
    SwiftExpression expression = createExpression(name);
    for (PsiElement occurrence : occurrences) {
      if (occurrence instanceof SwiftExpression) {
        SwiftExpression replaced = ((SwiftExpression)occurrence).replaceWithExpression(expression);
        SwiftRefactoringUtil.correctOccurenceAfterExtraction(replaced, removeUnnecessaryTry);
      }
    }
  }

  private SwiftExpression createExpression(@NotNull String name) {
    // The name is passed through SwiftNameUtil.escapeName before it is parsed into an expression.
    return myFactory.createExpression(com.jetbrains.swift.psi.SwiftNameUtil.escapeName(name), myFile);
  }

  private @Nullable SwiftExpression findPsiByRange(@NotNull RangeMarker marker) {
    // Maps a marker back to the expression, or logical expression, found in its start-to-end range
    // in myFile; null when none is found.
    return SwiftPsiRangeUtils.findExpressionOrLogicalExpressionInRange(myFile, marker.getStartOffset(), marker.getEndOffset());
  }

  @Override
  public boolean isReplaceAllOccurrences() {
    return myReplaceAll;
  }

  @Override
  public void setReplaceAllOccurrences(boolean allOccurrences) {
    // The replace-all choice is fixed at construction, so changing it is not supported.
    throw new UnsupportedOperationException();
  }

  /**
   * Builds the options panel. The var checkbox edits the existing declaration's keyword inside a
   * write command without restarting, while the explicit-type checkbox restarts the template
   * because the annotation adds or removes a template field.
   */
  @Override
  protected JComponent getComponent() {
    final JCheckBox canBeFinalCb = new NonFocusableCheckBox(SwiftBundle.message("introduce.variable.declare.with.var"));
    canBeFinalCb.setSelected(false);
    canBeFinalCb.addActionListener(e -> WriteCommandAction
      .writeCommandAction(myProject)
      .withName(getCommandName())
      .withGroupId(getCommandName())
      .run(() -> {
        // The listener may fire after the project or editor is disposed, in which case nothing is
        // changed.
        if (myProject.isDisposed() || myEditor.isDisposed()) {
          return;
        }
        myIsLet = !canBeFinalCb.isSelected();
        // The document is committed so that getVariable and findDeclaration see the current PSI
        // before setLet is called.
        PsiDocumentManager.getInstance(myProject).commitDocument(myEditor.getDocument());
        SwiftVariable variable = getVariable();
        if (variable != null) {
          SwiftVariableDeclaration declaration = (SwiftVariableDeclaration)variable.findDeclaration();
          if (declaration != null) {
            declaration.setLet(myIsLet);
          }
        }
    }));

    NonFocusableCheckBox explicitTypeCb =
      new NonFocusableCheckBox(SwiftBundle.message("introduce.variable.specify.type.explicitly"));
    explicitTypeCb.setSelected(myExplicitType);
    explicitTypeCb.addActionListener((e) -> restartTemplate(() -> myExplicitType = explicitTypeCb.isSelected()));

    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(null);
    panel.add(canBeFinalCb, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, JBUI.insets(5), 0, 0));
    panel.add(explicitTypeCb, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, JBUI.insets(5), 0, 0));

    // The hint label is shown only when an explicit type was needed at the start: gray while the
    // box is checked and red once it is unchecked. A vertical box with weighty 1 in the last row
    // takes the spare height, keeping the rows at the top.
    int gridy = 3;
    if (myExplicitType) {
      String message = SwiftBundle.message("introduce.variable.expression.will.be.ambiguous.without.explicit.type"); 
      String messageGray = addColor(message, "#666666");
      String messageRed = addColor(message, "#cc0000");
      JLabel info = new JLabel(messageGray);
      explicitTypeCb.addActionListener((e) -> info.setText(explicitTypeCb.isSelected() ? messageGray : messageRed));
      panel.add(info, new GridBagConstraints(0, gridy, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, JBUI.insets(0, 15, 5, 15), 0, 0));
      gridy++;
    }

    panel.add(Box.createVerticalBox(), new GridBagConstraints(0, gridy, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, JBUI.emptyInsets(), 0, 0));
    return panel;
  }

  /**
   * Wraps the message in a font tag with the given color and size 3, and that in an html tag, so a
   * Swing label renders it colored.
   */
  private static @Nls @NotNull String addColor(@Nls String message, @NonNls @NotNull String color) {
    return new HtmlBuilder()
      .append(message)
      .wrapWith(HtmlChunk.tag("font").attr("color", color).attr("size", "3"))
      .wrapWith("html").toString();
  }

  /**
   * When the declaration has a type annotation, it becomes an extra template field named
   * TypeAnnotation, seeded with its current text; finish reads the edited text back.
   */
  @Override
  protected void addAdditionalVariables(final TemplateBuilderImpl builder) {
    SwiftVariable variable = getVariable();
    if (variable == null) return;
    SwiftTypeElement typeElement = getTypeElement();
    if (typeElement != null) {
      builder.replaceElement(typeElement, "TypeAnnotation", new TextExpression(typeElement.getText()), true);
    }
  }

  @Override
  protected void saveSettings(@NotNull SwiftVariable variable) { }

  @Override
  protected @Nullable PsiElement checkLocalScope() {
    // The rename scope is the file containing the element being renamed.
    return myElementToRename.getContainingFile();
  }

  /**
   * Returns null when the declaration pointer no longer resolves or the declaration has no
   * identifier patterns.
   */
  @Override
  protected SwiftVariable getVariable() {
    SwiftVariableDeclaration element = myVariablePointer.getElement();
    if (element == null) return null;
    List<SwiftIdentifierPattern> variables = element.getVariables();
    if (variables.size() == 0) {
      return null;
    }
    
    return variables.get(0);
  }

  /**
   * Puts the original expression text back at the marker. In in-place mode, a "=" leaf before the
   * marker means the declaration sits three parents up; a "!", "?" or "try" leaf means five
   * parents up. The whole declaration is then replaced by the expression. Otherwise the leaf at
   * the marker must sit in a reference expression, which is replaced.
   */
  @Override
  public SwiftExpression restoreExpression(@NotNull PsiFile containingFile,
                                           @NotNull SwiftVariable variable,
                                           @NotNull RangeMarker marker,
                                           @Nullable String exprText) {
    if (exprText == null) return null;
    PsiElement at = containingFile.findElementAt(marker.getStartOffset());
    if (at == null) return null;
    PsiElement target;
    if (mySingleOccurenceReplacedWithVariableDeclaration) {
      PsiElement leaf = PsiTreeUtil.prevVisibleLeaf(at);
      if (leaf == null) return null;
      if (leaf.getNode().getElementType() == SwiftParserTypes.EQUAL) {
        PsiElement parent = leaf.getParent().getParent().getParent();
        if (!(parent instanceof SwiftVariableDeclaration)) return null;
        target = parent;
      } else if (leaf.getNode().getElementType() == SwiftParserTypes.EXCL || 
                 leaf.getNode().getElementType() == SwiftParserTypes.QUESTION_MARK || 
                 leaf.getNode().getElementType() == SwiftParserTypes.TRY) {
        PsiElement parent = leaf.getParent().getParent().getParent().getParent().getParent();
        if (!(parent instanceof SwiftVariableDeclaration)) return null;
        target = parent;
      } else {
        return null; 
      }
    } else {
      PsiElement parent = at.getParent();
      if (!(parent instanceof SwiftReferenceExpression)) return null;
      target = parent;
    }
    // Postprocess formatting is disabled, so the restored text keeps its layout.
    return PostprocessReformattingAspect.getInstance(myProject).disablePostprocessFormattingInside(() -> {
      SwiftExpression expression = createExpression(exprText);
      if (target instanceof SwiftExpression) {
        return ((SwiftExpression) target).replaceWithExpression(expression);
      }
      return (SwiftExpression) target.replace(expression);
    });
  }

  @Override
  protected int getCaretOffset() {
    // Places the caret right after the variable name; this needs getVariable to return a variable.
    return getVariable().getNameIdentifier().getTextRange().getEndOffset();
  }

  /**
   * Saves the current name, marks the editor as restarting, stops the template, applies the change
   * and starts it again. The finally block clears both keys, so later starts return to the
   * suggested names.
   */
  protected void restartTemplate(@NotNull Runnable action) {
    SwiftVariable variable = getVariable();
    if (variable != null) {
      myEditor.putUserData(NAME_KEY, variable.getName());
    }
    myEditor.putUserData(InplaceRefactoring.INTRODUCE_RESTART, true);
    try {
      stopIntroduce(myEditor);
      action.run();
      startInplaceIntroduceTemplate();
    }
    finally {
      myEditor.putUserData(InplaceRefactoring.INTRODUCE_RESTART, false);
      myEditor.putUserData(NAME_KEY, null);
    }
  }

  @TestOnly
  public void restartTemplateForTest(@NotNull Runnable action) {
    restartTemplate(action);
  }

  /**
   * The edited annotation text is captured before the base finish runs, so performIntroduce writes
   * the user's type instead of the inferred one.
   */
  @Override
  public void finish(final boolean success) {
    if (myExplicitType) {
      final SwiftTypeElement typeElement = getTypeElement();
      if (typeElement != null) {
        myTypeText = typeElement.getText();
      }
    }
    super.finish(success);
  }

  /**
   * In in-place mode the declaration replaced the original statement, so it is left in place;
   * otherwise a trailing semicolon is removed before the base class deletes the field.
   */
  @Override
  protected void deleteTemplateField(final SwiftVariable psiField) {
    //explicit replacement
    if (mySingleOccurenceReplacedWithVariableDeclaration) return;
    
    final SwiftDeclarationOwner declaration = psiField.findDeclaration();
    if (declaration != null) {
      final PsiElement nextSibling = declaration.getNextSibling();
      if (nextSibling != null && nextSibling.getNode().getElementType() == SwiftParserTypes.SEMICOLON) {
        nextSibling.delete();
      }
    }
    super.deleteTemplateField(psiField);
  }

  /**
   * A type element exists only when the identifier's parent is a type-annotated pattern, which
   * happens when the declaration was built with type text.
   */
  private @Nullable SwiftTypeElement getTypeElement() {
    final SwiftVariable variable = getVariable();
    if (variable != null) {
      final PsiElement parent = variable.getParent();
      if (parent instanceof SwiftTypeAnnotatedPattern) {
        return ((SwiftTypeAnnotatedPattern)parent).getTypeAnnotation().getTypeElement();
      }
    }
    return null;
  }

  @Override
  protected void performCleanup() {
    super.performCleanup();
    // Target-specific cleanup runs after the base cleanup.
    myTarget.performCleanup(myProject, myEditor, myTitle);
  }

  @Override
  protected void moveOffsetAfter(boolean success) {
    // On success with a valid single-occurrence marker the caret goes to the end of the new
    // reference; otherwise the base placement is used.
    if (success && myMoveToOffset != null && myMoveToOffset.isValid()) {
      myEditor.getCaretModel().moveToOffset(myMoveToOffset.getStartOffset());
      myEditor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE);
    }
    else {
      super.moveOffsetAfter(success);
    }
  }

  @Override
  protected void restoreState(@NotNull SwiftVariable psiField) {
    super.restoreState(psiField);
    // The base restore can swap in new PSI, so the pointers are taken again.
    saveExpressionAndOccurrences();
  }

  @Override
  public boolean startInplaceIntroduceTemplate() {
    // The expression and occurrences are repaired before the base class reads them to build the
    // template.
    restoreExpressionAndOccurrences();
    return super.startInplaceIntroduceTemplate();
  }

  /**
   * The expression is taken from its pointer only when the base lookup fails and the statement was
   * not replaced by the declaration. Each invalid occurrence is replaced, by index, with its
   * pointer's element, and entries whose pointers also fail stay as they were.
   */
  private void restoreExpressionAndOccurrences() {
    PsiElement expr = super.getExpr();
    if (expr == null && !mySingleOccurenceReplacedWithVariableDeclaration) {
      SwiftExpression found = myExpressionPointer.getElement();
      if (found != null) {
        myExpr = found;
      }
    }
    SwiftExpression[] occurrences = getOccurrences();
    for (int i = 0, length = occurrences.length; i < length; i++) {
      PsiElement occurrence = occurrences[i];
      if (!occurrence.isValid()) {
        SwiftExpression found = myOccurrencePointers.get(i).getElement();
        if (found != null) {
          occurrences[i] = found;
        }
      }
    }
  }
}
