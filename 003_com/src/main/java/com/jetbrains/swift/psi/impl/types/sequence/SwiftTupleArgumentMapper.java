/*
 * Matches the items of a tuple, indexed by myItems, to the items of another sequence, indexed by
 * myOthers, and records each pairing in a MapBuilder. A type-checker state is passed through each
 * successful check. map() first pairs named others with the item that has the same external name.
 * If nothing has failed, it then pairs the remaining others in order, each with the first later
 * item whose type checks. If a check fails or anything stays unmatched, the leftover passes record
 * candidate pairings flagged false. The built map is returned on success or when partial mapping
 * is allowed, and null otherwise.
 */
package com.jetbrains.swift.psi.impl.types.sequence;

import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.IntRef;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.mapping.ArgumentResult;
import com.jetbrains.swift.codeinsight.resolve.mapping.ArgumentResultVisitor;
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeChecker;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeSequenceMapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTupleArgumentMapper<State> implements SwiftTypeSequenceMapper<State> {

  /**
   * Items that receive matches; positions in this list are the first index passed to the builder.
   */
  private final List<? extends SwiftSequencedType.Item> myItems;
  /**
   * Items being matched onto myItems; in the named and unnamed passes, positions in this list are
   * the second builder index.
   */
  private final List<? extends SwiftSequencedType.Item> myOthers;
  private final MapBuilder<State> myBuilder;
  private final SwiftTypeChecker<State> myTypeChecker;
  /**
   * When true, map() returns a built map even after matching failed.
   */
  private final boolean myPartial;

  /**
   * State returned by the last successful type check, passed into the next check.
   */
  @NotNull
  private State myState;
  /**
   * Cleared by a type mismatch in mapNamed or by leftovers after mapUnnamed; decides whether the
   * leftover passes run and whether a map is returned.
   */
  private boolean myResult = true;

  public SwiftTupleArgumentMapper(@NotNull List<? extends SwiftSequencedType.Item> items,
                                  @NotNull List<? extends SwiftSequencedType.Item> others,
                                  @NotNull MapBuilder<State> builder,
                                  @NotNull SwiftTypeChecker<State> typeChecker,
                                  @NotNull State initialState,
                                  boolean partial) {
    myOthers = others;
    myBuilder = builder;
    myState = initialState;
    myItems = items;
    myTypeChecker = typeChecker;
    myPartial = partial;
  }

  /**
   * Reads back the builder's current mapping and, for each item position, registers every argument
   * assigned to it as a possible parameter: one for a plain argument, all of them for a variadic
   * one, none for a skipped position.
   */
  public void buildPossibleParameters() {
    SwiftCallArgumentMap<State> intermediateMapping = myBuilder.build();

    for (int i = 0; i < myItems.size(); i++) {
      ArgumentResult mapping = intermediateMapping.getMapping(i);
      final int currentParameter = i;
      mapping.accept(new ArgumentResultVisitor() {
        @Override
        public void visitSkipped(ArgumentResult.Skipped skipped) {

        }

        @Override
        public void visitArgument(ArgumentResult.Argument argument) {
          myBuilder.addPossibleParameter(argument.getArgument(), currentParameter);
        }

        @Override
        public void visitVariadic(ArgumentResult.Variadic variadic) {
          for (int arg : variadic.getArguments()) {
            myBuilder.addPossibleParameter(arg, currentParameter);
          }
        }
      });
    }
  }

  @Override
  @Nullable
  public SwiftCallArgumentMap<State> map() {
    // The passes work on copies because they remove matched entries, while the original lists keep
    // the positions used as builder indices.
    final List<? extends SwiftSequencedType.Item> items = new ArrayList<>(myItems);
    final List<? extends SwiftSequencedType.Item> others = new ArrayList<>(myOthers);

    mapNamed(items, others);
    if (myResult) {
      mapUnnamed(items, others);
    }
    // After a failure, the leftover passes run on whatever the earlier passes did not remove.
    if (!myResult) {
      mapUnnamedLeftovers(items, others);
      mapNamedLeftovers(items, others);
    }

    // The state is stored before building, so the returned map carries the state from the last
    // successful check.
    if (myResult || myPartial) {
      myBuilder.setState(myState);
      buildPossibleParameters();
      return myBuilder.build();
    }

    return null;
  }

  private void mapNamed(@NotNull List<? extends SwiftSequencedType.Item> items,
                        @NotNull List<? extends SwiftSequencedType.Item> others) {

    Iterator<? extends SwiftSequencedType.Item> iterator = others.iterator();

    while (iterator.hasNext()) {
      SwiftSequencedType.Item other = iterator.next();
      if (!other.isNamed()) {
        continue;
      }

      // Only the first remaining item with the same external name is taken; matched items are
      // removed, so a repeated name pairs with the next item that has it.
      SwiftSequencedType.Item item = ContainerUtil.find(items, i -> other.getExternalName().equals(i.getExternalName()));
      if (item == null) {
        continue;
      }

      int index = myItems.indexOf(item);

      SwiftType itemType = item.getSwiftType();
      SwiftType otherType = other.getSwiftType();

      State updateState = checkTypes(itemType, otherType, myState);
      if (updateState != null) {
        myState = updateState;
        int otherIndex = myOthers.indexOf(other);
        myBuilder.set(index, otherIndex, true);
      } else if (otherType == SwiftType.SOFT) {
        int otherIndex = myOthers.indexOf(other);
        myBuilder.set(index, otherIndex, true);
      }
      else {
        myResult = false;
      }
      // Both entries leave the work lists even on a mismatch, so the unnamed pass never retries
      // them.
      iterator.remove();
      items.remove(item);
    }
  }

  private void mapUnnamed(@NotNull List<? extends SwiftSequencedType.Item> items,
                          @NotNull List<? extends SwiftSequencedType.Item> others) {

    Iterator<? extends SwiftSequencedType.Item> iterator = others.iterator();
    // Position in myItems of the last match; each later match must lie after it, which keeps the
    // pairings in order.
    IntRef lastIndex = new IntRef(-1);

    while (iterator.hasNext()) {
      SwiftSequencedType.Item other = iterator.next();

      SwiftType otherType = other.getSwiftType();
      // UNKNOWN and SOFT others are never matched here, so they stay in others and make the result
      // fail below.
      if (otherType == SwiftType.UNKNOWN || otherType == SwiftType.SOFT) {
        continue;
      }

      final String otherExternalName = other.getExternalName();

      SwiftSequencedType.Item item = ContainerUtil.find(items, i -> {
        // For example, after a match at item 2, items 0 to 2 are not considered for the next
        // other.
        if (myItems.indexOf(i) <= lastIndex.get()) {
          return false;
        }

        final String currentExternalName = i.getExternalName();
        // A name conflicts only when both sides have one and the two differ; a missing name on
        // either side matches anything.
        if (otherExternalName != null && currentExternalName != null && !otherExternalName.equals(currentExternalName)) {
          return false;
        }

        SwiftType type = i.getSwiftType();

        State updateState = checkTypes(type, otherType, myState);

        // The state is updated inside the search, but find stops at the first true, so only the
        // chosen item's check takes effect.
        if (updateState != null) {
          myState = updateState;
          return true;
        }

        return false;
      });

      if (item != null) {
        int index = myItems.indexOf(item);
        int otherIndex = myOthers.indexOf(other);
        myBuilder.set(index, otherIndex, true);
        lastIndex.set(index);
        iterator.remove();
        items.remove(item);
      }
    }

    // Succeeds only if every item and every other was paired.
    myResult &= items.isEmpty() && others.isEmpty();
  }

  private void mapNamedLeftovers(@NotNull List<? extends SwiftSequencedType.Item> items,
                                 @NotNull List<? extends SwiftSequencedType.Item> others) {
    // For each named leftover item, marks a false pairing with each remaining other at position i
    // that checkNames accepts, skipping positions at or beyond the size of myItems.
    for (SwiftSequencedType.Item item : ContainerUtil.filter(items, i -> i.isNamed())) {
      final int itemIndex = myItems.indexOf(item);
      for (int i = 0; i < others.size(); ++i) {
        SwiftSequencedType.Item other = others.get(i);
        if (i < myItems.size() && checkNames(item, other)) {
          myBuilder.set(itemIndex, i, false);
        }
      }
    }
  }

  private void mapUnnamedLeftovers(@NotNull List<? extends SwiftSequencedType.Item> items,
                                   @NotNull List<? extends SwiftSequencedType.Item> others) {
    final List<? extends SwiftSequencedType.Item> unnamed = ContainerUtil.filter(items, Conditions.not(SwiftSequencedType.Item::isNamed));
    // namedAmount counts the named leftover items. The j-th unnamed item is offered positions j
    // through j + namedAmount, capped at the size of others. With two unnamed items, one named
    // item and three others, the first unnamed item gets positions 0 and 1 and the second gets 1
    // and 2.
    final int namedAmount = items.size() - unnamed.size();

    int j = 0;
    for (SwiftSequencedType.Item item : unnamed) {
      for (int i = j; i <= j + namedAmount; i++) {
        if (i < others.size()) {
          myBuilder.set(myItems.indexOf(item), i, false);
        }
      }
      j++;
    }
  }

  @Nullable
  private State checkTypes(@NotNull SwiftType type, @NotNull SwiftType otherType, @NotNull State state) {
    // An ellipsis type on the other side fails at once, before the type checker is consulted.
    if (otherType instanceof SwiftEllipsisType) {
      return null;
    }
    return myTypeChecker.check(type, otherType, state);
  }

  /**
   * A named other with a different external name is compatible only if its type is SOFT; an
   * unnamed other, or one with the same name, always is.
   */
  private static boolean checkNames(@NotNull SwiftSequencedType.Item cur, @NotNull SwiftSequencedType.Item other) {
    if (other.isNamed() && !StringUtil.equals(cur.getExternalName(), other.getExternalName())) {
      return other.getSwiftType() == SwiftType.SOFT;
    }
    return true;
  }
}
