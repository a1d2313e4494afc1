/*
 * Stands in as an OCType for a Swift type and converts it to an Objective-C type only when
 * visited. One of the two public constructors supplies either a Swift class type or a Swift
 * variable symbol, together with a project. accept resolves the Swift type, strips optionals and
 * looks up an Objective-C name for class types. It then converts through OCTypeSwiftTypeConverter
 * and passes the result to the visitor, falling back to the unknown type. The project must be set,
 * by a constructor or by init, before accept runs.
 */
package com.jetbrains.swift.symbols.ocswift;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.symbols.ProjectAndVirtualFileOwner;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.OCUnknownType;
import com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbol;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class represent type which converted to ObjCType lazily
 */
public class OCLazyType extends OCType implements ProjectAndVirtualFileOwner {
  /**
   * Each public constructor sets only one of these two; the no-arg constructor leaves both null.
   */
  @Nullable private SwiftClassType myOriginalType;
  @Nullable private SwiftVariableSymbol myOriginalSymbol;
  /**
   * Transient, so field serialization skips it; init is the way to set it on an instance built
   * without it.
   */
  @Nullable private transient Project myProject;

  @SuppressWarnings("unused")
  public OCLazyType() {
  }

  public OCLazyType(@NotNull SwiftVariableSymbol originalSymbol, @NotNull Project project) {
    super();
    myOriginalSymbol = originalSymbol;
    myProject = project;
  }

  public OCLazyType(@NotNull SwiftClassType originalType, @NotNull Project project) {
    super();
    myOriginalType = originalType;
    myProject = project;
  }

  /**
   * Only the project is kept; the file is ignored, and getContainingFile returns null regardless.
   */
  public void init(@Nullable Project project, @Nullable VirtualFile file) {
    myProject = project;
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    OCLog.LOG.assertTrue(myProject != null, "project is null");

    // A stored class type takes precedence. Otherwise the type is taken from the symbol again on
    // every visit, since nothing is cached.
    SwiftType type = myOriginalType;
    if (type == null) {
      assert myOriginalSymbol != null;
      type = myOriginalSymbol.getSwiftType();
    }
    if (type == null) return visitor.visitUnknownType(OCUnknownType.INSTANCE);

    String possibleObjCName = null;
    // Unwraps optionals at any depth, so an optional of an optional of a class type becomes that
    // class type. The converter then also receives the unwrapped type.
    while (type instanceof SwiftOptionalType) {
      type = ((SwiftOptionalType)type).getComponent();
    }
    // possibleObjCName stays null for non-class types or unresolved symbols, and the converter
    // then runs without a name.
    if (type instanceof SwiftClassType) {
      SwiftTypeSymbol symbol = ((SwiftClassType)type).resolveToSymbol();
      possibleObjCName = symbol != null ? symbol.getObjcName() : null;
    }

    // A null conversion also ends in the unknown type.
    OCType converted = type.accept(new OCTypeSwiftTypeConverter(myProject, possibleObjCName));
    if (converted != null) {
      return converted.accept(visitor);
    }
    return visitor.visitUnknownType(OCUnknownType.INSTANCE);
  }

  @Nullable
  public Project getProject() {
    return myProject;
  }

  @Nullable
  @Override
  public VirtualFile getContainingFile() {
    return null;
  }

  /**
   * Uses only the two originals, so instances built over the same symbol or type hash alike
   * whatever their project.
   */
  @Override
  public int hashCode() {
    return Objects.hash(myOriginalSymbol, myOriginalType);
  }
}
