/*
 * Runs the Swift "introduce variable" refactoring as an in-editor template. It inserts a let or
 * var declaration that holds the target expression, lets the user edit its name and type, and can
 * replace the expression's occurrences with the new name. createFieldToStartTemplateOn inserts a
 * preview declaration and tracks it through a smart pointer, which getVariable and getTypeElement
 * read back. performIntroduce, which run calls directly, builds the declaration again and this
 * time replaces occurrences. The checkboxes from getComponent, along with finish, share myIsLet,
 * myExplicitType and myTypeText with the code that builds the declaration.
 */
package com.jetbrains.swift.refactoring.introduce.variable;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.impl.TextExpression;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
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
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.codestyle.SwiftReferenceAdjuster;
import com.jetbrains.swift.lang.parser.SwiftFileType;
import com.jetbrains.swift.psi.SwiftDeclarationOwner;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVariable;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.refactoring.SwiftRefactoringUtil;
import com.jetbrains.swift.refactoring.introduce.SwiftIntroduceTarget;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Binds the in-place introducer to SwiftVariable as the variable type, with plain PsiElement
 * occurrences.
 */
public class SwiftIntroduceVariableInplaceIntroducer extends AbstractInplaceIntroducer<SwiftVariable,PsiElement> {

  @NotNull
  private final PsiFile myFile;
  @NotNull
  private final SwiftIntroduceTarget myTarget;
  private final boolean myReplaceAll;
  /**
   * Declarations start as let; the "Declare with 'var'" checkbox and run can switch this to var.
   */
  private boolean myIsLet = true;
  /**
   * Decides whether createVariable writes a type annotation. It starts from the target's
   * needsExplicitType, and the explicit-type checkbox or run can override it.
   */
  private boolean myExplicitType;

  /**
   * A smart pointer, so the inserted declaration can still be found after document commits and
   * template restarts rewrite the PSI.
   */
  private SmartPsiElementPointer<SwiftVariableDeclaration> myVariablePointer;
  /**
   * Never empty, which the constructor asserts. The first entry names the preview declaration.
   */
  private final String[] mySuggestedNames;
  /**
   * The annotation text. finish overwrites it with the user's edited annotation, so a rebuilt
   * declaration keeps the edit.
   */
  private String myTypeText;
  /**
   * Stays null unless the single-occurrence path in createVariable sets it. moveOffsetAfter uses
   * it to place the caret.
   */
  private RangeMarker myMoveToOffset = null;
  @NotNull
  private final SwiftPsiElementFactory myFactory;


  public SwiftIntroduceVariableInplaceIntroducer(@NotNull SwiftIntroduceTarget target,
                                                 @NotNull List<UsageInfo> usages,
                                                 @NotNull final OccurrencesChooser.ReplaceChoice choice,
                                                 @NotNull final PsiFile file,
                                                 @NotNull final Editor editor,
                                                 @NotNull final Project project) {
    // No expression is passed to the base class, and it receives occurrences only when the user
    // chose to replace all of them.
    super(project, editor, target.getPlace(), null,
          getOccurrencesForConstructor(usages, choice),
          RefactoringBundle.message("introduce.variable.title"),
          SwiftFileType.INSTANCE);
    myFile = file;
    myTarget = target;
    myReplaceAll = choice == OccurrencesChooser.ReplaceChoice.ALL;
    mySuggestedNames = target.suggestNames();
    // Guards names[0] in createFieldToStartTemplateOn, which suggestNames feeds from this array.
    assert mySuggestedNames.length > 0;
    myExplicitType = myTarget.needsExplicitType();
    myTypeText = myTarget.getTypeText();
    myFactory = SwiftPsiElementFactory.getInstance(myFile);
  }

  @NotNull
  private static PsiElement[] getOccurrencesForConstructor(@NotNull final List<UsageInfo> usages,
                                                           @NotNull final OccurrencesChooser.ReplaceChoice choice) {
    // With ALL, each usage is mapped to its PSI element. Any other choice yields an empty array,
    // so the base class sees no occurrences.
    if (choice == OccurrencesChooser.ReplaceChoice.ALL) {
      return PsiUtilCore.toPsiElementArray(ContainerUtil.map(usages, (usage) -> usage.getElement()));
    }
    return PsiElement.EMPTY_ARRAY;
  }

  @Override
  protected String getActionName() {
    return "IntroduceVariable";
  }

