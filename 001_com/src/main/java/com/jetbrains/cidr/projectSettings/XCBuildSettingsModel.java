/*
 * Builds a property-table model of Xcode build settings across every configuration of one
 * configuration list. The constructor gathers one GroupSetting per distinct setting name, and each
 * has one ConfigurationSetting child per configuration. A group row shows the value its children
 * share, or the MULTIPLE_VALUES marker when they differ, and editing that row writes to the
 * children. Setting handles rendering and editing and picks a combo box, a string-list dialog or a
 * text field from the setting's specification. Edited values come back as unresolved strings or as
 * lists of StringListItem; ConfigurationSetting finds its configuration again by name on each call
 * and writes changes inside a write action.
 */
package com.jetbrains.cidr.projectSettings;

import com.intellij.designer.model.PropertiesContainer;
import com.intellij.designer.model.Property;
import com.intellij.designer.model.PropertyContext;
import com.intellij.designer.propertyTable.InplaceContext;
import com.intellij.designer.propertyTable.PropertyEditor;
import com.intellij.designer.propertyTable.PropertyRenderer;
import com.intellij.designer.propertyTable.editors.ComboEditor;
import com.intellij.designer.propertyTable.editors.TextEditor;
import com.intellij.designer.propertyTable.renderers.LabelPropertyRenderer;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.ListItemDescriptorAdapter;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.AddEditRemovePanel;
import com.intellij.ui.BooleanTableCellEditor;
import com.intellij.ui.BooleanTableCellRenderer;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.DoubleClickListener;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.popup.list.GroupedItemsListRenderer;
import com.intellij.ui.table.JBTable;
import com.intellij.util.Function;
import com.intellij.util.NullableFunction;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.frameworks.AppleArchitecture;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystem;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingDescription;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingSpecification;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.EnumBuildSettingSpecification;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.UnresolvedPathListEntry;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XCConfigurationList;
import com.jetbrains.cidr.lang.OCLog;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Container handed to the property table; its rows are the GroupSetting objects built once in the
 * constructor, so settings added to the configurations later do not appear until a new model is
 * created.
 */
class XCBuildSettingsModel extends PropertiesContainer<XCBuildSettingsModel.GroupSetting> {
  public static final String USER_DEFINED_SETTINGS = "User-Defined Settings";
  /**
   * Used as an identity sentinel: Setting.isMultipleValues and GroupSetting.setValue compare with
   * ==, so only this exact String instance counts, not an equal string the user types.
   */
  public static final String MULTIPLE_VALUES = "<Multiple values>";
  public static final String OTHER_VALUE = "Custom value...";

  /**
   * Parent for the input dialog of the custom combo value and for the string-list dialog; it may
   * be null.
   */
  @Nullable private final JComponent parentComponent;
  /**
   * Read by ConfigurationSetting on every access to find its configuration by name.
   */
  @NotNull private final XCConfigurationList configurationList;
  @NotNull private List<GroupSetting> groupSettings = new ArrayList<GroupSetting>();

  public XCBuildSettingsModel(@Nullable JComponent parentComponent, @NotNull XCConfigurationList configurationList) {
    this.parentComponent = parentComponent;
    this.configurationList = configurationList;

    groupSettings.clear();
    final HashSet<String> processedSettings = new HashSet<String>();
    final List<XCBuildConfiguration> configurations = this.configurationList.getConfigurations();
    // First pass: settings whose specification has a category, so they are listed first and are
    // filed under that category's description.
    for (XCBuildConfiguration configuration : configurations) {
      final AppleBuildSystem buildSystem = configuration.getBuildSystem();
      if (buildSystem == null) continue;
      for (String settingName : buildSystem.getBuildSettings()) {
        final BuildSettingSpecification spec = buildSystem.getSpecification(settingName);
        if (spec != null && spec.getCategory() != null) {
          addSetting(processedSettings, settingName, buildSystem, configurations);
        }
      }
    }
    // Second pass: settings declared in each configuration or in its base configuration, including
    // names the build system has no specification for; these end up under USER_DEFINED_SETTINGS.
    for (XCBuildConfiguration configuration : configurations) {
      final AppleBuildSystem buildSystem = configuration.getBuildSystem();
      if (buildSystem == null) continue;
      // Arrays.asList accepts the null base configuration, so it is skipped inside the loop
      // instead of being filtered here.
      for (XCBuildConfiguration nextConfiguration : Arrays.asList(configuration, configuration.getBaseConfiguration())) {
        if (nextConfiguration != null) {
          for (String settingName : nextConfiguration.getDeclaredBuildSettingValues().keySet()) {
            // The specification and description are taken from the build system of the
            // configuration being scanned, even for names that come from its base configuration.
            addSetting(processedSettings, settingName, buildSystem, configurations);
          }
        }
      }
    }
  }

