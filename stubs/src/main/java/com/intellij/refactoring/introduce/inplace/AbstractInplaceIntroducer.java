// Stand-in for the IDE platform: an introduce refactoring edited in place. A declaration is put in for the expression
// (and its occurrences) and the user types its name in a live template over it; when the template ends, the file
// goes back to the state before it and the refactoring runs with the typed name (performIntroduce). There is no
// template here: the name is what the host's user types (InplaceRefactoring.setHostUser), else the one put in. The
// state before the template is a copy of the file's tree, put back when the template ends (what the template did not
// change is kept, so its elements stay valid).
package com.intellij.refactoring.introduce.inplace;

import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.rename.inplace.InplaceRefactoring;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

public abstract class AbstractInplaceIntroducer<V extends PsiNameIdentifierOwner, E extends PsiElement> extends InplaceRefactoring {
  protected E myExpr;
  protected RangeMarker myExprMarker;
  protected E[] myOccurrences;
  protected final String myTitle;
  protected String myInsertedName;
  private List<RangeMarker> myOccurrenceMarkers;
  private PsiFile myFile;
  private CompositeElement myTreeBefore;
  private TextRange myExprRange;
  private final List<TextRange> myOccurrenceRanges = new ArrayList<>();
  private final List<Class<?>> myOccurrenceClasses = new ArrayList<>();
  private Class<?> myExprClass;
  private String myExprText;

  public AbstractInplaceIntroducer(Project project, Editor editor, E expr, V localVariable, E[] occurrences, String title,
                                   FileType languageFileType) {
    super(editor, null, project);
    myExpr = expr;
    myOccurrences = occurrences;
    myTitle = title;
  }

  /** Puts the declaration in, takes the name the user types and runs the refactoring with it. */
  public boolean startInplaceIntroduceTemplate() {
    myFile = myExpr != null ? myExpr.getContainingFile() : PsiDocumentManager.getInstance(myProject).getPsiFile(myEditor.getDocument());
    myTreeBefore = myFile == null ? null : (CompositeElement)((CompositeElement)myFile.getNode()).clone();
    myExprRange = myExpr != null ? myExpr.getTextRange() : null;
    myExprText = myExpr != null ? myExpr.getText() : null;
    myExprClass = myExpr != null ? myExpr.getClass() : null;
    myOccurrenceRanges.clear();
    myOccurrenceClasses.clear();
    for (E occurrence : myOccurrences) {
      myOccurrenceRanges.add(occurrence.getTextRange());
      myOccurrenceClasses.add(occurrence.getClass());
    }
    String[] names = suggestNames(isReplaceAllOccurrences(), null);
    V variable = createFieldToStartTemplateOn(isReplaceAllOccurrences(), names);
    if (variable == null) return false;
    myElementToRename = variable;
    String typed = hostTypedName(this);
    myInsertedName = typed != null ? typed : variable.getName();
    com.intellij.lang.Language language = myExpr != null ? myExpr.getLanguage() : variable.getLanguage();
    if (!isIdentifier(myInsertedName, language)) {
      // as the template does when it ends on a name that is no identifier: the file goes back, nothing is introduced
      restoreState(variable);
      performCleanup();
      com.intellij.refactoring.util.CommonRefactoringUtil.showErrorHint(myProject, myEditor, "Inserted identifier is not valid", myTitle, null);
      return false;
    }
    finish(true);
    return true;
  }

  /** Ends the template: on success the file goes back to its state before the template and the refactoring runs. */
  public void finish(boolean success) {
    V variable = getVariable();
    if (success && variable != null) {
      restoreState(variable);
      performIntroduce();
    }
    moveOffsetAfter(success);
    performCleanup();
  }

  /** Back to the tree before the template; the expression and occurrences are found again at their places. */
  @SuppressWarnings("unchecked")
  protected void restoreState(V psiField) {
    PsiFile file = myFile;
    if (file == null || myTreeBefore == null) return;
    CompositeElement root = (CompositeElement)file.getNode();
    WriteCommandAction.runWriteCommandAction(myProject, () -> {
      // the template's edits undone: what it did not touch stays as it was (its elements still valid, as when the
      // platform deletes the template's declaration), the rest goes back to the copy
      restoreChildren(root, myTreeBefore);
    });
    if (myExprClass != null && myExprRange != null) {
      E found = (E)PsiTreeUtil.findElementOfClassAtRange(file, myExprRange.getStartOffset(), myExprRange.getEndOffset(), (Class<? extends PsiElement>)myExprClass);
      // an expression that is no node of its own (part of one) is still the one it was where its nodes stayed
      myExpr = found != null ? found : myExpr != null && myExpr.isValid() ? myExpr : null;
      if (myExpr == null && myExprText != null) {
        // one that is no node of its own, whose nodes the template replaced: as the platform's template leaves it, the
        // variable's name stands at its place, and the introducer puts the expression back there (restoreExpression)
        com.intellij.openapi.editor.Document document = myEditor.getDocument();
        WriteCommandAction.runWriteCommandAction(myProject, () -> {
          document.replaceString(myExprRange.getStartOffset(), myExprRange.getEndOffset(), psiField.getName());
          PsiDocumentManager.getInstance(myProject).commitDocument(document);
          myExpr = restoreExpression(file, psiField, document.createRangeMarker(myExprRange.getStartOffset(), myExprRange.getStartOffset() + psiField.getName().length()), myExprText);
        });
      }
      myExprMarker = myExpr != null ? createMarker(myExpr) : null;
    }
    for (int i = 0; i < myOccurrences.length && i < myOccurrenceRanges.size(); i++) {
      TextRange range = myOccurrenceRanges.get(i);
      E found = (E)PsiTreeUtil.findElementOfClassAtRange(file, range.getStartOffset(), range.getEndOffset(),
                                                         (Class<? extends PsiElement>)myOccurrenceClasses.get(i));
      myOccurrences[i] = found != null || myOccurrences[i] == null || !myOccurrences[i].isValid() ? found : myOccurrences[i];
    }
    myOccurrenceMarkers = null;
  }

