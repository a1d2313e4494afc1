package com.jetbrains.swift.symbols;

import com.intellij.openapi.util.TextRange;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.presentation.SwiftSymbolIconUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftScope;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

/**
 * A Swift declaration as the code insight reads it: built from a file's declarations (or converted from an
 * Objective-C one, or synthesized), stored in the file's symbol table and read by resolve, completion, navigation
 * and refactorings.
 */
public interface SwiftSymbol extends SwiftContextOwner, OCSymbol {
  @NlsSafe
  @NotNull
  String getName();

  /**
   * The member that contains this symbol (its type, extension or callable); null at the top level.
   */
  @Nullable
  SwiftMemberSymbol getContext();

  @NotNull
  SwiftDeclarationKind getDeclarationKind();

  /** The project of the symbol's context (its file's project), as {@link SwiftContextOwner} gives it. */
  @Override
  default Project getProject() {
    return SwiftContextOwner.super.getProject();
  }

  @Nullable
  @Override
  default VirtualFile getContainingFile() {
    return SwiftContextOwner.super.getContainingFile();
  }

  /**
   * Called with an argument list: a function, method, subscript or initializer by its kind, and an enum case that
   * has associated values (its type is a function type).
   */
  default boolean isCallable() {
    SwiftDeclarationKind kind = getDeclarationKind();
    return SwiftDeclarationKind.CALLABLES.contains(kind) || kind == SwiftDeclarationKind.enumCase && getSwiftType() instanceof com.jetbrains.swift.psi.types.SwiftFunctionType;
  }

  @NotNull
  SwiftAttributesInfo getSwiftAttributes();

  /**
   * The type of the symbol (the function type of a callable, the meta type of a type); null where it has none.
   */
  @Nullable
  SwiftType getSwiftType();

  /**
   * The type as declared (for a callable its function type without the implicit self); by default its type.
   */
  @Nullable
  default SwiftType getSwiftDeclaredType() {
    return getSwiftType();
  }

  /**
   * The nearest type the symbol stands in, looking through callables and other members that contain it; null at
   * the top level.
   */
  @Nullable
  default SwiftTypeSymbol getSurroundingTypeSymbol() {
    SwiftMemberSymbol context = getContext();
    while (context != null && !(context instanceof SwiftTypeSymbol)) {
      context = context.getContext();
    }
    return (SwiftTypeSymbol)context;
  }

  /**
   * The text offset of the symbol's name in its file; -1 where it has no place in a file.
   */
  default int getOffset() {
    return -1;
  }

  /**
   * The offset as the C-family side packs it (the Objective-C view of a Swift declaration keeps it): the text offset,
   * outside any macro expansion.
   */
  @Override
  default long getComplexOffset() {
    return getOffset();
  }

  /**
   * The local scope a symbol declared inside a code block is visible in; null for members and top-level symbols.
   */
  @Nullable
  default SwiftScope getSwiftScope() {
    return null;
  }

  /**
   * The text range a symbol declared inside a code block is visible in (a local variable's); null for the others.
   */
  @Nullable
  default TextRange getSimpleScope() {
    return null;
  }

  /**
   * The language the declaration is written in: Swift, or the C-family language for symbols standing for
   * Objective-C declarations.
   */
  @NotNull
  default Language getLanguage() {
    return SwiftLanguage.INSTANCE;
  }

  /**
   * Synthesized by the code insight (implicit members, wrappers); has no declaration of its own.
   */
  default boolean isSynthetic() {
    return false;
  }

  @NlsSafe
  @NotNull
  default String getPresentableName() {
    return getName();
  }

  /** The symbol as shown in messages and lists (type symbols and extensions give their own text). */
  @NlsSafe
  @NotNull
  default String getPresentableText() {
    return getPresentableName();
  }

  default boolean hasSwiftDeclarationSpecifier(@NotNull SwiftDeclarationSpecifiers specifier) {
    return getSwiftAttributes().contains(specifier);
  }

