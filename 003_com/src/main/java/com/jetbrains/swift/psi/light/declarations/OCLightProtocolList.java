/*
 * Presents a Swift class declaration as an Objective-C protocol list with no entries. The
 * constructor passes the class to the OCLightElement base, and getProtocols always reports
 * nothing.
 */
package com.jetbrains.swift.psi.light.declarations;

import com.jetbrains.cidr.lang.psi.OCProtocolList;
import com.jetbrains.cidr.lang.psi.OCReferenceElement;
import com.jetbrains.swift.psi.SwiftClassDeclaration;
import com.jetbrains.swift.psi.light.OCLightElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCLightProtocolList extends OCLightElement implements OCProtocolList {
  public OCLightProtocolList(SwiftClassDeclaration aClass) {
    super(aClass);
  }

  @Override
  public String toString() {
    return "OCLightProtocolList";
  }

  @NotNull
  @Override
  public List<OCReferenceElement> getProtocols() {
    // The result is immutable, so callers can read it but must not add protocols to it.
    return Collections.emptyList();
  }
}
