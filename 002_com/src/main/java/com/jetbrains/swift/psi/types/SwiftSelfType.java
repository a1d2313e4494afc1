/*
 * A class type standing for Self, bound to a type symbol and flagged when it is declared in a
 * protocol method's parameter type.
 */
package com.jetbrains.swift.psi.types;

import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;

public interface SwiftSelfType extends SwiftClassType {
    @NotNull
    SwiftTypeSymbol getSelf();

    boolean isDeclaredinParameterTypeOfProtocolMethod();
}