  private void addSetting(Set<String> processedSettings,
                          String name,
                          AppleBuildSystem buildSystem,
                          List<XCBuildConfiguration> configurations) {
    // The first pass that sees a name wins; later duplicates, from other configurations or from
    // the second pass, are dropped, so each name gets exactly one GroupSetting.
    if (!processedSettings.add(name)) return;
    final BuildSettingSpecification spec = buildSystem.getSpecification(name);
    // A null spec gives a null group, which GroupSetting.getGroup maps to USER_DEFINED_SETTINGS;
    // the children are created for all configurations, not only the one that declared the name.
    groupSettings.add(new GroupSetting(
      name, spec == null ? null : buildSystem.getCategoryDescription(spec.getCategory()),
      spec, buildSystem.getDescription(name), configurations
    ));
  }

  @Override
  public List<GroupSetting> getProperties() {
    // Returns the live list that the constructor filled, not a copy.
    return groupSettings;
  }

  @NotNull
  private static String settingDisplayName(@NotNull String settingName, @Nullable BuildSettingDescription desc) {
    String displayName = desc != null ? desc.getDisplayName() : null;
    return displayName != null ? displayName : settingName;
  }

  /**
   * One entry in a ComboBoxEditor. The display text and unresolved value are kept apart, so the
   * combo can show a friendly label while the stored setting gets the raw value.
   */
  public static abstract class ComboBoxItem {
    @NotNull
    public static ComboBoxItem create(@Nullable String displayValue,
                                      @Nullable String unresolvedValue) {
      return create(displayValue, unresolvedValue, false, null);
    }

    @NotNull
    public static ComboBoxItem create(@Nullable String displayValue,
                                      @Nullable String unresolvedValue,
                                      boolean hasSeparator,
                                      @Nullable String separatorTitle) {
      // Closes over the arguments; a null displayValue makes the unresolved value the label, for
      // example create(null, "x86_64") shows "x86_64".
      return new ComboBoxItem() {
        @Override
        @Nullable
        public String getDisplayValue() {
          return displayValue == null ? unresolvedValue : displayValue;
        }

        @Override
        @Nullable
        public String getUnresolvedValue() {
          return unresolvedValue;
        }

        @Override
        public boolean hasSeparator() {
          return hasSeparator;
        }

        @Nullable
        @Override
        public String getSeparatorTitle() {
          return separatorTitle;
        }
      };
    }

    @Nullable
    public abstract String getDisplayValue();

    @Nullable
    public abstract String getUnresolvedValue();

    public boolean hasSeparator() {
      return false;
    }

    @Nullable
    public String getSeparatorTitle() {
      return null;
    }

    /**
     * Called when the user picks the item; returning false makes the editor cancel instead of
     * committing, which the custom-value item uses when its dialog is dismissed.
     */
    public boolean onSelected() {
      return true;
    }
  }

  /**
   * Mutable row object for StringListEditor: the table model writes edited text straight into
   * value.
   */
  public static class StringListItem {
    @NotNull String value;

    public StringListItem(@NotNull String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return value;
    }
  }

  /**
   * Adds the per-entry recursive flag kept by path-list settings; ConfigurationSetting.applyValue
   * checks for this subclass before StringListItem.
   */
  public static class PathListItem extends StringListItem {
    boolean recursive;

    public PathListItem(@NotNull String value, boolean recursive) {
      super(value);
      this.recursive = recursive;
    }

    @Override
    public String toString() {
      // Text form is value and flag joined by a colon, for example "/usr/include:true".
      return value + ":" + recursive;
    }
  }

  /**
   * Shared rendering and editing for group rows and per-configuration rows. Values passed in are a
   * BuildSetting, null, or the MULTIPLE_VALUES sentinel; subclasses supply the values and the
   * platform used for architecture labels.
   */
  public abstract class Setting extends Property<XCBuildSettingsModel> {
    @NotNull protected final String mySettingName;
    @Nullable protected final BuildSettingSpecification mySpec;
    @Nullable protected final BuildSettingDescription myDesc;

    private PropertyEditor editor;

    public Setting(@Nullable Property parent,
                   @NotNull String settingName,
                   @NotNull String displayName,
                   @Nullable BuildSettingSpecification spec,
                   @Nullable BuildSettingDescription desc) {
      super(parent, displayName);
      mySettingName = settingName;
      mySpec = spec;
      myDesc = desc;
    }

    @Override
    public boolean needRefreshPropertyList() {
      return true;
    }

    @NotNull
    public String getSettingName() {
      return mySettingName;
    }

    @Nullable
    private BuildSetting asBuildSetting(@Nullable Object value) {
      if (value == null) return null;
      if (isMultipleValues(value)) return null;
      return (BuildSetting)value;
    }

    final boolean isMultipleValues(@Nullable Object value) {
      return value == MULTIPLE_VALUES;
    }

    @Nullable
    final String getUnresolvedText(@Nullable Object value) {
      final BuildSetting buildSetting = asBuildSetting(value);
      return buildSetting == null ? null : buildSetting.getUnresolvedString();
    }

