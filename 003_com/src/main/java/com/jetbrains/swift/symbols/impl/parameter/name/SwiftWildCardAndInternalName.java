/*
 * Parameter naming for a wildcard external label followed by an internal name; only the internal
 * name is stored.
 */
package com.jetbrains.swift.symbols.impl.parameter.name;

import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInterner;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.symbols.SwiftParameterNameInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftWildCardAndInternalName implements SwiftParameterNameInfo {
  @NotNull private String myInternalName;

  public SwiftWildCardAndInternalName(@NotNull String internalName) {
    myInternalName = OCNamesInterner.intern(internalName);
  }

  @Deprecated
  public SwiftWildCardAndInternalName() {
  }

  @Nullable
  @Override
  public String getInternalName() {
    // Filtered through nullizeWildcard like the other name forms, so the result may be null.
    return SwiftNameUtil.nullizeWildcard(myInternalName);
  }

  @Nullable
  @Override
  public String getExternalName() {
    // The wildcard label is not kept, so the external name is always null.
    return null;
  }
}
