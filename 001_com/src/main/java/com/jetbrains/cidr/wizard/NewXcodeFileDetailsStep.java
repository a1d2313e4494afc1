/*
 * Builds the details form for a file template and reads the entered values back as a map keyed by
 * template argument id. updateStateIfNeeded rebuilds the form only for a new template. It works
 * out a default location path, then adds one field per template option, a group combo and a
 * targets section to a single form panel. Each field is tagged with its argument id through a
 * client property. forEachTemplateComponent walks the tagged fields of that panel, and both focus
 * searching and value gathering go through it. gatherValues adds the chosen targets and the
 * project name, and swaps the combo's selection for its group.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.ide.util.BrowseFilesListener;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PairFunction;
import com.intellij.util.containers.HashMap;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.ThreeStateCheckBox;
import com.jetbrains.cidr.actions.XcodeGroupCombo;
import com.jetbrains.cidr.actions.XcodeTargetsFiller;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.templates.XcodeFileTemplate;
import com.jetbrains.cidr.xcode.templates.XcodeTemplate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NewXcodeFileDetailsStep extends NewXcodeDetailsStep<XcodeFileTemplate> {
  private final Project project;
  private final PBXGroup group;
  private final VirtualFile file;

  /**
   * Group and file are the context passed in from the action; either may be null, and both are
   * handed unchanged to the panel this step creates.
   */
  public NewXcodeFileDetailsStep(Project project, VirtualFile file, PBXGroup group, @NotNull Disposable parentDisposable) {
    super(parentDisposable);
    this.project = project;
    this.file = file;
    this.group = group;
  }

  @Override
  @NotNull
  protected DetailsComponent createComponent() {
    return new FileDetailsComponent(group, file, project);
  }

  private class FileDetailsComponent extends DetailsComponent {
    /**
     * Client-property key holding the argument id on each form field; forEachTemplateComponent
     * recognises fields only by this property.
     */
    private static final String templateKey = "TEMPLATE_KEY";
    /**
     * Template the form was last built for, compared by identity to decide whether to rebuild.
     */
    private XcodeTemplate template;
    /**
     * Fields by argument id, filled by addLabeledField; a repeated id keeps only the most recent
     * field.
     */
    private Map<String, JComponent> components = new HashMap<String, JComponent>();
    private VirtualFile file;
    private Project project;
    private final PBXGroup group;

    public FileDetailsComponent(PBXGroup group, VirtualFile file, Project project) {
      // BorderLayout lets the single form panel added in updateStateIfNeeded fill the center.
      setLayout(new BorderLayout());
      this.group = group;
      this.file = file;
      this.project = project;
    }

    @Override
    public boolean requestFocusInInvalidField() {
      // The non-forced search returns the first enabled text field whose trimmed text is empty.
      final JComponent component = getPreferredFocusedComponent(false);
      if (component != null) {
        // Focus is requested on a later pass of the event queue, while the method reports its
        // result at once.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            component.requestFocus();
          }
        });
      }
      // True means a blank field exists, which makes canFinish refuse.
      return component != null;
    }

    @Override
    public JComponent getPreferredFocusedComponent(final boolean force) {
      // A one-element array lets the anonymous callback hand the found field back out.
      final JComponent[] _c = new JComponent[]{null};
      forEachTemplateComponent(new PairFunction<JComponent, String, Boolean>() {
        @Override
        public Boolean fun(JComponent component, String s) {
          if (component instanceof JTextField && component.isEnabled()) {
            // With force, the first enabled text field wins whatever it holds; without force, only
            // an empty one is chosen, and returning false stops the walk. Example: fields Name =
            // "Foo" and Path = "" give Name when forced and Path otherwise.
            if (force && _c[0] == null) {
              _c[0] = component;
              return false;
            }
            if (((JTextField)component).getText().trim().length() == 0) {
              _c[0] = component;
              return false;
            }
          }
          return true;
        }
      });
      return _c[0];
    }

    @Override
    public Map<String, Object> gatherValues() {
      final HashMap<String, Object> result = new HashMap<String, Object>();
      forEachTemplateComponent(new PairFunction<JComponent, String, Boolean>() {
        @Override
        public Boolean fun(JComponent component, String s) {
          // Each tagged field contributes its argument id mapped to whatever getValue returns for
          // it.
          result.put(s, getValue(component));
          return true;
        }
      });

      // Targets are gathered from the same form panel, passing the SELECTED check-box state to
      // XcodeTargetsFiller.
      if (getComponentCount() == 1) {
        final Component targetsComponent = getComponent(0);
        if (targetsComponent instanceof Container) {
          result.put("___TARGETS___", XcodeTargetsFiller.gatherTargets((Container)targetsComponent, ThreeStateCheckBox.State.SELECTED));
        }
      }

      result.put("___PROJECTNAME___", project.getName());

      // replace field by functional entity
      result.put("___GROUP___", ((XcodeGroupCombo.GroupTreeNode)result.get("___GROUP___")).getGroup());
      return result;
    }

    private void forEachTemplateComponent(PairFunction<JComponent, String, Boolean> cont) {
      // Only one child is expected, the form panel added by updateStateIfNeeded; before any form
      // is built, the callback is never called.
      if (getComponentCount() == 1) {
        final Component compositePanel = getComponent(0);
        if (compositePanel instanceof Container) {
          for (Component component : ((Container)compositePanel).getComponents()) {
            // Only direct children of the form panel are examined, and untagged components are
            // skipped.
            if (component instanceof JComponent && ((JComponent)component).getClientProperty(templateKey) != null) {
              // A false return from the callback ends the walk early.
              if (!cont.fun((JComponent)component, (String)((JComponent)component).getClientProperty(templateKey))) {
                return;
              }
            }
          }
        }
      }
    }

    @Override
    public void saveValues() {
    }

    @Override
    public void updateStateIfNeeded(@Nullable XcodeFileTemplate selected) {
      // Rebuilding happens only for a non-null template different by identity from the last one,
      // so returning to this step with the same template keeps what was typed.
      if (selected != null && selected != template) {
        this.template = selected;
        removeAll();
        final XcodeGroupCombo combo = new XcodeGroupCombo(project);
        // The combo's selection is restored from the context group, or else from the context
        // file's path.
        combo.restoreSelectedGroup(group, file == null ? null : file.getPath());
        // The default location is resolved in order: the context group's path, then the context
        // file's folder (the file itself if it is a directory, otherwise its parent), then the
        // combo's selected group, then the project or workspace file. The selected group is tried
        // only when there is no context file. Example: no group and file /p/src/A.m give /p/src.
        String _path = null;
        if (group != null) _path = group.resolvePath();
        if (_path == null) {
          if (file != null) {
            _path = (file.isDirectory()) ? file.getPath() : file.getParent().getPath();
          }
          else {
            final PBXGroup selectedGroup = combo.getSelectedGroup();
            if (selectedGroup != null) {
              _path = selectedGroup.resolvePath();
            }
          }
        }

        if (_path == null) {
          final VirtualFile workspaceFile = XcodeMetaData.getInstance(project).getProjectOrWorkspaceFile();
          // The last fallback; the assert states that a project or workspace file exists at this
          // point.
          assert workspaceFile != null;
          _path = workspaceFile.getPath();
        }
        // An effectively final copy so the anonymous option consumer can read it.
        final String path = _path;

        final FormBuilder builder = FormBuilder.createFormBuilder().setAlignLabelOnRight(true);
        // Each template option becomes one tagged field. Combos select the default or else the
        // first suggestion, and check boxes parse the default string. Text and class options
        // become text fields, except the location option, which gets a folder chooser prefilled
        // with the computed path.
        selected.iterateOptions(new XcodeFileTemplate.OptionConsumer() {
          @Override
          public void consume(XcodeFileTemplate.OptionConsumer.Type argumentType,
                              String argumentId,
                              String humanName,
                              String description,
                              Object suggestions,
                              Object defaultValue,
                              boolean addToPopulate) {
            switch (argumentType) {
              case COMBO:
                addComboBoxField(builder, humanName, description, argumentId, (List<String>)suggestions, (String)defaultValue);
                break;
              case CHECKBOX:
                // parseBoolean gives true only for "true" in any case, and false for null or
                // anything else.
                addCheckBoxField(builder, humanName, description, argumentId, Boolean.parseBoolean((String)defaultValue));
                break;
              case CLASS:
              case TEXT:
                if ("___LOCATION___".equals(argumentId)) {
                  addFileChooserField(builder, humanName, description, argumentId, path);
                }
                else {
                  addTextField(builder, humanName, description, argumentId, (String)defaultValue);
                }
                break;
            }
          }
        });

        // Tagged so gatherValues collects it under the group key before replacing the value with
        // the group.
        combo.putClientProperty(templateKey, "___GROUP___");
        builder.addLabeledComponent("Group", combo);
        // The targets offered are built from the file of the combo's currently selected group.
        XcodeTargetsFiller.createTargetsSection(combo.getSelectedGroup().getFile(), combo, builder, null, null, true);
        // This form panel becomes the single child that forEachTemplateComponent and gatherValues
        // expect.
        add(builder.getPanel(), BorderLayout.CENTER);
      }
    }

    /**
     * The folder chooser's text starts at the computed location path, and the option's description
     * becomes its tooltip.
     */
    private TextFieldWithBrowseButton addFileChooserField(final FormBuilder builder, String humanName, String description, String argumentId, final String path) {
      //noinspection UnnecessaryLocalVariable
      TextFieldWithBrowseButton textField =
        addLabeledField(builder, humanName, argumentId, description, path, new PairFunction<String, String, TextFieldWithBrowseButton>() {
            public TextFieldWithBrowseButton fun(String title, String value) {
              final JTextField textField = new JTextField(value);
              return new TextFieldWithBrowseButton(textField, new BrowseFilesListener(textField, "Choose folder",
                                                                                      "Choose folder",
                                                                                      FileChooserDescriptorFactory.createSingleFolderDescriptor()));
            }
          });
      return textField;
    }

    private JComboBox addComboBoxField(final FormBuilder builder, String humanName, String description, String argumentId, final List<String> items, String defaultValue) {
      //noinspection UnnecessaryLocalVariable
      JComboBox comboBox = addLabeledField(builder, humanName, argumentId, description, defaultValue, new PairFunction<String, String, JComboBox>() {
        @Override
        public JComboBox fun(String title, String selected) {
          JComboBox comboBox = new JComboBox(items.toArray(new String[items.size()]));
          // A null default selects the model's first element.
          comboBox.setSelectedItem(selected != null ? selected : comboBox.getModel().getElementAt(0));
          return comboBox;
        }
      });
      return comboBox;
    }

    private JTextField addTextField(final FormBuilder builder, String humanName, String description, String argumentId, String text) {
      //noinspection UnnecessaryLocalVariable
      JTextField textField = addLabeledField(builder, humanName, argumentId, description, text, new PairFunction<String, String, JTextField>() {
        @Override
        public JTextField fun(String title, String text) {
          return new JTextField(text);
        }
      });
      return textField;
    }

    /**
     * Callers pass the option's human name as title and its description as humanName. So the check
     * box text is the human name, the tooltip is the description, and the form label is empty.
     */
    private JCheckBox addCheckBoxField(final FormBuilder builder, final String title, String humanName, String argumentId, Boolean defaultValue) {
      //noinspection UnnecessaryLocalVariable
      final JCheckBox checkBox = addLabeledField(builder, "", argumentId, humanName, defaultValue, new PairFunction<String, Boolean, JCheckBox>() {
        @Override
        public JCheckBox fun(String s, Boolean value) {
          return new JCheckBox(title, value);
        }
      });
      return checkBox;
    }

    /**
     * Shared by every field builder: it creates the widget from the initial value, sets the
     * tooltip, tags and records the widget under the argument id, and adds it to the form under
     * the label. The creators here all ignore the title argument, so the label appears only in the
     * form.
     */
    private <T extends JComponent, V> T addLabeledField(FormBuilder formBuilder, String label, String key, String description, V magicName, PairFunction<String, V, T> createFunction) {
      T field = createFunction.fun(label, magicName);
      assert field != null;
      field.setToolTipText(description);
      field.putClientProperty(templateKey, key);
      components.put(key, field);
      formBuilder.addLabeledComponent(label, field);
      return field;
    }
  }
}
