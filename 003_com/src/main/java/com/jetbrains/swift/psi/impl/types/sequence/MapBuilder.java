package com.jetbrains.swift.psi.impl.types.sequence;

import com.jetbrains.swift.codeinsight.resolve.mapping.ArgumentResult;
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Records which argument or arguments fill each parameter slot, and which parameters each argument
 * might fill. build() hands both arrays to a SwiftCallArgumentMap.
 */
public final class MapBuilder<State> {

    private final  Object[] myMapping;
    private final  IntList[] myPossibleParameters;
    private State myState;

    /**
     * Create a new builder for assigning items from {@code arguments} SwiftSequencedType to
     * the given list of {@code parameters}.
     *
     * @param parameters the name sequence items that represent the tuple type that this
     *                         map should match to call arguments
     * @param arguments             the actual call argument list
     */
    public MapBuilder(@NotNull SwiftSequencedType<?> parameters,
                      @NotNull SwiftSequencedType<?> arguments) {
        this(parameters.itemCount(), arguments);
    }

    public MapBuilder(int parameterCount,
                      @NotNull SwiftSequencedType<?> arguments) {
        myMapping = new Object[parameterCount];
        // One shared Skipped(false) instance fills every slot. A slot that is never set reads as
        // "invalid" rather than "skipped" in the built map.
        Arrays.fill(myMapping, new ArgumentResult.Skipped(false));
        // Indexed by argument position, so every argumentIndex passed in must be below
        // arguments.itemCount().
        myPossibleParameters = new IntArrayList[arguments.itemCount()];
        for (int i = 0; i < myPossibleParameters.length; i++) {
            myPossibleParameters[i] = new IntArrayList();
        }
    }

    /**
     * Mark the parameter at {@code parameterIndex} as mapped to the argument at {@code argumentIndex}.
     *
     * @param parameterIndex the parameter
     * @param argumentIndex  the argument
     * @param valid          if the mapping is valid or should be flagged as an error.
     */
    public void set(int parameterIndex, int argumentIndex, boolean valid) {
        myMapping[parameterIndex] = new ArgumentResult.Argument(argumentIndex, valid);
    }

    public void setOptional(int index) {
        myMapping[index] = new ArgumentResult.Skipped(true);
    }

    public void startVariadic(int vararg) {
        // Until finishVariadic runs, this slot holds a plain List<Integer> rather than an
        // ArgumentResult.
        myMapping[vararg] = new ArrayList<Integer>();
    }

    public void appendToVariadic(int  vararg, int argIndex) {
        //noinspection unchecked
        ((List<Integer>)myMapping[vararg]).add(argIndex);
    }

    public void finishVariadic(int vararg) {
        List<Integer> builder = (List<Integer>)myMapping[vararg];
        // Must run before build. An unfinished list reads as Skipped(false) in getMapping and is
        // ignored by getParameter.
        myMapping[vararg]  = new ArgumentResult.Variadic(builder, true);
    }

    /**
     * Conservatively add a parameter index to the list of parameters that are possibly mapped
     * to the argument at {@code argumentIndex}.
     */
    public void addPossibleParameter(int argumentIndex, int parameterIndex) {
        myPossibleParameters[argumentIndex].add(parameterIndex);
    }

    /**
     * Set the state to be returned by the built call argument map.
     */
    public void setState(@NotNull State state) {
        myState = state;
    }

    @NotNull
    public SwiftCallArgumentMap<State> build() {
        // setState must be called before build.
        assert myState != null;
        // The map shares this builder's arrays, so later calls on the builder also change the
        // built map.
        return new MySwiftCallArgumentMap<>(myMapping, myPossibleParameters, myState);
    }

    private static class MySwiftCallArgumentMap<State> implements SwiftCallArgumentMap<State> {

        private final  Object[] myMapping;
        private final  IntList[] myPossibleParameters;
        private final State myState;

        MySwiftCallArgumentMap(Object[] mapping,
                               IntList[] possibleParameters,
        State state) {
            myMapping = mapping;
            myPossibleParameters = possibleParameters;
            myState = state;
        }

        @NotNull
        @Override
        public ArgumentResult getMapping(int index) {

            Object object = myMapping[index];
            // Any slot that is not an ArgumentResult, such as an unfinished variadic list, reads
            // as an invalid skip.
            return object instanceof ArgumentResult ?(ArgumentResult)object : new ArgumentResult.Skipped(false);
        }

        @Override
        public int getParameter(int argumentIndex) {
            // Linear scan that returns the first parameter holding the argument, or -1. For
            // example, the mapping [Argument(0), Variadic[1, 2]] gives getParameter(2) == 1.
            for (int i = 0; i < myMapping.length; i++) {
                final Object object = myMapping[i];

                if (object instanceof ArgumentResult.Argument){
                    if ( ((ArgumentResult.Argument)object).getArgument() == argumentIndex) {
                        return i;
                    }
                }
                else if (object instanceof ArgumentResult.Variadic){
                    for (Integer item : ((ArgumentResult.Variadic)object).getArguments()) {
                        if (item.equals(argumentIndex)) {
                            return i;
                        }
                    }
                }
            }
            return -1;
        }

        @Override
        public IntList getPossibleParameters(int argumentIndex) {
            // Returns a copy, so callers can modify the list without changing the map.
            return new IntArrayList(myPossibleParameters[argumentIndex]);
        }

        @NotNull
        @Override
        public State getState() {
            return myState;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("SwiftCallArgumentMap: ");

            for (int i = 0; i < myMapping.length; i++) {
                if (i > 0) sb.append(", ");
                sb.append(i).append(" -> ");
                Object mapping = myMapping[i];
                if ( mapping instanceof ArgumentResult.Variadic){
                    sb.append (((ArgumentResult.Variadic) mapping).getArguments());
                } else
                 if ( mapping instanceof ArgumentResult.Argument){
                     sb.append(((ArgumentResult.Argument)mapping).getArgument());
                 }else if ( mapping instanceof ArgumentResult.Skipped){
                     // The valid flag is true only for slots set through setOptional.
                     sb.append(((ArgumentResult.Skipped)mapping).isValid() ? "skipped" : "invalid");
                 }
            }

            return sb.toString();
        }
    }
}
