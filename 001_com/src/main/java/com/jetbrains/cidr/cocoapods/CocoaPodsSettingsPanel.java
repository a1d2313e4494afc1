/*
 * Builds and drives a settings form for choosing a Ruby SDK, installing or updating the CocoaPods
 * gem in it, and browsing the available pods. Choosing an SDK leads through refreshForSdk to
 * updateGemStatus. When a gem version is found, updateGemStatus calls loadPods, which fetches the
 * pod list on a pooled thread and hands it back on the event thread into PodTableModel. Selecting
 * a row renders that pod's fields and Markdown description as HTML in the description pane, and
 * the table keeps the selection by pod name across reloads. Long operations disable their button,
 * change its text and spin an activity icon until results return, and failures appear as error
 * balloons anchored to the control involved.
 */
package com.jetbrains.cidr.cocoapods;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.ide.ui.search.SearchUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.ui.GuiUtils;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.SpeedSearchComparator;
import com.intellij.ui.TableSpeedSearch;
import com.intellij.ui.TableUtil;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.JBTable;
import com.intellij.util.ArrayUtil;
import com.intellij.util.NullableConsumer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Convertor;
import com.intellij.util.text.MarkdownUtil;
import com.intellij.util.ui.AsyncProcessIcon;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.cocoapods.actions.InstallGemAction;
import com.petebevin.markdown.MarkdownProcessor;

import icons.AppcodeIcons;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkConfigurableUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.ui.RubySdkRenderer;
import org.jetbrains.plugins.ruby.utils.RubyUIUtil;

public class CocoaPodsSettingsPanel implements Disposable {
  public static final Logger LOG = Logger.getInstance("com.jetbrains.cidr.cocoapods.CocoaPodsSettingsPanel");
  /**
   * Shared by the table's second column header and the description's summary field, so both show
   * the same label.
   */
  private static final String summaryLabel = "Summary";
  /**
   * One static processor converts every pod description and is shared by all panel instances.
   */
  @SuppressWarnings("SpellCheckingInspection")
  private static MarkdownProcessor markdownProcessor = new MarkdownProcessor();

  private JPanel rootPanel;
  JButton installButton;
  JBTable podsTable;
  private JTextPane descriptionPane;
  private HyperlinkLabel gemInfoLabel;
  private JPanel gemPanel;
  JButton updateReposButton;
  private JSplitPane splitPane;
  private JPanel gemActivityPanel;
  /**
   * Spins while the gem is installed or updated; createActivityIcon creates it suspended.
   */
  final AsyncProcessIcon gemActivityIcon;
  private JPanel podsActivityPanel;
  private JComboBox sdkComboBox;
  private JButton addSdkButton;
  private JButton removeSdkButton;
  final AsyncProcessIcon podsActivityIcon;

  @NotNull
  private final PodTableModel podTableModel;

  /**
   * Set by updateGemStatus from whether a gem version was found; the install button reads it at
   * click time to choose its busy text and error title.
   */
  boolean gemInstalled;
  /**
   * Name of the last selected pod, kept so setPods can select the same pod again after a reload
   * and re-sort; null until a row is first chosen.
   */
  @Nullable
  private String selectedPodName;
  /**
   * Start time of the newest loadPods request; results from a pooled thread are applied only if
   * this still matches their own start time.
   */
  long requestTimestamp;

  /**
   * Balloons from reportError register this panel as their parent disposable; dispose itself has
   * nothing to release.
   */
  @Override
  public void dispose() {
  }

  public JPanel getRoot() {
    return rootPanel;
  }

