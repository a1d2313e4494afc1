/*
 * Lets Objenesis build SwiftWildCardAndInternalName objects by calling their no-argument
 * constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.parameter.name.SwiftWildCardAndInternalName
import org.objenesis.instantiator.ObjectInstantiator

class SwiftWildCardAndInternalNameInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The constructor runs, so field initializers apply to every new instance.
   */
  override fun newInstance(): T = SwiftWildCardAndInternalName() as T
}
