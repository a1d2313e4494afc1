/*
 * Builds the details page of a wizard that creates files from an Xcode file template, as a Swing
 * form that is rebuilt whenever a different template instance arrives. The template reports its
 * options to a consumer, which turns each one into a combo box, checkbox or text field. Each
 * component is labeled, tagged with its option id and recorded by id. Options with prerequisites
 * are enabled only while the components they depend on hold allowed values. A group selector and a
 * targets section follow the options. gatherValues then collects values from the enabled tagged
 * components, adds the project name and the checked targets, and swaps the group tree node for its
 * group.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.ide.util.BrowseFilesListener;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.PairFunction;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.ThreeStateCheckBox;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.actions.XcodeGroupCombo;
import com.jetbrains.cidr.actions.XcodeTargetsFiller;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.templates.XcodeFileTemplate;
import com.jetbrains.cidr.xcode.templates.XcodeTemplate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the project, group and file the step was opened with and passes them to each component it
 * creates.
 */
public abstract class NewXcodeFileDetailsStep extends NewXcodeDetailsStep<XcodeFileTemplate> {
  private final Project myProject;
  private final PBXGroup myGroup;
  private final VirtualFile myFile;

  /**
   * The file and the group may be null; updateStateIfNeeded falls back through them when it picks
   * the default location.
   */
  public NewXcodeFileDetailsStep(Project project, VirtualFile file, PBXGroup group, @NotNull Disposable parentDisposable) {
    super(parentDisposable);

    myProject = project;
    myFile = file;
    myGroup = group;
  }

  @Override
  @NotNull
  protected DetailsComponent createComponent() {
    // A new component starts empty and gets its form only from updateStateIfNeeded.
    return new FileDetailsComponent(myGroup, myFile, myProject);
  }

  /**
   * myTemplate is the template the form was last built for, so the same instance does not trigger
   * a rebuild; myComponentsMap maps option ids to the components addComponent created for them.
   */
  private class FileDetailsComponent extends DetailsComponent {
    private XcodeTemplate<?> myTemplate;
    private final Map<String, JComponent> myComponentsMap = new HashMap<>();
    private final VirtualFile myFile;
    private final Project myProject;
    private final PBXGroup myGroup;

    /**
     * The first parameter is the group and the second is the file, as the assignments show.
     */
    FileDetailsComponent(PBXGroup file, VirtualFile fileSource, Project project) {
      this.setLayout(new BorderLayout());
      myGroup = file;
      myFile = fileSource;
      myProject = project;
    }

    @Override
    public boolean requestFocusInInvalidField() {
      // Without force, this returns the first enabled text field whose text is blank, so focus
      // moves only when such a field exists; the return value reports whether one was found.
      final JComponent component = getPreferredFocusedComponent(false);
      if (component != null) {
	      // Focus is requested later on the event thread, after pending focus changes settle, so a
	      // focus move already in progress does not override it.
	      SwingUtilities.invokeLater(() -> IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown(() -> IdeFocusManager.getGlobalInstance().requestFocus(component, true)));
      }
      return component != null;
    }

    @Override
    public JComponent getPreferredFocusedComponent(final boolean force) {
      // The one-element array lets the lambda store its pick. The lambda returns false once it has
      // chosen a field. Example: with Name holding "Foo" and Class holding "  ", force gives Name
      // and no force gives Class.
      final JComponent[] rc = new JComponent[]{null};
      iterateComponents((c, id) -> {
        if (c instanceof JTextField && c.isEnabled()) {
          if (force && rc[0] == null) {
            rc[0] = c;
            return false;
          }
          if (((JTextField)c).getText().trim().length() == 0) {
            rc[0] = c;
            return false;
          }
        }
        return true;
      });
      return rc[0];
    }
    
    @Override
    @NotNull
    public Map<String, Object> gatherValues() {
      // Disabled components are skipped, so options whose prerequisites are not met are left out
      // of the result.
      @NonNls Map<String, Object> result = new HashMap<>();
      iterateComponents((c, id) -> {
        if (c.isEnabled()) {
          result.put(id, NewXcodeDetailsStep.getValue(c));
        }
        return true;
      });

      // After updateStateIfNeeded the form panel is the only child, and its checked targets go
      // under ___TARGETS___. Before any form is built the count is zero, so this step is skipped.
      if (getComponentCount() == 1) {
        final Component panel = getComponent(0);
        if (panel instanceof Container) {
          result.put("___TARGETS___", XcodeTargetsFiller.gatherTargets((Container)panel, ThreeStateCheckBox.State.SELECTED));
        }
      }

      result.put("___PROJECTNAME___", myProject.getName());
      // The cast expects the value collected from the combo tagged ___GROUP___ to be a tree node;
      // it is replaced by the PBXGroup it wraps.
      final XcodeGroupCombo.GroupTreeNode n = (XcodeGroupCombo.GroupTreeNode)result.get("___GROUP___");
      result.put("___GROUP___", n.getGroup());
      return result;
    }

