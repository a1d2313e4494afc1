/*
 * Builds the details page of a new Xcode project wizard step, creating one form control for each
 * option a template reports. When a different template arrives, the values typed so far are
 * collected. The form is then rebuilt with FormBuilder, checkbox dependencies and label bindings
 * are wired, and the remembered values are applied again. Each control carries client properties:
 * its option id, whether it is persisted, and for text fields an empty replacement. These
 * properties drive value collection, storage through NewXcodeProjectSettings, and label
 * formatting. When a project file is given, a project chooser is added whose selection fills the
 * class prefix field.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Couple;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.JBColor;
import com.intellij.util.PairFunction;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.HashMap;
import com.intellij.util.ui.FormBuilder;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.templates.XcodeProjectTemplate;
import com.jetbrains.cidr.xcode.templates.XcodeTemplateUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply the rest of the wizard step; this class only decides which details component
 * is built and what project chooser it offers.
 */
public abstract class NewXcodeProjectDetailsStep extends NewXcodeDetailsStep<XcodeProjectTemplate> {
  /**
   * When non-null, the form gets an extra project chooser; its metadata supplies the list of
   * projects offered.
   */
  @Nullable
  private final PBXProjectFile projectFile;

  protected NewXcodeProjectDetailsStep(@NotNull Disposable parent, @Nullable PBXProjectFile projectFile) {
    super(parent);
    this.projectFile = projectFile;
  }

  @Override
  @NotNull
  protected DetailsComponent createComponent() {
    return new ProjectDetailsComponent();
  }

  /**
   * Keeps three maps in step: live controls by option id, currentValues holding the last seen
   * value of every option, and persistedValues holding only non-transient options that outlive the
   * wizard.
   */
  private class ProjectDetailsComponent extends DetailsComponent {
    /**
     * Client property keys stored on each control: its option id, the text used when a text field
     * is empty, and whether its value is persisted.
     */
    private static final String templateKeyProperty = "TEMPLATE_KEY";
    private static final String emptyReplacementProperty = "EMPTY_REPLACEMENT";
    private static final String persistedProperty = "PERSISTED";

    private static final String productNameProperty = "productName";
    /**
     * Key under which PropertiesComponent remembers the directory that new projects were last
     * placed in.
     */
    private static final String basePathProperty = "NewXcodeProjectBasePath";

    /**
     * Template currently shown; it is compared by identity to skip rebuilding the same form.
     */
    private XcodeProjectTemplate template;
    /**
     * Filled by addComponent and cleared on every rebuild; the project chooser is stored under
     * "__PROJECT__".
     */
    Map<String, JComponent> components = new HashMap<>();
    /**
     * Starts as a copy of the persisted values and is refreshed by collectValues, so values carry
     * over to a new template's options with the same id.
     */
    Map<String, Object> currentValues = new HashMap<>();
    Map<String, Object> persistedValues = new HashMap<>();

    /**
     * Defaults to the user home directory when no base path was stored before.
     */
    private @Nullable String basePath;

    /**
     * Settings are loaded before any template is shown, so the first applyValues already sees the
     * stored values.
     */
    private ProjectDetailsComponent() {
      setLayout(new BorderLayout());
      loadSettings();
    }

    @Override
    public void saveValues() {
      // Collected first so that edits made since the last template switch reach persistedValues
      // before it is stored.
      collectValues();
      NewXcodeProjectSettings.getSettings().setData(persistedValues);
      PropertiesComponent properties = PropertiesComponent.getInstance();
      String productPath = getProductPath();
      if (productPath != null) {
        // A product path equal to the stored base path is kept as is; otherwise its parent is
        // stored. For example, with base path /a/b and product path /a/b/MyApp, /a/b is saved. An
        // empty path or a root has no parent, so nothing is saved.
        String newBasePath = basePath == null || !basePath.equals(productPath) ? new File(productPath).getParent() : basePath;
        if (newBasePath != null) {
          properties.setValue(basePathProperty, newBasePath);
        }
      }
    }

    @Nullable
    private String getProductPath() {
      // Returns null when no control was registered under "productPath"; otherwise returns the
      // trimmed text.
      final TextFieldWithBrowseButton pathField = ((TextFieldWithBrowseButton)components.get("productPath"));
      return pathField == null ? null : pathField.getText().trim();
    }

