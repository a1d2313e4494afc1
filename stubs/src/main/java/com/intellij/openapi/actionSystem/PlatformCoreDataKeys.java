// Stand-in for the IDE platform: data keys of the platform core (selected items, PSI elements, module).
package com.intellij.openapi.actionSystem;

public class PlatformCoreDataKeys extends CommonDataKeys {
  public static final DataKey<Object[]> SELECTED_ITEMS = DataKey.create("selectedItems");
  public static final DataKey<com.intellij.psi.PsiElement[]> PSI_ELEMENT_ARRAY = DataKey.create("psi.Element.array");
  public static final DataKey<com.intellij.openapi.module.Module> MODULE = DataKey.create("module");
  public static final DataKey<Object> BGT_DATA_PROVIDER = DataKey.create("bgtDataProvider");
  public static final DataKey<Object> SELECTED_ITEM = DataKey.create("selectedItem");
}