    @Nullable
    private String getDisplayText(@Nullable XCBuildSettingsModel container, @Nullable Object value) {
      if (value == null) return null;
      if (isMultipleValues(value)) return MULTIPLE_VALUES;

      final String str = ((BuildSetting)value).getString();

      if (mySpec != null) {
        if (mySpec.isSDKSetting()) {
          // The resolved string is matched to an SDK; findSdk then tells whether it names one
          // specific SDK (shown plainly) or only resolves to one (shown wrapped as "Latest
          // (...)").
          final AppleSdk sdk = str == null ? null : AppleSdkManager.getInstance().findSdkBySettingValue(str);
          if (sdk != null) {
            return sdkDisplayName(sdk, AppleSdkManager.getInstance().findSdk(str) != null);
          }
        }
        else if (mySpec.isArchitecturesSetting()) {
          // Needs the model to learn the platform; for a group row this is null when the
          // configurations disagree, and the raw value is shown.
          final ApplePlatform platform = container == null ? null : getPlatform(container);
          if (platform != null) {
            // Only a value that is entirely one variable reference matches; the name pulled out of
            // the match is looked up among the platform's architecture settings.
            final Matcher archMatcher = BuildSetting.VARIABLE_PATTERN.first.matcher(((BuildSetting)value).getUnresolvedString());
            if (archMatcher.matches()) {
              final String arch = BuildSetting.VARIABLE_PATTERN.second.fun(archMatcher);
              final AppleArchitecture architecture = platform.findArchitectureBySetting(arch);
              if (architecture != null) {
                return architecture.getDisplayableName();
              }
            }
          }
        }

        // Only YES or NO in any case is rewritten, for example "YES" becomes "yes" and then "Yes";
        // other strings in a boolean setting fall through to the description lookup.
        if (mySpec.getType() == BuildSettingSpecification.Type.BOOLEAN && str != null && (("YES".equalsIgnoreCase(str)) || ("NO".equalsIgnoreCase(str)))) {
          return StringUtil.capitalize(str.toLowerCase());
        }
      }
      if (myDesc != null) {
        // Value descriptions are keyed by the resolved string, the same key the ENUM combo uses
        // for its items.
        final BuildSettingDescription.ValueDescription valueDesc = myDesc.getValueSpecs().get(str);
        final String valueName = valueDesc == null ? null : valueDesc.getDisplayName();
        if (valueName != null) {
          return valueName;
        }
      }

      return str;
    }
    
    private String sdkDisplayName(AppleSdk sdk, boolean explicit) {
      // Joins the platform display name and the SDK version string; a non-explicit label wraps
      // that text in "Latest (" and ")".
      final String displayName = sdk.getPlatform().getDisplayName() + " " + sdk.getVersionString();
      return explicit ? displayName : "Latest (" + displayName + ")";
    }

    @Override
    @NotNull
    public PropertyRenderer getRenderer() {
      // A new renderer is built on each call; the container it receives is cast to this model to
      // reach the platform.
      LabelPropertyRenderer renderer = new LabelPropertyRenderer(null) {
        @Override
        @NotNull
        public JComponent getComponent(@Nullable PropertiesContainer container, PropertyContext context, @Nullable Object value, boolean selected, boolean hasFocus) {
          JComponent component = super.getComponent(container, context, value, selected, hasFocus);
          setText(getDisplayText((XCBuildSettingsModel)container, value));
          return component;
        }
      };
      return renderer;
    }

    @Nullable
    protected abstract ApplePlatform getPlatform(@NotNull XCBuildSettingsModel model);

    @Override
    public PropertyEditor getEditor() {
      // Built lazily and cached per Setting, so editor fields such as isMultipleValues and the
      // string-list items persist between edits and are reset in each getComponent call.
      if (editor == null) {
        editor = createEditor();
      }
      return editor;
    }

