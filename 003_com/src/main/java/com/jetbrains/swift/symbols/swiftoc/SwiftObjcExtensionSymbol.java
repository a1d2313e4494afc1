/*
 * Presents an Objective-C class or category to Swift as an extension of a Swift class type. The
 * constructor passes the Objective-C class, supertypes and members up to the parent type symbol
 * and keeps the Swift class type separately. The three type queries all return that stored type.
 * Display names and qualified names come from shared Swift services, which are given this symbol
 * itself.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.OCLanguage;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.swift.presentation.SwiftPresentationUtil;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftTypeQualifiedNameService;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftObjcExtensionSymbol extends SwiftObjcTypeSymbol implements SwiftExtensionSymbol {
  @NotNull
  private SwiftClassType myBaseClassType;

  public SwiftObjcExtensionSymbol(@NotNull Project project,
                                  @NotNull OCClassSymbol baseClass,
                                  @NotNull List<SwiftClassType> superTypes,
                                  @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> members,
                                  @NotNull SwiftClassType baseClassType) {
    // The name is the category name when getCategoryName() is non-null, and otherwise the literal
    // "extension". The declaration kind is always extensionDeclaration.
    super(project, baseClass, ObjectUtils.coalesce(baseClass.getCategoryName(), "extension"), superTypes, members,
          SwiftDeclarationKind.extensionDeclaration, null);
    myBaseClassType = baseClassType;
  }


  @Override
  @NotNull
  public SwiftType getSwiftType() {
    // The extension has no type of its own, so it reports the type it extends.
    return getBaseType();
  }

  @Override
  @NotNull
  public SwiftType getBaseType() {
    return myBaseClassType;
  }

  @Nullable
  @Override
  public SwiftClassType getBaseClassType() {
    return myBaseClassType;
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return SwiftPresentationUtil.getExtensionPresentableName(this, false);
  }

  @NotNull
  @Override
  public QualifiedName getQualifiedName(@NotNull Project project) {
    // The project argument is not used; the project given at construction, from getProject(), is
    // passed instead.
    return SwiftTypeQualifiedNameService.getInstance().getExtensionQualifiedName(this, getProject(), true);
  }

  @Nullable
  @Override
  public String getDocString() {
    // Extensions built from Objective-C declarations never carry documentation text here.
    return null;
  }

  @NotNull
  @Override
  public Language getLanguage() {
    // Reported as Objective-C because the symbol is built from an Objective-C class symbol.
    return OCLanguage.getInstance();
  }

  @Deprecated
  public SwiftObjcExtensionSymbol() {
  }

}
