// Stand-in for the C-family engine: the host's part of C-family annotation: a symbol's availability in a resolve
// configuration, the check of an implicitly declared instance variable, the Clang version.
package com.jetbrains.cidr.lang.daemon;

import com.jetbrains.cidr.lang.psi.OCReferenceElement;
import com.jetbrains.cidr.lang.psi.OCSynthesizeProperty;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;

public interface OCAnnotatorHelper {
  String checkAvailability(OCSymbol symbolToCheck, OCResolveConfiguration configuration);

  void checkDynamicIVar(OCAnnotatorSink sink, OCSynthesizeProperty property, OCPropertySymbol propertySymbol, OCReferenceElement ivarRef);

  int getClangVersion();
}