    /**
     * This component stores nothing when asked to save.
     */
    @Override
    public void saveValues() {
    }

    @Override
    public void updateStateIfNeeded(@Nullable final XcodeFileTemplate template) {
      // The check compares references, so repeated calls with the same template keep the form and
      // whatever the user has typed.
      if (template == null || template == myTemplate) {
        return;
      }

      myTemplate = template;
      // The old form is cleared so only one panel remains, which gatherValues relies on.
      removeAll();

      final XcodeGroupCombo comboBox = new XcodeGroupCombo(myProject);
      comboBox.restoreSelectedGroup(myGroup, myFile == null ? null : myFile.getPath());

      // The default location is the group's resolved path, else the file's folder (or the file
      // itself if it is a directory), else the selected combo group's path when there is no file,
      // else the project or workspace file path. Example: no group and file /p/src/a.m give
      // /p/src.
      String path = null;
      if (myGroup != null) {
        path = myGroup.resolvePath();
      }
      if (path == null) {
        if (myFile != null) {
          path = myFile.isDirectory() ? myFile.getPath() : myFile.getParent().getPath();
        }
        else {
          final PBXGroup group = comboBox.getSelectedGroup();
          if (group != null) path = group.resolvePath();
        }
      }
      if (path == null) {
        final VirtualFile workspace = XcodeMetaData.getInstance(myProject).getProjectOrWorkspaceFile();
        assert workspace != null;
        path = workspace.getPath();
      }
      // The anonymous consumer below needs an effectively final copy.
      final String finalPath = path;

      final FormBuilder builder = FormBuilder.createFormBuilder().setAlignLabelOnRight(true);
      // Each option becomes one labeled row. addRequiredOptions wires only ids already in
      // myComponentsMap.
      XcodeFileTemplate.OptionConsumer consumer = new XcodeFileTemplate.OptionConsumer() {
        @Override
        public void consume(Type type,
                            String id,
                            @Nls String tooltip,
                            @NlsContexts.Tooltip String description,
                            Object value,
                            Object defaultValue,
                            boolean internal) {
          switch (type) {
            case COMBO:
              // Plain combo options cannot be edited; value is the list of choices.
              addCombo(builder, tooltip, description, id, (List<String>)value, (String)defaultValue, false);
              break;
            case CHECKBOX:
              // The default arrives as a string, and only "true", in any case, gives a checked
              // box.
              addCheckbox(builder, tooltip, description, id, Boolean.parseBoolean((String)defaultValue));
              break;
            case CLASS:
              if (value != null) {
                // Class options with a list get an editable combo, so a name outside the list can
                // be typed.
                addCombo(builder, tooltip, description, id, (List<String>)value, (String)defaultValue, true);
                break;
              }
              // without a list of classes, falls through to a plain text field
            case TEXT:
              // The location option gets a folder browser prefilled with the computed path instead
              // of the template default.
              if ("___LOCATION___".equals(id)) {
                addPathField(builder, tooltip, description, id, finalPath);
              }
              else {
                addField(builder, tooltip, description, id, (String)defaultValue);
              }
              break;
          }
        }

        @Override
        public void addRequiredOptions(String id, Map<String, Object> requirementOptions) {
          final JComponent component = myComponentsMap.get(id);
          if (component == null) {
            return;
          }

          // The component is enabled only if, for every requirement given as a list, the named
          // component's current value is in that list; requirements given as other values are not
          // checked. Example: with {Language: [Swift]}, choosing Objective-C disables it and
          // choosing Swift enables it again.
          final Runnable checkRequiredOptions = () -> {
            for (Map.Entry<String, Object> entry : requirementOptions.entrySet()) {
              final JComponent requiredComponent = myComponentsMap.get(entry.getKey());
              if (entry.getValue() instanceof List) {
                final List<Object> values = (List<Object>)entry.getValue();
                if (!values.contains(NewXcodeDetailsStep.getValue(requiredComponent))) {
                  component.setEnabled(false);
                  return;
                }
              }
            }
            component.setEnabled(true);
          };

          // Runs once up front so the initial enabled state matches the defaults.
          checkRequiredOptions.run();

          final ItemListener itemListener = e -> checkRequiredOptions.run();
          final DocumentAdapter documentListener = new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull final DocumentEvent e) {
              checkRequiredOptions.run();
            }
          };

          // Checkboxes and combo selections report through item events, and typing in combo
          // editors and text fields reports through document events. Other component types get no
          // listener, so their changes never re-run the check.
          for (Map.Entry<String, Object> entry : requirementOptions.entrySet()) {
            final JComponent requiredComponent = myComponentsMap.get(entry.getKey());

            if (requiredComponent instanceof JCheckBox) {
              ((JCheckBox)requiredComponent).addItemListener(itemListener);
            }
            else if (requiredComponent instanceof JComboBox<?>) {
              final JComboBox<?> comboBox = (JComboBox<?>)requiredComponent;
              comboBox.addItemListener(itemListener);

              final JTextComponent editorComponent = (JTextComponent)comboBox.getEditor().getEditorComponent();
              editorComponent.getDocument().addDocumentListener(documentListener);
            }
            else if (requiredComponent instanceof JTextField) {
              final JTextField textField = (JTextField)requiredComponent;
              textField.getDocument().addDocumentListener(documentListener);
            }
          }
        }
      };

