/*
 * Abstract run-configuration editor for XCTest-style tests. Its scope editor offers suite names,
 * and test names within the chosen suite, collected from the project. Subclasses create the
 * concrete XCTestTestScopeEditor. The inner editor plugs in the XCTest scope hints and builds its
 * values through collectStringsFromProject. There, each pair holds a scope element and the set to
 * fill.
 */
package com.jetbrains.cidr.execution.testing.xctest;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper;
import com.jetbrains.cidr.execution.CidrBuildTarget;
import com.jetbrains.cidr.execution.CidrRunConfiguration;
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement;
import com.jetbrains.cidr.execution.testing.CidrTestSuiteFieldAdapter;
import com.jetbrains.cidr.execution.testing.CidrTestWithScopeElementsFramework;
import com.jetbrains.cidr.execution.testing.CidrTestWithScopeElementsRunConfigurationEditor;
import com.jetbrains.cidr.execution.testing.CidrTestWithScopeElementsRunConfigurationEditorBase;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OCUnitRunConfigurationEditor<
  BC extends CidrBuildConfiguration,
  TARGET extends CidrBuildTarget<BC>,
  CONFIGURATION extends CidrRunConfiguration<BC, TARGET>,
  BCH extends CidrBuildConfigurationHelper<BC, TARGET>>
  extends CidrTestWithScopeElementsRunConfigurationEditor<BC, TARGET, CONFIGURATION, BCH> {

  public OCUnitRunConfigurationEditor(@NotNull Project project,
                                      @NotNull BCH configHelper,
                                      @Nullable CidrTestWithScopeElementsFramework<? extends CidrTestScopeElement> framework)
  {
    super(project, configHelper, framework);
  }

  @NotNull
  @Override
  protected abstract XCTestTestScopeEditor createTestScopeEditor();

  public abstract class XCTestTestScopeEditor
    extends CidrTestWithScopeElementsRunConfigurationEditorBase.CidrTestWithScopeElementsEditor {
    public XCTestTestScopeEditor() {
      super(XCTestTestScopeHints.INSTANCE);
    }

    @NotNull
    @Override
    protected CidrTestSuiteFieldAdapter createSuiteAdapter() {
      return new CidrTestSuiteFieldAdapter() {
        @NotNull
        @Override
        public Collection<String> collectValuesFromProject(@NotNull Project project, @Nullable Condition<String> filter) {
          // Adds each element's suite name that passes the filter; a null filter accepts every
          // name.
          return collectStringsFromProject(myProject, pair -> {
            if (filter == null || filter.value(pair.getFirst().getSuiteName())) {
              pair.getSecond().add(pair.getFirst().getSuiteName());
            }
          });
        }
      };
    }

    /**
     * Returns test names of elements whose suite equals the typed suite text, compared with
     * Objects.equals. Elements without a test name are left out, as are OCUnit objects whose
     * framework type cannot run individual tests.
     */
    @NotNull
    protected Set<String> collectSuiteTests() {
      return collectStringsFromProject(myProject, pair -> {
        CidrTestScopeElement scope = pair.getFirst();
        if (Objects.equals(getTestSuiteText(), scope.getSuiteName()) && scope.getTestName() != null) {
          if (scope instanceof OCUnitTestObject && !((OCUnitTestObject) scope).getType().isRunningIndividualTestsSupported()) {
            return;
          }
          pair.getSecond().add(scope.getTestName());
        }
      });
    }
  }
}
