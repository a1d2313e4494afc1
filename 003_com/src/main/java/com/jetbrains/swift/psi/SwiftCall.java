/*
 * The common contract for elements that call a symbol. Arguments come from an optional argument
 * list followed by any trailing closure arguments, and the default methods treat both as one
 * ordered sequence. Argument types are built through the building service. The call counts as
 * ambiguous when resolving returns more than one result.
 */
package com.jetbrains.swift.psi;

import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.psi.OCResolvesToSymbol;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.symbols.SwiftBuildingService;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftCall<T extends SwiftSymbol>
  extends SwiftPsiElement, OCResolvesToSymbol<T>, SwiftCallableReferenceElement<T> {

  @NotNull
  default SwiftTupleType getArgumentType(int upToArgument, boolean inferTypes) {
    SwiftBuildingService service = SwiftBuildingService.getInstance();
    // Only the full range with type inference goes through the symbols manager's getType, keyed by
    // the argument list. Every other range or inference mode calls buildCallArguments directly on
    // this call.
    if (upToArgument == -1 && inferTypes) {
      return (SwiftTupleType)getSymbolsManager().getType(
        getArgumentList(), (argumentList) -> service.buildArgumentListType(argumentList, -1, true));
    }
    return service.buildCallArguments(this, upToArgument, inferTypes);
  }

  @Nullable
  SwiftArgumentList getArgumentList();

  @NotNull
  List<SwiftTrailingClosureArgument> getTrailingClosureArgumentList();

  @NotNull
  default List<? extends SwiftArgument> getArguments() {
    SwiftArgumentList list = getArgumentList();
    return list != null
           ? ContainerUtil.concat(list.getArgumentList(), getTrailingClosureArgumentList())
           : getTrailingClosureArgumentList();
  }

  @NotNull
  default SwiftArgument getArgument(int index) {
    SwiftArgumentList list = getArgumentList();
    if (list != null) {
      List<SwiftArgumentListItem> arguments = list.getArgumentList();
      if (index < arguments.size()) {
        return arguments.get(index);
      } else {
        // Indexes run across the list arguments first and then the trailing closures. For example,
        // with two list arguments, index 3 becomes index 1 into the trailing closure list. An
        // index past both lists makes get throw.
        index -= arguments.size();
      }
    }
    return getTrailingClosureArgumentList().get(index);
  }

  @Deprecated
  @Nullable
  SwiftClosureExpression getTailClosure();

  @Nullable
  SwiftExpression getInvokedExpression();
  
  default boolean isAmbiguous() {
    return multiResolveReference().size() > 1;
  }
}