  /**
   * Order matters: buildUi creates every component the later blocks wire up, and the final
   * activity icons can only be attached once their host panels exist.
   */
  public CocoaPodsSettingsPanel() {
    buildUi();
    GuiUtils.replaceJSplitPaneWithIDEASplitter(splitPane);

    gemActivityIcon = createActivityIcon("CocoaPods Gem Activity");
    gemActivityPanel.add(gemActivityIcon, BorderLayout.CENTER);

    podsActivityIcon = createActivityIcon("Pods List Activity");
    podsActivityPanel.add(podsActivityIcon, BorderLayout.CENTER);

    {
      //noinspection unchecked
      sdkComboBox.setRenderer(new RubySdkRenderer(sdkComboBox.getRenderer(), true, true));
      // Only SELECTED events refresh, so the DESELECTED event of the previous item does not
      // trigger a second refresh.
      sdkComboBox.addItemListener(new ItemListener() {
        public void itemStateChanged(@SuppressWarnings("NullableProblems") final ItemEvent event) {
          if (event.getStateChange() == ItemEvent.SELECTED) {
            refreshForSdk();
          }
        }
      });
      addSdkButton.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          addSdk();
        }
      });
      removeSdkButton.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          removeSelectedSdk();
        }
      });
    }

    {
      gemInfoLabel.setHyperlinkTarget("http://cocoapods.org");
      gemInfoLabel.setToolTipText("http://cocoapods.org");
    }

    {
      podTableModel = new PodTableModel();

      // The speed search is created first because the renderer below reads its typed prefix to
      // highlight matches.
      TableSpeedSearch sp = installSpeedSearch(podsTable);

      podsTable.setModel(podTableModel);
      podsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(@SuppressWarnings("NullableProblems") ListSelectionEvent event) {
          // With no selection getSelectedRow returns -1, getPod turns that into null and
          // podDescription returns an empty string, so the pane is cleared while selectedPodName
          // keeps its last value.
          final int index = podsTable.getSelectedRow();
          PodDescriptor pod = podTableModel.getPod(index);
          descriptionPane.setText(podDescription((PodFullDescriptor)pod));
          descriptionPane.setCaretPosition(0); // Bring to view!
          if (pod != null) selectedPodName = pod.getName();
        }
      });

      final PodsTableRenderer renderer = new PodsTableRenderer(sp);
      // Both columns report String.class, so this renderer draws every cell.
      podsTable.setDefaultRenderer(String.class, renderer);

      descriptionPane.addHyperlinkListener(BrowserHyperlinkListener.INSTANCE);
    }

    initInstallButton();
    initUpdateReposButton();
  }

  /**
   * Offers Ruby SDK candidates in a popup below the add button; a chosen SDK is registered and
   * then selected, while a null result changes nothing.
   */
  private void addSdk() {
    RubySdkConfigurableUtil.suggestAndAddSdk(null, ProjectJdkTable.getInstance().getAllJdks(),
                                             RelativePoint.getSouthWestOf(addSdkButton), new NullableConsumer<Sdk>() {
        public void consume(@Nullable final Sdk sdk) {
          if (sdk != null) {
            SdkConfigurationUtil.addSdk(sdk);
            selectSdk(sdk);
          }
        }
      },
                                             RubySdkType.getInstance());
  }

  /**
   * Rebuilds the combo box from all registered Ruby SDKs. The preferred SDK is the argument, else
   * the current selection, and it is kept only if still registered; if nothing ends up selected
   * and the list is not empty, the first SDK is picked, and refreshForSdk then updates the gem
   * status for the new selection.
   */
  private void refreshSdks(@Nullable final Sdk selected) {
    Sdk sdkToSelect = selected != null ? selected : getSelectedSdk();

    final java.util.List<Sdk> sdks = new ArrayList<Sdk>();
    sdks.addAll(ProjectJdkTable.getInstance().getSdksOfType(RubySdkType.getInstance()));

    final CollectionComboBoxModel model = RubyUIUtil.createSdkComboboxModel(sdks, sdks.contains(sdkToSelect) ? sdkToSelect : null);
    sdkComboBox.setModel(model);


    if (sdkComboBox.getSelectedIndex() < 0 && model.getSize() > 0) {
      sdkComboBox.setSelectedIndex(0);
    }
    refreshForSdk();
  }

  /**
   * Picks a neighbour so the selection stays near where it was. With three SDKs and index 2
   * selected, lastSdkIndex is 2, the first test fails and index 1 is chosen; with index 0
   * selected, index 1 is chosen; with a single SDK neither branch applies and refreshSdks falls
   * back to the first remaining item, if any.
   */
  private void removeSelectedSdk() {
    final int selectedIndex = sdkComboBox.getSelectedIndex();
    final Sdk sdk = getSelectedSdk();
    if (sdk == null) return;

    final int lastSdkIndex = sdkComboBox.getItemCount() - 1;
    Sdk selected = null;
    if (selectedIndex < lastSdkIndex) {
      selected = (Sdk)sdkComboBox.getItemAt(selectedIndex + 1);
    }
    else if (selectedIndex > 0) {
      selected = (Sdk)sdkComboBox.getItemAt(selectedIndex - 1);
    }

    SdkConfigurationUtil.removeSdk(sdk);
    refreshSdks(selected);
  }

  @Nullable
  public Sdk getSelectedSdk() {
    return (Sdk)sdkComboBox.getSelectedItem();
  }

  /**
   * For handlers that act on a chosen SDK; a missing selection fails the logger assertion.
   */
  @NotNull
  public Sdk getSelectedSdkNN() {
    final Sdk sdk = getSelectedSdk();
    LOG.assertTrue(sdk != null);
    return sdk;
  }

  /**
   * Icons start suspended and do not paint a passive image, so they show nothing until resume is
   * called when an operation starts.
   */
  @NotNull
  private static AsyncProcessIcon createActivityIcon(@NotNull String name) {
    AsyncProcessIcon icon = new AsyncProcessIcon(name).setUseMask(false);
    icon.setPaintPassiveIcon(false);
    icon.setOpaque(false);
    icon.suspend();
    return icon;
  }

  /**
   * Shows {@code message} in an error balloon pointing at {@code component}.
   */
  final void reportError(@NotNull final JComponent component, @NotNull final String title, final @NotNull String message,
                         final @NotNull Balloon.Position position) {

    // Lays out the panel first so the anchor component's geometry is current before the balloon's
    // target point is computed.
    rootPanel.validate();

    final JBPopupFactory pf = JBPopupFactory.getInstance();

    // The message is XML-escaped so process output shows as literal text in the HTML balloon. The
    // balloon closes on a click or key press outside it and is disposed with this panel.
    final Balloon balloon = pf
      .createHtmlTextBalloonBuilder(StringUtil.escapeXml(message), MessageType.ERROR, null)
      .setTitle(title)
      .setDisposable(this)
      .setBlockClicksThroughBalloon(true)
      .setHideOnClickOutside(true)
      .setCloseButtonEnabled(false)
      .setClickHandler(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        }
      }, true)
      .setHideOnKeyOutside(true)
      .createBalloon();

    final RelativePoint target = getBalloonTargetPoint(component, position, pf);
    balloon.show(target, position);
  }

  /**
   * Buttons get an exact anchor on the edge facing the balloon: for a visible rect at x=0, y=0 of
   * 100 by 30, below gives (50, 30) and atLeft gives (0, 15). Other components, or a position the
   * switch does not handle, fall back to the popup factory's best guess.
   */
  @NotNull
  private static RelativePoint getBalloonTargetPoint(@NotNull final JComponent component,
                                                     final @NotNull Balloon.Position position,
                                                     @NotNull final JBPopupFactory pf) {
    // The component or a part of component to point balloon's tip to.
    //noinspection AssignmentToNull
    Point pt = null;

    if (component instanceof JButton) {
      // Point at the center / edge depending on balloon's position.
      final Rectangle r = component.getVisibleRect();
      switch (position) {
        case below:
          pt = new Point(r.x + r.width / 2, r.y + r.height);
          break;
        case above:
          pt = new Point(r.x + r.width / 2, r.y);
          break;
        case atLeft:
          pt = new Point(r.x, r.y + r.height / 2);
          break;
        case atRight:
          pt = new Point(r.x + r.width, r.y + r.height / 2);
          break;
      }
    }
    final RelativePoint target;
    if (pt != null) {
      target = new RelativePoint(component, pt);
    }
    else {
      target = pf.guessBestPopupLocation(component);
    }
    return target;
  }

  /**
   * Cells that are not Strings, such as a null summary, map to an empty string and so never match.
   */
  @NotNull
  private static TableSpeedSearch installSpeedSearch(@NotNull final JBTable table) {
    final TableSpeedSearch ss = new TableSpeedSearch(table, new Convertor<Object, String>() {
      public String convert(Object o) {
        return o instanceof String ? (String)o : "";
      }
    }) {
      @Override
      protected void selectElement(Object element, String selectedText) {
        super.selectElement(element, selectedText);
        table.repaint(table.getVisibleRect());    // Makes the found text visible each time you search the next occurrence.
      }
    };
    ss.setComparator(new SpeedSearchComparator(false, false));
    return ss;
  }

  /**
   * Sorts a copy by name ignoring case, so AFNetworking comes before alamofire, then restores the
   * previous selection by exact, case-sensitive name. When the remembered pod is absent, no row is
   * selected again.
   */
  private void setPods(@NotNull final Collection<PodDescriptor> pods) {
    final ArrayList<PodDescriptor> list = new ArrayList<PodDescriptor>(pods);
    Collections.sort(list, new Comparator<PodDescriptor>() {
      public int compare(PodDescriptor p1, PodDescriptor p2) {
        return String.CASE_INSENSITIVE_ORDER.compare(p1.getName(), p2.getName());
      }
    });
    podTableModel.setPods(list);
    if (selectedPodName != null) {
      int row = 0;
      for (PodDescriptor pod : list) {
        if (pod.getName().equals(selectedPodName)) {
          TableUtil.selectRows(podsTable, new int[]{row});
          return;
        }
        row++;
      }
    }
  }

  /**
   * Runs pod repo update for the selected SDK on a pooled thread, with 180 passed to execRuby
   * alongside the command, then returns to the event thread to restore the button and either
   * reload the pod list or show the error.
   */
  private void initUpdateReposButton() {
    resetUpdateReposButton();
    updateReposButton.addActionListener(new ActionListener() {
      public void actionPerformed(@NotNull final ActionEvent e) {
        updateReposButton.setEnabled(false);
        updateReposButton.setText("Updating Repositories...");
        podsActivityIcon.resume();
        // The SDK is read on the event thread before the pooled task starts, so a later change of
        // selection does not affect this run.
        final Sdk sdk = getSelectedSdkNN();
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
          @Override
          public void run() {
            String errorMessage = null;
            try {
              final ProcessOutput output = CocoaPodsUtils.execRuby(sdk,
                                                    180, CocoaPodsUtils.podExecutable(),
                                                    "repo", "update", CocoaPodsUtils.noColorOption(sdk)
              );

              // A nonzero exit builds the message from stderr, a newline and stdout; when stderr
              // is empty the message is just stdout.
              if (output.getExitCode() != 0) { // Failed!
                final String err = output.getStderr();
                errorMessage = (err.isEmpty() ? "" : err + "\n") + output.getStdout();
              }
            }
            catch (final ExecutionException ex) {
              // A failure to start or run the process is reported the same way as a nonzero exit.
              errorMessage = ex.getLocalizedMessage();
            }
            // Copied into a final local so the event-thread runnable can capture it.
            final String finalErrorMessage = errorMessage;

            UIUtil.invokeLaterIfNeeded(new Runnable() {
              @Override
              public void run() {
                podsActivityIcon.suspend();
                resetUpdateReposButton();
                updateReposButton.setEnabled(true);
                if (finalErrorMessage == null) {
                  loadPods();
                } else {
                  reportError(updateReposButton, "Can't Update Repositories", finalErrorMessage, Balloon.Position.below);
                }
              }
            });
          }
        });
      }
    });
  }

  final void resetUpdateReposButton() {
    updateReposButton.setText("Update Repositories");
  }


  /**
   * The gem install or update runs inside the click handler, and refreshForSdk follows whether or
   * not it failed, so the version shown matches the SDK's state.
   */
  private void initInstallButton() {
    installButton.addActionListener(new ActionListener() {
      public void actionPerformed(@NotNull final ActionEvent e) {
        // Captured so the busy text and error title describe the action as it stood at the click,
        // whatever the gem status becomes afterwards.
        final boolean gemInstalledAtStart = gemInstalled;
        gemActivityIcon.resume();
        installButton.setEnabled(false);
        installButton.setText(gemInstalledAtStart ? "Updating CocoaPods..." : "Installing CocoaPods...");
        final String errorMessage = CocoaPodsUtils.installOrUpdateGem(getSelectedSdkNN());
        if (errorMessage != null) {
          reportError(installButton, InstallGemAction.getErrorTitle(gemInstalledAtStart), errorMessage, Balloon.Position.atLeft);
        }
        refreshForSdk();
        installButton.setEnabled(true);
        gemActivityIcon.suspend();
      }
    });
  }

  /**
   * Enables the combo box only when it has items and the remove button only when an SDK is
   * selected. It then hands the selected SDK, which may be null, to configureRootsAndRefresh with
   * updateGemStatus as the callback.
   */
  final void refreshForSdk() {
    final boolean hasSdks = sdkComboBox.getItemCount() > 0;
    sdkComboBox.setEnabled(hasSdks);
    removeSdkButton.setEnabled(getSelectedSdk() != null);
    CocoaPodsUtils.configureRootsAndRefresh(getSelectedSdk(), new Runnable() {
      public void run() {
        updateGemStatus();
      }
    });
  }

  /**
   * Chooses among three states from the version lookup. A found version is shown with an update
   * offer and pods are loaded; with an SDK but no version an install is offered; with no SDK the
   * install button is hidden and the label asks for one. The pods area is visible only when the
   * gem is installed.
   */
  final void updateGemStatus() {
    final Sdk sdk = getSelectedSdk();

    final String gemVersion = CocoaPodsUtils.getGemVersion(sdk);
    gemInstalled = gemVersion != null;
    gemPanel.setVisible(gemInstalled);
    if (gemInstalled) {
      gemInfoLabel.setHyperlinkText("", "CocoaPods", " version is " + gemVersion);
      installButton.setText("Update CocoaPods");
      installButton.setVisible(true);
      loadPods();
    }
    else {
      final boolean sdkSelected = sdk != null;
      if (sdkSelected) {
        gemInfoLabel.setHyperlinkText("", "CocoaPods", " gem is not installed.");
      }
      else {
        gemInfoLabel.setHyperlinkText("Please select Ruby SDK to use with ", "CocoaPods", ".");
      }
      installButton.setText("Install CocoaPods");
      installButton.setVisible(sdkSelected);
    }
    gemInfoLabel.repaint(); // Force all consequent changes to take effect
  }

  /**
   * Marks the table busy, then fetches pods on a pooled thread. The SDK and the gem check are read
   * here on the event thread, and without the gem the fetch is skipped and an empty list is used.
   */
  final void loadPods() {
    podsTable.getEmptyText().setText("Loading Pod List...");
    podsTable.setPaintBusy(true);

    final Sdk sdk = getSelectedSdk();
    final boolean gemIsInstalled = CocoaPodsUtils.getGemVersion(sdk) != null;
    // Stamping the request lets the callback detect that a newer loadPods started meanwhile, so
    // only the latest request fills the table and clears the busy state.
    final long currentTimeMillis = System.currentTimeMillis();
    requestTimestamp = currentTimeMillis;
    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      public void run() {
        final Ref<String> errRef = new Ref<String>();
        final Collection<PodDescriptor> pods =
          gemIsInstalled ? CocoaPodsUtils.fetchAvailablePods(sdk, errRef, true) : Collections.<PodDescriptor>emptyList();

        UIUtil.invokeLaterIfNeeded(new Runnable() {
          public void run() {
            // Ignore results of a request that was superseded by a newer one
            if (requestTimestamp != currentTimeMillis) return;

            final String err = errRef.get();
            // An error empties the table before the balloon is shown; a null list with no error
            // leaves the previous rows in place.
            if (err != null) {
              setPods(Collections.<PodDescriptor>emptyList());
              reportError(podsTable, "Can't Load Pod List", err, Balloon.Position.below);
            }
            else if (pods != null) {
              setPods(pods);
            }
            podsTable.getEmptyText().setText("No pods available");
            podsTable.setPaintBusy(false);
          }
        });
      }
    });
  }

  /**
   * Builds HTML of labelled fields, each value escaped, with the homepage as a link; the Markdown
   * description follows a rule and is converted, not escaped. Two authors give an Authors label
   * with the names joined by a comma and space, while one gives Author. The platforms and versions
   * fields are appended even when their joined text is empty.
   */
  @NotNull
  private static String podDescription(@Nullable final PodFullDescriptor pod) {
    if (pod == null) return "";
    final StringBuilder b = new StringBuilder();
    final List<String> authors = pod.getAuthors();
    appendField(b, authors.size() > 1 ? "Authors" : "Author", StringUtil.escapeXml(StringUtil.join(authors, ", ")));
    final String url = pod.getHomepage();
    if (url != null) {
      final String escapedUrl = StringUtil.escapeXml(url);
      appendField(b, "Homepage", "<a href=\"" + escapedUrl + "\">" + escapedUrl + "</a>");
    }
    final String summary = pod.getSummary();
    appendField(b, summaryLabel, summary == null ? "" : StringUtil.escapeXml(summary));
    appendField(b, "Platforms", StringUtil.escapeXml(StringUtil.join(pod.getPlatforms(), ", ")));
    appendField(b, "Versions", StringUtil.escapeXml(StringUtil.join(pod.getVersions(), ", ")));
    String description = pod.getDescription();
    if (description != null) {
      b.append("<br><hr>").append(markdownToHtml(description));
    }
    //noinspection UnnecessaryLocalVariable
    @NotNull final String d = b.toString();
    return d;
  }

  /**
   * Splits on CRLF, LF or CR so mixed line endings give one entry per line. It then runs the
   * line-based MarkdownUtil passes for headers, images, lists and code blocks, rejoins the lines
   * with LF and renders the result through the shared processor.
   */
  @NotNull
  @SuppressWarnings("SpellCheckingInspection")
  private static String markdownToHtml(@NotNull final String md) {
    final ArrayList<String> lines = ContainerUtil.newArrayList(md.split("\r\n|\n|\r"));
    MarkdownUtil.replaceHeaders(lines);
    MarkdownUtil.removeImages(lines);
    MarkdownUtil.generateLists(lines);
    MarkdownUtil.replaceCodeBlock(lines);
    final String preparedMD = StringUtil.join(ArrayUtil.toStringArray(lines), "\n");
    @NotNull final String d = markdownProcessor.markdown(preparedMD);
    return d;
  }

  /**
   * Appends the header in bold, a colon, a non-breaking space, the value and a line break; the
   * value is inserted as given, so callers escape it.
   */
  private static void appendField(final StringBuilder b, final String header, final String value) {
    b.append("<b>").append(header).append(":</b>&nbsp;").append(value).append("<br>");
  }

  /**
   * Callable from any thread; the combo box is rebuilt on the event thread with the given SDK
   * preferred.
   */
  public void selectSdk(@Nullable final Sdk sdk) {
    UIUtil.invokeLaterIfNeeded(new Runnable() {
      public void run() {
        refreshSdks(sdk);
      }
    });
  }

  /**
   * Called at the start of buildUi because the layout code adds sdkComboBox and needs it to exist.
   */
  private void createUIComponents() {
    sdkComboBox = new ComboBox(250);
  }

  // Builds the component tree of the settings form.
  private void buildUi() {
    createUIComponents();
    final JPanel root = new JPanel();
    rootPanel = root;
    root.setLayout(new BorderLayout(0, 0));
    root.putClientProperty("html.disable", Boolean.FALSE);
    root.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");

    // The header holds the SDK row on top and, below it, the gem status row with the install
    // button.
    final JPanel headerPanel = new JPanel();
    headerPanel.setLayout(new BorderLayout(0, 0));
    headerPanel.putClientProperty("BorderFactoryClass", "");
    root.add(headerPanel, "North");

    final Container gemRow = new JPanel();
    gemRow.setLayout(new BorderLayout(0, 0));
    headerPanel.add(gemRow, "South");

    final Container installBox = new JPanel();
    installBox.setLayout(new BorderLayout(0, 0));
    gemRow.add(installBox, "East");

    installButton = new JButton();
    installButton.setText("Install");
    installBox.add(installButton, "Center");

    gemActivityPanel = new JPanel();
    gemActivityPanel.setLayout(new BorderLayout(0, 0));
    installBox.add(gemActivityPanel, "West");

    gemInfoLabel = new HyperlinkLabel();
    gemRow.add(gemInfoLabel, "Center");

    final Container sdkRow = new JPanel();
    sdkRow.setLayout(new BorderLayout(0, 0));
    headerPanel.add(sdkRow, "North");
    sdkRow.add(sdkComboBox, "Center");

    final Container sdkButtons = new JPanel();
    sdkButtons.setLayout(new BorderLayout(0, 0));
    sdkRow.add(sdkButtons, "East");

    addSdkButton = new JButton();
    addSdkButton.setText("Add Ruby SDK");
    sdkButtons.add(addSdkButton, "Center");

    removeSdkButton = new JButton();
    removeSdkButton.setText("Remove SDK");
    sdkButtons.add(removeSdkButton, "East");

    // Holds the pods and description split; updateGemStatus shows it only while the gem is
    // installed.
    gemPanel = new JPanel();
    gemPanel.setLayout(new BorderLayout(0, 0));
    gemPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    root.add(gemPanel, "Center");

    splitPane = new JSplitPane();
    // Orientation 0 is a vertical split, so the left component, the pods list, sits above the
    // description.
    splitPane.setOrientation(0);
    gemPanel.add(splitPane, "Center");
    splitPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, 0, 0, null, null));

    final JPanel descriptionPanel = new JPanel();
    descriptionPanel.setLayout(new BorderLayout(0, 0));
    descriptionPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    splitPane.setRightComponent(descriptionPanel);
    descriptionPanel.setBorder(IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                                                         "Description", 0, 0, null, null));

    final JScrollPane descriptionScroll = new JBScrollPane();
    descriptionPanel.add(descriptionScroll, "Center");

    descriptionPane = new JTextPane();
    descriptionPane.setText("<html>\n  <head>\n\n  </head>\n  <body>\n    <p style=\"margin-top: 0\">\n      \n    </p>\n  </body>\n</html>\n");
    descriptionPane.setEditable(false);
    descriptionPane.setContentType("text/html");
    descriptionPane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
    descriptionScroll.setViewportView(descriptionPane);

    final JPanel podsPanel = new JPanel();
    podsPanel.setLayout(new BorderLayout(0, 0));
    podsPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    splitPane.setLeftComponent(podsPanel);
    podsPanel.setBorder(IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                                                  "Pods", 0, 0, null, null));

    final JScrollPane podsScroll = new JBScrollPane();
    podsPanel.add(podsScroll, "Center");

    podsTable = new JBTable();
    podsScroll.setViewportView(podsTable);

    final JPanel podsButtonsPanel = new JPanel();
    // Alignment 0 is left-aligned, with no horizontal gap and a 5 pixel vertical gap.
    podsButtonsPanel.setLayout(new FlowLayout(0, 0, 5));
    podsButtonsPanel.setOpaque(true);
    podsPanel.add(podsButtonsPanel, "South");

    updateReposButton = new JButton();
    // Initial text; resetUpdateReposButton sets the shown label during construction.
    updateReposButton.setText("Update repos");
    updateReposButton.setHorizontalAlignment(2);
    podsButtonsPanel.add(updateReposButton);

    podsActivityPanel = new JPanel();
    podsActivityPanel.setLayout(new BorderLayout(0, 0));
    podsButtonsPanel.add(podsActivityPanel);
  }

  /**
   * Returns the same root panel as getRoot.
   */
  public JComponent $$$getRootComponent$$$() {
    return rootPanel;
  }


  /**
   * Holds the sorted pods shown in the table, replaced as a whole by setPods; it starts as an
   * empty list, so the table has zero rows before the first load.
   */
  private static class PodTableModel extends AbstractTableModel {
    @NotNull
    private List<PodDescriptor> pods = Collections.emptyList();

    public int getRowCount() {
      return getPods().size();
    }

    public int getColumnCount() {
      return 2;
    }

    public String getColumnName(int columnIndex) {
      return columnIndex == 0 ? "Name" : summaryLabel;
    }

    public Class<?> getColumnClass(int columnIndex) {
      return String.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      final PodDescriptor pod = getPods().get(rowIndex);
      // Column 1 casts to PodFullDescriptor to read the summary, which may be null and is then
      // drawn blank by the renderer.
      return columnIndex == 0 ? pod.getName() : ((PodFullDescriptor)pod).getSummary();
    }

    @Nullable
    public PodDescriptor getPod(int index) {
      final List<PodDescriptor> pods = getPods();
      return index >= 0 && pods.size() > index ? pods.get(index) : null;
    }

    @NotNull
    private List<PodDescriptor> getPods() {
      return pods;
    }

    /**
     * Stores the given list itself and notifies the table, which redraws all rows.
     */
    private void setPods(@NotNull final ArrayList<PodDescriptor> pods) {
      this.pods = pods;
      fireTableDataChanged();
    }
  }


  /**
   * Draws String cells as coloured fragments with the speed search prefix highlighted; values that
   * are not Strings draw nothing.
   */
  private static class PodsTableRenderer extends ColoredTableCellRenderer {
    @NotNull
    private final TableSpeedSearch speedSearch;

    public PodsTableRenderer(@NotNull final TableSpeedSearch speedSearch) {
      this.speedSearch = speedSearch;
    }

    protected void customizeCellRenderer(JTable table, final Object value, boolean selected, boolean cellHasFocus, int row, int column) {
      if (value instanceof String) {
        final String text = (String)value;
        int shift = 0;
        // The name column gets the icon, and shift 1 is passed to appendFragments for it, against
        // 0 for the summary column.
        if (column == 0) {
          shift = 1;
          setIcon(AppcodeIcons.CocoaPods);
          // Keeps the icon free of a painted background rectangle.
          setTransparentIconBackground(true);
        }
        SearchUtil.appendFragments(speedSearch.getEnteredPrefix(), text, shift, getForeground(), getBackground(), this);
      }
    }
  }
}