  @Override
  @Nullable
  protected SwiftVariable createFieldToStartTemplateOn(final boolean replaceAll, @NotNull final String[] names) {
    // Editing PSI needs a write action. The pointer, not the element itself, is kept because later
    // commits can invalidate elements.
    myVariablePointer = WriteAction.compute(() -> {
      // processOccurrences is false here: the template only previews the declaration and leaves
      // the occurrences untouched until performIntroduce.
      final SwiftVariableDeclaration variableDeclaration = createVariable(names[0], getOccurrences(), replaceAll, false, myIsLet, myExplicitType ? myTypeText : null);
      return SmartPointerManager.getInstance(myProject).createSmartPsiElementPointer(variableDeclaration);
    });
    // Commits so that the document and PSI agree before getVariable and the template read the new
    // declaration.
    PsiDocumentManager.getInstance(myProject).commitDocument(myEditor.getDocument());
    return getVariable();
  }

  @NotNull
  private SwiftVariableDeclaration createVariable(@NotNull String name,
                                                  @NotNull PsiElement[] occurrences,
                                                  boolean replaceAll,
                                                  boolean processOccurrences,
                                                  boolean isLet,
                                                  @Nullable String typeText) {
    // Fails when the target can no longer supply its expression, since there would be nothing to
    // put in the initializer.
    final SwiftExpression expression = myTarget.getInitializer();
    if (expression == null) {
      throw new IncorrectOperationException("Cannot restore expression");
    }

    // When replacing all, the anchor statement is computed from every occurrence; otherwise it
    // comes only from the target's place.
    final PsiElement[] anchorPointers = replaceAll ? occurrences : new PsiElement[]{myTarget.getPlace()};
    SwiftStatement anchor = SwiftRefactoringUtil.findAnchor(anchorPointers);

    final String letOrVar = isLet ? "let" : "var";
    // For example, let with "Int" produces "let a : Int = foo", while a null type produces "let a
    // = foo". The placeholder name and initializer are then replaced.
    final String typeOrSpace = typeText != null ? " : " + typeText + " " : " ";
    final SwiftVariableDeclaration variableDeclaration =
      (SwiftVariableDeclaration)myFactory.createStatement(letOrVar + " a" + typeOrSpace + "= foo");

    // The parsed template declares one pattern, so index 0 yields both its identifier and its
    // initializer.
    final SwiftIdentifierPattern variable = variableDeclaration.getVariables().get(0);
    final SwiftPatternInitializer patternInitializer = variableDeclaration.getPatternInitializerList().get(0);

    variable.setName(name);

    final SwiftInitializer initializer = patternInitializer.getInitializer();
    assert initializer != null;
    final SwiftExpression initializerExpression = initializer.getExpression();
    assert initializerExpression != null;
    // Swaps the placeholder initializer for the extracted expression, after SwiftRefactoringUtil
    // has adjusted it.
    initializerExpression.replaceWithExpression(SwiftRefactoringUtil.correctExtractedExpression(expression));

    final PsiElement container = anchor.getParent();
    // addBefore returns the copy that actually landed in the tree, so every later step works on
    // added rather than the template statement.
    SwiftVariableDeclaration added = (SwiftVariableDeclaration)container.addBefore(variableDeclaration, anchor);
    if (processOccurrences) {
      if (replaceAll) {
        processOccurrences(occurrences, name);
      }
      else {
        final SwiftExpression singleOccurrence = myTarget.prepareExpression();
        // When the lone occurrence is a whole statement, it is deleted because the declaration now
        // carries it, and the caret goes after the declaration. Otherwise the occurrence becomes a
        // reference to the name and the caret goes after that reference.
        if (SwiftPsiImplUtil.isStatement(singleOccurrence)) {
          singleOccurrence.delete();
          setOffset(added);
        }
        else {
          final PsiElement replaced = singleOccurrence.replaceWithExpression(createExpression(name));
          setOffset(replaced);
        }
      }
    }

    SwiftIdentifierPattern addedVar = added.getVariables().get(0);
    // Only a declaration built with a type text has a type-annotated pattern, and it is the only
    // case whose annotation references get shortened.
    if (addedVar.getParent() instanceof SwiftTypeAnnotatedPattern) {
      SwiftTypeElement typeElement = ((SwiftTypeAnnotatedPattern)addedVar.getParent()).getTypeAnnotation().getTypeElement();
      SwiftReferenceAdjuster.shortenReferences(typeElement);
    }

    //delete in case of non-single statements lines
    PsiElement possibleSemicolon = added.getNextSibling();
    // The semicolon goes only when no statement follows, or when checkIfStatementsSplit reports
    // the declaration and the next statement as split.
    if (possibleSemicolon != null && possibleSemicolon.getNode().getElementType() == SwiftParserTypes.SEMICOLON) {
      SwiftStatement nextStatement = PsiTreeUtil.getNextSiblingOfType(added, SwiftStatement.class);
      if (nextStatement == null || SwiftPsiImplUtil.checkIfStatementsSplit(added.getNode(), nextStatement.getNode())) {
        possibleSemicolon.delete();
      }
    }

    return added;
  }

