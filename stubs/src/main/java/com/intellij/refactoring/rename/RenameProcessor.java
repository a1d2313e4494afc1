// Stand-in for the IDE platform: the Rename refactoring of one element (finds its usages, renames it and them).
package com.intellij.refactoring.rename;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.rename.naming.AutomaticRenamer;
import com.intellij.refactoring.rename.naming.AutomaticRenamerFactory;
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
    myAllRenames.put(element, newName);
    // The element's processor adds the elements renamed along with it (super members, accessors, ...).
    RenamePsiElementProcessor.forElement(element).prepareRenaming(element, newName, myAllRenames);
    // The automatic renamers the Rename dialog offers for the element, each enabled as its option is set.
    for (AutomaticRenamerFactory factory : AutomaticRenamerFactory.EP_NAME.getExtensionList()) {
      if (factory.isApplicable(element) && (factory.getOptionName() == null || factory.isEnabled())) myRenamerFactories.add(factory);
    }
  }

  private final java.util.List<AutomaticRenamerFactory> myRenamerFactories = new java.util.ArrayList<>();

  /** The element and those renamed along with it, each with its new name. */
  private final java.util.Map<PsiElement, String> myAllRenames = new java.util.LinkedHashMap<>();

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
    java.util.List<UsageInfo> result = new java.util.ArrayList<>();
    for (java.util.Map.Entry<PsiElement, String> e : myAllRenames.entrySet()) {
      result.addAll(java.util.List.of(RenameUtil.findUsages(e.getKey(), e.getValue(), mySearchInComments, mySearchTextOccurrences, myAllRenames)));
    }
    // The automatic renamers' elements (e.g. overriding members) are renamed too, with their usages: the host's user
    // accepts each renamer's dialog as shown (its elements checked when the renamer selects them by default); a renamer
    // with nothing to rename (e.g. the containing file's, which the host can't rename) is left out.
    for (AutomaticRenamerFactory factory : myRenamerFactories) {
      AutomaticRenamer renamer = factory.createRenamer(myPrimaryElement, myNewName, result);
      if (!renamer.hasAnythingToRename() || !renamer.isSelectedByDefault()) continue;
      java.util.List<PsiNamedElement> added = new java.util.ArrayList<>();
      for (PsiNamedElement variable : renamer.getElements()) {
        String name = renamer.getNewName(variable);
        if (name == null || myAllRenames.containsKey(variable)) continue;
        myAllRenames.put(variable, name);
        RenamePsiElementProcessor.forElement(variable).prepareRenaming(variable, name, myAllRenames);
        added.add(variable);
      }
      for (PsiNamedElement variable : added) {
        result.addAll(java.util.List.of(RenameUtil.findUsages(variable, myAllRenames.get(variable), mySearchInComments, mySearchTextOccurrences, myAllRenames)));
      }
    }
    return result.toArray(UsageInfo.EMPTY_ARRAY);
  }

  @Override
  protected void performRefactoring(UsageInfo[] usages) {
    // Each element is renamed with its own usages, then its processor's post-rename step runs.
    java.util.List<Runnable> postRenameCallbacks = new java.util.ArrayList<>();
    for (java.util.Map.Entry<PsiElement, String> e : myAllRenames.entrySet()) {
      PsiElement element = e.getKey();
      java.util.List<UsageInfo> own = new java.util.ArrayList<>();
      for (UsageInfo usage : usages) {
        PsiElement referenced = usage instanceof MoveRenameUsageInfo ? ((MoveRenameUsageInfo)usage).getReferencedElement() : myPrimaryElement;
        if (referenced == element) own.add(usage);
      }
      com.intellij.refactoring.listeners.RefactoringElementListener listener = com.intellij.refactoring.listeners.RefactoringElementListener.DEAF;
      Runnable callback = RenamePsiElementProcessor.forElement(element).getPostRenameCallback(element, e.getValue(), listener);
      RenameUtil.doRename(element, e.getValue(), own.toArray(UsageInfo.EMPTY_ARRAY), myProject, listener);
      if (callback != null) postRenameCallbacks.add(callback);
    }
    postRenameCallbacks.forEach(Runnable::run);
  }

  @Override
  protected String getCommandName() {
    return "Renaming to " + myNewName;
  }
}
