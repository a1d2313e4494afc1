// Stand-in for the C-family engine: a made-up PSI element that stands for a symbol (for navigation and
// presentation where no source element exists).
package com.jetbrains.cidr.lang.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.FakePsiElement;

import java.util.Objects;

/**
 * Wraps a symbol as a fake PSI element whose file, text and navigation target come from the
 * symbol; navigate has an empty body here, unlike the engine's holder, which navigates to the
 * symbol.
 */
public abstract class OCSymbolHolderBase<T extends OCSymbol> extends FakePsiElement {
  protected final T mySymbol;
  private final Project myProject;

  protected OCSymbolHolderBase(T symbol, Project project) {
    mySymbol = symbol;
    myProject = project;
  }

  public T getSymbol() {
    return mySymbol;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public PsiElement getParent() {
    return getContainingFile();
  }

  @Override
  public PsiFile getContainingFile() {
    return mySymbol.getContainingPsiFile(myProject);
  }

  @Override
  public String getText() {
    return mySymbol.getName();
  }

  public String getName() {
    return mySymbol.getName();
  }

  /** The element the symbol was declared by, or null. */
  public PsiElement getNavigationElement() {
    PsiElement definition = mySymbol.locateDefinition(myProject);
    return definition != null ? definition : this;
  }

  public boolean canNavigate() {
    return canNavigateToSource();
  }

  public boolean canNavigateToSource() {
    return mySymbol.getContainingFile() != null;
  }

  public void navigate(boolean requestFocus) {
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof OCSymbolHolderBase && Objects.equals(((OCSymbolHolderBase<?>)o).mySymbol, mySymbol);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(mySymbol);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + mySymbol + ")";
  }
}