  /**
   * A zero-width range marker at the element's end keeps tracking the position through later
   * edits, until moveOffsetAfter reads it.
   */
  private void setOffset(PsiElement added) {
    final int offset = added.getTextRange().getEndOffset();
    myMoveToOffset = myEditor.getDocument().createRangeMarker(offset, offset);
  }

  @Override
  @NotNull
  protected String[] suggestNames(boolean replaceAll, @Nullable SwiftVariable variable) {
    // Both arguments are ignored; the names computed once in the constructor are always returned.
    return mySuggestedNames;
  }

  /**
   * Writes the final declaration using the typed name and, this time, processes occurrences.
   */
  protected void performIntroduce() {
    ApplicationManager.getApplication().runWriteAction(() -> {
      final PsiElement[] occurrences;
      if (myReplaceAll) {
        // Occurrences are located again from their range markers, which follow the text through
        // the template's edits. The elements are not taken from the original usages.
        final List<RangeMarker> occurrenceMarkers = getOccurrenceMarkers();
        occurrences = PsiUtilCore.toPsiElementArray(ContainerUtil.map(occurrenceMarkers, marker -> findPsiByRange(marker)));
      }
      else {
        occurrences = PsiElement.EMPTY_ARRAY;
      }
      createVariable(getInputName(), occurrences, isReplaceAllOccurrences(), true, myIsLet, myExplicitType ? myTypeText : null);
    });
  }


  /**
   * A path with no template: isExplicitType null keeps the current type setting, and
   * releaseResources runs even when introducing fails.
   */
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

  /**
   * One reference expression is built from the name and passed to every replacement. Occurrences
   * that are not expressions are skipped.
   */
  private void processOccurrences(@NotNull PsiElement[] occurrences, @NotNull String name) {
    final SwiftExpression expression = createExpression(name);
    for (PsiElement occurrence : occurrences) {
      if (occurrence instanceof SwiftExpression) {
        ((SwiftExpression)occurrence).replaceWithExpression(expression);
      }
    }
  }

  private SwiftExpression createExpression(@NotNull String name) {
    return myFactory.createExpression(name, null);
  }

  @NotNull
  private SwiftExpression findPsiByRange(@NotNull RangeMarker marker) {
    // Finds the Swift expression covering the marker's current start and end offsets in this file.
    SwiftExpression expression = CodeInsightUtilCore.findElementInRange(myFile, marker.getStartOffset(), marker.getEndOffset(), SwiftExpression.class, SwiftLanguage.INSTANCE);
    return expression;
  }

  public boolean isReplaceAllOccurrences() {
    return myReplaceAll;
  }