    private PropertyEditor createEditor() {
      // Precedence: SDK settings, then architectures, then the spec type. Types not listed in the
      // switch, and settings without a spec, fall through to the text editor.
      if (mySpec != null) {
        if (mySpec.isSDKSetting()) {
          return new ComboBoxEditor() {
            @Override
            @NotNull
            protected List<ComboBoxItem> getItems(XCBuildSettingsModel container) {
              final ArrayList<ComboBoxItem> result = new ArrayList<ComboBoxItem>();
              // macOS SDKs are listed before iOS ones; a platform that is not found, or that has
              // no SDKs, adds nothing.
              fillSdks(result, ApplePlatform.Type.MACOS);
              fillSdks(result, ApplePlatform.Type.IOS);
              return result;
            }

            private void fillSdks(@NotNull List<ComboBoxItem> result, @NotNull final ApplePlatform.Type platformType) {
              final ApplePlatform platform = AppleSdkManager.getInstance().findPlatformByType(platformType);
              if (platform == null) {
                return;
              }
              final List<AppleSdk> sdks = platform.getSdks();
              if (sdks.isEmpty()) {
                return;
              }
              
              // Heads each platform's group with a separator titled by the platform; its value is
              // the platform name, not an SDK name, which getDisplayText later shows as "Latest
              // (...)". The label is taken from the first SDK in the platform's list.
              result.add(ComboBoxItem.create(
                sdkDisplayName(sdks.get(0), false),
                platform.getName(), true, platform.getDisplayName()
              ));
              for (final AppleSdk sdk : sdks) {
                result.add(ComboBoxItem.create(
                  sdkDisplayName(sdk, true),
                  sdk.getName()
                ));
              }
            }
          };
        }
        if (mySpec.isArchitecturesSetting()) {
          return new ComboBoxEditor() {
            @Override
            @NotNull
            protected List<ComboBoxItem> getItems(@Nullable XCBuildSettingsModel container) {
              final List<ComboBoxItem> result = new ArrayList<ComboBoxItem>();
              // Stays empty without a model or a single common platform; the user can still enter
              // a value through the custom item that getComponent appends.
              if (container != null) {
                final ApplePlatform platform = getPlatform(container);
                if (platform != null) {
                  for (AppleArchitecture arch : platform.getArchitectures()) {
                    if (arch.isListInEnum()) {
                      final String archSettingName = arch.getArchitectureSetting();
                      result.add(ComboBoxItem.create(
                        arch.getDisplayableName(),
                        archSettingName == null ? arch.getId() : "$(" + archSettingName + ")"
                      ));
                    }
                  }
                }
              }
              return result;
            }
          };
        }
        switch (mySpec.getType()) {
          case PATH_LIST:
            return new StringListEditor(true);
          case STRING_LIST:
            return new StringListEditor(false);
          case BOOLEAN:
            return new ComboBoxEditor() {
              @Override
              @NotNull
              protected List<ComboBoxItem> getItems(XCBuildSettingsModel container) {
                // Arrays.asList returns a fixed-size list; ComboBoxEditor.getComponent copies it
                // before appending items.
                return Arrays.asList(
                  ComboBoxItem.create("Yes", "YES"),
                  ComboBoxItem.create("No", "NO")
                );
              }
            };
          case ENUM:
            return new ComboBoxEditor() {
              @Override
              @NotNull
              protected List<ComboBoxItem> getItems(XCBuildSettingsModel container) {
                final List<ComboBoxItem> result = new ArrayList<ComboBoxItem>();
                // Safe only because a spec of type ENUM is expected to be an
                // EnumBuildSettingSpecification; the cast fails otherwise.
                for (String value : ((EnumBuildSettingSpecification)mySpec).getValues()) {
                  String displayName = null;

                  if (myDesc != null) {
                    final BuildSettingDescription.ValueDescription valueDesc = myDesc.getValueSpecs().get(value);
                    if (valueDesc != null) {
                      displayName = valueDesc.getDisplayName();
                    }
                  }
                  // A null displayName makes the item show the raw enum value.
                  result.add(ComboBoxItem.create(
                    displayName, value
                  ));
                }
                return result;
              }
            };
        }
      }

      // Fallback free-text editor; it works on the unresolved string, and the sentinel shows as a
      // grey placeholder instead of text.
      return new TextEditor() {
        boolean isMultipleValues;

        @Override
        @NotNull
        public JComponent getComponent(@Nullable PropertiesContainer container, @Nullable PropertyContext context, Object value, @Nullable InplaceContext inplaceContext) {
          // Must be set here before getValue is called, because getValue uses it to tell "left
          // blank" apart from "cleared on purpose".
          isMultipleValues = isMultipleValues(value);
          if (isMultipleValues) {
            myTextField.getEmptyText().setText(MULTIPLE_VALUES);
          }
          else {
            myTextField.getEmptyText().setText("");
          }
          JComponent component = super.getComponent(container, context, value, inplaceContext);
          return component;
        }

        @Override
        protected void setEditorValue(@Nullable PropertiesContainer container, @Nullable Object value) {
          // The sentinel and null both give null, which leaves the field empty, so the placeholder
          // shows.
          myTextField.setText(getUnresolvedText(value));
        }

        @Override
        public Object getValue() throws Exception {
          Object result = super.getValue();
          // A blank entry on a row whose configurations differ returns the sentinel, which
          // GroupSetting.setValue ignores, so the per-configuration values are kept.
          if (isMultipleValues && StringUtil.isEmptyOrSpaces((String)result)) {
            result = MULTIPLE_VALUES;
          }
          return result;
        }
      };
    }

    /**
     * Combo editor that lists the subclass's items plus the current value and a "Custom value..."
     * entry. It commits the chosen item's unresolved value, or the sentinel when nothing was
     * picked on a row that had differing values.
     */
    public abstract class ComboBoxEditor extends ComboEditor {
      boolean isMultipleValues;
      
      @Nullable private NullableFunction<String, String> customValueEditor;

      ComboBoxEditor() {
        // Uses a grouped renderer so items with hasSeparator get a line above them and an optional
        // caption, as the SDK combo uses for its platform headings.
        myCombo.setRenderer(new GroupedItemsListRenderer(new ListItemDescriptorAdapter() {
          @Nullable
          @Override
          public String getTextFor(Object value) {
            return value == null ? null : ((ComboBoxItem)value).getDisplayValue();
          }
          @Override
          public boolean hasSeparatorAboveOf(Object value) {
            return value == null ? false : ((ComboBoxItem)value).hasSeparator();
          }
          
          @Nullable
          @Override
          public String getCaptionAboveOf(Object value) {
            return value == null ? null : ((ComboBoxItem)value).getSeparatorTitle();
          }
        }) {
          @Override
          protected void customizeComponent(JList list, Object value, boolean isSelected) {
            super.customizeComponent(list, value, isSelected);
            // Keeps captions left-aligned; this runs after super so it is not overwritten for each
            // cell.
            mySeparatorComponent.setCaptionCentered(false);
          }
        });
      }

