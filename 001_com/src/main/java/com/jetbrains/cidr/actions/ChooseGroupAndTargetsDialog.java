/*
 * A dialog for picking a group from the project file and checking targets; by default it
 * pre-checks the targets saved from the last confirmed choice. createCenterPanel builds the group
 * combo and, through XcodeTargetsFiller, a targets section of three-state checkboxes. doOKAction
 * saves the checked target names in project properties. getData or gatherData then read the
 * checked targets, the partly-checked (DONT_CARE) targets and the selected group. The panel fields
 * are set only in createCenterPanel, so these readers need init() to have run, either from the
 * constructor or later by the caller.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TreeComboBox;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.util.Function;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.ThreeStateCheckBox;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChooseGroupAndTargetsDialog extends DialogWrapper {
  /**
   * A snapshot of a confirmed choice: the fully checked targets, the DONT_CARE targets, and the
   * group, which may be null.
   */
  public static class ChooseGroupResult {
    @NotNull
    PBXTarget[] chosenTargets;

    @NotNull
    PBXTarget[] ambiguousTargets;

    @Nullable
    PBXGroup group;

    public ChooseGroupResult(@NotNull PBXTarget[] targets,
                             @NotNull PBXTarget[] ambiguousTargets,
                             @Nullable PBXGroup group) {
      this.chosenTargets = targets;
      this.ambiguousTargets = ambiguousTargets;
      this.group = group;
    }

    @NotNull
    public PBXTarget[] getChosenTargets() {
      return chosenTargets;
    }

    @NotNull
    public PBXTarget[] getAmbiguousTargets() {
      return ambiguousTargets;
    }

    @Nullable
    public PBXGroup getGroup() {
      return group;
    }
  }

  @Nullable
  private String helpId;

  private XcodeGroupCombo groupCombo;
  protected PBXProjectFile myProjectFile;
  private JPanel targetsPanel;
  protected PsiDirectory myCurrentDirectory;
  private PBXGroup group;
  /**
   * Project-properties key that stores the last confirmed target names, joined with the ",,,"
   * separator.
   */
  private static final String PRESERVED_TARGET_SELECTION_KEY = "OBJC.PRESERVED_TARGET_SELECTION";
  private Collection<String> initialTargetNames;
  private Collection<String> ambiguousTargetNames;
  private boolean vertical;

  public ChooseGroupAndTargetsDialog(PBXProjectFile projectFile,
                                     String title,
                                     PsiDirectory currentDirectory,
                                     PBXGroup group,
                                     boolean immediately,
                                     boolean vertical,
                                     @Nullable String helpId) {
    super(false);
    this.vertical = vertical;
    myProjectFile = projectFile;
    myCurrentDirectory = currentDirectory;
    this.group = group;
    this.helpId = helpId;
    // The name lists are read here, before init(), because fillControls needs them when the panel
    // is built. Overrides of these two methods run before subclass fields are initialised.
    initialTargetNames = getInitialTargets(projectFile);
    ambiguousTargetNames = getAmbiguousTargets(projectFile);
    setTitle(title);
    // When immediately is false, the caller must call init() itself before showing the dialog.
    if(immediately)
      init();
  }

  public ChooseGroupAndTargetsDialog(PBXProjectFile projectFile, String title, PsiDirectory currentDirectory, PBXGroup group, boolean immediately, @Nullable String helpId) {
    this(projectFile, title, currentDirectory, group, immediately, false, helpId);
  }

  @Nullable
  protected String getHelpId() {
    return helpId;
  }

  protected Collection<String> getInitialTargets(PBXProjectFile projectFile) {
    // Splits the saved value on ",,,"; for example, "App,,,Tests" gives App and Tests.
    return StringUtil.split(PropertiesComponent.getInstance(projectFile.getProject()).getValue(PRESERVED_TARGET_SELECTION_KEY, ""), ",,,");
  }

  protected Collection<String> getAmbiguousTargets(PBXProjectFile projectFile) {
    return Collections.emptyList();
  }

  public Project getProject() {
    return myProjectFile.getProject();
  }

  public PBXGroup getSelectedGroup() {
    return groupCombo.getSelectedGroup();
  }

  protected JComponent createCenterPanel() {
    groupCombo = new XcodeGroupCombo(getProject());
    // Reselects the given group, passing the current directory's path if there is one and null
    // otherwise.
    groupCombo.restoreSelectedGroup(group, myCurrentDirectory != null ? myCurrentDirectory.getVirtualFile().getPath() : null);
    FormBuilder formBuilder = FormBuilder.createFormBuilder().setVertical(vertical).setAlignLabelOnRight(true);
    JPanel panel = new JPanel(new BorderLayout());
    targetsPanel = formBuilder.getPanel();
    fillControls(formBuilder);
    panel.add(targetsPanel, BorderLayout.CENTER);
    return panel;
  }

  protected void fillControls(final FormBuilder formBuilder) {
    if(showGroupComponent())
      formBuilder.addLabeledComponent("Group", groupCombo);
    XcodeTargetsFiller.createTargetsSection(myProjectFile,
                                            groupCombo,
                                            formBuilder,
                                            new Function<PBXTarget, ThreeStateCheckBox.State>() {
        public ThreeStateCheckBox.State fun(PBXTarget pbxTarget) {
          // Saved names win over ambiguous ones, so a name found in both lists starts fully
          // checked.
          if (initialTargetNames.contains(pbxTarget.getName())) {
            return ThreeStateCheckBox.State.SELECTED;
          } else if (ambiguousTargetNames.contains(pbxTarget.getName())) {
            return ThreeStateCheckBox.State.DONT_CARE;
          }
          return ThreeStateCheckBox.State.NOT_SELECTED;
        }
      }, null, selectTargetIfEmpty());
  }

  protected boolean showGroupComponent() {
    return true;
  }

  protected boolean selectTargetIfEmpty() {
    return true;
  }

  protected void doOKAction() {
    // targetsPanel is null until createCenterPanel runs. In that case nothing is saved and the
    // dialog simply closes.
    if (targetsPanel != null) {
      List<String> targetNames = new ArrayList<String>();
      for (PBXTarget target : getSelectedTargets()) {
        targetNames.add(target.getName());
      }
      final PropertiesComponent propertiesComponent = PropertiesComponent.getInstance(getProject());
      // Saved before super.doOKAction closes the dialog, so the next dialog for this project
      // pre-checks these targets.
      propertiesComponent.setValue(PRESERVED_TARGET_SELECTION_KEY, StringUtil.join(targetNames, ",,,"));
    }
    super.doOKAction();
  }

  protected TreeComboBox getGroupComboBox() {
    return groupCombo;
  }

  public ChooseGroupResult gatherData() {
    List<PBXTarget> chosenTargets = getSelectedTargets();
    List<PBXTarget> ambiguousTargets = getAmbiguousTargets();
    // Reads the live checkbox states, so the panel must already be built. getData calls this only
    // after an OK exit.
    return new ChooseGroupResult(chosenTargets.toArray(new PBXTarget[chosenTargets.size()]), ambiguousTargets.toArray(new PBXTarget[ambiguousTargets.size()]), groupCombo.getSelectedGroup());
  }

  @NotNull
  public List<PBXTarget> getSelectedTargets() {
    // Collects the targets whose checkbox is fully SELECTED; DONT_CARE targets go to
    // getAmbiguousTargets instead.
    final List<PBXTarget> targets = XcodeTargetsFiller.gatherTargets(targetsPanel, ThreeStateCheckBox.State.SELECTED);
    //noinspection ConstantConditions
    return targets;
  }

  public List<PBXTarget> getAmbiguousTargets() {
    final List<PBXTarget> targets = XcodeTargetsFiller.gatherTargets(targetsPanel, ThreeStateCheckBox.State.DONT_CARE);
    return targets;
  }

  @Nullable
  public ChooseGroupResult getData() {
    // Cancel or any other exit code gives null.
    if (getExitCode() == OK_EXIT_CODE) {
      return gatherData();
    }
    return null;
  }

}
