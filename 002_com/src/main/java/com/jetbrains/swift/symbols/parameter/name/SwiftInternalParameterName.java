/*
 * Holds a single parameter name that is used only inside the body, as built by
 * SwiftParameterNameInfo.create when one name is given and it is not external by default. There is
 * never an external label or second identifier. The internal name passes through
 * SwiftNameUtil.nullizeWildcard, while getFirstIdentifier returns the stored text.
 */
package com.jetbrains.swift.symbols.parameter.name;

import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInternary;
import com.jetbrains.swift.psi.SwiftNameUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftInternalParameterName implements SwiftParameterNameInfo {

  @NotNull
  private String myInternalName;

  public SwiftInternalParameterName(@NotNull final String internalName) {
    myInternalName = OCNamesInternary.intern(internalName);
  }

  /**
   * Leaves myInternalName null, so getFirstIdentifier returns null for such an instance.
   */
  public SwiftInternalParameterName() {
  }

  @Nullable
  @Override
  public String getInternalName() {
    return SwiftNameUtil.nullizeWildcard(myInternalName);
  }

  @Nullable
  @Override
  public String getExternalName() {
    return null;
  }

  @Override
  @Nullable
  public String getFirstIdentifier() {
    return myInternalName;
  }

  @Override
  @Nullable
  public String getSecondIdentifier() {
    return null;
  }
}
