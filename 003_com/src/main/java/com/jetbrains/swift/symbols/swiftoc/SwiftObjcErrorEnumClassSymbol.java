/*
 * Stands for the Swift struct made from an `NS_ERROR_ENUM`. It carries its supertypes and members
 * through the type base class, plus the type of its nested codes enum. The code type is not a
 * constructor argument: it is attached with setCodeClassType after construction, and it reads as
 * UNKNOWN until then.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.OCLanguage;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.*;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The struct Swift makes for an {@code NS_ERROR_ENUM}: an error type wrapping the enum of its codes.
 */
public class SwiftObjcErrorEnumClassSymbol extends SwiftObjcTypeSymbol implements SwiftStructSymbol {
  /**
   * Null until setCodeClassType is called, and after the serialization constructor.
   */
  @Nullable private SwiftClassType myCodeClassType;

  public SwiftObjcErrorEnumClassSymbol(@NotNull Project project, @NotNull OCSymbol delegate, @NotNull String name,
                                       @NotNull List<SwiftClassType> superTypes,
                                       @NotNull MostlySingularMultiMap<String, SwiftMemberSymbol> members,
                                       @NotNull SwiftDeclarationKind kind,
                                       @Nullable SwiftTypeSymbol containingType) {
    super(project, delegate, name, superTypes, members, kind, containingType);
  }

  public SwiftObjcErrorEnumClassSymbol() {
  }

  /** The type of the codes ({@code Code}), nested in this struct. */
  @NotNull
  public SwiftType getCodeClassType() {
    // Never returns null: a missing code type becomes SwiftType.UNKNOWN, so callers need no null
    // check but must treat UNKNOWN as unresolved.
    return myCodeClassType != null ? myCodeClassType : SwiftType.UNKNOWN;
  }

  public void setCodeClassType(@Nullable SwiftClassType codeClassType) {
    // A null argument clears the code type, so the getter goes back to UNKNOWN.
    myCodeClassType = codeClassType;
  }
}
