// Stand-in for the C-family engine: listener of the symbol-table cache, told when all symbol tables are dropped.
package com.jetbrains.cidr.lang.symbols.symtable;

import com.intellij.util.messages.Topic;

public interface OCFileSymbolTableListener {
  Topic<OCFileSymbolTableListener> TOPIC = new Topic<>("file symbol tables", OCFileSymbolTableListener.class);

  /** All symbol tables were dropped (the caches built from them are stale). */
  default void onAllSymbolTablesDropped() {
  }
}
