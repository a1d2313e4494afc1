/*
 * Builds a run profile that reruns only the failed tests of the current test run. getRunProfile
 * takes the failed tests from the running model, asks the subclass to turn each into a scope
 * element, and collects those elements into a new scope from createTestScope. The returned profile
 * hands that scope to the subclass's createState at launch and asks the original configuration for
 * the build configuration, so the build is the same while the test selection is narrowed.
 */
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.execution.testframework.TestFrameworkRunningModel;
import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentContainer;
import com.jetbrains.cidr.execution.AppCodeRunProfile;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildDestination;
import com.jetbrains.cidr.execution.CidrCommandLineState;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AppCodeRerunFailedTestsAction extends AbstractRerunFailedTestsAction {

    public AppCodeRerunFailedTestsAction(@NotNull ComponentContainer componentContainer) {
        super(componentContainer);
    }

    @Nullable
    @Override
    public MyRunProfile getRunProfile(@Nullable ExecutionEnvironment environment) {
        final TestFrameworkRunningModel model = getModel();
        // Without a running model there are no failed tests to collect, so no profile is built.
        if (model == null)
            return null;

        // The model's configuration is cast, so this action expects it to be an
        // AppCodeTestRunConfiguration.
        final AppCodeTestRunConfiguration config = (AppCodeTestRunConfiguration)model.getProperties().getConfiguration();
        final List<? extends AbstractTestProxy> allFailedTests = getFailedTests(config.getProject());
        final CidrTestScope testScope = createTestScope();

        // Tests for which getElement returns null are dropped; if none map, the scope stays as
        // createTestScope made it.
        for (AbstractTestProxy test : allFailedTests) {
            final CidrTestScopeElement element = getElement(test, config.getProject());
            if (element != null) {
                testScope.add(element);
            }
        }

        return new AppCodeRerunTestProfile(config, testScope);
    }

    protected abstract CidrTestScope createTestScope();

    @Nullable
    protected abstract CidrTestScopeElement getElement(@NotNull AbstractTestProxy test, Project project);

    @Nullable
    protected abstract CidrCommandLineState createState(
            AppCodeTestRunConfiguration config,
            @NotNull ExecutionEnvironment env,
            @NotNull Executor executor,
            @NotNull CidrTestScope testScope);

    /**
     * Wraps the original configuration as the peer and keeps the failed-test scope for state
     * creation.
     */
    private class AppCodeRerunTestProfile extends MyRunProfile implements AppCodeRunProfile {
        private final CidrTestScope testScope;

        public AppCodeRerunTestProfile(AppCodeTestRunConfiguration configuration, CidrTestScope testScope) {
            super(configuration);
            this.testScope = testScope;
        }

        @NotNull
        @Override
        public Module[] getModules() {
            // No modules are reported for the rerun.
            return Module.EMPTY_ARRAY;
        }

        @Nullable
        @Override
        public CidrCommandLineState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
            // The peer is the configuration passed to the constructor; the scope narrows the new
            // state to the failed tests.
            return AppCodeRerunFailedTestsAction.this.createState((AppCodeTestRunConfiguration)getPeer(), env, executor, testScope);
        }

        @Nullable
        @Override
        public BuildConfiguration getBuildConfiguration(@Nullable BuildDestination destination) {
            // Delegates so the rerun uses the same build configuration as the original run for a
            // given destination.
            return ((AppCodeRunProfile)getPeer()).getBuildConfiguration(destination);
        }
    }
}
