/*
 * Holds two written names, e.g. "from start", where the first is the external label and the second
 * the internal name. Each name getter passes its part through SwiftNameUtil.nullizeWildcard, while
 * the identifier getters return the raw stored text.
 */
package com.jetbrains.swift.symbols.parameter.name;

import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInternary;
import com.jetbrains.swift.psi.SwiftNameUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftParameterNameInfoImpl implements SwiftParameterNameInfo {

  @NotNull
  private String myFirstName;
  @NotNull
  private String mySecondName;

  /**
   * Leaves both names null, so the identifier getters return null until the fields are set.
   */
  public SwiftParameterNameInfoImpl() {

  }

  public SwiftParameterNameInfoImpl(@NotNull final String firstName,
                             @NotNull final String secondName) {
    myFirstName = OCNamesInternary.intern(firstName);
    mySecondName = OCNamesInternary.intern(secondName);
  }

  @Override
  @Nullable
  public String getInternalName() {
    return SwiftNameUtil.nullizeWildcard(mySecondName);
  }

  @Override
  @Nullable
  public String getExternalName() {
    return SwiftNameUtil.nullizeWildcard(myFirstName);
  }

  @Override
  @Nullable
  public String getFirstIdentifier() {
    return myFirstName;
  }

  @Override
  @Nullable
  public String getSecondIdentifier() {
    return mySecondName;
  }
}
