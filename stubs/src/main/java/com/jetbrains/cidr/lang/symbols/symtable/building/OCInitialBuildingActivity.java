// Stand-in for the C-family engine: one step of the symbol building that runs when a project opens.
package com.jetbrains.cidr.lang.symbols.symtable.building;

import com.intellij.openapi.extensions.ExtensionPointName;

public interface OCInitialBuildingActivity {
  ExtensionPointName<OCInitialBuildingActivity> EP_NAME = ExtensionPointName.create("cidr.lang.initialBuildingActivity");

  /** The stage of the building a step runs in; steps run stage by stage, in this order. */
  enum Order {
    BeforeClearing, AfterClearing, BeforeFileCollecting, AfterFileCollecting, BeforeSymbols, Symbols, AfterSymbols, Last
  }

  default Order getOrder() {
    return Order.Last;
  }

  void build(OCBuildingActivityProgressIndicator indicator, OCInitialBuildingInfo info);
}
