/*
 * Keeps a project's active run target pointed at a usable device when devices are attached,
 * detached or change visibility. Subscription happens once Xcode metadata is initialized, on a
 * connection tied to the project's disposable root. Each device event is handed to the UI thread.
 * There, if the project is still open, the active target may be switched and the target list is
 * refreshed.
 */
package com.jetbrains.cidr.execution.deviceSupport;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.ExecutionTargetManager;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.execution.AppCodeExecutionTarget;
import com.jetbrains.cidr.execution.BuildDestination;
import com.jetbrains.cidr.plugin.AppCodeDisposableRoot;
import com.jetbrains.cidr.xcode.model.RunAfterXcodeMetaDataIsInitialized;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class DeviceListUpdater implements AMDeviceListener {
  static class InitializationActivity implements RunAfterXcodeMetaDataIsInitialized {
    @Override
    public void runActivity(@NotNull Project project) {
      final MessageBusConnection connection = project.getMessageBus().connect(AppCodeDisposableRoot.getInstance(project));
      connection.subscribe(
        AMDeviceManager.DEVICE_LISTENER_TOPIC,
        new DeviceListUpdater(project)
      );
    }
  }

  private final Project myProject;

  public DeviceListUpdater(Project project) {
    myProject = project;
  }

  @Override
  public void deviceAttached(@NotNull AMDevice device) {
    updateList(device);
  }

  @Override
  public void deviceDetached(@NotNull AMDevice device) {
    updateList(device);
  }

  @Override
  public void deviceVisibilityUpdated(@NotNull AMDevice device) {
    updateList(device);
  }

  private void updateList(AMDevice device) {
    // The work can arrive from any thread, so it runs on the UI thread. The disposal check has to
    // happen inside the deferred task because the project may close before the task runs.
    UIUtil.invokeLaterIfNeeded(() -> {
      if (myProject.isDisposed()) {
        return;
      }
      // The active target is adjusted before update, so the refreshed list reflects the new
      // choice.
      updateTargetIfNeeded(device);
      ExecutionTargetManager.update(myProject);
    });
  }

  private void updateTargetIfNeeded(AMDevice device) {
    RunnerAndConfigurationSettings settings = RunManager.getInstance(myProject).getSelectedConfiguration();
    // Nothing changes unless a configuration is selected and the active target is an
    // AppCodeExecutionTarget whose destination is a device.
    if (settings == null) {
      return;
    }
    ExecutionTarget target = ExecutionTargetManager.getActiveTarget(myProject);
    if (!(target instanceof AppCodeExecutionTarget)) {
      return;
    }
    AppCodeExecutionTarget altarget = (AppCodeExecutionTarget)target;
    if (!altarget.getDestination().isDevice()) {
      return;
    }
    List<ExecutionTarget> suitable = ExecutionTargetManager.getInstance(myProject).getTargetsFor(settings.getConfiguration());

    // A switch is only considered when the active target is not ready or when it is for the device
    // from the event. Objects.equals also copes with a destination that has no device.
    if (!altarget.isReady() || Objects.equals(altarget.getDestination().getDevice(), device)) {
      List<ExecutionTarget> suitableDevices = ContainerUtil.findAll(suitable, (ExecutionTarget executionTarget) -> {
        // The cast assumes every target offered for the configuration is an
        // AppCodeExecutionTarget.
        BuildDestination buildDestination = ((AppCodeExecutionTarget)executionTarget).getDestination();
        if (!buildDestination.isDevice()) return false;
        final AMDevice device1 = buildDestination.getDevice();
        // A device destination with no device still counts as suitable.
        return device1 == null || device1.isVisible();
      });
      // For example, if the active target's device is no longer visible, it drops out of the list
      // and the first suitable target becomes active. If the list is empty, the active target
      // stays as it is.
      if (!suitableDevices.contains(altarget)) {
        ExecutionTarget suitableDevice = ContainerUtil.getFirstItem(suitableDevices);
        if (suitableDevice != null) {
          ExecutionTargetManager.setActiveTarget(myProject, suitableDevice);
        }
      }
    }
  }
}
