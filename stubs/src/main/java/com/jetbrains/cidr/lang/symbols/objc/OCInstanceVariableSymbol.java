// Stand-in for the C-family engine: an instance variable of an Objective-C class.
package com.jetbrains.cidr.lang.symbols.objc;

public interface OCInstanceVariableSymbol extends OCMemberSymbol {
}