  /**
   * Gives current the children of before: children equal in type and text (matched in order) are kept, a changed child
   * of the same type as the one it stands for is restored inside, the others are removed or put back from before.
   */
  private static void restoreChildren(CompositeElement current, CompositeElement before) {
    List<TreeElement> now = children(current);
    List<TreeElement> was = children(before);
    int n = now.size(), m = was.size();
    int[][] common = new int[n + 1][m + 1];
    for (int i = n - 1; i >= 0; i--) {
      for (int j = m - 1; j >= 0; j--) {
        common[i][j] = same(now.get(i), was.get(j)) ? common[i + 1][j + 1] + 1 : Math.max(common[i + 1][j], common[i][j + 1]);
      }
    }
    int i = 0, j = 0;
    while (i < n || j < m) {
      if (i < n && j < m && same(now.get(i), was.get(j))) {
        i++;
        j++;
      }
      else if (i < n && j < m && now.get(i) instanceof CompositeElement && was.get(j) instanceof CompositeElement &&
               now.get(i).getElementType() == was.get(j).getElementType() && common[i + 1][j + 1] == common[i][j]) {
        restoreChildren((CompositeElement)now.get(i++), (CompositeElement)was.get(j++));
      }
      else if (i < n && (j == m || common[i + 1][j] >= common[i][j + 1])) {
        current.removeChild(now.get(i++));
      }
      else {
        current.addChild(was.get(j++), i < n ? now.get(i) : null);
      }
    }
  }

  private static List<TreeElement> children(CompositeElement parent) {
    List<TreeElement> result = new ArrayList<>();
    for (TreeElement child = parent.getFirstChildNode(); child != null; child = child.getTreeNext()) result.add(child);
    return result;
  }

  private static boolean same(TreeElement a, TreeElement b) {
    return a.getElementType() == b.getElementType() && a.getText().equals(b.getText());
  }

  protected void deleteTemplateField(V psiField) {
    WriteCommandAction.runWriteCommandAction(myProject, () -> psiField.delete());
  }

  protected void moveOffsetAfter(boolean success) {
  }

  protected void performCleanup() {
  }

  public static void stopIntroduce(Editor editor) {
  }

  protected void releaseResources() {
  }

  protected void addAdditionalVariables(TemplateBuilderImpl builder) {
  }

  protected PsiElement checkLocalScope() {
    return null;
  }

  protected int getCaretOffset() {
    return myEditor.getCaretModel().getOffset();
  }

  public E getExpr() {
    return myExpr != null && myExpr.isValid() ? myExpr : null;
  }

  public E[] getOccurrences() {
    return myOccurrences;
  }

  public List<RangeMarker> getOccurrenceMarkers() {
    if (myOccurrenceMarkers == null) {
      myOccurrenceMarkers = new ArrayList<>();
      for (E occurrence : myOccurrences) myOccurrenceMarkers.add(createMarker(occurrence));
    }
    return myOccurrenceMarkers;
  }

  protected RangeMarker createMarker(PsiElement element) {
    return myEditor.getDocument().createRangeMarker(element.getTextRange());
  }

  public String getInputName() {
    return myInsertedName;
  }

  @Override
  protected String getCommandName() {
    return myTitle;
  }

  protected abstract String getActionName();

  protected abstract V createFieldToStartTemplateOn(boolean replaceAll, String[] names);

  protected abstract String[] suggestNames(boolean replaceAll, V variable);

  protected abstract void performIntroduce();

  public abstract boolean isReplaceAllOccurrences();

  public abstract void setReplaceAllOccurrences(boolean allOccurrences);

  protected abstract JComponent getComponent();

  protected abstract void saveSettings(V variable);

  @Override
  protected abstract V getVariable();

  public abstract E restoreExpression(PsiFile containingFile, V variable, RangeMarker marker, String exprText);
}