    private void loadSettings() {
      persistedValues = NewXcodeProjectSettings.getSettings().getData();
      // Copied rather than shared, so transient values put into currentValues never reach the
      // stored map.
      currentValues = new HashMap<>(persistedValues);
      basePath = PropertiesComponent.getInstance().getValue(basePathProperty, SystemProperties.getUserHome());
    }

    @Override
    public void updateStateIfNeeded(@Nullable final XcodeProjectTemplate template) {
      // A null template leaves the form unchanged. Values are collected before the controls are
      // dropped, so input for the old template is not lost.
      if (template == null || this.template == template) return;
      collectValues();
      this.template = template;
      components.clear();
      // Removing every child matters because forEachComponent only walks the form when the form
      // panel is the single child.
      removeAll();

      // Deferred until all options exist, because an option may name a control that is created
      // later and installDependency asserts that both controls are present.
      final List<Couple<String>> dependencies = new ArrayList<>();
      final List<Couple<String>> synchronization = new ArrayList<>();

      final FormBuilder builder = FormBuilder.createFormBuilder().setIndent(10).setAlignLabelOnRight(true);
      template.iterateOptions(new XcodeProjectTemplate.OptionConsumer() {
        @Override
        public void consume(@NotNull Type type,
                            @NotNull String identifier,
                            @Nullable String title,
                            @Nullable Object options,
                            @Nullable Object value,
                            @Nullable List<String> dependentIds,
                            @Nullable String emptyReplacement,
                            boolean mandatory, boolean transientProp,
                            @Nullable String description) {
          //noinspection ConstantConditions
          switch (type) {
            case CHECKBOX:
              addCheckBox(builder, title, identifier, (Boolean)value, transientProp, description);
              break;
            case POPUP:
              //noinspection unchecked
              addPopup(builder, title, identifier, (List<String>)options, (String)value, transientProp, description);
              break;
            case STATIC:
              addLabel(builder, title, identifier, (String)value, transientProp, description);
              break;
            case TEXT:
              // The empty replacement is kept on the field for bindLabelText, which shows it
              // whenever the field is blank.
              addTextField(builder, title, identifier, (String)value, transientProp, description)
                .putClientProperty(emptyReplacementProperty, emptyReplacement);
              break;
          }
          // Each listed id is treated as a checkbox that controls whether this option is enabled.
          if (dependentIds != null) {
            for (String dependentId : dependentIds) {
              dependencies.add(Couple.of(identifier, dependentId));
            }
          }
          //noinspection ConstantConditions
          if (value instanceof String && ((String)value).contains("___VARIABLE")) {
            //noinspection ConstantConditions
            synchronization.add(Couple.<String>of(identifier, (String)value));
          }
        }
      });

      // The chooser is added as transient, so its selection is never stored in the persisted
      // settings.
      if (projectFile != null) {
        builder.addSeparator();
        addComponent(builder, "Project", "__PROJECT__", projectFile, true, "Project to add new target to", new PairFunction<String, PBXProjectFile, JComponent>() {
          @Override
          public JComponent fun(String title, PBXProjectFile projectFile) {
            // The list comes from the outer project file's metadata. If the initial project is
            // missing from it, the list is copied before the project is put first, so the original
            // list is not changed.
            List<PBXProjectFile> projects = NewXcodeProjectDetailsStep.this.projectFile.getMetaData().getAllProjects(PBXProjectFile.COMPARATOR);
            if (!projects.contains(projectFile)) {
              projects = new ArrayList<>(projects);
              projects.add(0, projectFile);
            }

            final JComboBox result = new JComboBox(new CollectionComboBoxModel<>(projects, projectFile));
            // Item events arrive for both deselection and selection; each call reads the current
            // selection, so repeated calls give the same class prefix.
            result.addItemListener(new ItemListener() {
              @Override
              public void itemStateChanged(ItemEvent e) {
                updateClassPrefixForSelectedProject(result);
              }
            });
            // Renders projects with their icon and name instead of the object's default text.
            result.setRenderer(new DefaultListCellRenderer() {
              @Override
              public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component rc = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof PBXProjectFile) {
                  setIcon(((PBXProjectFile)value).getIcon(0));
                  setText(((PBXProjectFile)value).getName());
                }
                return rc;
              }
            });
            return result;
          }
        });
      }

      // Wired only now, when every control of the template is registered.
      for (Couple<String> dependency : dependencies) {
        installDependency(dependency.first, dependency.second);
      }

      for (Couple<String> sync : synchronization) {
        bindLabelText(sync.first, sync.second);
      }

