/*
 * Matches one sequence of tuple items against another, called items and others here, recording
 * each pairing in a MapBuilder and passing an inference state through a SwiftTypeChecker. map()
 * first pairs labelled others with items by name, then, if that succeeded, pairs the rest in order
 * by type; if either pass fails it records looser candidate pairings for whatever is left. On
 * failure map() returns null unless partial is set; otherwise it stores the final state, adds
 * possible-parameter entries from the built map and returns the builder's result. myState and
 * myResult are never reset, so a second map() call starts from the first call's outcome.
 */
package com.jetbrains.swift.psi.impl.types.sequence;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Ref;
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

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Swift1TupleArgumentMapper<State> implements SwiftTypeSequenceMapper<State> {
  /**
   * Used by the leftover passes to split unmatched items by whether they carry an external name.
   */
  private static final Condition<SwiftSequencedType.Item> NAMED_ITEM = item -> item.getExternalName() != null;
  private static final Condition<SwiftSequencedType.Item> UNNAMED_ITEM = item -> item.getExternalName() == null;

  private final List<? extends SwiftSequencedType.Item> myOthers;
  private final MapBuilder<State> myBuilder;
  private final SwiftTypeChecker<State> myTypeChecker;
  private final boolean myPartial;

  /**
   * Each successful type check replaces this, so later checks see what earlier matches inferred.
   */
  @NotNull private State myState;

  private boolean myIsOtherDeclaredByTupleExpression;
  private List<? extends SwiftSequencedType.Item> myItems;
  /**
   * Starts true; cleared when a name-matched pair fails its type check or when the unnamed pass
   * leaves anything unpaired.
   */
  private boolean myResult = true;

  public Swift1TupleArgumentMapper(@NotNull List<? extends SwiftSequencedType.Item> items,
                                   @NotNull List<? extends SwiftSequencedType.Item> others,
                                   @NotNull MapBuilder<State> builder,
                                   @NotNull SwiftTypeChecker<State> typeChecker,
                                   @NotNull State initialState,
                                   boolean isOtherDeclaredByTupleExpression, 
                                   boolean partial) {
    myOthers = others;
    myBuilder = builder;
    myState = initialState;
    myIsOtherDeclaredByTupleExpression = isOtherDeclaredByTupleExpression;
    myItems = items;
    myTypeChecker = typeChecker;
    myPartial = partial;
  }

  public void buildPossibleParameters() {
    // For each item index i, the mapping built so far is turned into possible-parameter entries:
    // skipped adds none, a single argument adds one, and a variadic adds one per argument index.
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
          for (int arg: variadic.getArguments()) {
            myBuilder.addPossibleParameter(arg, currentParameter);
          }
        }
      });
    }
  }
  
  @Override
  @Nullable
  public SwiftCallArgumentMap<State> map()  {
    // Working copies that the passes shrink as pairs are made; indices passed to the builder still
    // come from myItems and myOthers.
    List<? extends SwiftSequencedType.Item> items = ContainerUtil.newArrayList(myItems);
    final List<? extends SwiftSequencedType.Item> others = ContainerUtil.newArrayList(myOthers);
    mapNamed(items, others);
    if (myResult) {
      mapUnnamed(items, others);
    }

    if (!myResult) {
      // These record non-definite (false) pairings; when partial is false they have no effect on
      // the return value, because null is returned next.
      mapUnnamedLeftovers(items, others);
      mapNamedLeftovers(items, others);
    }

    if (!myResult && !myPartial) return null;
    
    myBuilder.setState(myState);
    buildPossibleParameters();
    
    return myBuilder.build();
  }

  private void mapNamed(@NotNull final List<? extends SwiftSequencedType.Item> items, @NotNull List<? extends SwiftSequencedType.Item> others) {
    for (Iterator<? extends SwiftSequencedType.Item> iterator = others.iterator(); iterator.hasNext(); ) {
      SwiftSequencedType.Item other = iterator.next();
      if (other.getExternalName() != null) {
        // Picks the first item with the same label; unlabelled items never match because equals is
        // called on the other's non-null name.
        SwiftSequencedType.Item item = ContainerUtil.find(items, (candidate) -> other.getExternalName().equals(candidate.getExternalName()));
        if (item != null) {
          int index = myItems.indexOf(item);
          SwiftType otherType = other.getSwiftType();
          State inferred = checkTypes(item.getSwiftType(), otherType, myState);
          if (inferred != null) {
            myState = inferred;
            int otherIndex = myOthers.indexOf(other);
            myBuilder.set(index, otherIndex, true);
          } else {
            // A SOFT type is paired despite the failed check, leaving myState unchanged.
            if (otherType == SwiftType.SOFT) {
              int otherIndex = myOthers.indexOf(other);
              myBuilder.set(index, otherIndex, true);
            } else {
              myResult = false;
            }
          }
          // Removal happens whether or not the types matched, so a name-matched item never enters
          // the unnamed pass.
          iterator.remove();
          items.remove(item);
        }
      }
    }
  }

  private void mapUnnamed(@NotNull List<? extends SwiftSequencedType.Item> items, @NotNull List<? extends SwiftSequencedType.Item> others) {
    // index of the last matched item; later matches must come after it
    final Ref<Integer> lastIndex = new Ref<>();
    for (Iterator<? extends SwiftSequencedType.Item> iterator = others.iterator(); iterator.hasNext(); ) {
      SwiftSequencedType.Item other = iterator.next();
      // For a tuple expression, labelled others were already handled by name, so only unlabelled
      // ones are tried; otherwise labels are ignored here.
      if (!myIsOtherDeclaredByTupleExpression || other.getExternalName() == null) {
        SwiftType otherType = other.getSwiftType();
        // UNKNOWN and SOFT others are skipped, stay in others and therefore make the pass fail
        // below.
        if (otherType != SwiftType.UNKNOWN && otherType != SwiftType.SOFT) {
          SwiftSequencedType.Item item = ContainerUtil.find(items, (candidate) -> {
            // Keeps pairings in order: if the last match was item 1, only items at index 2 or
            // later are tried; the first candidate whose check passes updates myState and ends the
            // search.
            if ((lastIndex.isNull() || myItems.indexOf(candidate) > lastIndex.get())) {
              State inferred = checkTypes(candidate.getSwiftType(), otherType, myState);
              if (inferred != null) {
                myState = inferred;
                return true;
              }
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
      }
    }
    
    // Success needs every item and every other to be paired.
    myResult &= items.isEmpty() && others.isEmpty();
  }
  
  private void mapNamedLeftovers(@NotNull List<? extends SwiftSequencedType.Item> items, @NotNull List<? extends SwiftSequencedType.Item> others) {
    List<? extends SwiftSequencedType.Item> namedItems = ContainerUtil.filter(items, NAMED_ITEM);

    for (SwiftSequencedType.Item item: namedItems) {
      int itemIndex = myItems.indexOf(item);
      // Every remaining position that passes checkNames and is below myItems.size() is recorded as
      // possible for this named item.
      for (int otherIndex = 0; otherIndex < others.size(); otherIndex++) {
        SwiftSequencedType.Item other = others.get(otherIndex);
        if (otherIndex < myItems.size()) {
          if (checkNames(item, other)) {
            myBuilder.set(itemIndex, otherIndex, false);
          }
        }
      }
    }
  }
  
  private void mapUnnamedLeftovers(@NotNull List<? extends SwiftSequencedType.Item> items, @NotNull List<? extends SwiftSequencedType.Item> others) {
    List<? extends SwiftSequencedType.Item> unnamedItems = ContainerUtil.filter(items, UNNAMED_ITEM);
    // Each unnamed item may sit up to this many positions later, since named items could still
    // occupy slots before it.
    int namedLeftAmount = items.size() - unnamedItems.size();
    
    int unnamedConsumed = 0;
    
    for (SwiftSequencedType.Item item: unnamedItems) {
      // Example: with two unnamed and one named leftover, the first unnamed item gets positions 0
      // and 1, the second 1 and 2, limited by the count of remaining others.
      for (int i = unnamedConsumed; i <= unnamedConsumed + namedLeftAmount; i++) {
        if (i < others.size()) {
          myBuilder.set(myItems.indexOf(item), i, false);
        }
      }
      unnamedConsumed++;
    }
  }

  @Nullable
  private State checkTypes(@NotNull SwiftType type, @NotNull SwiftType otherType, @NotNull State state) {
    // An ellipsis type is always rejected here, whatever the checker would say.
    if (otherType instanceof SwiftEllipsisType) return null;
    return myTypeChecker.check(type, otherType, state);
  }

  /**
   * True when the other is unlabelled, the labels are equal, or the other's type is SOFT.
   */
  private static boolean checkNames(@NotNull SwiftSequencedType.Item cur, @NotNull SwiftSequencedType.Item other) {
    if (other.getExternalName() != null && !StringUtil.equals(cur.getExternalName(), other.getExternalName())) {
      return other.getSwiftType() == SwiftType.SOFT;
    }
    return true;
  }
}
