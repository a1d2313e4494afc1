/*
 * Dialog listing framework and library candidates in a tree with a targets section below, plus an
 * "Other..." button for picking files from disk. Add is enabled only when at least one element and
 * one target are selected, while Other... needs only a target; both are recomputed on tree
 * selection and target changes. Picking from disk stores the files in browsedFiles and closes with
 * EXIT_BY_BROWSE, which callers tell apart from OK. Targets come from a panel built from the first
 * element's project file; with no elements that panel is never built and no targets are reported.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ide.util.MemberChooser;
import com.intellij.openapi.actionSystem.MacOtherAction;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.ThreeStateCheckBox;
import com.jetbrains.cidr.xcode.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.frameworks.AppleFileTypeManager;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.objc.OCLog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCFrameworksChooser extends MemberChooser<OCFrameworkChooserObject> {
    /**
     * Differs from DialogWrapper's OK (0) and cancel (1) exit codes, so callers can tell a browse
     * close apart.
     */
    public static final int EXIT_BY_BROWSE = 3;

    /**
     * Null until a browse selection is consumed; it can become an empty array when nothing picked
     * was selectable, in which case the dialog stays open.
     */
    private VirtualFile[] browsedFiles;
    /**
     * Stays null when there are no elements, and getSelectedTargets then returns an empty list.
     */
    @Nullable private JPanel targetsPanel;
    private ChooseOtherAction otherAction;
    @NotNull private final Project project;

    public OCFrameworksChooser(OCFrameworkChooserObject[] elements, @NotNull final Project project) {
        super(elements, false, true, project, null, new JCheckBox[0]);
        this.project = project;
    }

    @NotNull
    @Override
    protected Action[] createActions() {
        final List<Action> result = new ArrayList<Action>();
        // Assigned before updateActionsEnabled below so the Other button's state is set along with
        // OK.
        otherAction = new ChooseOtherAction();
        result.addAll(Arrays.asList(super.createActions()));
        result.add(otherAction);

        getOKAction().putValue(Action.NAME, "Add");
        updateActionsEnabled();

        return result.toArray(new Action[result.size()]);
    }

    public VirtualFile[] getBrowsedFiles() {
        return browsedFiles;
    }

    @Override
    protected JComponent createCenterPanel() {
        final JComponent main = super.createCenterPanel();
        OCLog.LOG.assertTrue(main != null);

        // With no elements there is no targets section, so both Add and Other stay disabled.
        if (myElements.length == 0) {
            return main;
        }

        myTree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override public void valueChanged(final TreeSelectionEvent e) {
                // Deferred until after the current selection event finishes dispatching rather
                // than run inside it.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override public void run() {
                        updateActionsEnabled();
                    }
                });
            }
        });

        FormBuilder formBuilder = FormBuilder.createFormBuilder();
        // The targets shown are those of the first element's project file; the listener refreshes
        // the buttons whenever a target is ticked or unticked.
        XcodeTargetsFiller.createTargetsSection(
                myElements[0].getProjectFile(), null, formBuilder, null,
                new XcodeTargetsFiller.SelectionListener() {
                    @Override public void selectionChanged() {
                        updateActionsEnabled();
                    }
                },
                true);

        targetsPanel = formBuilder.getPanel();

        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.add(main);
        panel.add(Box.createRigidArea(new Dimension(0, 10)));
        panel.add(targetsPanel);


        // Minimum sizes keep BoxLayout from shrinking the tree below 200 pixels high or the
        // targets panel below 50.
        main.setMinimumSize(new Dimension(150, 200));
        targetsPanel.setMinimumSize(new Dimension(150, 50));

        return panel;
    }

    private void updateActionsEnabled() {
        final boolean hasSelection = mySelectedElements != null && !mySelectedElements.isEmpty();
        final boolean hasTargets = !getSelectedTargets().isEmpty();
        if (otherAction != null) {
            otherAction.setEnabled(hasTargets);
        }
        setOKActionEnabled(hasSelection && hasTargets);
    }

    @NotNull
    public List<PBXTarget> getSelectedTargets() {
        // Only fully SELECTED check boxes count, so partially selected entries are left out.
        return targetsPanel != null
                ? XcodeTargetsFiller.gatherTargets(targetsPanel, ThreeStateCheckBox.State.SELECTED)
                : Collections.<PBXTarget>emptyList();
    }

    private class ChooseOtherAction extends DialogWrapper.DialogWrapperAction implements MacOtherAction {
        public ChooseOtherAction() {
            super(OCFrameworksChooser.this, "Other...");
        }

        protected void doAction(final ActionEvent e) {
            final VirtualFile baseDir = project.getBaseDir();
            VirtualFile initialFile = baseDir;
            // Falls back to the user's home directory when the project has no base directory; with
            // neither, the chooser gets a null starting file.
            if (initialFile == null) {
                final String userHome = SystemProperties.getUserHome();
                initialFile = userHome != null ? LocalFileSystem.getInstance().findFileByIoFile(new File(userHome)) : null;
            }
            // Allows folders and multiple selection; a name is selectable only when its Apple file
            // type is a framework wrapper or a library.
            final FileChooserDescriptor descriptor = new FileChooserDescriptor(true, true, false, false, false, true) {
                public boolean isFileSelectable(VirtualFile file) {
                    final String name = file.getName();
                    final AppleFileType type = AppleFileTypeManager.getInstance().findFileTypeByFilename(name);
                    return type != null &&
                            (type.isFrameworkWrapper() || type.isLibrary());
                }
            };
            FileChooser.chooseFiles(descriptor, null, initialFile, new Consumer<List<VirtualFile>>() {
                @Override
                public void consume(final List<VirtualFile> files) {
                    // The returned files are filtered again with the same test before being kept.
                    final List<VirtualFile> selectable = ContainerUtil.filter(files, new Condition<VirtualFile>() {
                        @Override public boolean value(final VirtualFile file) {
                            return descriptor.isFileSelectable(file);
                        }
                    });
                    browsedFiles = VfsUtilCore.toVirtualFileArray(selectable);
                    // When nothing passes the filter the dialog stays open and browsedFiles holds
                    // an empty array.
                    if (!selectable.isEmpty()) {
                        close(EXIT_BY_BROWSE);
                    }
                }
            });
        }
    }
}
