// Stand-in for the IDE platform: the options of an Inline refactoring (all usages or this one, keep the declaration).
package com.intellij.refactoring.inline;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.ui.RefactoringDialog;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public abstract class InlineOptionsDialog extends RefactoringDialog {
  protected JRadioButton myRbInlineAll;
  protected JRadioButton myRbInlineThisOnly;
  protected JCheckBox myKeepTheDeclaration;
  protected boolean myInvokedOnReference;
  protected final PsiElement myElement;

  protected InlineOptionsDialog(Project project, boolean canBeParent, PsiElement element) {
    super(project, canBeParent);
    myElement = element;
  }

  /** How many references the declaration has (the count the dialog's label shows). */
  protected static int initOccurrencesNumber(com.intellij.psi.PsiNameIdentifierOwner nameIdentifierOwner) {
    return com.intellij.psi.search.searches.ReferencesSearch.search(nameIdentifierOwner).findAll().size();
  }

  protected abstract String getNameLabelText();

  protected abstract String getBorderTitle();

  protected abstract String getInlineAllText();

  protected abstract String getInlineThisText();

  protected abstract boolean isInlineThis();

  protected String getKeepTheDeclarationText() {
    return null;
  }

  protected boolean isKeepTheDeclarationByDefault() {
    return false;
  }

  protected boolean canInlineThisOnly() {
    return false;
  }

  public boolean isInlineThisOnly() {
    return myRbInlineThisOnly != null && myRbInlineThisOnly.isSelected();
  }

  public boolean isKeepTheDeclaration() {
    return myKeepTheDeclaration != null && myKeepTheDeclaration.isSelected();
  }

  /** The choices: inline all (unless only this one can be), this one only (when invoked on a reference), keep the declaration. */
  @Override
  protected JComponent createCenterPanel() {
    // Unlike the platform's dialog, which puts these choices under a titled border from
    // getBorderTitle, this stub adds them to a plain panel and never calls getBorderTitle.
    JPanel panel = new JPanel();
    panel.add(new JLabel(getNameLabelText()));
    myRbInlineAll = new JRadioButton(getInlineAllText());
    myRbInlineThisOnly = new JRadioButton(getInlineThisText());
    ButtonGroup group = new ButtonGroup();
    group.add(myRbInlineAll);
    group.add(myRbInlineThisOnly);
    panel.add(myRbInlineAll);
    panel.add(myRbInlineThisOnly);
    String keepText = getKeepTheDeclarationText();
    if (keepText != null) {
      myKeepTheDeclaration = new JCheckBox(keepText, isKeepTheDeclarationByDefault());
      panel.add(myKeepTheDeclaration);
    }
    boolean thisOnly = canInlineThisOnly() || myInvokedOnReference && isInlineThis();
    myRbInlineThisOnly.setSelected(thisOnly);
    myRbInlineAll.setSelected(!thisOnly);
    myRbInlineAll.setEnabled(!canInlineThisOnly());
    myRbInlineThisOnly.setEnabled(myInvokedOnReference);
    return panel;
  }
}
