/*
 * Presents a Swift class declaration as an Objective-C instance-variable list with no entries. The
 * constructor passes the class to the OCLightElement base, and getDeclarations always reports
 * nothing.
 */
package com.jetbrains.swift.psi.light.declarations;

import com.jetbrains.cidr.lang.psi.OCDeclaration;
import com.jetbrains.cidr.lang.psi.OCInstanceVariablesList;
import com.jetbrains.swift.psi.SwiftClassDeclaration;
import com.jetbrains.swift.psi.light.OCLightElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCLightInstanceVariablesList extends OCLightElement implements OCInstanceVariablesList {
  public OCLightInstanceVariablesList(SwiftClassDeclaration aClass) {
    super(aClass);
  }

  @Override
  public String toString() {
    return "OCLightInstanceVariablesList";
  }

  @NotNull
  @Override
  public List<OCDeclaration> getDeclarations() {
    // The shared immutable empty list is returned, so callers iterating instance variables see
    // none and must not add to it.
    return Collections.emptyList();
  }
}
