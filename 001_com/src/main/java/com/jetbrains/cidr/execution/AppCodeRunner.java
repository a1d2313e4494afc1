/*
 * Runner base that checks the execution target's destination before a session starts. If the
 * destination is busy and the stop-automatically setting is off, the user must confirm with OK,
 * and any other answer aborts with an ExecutionException. After that, usage is recorded and
 * startSession is called with whether the destination is an iOS device. Its default simply
 * delegates to CidrRunner.doExecute, and subclasses may override it.
 */
package com.jetbrains.cidr.execution;

import com.intellij.CommonBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.jetbrains.cidr.AppCodeBundle;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AppCodeRunner extends CidrRunner {
  @Override
  protected RunContentDescriptor doExecute(@NotNull RunProfileState state, @NotNull ExecutionEnvironment env) throws ExecutionException {
    final BuildDestination destination = AppCodeExecutionTarget.getDestinationSafe(env.getExecutionTarget());

    if (destination.isIOSDevice()) {
      // The returned device is discarded; only the call itself is made for iOS device
      // destinations.
      destination.getIOSDeviceSafe();
    }
    if (destination.isBusy()) {
      if (!AppCodeRunConfigurationsSettings.getInstance().STOP_RUNNING_SESSION_AUTOMATICALLY) {
        // The "do not show" option is always offered. Ticking it and pressing OK passes value
        // false, which sets the flag to true, so later busy destinations are continued without a
        // prompt. Cancel never changes the flag.
        final DialogWrapper.DoNotAskOption doNotAskOption = new DialogWrapper.DoNotAskOption() {
          @Override
          public boolean isToBeShown() {
            return true;
          }

          @Override
          public void setToBeShown(boolean value, int exitCode) {
            if (exitCode == Messages.OK) {
              AppCodeRunConfigurationsSettings.getInstance().STOP_RUNNING_SESSION_AUTOMATICALLY = !value;
            }
          }

          @Override
          public boolean canBeHidden() {
            return true;
          }

          @Override
          public boolean shouldSaveOptionsOnCancel() {
            return false;
          }

          @Override
          @NotNull
          public String getDoNotShowMessage() {
            return CommonBundle.message("dialog.options.do.not.show");
          }
        };

        final String actionName = env.getExecutor().getActionName();
        final String name = destination.getDisplayName();
        // The action name is lowercased with the English locale for use inside the message, while
        // the dialog title keeps the original case.
        final String message = AppCodeBundle.message("run.deviceOrSimulatorAlreadyRunning", name, actionName.toLowerCase(Locale.ENGLISH));

        int answer = Messages.showOkCancelDialog(message, actionName,
                                                 AppCodeBundle.message("run.simulatorAlreadyRunning.stopExisting", actionName),
                                                 "Cancel", Messages.getQuestionIcon(), doNotAskOption);

        // Any answer other than OK, including closing the dialog, stops execution with an error
        // that names the destination.
        if (answer != Messages.OK) {
          throw new ExecutionException(AppCodeBundle.message("run.simulatorAlreadyRunning.error", name));
        }
      }
    }

    RunnerAndConfigurationSettings settings = env.getRunnerAndConfigurationSettings();
    triggerUsage(settings);

    // The state must be an AppCodeCommandLineState; any other RunProfileState fails this cast.
    return startSession((AppCodeRunConfiguration.AppCodeCommandLineState)state, env, destination.isIOSDevice());
  }

  @Nullable
  protected RunContentDescriptor startSession(AppCodeRunConfiguration.AppCodeCommandLineState state, ExecutionEnvironment env, boolean device)
      throws ExecutionException {
    return super.doExecute(state, env);
  }
}
