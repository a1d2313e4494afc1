/*
 * Matches a call's arguments against a function's parameters by walking both lists with two
 * forward-only cursors and recording each pairing in a MapBuilder. A State value threads through
 * the type checker, and each successful type comparison replaces it. check() dispatches each
 * parameter to variadic, optional or required handling. Required parameters take exactly one
 * argument, variadic ones take a run of arguments, and optional handling is left to subclasses
 * chosen by Swift version in createMapper. map() runs the walk, then passes the final state to the
 * builder.
 */
package com.jetbrains.swift.psi.impl.types.sequence;

import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeChecker;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeSequenceMapper;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftFunctionCallMapper<State> implements SwiftTypeSequenceMapper<State> {

  @NotNull
  protected final List<SwiftFunctionDomainType.ParameterItem> myParams;
  @NotNull
  protected final List<? extends SwiftSequencedType.Item> myArgs;
  @NotNull
  protected final MapBuilder<State> myBuilder;
  @NotNull
  private final SwiftTypeChecker<State> myTypeChecker;
  private final boolean myPartial;
  /**
   * i indexes myParams and j indexes myArgs; both only move forward and are never reset.
   */
  int i = 0, j = 0;
  @NotNull
  private State myState;

  protected SwiftFunctionCallMapper(@NotNull SwiftFunctionDomainType functionDomain,
                                    @NotNull List<? extends SwiftSequencedType.Item> args,
                                    @NotNull MapBuilder<State> builder,
                                    @NotNull SwiftTypeChecker<State> typeChecker,
                                    @NotNull State initialState,
                                    boolean partial) {
    myPartial = partial;

    myParams = functionDomain.getItems();
    myArgs = args;
    myBuilder = builder;
    myTypeChecker = typeChecker;
    myState = initialState;
  }

  public static <State> SwiftFunctionCallMapper<State> createMapper(@NotNull SwiftFunctionDomainType functionDomain,
                                                                    @NotNull List<? extends SwiftSequencedType.Item> args,
                                                                    @Nullable PsiElement context,
                                                                    @NotNull MapBuilder<State> builder,
                                                                    @NotNull SwiftTypeChecker<State> typeChecker,
                                                                    @NotNull State initialState,
                                                                    boolean partial) {

    // A null context falls back to the default Swift version.
    Version version = context == null
                      ? SwiftCompilerSettings.getDefaultSwiftVersion()
                      : SwiftCompilerSettings.getSwiftVersion(context);

    // Swift 3.0 and later get the Swift 3 rules, and anything older gets the Swift 2 rules.
    return version.isOrGreaterThan(3, 0)
           ? new Swift3FunctionCallMapper<>(functionDomain, args, builder, typeChecker, initialState, partial)
           : new Swift2FunctionCallMapper<>(functionDomain, args, builder, typeChecker, initialState, partial);
  }

  @Override
  @Nullable
  public SwiftCallArgumentMap<State> map() {
    boolean result = check();

    // In partial mode a failed match still yields a map holding whatever pairings were recorded
    // before the failure.
    if (!result && !myPartial) {
      return null;
    }

    myBuilder.setState(myState);
    return myBuilder.build();
  }

  private boolean check() {
    while (i != myParams.size()) {
      SwiftFunctionDomainType.ParameterItem cur = current();

      if (cur.isVariadic()) {
        if (!checkVariadic()) return false;
        continue;
      }

      if (cur.isOptional()) {
        if (!checkOptional()) return false;
        continue;
      }

      if (!checkStrong()) return false;
    }

    // Every parameter being consumed is not enough; leftover arguments fail the call, e.g. two
    // parameters and three arguments returns false.
    return j == myArgs.size();
  }

  private boolean checkVariadic() {
    myBuilder.startVariadic(i);

    // With no arguments left the variadic matches an empty run and its label requirement is not
    // checked.
    if (j == myArgs.size()) {
      i++;
      return true;
    }

    SwiftFunctionDomainType.ParameterItem param = current();
    SwiftType type = param.getSwiftType();
    assert type instanceof SwiftEllipsisType;
    SwiftType componentType = ((SwiftEllipsisType)type).getComponentType();
    boolean isLabelFound = false;

    while (j != myArgs.size()) {
      SwiftSequencedType.Item arg = currentArg();

      // The argument is recorded as a candidate before its label is checked, so an argument that
      // ends the run is still recorded.
      myBuilder.addPossibleParameter(j, i);

      if (arg.getExternalName() != null) {
        // Only one labelled argument may join a run: for a variadic labelled x, arguments (x: 1,
        // 2, x: 3) take the first two, and the second x stops the run and leaves that argument for
        // the next parameter.
        if (!checkNames(param, arg) || isLabelFound) break;
        isLabelFound = true;
      }

      // A type mismatch inside the run fails the whole match instead of ending the run.
      if (!checkTypes(componentType, arg)) return false;

      myBuilder.appendToVariadic(i, j);
      j++;
    }

    // A labelled variadic that consumed arguments must have seen its label among them.
    if (param.getExternalName() != null && !isLabelFound) {
      return false;
    }

    myBuilder.finishVariadic(i);
    i++;
    return true;
  }

  protected abstract boolean checkOptional();

  protected boolean checkStrong() {
    // A required parameter with no argument left cannot be satisfied.
    if (j == myArgs.size()) return false;
    myBuilder.addPossibleParameter(j, i);
    SwiftFunctionDomainType.ParameterItem cur = current();
    SwiftSequencedType.Item arg = currentArg();

    // Types are checked only after names match, so a label mismatch never touches the state.
    if (checkNames(cur, arg) && checkTypes(cur, arg)) {
      myBuilder.set(i, j, true);
      i++;
      j++;
      return true;
    }

    return false;
  }

  protected SwiftFunctionDomainType.ParameterItem current() {
    return myParams.get(i);
  }

  protected SwiftSequencedType.Item currentArg() {
    return myArgs.get(j);
  }

  protected boolean checkTypes(@NotNull SwiftFunctionDomainType.ParameterItem cur, @NotNull SwiftSequencedType.Item other) {
    return checkTypes(cur.getSwiftType(), other);
  }

  protected boolean checkTypes(@NotNull SwiftType type, @NotNull SwiftSequencedType.Item other) {
    SwiftType otherType = other.getSwiftType();

    // A null result means the types are incompatible, and myState keeps its previous value.
    State newState = myTypeChecker.check(type, otherType, myState);
    if (newState == null) {
      return false;
    }

    myState = newState;

    return true;
  }

  protected boolean checkNames(@NotNull SwiftFunctionDomainType.ParameterItem cur, @NotNull SwiftSequencedType.Item other) {
    String otherExternalName = other.getExternalName();
    if (SwiftType.SOFT_CLOSURE_LABEL.equals(otherExternalName)) {
      // a trailing closure matches only if every later parameter may be omitted
      for (int counter = i + 1; counter < myParams.size(); ++counter) {
        if (!myParams.get(counter).isOptional() && !myParams.get(counter).isVariadic()) {
          return false;
        }
      }
      return true;
    }

    // A soft label matches any parameter name.
    if (SwiftType.SOFT_LABEL.equals(otherExternalName)) {
      return true;
    }

    // StringUtil.equals treats two nulls as equal, so an unlabelled argument matches an unlabelled
    // parameter.
    if (StringUtil.equals(cur.getExternalName(), otherExternalName)) {
      return true;
    }

    // An unlabelled argument whose type is the SOFT type matches even a labelled parameter.
    return otherExternalName == null && other.getSwiftType() == SwiftType.SOFT;
  }
}