      // The finished panel becomes the only child, which is the shape forEachComponent expects.
      add(builder.getPanel(), BorderLayout.NORTH);

      // Restores collected values over the template defaults for matching ids.
      applyValues();
    }

    /**
     * Copies the selected project's class prefix into the "classPrefix" field; it does nothing
     * when there is no selection or no such field.
     */
    private void updateClassPrefixForSelectedProject(@NotNull JComboBox comboBox) {
      final PBXProjectFile project = (PBXProjectFile)comboBox.getSelectedItem();
      if (project != null) {
        JTextField classPrefix = (JTextField)components.get("classPrefix");
        if (classPrefix != null) {
          classPrefix.setText(project.getProjectObject().getClassPrefix());
        }
      }
    }

    // Keeps the label's text in sync with the text fields referenced by variables in the pattern.
    private void bindLabelText(final String labelId, final String pattern) {
      // Group 1 is the whole variable occurrence and group 2 is its component id, as used below.
      Matcher matcher = XcodeTemplateUtil.VAR.matcher(pattern);
      final List<String> componentIds = new ArrayList<>();
      // One-element holder so the Runnable created before the loop can read the format built after
      // it.
      final String[] format = new String[1];
      final Runnable update = new Runnable() {
        public void run() {
          String[] values = new String[componentIds.size()];
          for (int i = 0; i < componentIds.size(); i++) {
            String componentId = componentIds.get(i);
            final JTextField tf = (JTextField)components.get(componentId);
            // Each referenced field's trimmed text is escaped with '-'; the final flag is false
            // only for the bundle identifier prefix field.
            String text = XcodeTemplateUtil.escape(tf.getText().trim(), '-', !"bundleIdentifierPrefix".equals(componentId));
            // A blank field shows its stored empty replacement instead; if none was stored, the
            // value is null.
            text = text.length() == 0 ? (String)tf.getClientProperty(emptyReplacementProperty) : text;
            values[i] = text;
          }
          ((JLabel)components.get(labelId)).setText(String.format(format[0], values));
        }
      };
      // One listener is shared by all referenced fields, so typing in any of them rebuilds the
      // whole label.
      DocumentListener listener = new DocumentAdapter() {
        protected void textChanged(DocumentEvent e) {
          update.run();
        }
      };
      int end = 0;
      StringBuffer formatSb = new StringBuffer();
      // Literal text between matches is copied and each variable becomes %s. For example, a
      // pattern of literal A, variable x, literal B and variable y gives the format A%sB%s with
      // component ids [x, y] when both are text fields.
      while (matcher.find(end)) {

        String id = matcher.group(2);
        formatSb.append(pattern.substring(end, matcher.start(1)));
        formatSb.append("%s");
        JComponent c = components.get(id);
        if (c instanceof JTextField) {
          componentIds.add(id);
          ((JTextField)c).getDocument().addDocumentListener(listener);
        }
        // Resumes the search after the whole variable, not just its id.
        end = matcher.end(1);
      }
      // Copies any literal text after the last variable.
      if (end < pattern.length()) {
        formatSb.append(pattern.substring(end));
      }
      format[0] = formatSb.toString();
      // Run once now so the label is correct before the user types anything.
      update.run();
    }

    /**
     * Makes the dependant control enabled only while the dependsOn checkbox is selected; a
     * dependsOn control of another type adds no link.
     */
    private void installDependency(@NotNull final String dependant, @NotNull final String dependsOn) {
      JComponent c1 = components.get(dependsOn);
      assert c1 != null;
      final JComponent c2 = components.get(dependant);
      assert c2 != null;
      if (c1 instanceof JCheckBox) {
        final JCheckBox cb = (JCheckBox)c1;
        // Initial state is set once here; the listener keeps it in step afterwards.
        c2.setEnabled(cb.isSelected());
        cb.addChangeListener(new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
            c2.setEnabled(((JCheckBox)e.getSource()).isSelected());
          }
        });
      }
    }

    /**
     * Visits the direct children of the single form panel that carry an option id, so the title
     * labels FormBuilder adds are skipped. The walk stops as soon as the modifier returns false,
     * and nothing is visited before a form is built.
     */
    private void forEachComponent(final PairFunction<JComponent, String, Boolean> modifier) {
      if (getComponentCount() == 1) {
        Component mainPanelComponent = getComponent(0);
        if (mainPanelComponent instanceof Container) {
          for (Component component : ((Container)mainPanelComponent).getComponents()) {
            if (component instanceof JComponent && ((JComponent)component).getClientProperty(templateKeyProperty) != null) {
              if (!modifier.fun((JComponent)component, (String)((JComponent)component).getClientProperty(templateKeyProperty))) {
                break;
              }
            }
          }
        }
      }
    }

    @Override
    public boolean requestFocusInInvalidField() {
      // Looks for the first enabled text field that is blank; focus is requested later through
      // invokeLater, and the result reports whether such a field was found.
      final JComponent c = getPreferredFocusedComponent(false);
      if (c != null) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            c.requestFocus();
          }
        });
      }
      return c != null;
    }

    @Override
    public Map<String, Object> gatherValues() {
      // Maps every keyed control's id to what getValue returns for it.
      final Map<String, Object> map = new HashMap<>();
      forEachComponent(new PairFunction<JComponent, String, Boolean>() {
        public Boolean fun(JComponent component, String id) {
          map.put(id, getValue(component));
          return true;
        }
      });
      return map;
    }

    @Override
    public JComponent getPreferredFocusedComponent(final boolean anyEmpty) {
      final JComponent[] focusComponent = {null};
      forEachComponent(new PairFunction<JComponent, String, Boolean>() {
        public Boolean fun(JComponent component, String id) {
          // The class prefix field is never chosen for focus.
          if ("classPrefix".equals(id)) return true;
          if (component instanceof JTextField && component.isEnabled())
            if (anyEmpty && focusComponent[0] == null) {
              focusComponent[0] = component;
              return false;
            }
            else if (((JTextField)component).getText().trim().length() == 0) {
              focusComponent[0] = component;
              return false;
            }

          return true;
        }
      });

      return focusComponent[0];
    }

    private boolean isPersisted(@NotNull JComponent c) {
      // Compares by identity, which works because addComponent autoboxes the flag and boxed
      // booleans are always the canonical Boolean.TRUE or Boolean.FALSE.
      return c.getClientProperty(persistedProperty) == Boolean.TRUE;
    }

    /**
     * Copies the state of each control into currentValues, and into persistedValues when the
     * control is persisted.
     */
    private void collectValues() {
      forEachComponent(new PairFunction<JComponent, String, Boolean>() {
        public Boolean fun(JComponent component, String id) {
          if (component instanceof JCheckBox) {
            currentValues.put(id, ((JCheckBox)component).isSelected());
            if (isPersisted(component)) {
              persistedValues.put(id, ((JCheckBox)component).isSelected());
            }
          }
          else if (component instanceof JTextField) {
            String text = ((JTextField)component).getText();
            // Blank text does not overwrite an earlier value, so a cleared field gets its previous
            // value back after the next rebuild.
            if (text.length() > 0) {
              currentValues.put(id, text);
            }
            if (isPersisted(component) && text.length() > 0) {
              persistedValues.put(id, text);
            }
          }
          else if (component instanceof JComboBox) {
            // The selected object itself is stored, which for the project chooser is a
            // PBXProjectFile rather than a string.
            Object selectedItem = ((JComboBox)component).getSelectedItem();
            if (selectedItem != null && selectedItem.toString().length() > 0) {
              currentValues.put(id, selectedItem);
            }
            if (selectedItem != null && isPersisted(component) && selectedItem.toString().length() > 0) {
              persistedValues.put(id, selectedItem);
            }
          }
          // Transient ids are dropped from the stored map, so an option that turned transient
          // forgets its old stored value.
          if (!isPersisted(component)) {
            persistedValues.remove(id);
          }
          return true;
        }
      });
    }

    /**
     * Ids with no remembered value keep the template's initial value; the casts rely on each id
     * keeping the same control type across templates.
     */
    private void applyValues() {
      forEachComponent(new PairFunction<JComponent, String, Boolean>() {
        public Boolean fun(JComponent component, String id) {
          if (component instanceof JCheckBox) {
            final Boolean value = (Boolean)currentValues.get(id);
            if (value != null) {
              ((JCheckBox)component).setSelected(value.booleanValue());
            }
          }
          else if (component instanceof JTextField) {
            final String value = (String)currentValues.get(id);
            if (value != null) {
              ((JTextField)component).setText(value);
            }
          }
          else if (component instanceof JComboBox) {
            final Object value = currentValues.get(id);
            if (value != null) {
              ((JComboBox)component).setSelectedItem(value);
            }
          }
          return true;
        }
      });

      // Runs after the loop, so the class prefix taken from the restored project selection
      // replaces any restored classPrefix text.
      JComboBox projectPopup = ((JComboBox)components.get("__PROJECT__"));
      if (projectPopup != null) {
        updateClassPrefixForSelectedProject(projectPopup);
      }
    }

    /**
     * Static options become read-only gray labels whose text bindLabelText may replace later.
     */
    private JLabel addLabel(FormBuilder builder,
                            String title,
                            final String identifier,
                            String initialValue,
                            boolean isTransient, final String toolTip) {
      return addComponent(builder, title, identifier, initialValue, isTransient, toolTip, new PairFunction<String, String, JLabel>() {
        @Override
        public JLabel fun(String title, String value) {
          JLabel label = new JLabel(value);
          label.setForeground(JBColor.GRAY);
          return label;
        }
      });
    }

    /**
     * The "applicationCategory" option ignores the template's options and uses a fixed category
     * list. A null initial value selects the first entry.
     */
    private JComboBox addPopup(FormBuilder builder,
                               String title,
                               final String identifier,
                               final List<String> options,
                               String initialValue,
                               boolean isTransient, final String toolTip) {
      return addComponent(builder, title, identifier, initialValue, isTransient, toolTip, new PairFunction<String, String, JComboBox>() {
        @Override
        public JComboBox fun(String title, String value) {
          final JComboBox comboBox;
          if ("applicationCategory".equals(identifier)) {
            comboBox = new JComboBox(
              new String[]{"None", "Business", "Developer Tools", "Education", "Entertainment", "Finance", "Games",
                "Games - Action Games", "Games - Adventure Games", "Games - Board Games", "Games - Card Games",
                "Games - Casino Games", "Games - Dice Games", "Games - Educational Games", "Games - Family Games",
                "Games - Kids Games", "Games - Music Games", "Games - Puzzle Games", "Games - Racing Games",
                "Games - Role Playing Games", "Games - Simulation Games", "Games - Sports Games", "Games - Strategy Games",
                "Games - Trivia Games", "Games - Word Games", "Healthcare & Fitness", "Lifestyle", "Medical", "Music", "News",
                "Photography", "Reference", "Social Networking", "Sports", "Travel", "Utilities", "Video", "Weather"}
            );
          }
          else {
            comboBox = new JComboBox(options.toArray(new String[options.size()]));
          }
          comboBox.setSelectedItem(value == null ? comboBox.getModel().getElementAt(0) : value);
          return comboBox;
        }
      });
    }

    /**
     * Plain text field that starts with the template's value.
     */
    private JTextField addTextField(@NotNull FormBuilder builder,
                                    String title,
                                    String identifier,
                                    String initialValue,
                                    boolean isTransient, String toolTip) {
      return addComponent(builder, title, identifier, initialValue, isTransient, toolTip, new PairFunction<String, String, JTextField>() {
        @Override
        public JTextField fun(String title, String value) {
          return new JTextField(value);
        }
      });
    }

    /**
     * The title becomes the checkbox's own text, so the form's label column gets an empty string.
     */
    private JCheckBox addCheckBox(@NotNull FormBuilder builder,
                                  final String title,
                                  String identifier,
                                  Boolean initialValue,
                                  boolean isTransient, String toolTip) {
      return addComponent(builder, "", identifier, initialValue, isTransient, toolTip, new PairFunction<String, Boolean, JCheckBox>() {
        @Override
        public JCheckBox fun(String t, Boolean value) {
          return new JCheckBox(title, value);
        }
      });
    }

    /**
     * Registers the control under its id, tags it with its id and persisted flag, and adds it to
     * the form. A repeated id replaces the earlier entry in the map, but both controls stay on the
     * panel.
     */
    private <T extends JComponent, V> T addComponent(@NotNull FormBuilder builder,
                                                     String title,
                                                     String identifier,
                                                     V initialValue,
                                                     boolean isTransient, String toolTip,
                                                     @NotNull PairFunction<String, V, T> componentFactory) {
      final T component = componentFactory.fun(title, initialValue);
      assert component != null;
      component.putClientProperty(templateKeyProperty, identifier);
      component.putClientProperty(persistedProperty, !isTransient);
      if (toolTip != null) {
        component.setToolTipText(toolTip);
      }
      components.put(identifier, component);
      //noinspection ConstantConditions
      builder.addLabeledComponent(title, component);
      //noinspection ConstantConditions
      return component;
    }

  }
}
