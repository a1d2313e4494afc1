/*
 * Holds only a Swift type as a sequence item. It has no initializer, no external name and an empty
 * resolve result, so it stands for an unlabeled tuple element with nothing to resolve.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TupleItem implements SwiftSequencedType.Item {

    /**
     * The deprecated no-argument constructor leaves this unset, so getSwiftType returns null for
     * items built that way.
     */
    private SwiftType myType;

    /**
     * @deprecated use {@link TupleItem#TupleItem(SwiftType)}
     */
    @Deprecated
    public TupleItem() {
    }

    public TupleItem(@NotNull SwiftType type) {
        myType = type;
    }

    @NotNull
    @Override
    public SwiftType getSwiftType() {
        return myType;
    }

    @Override
    public SwiftExpression getInitializer() {
        return null;
    }

    @Nullable
    @Override
    public String getExternalName() {
        return null;
    }

    @NotNull
    @Override
    public SwiftResolveResult<? extends SwiftSymbol> getResolveResult() {
        return SwiftResolveResult.empty();
    }
}
