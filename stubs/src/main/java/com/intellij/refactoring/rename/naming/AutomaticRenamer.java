// Stand-in for the IDE platform: renames related elements along with the renamed one (suggested new names per element).
package com.intellij.refactoring.rename.naming;

import com.intellij.psi.PsiNamedElement;
import com.intellij.usageView.UsageInfo;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AutomaticRenamer {
  protected final List<PsiNamedElement> myElements = new ArrayList<>();
  private final Map<PsiNamedElement, String> myRenames = new LinkedHashMap<>();

  protected AutomaticRenamer() {
  }

  public boolean hasAnythingToRename() {
    for (String s : getRenames().values()) if (s != null) return true;
    return false;
  }

  /**
   * Adds nothing; the platform's adds the usages of each element that has a new name to result.
   */
  public void findUsages(List<UsageInfo> result, boolean searchInStringsAndComments, boolean searchInNonJavaFiles) {
  }

  public List<? extends PsiNamedElement> getElements() { return myElements; }
  public String getNewName(PsiNamedElement namedElement) { return myRenames.get(namedElement); }
  public Map<PsiNamedElement, String> getRenames() { return myRenames; }
  public void setRename(PsiNamedElement element, String suggestion) { myRenames.put(element, suggestion); }

  /**
   * New names come from a plain substring replace of the old class name, unlike the platform's,
   * which matches name parts.
   */
  protected void suggestAllNames(String oldClassName, String newClassName) {
    for (PsiNamedElement element : myElements) {
      String name = nameToCanonicalName(getName(element), element);
      String newName = name == null || oldClassName == null ? null : name.replace(oldClassName, newClassName);
      myRenames.put(element, newName == null ? null : canonicalNameToName(newName, element));
    }
  }

  protected String getName(PsiNamedElement element) { return element.getName(); }
  public abstract String getDialogTitle();
  public abstract String getDialogDescription();
  public abstract String entityName();
  public boolean isSelectedByDefault() { return false; }
  public boolean allowChangeSuggestedName() { return true; }
  protected String canonicalNameToName(String canonicalName, PsiNamedElement element) { return canonicalName; }
  protected String nameToCanonicalName(String name, PsiNamedElement element) { return name; }
}