  /**
   * Whether all occurrences are replaced is fixed by the choice made at construction, so changing
   * it is rejected.
   */
  public void setReplaceAllOccurrences(boolean allOccurrences) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected JComponent getComponent() {
    final JCheckBox canBeFinalCb = new NonFocusableCheckBox("Declare with 'var'");
    canBeFinalCb.setSelected(false);
    canBeFinalCb.setMnemonic('v');
    // Switching let and var edits the existing declaration in place, inside a write command, and
    // returns early once the project or editor is disposed. The commit makes getVariable see
    // current PSI.
    canBeFinalCb.addActionListener(e -> {
      final WriteCommandAction action = new WriteCommandAction(myProject, getCommandName(), getCommandName()) {
        @Override
        protected void run(@NotNull Result result) {
          if (myProject.isDisposed() || myEditor.isDisposed()) return;
          myIsLet = !canBeFinalCb.isSelected();
          PsiDocumentManager.getInstance(myProject).commitDocument(myEditor.getDocument());
          final SwiftVariable variable = getVariable();
          if (variable != null) {
            SwiftVariableDeclaration declaration = (SwiftVariableDeclaration)variable.findDeclaration();
            if (declaration != null) {
              declaration.setLet(myIsLet);
            }
          }
        }
      };
      action.execute();
    });

    final NonFocusableCheckBox explicitTypeCb = new NonFocusableCheckBox("Specify type explicitly");
    explicitTypeCb.setSelected(myExplicitType);
    explicitTypeCb.setMnemonic('t');
    // Toggling the explicit type adds or removes an annotation. The template is therefore stopped,
    // the flag updated, and the template started again.
    explicitTypeCb.addActionListener(e -> restartTemplate(() -> myExplicitType = explicitTypeCb.isSelected()));
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(null);
    panel.add(canBeFinalCb, new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.HORIZONTAL, JBUI.insets(5), 0, 0));
    panel.add(explicitTypeCb, new GridBagConstraints(0, 2, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.HORIZONTAL, JBUI.insets(5), 0, 0));
    // An empty box with full vertical weight takes up the spare height, which keeps both
    // checkboxes at the top.
    panel.add(Box.createVerticalBox(), new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                              GridBagConstraints.BOTH, JBUI.emptyInsets(), 0, 0));
    return panel;
  }

  /**
   * The type annotation, when present, becomes a second editable template field named
   * "TypeAnnotation", seeded with its current text.
   */
  @Override
  protected void addAdditionalVariables(TemplateBuilderImpl builder) {
    final SwiftVariable variable = getVariable();
    if (variable == null) return;

    SwiftTypeElement typeElement = getTypeElement();
    if (typeElement != null) {
      builder.replaceElement(typeElement, "TypeAnnotation", new TextExpression(typeElement.getText()), true);
    }
  }

  @Override
  protected void saveSettings(@NotNull SwiftVariable variable) {
  }

  @Override
  @Nullable
  protected PsiElement checkLocalScope() {
    // The local scope checked is the whole file that contains the element being renamed.
    return myElementToRename.getContainingFile();
  }

  @Override
  protected SwiftVariable getVariable() {
    // Returns null once the declaration is gone or has no identifier patterns. Otherwise it
    // returns the first pattern.
    SwiftVariableDeclaration element = myVariablePointer.getElement();
    if (element == null) return null;
    List<SwiftIdentifierPattern> variables = element.getVariables();
    if (variables.size() == 0) return null;
    return variables.get(0);
  }

  @Override
  public PsiElement restoreExpression(@NotNull PsiFile containingFile,
                                     @NotNull SwiftVariable variable,
                                     @NotNull RangeMarker marker,
                                     @Nullable String exprText) {
    // Restores only when the element at the marker's start sits inside a reference expression.
    // That reference is replaced with an expression parsed from exprText.
    if (exprText == null) return null;
    final PsiElement at = containingFile.findElementAt(marker.getStartOffset());
    if (at == null) return null;
    final PsiElement parent = at.getParent();
    if (!(parent instanceof SwiftReferenceExpression)) return null;
    // Post-processing reformatting is disabled around the replacement.
    return PostprocessReformattingAspect.getInstance(myProject).disablePostprocessFormattingInside(new Computable<PsiElement>() {
      @Override
      public PsiElement compute() {
        SwiftExpression expression = createExpression(exprText);
        return parent.replace(expression);
      }
    });
  }

  @Override
  protected int getCaretOffset() {
    // The caret is placed right after the variable's name identifier.
    return getVariable().getNameIdentifier().getTextRange().getEndOffset();
  }

  protected void restartTemplate(Runnable action) {
    // INTRODUCE_RESTART is set while the template is stopped and restarted, and the finally block
    // clears it even if the restart throws.
    myEditor.putUserData(InplaceRefactoring.INTRODUCE_RESTART, Boolean.TRUE);
    try {
      stopIntroduce(myEditor);
      action.run();
      startInplaceIntroduceTemplate();
    }
    finally {
      myEditor.putUserData(InplaceRefactoring.INTRODUCE_RESTART, Boolean.FALSE);
    }
  }

  @Override
  public void finish(boolean success) {
    // Before finishing, an annotation the user edited is saved into myTypeText, so a later rebuild
    // keeps that text.
    if (myExplicitType) {
      final SwiftTypeElement typeElement = getTypeElement();
      if (typeElement != null) {
        myTypeText = typeElement.getText();
      }
    }

    super.finish(success);
  }

  @Override
  protected void deleteTemplateField(final SwiftVariable psiField) {
    final SwiftDeclarationOwner declaration = psiField.findDeclaration();
    if (declaration != null) {
      final PsiElement nextSibling = declaration.getNextSibling();
      // A semicolon directly after the declaration is removed first, so deleting the field leaves
      // no stray separator behind.
      if (nextSibling != null && nextSibling.getNode().getElementType() == SwiftParserTypes.SEMICOLON) {
        nextSibling.delete();
      }
    }
    super.deleteTemplateField(psiField);
  }

  @Nullable
  private SwiftTypeElement getTypeElement() {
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
    // The target's own cleanup runs after the base class cleanup, with the same project, editor
    // and title.
    myTarget.performCleanup(myProject, myEditor, myTitle);
  }

  @Override
  protected void moveOffsetAfter(boolean success) {
    // The caret moves to the saved offset only after success, and only when a still-valid marker
    // was recorded. Every other case falls back to the base behaviour.
    if (success && myMoveToOffset != null && myMoveToOffset.isValid()) {
      myEditor.getCaretModel().moveToOffset(myMoveToOffset.getStartOffset());
      myEditor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE);
    }
    else {
      super.moveOffsetAfter(success);
    }
  }
}
