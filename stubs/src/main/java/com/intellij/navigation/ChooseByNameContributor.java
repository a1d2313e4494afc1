// Stand-in for the IDE platform: names and items for Go to Class/Symbol.
package com.intellij.navigation;

import com.intellij.openapi.project.Project;

public interface ChooseByNameContributor {
  default String[] getNames(Project project, boolean includeNonProjectItems) {
    return new String[0];
  }

  default NavigationItem[] getItemsByName(String name, String pattern, Project project, boolean includeNonProjectItems) {
    return NavigationItem.EMPTY_NAVIGATION_ITEM_ARRAY;
  }
}
