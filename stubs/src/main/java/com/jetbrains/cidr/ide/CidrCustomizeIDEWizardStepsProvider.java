// Stand-in for the C-family IDEs' first-run wizard: the pages a product adds (its theme page), the tools it bundles
// and the featured plug-ins it offers (name to "category:description:plugin id").
package com.jetbrains.cidr.ide;

import com.intellij.ide.customize.AbstractCustomizeWizardStep;
import com.intellij.ide.customize.CustomizeUIThemeStepPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CidrCustomizeIDEWizardStepsProvider {
  protected void themeStep(List<AbstractCustomizeWizardStep> steps) {
    steps.add(new CustomizeUIThemeStepPanel());
  }

  protected List<String> getBundledTools() {
    return new ArrayList<>();
  }

  protected void addFeaturedToolsPlugins(Map<String, String> result) {
  }
}
