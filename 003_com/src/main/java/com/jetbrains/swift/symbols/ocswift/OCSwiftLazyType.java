/*
 * Wraps a Swift type, or a Swift variable whose type is read later, and converts it to an
 * Objective-C type only when a visitor arrives. Each accept call repeats the lookup, the optional
 * unwrapping and the conversion; nothing is cached. The project field is transient, so after
 * deserialization init must supply it before accept runs.
 */
package com.jetbrains.swift.symbols.ocswift;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.OCUnknownType;
import com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftProjectInitializable;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCSwiftLazyType extends OCType implements SwiftProjectInitializable {

  @Nullable private SwiftType       myOriginalType;
  @Nullable private SwiftVariableSymbol myOriginalSymbol;

  @NotNull private transient Project myProject;

  @Deprecated
  public OCSwiftLazyType() {
  }

  public OCSwiftLazyType(@NotNull SwiftVariableSymbol originalSymbol, @NotNull Project project) {
    myOriginalSymbol = originalSymbol;
    myProject = project;
  }

  public OCSwiftLazyType(@NotNull SwiftType originalType, @NotNull Project project) {
    myOriginalType = originalType;
    myProject = project;
  }

  @Override
  public void init(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> v) {
    SwiftType type = myOriginalType;

    if (type == null) {
      // Reached only when no type was given, so the variable-symbol constructor must have been
      // used. The no-arg constructor leaves both sources null.
      assert myOriginalSymbol != null;

      type = myOriginalSymbol.getSwiftType();
    }

    // Objective-C does not support optional types
    while (type instanceof SwiftOptionalType) {
      // Nested optionals are unwrapped fully before conversion, e.g. Int?? becomes Int? and then
      // Int.
      type = ((SwiftOptionalType)type).getComponent();
    }

    final OCType converterResult = type.accept(new OCTypeSwiftTypeConverter(myProject));

    // When the converter yields null, the visitor sees the shared unknown type rather than a null.
    return converterResult != null ? converterResult.accept(v) : v.visitUnknownType(OCUnknownType.INSTANCE);
  }

  @Override
  @NotNull
  public Project getProject() {
    return this.myProject;
  }

  @Override
  public int hashCode() {
    return Objects.hash(myOriginalSymbol, myOriginalType);
  }
}
