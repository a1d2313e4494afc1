package com.jetbrains.swift.psi.types.sequence;

import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeObject;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type whose value is a sequence of items. Each item carries a type, a resolve result, an
 * optional external name and an optional initializer.
 */
public interface SwiftSequencedType<I extends SwiftSequencedType.Item> extends SwiftTypeObject {
  boolean processItems(@NotNull SwiftSymbolProcessor processor);

  int itemCount();

  @NotNull List<I> getItems();

  @NotNull I get(int index);

  /**
   * Attempts to perform argument mapping for this sequence as if it were a tuple.
   *
   * @param targetType the expected tuple type
   * @param caller the calling context
   * @param checker the type checker
   * @param state the binding state
   * @param matchUnusedNamed whether unused target types that can be matched to names should be identified by name
   * @return a {@link SwiftCallArgumentMap} which maps the matched arguments, or {@code null}
   * @param <State> the binding type
   */
  @Nullable <State> SwiftCallArgumentMap<State> mapTupleArguments(@NotNull SwiftTupleType targetType, @NotNull SwiftContext caller,
                                                                  @NotNull SwiftTypeCheckerWithVariance<State> checker,
                                                                  @NotNull State state, boolean matchUnusedNamed);

  interface Item {
    /**
     * Shared zero-length array, so callers that need an empty Item array don't allocate one.
     */
    Item[] EMPTY_ARRAY = new Item[]{};

    @NotNull SwiftType getSwiftType();
    @NotNull SwiftResolveResult<? extends SwiftSymbol> getResolveResult();

    @NlsSafe
    @Nullable String getExternalName();

    /**
     * Named depends only on getExternalName() being non-null. An implementation that overrides
     * getExternalName() changes this result too.
     */
    default boolean isNamed() {
      return getExternalName() != null;
    }

    @Nullable SwiftExpression getInitializer();
  }
}
