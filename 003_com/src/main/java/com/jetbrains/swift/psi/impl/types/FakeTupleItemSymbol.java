package com.jetbrains.swift.psi.impl.types;

import com.intellij.openapi.project.ProjectManager;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.impl.SymbolProps;
import com.jetbrains.swift.symbols.impl.parameter.SwiftTupleTypeItemSymbolImpl;

import org.jetbrains.annotations.NotNull;

/**
 * The item of a tuple type at an index whose resolve result has no symbol of its own (an item made from a type
 * alone): a synthetic tuple-item symbol of the item's type, named by the item's label or else by its index, so that
 * {@code t.0} and {@code t.label} still resolve to something.
 */
class FakeTupleItemSymbol extends SwiftTupleTypeItemSymbolImpl {
  FakeTupleItemSymbol(@NotNull SwiftSequencedType.Item item, int index) {
    super(props(item, index), item.getExternalName(), item.getSwiftType(), index);
  }

  /** Where the item has an initializer, the symbol sits in its file at its offset; else it belongs to no file. */
  @NotNull
  private static SymbolProps props(@NotNull SwiftSequencedType.Item item, int index) {
    String label = item.getExternalName();
    String name = label != null ? label : String.valueOf(index);
    SwiftExpression initializer = item.getInitializer();
    if (initializer != null) {
      return new SymbolProps(SwiftContext.of(initializer), name, initializer.getTextOffset(), SwiftAttributesInfo.EMPTY, null);
    }
    return new SymbolProps(SwiftContext.of(ProjectManager.getInstance().getDefaultProject()), name, 0, SwiftAttributesInfo.EMPTY, null);
  }

  @Override
  public boolean isSynthetic() {
    return true;
  }
}
