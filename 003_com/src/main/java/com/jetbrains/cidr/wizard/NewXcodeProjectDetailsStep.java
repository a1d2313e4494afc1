/*
 * Builds the details page of a wizard step that creates an Xcode project or target from an
 * XcodeProjectTemplate, turning the template's option list into a form of checkboxes, text fields,
 * read-only labels and pop-up combos. updateStateIfNeeded is the entry point: it saves the old
 * component values, clears the per-template state, creates components through addComponent (which
 * registers each one by option identifier), then wires checkbox dependencies and composed labels,
 * restores values and filters pop-up items by their required option values. When a project file is
 * given, a project combo and an optional associated-target combo are added, and choosing a target
 * rewrites fields derived from its build settings. saveValues writes the persisted values to
 * NewXcodeProjectSettings and remembers a base directory, and gatherValues reports the current
 * value of each component.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.util.PairFunction;
import com.intellij.util.SystemProperties;
import com.intellij.util.ui.FormBuilder;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingFormat;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XCBuildSettings;
import com.jetbrains.cidr.xcode.model.XcodeIconUtil;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.templates.XcodeProjectTemplate;
import com.jetbrains.cidr.xcode.templates.XcodeTemplateUtil;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NewXcodeProjectDetailsStep extends NewXcodeDetailsStep<XcodeProjectTemplate> {
  /**
   * Project that the new target is added to; when null the form gets neither the project combo nor
   * the associated-target combo.
   */
  @Nullable
  private final PBXProjectFile myProjectFile;

  protected NewXcodeProjectDetailsStep(@NotNull Disposable parent, @Nullable PBXProjectFile projectFile) {
    super(parent);
    myProjectFile = projectFile;
  }

  @Override
  protected @NotNull DetailsComponent createComponent() {
    return new ProjectDetailsComponent();
  }

  /**
   * Keeps its form and all per-template maps across template switches; components are found by
   * option identifier in myComponentsMap, never by position.
   */
  private final class ProjectDetailsComponent extends DetailsComponent {
    @NonNls
    private static final String EMPTY_REPLACEMENT = "EMPTY_REPLACEMENT";
    @NonNls
    private static final String PERSISTED = "PERSISTED";
    @NonNls
    private static final String VALUE_TO_SAVE = "VALUE_TO_SAVE";

    @NonNls
    private static final String PROJECT_BASE_PATH = "NewXcodeProjectBasePath";

    private XcodeProjectTemplate myCurrentTemplate;
    /**
     * Components of the current template only, keyed by option identifier plus the special keys
     * "__PROJECT__" and "__ASSOCIATEDTARGET__"; cleared on each template switch.
     */
    private final Map<String, JComponent> myComponentsMap = new HashMap<>();

    /**
     * Values kept in memory across template switches, seeded from the persisted values; blank
     * entries never overwrite an earlier value.
     */
    private Map<String, Object> mySavedValues = new HashMap<>();
    /**
     * The part of the saved values that saveValues writes to NewXcodeProjectSettings; options
     * marked not persisted are removed from it.
     */
    private Map<String, Object> myPersistedValues = new HashMap<>();

    /**
     * Per pop-up option, a Plist mapping each of its values to the option values that must be
     * selected for that value to be offered.
     */
    private final Map<String, Plist> myRequiredOptionsForValues = new HashMap<>();
    /**
     * Per pop-up option, value to display text, needed to rebuild an item that
     * updateRequiredOptionsForValues removed earlier.
     */
    private final Map<String, Map<String, @Nls String>> myValueDescriptions = new HashMap<>();
    /**
     * Overridden option values from the template; they stand in for components when requirements
     * are checked, and dependencies on them are not wired.
     */
    private Map<String, String> myOverriddenOptions = Collections.emptyMap();

    private String myBasePath;

    private ProjectDetailsComponent() {
      // Values are loaded before any template is shown so the first updateStateIfNeeded can
      // restore them.
      setLayout(new BorderLayout());
      loadValues();
    }

    @Override
    public void saveValues() {
      // Component states are copied into the maps first, otherwise the latest edits would not
      // reach the settings.
      saveOldValues();

      NewXcodeProjectSettings.getSettings().setData(myPersistedValues);

      PropertiesComponent properties = PropertiesComponent.getInstance();
      String projectPath = getProjectPath();
      // Keeps the stored base path when the project path equals it, otherwise stores the parent
      // directory, e.g. "/work/Projects/App" stores "/work/Projects"; nothing is stored when no
      // "productPath" component exists.
      if (projectPath != null)
        properties.setValue(PROJECT_BASE_PATH, myBasePath != null && myBasePath.equals(projectPath) ?
                                               myBasePath : new File(projectPath).getParent(),
                            null);
    }

    @Nullable
    private String getProjectPath() {
      // Returns the trimmed path text, or null when the current template registered no component
      // under "productPath".
      TextFieldWithBrowseButton browseButton = (TextFieldWithBrowseButton)myComponentsMap.get("productPath");
      return browseButton == null ? null : browseButton.getText().trim();
    }

    private void loadValues() {
      myPersistedValues = NewXcodeProjectSettings.getSettings().getData();
      // A copy, so in-memory edits of values that are not persisted never leak into the persisted
      // map.
      mySavedValues = new HashMap<>(myPersistedValues);

      // Falls back to the user's home directory when no base path was stored.
      myBasePath = PropertiesComponent.getInstance().getValue(PROJECT_BASE_PATH, SystemProperties.getUserHome());
    }

    @Override
    public void updateStateIfNeeded(@Nullable XcodeProjectTemplate template) {
      // Selecting the same template instance again keeps the existing form and its entries
      // untouched.
      if (template == null || myCurrentTemplate == template)
        return;
      // Must run before the map is cleared, because it reads the components of the previous
      // template.
      saveOldValues();

      myCurrentTemplate = template;
      myComponentsMap.clear();
      myRequiredOptionsForValues.clear();
      myValueDescriptions.clear();
      myOverriddenOptions.clear();
      removeAll();

      // Dependencies and composed labels are collected first and installed only after every option
      // has a component, since an option may refer to one declared after it.
      final List<Couple<String>> dependencies = new ArrayList<>();
      final List<Couple<String>> synchronization = new ArrayList<>();

      final FormBuilder builder = FormBuilder.createFormBuilder()
                                             .setFormLeftIndent(10)
                                             .setHorizontalGap(10)
                                             .setAlignLabelOnRight(true);

      template.iterateOptions(new XcodeProjectTemplate.OptionConsumer() {
        @Override
        @SuppressWarnings("unchecked")
        public void consume(@NotNull Type type,
                            @NotNull String identifier,
                            @Nls @Nullable String title,
                            @Nullable Object value,
                            @Nullable Object defaultValue,
                            @Nullable List<String> dependsOnIdentifiers,
                            @Nullable String emptyReplacement,
                            boolean required,
                            boolean notPersisted,
                            @NlsContexts.Tooltip @Nullable String tooltip,
                            @NotNull Map<String, String> overridden,
                            @Nullable Plist requiredOptionsForValues) {
          // The template's defaultValue type follows the option type: Boolean for checkboxes,
          // String for the other types; for POPUP the value is a map from option value to display
          // text.
          switch (type) {
            case CHECKBOX:
              addCheckbox(builder, title, identifier, (Boolean)defaultValue, notPersisted, tooltip);
              break;
            case STATIC:
              addLabel(builder, title, identifier, (String)defaultValue, notPersisted, tooltip);
              break;
            case TEXT:
              final JTextField field = addField(builder, title, identifier, (String)defaultValue, notPersisted, tooltip);
              field.putClientProperty(EMPTY_REPLACEMENT, emptyReplacement);
              break;
            case POPUP:
              addCombo(builder, title, identifier, (Map<String, @Nls String>)value, (String)defaultValue, notPersisted, tooltip);
              break;
          }

          if (dependsOnIdentifiers != null) {
            for (String dependency : dependsOnIdentifiers) {
              if (!overridden.containsKey(dependency)) {
                dependencies.add(Couple.of(identifier, dependency));
              }
            }
          }
          // A default containing "___VARIABLE" is a label whose text is composed from other fields
          // by installSynchronization.
          if ((defaultValue instanceof String) && (((String)defaultValue).contains("___VARIABLE"))) {
            synchronization.add(Couple.of(identifier, (String)defaultValue));
          }

          if (requiredOptionsForValues != null) {
            myRequiredOptionsForValues.put(identifier, requiredOptionsForValues);
          }

          // Replaced on every option, so after iteration it holds the map passed with the last
          // option.
          myOverriddenOptions = overridden;
        }
      });


      if (myProjectFile != null) {
        builder.addSeparator();

        // The "__PROJECT__" combo is always registered as not persisted, and its renderer shows
        // each project's icon and name.
        addComponent(builder, AppCodeBundle.message("project.wizard.project"), "__PROJECT__", myProjectFile, true,
                     AppCodeBundle.message("project.wizard.project.to.add.target"),
                     (titleText, project) -> {
                       // All projects known to the IDE project, ordered by
                       // PBXProjectFile.COMPARATOR; the given project is prepended when missing so
                       // it can stay selected.
                       List<PBXProjectFile> projects =
                         XcodeMetaData.getInstance(myProjectFile.getProject()).getAllProjects(PBXProjectFile.COMPARATOR);
                       if (!projects.contains(project)) {
                         projects = new ArrayList<>(projects);
                         projects.add(0, project);
                       }

                       final JComboBox<PBXProjectFile> result = new ComboBox<>(new CollectionComboBoxModel<>(projects, project));
                       // Changing the project resets the class prefix from that project and
                       // refills the associated-target combo with its targets.
                       result.addItemListener(new ItemListener() {
                         @Override
                         public void itemStateChanged(ItemEvent e) {
                           updateClassPrefixForSelectedProject(result);
                           refreshAssocTargets();
                         }
                       });

                       result.setRenderer(SimpleListCellRenderer.create((label, value, index) -> {
                         if (value != null) {
                           label.setIcon(XcodeIconUtil.getIcon(value, 0));
                           label.setText(value.getName());
                         }
                       }));

                       return result;
                     });

        // The associated-target combo appears only when the template has an associated-target
        // spec, whose PopUpTitle and PopUpDescription give its label and tooltip.
        Plist assocTargetSpec = myCurrentTemplate.getAssociatedTargetSpec();
        if (assocTargetSpec != null) {
          @SuppressWarnings("DialogTitleCapitalization") String title = assocTargetSpec.getString("PopUpTitle");
          String tooltip = assocTargetSpec.getString("PopUpDescription");

          // Created empty; refreshAssocTargets fills it, and an empty selection is rendered as
          // "none".
          addComponent(builder, title, "__ASSOCIATEDTARGET__", null, true, tooltip, (titleText, target) -> {
            ComboBox<PBXNativeTarget> result = new ComboBox<>();
            result.setRenderer(SimpleListCellRenderer.create((label, value, index) -> {
              if (value != null) {
                label.setIcon(XcodeIconUtil.getIcon(value));
                label.setText(value.getName());
              }
              else {
                label.setText(AppCodeBundle.message("project.wizard.associated.target.none"));
              }
            }));

            result.addItemListener(new ItemListener() {
              @Override
              public void itemStateChanged(ItemEvent e) {
                updateAssociatedTargetConstraints((PBXNativeTarget)result.getSelectedItem());
              }
            });

            return result;
          });

          // Runs after both combos are registered, because refreshAssocTargets reads the project
          // combo and writes the target combo.
          refreshAssocTargets();
        }
      }

      for (Couple<String> each : dependencies) {
        installDependency(each.first, each.second);
      }

      for (Couple<String> each : synchronization) {
        installSynchronization(each.first, each.second);
      }

      add(builder.getPanel(), BorderLayout.NORTH);

      // Restoring after wiring lets setText and setSelected fire the composed-label and dependency
      // listeners, so labels and enabled states match the restored values.
      restoreValues();
      // A null identifier checks the requirements of every pop-up option.
      updateRequiredOptionsForValues(null);
    }

    /**
     * Offers the selected project's native targets whose product type is listed in
     * AllowableProductTypes and for which some build configuration has a base SDK whose base
     * platform is in AllowablePlatforms; a missing list becomes an empty set, so no target passes
     * it. A null entry is appended last as the "none" choice. It expects the "__PROJECT__" combo
     * to exist, which holds only when a project file was given.
     */
    public void refreshAssocTargets() {
      Plist assocTargetSpec = myCurrentTemplate.getAssociatedTargetSpec();
      if (assocTargetSpec != null) {
        List<String> platformIds = (List<String>)assocTargetSpec.get("AllowablePlatforms");
        Set<ApplePlatform> platforms;
        if (platformIds != null) {
          AppleSdkManager sdkManager = AppleSdkManager.getInstance();
          // Platform ids from the spec are resolved through AppleSdkManager before being compared
          // with each target's base SDK platform.
          platforms = platformIds.stream().map(sdkManager::findPlatformByID).collect(Collectors.toSet());
        }
        else {
          platforms = Collections.emptySet();
        }

        List<String> _productTypeIds = (List<String>)assocTargetSpec.get("AllowableProductTypes");
        Set<String> productTypeIds = _productTypeIds == null ? Collections.emptySet() : new HashSet<>(_productTypeIds);

        PBXProjectFile projectFile = (PBXProjectFile)((ComboBox<?>)myComponentsMap.get("__PROJECT__")).getSelectedItem();
        if (projectFile != null) {
          List<PBXNativeTarget> targets = projectFile.getTargets(PBXNativeTarget.class).stream()
            .filter(it -> productTypeIds.contains(it.getProductTypeId()))
            .filter(it -> it.getBuildConfigurations().stream()
              .map(conf -> XCBuildSettings.getRawBuildSettings(conf).getBaseSdk())
              .filter(sdk -> sdk != null)
              .anyMatch(sdk -> platforms.contains(sdk.getPlatform().getBasePlatform())))
            .collect(Collectors.toList());
          // The list from Collectors.toList is added to directly, and the trailing null is what
          // the renderer shows as "none".
          targets.add(null);

          JComboBox<PBXNativeTarget> comboBox = (JComboBox<PBXNativeTarget>)myComponentsMap.get("__ASSOCIATEDTARGET__");
          comboBox.setModel(new CollectionComboBoxModel<>(targets));
          // Constraints are reapplied because the new model may select a different target.
          updateAssociatedTargetConstraints((PBXNativeTarget)comboBox.getSelectedItem());
        }
      }
    }

    /**
     * Walks the template and the templates reached by processRecursively, reading their
     * OptionConstraints entries (Identifier, ConstraintType, Value). For text fields,
     * RequirementIfAssociatedTarget disables the field while a target is chosen and
     * DefaultIfAssociatedTarget keeps it enabled. A Value holding a ___ASSOCIATEDTARGET_name___
     * macro is then expanded from the target's first build configuration: bundleName gives the
     * product name and bundleIdentifier gives PRODUCT_BUNDLE_IDENTIFIER. Without a target the
     * macro becomes empty.
     */
    private void updateAssociatedTargetConstraints(@Nullable PBXNativeTarget associatedTarget) {
      XcodeProjectTemplate projectTemplate = getTemplate();
      if (projectTemplate == null) return;

      projectTemplate.processRecursively(template -> {
        Object constraints = template.getProps().get("OptionConstraints");
        if (constraints instanceof List) {
          for (@NonNls Dictionary constraint : ((List<Dictionary>)constraints)) {
            String constraintType;
            JComponent component = myComponentsMap.get(constraint.getNotNullString("Identifier"));
            if (component != null) {
              if (component instanceof JTextField) {
                constraintType = constraint.getNotNullString("ConstraintType");
                switch (constraintType) {
                  case "RequirementIfAssociatedTarget":
                    component.setEnabled(associatedTarget == null);
                    break;
                  case "DefaultIfAssociatedTarget":
                    component.setEnabled(true);
                    break;
                  default:
                    OCLog.LOG.warn("Unknown ConstraintType: " + constraintType);
                    break;
                }
              }

              String value = constraint.getNotNullString("Value");
              // Group 2 is the setting name and groups 1 and 3 the text around it, so
              // "___ASSOCIATEDTARGET_bundleIdentifier___.watchkitapp" with identifier "a.b.App"
              // becomes "a.b.App.watchkitapp", and becomes ".watchkitapp" when no target is
              // chosen.
              Matcher matcher = Pattern.compile("(.*)___ASSOCIATEDTARGET_(\\w+)___(.*)").matcher(value);
              if (matcher.matches()) {
                @NonNls String buildSettingName = matcher.group(2);
                String replacement = "";

                if (associatedTarget != null) {
                  XCBuildConfiguration configuration = associatedTarget.getBuildConfigurations().get(0);
                  switch (buildSettingName) {
                    case "bundleName" -> replacement = XCBuildSettings.getRawBuildSettings(configuration).getProductName();
                    case "bundleIdentifier" -> replacement =
                      XCBuildSettings.getRawBuildSettings(configuration).getBuildSetting("PRODUCT_BUNDLE_IDENTIFIER").getString();
                    default -> OCLog.LOG.warn("Unknown associated target macro: " + value);
                  }
                }

                // quoteReplacement keeps a "$" or "\" inside a build setting value from being read
                // as a group reference.
                @Nls String text = matcher.replaceFirst("$1" + Matcher.quoteReplacement(StringUtil.notNullize(replacement)) + "$3");
                String oldText = null;
                // Blank results leave the component as it is, so oldText stays null and nothing is
                // recorded for saving.
                if (!StringUtil.isEmptyOrSpaces(text)) {
                  if (component instanceof JTextField) {
                    oldText = ((JTextField)component).getText();
                    ((JTextField)component).setText(text);
                  }
                  else if (component instanceof JLabel) {
                    oldText = ((JLabel)component).getText();
                    ((JLabel)component).setText(text);
                  }
                }

                // Recorded only once, so the user's own text survives repeated target changes
                // instead of the last derived text.
                if (oldText != null && component.getClientProperty(VALUE_TO_SAVE) == null) {
                  component.putClientProperty(VALUE_TO_SAVE, oldText);
                }
              }
            }
          }
        }
        return true;
      });
    }

    /**
     * Copies the class prefix of the selected project into the "classPrefix" field, when the
     * template has one.
     */
    private void updateClassPrefixForSelectedProject(@NotNull JComboBox<?> comboBox) {
      PBXProjectFile selected = (PBXProjectFile)comboBox.getSelectedItem();
      if (selected != null) {
        JTextField component = (JTextField)myComponentsMap.get("classPrefix");
        if (component != null)
          component.setText(selected.getProjectObject().getClassPrefix());
      }
    }

    /**
     * Turns a default value into a format string by replacing the group 1 span of each
     * XcodeTemplateUtil.VAR match with "%s", and watches each text field named by group 2. For
     * example, literal text A, a match, ".", a match gives "A%s.%s". Each edit of a watched field
     * recomputes the label.
     */
    private void installSynchronization(final String identifier, final String defaultValue) {
      final Matcher matcher = XcodeTemplateUtil.VAR.matcher(defaultValue);
      final List<String> watched = new ArrayList<>();
      // The lambda needs a fixed reference, but the format is only known after the loop. The first
      // run happens after format[0] is set.
      final String[] format = new String[1];

      final Runnable updateLabel = () -> {
        final String[] vars = new String[watched.size()];
        for (int i = 0; i < watched.size(); i++) {
          final String key = watched.get(i);
          final JTextField textField = (JTextField)myComponentsMap.get(key);
          // The trimmed text is escaped with '-' by BuildSettingFormat.escape, and the third flag
          // is false only for "bundleIdentifierPrefix".
          final String s = BuildSettingFormat.escape(textField.getText().trim(), '-', !"bundleIdentifierPrefix".equals(key), false);
          // A field that is blank after escaping contributes its EMPTY_REPLACEMENT instead.
          vars[i] = s.length() == 0 ? (String)textField.getClientProperty(EMPTY_REPLACEMENT) : s;
        }

        ((JLabel)myComponentsMap.get(identifier)).setText(String.format(format[0], vars));
      };

      final DocumentAdapter documentAdapter = new DocumentAdapter() {
        @Override
        protected void textChanged(@NotNull final DocumentEvent e) {
          updateLabel.run();
        }
      };

      int k = 0;
      @NlsSafe final StringBuilder sb = new StringBuilder();
      // find(k) resets the matcher and searches from k, so the literal text between matches is
      // copied exactly once.
      while (matcher.find(k)) {
        final String id = matcher.group(2);
        sb.append(defaultValue, k, matcher.start(1)).append("%s");
        k = matcher.end(1);
        final JComponent component = myComponentsMap.get(id);
        if (component instanceof JTextField) {
          watched.add(id);
          ((JTextField)component).getDocument().addDocumentListener(documentAdapter);
        }
      }

      // Literal text after the last match is kept as-is.
      if (k < defaultValue.length()) {
        sb.append(defaultValue.substring(k));
      }

      format[0] = sb.toString();

      // Runs once now so the label shows the composed text before any field is edited.
      updateLabel.run();
    }

    /**
     * Enables the dependant component only while the checkbox it depends on is checked; the
     * current state is applied immediately and then tracked by a listener. When dependsOn is not a
     * checkbox, nothing is wired. Both identifiers must already be registered, as the assertions
     * require.
     */
    private void installDependency(@NotNull String dependant, @NotNull String dependsOn) {
      final JComponent c = myComponentsMap.get(dependsOn);
      assert c != null;
      final JComponent d = myComponentsMap.get(dependant);
      assert d != null;

      if (c instanceof JCheckBox) {
        final JCheckBox checkBox = (JCheckBox)c;
        d.setEnabled(checkBox.isSelected());
        checkBox.addChangeListener(new ChangeListener() {
          @Override
          public void stateChanged(ChangeEvent e) {
            d.setEnabled(((JCheckBox)e.getSource()).isSelected());
          }
        });
      }
    }

    @Override
    public boolean requestFocusInInvalidField() {
      final JComponent component = getPreferredFocusedComponent(false);
      if (component != null) {
        SwingUtilities.invokeLater(() -> IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown(
          () -> IdeFocusManager.getGlobalInstance().requestFocus(component, true)));
      }
      return component != null;
    }

    @Override
    public @NotNull Map<String, Object> gatherValues() {
      final HashMap<String, Object> result = new HashMap<>();
      // Keyed by option identifier; each value comes from getValue for its component.
      iterateComponents((c, s) -> {
        result.put(s, getValue(c));
        return true;
      });
      return result;
    }

    @Override
    public JComponent getPreferredFocusedComponent(boolean any) {
      final JComponent[] focused = new JComponent[]{null};
      iterateComponents((c, s) -> {
        if ("classPrefix".equals(s)) {
          return true;
        }
        if (c instanceof JTextField && c.isEnabled()) {
          if (any && focused[0] == null) {
            focused[0] = c;
            return false;
          }
          if (((JTextField)c).getText().trim().length() == 0) {
            focused[0] = c;
            return false;
          }
        }
        return true;
      });
      return focused[0];
    }

    private boolean isPersisted(@NotNull JComponent c) {
      // Identity comparison holds because the boolean stored by addComponent is autoboxed to the
      // canonical Boolean.TRUE or Boolean.FALSE.
      return c.getClientProperty(PERSISTED) == Boolean.TRUE;
    }

    /**
     * Copies each component's current state into mySavedValues, and into myPersistedValues when it
     * is marked persisted. Blank text fields and combos whose item has empty text are skipped, so
     * the earlier value stays. Labels store nothing, yet every non-persisted identifier is removed
     * from the persisted map.
     */
    private void saveOldValues() {
      iterateComponents((c, s) -> {
        if (c instanceof JCheckBox) {
          mySavedValues.put(s, ((JCheckBox)c).isSelected());
          if (isPersisted(c)) {
            myPersistedValues.put(s, ((JCheckBox)c).isSelected());
          }
        }
        else if (c instanceof JTextField) {
          // Text captured before an associated-target constraint overwrote the field wins over the
          // field's current text.
          String text = (String)c.getClientProperty(VALUE_TO_SAVE);
          if (text == null) {
            text = ((JTextField)c).getText();
          }
          if (text.length() > 0) {
            mySavedValues.put(s, text);
          }
          if (isPersisted(c)) {
            if (text.length() > 0) {
              myPersistedValues.put(s, text);
            }
          }
        }
        else if (c instanceof JComboBox) {
          // The selected item itself is stored, e.g. a ComboBoxValue or a PBXProjectFile, not its
          // display text.
          Object item = ((JComboBox<?>)c).getSelectedItem();
          if (item != null && item.toString().length() > 0) {
            mySavedValues.put(s, item);
          }
          if (item != null && isPersisted(c)) {
            if (item.toString().length() > 0) {
              myPersistedValues.put(s, item);
            }
          }
        }
        if (!isPersisted(c)) {
          myPersistedValues.remove(s);
        }
        return true;
      });
    }

    /**
     * Puts saved values back by identifier; a combo matches a saved ComboBoxValue by value alone,
     * so the same value carries over between templates whose descriptions differ.
     */
    private void restoreValues() {
      iterateComponents((c, s) -> {
        if (c instanceof JCheckBox) {
          Boolean b = (Boolean)mySavedValues.get(s);
          if (b != null) {
            ((JCheckBox)c).setSelected(b);
          }
        }
        else if (c instanceof JTextField) {
          String b = (String)mySavedValues.get(s);
          if (b != null) {
            ((JTextField)c).setText(b);
          }
        }
        else if (c instanceof JComboBox) {
          Object b = mySavedValues.get(s);
          if (b != null) {
            ((JComboBox<?>)c).setSelectedItem(b);
          }
        }
        return true;
      });

      // Runs after restoring, so the class prefix of the selected project replaces any restored
      // prefix.
      JComboBox<?> projectCombo = (JComboBox<?>)myComponentsMap.get("__PROJECT__");
      if (projectCombo != null) {
        updateClassPrefixForSelectedProject(projectCombo);
      }

      // Reapplies target constraints, since restored text may have replaced derived text.
      JComboBox<PBXNativeTarget> targetCombo = (JComboBox<PBXNativeTarget>)myComponentsMap.get("__ASSOCIATEDTARGET__");
      if (targetCombo != null) {
        updateAssociatedTargetConstraints((PBXNativeTarget)targetCombo.getSelectedItem());
      }
    }

    private JLabel addLabel(FormBuilder builder, @Nls String title, String identifier, String defaultValue, boolean notPersisted,
                            @NlsContexts.Tooltip String tooltip) {
      // Labels are shown in gray and keep the default value as their initial text.
      return addComponent(builder, title, identifier, defaultValue, notPersisted, tooltip, (labelText, initialValue) -> {
        JLabel label = new JLabel(initialValue);
        label.setForeground(JBColor.GRAY);
        return label;
      });
    }

    private JComboBox<ComboBoxValue> addCombo(FormBuilder builder, @Nls String title, String identifier,
                                          Map<String, @Nls String> value, String defaultValue, boolean notPersisted,
                                          @Nls String tooltip) {
      // Kept so items removed by updateRequiredOptionsForValues can later be re-added with their
      // display text.
      myValueDescriptions.put(identifier, value);

      return addComponent(builder, title, identifier, defaultValue, notPersisted,tooltip, (labelText, initialValue) -> {
        JComboBox<ComboBoxValue> comboBox = new ComboBox<>(value.entrySet().stream()
                                                              .map(e -> new ComboBoxValue(e.getKey(), e.getValue()))
                                                              .toArray(ComboBoxValue[]::new));
        // Without a default the first item is selected; otherwise a ComboBoxValue built from the
        // default selects the item with that value, since equality ignores the description.
        comboBox.setSelectedItem(initialValue == null ? comboBox.getModel().getElementAt(0) : new ComboBoxValue(initialValue, initialValue));
        comboBox.addItemListener(e -> {
          // Each change fires a DESELECTED event and a SELECTED event; only the latter triggers
          // the update.
          if (e.getStateChange() != ItemEvent.SELECTED) return;
          updateRequiredOptionsForValues(identifier);
        });
        return comboBox;
      });
    }

    /**
     * For every pop-up with requirements other than the given one, each value is checked against
     * its requirement map of option identifier to a required value or a list of allowed values.
     * The current value comes from the overridden options or from the selected combo item. If all
     * requirements hold, the value is added back to the combo, otherwise it is removed. For
     * example, a value requiring {"platform": ["iOS", "macOS"]} disappears when the platform combo
     * selects "tvOS" and returns when it selects "iOS".
     */
    private void updateRequiredOptionsForValues(@Nullable String identifier) {
      myRequiredOptionsForValues.forEach((curOption, requiredOptionsForValues) -> {
        // Skipping the option whose own selection triggered the call keeps its combo from changing
        // while the event is still being handled.
        if (curOption.equals(identifier)) return;
        requiredOptionsForValues.forEach((curValue, requiredOptionValue) -> {
          boolean matchesRequirement = ((Plist)requiredOptionValue).entrySet().stream().allMatch(requirement -> {
            String value;
            if (myOverriddenOptions.containsKey(requirement.getKey())) {
              value = myOverriddenOptions.get(requirement.getKey());
            }
            else {
              JComponent optionComponent = myComponentsMap.get(requirement.getKey());
              // An option without a component counts as satisfied.
              if (optionComponent == null) return true;
              // A required option whose component is not a combo fails the check, so the dependent
              // value is removed.
              if (!(optionComponent instanceof JComboBox)) {
                OCLog.LOG.warn("Unexpected component " + optionComponent + " for a required option " + requirement.getKey());
                return false;
              }
              value = ((ComboBoxValue)((JComboBox<?>)optionComponent).getSelectedItem()).getValue();
            }
            Object requirementValue = requirement.getValue();
            if (requirementValue instanceof List) {
              return ((List<?>)requirementValue).contains(value);
            }
            return requirementValue.equals(value);
          });
          var optionComponent = (JComboBox<ComboBoxValue>)myComponentsMap.get(curOption);
          if (matchesRequirement) {
            addItemIfMissing(optionComponent, curOption, curValue);
          } else {
            // A ComboBoxValue built from the value alone removes the matching item, since equals
            // compares only values.
            optionComponent.removeItem(new ComboBoxValue(curValue, curValue));
          }
        });
      });
    }

    /**
     * Scans items by value and appends a missing value at the end with its description from
     * myValueDescriptions.
     */
    private void addItemIfMissing(@NotNull JComboBox<ComboBoxValue> optionComponent,
                                  @NotNull String identifier,
                                  @NotNull @NlsSafe String value) {
      boolean found = false;
      for (int i = 0; i < optionComponent.getItemCount(); i++) {
        if (value.equals(optionComponent.getItemAt(i).getValue())) {
          found = true;
          break;
        }
      }
      if (!found) {
        optionComponent.addItem(new ComboBoxValue(value, myValueDescriptions.get(identifier).get(value)));
      }
    }

    private JTextField addField(FormBuilder builder, @Nls String title, String identifier, String defaultValue, boolean notPersisted,
                                @NlsContexts.Tooltip String tooltip) {
      return addComponent(builder, title, identifier, defaultValue, notPersisted, tooltip, (fieldTitle, initialValue) -> new JTextField(initialValue));
    }

    private JCheckBox addCheckbox(final FormBuilder builder, @Nls final String title, final String identifier,
                                  @Nullable final Boolean defaultValue, boolean notPersisted,
                                  @NlsContexts.Tooltip final String tooltip) {
      // The title becomes the checkbox's own text, and the form label is empty.
      return addComponent(builder, "", identifier, defaultValue, notPersisted, tooltip, (text, checked) -> new JCheckBox(title, checked));
    }

    /**
     * Creates the component through fun from the title and default value, tags it with its
     * identifier and persisted flag, and registers it, replacing any component with the same
     * identifier. A null title adds the component hidden, which keeps it in the map, so its value
     * is still saved, restored and gathered.
     */
    private <T extends JComponent, V> T addComponent(final FormBuilder b, @Nls final String title, final String identifier,
                                                     final V defaultValue,
                                                     final boolean notPersisted, @NlsContexts.Tooltip final String tooltip,
                                                     final PairFunction<String, V, T> fun) {
      final T result = fun.fun(title, defaultValue);
      assert result != null;
      result.putClientProperty("TEMPLATE_KEY", identifier);
      result.putClientProperty(PERSISTED, !notPersisted);

      if (tooltip != null) {
        result.setToolTipText(tooltip);
      }

      myComponentsMap.put(identifier, result);

      if (title != null) {
        b.addLabeledComponent(title, result);
      }
      else {
        b.addComponent(result);
        result.setVisible(false);
      }
      return result;
    }
  }

  /**
   * Pop-up item pairing the value passed on for the template with the text shown in the combo;
   * equality and hash use the value only.
   */
  static class ComboBoxValue {
    @NotNull
    private final String value;

    @NotNull
    private final String description;

    ComboBoxValue(@NonNls @NotNull String value, @Nls @NotNull String description) {
      this.value = value;
      this.description = description;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      ComboBoxValue value1 = (ComboBoxValue)o;
      // Descriptions are ignored, so items built from the same value compare equal regardless of
      // their display text.
      return Objects.equals(value, value1.value);
    }

    /**
     * Value can be interpreted by xcode
     */
    @NonNls
    @NotNull
    String getValue() {
      return value;
    }

    @Override
    public int hashCode() {
      return Objects.hash(value);
    }

    @Override
    public String toString() {
      // The combo's default renderer displays this text.
      return description;
    }
  }
}
