package com.jetbrains.swift.codeinsight.resolve.mapping;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import org.jetbrains.annotations.NotNull;

public interface SwiftCallArgumentMap<State> {
  /** Returns mapping for argument (either wrapping parameter index or some other skip reason) */
  @NotNull ArgumentResult getMapping(int argumentIndex);

  /**
   * @return the index of the function parameter that is mapped to an argument in the current call,
   * or -1 if there's no such parameter
   */
  int getParameter(int argumentIndex);

  /**
   * @return the indices of the function parameters that an argument in the current call may be mapped to
   */
  IntList getPossibleParameters(int argumentIndex);

  /** Returns resolution state at end of parameter mapping */
  @NotNull State getState();

  /**
   * Map for a call with nothing mapped: every argument is skipped, has parameter -1 and no
   * possible parameters, and the given state is returned unchanged.
   */
  class EmptyParamMap<State> implements SwiftCallArgumentMap<State> {
    @NotNull
    private final State myState;

    public EmptyParamMap(@NotNull State state) {
      myState = state;
    }

    @NotNull
    @Override
    public ArgumentResult getMapping(int parameterIndex) {
      // The same skip result is returned for every index; no index is range-checked.
      return new ArgumentResult.Skipped(false);
    }

    @Override
    public int getParameter(int argumentIndex) {
      return -1;
    }

    @Override
    public IntList getPossibleParameters(int argumentIndex) {
      // A new empty list is returned on each call rather than a shared instance.
      return new IntArrayList(0);
    }

    @NotNull
    @Override
    public State getState() {
      return myState;
    }

    @Override
    public String toString() {
      return "EMPTY";
    }
  }
}