  @Nullable
  default SwiftSymbolAttribute getSwiftAttribute(@NotNull String name) {
    return getSwiftAttributes().getAttribute(name);
  }

  default boolean hasAttribute(@NotNull String name) {
    return getSwiftAttributes().hasAttribute(name);
  }

  /**
   * The {@code @objc} attribute of the declaration, if it has one.
   */
  @Nullable
  default SwiftSymbolAttributeObjc getObjcAttribute() {
    return getSwiftAttributes().getObjcAttribute();
  }

  /**
   * The name Objective-C code sees: the explicit {@code @objc(name)} or the Swift name.
   */
  @Nullable
  default String getObjcName(@NotNull Project project) {
    SwiftSymbolAttributeObjc objc = getSwiftAttributes().getObjcAttribute();
    if (objc != null) {
      String name = objc.getObjcName();
      if (name != null && !name.isEmpty()) return name;
    }
    return getName();
  }

  /**
   * The word Objective-C code writes for the declaration (a message's first keyword): the Objective-C name here, a
   * method's first selector part, a subscript's getter.
   */
  @Nullable
  default String getShortObjcName(@NotNull Project project) {
    return getObjcName(project);
  }

  /**
   * The text that tells this declaration from others of its name: the name, and for a callable its argument labels
   * ({@code f(_:label:)}).
   */
  @NlsSafe
  @NotNull
  default String getSignature(@NotNull Project project) {
    return getName();
  }

  @Nullable
  default PsiFile getContainingPsiFile(@NotNull Project project) {
    return getContainingFile() == null ? null : findContainingPsiFile();
  }

  /**
   * The declaration in source when it lies in {@code file}, else null.
   */
  @Nullable
  default PsiElement locateDefinitionIfInFile(@NotNull PsiFile file) {
    com.intellij.openapi.vfs.VirtualFile containing = getContainingFile();
    com.intellij.openapi.vfs.VirtualFile target = file.getOriginalFile().getVirtualFile();
    if (containing == null || target == null || !containing.equals(target)) return null;
    return locateDefinition(file.getProject());
  }

  /**
   * The declaration in source: the element that declares this symbol at its offset.
   */
  @Nullable
  default PsiElement locateDefinition(@NotNull Project project) {
    PsiFile file = getContainingPsiFile(project);
    int offset = getOffset();
    if (file == null || offset < 0) return null;
    PsiElement element = file.findElementAt(offset);
    PsiElement fallback = null;
    while (element != null && !(element instanceof PsiFile)) {
      if (element instanceof SwiftSymbolDeclarator) {
        SwiftSymbolDeclarator<?> declarator = (SwiftSymbolDeclarator<?>)element;
        if (declarator.getDeclarationKind() == getDeclarationKind()) return element;
        if (fallback == null) fallback = element;
      }
      element = element.getParent();
    }
    return fallback;
  }

  @Nullable
  default PsiElement locateNavigationElement(@NotNull Project project) {
    return locateDefinition(project);
  }

  /**
   * The symbol's icon as lists and popups show it.
   */
  @Nullable
  default Icon getIcon(@NotNull Project project) {
    return SwiftSymbolIconUtil.calculateFullIcon(this, null, project, 0);
  }

  /**
   * Text naming where the symbol stands (its containing type or module) for lists and popups.
   */
  @Nullable
  default String getContainerString(@NotNull Project project) {
    SwiftMemberSymbol context = getContext();
    return context != null ? context.getName() : null;
  }

  /** The C-family attribute names the Objective-C view of the symbol carries; none for a Swift declaration. */
  @NotNull
  default java.util.List<String> getAttributes() {
    return java.util.Collections.emptyList();
  }

  /** The range the symbol is visible in, as the Objective-C view of it gives it; null for members and globals. */
  @Nullable
  default com.jetbrains.cidr.lang.symbols.ComplexTextRange getScope() {
    return null;
  }
}
