/*
 * Computes the type of a parenthesised Swift expression, that is, an argument list in parentheses.
 * getType hands TYPE_COMPUTER to the symbols manager. The computer tries three outcomes in a fixed
 * order. First, a single unlabeled argument outside a call yields that argument's own type.
 * Second, a list of type references yields a metatype of a tuple of those types. Otherwise it
 * yields a tuple type built from the argument list. MyItem turns each type and label found during
 * the metatype pass into a tuple element.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftTypeComputer;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftParenthesizedExpression;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftTupleTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.SwiftBuildingService;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftParenthesisedExpressionImpl extends SwiftExpressionImpl implements SwiftParenthesizedExpression {
  /**
   * Placing the single-argument case first makes `(a)` take the type of `a` instead of a
   * one-element tuple. That unwrapping is skipped when the parent is a call expression, so such a
   * list falls through to the metatype or tuple outcome.
   */
  private static final SwiftTypeComputer<SwiftParenthesisedExpressionImpl> TYPE_COMPUTER = dom -> {
    if (!(dom.getParent() instanceof SwiftCallExpression)) {
      SwiftExpression arg = dom.findSingleUnnamedArg();
      if (arg != null) {
        return arg.getType();
      }
    }

    // Reached for two or more arguments, for one labeled argument, or under a call; `(Int,
    // String)` becomes the metatype of the tuple `(Int, String)`.
    SwiftType type = dom.inferMetaType();
    if (type != null) {
      return type;
    }

    // Used when some argument is not a type reference.
    return SwiftBuildingService.buildArgumentListType(dom.getArgumentList(), -1, true);
  };

  /**
   * Each argument must be a type reference; the first one that is not aborts the whole pass with
   * null. With zero arguments the loop never runs, so `()` yields the metatype of an empty tuple.
   */
  @Nullable
  private SwiftType inferMetaType() {
    List<SwiftArgument> argumentList = getArgumentList().getArgumentList();
    List<SwiftSequencedType.Item> items = new ArrayList<>(argumentList.size());
    for (SwiftArgument argument : argumentList) {
      SwiftType componentType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(argument.getExpression());
      if (componentType == null) {
        return null;
      }
      // The argument label becomes the tuple element's external name, and is null for an unlabeled
      // argument, so `(x: Int)` keeps the label `x`.
      items.add(new MyItem(componentType, argument.getName()));
    }

    return new SwiftImplementationMetaType(SwiftTupleTypeImpl.buildTupleTypeFromItems(items, SwiftTupleType.Producer.Other));
  }

  /**
   * True only if every argument has an expression and each of those is itself a metatype
   * reference. An empty list returns true.
   */
  @Override
  public boolean isMetaTypeReference() {
    for (SwiftArgument argument : getArgumentList().getArgumentList()) {
      SwiftExpression expression = argument.getExpression();
      if (expression == null || !expression.isMetaTypeReference()) {
        return false;
      }
    }
    return true;
  }

  public SwiftParenthesisedExpressionImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public SwiftType getType() {
    SwiftType type = getSymbolsManager().getType(this, TYPE_COMPUTER);
    if (type == null) {
      throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/swift/psi/impl/expression/SwiftParenthesisedExpressionImpl",
                                                    "getType"));
    }
    return type;
  }

  /**
   * Returns a value only for exactly one argument that has no label. Even then the result is null
   * if that argument has no expression.
   */
  @Nullable
  private SwiftExpression findSingleUnnamedArg() {
    List<SwiftArgument> args = getArgumentList().getArgumentList();
    if (args.size() == 1) {
      SwiftArgument argument = args.get(0);
      if (!argument.isNamed()) {
        return argument.getExpression();
      }
    }
    return null;
  }

  /**
   * Reported as mutable whatever the parentheses contain.
   */
  @Override
  public boolean isMutable() {
    return true;
  }

  /**
   * A tuple element with a type and an optional label. It never has a symbol or an initializer.
   */
  private static class MyItem implements SwiftSequencedType.Item {
    @NotNull private final SwiftType myType;
    @Nullable private final String myName;

    MyItem(@NotNull SwiftType type, @Nullable String name) {
      myType = type;
      myName = name;
    }

    @NotNull
    @Override
    public SwiftType getSwiftType() {
      SwiftType myType = this.myType;
      if (myType == null) {
        throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/swift/psi/impl/expression/SwiftParenthesisedExpressionImpl$MyItem",
                                                      "getSwiftType"));
      }
      return myType;
    }

    /**
     * The empty result, because these elements come from type references rather than resolved
     * symbols.
     */
    @NotNull
    @Override
    public SwiftSymbolResult<? extends SwiftSymbol> getSymbolResult() {
      SwiftSymbolResult result = SwiftSymbolResult.empty();
      if (result == null) {
        throw new IllegalStateException(
          String.format("@NotNull method %s.%s must not return null", "com/jetbrains/swift/psi/impl/expression/SwiftParenthesisedExpressionImpl$MyItem",
                        "getSymbolResult"));
      }
      return result;
    }

    @Nullable
    @Override
    public String getExternalName() {
      return myName;
    }

    @Nullable
    @Override
    public SwiftExpression getInitializer() {
      return null;
    }
  }
}
