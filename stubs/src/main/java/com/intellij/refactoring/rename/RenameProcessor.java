// Stand-in for the IDE platform: the Rename refactoring of one element (finds its usages, renames it and them).
package com.intellij.refactoring.rename;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.SearchScope;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;

public class RenameProcessor extends BaseRefactoringProcessor {
  protected final PsiElement myPrimaryElement;
  private final String myNewName;
  protected final SearchScope myRefactoringScope;
  private final boolean mySearchInComments;
  private final boolean mySearchTextOccurrences;

  public RenameProcessor(Project project, PsiElement element, String newName, SearchScope refactoringScope,
                         boolean isSearchInComments, boolean isSearchTextOccurrences) {
    super(project);
    myPrimaryElement = element;
    myNewName = newName;
    myRefactoringScope = refactoringScope;
    mySearchInComments = isSearchInComments;
    mySearchTextOccurrences = isSearchTextOccurrences;
  }

  public RenameProcessor(Project project, PsiElement element, String newName, boolean isSearchInComments, boolean isSearchTextOccurrences) {
    this(project, element, newName, null, isSearchInComments, isSearchTextOccurrences);
  }

  public String getNewName() { return myNewName; }
  public PsiElement getElement() { return myPrimaryElement; }
  public boolean isSearchInComments() { return mySearchInComments; }
  public boolean isSearchTextOccurrences() { return mySearchTextOccurrences; }

  @Override
  protected UsageViewDescriptor createUsageViewDescriptor(UsageInfo[] usages) {
    return new UsageViewDescriptor() {
      @Override public PsiElement[] getElements() { return new PsiElement[]{myPrimaryElement}; }
      @Override public String getProcessedElementsHeader() { return "Rename"; }
      @Override public String getCodeReferencesText(int usagesCount, int filesCount) { return "References (" + usagesCount + ")"; }
    };
  }

  @Override
  protected UsageInfo[] findUsages() {
    return RenameUtil.findUsages(myPrimaryElement, myNewName, mySearchInComments, mySearchTextOccurrences, java.util.Map.of());
  }

  @Override
  protected void performRefactoring(UsageInfo[] usages) {
    RenameUtil.doRename(myPrimaryElement, myNewName, usages, myProject, null);
  }

  @Override
  protected String getCommandName() {
    return "Renaming to " + myNewName;
  }
}
