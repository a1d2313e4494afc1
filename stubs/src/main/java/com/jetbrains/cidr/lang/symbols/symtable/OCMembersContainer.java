// Stand-in for the C-family engine: a symbol with members (a struct, enum, class).
package com.jetbrains.cidr.lang.symbols.symtable;

import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import java.util.Collections;
import java.util.List;

public interface OCMembersContainer<M extends OCSymbol> extends OCSymbol {
  /** The name shown for the container in a chooser. */
  default String getPresentableName() {
    return getName();
  }

  default List<M> getMembers() {
    return Collections.emptyList();
  }

  /** The members with the given name (all when null), until the processor returns false. */
  default boolean processMembers(String name, Processor<? super M> processor) {
    for (M member : getMembers()) {
      if ((name == null || name.equals(member.getName())) && !processor.process(member)) return false;
    }
    return true;
  }

  /** The members with the given name (all when null) that are of the given kind, until the processor returns false. */
  default <T extends M> boolean processMembers(String name, Class<? extends T> kind, Processor<? super T> processor) {
    return processMembers(name, member -> kind != null && !kind.isInstance(member) || processor.process((T)member));
  }
}
