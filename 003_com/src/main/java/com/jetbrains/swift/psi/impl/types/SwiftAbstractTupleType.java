/*
 * Base for tuple types that keeps how the tuple was produced and its attributes, while subclasses
 * supply the items through `get`, `getItems` and `itemCount`. Member lookup exposes items as
 * symbols, and a numeric name selects a single item by position. Argument mapping chooses between
 * a function-assignability mapper and an element-wise tuple mapper depending on where both tuples
 * came from. Equality and hashing first defer to the resolved type, then compare item names,
 * attributes and item types.
 */
package com.jetbrains.swift.psi.impl.types;

import com.intellij.psi.ResolveState;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.impl.types.sequence.MapBuilder;
import com.jetbrains.swift.psi.impl.types.sequence.SwiftFunctionTupleAssignabilityMapper;
import com.jetbrains.swift.psi.impl.types.sequence.SwiftTupleArgumentMapper;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeObjectBase;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeCheckerWithVariance;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeSequenceMapper;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract tuple type implementation.
 */
public abstract class SwiftAbstractTupleType extends SwiftTypeObjectBase implements SwiftTupleType {
    /**
     * Compared against `Producer.FunctionType` in `mapTupleArguments` to choose the mapping
     * strategy.
     */
    @NotNull
    private Producer myProducer;
    @NotNull
    private SwiftAttributesInfo myAttributes;

    protected SwiftAbstractTupleType(@NotNull Producer producer, @NotNull SwiftAttributesInfo attributes) {
        myProducer = producer;
        myAttributes = attributes;
    }

    public SwiftAbstractTupleType() {
    }

    @Override
    public boolean processItems(@NotNull SwiftSymbolProcessor processor) {
        // A null name means the processor wants every item, so the else branch walks them all.
        String name = processor.getName();
        // A name that passes the check and parses as an integer picks one item by index; for
        // example, "1" on `(a: Int, b: String)` processes only the second item.
        if (name != null && SwiftNameUtil.isCompileGeneratedName(name)) {
            int number;
            try {
                number = Integer.parseInt(name);
            }
            catch (NumberFormatException e) {
                // A name the check accepts but that is not an integer matches no item. Returning
                // true lets the lookup continue elsewhere.
                return true;
            }
            // An out-of-range index, such as "5" on a two-item tuple, also matches nothing and
            // does not stop the lookup.
            if (number >= itemCount()) return true;
            return processItem(processor, number);
        }
        else {
            for (int i = 0; i < itemCount(); ++i) {
                // A false result from the processor means it is done, so iteration stops and the
                // false is passed up.
                if (!processItem(processor, i)) return false;
            }
            return true;
        }
    }

    private boolean processItem(@NotNull SwiftSymbolProcessor processor, int number) {
        SwiftSequencedType.Item item = get(number);
        // Items without a resolved symbol are wrapped in a `FakeTupleItemSymbol` carrying the item
        // and its index. Otherwise the real symbol is passed with its substitutor converted to a
        // `ResolveState`.
        SwiftSymbolResult<? extends SwiftSymbol> symbolResult = item.getResolveResult().asSymbolResult();
        if (symbolResult == null) {
            FakeTupleItemSymbol symbol = new FakeTupleItemSymbol(item, number);
            return processor.process(symbol);
        }
        SwiftSymbol symbol = symbolResult.getSymbol();
        SwiftSubstitutor substitutor = symbolResult.getSubstitutor();
        ResolveState resolveState = substitutor.asResolveState();
        return processor.process(symbol, resolveState);
    }

    @Override
    public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
        return visitor.visitTupleType(this);
    }

    @NotNull
    @Override
    public Producer getProducer() {
        return myProducer;
    }

    @Nullable
    @Override
    public <State> SwiftCallArgumentMap<State> mapTupleArguments(
        @NotNull SwiftTupleType tuple, @NotNull SwiftContext context, @NotNull SwiftTypeCheckerWithVariance<State> typeChecker, @NotNull State initialState, boolean partial)
    {
        SwiftTypeSequenceMapper<State> argMapper;
        // When both tuples come from function types, this is an assignability check between
        // parameter lists, and partial matching is not allowed there.
        if (getProducer() == Producer.FunctionType && tuple.getProducer() == Producer.FunctionType) {
            // function assignability
            assert !partial;
            argMapper = new SwiftFunctionTupleAssignabilityMapper<>(this, tuple, typeChecker, initialState);
        }
        else {
            // In every other case, items are mapped element-wise, with a `MapBuilder` tied to both
            // tuples and partial matching allowed when requested.
            argMapper = new SwiftTupleArgumentMapper<>(getItems(), tuple.getItems(), new MapBuilder<>(this, tuple), typeChecker, initialState, partial);
        }

        // The result is whatever the chosen mapper produces, which may be null.
        return argMapper.map();
    }

    @NotNull
    @Override
    public SwiftAttributesInfo getAttributes() {
        return myAttributes;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SwiftType)) {
            return false;
        }

        // If this tuple resolves to a different type, that type decides equality; `hashCode` does
        // the same, so the two stay consistent.
        SwiftType self = resolveType(); //No type context. If your code needs this - please complain.
        if (self != this) return self.equals(obj);

        // The other side is resolved too, so a wrapper that resolves to a tuple can compare equal
        // to it.
        SwiftType other = ((SwiftType)obj).resolveType();   //No type context. If your code needs this - please complain.

        if (!(other instanceof SwiftTupleType)) {
            return false;
        }
        if (self == other) {
            return true;
        }

        //Otherwise result must be equal so far.
        if (!SwiftTypeUtil.checkTupleNamesEqual(this, (SwiftTupleType)other)) return false;

        //Check attributes
        SwiftAttributesInfo thisAttr = getAttributes();
        SwiftAttributesInfo otherAttr = other.getAttributes();

        if (!thisAttr.equals(otherAttr)) return false;

        // Names have already matched above, so only the item types remain. They are compared
        // pairwise in order, which makes `(Int, String)` unequal to `(String, Int)`.
        List<? extends Item> thisItems = getItems();
        List<? extends Item> otherItems = ((SwiftTupleType)other).getItems();

        for (int i = 0; i < thisItems.size(); ++i) {
            Item thisItem = thisItems.get(i);
            Item otherItem = otherItems.get(i);
            if (!thisItem.getSwiftType().equals(otherItem.getSwiftType())) return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        SwiftType self = resolveType(); //No type context. If your code needs this - please complain.
        if (self != this) return self.hashCode();

        List<? extends Item> items = getItems();
        // Starting from the item count, each external name (0 when null) and each item type is
        // folded in with multiplier 31, then the attributes. These are the same fields that
        // `equals` compares.
        int result = items.size();
        for (Item item : items) {
            String externalName = item.getExternalName();
            result = 31 * result + (externalName != null ? externalName.hashCode() : 0);
            result = 31 * result + item.getSwiftType().hashCode();
        }
        result = 31 * result + getAttributes().hashCode();
        return result;
    }
}
