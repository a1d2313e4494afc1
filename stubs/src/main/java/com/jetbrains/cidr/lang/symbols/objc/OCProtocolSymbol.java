// Stand-in for the C-family engine: an Objective-C protocol symbol.
package com.jetbrains.cidr.lang.symbols.objc;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCProtocolSymbol extends OCClassSymbol {
}
