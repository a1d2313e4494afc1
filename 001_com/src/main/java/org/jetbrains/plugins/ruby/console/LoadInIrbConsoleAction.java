/*
 * Sends the Ruby file open in the editor to an IRB or Rails console that is already running for
 * the file's module. update() checks the data context and the set of matching consoles to decide
 * whether the action is enabled and visible. actionPerformed reads the same context again and
 * collects the consoles through findRunningIrbOrRailsConsole. It then hands them to
 * ExecutionHelper, whose consumer runs the file through the chosen console's RubyCodeExecutor. A
 * console counts as matching when its process command line contains the IRB executable path of the
 * module's Ruby SDK.
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.util.NotNullFunction;
import com.intellij.util.PlatformUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public final class LoadInIrbConsoleAction extends AnAction {

    public void update(AnActionEvent e) {
        final Presentation presentation = e.getPresentation();
        final DataContext context = e.getDataContext();

        final Module module = RModuleUtil.getInstance().getModule(context);
        final VirtualFile currentFile = CommonDataKeys.VIRTUAL_FILE.getData(context);
        // The action is enabled only for a module with Ruby support, a Ruby file and an editor in
        // context and at least one matching running console.
        final boolean isRunning =  module != null
                && RModuleUtil.getInstance().hasRubySupport(module)
                && RubyVirtualFileScanner.isRubyFile(currentFile)
                && CommonDataKeys.EDITOR.getData(context) != null
                && !findRunningIrbOrRailsConsole(module).isEmpty();

        presentation.setEnabled(isRunning);
        // In RubyMine the action stays visible but disabled for any Ruby-enabled module that has
        // no usable console. In other products it is visible only when it is also enabled.
        presentation.setVisible(PlatformUtils.isRubyMine() ? module != null && RModuleUtil.getInstance().hasRubySupport(module)
                : isRunning);
    }
    public void actionPerformed(AnActionEvent e) {

        final DataContext context = e.getDataContext();
        final Module module = RModuleUtil.getInstance().getModule(context);
        // update() only enables the action when a module, a Ruby file and an editor are present,
        // and it does not check the project.
        assert module != null;
        final Editor editor = CommonDataKeys.EDITOR.getData(context);
        assert editor != null;
        final VirtualFile currentFile = CommonDataKeys.VIRTUAL_FILE.getData(context);
        assert currentFile != null;
        final Collection<RunContentDescriptor> consoles = findRunningIrbOrRailsConsole(module);
        final Project project = e.getProject();
        assert project != null;
        
        // The consumer gets a descriptor from the collected consoles, or null, which it turns into
        // an error dialog.
        ExecutionHelper.selectContentDescriptor(e.getDataContext(), project, consoles,
                "Select console to load to", new Consumer<RunContentDescriptor>() {
                    public void consume(RunContentDescriptor descriptor) {
                        // On null, the SDK and IRB executable are looked up again, as
                        // findRunningIrbOrRailsConsole does, so the message can say which step
                        // failed: no SDK, no IRB executable, or IRB found but not running.
                        if (descriptor == null) {
                            // Show error
                            final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);

                            if (sdk == null) showError(RBundle.message("sdk.no.specified"));
                            else {
                                final String irbExecutable = IrbUtil.getIRBExecutable(sdk);
                                if (irbExecutable == null) {
                                    showError(RBundle.message("irb.console.actions.load.text.error.running.not.found"));
                                } else {
                                    showError(RBundle.message("irb.console.actions.load.text.error.irb.isnt.running", irbExecutable));
                                }
                            }
                            return;
                        }
                        final ExecutionConsole console = descriptor.getExecutionConsole();
                        // Consoles of any other type are skipped without a message. The filter in
                        // findRunningIrbOrRailsConsole already keeps only RubyCodeExecutor
                        // consoles.
                        if (console instanceof RubyCodeExecutor) {
                            try {
                                ((RubyCodeExecutor) console).executeCode(module, editor, currentFile);
                            } catch (IOException ex) {
                                // The exception text is added in parentheses with no space before
                                // it, for example "Unable load to console.(Broken pipe)". If there
                                // is no message, nothing is added.
                                final String addInfo = ex.getMessage();
                                showError("Unable load to console." +
                                        (addInfo != null ? "(" + addInfo + ")" : ""));
                            }
                        }
                    }
                });
    }
    
    private static void showError(final String error) {
        Messages.showErrorDialog(error, RBundle.message("irb.console.actions.load.text.title"));
    }

    /**
     * Returns an empty list when the module has no Ruby SDK or the SDK has no IRB executable.
     * Otherwise it returns the run descriptors of the project that pass the predicate below.
     */
    private static Collection<RunContentDescriptor> findRunningIrbOrRailsConsole(@NotNull final Module module) {

        // Find active consoles that can receive an input
        final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);

        if (sdk != null) {
            final String irbExecutable = IrbUtil.getIRBExecutable(sdk);
            if (irbExecutable != null) {
                return ExecutionHelper.findRunningConsole(module.getProject(), new NotNullFunction<RunContentDescriptor, Boolean>() {
                    @NotNull
                    public Boolean fun(final RunContentDescriptor runContentDescriptor) {
                        // Once the module is disposed, every descriptor is rejected. Only consoles
                        // that can run code count as targets.
                        if (module.isDisposed() || !(runContentDescriptor.getExecutionConsole() instanceof RubyCodeExecutor)) {
                            return false;
                        }
                        final ProcessHandler handler = runContentDescriptor.getProcessHandler();
                        // A plain substring test on the command line, so the executable path may
                        // appear anywhere in it. Handlers that are not OS process handlers never
                        // match.
                        return handler instanceof OSProcessHandler
                                && ((OSProcessHandler) handler).getCommandLine().contains(irbExecutable);
                    }
                });
            }
        }
        return Collections.emptyList();
    }
}
