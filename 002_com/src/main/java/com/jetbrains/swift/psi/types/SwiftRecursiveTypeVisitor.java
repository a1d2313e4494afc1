/*
 * Walks a type and its nested component types, returning false as soon as any nested visit does
 * and true otherwise; leaf kinds return true. Class types descend into their generic arguments;
 * optional, inout and meta types into their component; and tuples, void and function domains into
 * their items.
 */
package com.jetbrains.swift.psi.types;

import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;

public abstract class SwiftRecursiveTypeVisitor extends SwiftTypeVisitor<Boolean> {
    public Boolean visitType(SwiftType type) {
        return true;
    }

    public Boolean visitUnknown(SwiftType type) {
        return true;
    }

    /**
     * Array and dictionary types also reach here through the base visitor's defaults.
     */
    public Boolean visitClassType(SwiftClassType type) {
        for (SwiftType anArg : type.getParameters()) {
            if (!anArg.accept(this))
                return false;
        }

        return true;
    }

    /**
     * For a domain with items A and B and image C, this visits A, B, then C, stopping at the first
     * false.
     */
    public Boolean visitFunctionType(SwiftFunctionType type) {
        return visitSequencedType(type.getDomain()) && type.getImage().accept(this);
    }

    public Boolean visitOptionalType(SwiftOptionalType type) {
        return type.getComponent().accept(this);
    }

    public Boolean visitTupleType(SwiftTupleType type) {
        return visitSequencedType(type);
    }

    public Boolean visitProtocolCompositionType(SwiftProtocolCompositionType type) {
        for (SwiftClassType aProduce : type.getProtocols()) {
            if (!aProduce.accept(this)) return false;
        }

        return true;
    }

    public Boolean visitInoutType(SwiftInoutType type) {
        return type.getComponent().accept(this);
    }

    public Boolean visitNil(SwiftType type) {
        return true;
    }

    public Boolean visitSoftType(SwiftSoftType type) {
        return true;
    }

    /**
     * Self types are not descended into, even though they are class types.
     */
    public Boolean visitSelfType(SwiftSelfType type) {
        return true;
    }

    public Boolean visitMetaType(SwiftMetaType type) {
        return type.getComponent().accept(this);
    }

    public Boolean visitSequencedType(SwiftSequencedType<?> type) {
        for (SwiftSequencedType.Item item : type.getItems()) {
            if (!item.getSwiftType().accept(this)) return false;
        }

        return true;
    }
}
