/*
 * Holds one parameter name that acts as both the external label and the internal name, as built by
 * SwiftParameterNameInfo.create when only one name is given and it is external by default. Both
 * name getters pass the text through SwiftNameUtil.nullizeWildcard, while getFirstIdentifier
 * returns it as stored.
 */
package com.jetbrains.swift.symbols.parameter.name;

import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInternary;
import com.jetbrains.swift.psi.SwiftNameUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftExternalInternalParameterName implements SwiftParameterNameInfo {

  @NotNull
  private String myName;

  public SwiftExternalInternalParameterName(@NotNull final String name) {
    // The name is interned through OCNamesInternary, so instances holding equal names can share
    // one string.
    myName = OCNamesInternary.intern(name);
  }

  /**
   * Leaves myName null, so getFirstIdentifier returns null for such an instance.
   */
  public SwiftExternalInternalParameterName() {
  }

  @Override
  @Nullable
  public String getInternalName() {
    return SwiftNameUtil.nullizeWildcard(myName);
  }

  @Override
  @Nullable
  public String getExternalName() {
    return SwiftNameUtil.nullizeWildcard(myName);
  }

  @Override
  @Nullable
  public String getFirstIdentifier() {
    return myName;
  }

  @Override
  @Nullable
  public String getSecondIdentifier() {
    // Only one identifier is ever written for this form.
    return null;
  }
}
