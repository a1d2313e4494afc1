// Stand-in for the IDE platform: a two-argument function.
package com.intellij.util;

@FunctionalInterface
public interface PairFunction<Arg1, Arg2, ResultType> {
  ResultType fun(Arg1 t, Arg2 v);
}
