// Stand-in for the C-family engine: one part of an Objective-C selector with its parameter.
package com.jetbrains.cidr.lang.symbols.objc;

import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol;

public class SelectorPartSymbolImpl implements OCMethodSymbol.SelectorPartSymbol {
  private final OCDeclaratorSymbol myParameter;
  private final String mySelectorName;

  public SelectorPartSymbolImpl(OCDeclaratorSymbol parameter, String selectorName) {
    myParameter = parameter;
    mySelectorName = selectorName;
  }

  @Override
  public String getSelectorName() {
    return mySelectorName;
  }

  @Override
  public OCDeclaratorSymbol getParameter() {
    return myParameter;
  }

  @Override
  public String toString() {
    return mySelectorName;
  }
}
