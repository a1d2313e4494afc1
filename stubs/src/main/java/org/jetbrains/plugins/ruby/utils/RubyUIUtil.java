// Stand-in for the Ruby plug-in: UI helpers (the combo box model of SDKs).
package org.jetbrains.plugins.ruby.utils;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.ui.CollectionComboBoxModel;

import java.util.ArrayList;
import java.util.List;

public final class RubyUIUtil {
  private RubyUIUtil() {
  }

  public static CollectionComboBoxModel<Sdk> createSdkComboboxModel(List<Sdk> sdks, Sdk selected) {
    return new CollectionComboBoxModel<>(new ArrayList<>(sdks), selected);
  }
}
