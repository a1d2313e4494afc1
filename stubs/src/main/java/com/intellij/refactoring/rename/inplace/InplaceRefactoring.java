// Stand-in for the IDE platform: a refactoring edited in place in the editor (a live template over the name and its
// usages). Non-interactive here: performInplaceRefactoring keeps the initial name.
package com.intellij.refactoring.rename.inplace;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import java.util.Collection;
import java.util.LinkedHashSet;

public abstract class InplaceRefactoring {
  public static final Key<InplaceRefactoring> INPLACE_RENAMER = Key.create("EditorInplaceRenamer");
  public static final Key<Boolean> INTRODUCE_RESTART = Key.create("INTRODUCE_RESTART");

  protected final Project myProject;
  protected final Editor myEditor;
  protected PsiNamedElement myElementToRename;
  protected String myInitialName;
  protected String myOldName;

  protected InplaceRefactoring(Editor editor, PsiNamedElement elementToRename, Project project) {
    this(editor, elementToRename, project, elementToRename == null ? null : elementToRename.getName(), elementToRename == null ? null : elementToRename.getName());
  }

  protected InplaceRefactoring(Editor editor, PsiNamedElement elementToRename, Project project, String initialName, String oldName) {
    myEditor = editor;
    myElementToRename = elementToRename;
    myProject = project;
    myInitialName = initialName;
    myOldName = oldName;
  }

  /**
   * No template is started and no references are collected: the result is only whether an element
   * was given, where the platform's starts a live template over the name and its usages.
   */
  public boolean performInplaceRefactoring(LinkedHashSet<String> nameSuggestions) {
    return myElementToRename != null;
  }

  protected PsiElement getNameIdentifier() {
    return myElementToRename instanceof PsiNameIdentifierOwner ? ((PsiNameIdentifierOwner)myElementToRename).getNameIdentifier() : null;
  }

  protected Collection<PsiReference> collectRefs(SearchScope referencesSearchScope) {
    return ReferencesSearch.search(myElementToRename, referencesSearchScope, false).findAll();
  }

  /**
   * Adds nothing here; the platform's adds the reference under the caret when it is not among the
   * collected ones.
   */
  protected void addReferenceAtCaret(Collection<? super PsiReference> refs) {
  }

  /**
   * The file argument is ignored and the scope is always the element's own file; the platform's
   * uses the project scope for a file in the project content.
   */
  protected SearchScope getReferencesSearchScope(com.intellij.openapi.vfs.VirtualFile file) {
    PsiElement e = myElementToRename;
    return e == null ? null : new LocalSearchScope(e.getContainingFile());
  }

  protected TextRange getRangeToRename(PsiElement element) {
    return new TextRange(0, element.getTextLength());
  }

  protected TextRange getRangeToRename(PsiReference reference) {
    return reference.getRangeInElement();
  }

  /** Asks the language's names validator (lang.namesValidator); with none, a name of identifier characters. */
  protected boolean isIdentifier(String newName, Language language) {
    if (newName == null || newName.isEmpty()) return false;
    com.intellij.lang.refactoring.NamesValidator validator = language == null ? null
      : new com.intellij.lang.LanguageExtension<com.intellij.lang.refactoring.NamesValidator>("com.intellij.lang.namesValidator").forLanguage(language);
    if (validator != null) return validator.isIdentifier(newName, myProject);
    if (!Character.isJavaIdentifierStart(newName.charAt(0))) return false;
    return newName.chars().allMatch(Character::isJavaIdentifierPart);
  }

  private static volatile java.util.function.Function<InplaceRefactoring, String> hostUser;

  /** Who types the names of the in-place refactorings started from now on (null: nobody, the name put in stays). */
  public static void setHostUser(java.util.function.Function<InplaceRefactoring, String> user) { hostUser = user; }

  /** The name the host's user types for the refactoring, or null. */
  protected static String hostTypedName(InplaceRefactoring refactoring) {
    java.util.function.Function<InplaceRefactoring, String> user = hostUser;
    return user == null ? null : user.apply(refactoring);
  }

  public String getInitialName() { return myInitialName; }
  protected PsiNamedElement getVariable() { return myElementToRename; }
  public Editor getEditor() { return myEditor; }
  public Project getProject() { return myProject; }

  protected abstract String getCommandName();

  /**
   * Does nothing here; the platform's ends the template session and releases the editor state it
   * set up.
   */
  public void finish(boolean success) {
  }
}
