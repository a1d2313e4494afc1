/*
 * Maps function parameters onto call arguments position by position, treating a single tuple and a
 * list of items as interchangeable in the Swift 1 style. map() first reconciles one-versus-many
 * shapes by unpacking a tuple or packing items into a tuple domain. doCheck then compares items
 * pairwise through check, threading a state through the external type checker, and returns null on
 * the first failure. myState is updated in place after each successful check, and finish hands it
 * to the MapBuilder.
 */
package com.jetbrains.swift.psi.impl.types.sequence;

import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionDomainTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTupleTypeImpl;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftSoftType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeChecker;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeSequenceMapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Swift1FunctionTupleAssignabilityMapper<State, P extends SwiftSequencedType.Item, A extends SwiftSequencedType.Item> implements SwiftTypeSequenceMapper<State> {
  @NotNull private final SwiftSequencedType<P> myParameter;
  @NotNull private final SwiftSequencedType<A> myArgument;
  /**
   * Replaced after each successful check and passed to the built map.
   */
  @NotNull private State myState;
  @NotNull private final SwiftTypeChecker<State> myTypeChecker;

  
  public Swift1FunctionTupleAssignabilityMapper(@NotNull final SwiftSequencedType<P> parameter,
                                                @NotNull final SwiftSequencedType<A> argument,
                                                @NotNull final SwiftTypeChecker<State> typeChecker,
                                                @NotNull final State initialState) {
    myParameter = parameter;
    myArgument = argument;
    myState = initialState;
    myTypeChecker = typeChecker;
  }

  @Nullable
  @Override
  public SwiftCallArgumentMap<State> map() {
    // One parameter against zero or several arguments. For example, a parameter typed (Int,
    // String) with two arguments is unpacked and compared item by item.
    if (myParameter.itemCount() == 1 && myArgument.itemCount() != 1) {
      SwiftType type = singleItemType(myParameter);
      if (type instanceof SwiftTupleType) {
        return doCheck((SwiftTupleType)type, myArgument);
      }
      else if (type == SwiftType.SOFT) {
        // A soft parameter accepts any arguments; the map has every slot invalid-skipped and no
        // possible parameters.
        return finish(new MapBuilder<State>(myParameter, myArgument));
      }
      else if (myArgument.itemCount() != 0) {
        // A non-tuple parameter against several arguments: the arguments are packed into one tuple
        // domain and compared as a whole.
        return doCheck(myParameter, SwiftFunctionDomainTypeImpl.buildDomainType(SwiftTupleTypeImpl.buildTupleTypeFromItems(myArgument.getItems(), SwiftTupleType.Producer.Other)));
      }
    }
    else if (myParameter.itemCount() != 1 && myArgument.itemCount() == 1) {
      SwiftType type = singleItemType(myArgument);
      if (type instanceof SwiftTupleType) {
        return doCheck(myParameter, (SwiftTupleType)type);
      }
      else if (type == SwiftType.SOFT) {
        return finish(new MapBuilder<State>(myParameter, myArgument));
      }
      else {
        return doCheck(SwiftFunctionDomainTypeImpl.buildDomainType(SwiftTupleTypeImpl.buildTupleTypeFromItems(myParameter.getItems(),
                                                                                                             SwiftTupleType.Producer.Other)), myArgument);
      }
    }
    // Equal counts, and shapes no branch above handled, are compared directly.
    return doCheck(myParameter, myArgument);
  }
  
  @NotNull
  private static SwiftType singleItemType(final SwiftSequencedType<? extends SwiftSequencedType.Item> items) {
    SwiftType swiftType = items.get(0).getSwiftType();
    return swiftType;
  }
  
  @Nullable
  private <P2 extends SwiftSequencedType.Item, A2 extends SwiftSequencedType.Item> SwiftCallArgumentMap<State> doCheck(@NotNull SwiftSequencedType<P2> parameter,
                                                                                                                        @NotNull SwiftSequencedType<A2> argument) {
    MapBuilder<State> builder = new MapBuilder<State>(parameter, argument);

    // One parameter with no arguments passes only if the parameter accepts Void; no argument slot
    // is recorded.
    if (parameter.itemCount() == 1 && argument.itemCount() == 0) {
      final P2 myItem = parameter.get(0);
      final State state = check(myItem.getSwiftType(), SwiftType.VOID, myState);
      if (state == null) {
        return null;
      }
      myState = state;
    }
    else if (parameter.itemCount() != argument.itemCount()) {
      return null;
    }
    else {
      // The counts are equal here, so this is simply the shared count.
      final int size = Math.min(parameter.itemCount(), argument.itemCount());

      for (int i = 0; i < size; i++) {
        final P2 myItem = parameter.get(i);
        final A2 otherItem = argument.get(i);
        State state = check(myItem.getSwiftType(), otherItem.getSwiftType(), myState);
        if (state == null) {
          return null;
        }
        else {
          myState = state;
        }
        // Argument i maps to parameter i, marked valid, and is listed as its only candidate.
        builder.addPossibleParameter(i, i);
        builder.set(i, i, true);
      }
    }

    return finish(builder);
  }

  /**
   * Returns the checker's new state, or null when the pair is incompatible.
   */
  private State check(@NotNull SwiftType type1, @NotNull SwiftType type2, State state) {
    // inout-ness has to match unless one of the types is soft
    if ((type1.isInout() != type2.isInout()) && !(type1 instanceof SwiftSoftType) && !(type2 instanceof SwiftSoftType)) return null;

    // type1 is the parameter side. A non-escaping function argument is rejected when the parameter
    // is an escaping function type.
    if (type1 instanceof SwiftFunctionType && ((SwiftFunctionType)type1).isEscaping() && type2 instanceof SwiftFunctionType &&
        !((SwiftFunctionType)type2).isEscaping()) {
      return null;
    }
    // Remaining compatibility is left to the injected checker, starting from the current state.
    return myTypeChecker.check(type1, type2, state);
  }

  @Nullable
  private SwiftCallArgumentMap<State> finish(MapBuilder<State> builder) {
    // Satisfies build's precondition that a state is set.
    builder.setState(myState);
    return builder.build();
  }
}