      @Override
      protected ComboEditorListener createComboListeners() {
        return new ComboEditorListener(this) {
          @Override
          protected void onValueChosen() {
            myCombo.hidePopup();

            // onSelected runs before the commit, so the custom item can open its dialog and set
            // its value first, or cancel the edit.
            final Object item = myCombo.getSelectedItem();
            if (item instanceof ComboBoxItem) {
              if (((ComboBoxItem)item).onSelected()) {
                fireValueCommitted(false, true);
              } else {
                fireEditingCancelled();
              }
            }
          }
        };
      }

      @Override
      @NotNull
      public JComponent getComponent(@Nullable PropertiesContainer container, @Nullable PropertyContext context, Object value, @Nullable InplaceContext inplaceContext) {
        // Copied into an ArrayList because getItems may return a fixed-size list and items are
        // appended below.
        final List<ComboBoxItem> items = new ArrayList<ComboBoxItem>(getItems((XCBuildSettingsModel)container));
        isMultipleValues = isMultipleValues(value);
        final String unresolvedValue = Setting.this.getUnresolvedText(value);
        ComboBoxItem selectedItem = null;
        // Picks the first item whose unresolved value equals the current one; the sentinel gives
        // null, which matches an item only if it also has a null value.
        for (ComboBoxItem item : items) {
          if (Comparing.equal(unresolvedValue, item.getUnresolvedValue())) {
            selectedItem = item;
            break;
          }
        }
        // A current value that is not among the offered items, for example a hand-typed "arm64e",
        // is added as its own item after a separator so it can stay selected.
        if (selectedItem == null && !StringUtil.isEmpty(unresolvedValue)) {
          selectedItem = ComboBoxItem.create(unresolvedValue, unresolvedValue, true, null);
          items.add(selectedItem);
        }
        
        // Always added last; its value starts null and is set only when the user confirms the
        // dialog, and getValue then reads it as the selected item's value.
        items.add(new ComboBoxItem() {
          String value = null;
          
          @Override
          @Nullable
          public String getDisplayValue() {
            return OTHER_VALUE;
          }

          @Override
          @Nullable
          public String getUnresolvedValue() {
            return value;
          }

          @Override
          public boolean hasSeparator() {
            return true;
          }

          @Override
          public boolean onSelected() {
            // Pre-fills the dialog with the current unresolved value, or an empty string for null
            // or the sentinel.
            final String initialValue = new String(unresolvedValue == null ? "" : unresolvedValue);
            value = customValueEditor != null
                           ? customValueEditor.fun(initialValue)
                           : Messages.showInputDialog(parentComponent, null, getName(), null, initialValue, null);
            // Cancelling the dialog gives null; the old value is restored and false is returned,
            // so the listener cancels editing.
            if (value == null) {
              value = unresolvedValue; 
              return false; 
            }
            return true;
          }
        });
        
        // selectedItem may be null, for example for the sentinel or an empty value, and the combo
        // then starts with no selection.
        myCombo.setModel(new CollectionComboBoxModel<ComboBoxItem>(items, selectedItem));
        return myCombo;
      }

      /**
       * When set, this function replaces Messages.showInputDialog for the custom entry; it gets
       * the initial text and returns the new value, or null to cancel.
       */
      public void setCustomValueEditor(@Nullable NullableFunction<String, String> customValueEditor) {
        this.customValueEditor = customValueEditor;
      }

      @Override
      public void updateUI() {
      }

      @NotNull
      protected abstract List<ComboBoxItem> getItems(@Nullable XCBuildSettingsModel container);

      @Override
      public Object getValue() throws Exception {
        final Object selectedItem = myCombo.getSelectedItem();
        // Assumes every combo entry is a ComboBoxItem, which getComponent ensures by building the
        // model itself.
        String value = selectedItem == null ? null : ((ComboBoxItem)selectedItem).getUnresolvedValue();
        if (isMultipleValues && StringUtil.isEmptyOrSpaces(value)) {
          value = MULTIPLE_VALUES;
        }
        return value;
      }
    }

    /**
     * Editor for list-valued settings: the cell shows the unresolved text, and double-click or
     * activate opens a table dialog. On OK it commits the edited rows as a List, which
     * ConfigurationSetting.applyValue turns into list entries.
     */
    public class StringListEditor extends PropertyEditor {
      private final boolean pathList;
      private final JLabel myLabel = new JLabel();
      private boolean multipleValues;
      @NotNull private List<StringListItem> items;

      /**
       * When set, this replaces the modal dialog: it gets the filled panel and returns TRUE to
       * commit; any other result, including null, cancels.
       */
      private Function<AddEditRemovePanel<StringListItem>, Boolean> editOperation = null;

      public StringListEditor(boolean pathList) {
        this.pathList = pathList;
        myLabel.setOpaque(true);
        final DoubleClickListener listener = new DoubleClickListener() {
          @Override
          protected boolean onDoubleClick(MouseEvent event) {
            editStringsList();
            return true;
          }
        };
        listener.installOn(myLabel);
      }

