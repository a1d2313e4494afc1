/*
 * Keeps the build configuration for the project's selected run configuration and active execution
 * target, cached until something invalidates it. initComponent wires one MyRunManagerAdapter to
 * run manager events, execution target changes, workspace changes and startup; each of these calls
 * refreshActiveConfiguration, which clears the cache. getActiveConfiguration then rebuilds it on
 * demand under configLock. checkAndCreateBuildConfiguration validates a run configuration's
 * target, configuration and SDK, and records messages and fixes in an optional
 * BuildConfigurationProblems. When the active configuration really changes, the
 * build-configuration modification tracker is bumped.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.ExecutionTargetListener;
import com.intellij.execution.ExecutionTargetManager;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunManagerAdapter;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.impl.EditConfigurationsDialog;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.AbstractProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.CidrBundle;
import com.jetbrains.cidr.xcode.XcodeEx;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.workspace.OCWorkspaceModificationAdapter;
import com.jetbrains.objc.workspace.OCWorkspaceModificationListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildConfigurationManager extends AbstractProjectComponent {

  @Nullable
  private final Object configLock = new Object();

  /**
   * Null means stale and must be recomputed; a non-null Ref holding null means it was computed and
   * no configuration applies.
   */
  @Nullable
  private volatile Ref<BuildConfiguration> cachedConfiguration = null;


  @NotNull
  public static BuildConfigurationManager getInstance(@NotNull final Project project) {
    final BuildConfigurationManager component = project.getComponent(BuildConfigurationManager.class);
    assert component != null;
    return component;
  }

  public BuildConfigurationManager(final Project project) {
    super(project);
  }

  @Override
  public void initComponent() {
    // A single listener serves both the run manager and the execution-target topic, so every kind
    // of selection change goes through the same refresh.
    final MessageBusConnection connection = myProject.getMessageBus().connect();
    final MyRunManagerAdapter listener = new MyRunManagerAdapter();
    final RunManagerEx runManager = RunManagerEx.getInstanceEx(myProject);
    runManager.addRunManagerListener(listener);
    connection.subscribe(ExecutionTargetManager.TOPIC, listener);

    StartupManager.getInstance(myProject).registerStartupActivity(new Runnable() {
      public void run() {
        // At startup the first value is only recorded (fireEvent false), so opening the project
        // does not count as a configuration change.
        listener.refreshActiveConfiguration(false);
      }
    });

    connection.subscribe(OCWorkspaceModificationListener.TOPIC, new OCWorkspaceModificationAdapter() {
      @Override
      public void projectsChanged() {
        listener.refreshActiveConfiguration(true);
      }

      @Override
      public void buildSettingsChanged() {
        // Refires a change for the selected run configuration; the listener's
        // runConfigurationChanged then refreshes the cached build configuration.
        final RunnerAndConfigurationSettings selected = runManager.getSelectedConfiguration();
        ApplicationManager.getApplication().runReadAction(new Runnable() {
          public void run() {
            if (selected != null) {
              ((RunManagerImpl)runManager).fireRunConfigurationChanged(selected);
            }
          }
        });
      }
    });
  }

  public void showConfigurationsDialog() {
    new EditConfigurationsDialog(myProject).show();
  }

  /**
   * Returns the cached value when one exists; otherwise it is built from the selected run
   * configuration and destination inside a read action and stored.
   */
  @Nullable
  public BuildConfiguration getActiveConfiguration() {
    return ApplicationManager.getApplication().runReadAction(new NullableComputable<BuildConfiguration>() {
      public BuildConfiguration compute() {
        Ref<BuildConfiguration> ref;

        // The check and the store happen under one lock, so two threads that both find the cache
        // empty do not both compute and overwrite each other.
        synchronized (configLock) {
          ref = cachedConfiguration;
          if (ref == null) {
            Pair<AppCodeRunConfiguration, BuildDestination> pair = getActiveRunConfigurationAndDestination();
            // A selected configuration of another type gives pair.first null, so null is cached
            // and no lookup is retried until the next refresh.
            ref = new Ref<BuildConfiguration>(pair.first == null ? null : pair.first.getBuildConfiguration(pair.second));
            cachedConfiguration = ref;
          }
        }

        return ref.get();
      }
    });
  }

  /**
   * Settings that are absent or not an AppCodeRunConfiguration both yield null as the first
   * element; the second element is taken from the active execution target.
   */
  @NotNull
  final Pair<AppCodeRunConfiguration, BuildDestination> getActiveRunConfigurationAndDestination() {
    final Pair<AppCodeRunConfiguration, BuildDestination> pair =
      ApplicationManager.getApplication().runReadAction(new Computable<Pair<AppCodeRunConfiguration, BuildDestination>>() {
        public Pair<AppCodeRunConfiguration, BuildDestination> compute() {
          final RunnerAndConfigurationSettings settings = RunManager.getInstance(myProject).getSelectedConfiguration();
          final AppCodeRunConfiguration runConfiguration =
              settings == null || !(settings.getConfiguration() instanceof AppCodeRunConfiguration) ? null :
              (AppCodeRunConfiguration)settings.getConfiguration();
          return Pair.create(runConfiguration, AppCodeExecutionTarget.getDestination(ExecutionTargetManager.getActiveTarget(myProject)));
        }
      });
    assert pair != null;
    return pair;
  }

  public boolean checkBuildConfiguration(@Nullable final AppCodeRunConfiguration config, @Nullable BuildConfigurationProblems problems) {
    return checkAndCreateBuildConfiguration(config, null, problems).first;
  }

  /**
   * Returns (true, configuration) only when target, configuration name and base SDK all resolve.
   * With a null destination a success comes back as (true, null), which is how
   * checkBuildConfiguration uses it.
   */
  @NotNull
  public Pair<Boolean, BuildConfiguration> checkAndCreateBuildConfiguration(@Nullable final AppCodeRunConfiguration runConfiguration,
                                                                            @Nullable final BuildDestination destination,
                                                                            @Nullable final BuildConfigurationProblems problems) {
    final BuildTargetAndConfigurationData data = runConfiguration == null ? null : runConfiguration.getTargetAndConfigurationData();
    final boolean projectAvailable;
    if (runConfiguration != null) {
      // A null run configuration skips checkData, so projectAvailable is false and only the "not
      // selected" title is set.
      projectAvailable = BuildTargetAndConfigurationData.checkData(data, problems);
    }
    else {
      projectAvailable = false;
      if (problems != null) {
        problems.title = CidrBundle.message("build.configuration.notSelected");
      }
    }

    Pair<Boolean, BuildConfiguration> pair = Pair.create(false, null);
    if (data != null && projectAvailable) {
      pair = ApplicationManager.getApplication().runReadAction(new NullableComputable<Pair<Boolean, BuildConfiguration>>() {
        @Override
        public Pair<Boolean, BuildConfiguration> compute() {
          final AppCodeBuildConfigurationHelper helper = runConfiguration.getType().getHelper(myProject);
          // The lookups stop at the first failure, so at most one parameterNotFound message is
          // added per call.
          final PBXTarget target = helper.findTarget(data.target);
          if (target == null) {
            if (problems != null) {
              problems.problems.add(CidrBundle.message("build.configuration.parameterNotFound", CidrBundle.message("build.configuration.target"), data.target == null ? null : data.target.getDisplayString()));
            }
            return Pair.create(false, null);
          }
          final XCBuildConfiguration config = helper.findConfiguration(target, data.configurationName);
          if (config == null) {
            if (problems != null) {
              problems.problems.add(CidrBundle.message("build.configuration.parameterNotFound", CidrBundle.message("build.configuration.configuration"), data.configurationName));
            }
            return Pair.create(false, null);
          }
          // A configuration whose base SDK does not resolve still fails, but an SDK fix is offered
          // when the helper finds an installed SDK.
          if (config.getBaseSdk() == null) {
            if (problems != null) {
              String parameter = config.getBaseSdkBuildSetting().getString();
              problems.problems.add(CidrBundle.message("build.configuration.parameterNotFound", AppCodeBundle.message("sdk"), parameter));

              final AppleSdk availableSdk = helper.findAvailableSdk(config);
              if (availableSdk != null) {
                problems.fixes.add(new BuildConfigurationProblems.Fix(
                  AppCodeBundle.message("build.configuration.fixSdk", availableSdk.getDisplayName(), target.getName()), true) {
                  @Override
                  public void apply() {
                    // The fix changes the project model, so it rewrites the base SDK setting to
                    // the found SDK's name inside a write action.
                    new WriteAction() {
                      @Override
                      protected void run(Result result) throws Throwable {
                        BuildSetting sdkSetting = config.getBaseSdkBuildSetting();
                        sdkSetting.setUnresolvedString(availableSdk.getName());
                        config.setBuildSetting(sdkSetting);
                      }
                    }.execute();
                  }
                });
              }
            }
            return Pair.create(false, null);
          }
          return Pair.create(true, destination == null ? null : new BuildConfiguration(target, config, destination, runConfiguration.getSchemeName()));
        }
      });
    }

    // Any failure also offers to edit run configurations. Opening Xcode is offered only when the
    // project data passed checkData, i.e. the failure came from target, configuration or SDK
    // lookup.
    if (!pair.first && problems != null) {
      problems.fixes.add(new BuildConfigurationProblems.Fix(AppCodeBundle.message("build.configuration.edit"), false) {
        @Override
        public void apply() {
          showConfigurationsDialog();
        }
      });
      if (projectAvailable) {
        problems.fixes.add(new BuildConfigurationProblems.Fix(AppCodeBundle.message("project.openInXcode"), false) {
          @Override
          public void apply() {
            XcodeEx.openProjectInXcode(myProject);
          }
        });
      }
    }

    assert pair != null;
    return pair;
  }

  /**
   * Bumping this counter is how code that depends on the build configuration learns that it
   * changed.
   */
  final void trackBuildConfigurationChange() {
    XcodeMetaData.getInstance(myProject).getModificationTrackers().getBuildConfigurationChangesTracker().incModificationCount();
  }

  /**
   * Holds the last computed configuration so that each refresh can compare old against new.
   */
  class MyRunManagerAdapter extends RunManagerAdapter implements ExecutionTargetListener {
    BuildConfiguration myActiveBuildConfiguration = null;
    BuildTargetAndConfigurationData myActiveBuildTargetAndConfigurationData = null;

    private MyRunManagerAdapter() {
    }

    public void activeTargetChanged(@NotNull final ExecutionTarget newTarget) {
      refreshActiveConfiguration(true);
    }

    public void runConfigurationSelected() {
      refreshActiveConfiguration(true);
    }

    public void runConfigurationRemoved(@NotNull final RunnerAndConfigurationSettings settings) {
      refreshActiveConfiguration(true);
    }

    public void runConfigurationChanged(@NotNull final RunnerAndConfigurationSettings settings) {
      refreshActiveConfiguration(true);
    }

    /**
     * The cache is cleared at once, but the comparison runs later on the event thread, or inline
     * in unit tests.
     */
    private void refreshActiveConfiguration(final boolean fireEvent) {
      // drop the cached configuration; getActiveConfiguration() recomputes it lazily
      synchronized (configLock) {
        cachedConfiguration = null;
      }

      final Runnable runnable = new Runnable() {
        public void run() {
          // Posted work may run after the project has closed; in that case nothing is recomputed.
          if (myProject.isDisposed()) {
            return;
          }

          final Pair<AppCodeRunConfiguration, BuildDestination> pair = getActiveRunConfigurationAndDestination();
          final BuildTargetAndConfigurationData targetAndConfigurationData =
            pair.first == null ? null : pair.first.getTargetAndConfigurationData();

          final BuildConfiguration prev = myActiveBuildConfiguration;
          // The cache was cleared before this runnable was posted, so this normally recomputes it;
          // a call in between may already have refilled it.
          final BuildConfiguration cur = getActiveConfiguration();
          myActiveBuildConfiguration = cur;
          myActiveBuildTargetAndConfigurationData = targetAndConfigurationData;

          // Nothing was selected before and nothing is selected now, so there is no change to
          // report.
          if (prev == null && cur == null) {
            return;
          }

          // The tracker is bumped when a configuration appears, disappears or differs by
          // isConfigurationChanged. For example, prev null and cur non-null counts as a change
          // when fireEvent is true.
          if ((prev == null || cur == null || cur.isConfigurationChanged(prev)) && fireEvent) {
            trackBuildConfigurationChange();
          }
        }
      };

      final Application application = ApplicationManager.getApplication();
      if (application.isUnitTestMode()) {
        runnable.run();
      }
      else {
        // NON_MODAL defers the recompute until no modal dialog is showing.
        application.invokeLater(runnable, ModalityState.NON_MODAL);
      }
    }
  }
}
