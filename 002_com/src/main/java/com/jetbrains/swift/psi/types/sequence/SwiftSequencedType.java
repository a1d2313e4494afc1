package com.jetbrains.swift.psi.types.sequence;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftPresentableType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Type that consists of a sequence of {@link Item items}.
 */
public interface SwiftSequencedType<I extends SwiftSequencedType.Item> extends SwiftPresentableType {

  /**
   * Processes the {@link Item}'s of this sequenced type.
   *
   * @param processor the processor
   * @return {@code true} if none of the items was processed as stopping, {@code false} otherwise.
   */
  boolean processItems(@NotNull SwiftSymbolProcessor processor);

  /**
   * @return the number of items of this type
   */
  int itemCount();

  /**
   * @return this type's list of items
   */
  @NotNull
  List<I> getItems();

  /**
   * Returns the item at the given position.
   *
   * @param pos the position of the item
   * @return the item at {@code pos}
   */
  I get(int pos);

  /**
   * Returns the position of the given item within this sequence.
   */
  int getIndex(@NotNull I item);

  /**
   * Allows mapping the arguments-list to the arguments supported by this type.
   *
   * @param args          the arguments-list
   * @param errorEntryPsi the PSI to which to add errors to if occurred
   * @return the argument mapping, or {@code null}
   */
  @Nullable
  <State> SwiftCallArgumentMap<State> mapTupleArguments(@NotNull SwiftTupleType args,
                                                        @Nullable PsiElement errorEntryPsi,
                                                        @NotNull SwiftTypeChecker<State> typeChecker,
                                                        @NotNull State state,
                                                        boolean isOuterLevel);

  /**
   * One element of a sequenced type. It has a type and a resolved symbol, and may also have an
   * external name and an initializer expression.
   */
  interface Item {

    /**
     * Shared zero-length array. Being empty, it can be handed out without copying.
     */
    Item[] EMPTY_ARRAY = new Item[0];

    @NotNull
    SwiftType getSwiftType();

    @NotNull
    SwiftSymbolResult<? extends SwiftSymbol> getSymbolResult();

    @Nullable
    String getExternalName();

    @Nullable
    SwiftExpression getInitializer();
  }
}