      @Override
      @NotNull
      public JComponent getComponent(@Nullable PropertiesContainer container, @Nullable PropertyContext context, Object value, @Nullable InplaceContext inplaceContext) {
        myLabel.setText(getUnresolvedText(value));

        // Recorded so the dialog's empty text and getValue can tell "values differ" apart from "no
        // values".
        multipleValues = isMultipleValues(value);

        final BuildSetting buildSetting = Setting.this.asBuildSetting(value);
        if (buildSetting == null) {
          // Null and the sentinel both start the dialog with an empty list.
          items = Collections.emptyList();
        } else if (pathList) {
          items = ContainerUtil.map(buildSetting.getUnresolvedPathList(), new Function<UnresolvedPathListEntry, StringListItem>() {
            @Override
            public StringListItem fun(UnresolvedPathListEntry entry) {
              return new PathListItem(entry.getUnresolvedValue(), entry.isRecursive());
            }
          });
        }
        else {
          items = ContainerUtil.map(buildSetting.getUnresolvedStringList(), new Function<String, StringListItem>() {
            @Override
            public StringListItem fun(String s) {
              return new StringListItem(s);
            }
          });
        }
        return myLabel;
      }

      @Override
      public void activate() {
        editStringsList();
      }

      public void editStringsList() {

        // Path lists get a second "Recursive" column. Edits write straight into the row objects,
        // and column 1 casts to PathListItem, so it is only used when pathList is true.
        final AddEditRemovePanel.TableModel<StringListItem> model = new AddEditRemovePanel.TableModel<StringListItem>() {
          @Override
          public int getColumnCount() {
            return pathList ? 2 : 1;
          }

          @Override
          public boolean isEditable(int col) {
            return true;
          }

          @Override
          public void setValue(Object value, StringListItem row, int col) {
            if (col == 0) {
              // A null from the text editor is stored as an empty string, because value is
              // non-null.
              row.value = StringUtil.notNullize((String)value);
            }
            else {
              ((PathListItem)row).recursive = value == Boolean.TRUE;
            }
          }

          @Nullable
          @Override
          public String getColumnName(int columnIndex) {
            return columnIndex == 1 ? "Recursive" : "Path";
          }

          @Override
          public Object getField(StringListItem row, int columnIndex) {
            return columnIndex == 1 ? ((PathListItem)row).recursive : row.value;
          }
        };

        final DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
        final BooleanTableCellRenderer booleanRenderer = new BooleanTableCellRenderer();
        final DefaultCellEditor defaultEditor = new DefaultCellEditor(new JBTextField());
        final BooleanTableCellEditor booleanEditor = new BooleanTableCellEditor(false);
        
        final AddEditRemovePanel<StringListItem> panel = new AddEditRemovePanel<StringListItem>(model, new ArrayList<StringListItem>()) {
          @Override
          protected JBTable createTable() {
            return new JBTable() {
              @Override
              public TableCellRenderer getCellRenderer(int row, int column) {
                // Column 1 exists only for path lists and holds the recursive flag, so it gets
                // checkbox rendering and editing; all other cells use the plain text renderer and
                // the table's normal editor.
                return column == 1 ? booleanRenderer : defaultRenderer;
              }

              @Override
              public TableCellEditor getCellEditor(int row, int column) {
                return column == 1 ? booleanEditor : super.getCellEditor(row, column);
              }
            };
          }

          @Override
          @Nullable
          protected StringListItem addItem() {
            // New rows start empty and match the list kind, so the model's column 1 cast holds.
            return pathList ? new PathListItem("", false) : new StringListItem("");
          }

          @Override
          protected boolean removeItem(StringListItem o) {
            return true;
          }

          @Override
          @Nullable
          protected StringListItem editItem(StringListItem item) {
            // Returns the same item, so "edit" does not open a separate editor; doEdit below
            // switches the table into in-place editing.
            return item;
          }

          @Override
          protected void doAdd() {
            // super.doAdd appends the empty row and selects it; editing then starts on its text
            // cell at once.
            super.doAdd();
            JBTable table = getTable();
            int selectedRow = table.getSelectedRow();
            if (selectedRow != -1) {
              table.editCellAt(selectedRow, 0);
            }
          }

          @Override
          protected void doEdit() {
            JBTable table = getTable();
            if (!table.isEditing()) {
              int selectedRow = table.getSelectedRow();
              if (selectedRow != -1) {
                table.editCellAt(selectedRow, 0);
              }
            }
          }
        };
        
        JBTable table = panel.getTable();
        if (pathList) {
          table.setShowColumns(true);
          // Fixes the Recursive column at 70 pixels so the Path column takes the remaining width.
          table.getColumnModel().getColumn(1).setMaxWidth(70);
          table.getColumnModel().getColumn(1).setMinWidth(70);
        }
        
        // The panel gets its own list, so rows added or removed there do not change items unless
        // the dialog is confirmed.
        panel.setData(new ArrayList<StringListItem>(items));
        if (!items.isEmpty()) {
          table.setRowSelectionInterval(0, 0);
        }
        panel.getEmptyText().setText(multipleValues ? MULTIPLE_VALUES : "No values");

        panel.setPreferredSize(new Dimension(400, 250));
        Boolean ok = null;

        if (editOperation != null) {
          ok = editOperation.fun(panel);
        }
        else {
          DialogBuilder builder = new DialogBuilder(parentComponent);
          builder.setTitle(getName());
          builder.setCenterPanel(panel);
          builder.setPreferredFocusComponent(table);
          builder.showModal(true);
          // Stops an edit still in progress when the dialog closes, so its text reaches the row
          // before panel.getData is read.
          if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
          }
          ok = builder.getDialogWrapper().getExitCode() == DialogWrapper.OK_EXIT_CODE;
        }

