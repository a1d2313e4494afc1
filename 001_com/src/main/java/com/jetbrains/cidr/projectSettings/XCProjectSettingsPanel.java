/*
 * Builds a three-pane editor for Xcode project settings: a project table, a target table for the
 * selected project, and a details area whose cards are switched by a strip of clickable labels.
 * Choosing a project calls reloadTargets, which lists a "Shared Settings" row and then each
 * target, and selects row 0. Choosing a target calls refreshTargetPanels, which rebuilds the cards
 * and their labels and hands the selected TargetItem to the visible card. Both tables hold the
 * model objects themselves as cell values, which lets renderers, speed search and getSelectedValue
 * cast them back. While selected() is in effect, workspace changes reload the project list and
 * keep the current project when it still exists.
 */
package com.jetbrains.cidr.projectSettings;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ThreeComponentsSplitter;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.PsiFile;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.AnActionButtonRunnable;
import com.intellij.ui.AnActionButtonUpdater;
import com.intellij.ui.ClickListener;
import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.JBCardLayout;
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.SpeedSearchComparator;
import com.intellij.ui.TableSpeedSearch;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.border.CustomLineBorder;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.speedSearch.SpeedSearchUtil;
import com.intellij.ui.table.JBTable;
import com.intellij.util.Function;
import com.intellij.util.containers.Convertor;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.wizard.NewXcodeProjectWizard;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCConfigurationList;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.workspace.OCWorkspaceModificationAdapter;
import com.jetbrains.objc.workspace.OCWorkspaceModificationListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class XCProjectSettingsPanel extends JPanel implements Disposable {
  @NotNull private final Project project;

  /**
   * Rows hold PBXProjectFile objects, in the order given by PBXProjectFile.COMPARATOR.
   */
  private final JBTable projectTable;
  private final JBPanel contentPanel;
  /**
   * Rows hold TargetItem objects, with the project-level "Shared Settings" item always in row 0.
   */
  private final JBTable targetTable;
  /**
   * Horizontal strip with one clickable label per card in contentPanel, in the same order the
   * cards were added.
   */
  private final JPanel targetLabelPanel;
  /**
   * Cards are keyed by the XCTargetSettingsPanel name, which is also the label text, so that name
   * links a label to its card.
   */
  private final JBCardLayout cardLayout;
  /**
   * Null until selected() runs, and replaced on each later call to selected().
   */
  private MessageBusConnection messageBusConnection;

  /**
   * The selection listeners are added before the closing reloadProjects call, so that the first
   * project selection fills the target table and the details area.
   */
  public XCProjectSettingsPanel(@NotNull Project project, @Nullable PBXProjectFile selectFile) {
    super(new BorderLayout());
    this.project = project;

    cardLayout = new JBCardLayout();
    contentPanel = new JBPanel(cardLayout);
    targetLabelPanel = new JPanel();
    targetLabelPanel.setLayout(new BoxLayout(targetLabelPanel, BoxLayout.X_AXIS));

    projectTable = new JBTable();
    targetTable = new JBTable();

    projectTable.setShowGrid(false);
    projectTable.setIntercellSpacing(new Dimension(0, 0));

    targetTable.setShowGrid(false);
    targetTable.setIntercellSpacing(new Dimension(0, 0));

    projectTable.getTableHeader().setReorderingAllowed(false);
    projectTable.getTableHeader().setResizingAllowed(false);

    // The target table has no header; the single column's name is set only for the model.
    targetTable.setTableHeader(null);

    projectTable.getEmptyText().setText("No projects");
    targetTable.getEmptyText().setText("No targets");
    projectTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    targetTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Speed search matches on the project name, because each cell value is the PBXProjectFile
    // itself.
    createSpeedSearch(projectTable, new Convertor<Object, String>() {
      @Override
      public String convert(Object value) {
        return getProjectName(((PBXProjectFile)value));
      }
    });

    createSpeedSearch(targetTable, new Convertor<Object, String>() {
      @Override
      public String convert(Object value) {
        return ((TargetItem)value).name;
      }
    });

    installRenderer(projectTable, new Function<Object, Pair<String, Icon>>() {
      @Override
      public Pair<String, Icon> fun(Object value) {
        // A null cell value yields a null pair, and the renderer then leaves the cell blank.
        return value == null ? null : Pair.create(getProjectName((PBXProjectFile)value), ((PBXProjectFile)value).getIcon(0));
      }
    });

    installRenderer(targetTable, new Function<Object, Pair<String, Icon>>() {
      @Override
      public Pair<String, Icon> fun(Object value) {
        return value == null ? null : Pair.create(((TargetItem)value).name, ((TargetItem)value).icon);
      }
    });

    final ToolbarDecorator targetTableToolbarDecorator = ToolbarDecorator.createDecorator(targetTable);
    targetTableToolbarDecorator
      .setPanelBorder(IdeBorderFactory.createBorder(2))
      .setAddActionName("Add Target")
      .setAddAction(new AnActionButtonRunnable() {
        @Override
        public void run(final AnActionButton button) {
          final PBXProjectFile projectFile = getSelectedProject();
          if (projectFile == null) {
            return;
          }
          // A new target can only be added to a selected project; with no project row selected the
          // button does nothing.
          final NewXcodeProjectWizard wizard = new NewXcodeProjectWizard(projectFile);
          wizard.runWizard();
        }
      })
      .setRemoveActionName("Remove Target")
      .setRemoveAction(new AnActionButtonRunnable() {
        @Override
        public void run(AnActionButton button) {
          final PBXTarget target = getSelectedTarget();
          if (target == null) {
            return;
          }

          // The target is removed inside a WriteCommandAction, so the model change runs under
          // write access as a named command.
          new WriteCommandAction<Object>(project, "Remove Target", PsiFile.EMPTY_ARRAY) {
            @Override
            protected void run(@NotNull Result<Object> result) throws Throwable {
              target.getFile().getManipulator().removeTarget(target);
            }
          }.execute();
        }
      })
      .setRemoveActionUpdater(new AnActionButtonUpdater() {
        // The Shared Settings row maps to a null target, so Remove is disabled there as well as
        // when nothing is selected.
        @Override
        public boolean isEnabled(AnActionEvent e) {
          return getSelectedTarget() != null;
        }
      });

    final JPanel targetTableTableDecorator = targetTableToolbarDecorator.createPanel();

    final JPanel projectTableDecorator = new JPanel(new BorderLayout());
    projectTableDecorator.add(new JBScrollPane(projectTable));
    projectTableDecorator.setBorder(null);

    JBScrollPane.findScrollPane(projectTable).setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    JBScrollPane.findScrollPane(targetTable).setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    final JPanel detailsPanel = new JPanel(new BorderLayout());
    detailsPanel.add(contentPanel);
    detailsPanel.add(targetLabelPanel, BorderLayout.NORTH);
    detailsPanel.setBorder(new CustomLineBorder(0, 1, 0, 0));
    targetLabelPanel.setBorder(new CustomLineBorder(0, 0, 1, 0));

    // The first splitter stacks the project table (250 px) above the target table. The second
    // places that column (200 px) to the left of the details panel.
    final ThreeComponentsSplitter firstVertSplitter = createSplitter(true, 250);
    firstVertSplitter.setFirstComponent(projectTableDecorator);
    firstVertSplitter.setInnerComponent(targetTableTableDecorator);

    final ThreeComponentsSplitter secondVertSplitter = createSplitter(false, 200);
    secondVertSplitter.setFirstComponent(firstVertSplitter);
    secondVertSplitter.setInnerComponent(detailsPanel);

    add(secondVertSplitter);

    projectTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        // Intermediate events are skipped during a drag selection, so the targets reload once for
        // the final selection.
        if (e.getValueIsAdjusting()) {
          return;
        }

        reloadTargets();
      }
    });

    targetTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
          return;
        }

        refreshTargetPanels();
      }
    });

    reloadProjects(selectFile);
  }

  /**
   * The splitter is registered with Disposer under this panel so that it is disposed along with
   * it. It has a zero-width divider, but a mouse zone read from the registry still lets the user
   * drag it.
   */
  private ThreeComponentsSplitter createSplitter(boolean vertical, int firstSize) {
    ThreeComponentsSplitter splitter = new ThreeComponentsSplitter(vertical);
    Disposer.register(this, splitter);
    splitter.setShowDividerControls(false);
    splitter.setDividerWidth(0);
    splitter.setDividerMouseZoneSize(Registry.intValue("ide.splitter.mouseZone"));
    splitter.setFirstSize(firstSize);
    return splitter;
  }

  /**
   * The function turns a cell value into text and an icon. The text goes through SpeedSearchUtil
   * so that typed fragments are highlighted in the cell.
   */
  private static void installRenderer(JBTable table,
                                      final Function<Object, Pair<String, Icon>> function) {
    table.setDefaultRenderer(
      Object.class, new ColoredTableCellRenderer() {
        @Override
        protected void customizeCellRenderer(JTable table,
                                             Object value,
                                             boolean selected,
                                             boolean hasFocus,
                                             int row, int column) {
          final Pair<String, Icon> pair = function.fun(value);
          if (pair == null) {
            return;
          }

          SpeedSearchUtil.appendFragmentsForSpeedSearch(table, pair.first, SimpleTextAttributes.REGULAR_ATTRIBUTES, selected, this);
          setBorder(null);
          setIcon(pair.second);
          setTransparentIconBackground(true);
        }
      }
    );
  }

  private static TableSpeedSearch createSpeedSearch(final JBTable table, Convertor<Object, String> convertor) {
    final TableSpeedSearch speedSearch = new TableSpeedSearch(table, convertor) {
      @Override
      protected void selectElement(Object element, String selectedText) {
        super.selectElement(element, selectedText);
        // The visible area is repainted after a speed-search jump, so that the fragment
        // highlighting drawn by the renderer is updated.
        table.repaint(table.getVisibleRect());
      }
    };
    speedSearch.setComparator(new SpeedSearchComparator(false, true));
    return speedSearch;
  }

  @Override
  public void dispose() {
  }

  /**
   * Each call opens a new connection and keeps only the latest one, so each call should be paired
   * with unselected() before the next. Both events pass null, which tells reloadProjects to keep
   * the current project selected.
   */
  public void selected() {
    messageBusConnection = project.getMessageBus().connect();
    messageBusConnection.subscribe(OCWorkspaceModificationListener.TOPIC, new OCWorkspaceModificationAdapter() {
      @Override
      public void projectsChanged() {
        reloadProjects((PBXProjectFile)null);
      }

      @Override
      public void referencesChanged() {
        reloadProjects((PBXProjectFile)null);
      }
    });
  }

  public void unselected() {
    // Requires an earlier selected(); before that the connection is null.
    messageBusConnection.disconnect();
  }

  /**
   * A null argument means "keep what is selected now". It is read before setModel replaces the
   * model and its selection. For example, with projects [A, B, C] and B selected, a reload
   * reselects row 1; if B was removed, indexOf gives -1 and row 0 (A) is chosen instead.
   */
  private void reloadProjects(@Nullable PBXProjectFile selectedFile) {
    if (selectedFile == null) {
      selectedFile = getSelectedProject();
    }

    final List<PBXProjectFile> projects = XcodeMetaData.getInstance(project).getAllProjects(PBXProjectFile.COMPARATOR);
    projectTable.setModel(new ListTableModel(createSingleColumnArray("Projects"), projects));

    if (!projects.isEmpty()) {
      int index = projects.indexOf(selectedFile);
      if (index == -1) {
        index = 0;
      }

      if (!projects.isEmpty()) {
        projectTable.getSelectionModel().setSelectionInterval(index, index);
      }
    }
  }

  /** Selects the project (the current one for null) and the target's row (the shared settings' row for null). */
  void showSettings(@Nullable PBXProjectFile projectFile, @Nullable PBXTarget target) {
    // The target table is already rebuilt once this returns, because selecting the project row
    // synchronously runs reloadTargets through the listener. Target rows are matched by identity
    // of the PBXTarget.
    reloadProjects(projectFile);
    for (int row = 0; target != null && row < targetTable.getRowCount(); row++) {
      final TargetItem item = (TargetItem)targetTable.getModel().getValueAt(row, 0);
      if (!item.isProjectSettings && item.configurationList.getTarget() == target) {
        targetTable.getSelectionModel().setSelectionInterval(row, row);
      }
    }
  }

  /**
   * With no project selected, the target table gets an empty model. Otherwise the rows are Shared
   * Settings followed by the targets, e.g. Shared Settings, App, Tests. Only the first target row
   * (App) carries the "Targets" separator.
   */
  private void reloadTargets() {
    final PBXProjectFile selectedFile = getSelectedProject();

    if (selectedFile == null) {
      targetTable.setModel(new DefaultTableModel());
      return;
    }

    final List<TargetItem> targetItems = new ArrayList<TargetItem>();
    targetItems.add(new TargetItem("Shared Settings", selectedFile.getIcon(0), true,
                                   selectedFile.getProjectObject().getBuildConfigurationList(), null));

    boolean isFirst = true;
    for (PBXTarget eachTarget : selectedFile.getTargets(null)) {
      targetItems.add(new TargetItem(getTargetDisplayName(eachTarget), eachTarget.getIcon(), false,
                                     eachTarget.getBuildConfigurationList(),
                                     isFirst ? "Targets" : null));
      isFirst = false;
    }

    // The list always contains the Shared Settings row, so row 0 is selected, which triggers
    // refreshTargetPanels.
    targetTable.setModel(new ListTableModel(createSingleColumnArray("Targets"), targetItems));
    if (!targetItems.isEmpty()) {
      targetTable.getSelectionModel().setSelectionInterval(0, 0);
    }
  }

  /**
   * The single column returns the row object unchanged, so getValueAt(row, 0) gives back the
   * PBXProjectFile or TargetItem that was put into the list.
   */
  private static ColumnInfo[] createSingleColumnArray(@NotNull String name) {
    return new ColumnInfo[]{
      new ColumnInfo(name) {
        @Nullable
        @Override
        public Object valueOf(Object e) {
          return e;
        }
      }
    };
  }

  /**
   * One row of the target table. isProjectSettings marks the Shared Settings row, whose
   * configurationList comes from the project object rather than from a target.
   */
  static class TargetItem {
    @NotNull final String name;
    @Nullable final Icon icon;
    final boolean isProjectSettings;
    @NotNull final XCConfigurationList configurationList;
    @Nullable final String separator;

    private TargetItem(@NotNull final String name,
                       @Nullable final Icon icon,
                       final boolean isProjectSettings,
                       @NotNull final XCConfigurationList configurationList,
                       @Nullable final String separator) {
      this.name = name;
      this.icon = icon;
      this.isProjectSettings = isProjectSettings;
      this.configurationList = configurationList;
      this.separator = separator;
    }
  }

  private void refreshTargetPanels() {
    // The visible card is read before removeAll, so its name can be shown again after the cards
    // are rebuilt.
    final XCTargetSettingsPanel selectedPanel = getSelectedPanel();
    targetLabelPanel.removeAll();
    contentPanel.removeAll();

    final TargetItem selectedTarget = (TargetItem)getSelectedValue(targetTable);

    // The cards depend on the row. Shared Settings gets General and Build Settings; a target gets
    // Build Settings and Phases; no selection gets Build Settings alone.
    if (selectedTarget != null && selectedTarget.isProjectSettings) {
      addTargetPanel(new XCTargetGeneralPanel());
    }

    addTargetPanel(new XCTargetBuildSettingsPanel(project));

    if (selectedTarget != null && !selectedTarget.isProjectSettings) {
      addTargetPanel(new XCTargetPhasesPanel());
    }

    // Without an earlier card, the first card added is shown. At least one card always exists,
    // because Build Settings is added on every path.
    final String name = selectedPanel != null
                        ? selectedPanel.getName()
                        : contentPanel.getComponent(0).getName();

    setSelectedContent(name);
  }

  private void addTargetPanel(final XCTargetSettingsPanel targetPanel) {
    final String name = targetPanel.getName();
    // The label colour is worked out on each paint. The JBColor pair (light theme, dark theme) is
    // used only while this label's panel is the visible card, which is why setSelectedContent
    // repaints the strip.
    JLabel label = new JBLabel(name, UIUtil.ComponentStyle.SMALL) {
      @Override
      public Color getForeground() {
        Color color = super.getForeground();
        if (getSelectedPanel() == targetPanel) {
          final Color selectedForegroundColor = new JBColor(0x2372CD, 0x8AC9FF);
          return selectedForegroundColor;
        }
        return color;
      }
    };
    label.setBorder(new CompoundBorder(new CustomLineBorder(0, 0, 0, 1), new EmptyBorder(4, 20, 4, 20)));
    new ClickListener() {
      @Override
      public boolean onClick(@NotNull final MouseEvent event, final int clickCount) {
        // A click on the label of the card already shown does nothing. Otherwise its card is shown
        // and rebuilt for the current target.
        if (getSelectedPanel() != targetPanel) {
          setSelectedContent(name);
        }
        return true;
      }
    }.installOn(label);


    targetLabelPanel.add(label);
    // The panel's name serves as the CardLayout key, so setSelectedContent(name) shows this panel.
    contentPanel.add(name, targetPanel);
  }

  /**
   * The name must match a card added by addTargetPanel; otherwise no visible card may be found and
   * the assertion fails. After the switch, the visible panel rebuilds itself for the selected
   * TargetItem, which may be null.
   */
  private void setSelectedContent(@NotNull final String name) {
    cardLayout.show(contentPanel, name);
    targetLabelPanel.revalidate();
    targetLabelPanel.repaint();

    final XCTargetSettingsPanel selectedPanel = getSelectedPanel();

    assert selectedPanel != null : "cannot find selected panel '" + name + "'";

    selectedPanel.onTargetSelected((TargetItem)getSelectedValue(targetTable));
  }

  @Nullable
  private PBXProjectFile getSelectedProject() {
    return (PBXProjectFile)getSelectedValue(projectTable);
  }

  @Nullable
  private PBXTarget getSelectedTarget() {
    final TargetItem targetItem = (TargetItem)getSelectedValue(targetTable);
    // Returns null both for no selection and for the Shared Settings row, since that row belongs
    // to no PBXTarget.
    return targetItem == null || targetItem.isProjectSettings ? null : targetItem.configurationList.getTarget();
  }

  @Nullable
  private static Object getSelectedValue(JBTable table) {
    final int index = table.getSelectedRow();
    // A row of -1 means no selection. Column 0 is the only column and holds the row object itself.
    return index == -1 ? null : table.getModel().getValueAt(index, 0);
  }

  @Nullable
  final XCTargetSettingsPanel getSelectedPanel() {
    // The visible card is taken as selected, because CardLayout keeps exactly the shown card
    // visible. The cast holds because cards are added only through addTargetPanel. Returns null
    // when there are no cards.
    for (Component component : contentPanel.getComponents()) {
      if (component.isVisible()) {
        return ((XCTargetSettingsPanel)component);
      }
    }
    return null;
  }

  private static String getProjectName(@NotNull PBXProjectFile project) {
    return project.getName();
  }

  private static String getTargetDisplayName(@NotNull PBXTarget each) {
    return each.getDisplayName();
  }
}
