/*
 * Checks whether a sequence of argument types can be assigned to a sequence of parameter types and
 * builds a call-argument map recording which argument fills which parameter. map first handles
 * cases where one side has a single item and the other does not: it unwraps that item when it is a
 * tuple, or packs the other side into a tuple. doCheck then pairs items by position. Each pair
 * goes through check, which passes the type checker's State forward and stores the latest one in
 * myState. finish hands that state to the MapBuilder. Any failed pair or count mismatch yields
 * null.
 */
package com.jetbrains.swift.psi.impl.types.sequence;

import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtilKt;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance;
import com.jetbrains.swift.psi.types.SwiftSoftType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeCheckerWithVariance;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeSequenceMapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An instance is meant for one run, because map updates myState as it checks, so a second call
 * would start from the state the first one left behind.
 */
public class SwiftFunctionTupleAssignabilityMapper<State,
        P extends SwiftSequencedType.Item,
        A extends SwiftSequencedType.Item>
        implements SwiftTypeSequenceMapper<State> {

    @NotNull
    private final SwiftSequencedType<P> myParameter;
    @NotNull
    private final SwiftSequencedType<A> myArgument;
    @NotNull
    private final SwiftTypeCheckerWithVariance<State> myTypeChecker;
    // we don't mark myState as nullable, since we require it to be not null by contract.
    @NotNull
    private State myState;

    public SwiftFunctionTupleAssignabilityMapper(
            @NotNull SwiftSequencedType<P> parameter,
            @NotNull SwiftSequencedType<A> argument,
            @NotNull SwiftTypeCheckerWithVariance<State> typeChecker,
            @NotNull State initialState) {
        myParameter = parameter;
        myArgument = argument;
        myTypeChecker = typeChecker;
        myState = initialState;
    }

    @Nullable
    @Override
    public SwiftCallArgumentMap<State> map() {
        // Variance decides which side may hold one tuple item that stands for many. It is the
        // parameter side when contravariant and the argument side when covariant.
        final SwiftCovariance variance = myTypeChecker.getVariance();

        if (variance == SwiftCovariance.contravariant &&
                myParameter.itemCount() == 1 &&
                myArgument.itemCount() != 1) {

            // Example: a single parameter of tuple type (Int, String) against the arguments Int
            // and String unwraps the tuple and compares its two items with the two arguments.
            final SwiftType type = singleItemType(myParameter);

            // means that our parameter is a tuple type of one item, for instance an optional one.

            if (type instanceof SwiftTupleType) {
                return doCheck((SwiftTupleType) type, myArgument);
            } else if (type == SwiftType.SOFT) {
                // A soft single parameter accepts any arguments without checking them. Every
                // parameter keeps the builder's default skipped entry, and the state is unchanged.
                return finish(new MapBuilder<>(myParameter, myArgument));

            } else if (myArgument.itemCount() != 0){
                // let's convert the arguments into a tuple:
                final SwiftTypeFactory typeFactory = SwiftTypeFactory.getInstance();
                // A non-tuple single parameter faces several arguments, so the arguments are
                // packed into one tuple and doCheck compares the parameter against it. With zero
                // arguments this branch is skipped and control falls through to the final doCheck,
                // which handles the one-parameter, no-argument void case.
                final SwiftTupleType argTupleType =  typeFactory.createTupleTypeOfItems( myArgument.getItems() );
                return doCheck(myParameter, typeFactory.createDomainType(argTupleType));
            }

        } else if (variance == SwiftCovariance.covariant &&
                myParameter.itemCount() != 1 &&
                myArgument.itemCount() == 1){

            // The mirror case for covariant checks: a single argument item may carry a tuple that
            // spreads over several parameters.
            final SwiftType type = singleItemType(myArgument);
            if (type  instanceof SwiftTupleType){
                return doCheck(myParameter, (SwiftTupleType)type);
            }
            else if (type == SwiftType.SOFT) {
                return finish(new MapBuilder<>(myParameter, myArgument));
            }
            else {
                // similar to `if (myParameter.itemCount() == 1) branch above
                final SwiftTypeFactory typeFactory = SwiftTypeFactory.getInstance();
                final SwiftTupleType paramTupleType =  typeFactory.createTupleTypeOfItems( myParameter.getItems() );
                // Here the parameters are packed into a tuple instead. This also runs when the
                // parameter side is empty, because the condition only requires a count other than
                // 1.
                return doCheck(typeFactory.createDomainType(paramTupleType), myArgument);
            }

        }

        // otherwise, we have same variance and not one-item-in-one-side cases.
        // so, all code below assumes that number of items is equal in both sides, or we return null.
        return doCheck(myParameter, myArgument);
    }

    @NotNull
    private static SwiftType singleItemType(SwiftSequencedType<? extends SwiftSequencedType.Item> myParameter){
        // Called only after itemCount() == 1 has been checked, so index 0 exists.
        return myParameter.get(0).getSwiftType();
    }

    @Nullable
    private <P2 extends SwiftSequencedType.Item, A2 extends SwiftSequencedType.Item> SwiftCallArgumentMap<State> doCheck(
            @NotNull SwiftSequencedType<P2> myParameter,
            @NotNull SwiftSequencedType<A2> myArgument) {

        // The builder is sized from the sequences actually being compared, which may be an
        // unwrapped tuple rather than the mapper's own fields. The parameters here shadow those
        // fields by name.
        final MapBuilder<State> builder = new MapBuilder<>(myParameter, myArgument);

        if (myParameter.itemCount() == 1 && myArgument.itemCount() == 0) {

            // With one parameter and no arguments, the call is checked as passing void to that
            // parameter.
            final P2 myItem = myParameter.get(0);
            final SwiftType itemType = myItem.getSwiftType();

            // when we have func (Type<T = Void>) {} and we call it w/o args
            if (itemType.resolveType() == SwiftType.VOID) {
                return null;
            }

            final State newState = check(itemType, SwiftType.VOID, this.myState);
            if (newState == null) {
                return null;    // incompatible
            }

            // The map records no argument here; only the state from checking against void is kept.
            this.myState = newState;
            // we don't have any actual item here to map, only void
        } else if (myParameter.itemCount() == myArgument.itemCount()) {

            final int itemCount = Math.min(myParameter.itemCount(), myArgument.itemCount());

            for (int i = 0; i < itemCount; i++) {
                final P2 myItem = myParameter.get(i);
                final A2 otherItem = myArgument.get(i);
                final SwiftType myItemType = myItem.getSwiftType();
                final SwiftType otherItemType = otherItem.getSwiftType();

                // Each pair is checked against the state left by the previous pair. The first
                // failure discards the whole mapping, although myState keeps the updates from the
                // pairs checked before it.
                final State newState = check(myItemType, otherItemType, this.myState);
                if (newState == null) {
                    return null;
                }

                this.myState = newState;
                // Argument i can only go to parameter i, and it is recorded both as the possible
                // and as the actual parameter.
                builder.addPossibleParameter(i, i);
                builder.set(i, i, true);
            }
        } else {
            // invalid number of arguments
            return null;
        }

        return finish(builder);
    }

    /**
     * Example: inout Int against Int returns null before the type checker runs, but a soft type on
     * either side lets the pair through to the checker.
     */
    @Nullable private State check(@NotNull SwiftType myItemType, @NotNull SwiftType otherItemType, State state) {
        // inout mismatch is incompatible unless either side is a soft type
        if ( SwiftTypeUtilKt.isInout(myItemType) != SwiftTypeUtilKt.isInout(otherItemType) &&
                !(myItemType instanceof SwiftSoftType) &&
                !(otherItemType instanceof SwiftSoftType)) return null;

        // The checker returns the next state, or null, which callers treat as incompatible.
        return myTypeChecker.check(myItemType, otherItemType, state);
    }

    @Nullable
    private SwiftCallArgumentMap<State> finish(MapBuilder<State> builder) {
        // The state must be set before build, whose assert requires it to be non-null. The map
        // reports the latest state passed forward by the checks.
        builder.setState(this.myState);
        return builder.build();
    }
}
