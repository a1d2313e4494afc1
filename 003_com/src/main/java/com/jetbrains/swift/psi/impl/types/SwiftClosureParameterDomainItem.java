/*
 * Adapts a closure parameter's symbol and computed type into the parameter-item form that function
 * domain types use. The type is stored as given, the external and internal names are read from the
 * symbol's name info on each call, and a new symbol result is created each time getResolveResult
 * is called. These items never report an initializer or optionality.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftParameterSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftClosureParameterDomainItem implements SwiftFunctionDomainType.ParameterItem {
    @NotNull
    private final SwiftType myType;
    @NotNull
    private final SwiftParameterSymbol mySymbol;

    public SwiftClosureParameterDomainItem(@NotNull SwiftType type, @NotNull SwiftParameterSymbol symbol) {
        myType = type;
        mySymbol = symbol;
    }

    @NotNull
    @Override
    public SwiftType getSwiftType() {
        return myType;
    }

    @NotNull
    @Override
    public SwiftSymbolResult<? extends SwiftSymbol> getResolveResult() {
        return SwiftSymbolResult.create(mySymbol);
    }

    @Nullable
    @Override
    public String getExternalName() {
        return mySymbol.getNameInfo().getExternalName();
    }

    @Nullable
    @Override
    public SwiftExpression getInitializer() {
        return null;
    }

    @Override
    public boolean isOptional() {
        return false;
    }

    @Nullable
    @Override
    public String getInternalName() {
        return mySymbol.getNameInfo().getInternalName();
    }

    @Override
    public boolean isVariadic() {
        // Variadic status comes from the type alone: the item is variadic only when its type is a
        // SwiftEllipsisType, whatever the symbol says.
        return myType instanceof SwiftEllipsisType;
    }
}
