// Stand-in for the C-family engine: a lightweight generic parameter of an Objective-C class.
package com.jetbrains.cidr.lang.symbols.objc;

import com.jetbrains.cidr.lang.symbols.OCTypeParameterSymbol;

public interface OCGenericParameterSymbol extends OCTypeParameterSymbol {
}
