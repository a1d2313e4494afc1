// Stand-in for the IDE platform: computes one kind of data (plugin.xml getDataRule, by key) from the other data a place
// offers.
package com.intellij.ide.impl.dataRules;

import com.intellij.openapi.actionSystem.DataProvider;

public interface GetDataRule {
  /** The value for the rule's key; null when the place does not give enough to compute it. */
  Object getData(DataProvider dataProvider);
}
