// Stand-in for the C-family engine: the editor of a test run configuration whose scope is made of test elements.
package com.jetbrains.cidr.execution.testing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.util.Processor;
import com.intellij.util.ui.GridBag;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper;
import com.jetbrains.cidr.execution.CidrBuildTarget;
import com.jetbrains.cidr.execution.CidrRunConfiguration;
import com.jetbrains.cidr.execution.CidrRunConfigurationSettingsEditor;

import javax.swing.JPanel;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

public abstract class CidrTestWithScopeElementsRunConfigurationEditor<BC extends CidrBuildConfiguration, TARGET extends CidrBuildTarget<BC>,
  CONFIGURATION extends CidrRunConfiguration<BC, TARGET>, BCH extends CidrBuildConfigurationHelper<BC, TARGET>>
  extends CidrRunConfigurationSettingsEditor<BC, TARGET, CONFIGURATION, BCH> {
  protected final CidrTestWithScopeElementsFramework<? extends CidrTestScopeElement> myFramework;
  private CidrTestWithScopeElementsRunConfigurationEditorBase.CidrTestWithScopeElementsEditor myTestScopeEditor;

  protected CidrTestWithScopeElementsRunConfigurationEditor(Project project, BCH configHelper,
                                                            CidrTestWithScopeElementsFramework<? extends CidrTestScopeElement> framework) {
    super(project, configHelper);
    myFramework = framework;
  }

  protected abstract CidrTestWithScopeElementsRunConfigurationEditorBase.CidrTestWithScopeElementsEditor createTestScopeEditor();

  /** Feeds each test element of the project to the processor (none by default). */
  protected void consumeTestObjects(Project project, Processor<? super CidrTestScopeElement> processor) {
  }

  protected boolean isChecking() {
    return false;
  }

  /** The strings the consumer collects, one call per test element of the project, sorted. */
  protected Set<String> collectStringsFromProject(Project project, Consumer<Pair<CidrTestScopeElement, Set<String>>> consumer) {
    Set<String> result = new TreeSet<>();
    consumeTestObjects(project, element -> {
      consumer.accept(Pair.create(element, result));
      return true;
    });
    return result;
  }

  @Override
  protected void createAdditionalControls(JPanel panel, GridBag g) {
    super.createAdditionalControls(panel, g);
    myTestScopeEditor = createTestScopeEditor();
    panel.add(myTestScopeEditor, g.nextLine().next().coverLine());
  }
}