      // The template's options drive the whole form built above.
      template.iterateOptions(consumer);

      // The group combo gets the same tag key, so gatherValues collects it under ___GROUP___; it
      // comes after all option rows.
      comboBox.putClientProperty("TEMPLATE_KEY", "___GROUP___");
      builder.addLabeledComponent(AppCodeBundle.message("project.wizard.group"), comboBox);

      // The targets shown belong to the project file that owns the selected group.
      final PBXGroup group = comboBox.getSelectedGroup();
      final PBXProjectFile projectFile = group.getFile();
      XcodeTargetsFiller.createTargetsSection(projectFile, comboBox, builder, null, null, true);

      // The finished form becomes the single child that gatherValues expects.
      add(builder.getPanel(), BorderLayout.CENTER);
    }

    private TextFieldWithBrowseButton addPathField(FormBuilder builder,
                                                   @NlsContexts.Label String tooltip,
                                                   @NlsContexts.Tooltip String description,
                                                   String id,
                                                   @Nls String path) {
      // The browse button opens a single-folder chooser and writes the chosen folder back into the
      // editor field.
      return addComponent(builder, tooltip, id, description, path, (unused, s) -> {
        final JTextField editor = new JTextField(s);
        return new TextFieldWithBrowseButton(
          editor,
          new BrowseFilesListener(editor, AppCodeBundle.message("project.wizard.choose.folder.title"),
                                  AppCodeBundle.message("project.wizard.choose.folder"),
                                  FileChooserDescriptorFactory.createSingleFolderDescriptor()));
      });
    }

    private JComboBox<String> addCombo(FormBuilder b,
                                       final @Nls String tooltip,
                                       @NlsContexts.Tooltip String description,
                                       final String id,
                                       final List<String> value,
                                       final String defaultValue,
                                       boolean editable) {
      return addComponent(b, tooltip, id, description, defaultValue, (unusable, s) -> {
        final JComboBox<String> cb = new JComboBox<>(ArrayUtilRt.toStringArray(value));
        // A null default selects the first choice. In editable combos, a 40-asterisk prototype
        // sets the preferred width, leaving room for typed names.
        cb.setSelectedItem(s == null ? cb.getModel().getElementAt(0) : s);
        if (editable) {
          cb.setEditable(true);
          cb.setPrototypeDisplayValue(StringUtil.repeatSymbol('*', 40));
        }
        return cb;
      });
    }

    private JTextField addField(FormBuilder b,
                                final @NlsContexts.Label String tooltip,
                                final @NlsContexts.Tooltip String description,
                                final String id,
                                @NlsContexts.Label String defaultValue) {
      return addComponent(b, tooltip, id, description, defaultValue, (unusable, s) -> new JTextField(s));
    }

    private JCheckBox addCheckbox(FormBuilder b,
                                  final @NlsContexts.Checkbox String tooltip,
                                  final @NlsContexts.Tooltip String description,
                                  final String id,
                                  final Boolean defaultValue) {
      // The checkbox shows its own text, so its row label is empty.
      return addComponent(b, "", id, description, defaultValue, (unused, s) -> new JCheckBox(tooltip, s));
    }

    /**
     * Shared path for every option: the factory gets the label and default, the description
     * becomes the tooltip, and the id becomes the TEMPLATE_KEY tag and map key. A repeated id
     * replaces the earlier map entry.
     */
    private <T extends JComponent, V> T addComponent(FormBuilder b,
                                                     final @Nls String tooltip,
                                                     final String id,
                                                     final @NlsContexts.Tooltip String description,
                                                     final V defaultValue,
                                                     final PairFunction<String, V, T> fun) {
      final T component = fun.fun(tooltip, defaultValue);
      assert component != null;
      component.setToolTipText(description);

      component.putClientProperty("TEMPLATE_KEY", id);
      myComponentsMap.put(id, component);

      b.addLabeledComponent(tooltip, component);
      return component;
    }
  }
}
