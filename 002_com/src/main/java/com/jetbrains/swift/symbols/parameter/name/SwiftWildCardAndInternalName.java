/*
 * Holds a parameter written as "_" followed by an internal name, as built by
 * SwiftParameterNameInfo.create. There is never an external label, the first identifier is always
 * "_", and only the internal name is stored.
 */
package com.jetbrains.swift.symbols.parameter.name;

import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInternary;
import com.jetbrains.swift.psi.SwiftNameUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftWildCardAndInternalName implements SwiftParameterNameInfo {
  @NotNull
  private String myInternalName;

  public SwiftWildCardAndInternalName(@NotNull final String internalName) {
    myInternalName = OCNamesInternary.intern(internalName);
  }

  /**
   * Leaves myInternalName null, so getSecondIdentifier returns null for such an instance.
   */
  public SwiftWildCardAndInternalName() {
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
    // A fixed literal rather than a stored field, since create only makes this class when the
    // first name equals "_".
    return "_";
  }

  @Override
  @Nullable
  public String getSecondIdentifier() {
    return myInternalName;
  }
}
