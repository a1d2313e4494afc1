// Stand-in for the IDE platform: Go to Class contributor (qualified names of items).
package com.intellij.navigation;

import com.intellij.lang.Language;
import java.util.List;

public interface GotoClassContributor extends ChooseByNameContributor {
  String getQualifiedName(NavigationItem item);

  String getQualifiedNameSeparator();

  default String getElementKind() {
    return "class";
  }

  default List<String> getElementKindsPluralized() {
    return List.of("classes");
  }

  default Language getElementLanguage() {
    return null;
  }
}
