// Stand-in for the C-family engine: an Objective-C class implementation (@implementation X) with its members.
package com.jetbrains.cidr.lang.symbols.objc;

public interface OCImplementationSymbol extends OCClassSymbol {
}
