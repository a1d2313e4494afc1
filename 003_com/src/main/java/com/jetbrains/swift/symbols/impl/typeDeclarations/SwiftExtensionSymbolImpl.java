/*
 * Represents a Swift extension declaration as a type symbol that keeps the extended (base) type
 * and a one-line documentation summary. Queries about identity, such as qualified-name matching
 * and implicitly implementable protocols, go to the resolved base type symbol when it resolves.
 * Otherwise they fall back to the extension's own name from SwiftTypeQualifiedNameService or to
 * the superclass logic. Presentation text comes from SwiftPresentationUtil. The hash combines the
 * inherited hash with the base type's reference name and the superclass array.
 */
package com.jetbrains.swift.symbols.impl.typeDeclarations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInterner;
import com.jetbrains.swift.presentation.SwiftPresentationUtil;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftTypeQualifiedNameService;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.impl.SwiftTypeSymbolImpl;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftExtensionSymbolImpl extends SwiftTypeSymbolImpl implements SwiftExtensionSymbol {
  /**
   * Upper bound on the stored doc summary length, passed to the ellipsis shortening in the
   * constructor.
   */
  private static final int DOC_STRING_MAX_LENGTH = 45;

  @NotNull private SwiftType myBaseClassType;
  @Nullable private String myDocString;

  public SwiftExtensionSymbolImpl(@NotNull SymbolProps props,
                                  @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> members,
                                  @NotNull SwiftType baseClassType,
                                  @NlsSafe @Nullable String docString) {
    super(props, members);

    myBaseClassType = baseClassType;

    if (docString == null || docString.isEmpty() || docString.startsWith("TODO:") || docString.startsWith("FIXME:")) {
      myDocString = null;
    }
    else {
      // Only the first line is kept. For "* Adds JSON helpers\n * more", this step gives "* Adds
      // JSON helpers", and the next two steps strip the leading star and the whitespace to give
      // "Adds JSON helpers". Text longer than 45 characters is then cut and ends with an ellipsis.
      String firstLine = StringUtil.splitByLines(docString)[0];
      firstLine = StringUtil.trimStart(firstLine, "*");
      firstLine = StringUtil.trim(firstLine);
      firstLine = StringUtil.shortenTextWithEllipsis(firstLine, DOC_STRING_MAX_LENGTH, 0, true);

      myDocString = OCNamesInterner.intern(firstLine);
    }
  }

  public SwiftExtensionSymbolImpl() {
  }

  @Override
  @NotNull
  public List<QualifiedName> getImplicitlyImplementableProtocols(@NotNull Project project) {
    final SwiftTypeSymbol base = resolveBaseTypeSymbol();

    // The call goes to the base only when the base is declared in the same file as this extension.
    // A base from another file, or one that does not resolve, leaves the answer to the superclass.
    if (base != null && Objects.equals(base.getContainingFile(), getContainingFile())) {
      return base.getImplicitlyImplementableProtocols(project);
    }

    return super.getImplicitlyImplementableProtocols(project);
  }

  @Override
  @NotNull
  public String getPresentableText() {
    return SwiftPresentationUtil.getExtensionPresentableName(this, true);
  }

  @Override
  @NotNull
  public String getPresentableName() {
    return SwiftPresentationUtil.getExtensionPresentableName(this, false);
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.extensionDeclaration;
  }

  @NotNull
  @Override
  public SwiftType getSwiftType() {
    // An extension reports the type it extends as its own Swift type.
    return getBaseType();
  }

  @Override
  public boolean hasQualifiedName(@NotNull QualifiedName qualifiedName, @NotNull Project project) {
    final SwiftTypeSymbol symbol = resolveBaseTypeSymbol();
    // When the base resolves, the extension matches whatever names the base matches. Otherwise it
    // matches only its own qualified name.
    return symbol != null ? symbol.hasQualifiedName(qualifiedName, project) : getQualifiedName(project).equals(
      qualifiedName);
  }

  @NotNull
  @Override
  public QualifiedName getQualifiedName(@NotNull Project project) {
    return SwiftTypeQualifiedNameService.getInstance().getExtensionQualifiedName(this, project, true);
  }

  @Override
  @NotNull
  public SwiftType getBaseType() {
    return myBaseClassType;
  }

  @Override
  @Nullable
  public String getDocString() {
    return myDocString;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // A base type that is not a SwiftClassType adds 0 at this step.
    result = 31 * result + hashcode(myBaseClassType);
    result = 31 * result + hashcode(mySuperClasses);
    return result;
  }

  private static int hashcode(@NotNull final SwiftType type) {
    if (type instanceof SwiftClassType) {
      return ((SwiftClassType)type).getReferenceName().hashCode();
    }
    return 0;
  }

  /**
   * Hashes a superclass array as its length plus the reference-name hash of the first element; the
   * SwiftType overload is chosen for types[0]. Later elements are ignored, and an empty array
   * gives 0. For two superclasses where the first name hashes to h, the result is 2 + h.
   */
  private static int hashcode(final SwiftClassType @NotNull [] types) {
    final int size = types.length;
    if (size == 0) {
      return 0;
    }

    return size + hashcode(types[0]);
  }

  @Override
  public String toString() {
    // For an extension of Foo this gives "(Swift)", then the declaration kind's string, then
    // "[Foo]". The bracketed text comes from the base type's presentable text.
    return "(Swift)" + getDeclarationKind() + "[" + getBaseType().getPresentableText() + "]";
  }
}
