/*
 * Builds one titled group per build phase of the selected target, for copy-files, sources,
 * resources and frameworks phases only, each holding a table of that phase's build files. Each
 * table has a remove button that drops the selected files from this target, and accepts drops of
 * project files to add them to the phase. Both changes run in a write action and then reload the
 * table from phase.getFiles(). A wrapper panel sizes each table to between 3 and 20 visible rows,
 * and the group title carries the file count.
 */
package com.jetbrains.cidr.projectSettings;

import com.intellij.ide.dnd.DnDDropHandler;
import com.intellij.ide.dnd.DnDEvent;
import com.intellij.ide.dnd.DnDSupport;
import com.intellij.ide.dnd.DnDTargetChecker;
import com.intellij.ide.dnd.TransferableWrapper;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.AnActionButtonRunnable;
import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.JBTable;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.jetbrains.cidr.projectView.XcodeProjectItemPresenter;
import com.jetbrains.cidr.xcode.model.PBXBuildFile;
import com.jetbrains.cidr.xcode.model.PBXBuildPhase;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXTarget;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class XCTargetPhasesPanel extends XCTargetBaseSettingsPanel {

  public XCTargetPhasesPanel() {
    super("Build Phases");
  }

  @Override
  protected void createSettingsGroups(@NotNull XCProjectSettingsPanel.TargetItem targetItem, @NotNull List<Pair<String, JPanel>> settingsGroups) {
    final PBXTarget target = targetItem.configurationList.getTarget();
    // A configuration list without a target produces no groups at all.
    if (target == null) return;

    List<PBXBuildPhase.PhaseType> visiblePhaseTypes =
      Arrays.asList(PBXBuildPhase.Type.COPY_FILES, PBXBuildPhase.Type.SOURCES, PBXBuildPhase.Type.RESOURCES, PBXBuildPhase.Type.FRAMEWORKS);
    // Phases keep the target's order; phases of any other type are skipped.
    for (final PBXBuildPhase phase : target.getBuildPhases()) {
      if (!visiblePhaseTypes.contains(phase.getType())) continue;

      final JPanel content = new JPanel(new BorderLayout());
      // The single column yields the build file itself, so the renderer receives the whole
      // PBXBuildFile and draws it from its file reference.
      ColumnInfo buildFilesColumnInfo = new ColumnInfo<PBXBuildFile, PBXBuildFile>("Name") {
        @Nullable
        @Override
        public PBXBuildFile valueOf(PBXBuildFile buildFile) {
          return buildFile;
        }
      };
      final JBTable table = new JBTable();
      final ListTableModel model = new ListTableModel<>(new ColumnInfo[]{buildFilesColumnInfo});
      table.setModel(model);

      ToolbarDecorator toolbarDecorator = ToolbarDecorator.createDecorator(table);
      // Only removal is offered; adding goes through drag and drop below.
      toolbarDecorator.disableDownAction().disableUpAction().disableAddAction().setRemoveAction(new AnActionButtonRunnable() {
        @Override
        public void run(AnActionButton e) {
          final List<PBXBuildFile> selected = new ArrayList<>();
          // Rows whose value is null are skipped, so only real build files are passed to
          // removeFromTargets.
          for (int row : table.getSelectedRows()) {
            ContainerUtil.addIfNotNull(selected, (PBXBuildFile)table.getModel().getValueAt(row, 0));
          }
          new WriteAction<Object>() {
            @Override
            protected void run(@NotNull Result<Object> result) throws Throwable {
              // Removes the files from this target only, inside a write action because the project
              // file is modified.
              target.getFile().getManipulator().removeFromTargets((List)selected, Collections.singletonList(target));
            }
          }.execute();

          // Reloads rows from the phase's current file list so the table reflects the removal.
          model.setItems(phase.getFiles());
          validate();
          repaint();
        }
      }).setRemoveActionName("Remove Items");
      JPanel tablePanel = toolbarDecorator.createPanel();

      // Preferred size is the smaller of the minimum and maximum, so height tracks the row count
      // within limits, e.g. 1 row sizes for 3 rows, 10 rows for 10, 30 rows caps at 20 and
      // scrolls; width is min(Integer.MAX_VALUE, 400) = 400.
      JPanel wrapper = new JPanel(new BorderLayout()) {
        @Override
        public Dimension getPreferredSize() {
          Dimension minimumSize = getMinimumSize();
          Dimension maximumSize = getMaximumSize();
          return new Dimension(Math.min(maximumSize.width, minimumSize.width), Math.min(maximumSize.height, minimumSize.height));
        }

        @Override
        public Dimension getMinimumSize() {
          int height = computeHeightForRows(Math.max(3, table.getRowCount()));
          return new Dimension(400, height);
        }

        @Override
        public Dimension getMaximumSize() {
          int height = computeHeightForRows(20);
          return new Dimension(Integer.MAX_VALUE, height);
        }

        // Height = rows × (row height + vertical cell spacing), plus the header, the insets of the
        // table, this wrapper and the decorator panel, plus the toolbar height; e.g. 3 rows of 20
        // px with zero spacing give 60 px before those extras.
        private int computeHeightForRows(int rows) {
          int tableHeight = (table.getRowHeight() + table.getIntercellSpacing().height) * rows;
          JTableHeader header = table.getTableHeader();
          if (header != null) {
            tableHeight += header.getHeight();
          }
          Insets insets = table.getInsets();
          if (insets != null) {
            tableHeight += insets.bottom + insets.top;
          }
          insets = getInsets();
          if (insets != null) {
            tableHeight += insets.bottom + insets.top;
          }
          insets = tablePanel.getInsets();
          if (insets != null) {
            tableHeight += insets.bottom + insets.top;
          }
          return tableHeight + toolbarDecorator.getActionsPanel().getHeight();
        }
      };
      wrapper.add(tablePanel);

      table.getEmptyText().setText("No " + phase.getType().getName());
      content.add(wrapper);
      // Zero spacing removes grid gaps, and makes the per-row height in computeHeightForRows equal
      // to the row height alone.
      table.setIntercellSpacing(new Dimension(0, 0));
      table.setDefaultRenderer(Object.class, new ColoredTableCellRenderer() {
        @Override
        protected void customizeCellRenderer(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
          PBXReference reference = null;
          if (value instanceof PBXBuildFile) {
            reference = ((PBXBuildFile)value).getFileRef();
          }
          // A value that is not a build file, or a build file with no file reference, is drawn as
          // "<invalid>" in error style.
          if (reference == null) {
            append("<invalid>", SimpleTextAttributes.ERROR_ATTRIBUTES);
          }
          else {
            PresentationData presentation = new PresentationData();
            // Icon, colour and text come from the same presenter as the Xcode project view, so
            // entries look like they do there.
            XcodeProjectItemPresenter.getPresentation(target.getFile().getProject(), presentation, reference);
            setIcon(presentation.getIcon(false));
            setTransparentIconBackground(true);
            setForeground(presentation.getForcedTextForeground());
            String presentableText = presentation.getPresentableText();
            if (presentableText != null) {
              append(presentableText);
            }
          }
        }
      });

      // The table is only a drop target, never a drag source.
      DnDSupport.createBuilder(table)
        .disableAsSource()
        .setTargetChecker(new DnDTargetChecker() {
          public boolean update(DnDEvent event) {
            // Dropping is allowed only when the dragged items resolve to at least one file
            // reference in the target's project file; otherwise the drop is refused.
            boolean hasReferences = !getReferencesToAdd(event, target).isEmpty();
            if (!hasReferences) return false;

            event.setDropPossible(true);
            event.setHighlighting(table, DnDEvent.DropTargetHighlightingType.RECTANGLE);
            return true;
          }
        })
        .setDropHandler(new DnDDropHandler() {
          public void drop(DnDEvent event) {
            new WriteAction<Object>() {
              @Override
              protected void run(@NotNull Result<Object> result) throws Throwable {
                PBXProjectFileManipulator manipulator = target.getFile().getManipulator(false);
                try {
                  for (PBXReference reference : getReferencesToAdd(event, target)) {
                    // A reference that already has a build file in this phase is skipped, so
                    // dropping it again creates no duplicate; a file present only in other phases
                    // is still added here.
                    boolean hasFileInPhase = false;
                    for (PBXBuildFile buildFile : target.getFile().getBuildFilesFor(reference)) {
                      if (buildFile.getPhase() == phase) {
                        hasFileInPhase = true;
                        break;
                      }
                    }
                    if (!hasFileInPhase) {
                      manipulator.addToTarget(target, reference, phase.getType());
                    }
                  }
                } finally {
                  // In finally so pending notifications fire even if one addToTarget call throws
                  // part way through.
                  manipulator.firePendingNotifications();
                }
              }
            }.execute();

            model.setItems(phase.getFiles());
            validate();
            repaint();
          }
        }).install();

      // Fills the table and titles the group with the file count, e.g. 1 file gives "(1 item)" and
      // 2 files give "(2 items)" after the phase name.
      model.setItems(phase.getFiles());
      int fileCount = phase.getFiles().size();
      settingsGroups.add(Pair.create(phase.getType().getName() + " (" + fileCount + " " + StringUtil.pluralize("item", fileCount) + ")", content));
    }
  }

  @NotNull
  private static List<PBXReference> getReferencesToAdd(@NotNull DnDEvent event, @NotNull PBXTarget target) {
    Object attachedObject = event.getAttachedObject();
    if (!(attachedObject instanceof TransferableWrapper)) return Collections.emptyList();
    PsiElement[] psiElements = ((TransferableWrapper)attachedObject).getPsiElements();
    if (psiElements == null) return Collections.emptyList();

    List<PBXReference> references = new ArrayList<>();
    for (PsiElement psiElement : psiElements) {
      PsiFileSystemItem psiItem = psiElement instanceof PsiFileSystemItem
                                  ? (PsiFileSystemItem)psiElement
                                  : psiElement.getContainingFile();
      VirtualFile virtualFile = psiItem.getVirtualFile();
      for (PBXReference r : target.getFile().findReferences(virtualFile)) {
        if (r instanceof PBXFileReference) {
          references.add(r);
        }
      }
    }
    return references;
  }
}
