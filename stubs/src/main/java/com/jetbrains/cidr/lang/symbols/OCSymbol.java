// Stand-in for the C-family engine: a symbol (declaration) of its symbol tables.
package com.jetbrains.cidr.lang.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;


public interface OCSymbol {
  default String getName() {
    return null;
  }

  /** A forward declaration (e.g. `@class X;`) rather than the definition. */
  default boolean isPredefinition() {
    return false;
  }

  /** A function or method, which can be called. */
  default boolean isCallable() {
    OCSymbolKind kind = getKind();
    return kind == OCSymbolKind.FUNCTION_DECLARATION || kind == OCSymbolKind.FUNCTION_PREDECLARATION ||
           kind == OCSymbolKind.INSTANCE_METHOD || kind == OCSymbolKind.CLASS_METHOD;
  }

  /** The symbol's kind and name as a message shows it, e.g. "Instance method 'run'". */
  default String getNameWithKindUppercase(OCCompilationContext context) {
    OCSymbolKind kind = getKind();
    String kindName = kind == null ? "Symbol" : kind.name().charAt(0) + kind.name().substring(1).toLowerCase().replace('_', ' ');
    return kindName + " '" + getName() + "'";
  }

  /** The symbol's kind and name as a text shows it inside a sentence, e.g. "function 'area'". */
  default String getNameWithKindLowercase() {
    OCSymbolKind kind = getKind();
    String kindName = kind == null ? "symbol" : kind.name().toLowerCase().replace('_', ' ');
    return kindName + " '" + getName() + "'";
  }

  default boolean isSynthetic() {
    return false;
  }

  default OCSymbolKind getKind() {
    return null;
  }

  default com.jetbrains.cidr.lang.types.OCType getType() {
    return null;
  }

  /** The file the symbol is declared in. */
  default VirtualFile getContainingFile() {
    return null;
  }

  /** The PSI of the file the symbol is declared in, in the project. */
  default com.intellij.psi.PsiFile getContainingPsiFile(com.intellij.openapi.project.Project project) {
    VirtualFile file = getContainingFile();
    return file == null ? null : com.intellij.psi.PsiManager.getInstance(project).findFile(file);
  }

  /** The offset of the declaration, with the offsets of the macro substitutions it came through. */
  default long getComplexOffset() {
    return 0;
  }

  /** The offset of the declaration in its file. */
  default int getOffset() {
    return (int)getComplexOffset();
  }

  default Project getProject() {
    return null;
  }

  default OCSymbol getParent() {
    return null;
  }

  /** The symbol paired with this one (a declaration with its definition, a property with its accessor); none here. */
  default OCSymbol getAssociatedSymbol(Project project) {
    return null;
  }

  default PsiElement locateDefinition(Project project) {
    return null;
  }

  /** The definition (a function body, an implementation) rather than a declaration. */
  default boolean isDefinition() {
    return false;
  }

  /** Both stand for the same declaration. */
  default boolean isSameSymbol(OCSymbol other) {
    return equals(other);
  }

  default boolean isPredeclaration() {
    return false;
  }

  /** The attributes written on the declaration (e.g. deprecated, objc_runtime_name). */
  default java.util.List<String> getAttributes() {
    return java.util.Collections.emptyList();
  }

  default boolean hasAttribute(String attribute) {
    return false;
  }

  /** The parameter text of an attribute (e.g. x of swift_name("x")), or null when the symbol has no such attribute. */
  default String getAttributeParameters(String attribute) {
    return null;
  }

  /** The definition of the symbol (the symbol itself when it is one, or has none). */
  default OCSymbol getDefinitionSymbol() {
    return this;
  }

  /** A declaration without a name of its own (an anonymous struct or enum). */
  default boolean isUnnamed() {
    return false;
  }

  /** The class of the PSI element that declares the symbol. */
  default Class<? extends PsiElement> getPsiElementClass() {
    return PsiElement.class;
  }

  /** The C-family file the symbol is declared in, or null. */
  default com.jetbrains.cidr.lang.psi.OCFile getContainingOCFile() {
    return null;
  }

  default PsiElement locateDefinition() {
    return locateDefinition(getProject());
  }
}