        // Compared with Boolean.TRUE so that a null result from editOperation counts as a cancel.
        if (ok == Boolean.TRUE) {
          items = new ArrayList<StringListItem>(panel.getData());
          fireValueCommitted(false, true);
        }
        else {
          fireEditingCancelled();
        }
      }

      public void setEditOperation(Function<AddEditRemovePanel<StringListItem>, Boolean> editOperation) {
        this.editOperation = editOperation;
      }

      @Override
      public void updateUI() {
      }

      @Override
      @Nullable
      public Object getValue() throws Exception {
        // An empty list on a row whose values differ returns the sentinel, so closing the dialog
        // without adding rows leaves each configuration's value alone.
        if (multipleValues && items.isEmpty()) {
          return MULTIPLE_VALUES;
        }
        return items;
      }

    }
  }

  /**
   * Top-level row for one setting name; it combines and fans out the values of its
   * per-configuration children, which are created in configuration-list order.
   */
  public class GroupSetting extends Setting {
    @Nullable private final String group;
    @NotNull private final List<ConfigurationSetting> configurationSettings;

    public GroupSetting(@NotNull String settingName,
                        @Nullable String group,
                        @Nullable BuildSettingSpecification spec,
                        @Nullable BuildSettingDescription desc,
                        @NotNull List<XCBuildConfiguration> configurations) {
      super(null, settingName, settingDisplayName(settingName, desc), spec, desc);
      this.group = group;
      configurationSettings = new ArrayList<ConfigurationSetting>(configurations.size());
      for (XCBuildConfiguration configuration : configurations) {
        configurationSettings.add(new ConfigurationSetting(this, configuration, settingName, spec, desc));
      }
    }

    @Override
    public String getGroup() {
      // Settings with no category, which includes every name without a specification, are grouped
      // under USER_DEFINED_SETTINGS.
      return group == null ? USER_DEFINED_SETTINGS : group;
    }

    @Override
    @NotNull
    public List<ConfigurationSetting> getChildren(@Nullable XCBuildSettingsModel container) {
      return configurationSettings;
    }

    @Override
    public boolean isDefaultValue(@NotNull XCBuildSettingsModel container) throws Exception {
      // Always true for the combined row; only the per-configuration rows report whether a value
      // is set locally.
      return true;
    }

    /**
     * Compares the children's unresolved strings. When all are equal it returns the first child's
     * BuildSetting; when any differs it returns the sentinel. For example Debug "-O0" and Release
     * "-Os" give MULTIPLE_VALUES, and all-null gives null.
     */
    @Override
    public Object getValue(@NotNull XCBuildSettingsModel container) throws Exception {
      BuildSetting commonValue = null;
      Ref<String> commonUnresolvedValue = null;
      for (ConfigurationSetting configurationSetting : getChildren(container)) {
        final BuildSetting buildSetting = configurationSetting.getValue(container);
        final String unresolvedValue = buildSetting == null ? null : buildSetting.getUnresolvedString();
        // The Ref tells "no child seen yet" apart from "first child had a null value", so a null
        // first value still takes part in the comparison.
        if (commonUnresolvedValue == null) {
          commonValue = buildSetting;
          commonUnresolvedValue = Ref.create(unresolvedValue);
        }
        else if (!Comparing.equal(unresolvedValue, commonUnresolvedValue.get())) {
          return MULTIPLE_VALUES;
        }
      }
      return commonValue;
    }

    @Override
    public void setValue(@NotNull XCBuildSettingsModel container, @Nullable Object value) throws Exception {
      if (value == MULTIPLE_VALUES) return;

      // First pass applies the value without forcing; children that report no change, or whose
      // configuration is not found, are remembered.
      final List<ConfigurationSetting> children = getChildren(container);
      List<ConfigurationSetting> toSkip = new ArrayList<ConfigurationSetting>(children.size());
      for (ConfigurationSetting child : children) {
        if (!child.applyValue(container, value, false)) {
          toSkip.add(child);
        }
      }

      // if any configuration was changed, force the value into the unchanged ones as well
      if (toSkip.size() != children.size()) {
        // Example: Debug already holds "YES" and Release holds "NO"; setting "YES" changes
        // Release, so Debug is then force-written too and both configurations end up with the
        // value set in the same way.
        for (ConfigurationSetting child: toSkip) {
          child.applyValue(container, value, true);
        }
      }
    }

    @Override
    public void setDefaultValue(@NotNull XCBuildSettingsModel container) throws Exception {
      // Writes null with force to each child, which applyValue stores through
      // setUnresolvedValue(null).
      for (ConfigurationSetting configurationSetting : getChildren(container)) {
        configurationSetting.setDefaultValue(container);
      }
    }

    @Override
    protected ApplePlatform getPlatform(@NotNull XCBuildSettingsModel model) {
      ApplePlatform result = null;
      for (ConfigurationSetting conf : getChildren(model)) {
        final ApplePlatform current = conf.getPlatform(model);
        if (result != null && !result.equals(current)) {
          return null;
        }
        result = current;
      }
      return result;
    }
  }

  /**
   * Row for one setting in one configuration. Only the configuration name is kept, so each call
   * finds the configuration again through the model's list and returns nothing once it is gone.
   */
  public class ConfigurationSetting extends Setting {
    @NotNull private final String configurationName;

    public ConfigurationSetting(@NotNull GroupSetting parent,
                                @NotNull XCBuildConfiguration configuration,
                                @NotNull String settingName,
                                @Nullable BuildSettingSpecification spec,
                                @Nullable BuildSettingDescription desc) {
      super(parent, settingName, configuration.getName(), spec, desc);
      configurationName = configuration.getName();
    }

    @Override
    protected ApplePlatform getPlatform(@NotNull XCBuildSettingsModel model) {
      final Pair<BuildSetting, XCBuildConfiguration> pair = getBuildSettingAndConfiguration(model);
      // The platform comes from the configuration's base SDK; no configuration or no SDK gives
      // null, which leaves the architecture combo empty.
      final AppleSdk sdk = pair == null ? null : pair.second.getBaseSdk();
      return sdk == null ? null : sdk.getPlatform();
    }

    @Override
    public BuildSetting getValue(@NotNull XCBuildSettingsModel container) {
      final Pair<BuildSetting, XCBuildConfiguration> settingAndConfiguration = getBuildSettingAndConfiguration(container);
      return settingAndConfiguration == null ? null : settingAndConfiguration.first;
    }

    @Nullable
    public Pair<BuildSetting, XCBuildConfiguration> getBuildSettingAndConfiguration(@NotNull XCBuildSettingsModel container) {
      // Lookup by name; a configuration that was renamed or removed gives null, and the callers
      // treat that as no value.
      final XCBuildConfiguration configuration = container.configurationList.findConfiguration(configurationName);
      return configuration == null ? null : Pair.create(configuration.getBuildSetting(mySettingName), configuration);
    }

    @Override
    public boolean isDefaultValue(@NotNull XCBuildSettingsModel container) throws Exception {
      final Pair<BuildSetting, XCBuildConfiguration> settingAndConfiguration = getBuildSettingAndConfiguration(container);
      // Default means not defined in this configuration itself, for example a value that comes
      // only from the base configuration or the build system.
      return settingAndConfiguration == null ||
             !settingAndConfiguration.first.isDefinedIn(settingAndConfiguration.second);
    }

    @Override
    public void setValue(@NotNull XCBuildSettingsModel container, @Nullable final Object value) throws Exception {
      applyValue(container, value, false);
    }

    /**
     * Sets the value on the BuildSetting object and writes it to the configuration only when it
     * reports a change or force is set; returns whether it wrote. GroupSetting.setValue uses this
     * result.
     */
    private boolean applyValue(XCBuildSettingsModel container, Object value, boolean force) {
      final Pair<BuildSetting, XCBuildConfiguration> settingAndConfiguration = getBuildSettingAndConfiguration(container);
      if (settingAndConfiguration == null) return false;

      final BuildSetting buildSetting = settingAndConfiguration.first;
      // Lists come from StringListEditor: the setting is reset to an empty list and each row is
      // appended in order; PathListItem is checked first because it is also a StringListItem.
      if (value instanceof List) {
        buildSetting.setUnresolvedValue(Collections.emptyList());
        for (Object item : (List<?>)value) {
          if (item instanceof PathListItem) {
            buildSetting.appendUnresolvedPathList(((PathListItem)item).value, ((PathListItem)item).recursive);
          }
          else if (item instanceof StringListItem) {
            buildSetting.appendUnresolvedStringList(((StringListItem)item).value);
          }
          else {
            OCLog.LOG.error("Unexpected object in list: " + item + " class: " + (item == null ? null : item.getClass()));
          }
        }
      }
      else {
        // Strings from the combo and text editors, the sentinel and null all take this path;
        // GroupSetting.setValue filters out the sentinel before calling.
        buildSetting.setUnresolvedValue(value);
      }
      // Without force, an unchanged value is not written back, so the declared settings of a
      // configuration stay as they are.
      if (!force && !buildSetting.isModified()) {
        return false;
      }
      // Changes to the configuration must run inside a write action, which WriteAction.execute
      // provides.
      new WriteAction() {
        @Override
        protected void run(@NotNull Result result) throws Throwable {
          settingAndConfiguration.second.setBuildSetting(buildSetting);
        }
      }.execute();
      return true;
    }

    @Override
    public void setDefaultValue(@NotNull XCBuildSettingsModel container) throws Exception {
      // Forced so the null value is written even when the BuildSetting reports no change.
      applyValue(container, null, true);
    }
  }
}
