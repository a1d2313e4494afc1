/*
 * Shows a popup listing the applications installed on a device so the user can pick a host
 * application, and blocks the calling thread until a promise holds the choice. showAndGetApp shows
 * the popup on the EDT through an Alarm, and starts a background coroutine that loads the app list
 * into a sorted model and then fetches icons one by one, repainting after each. Mouse click,
 * Enter, Escape, popup cancel and alarm disposal all lead to setSelectedApp, which settles
 * mySelectedHostApp. The constructor must build the list panel before the popup, because the popup
 * builder reads myLoadingPanel and myListWithFilter.
 */
package com.jetbrains.cidr.execution

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.ui.ListUtil
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.ScrollingUtil
import com.intellij.ui.SortedListModel
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.ui.speedSearch.ListWithFilter
import com.intellij.util.Alarm
import com.intellij.util.ui.StatusText
import com.intellij.util.ui.UIUtil
import com.jetbrains.cidr.AppCodeBundle.message
import com.jetbrains.cidr.execution.appExtensions.ExtensionsDebuggingHelper
import com.jetbrains.cidr.execution.deviceSupport.OCDeviceLog
import com.jetbrains.cidr.execution.simulatorSupport.HostApplicationInfo
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.Comparator
import java.util.concurrent.CancellationException
import javax.swing.DefaultListCellRenderer
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JScrollPane
import javax.swing.KeyStroke
import javax.swing.ListSelectionModel
import javax.swing.SwingConstants
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import org.jetbrains.concurrency.AsyncPromise

class AppCodeSelectHostAppPopup(
    private val myContainerAppBundleId: String?, private val myProject: Project, private val myDevice: ExtensionsDebuggingHelper,
    private val myPlatform: ApplePlatform
) : CoroutineScope {

  companion object {
    private val DIALOG_DIMENSION = Dimension(400, 400)

    /**
     * Returns -1 unless the event comes from this list and the point lies inside a cell;
     * locationToIndex returns the nearest row even below the last one, so the cell-bounds check
     * rejects clicks in the empty area.
     */
    private fun getListIndexOverMouse(list: JList<HostApplicationInfo>, event: MouseEvent): Int {
      var mouseSelectedIndex = -1

      // Try to determine selection by event (e.g. if selection is changed)
      if (event.source === list) {
        val point = event.point
        val index = list.locationToIndex(point)
        if (index >= 0 && index < list.getModel().getSize()) {
          if (list.getCellBounds(index, index).contains(point)) {
            mouseSelectedIndex = index
          }
        }
      }
      return mouseSelectedIndex
    }
  }

  /**
   * Every Swing update in this class switches to this context, so it runs on the EDT under the
   * default modality state.
   */
  private val edtDispatchContext = Dispatchers.EDT + ModalityState.defaultModalityState().asContextElement()

  /**
   * Holds the chosen app, or null on any dismissal; showAndGetApp waits on get().
   */
  private val mySelectedHostApp = AsyncPromise<HostApplicationInfo>()

  /**
   * Has no Job element, so each launch here creates an independent root job that is stopped only
   * through the returned Job, as in showAndGetApp's finally block.
   */
  override val coroutineContext
    get() = CoroutineName("Application info fetch from device") + Dispatchers.Default

  /**
   * Sorting by displayedName means addAll inserts rows in name order whatever order the device
   * returns.
   */
  internal val myModel = SortedListModel<HostApplicationInfo>(Comparator.comparing(HostApplicationInfo::displayedName))
  internal lateinit var myLoadingPanel: JBLoadingPanel
  internal lateinit var myListWithFilter: ListWithFilter<*>
  internal lateinit var myList: JBList<HostApplicationInfo>
  private lateinit var myPopup: JBPopup

  init {
    initAppListPanel()
    initPopup()
  }

  /**
   * The cancel key is disabled because Escape is bound on the list itself. The cancel callback
   * settles the promise with null when the popup is dismissed by an outside click, window
   * deactivation or another window opening, and returns true so the cancel goes ahead.
   */
  private fun initPopup() {
    val builder = JBPopupFactory.getInstance()
      .createComponentPopupBuilder(myLoadingPanel, myListWithFilter).setProject(myProject)
      .setFocusable(true).setRequestFocus(true)
      .setCancelOnClickOutside(true)
      .setCancelOnWindowDeactivation(true)
      .setCancelOnOtherWindowOpen(true)
      .setCancelKeyEnabled(false)
      .setMovable(true)
      .setTitle(message("run.configuration.extension.chooseHostApp"))
    myPopup = builder.setFocusOwners(arrayOf<Component>(myListWithFilter))
      .setModalContext(false)
      .setMayBeParent(true)
      .setCancelCallback { setSelectedApp(null); true }
      .createPopup()

  }

  private fun initAppListPanel() {
    myList = createApplicationJBList()

    val scrollPane = ScrollPaneFactory.createScrollPane(myList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED)
    scrollPane.setPreferredSize(DIALOG_DIMENSION)
    // Speed search filters rows by displayedName.
    myListWithFilter = ListWithFilter.wrap(myList, scrollPane, HostApplicationInfo::displayedName) as ListWithFilter<*>

    // Blank while loading, so the list does not show the default empty text before the fetch ends;
    // the fetch coroutine replaces it with the default text or an error message.
    myList.setEmptyText("")

    myLoadingPanel = JBLoadingPanel(BorderLayout(), myProject)
    myLoadingPanel.add(myListWithFilter, BorderLayout.CENTER)
    myLoadingPanel.setLoadingText(message("run.configuration.extension.loadingApplications"))
    // Loading is stopped only by getApplicationListAndUpdateUI, on success or on failure.
    myLoadingPanel.startLoading()
  }

  private fun createApplicationJBList(): JBList<HostApplicationInfo> {
    val list = JBList(myModel)
    list.cellRenderer = MyAppListCellRenderer()
    list.setSelectedIndex(0)
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
    list.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(event: MouseEvent) {
        if (event.isConsumed) return
        val mouseSelectedIndex = getListIndexOverMouse(list, event)
        val listModel = list.model
        // Guards against a stale index if the model changed between hit-testing and this read.
        if (mouseSelectedIndex < 0 || mouseSelectedIndex >= listModel.size) return
        val selectedValue = listModel.getElementAt(mouseSelectedIndex)
        if (selectedValue != null) {
          event.consume()
          closePopup(selectedValue)
        }
      }
    })
    // Hovering selects the row under the pointer, so Enter then returns the hovered app.
    ListUtil.installAutoSelectOnMouseMove(list)
    ScrollingUtil.installActions(list)

    // Close popup on Escape (no selection) or on Enter (selected app)
    list.registerKeyboardAction({ closePopup(null) }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
    // With no selection, selectedValue is null, so Enter behaves like Escape.
    list.registerKeyboardAction({ closePopup(list.selectedValue) }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
    return list
  }

  /**
   * The popup is shown by a coroutine dispatched to the EDT while this thread blocks in get(), so
   * this must not be called on the EDT.
   */
  fun showAndGetApp(): HostApplicationInfo? {
    launch(edtDispatchContext) {
      if (myProject.isDisposed) return@launch
      // Parented to the project: if the project is disposed, dispose() settles the promise with
      // null, so the blocked caller returns.
      val alarm = object : Alarm(myProject) {
        override fun dispose() {
          setSelectedApp(null)
          super.dispose()
        }
      }
      // The popup is shown 10 ms after the request, then focus is moved into the filter component
      // so typing goes to speed search.
      alarm.addRequest({
                     myPopup.showCenteredInCurrentWindow(myProject)
                     val manager = IdeFocusManager.findInstanceByComponent(myListWithFilter)
                     manager.requestFocus(myListWithFilter, true)
                   }, 10)
      // Once a result exists, the pending show request is dropped with the alarm.
      mySelectedHostApp.onProcessed { Disposer.dispose(alarm) }
    }

    val updateUiJob = getApplicationListAndUpdateUI()
    // Any exception from get() yields null. The finally block stops list or icon loading that is
    // still running once the user has chosen.
    return try {
      mySelectedHostApp.get()
    }
    catch (ignored: Exception) {
      null
    }
    finally {
      updateUiJob.cancel()
    }
  }

  internal fun setSelectedApp(hostApp: HostApplicationInfo?) {
    mySelectedHostApp.setResult(hostApp)
  }

  /**
   * The result is set before closing, so the waiter gets this app even if closing triggers other
   * callbacks.
   */
  internal fun closePopup(selectedHostApp: HostApplicationInfo?) {
    setSelectedApp(selectedHostApp)
    myPopup.closeOk(null)
  }


  private inner class MyAppListCellRenderer : DefaultListCellRenderer() {
    override fun getListCellRendererComponent(
      list: JList<*>,
      value: Any?,
      index: Int,
      isSelected: Boolean,
      cellHasFocus: Boolean
    ): Component {
      // A new label is built for each call, so icons cached after loading appear on the next
      // repaint.
      val comp = createLabel(value as HostApplicationInfo)
      comp.isOpaque = true
      var backgroundColor: Color = list.background
      var foregroundColor: Color = list.foreground
      if (isSelected) {
        backgroundColor = list.selectionBackground
        foregroundColor = list.selectionForeground
      }
      UIUtil.changeBackGround(comp, backgroundColor)
      comp.foreground = foregroundColor
      return comp
    }

    private fun createLabel(appInfo: HostApplicationInfo): JBLabel {
      // May return no icon until fetchOrCacheAppIcon has run for this bundle id.
      val appIcon = myDevice.getCachedIcon(appInfo.bundleId)
      val appLabel = JBLabel(appInfo.displayedName, appIcon, SwingConstants.LEFT)
      UIUtil.addInsets(appLabel, 2, 4, 2, 2)
      return appLabel
    }
  }

  /**
   * Runs on Dispatchers.Default; only the withContext blocks touch Swing.
   */
  private fun getApplicationListAndUpdateUI(): Job = launch {
    try {
      val installedApplications = myDevice.getInstalledApplications(myPlatform.familyIdentifier)

      // Give CancellationException chance to occur
      yield()

      // The model, the loading panel and the empty text are updated together on the EDT, after the
      // yield has given a pending cancellation its chance.
      withContext(edtDispatchContext) {
        myModel.addAll(installedApplications)
        myLoadingPanel.stopLoading()
        myList.setEmptyText(StatusText.getDefaultEmptyText())
      }

      // Cache application icons if needed and repaint.
      getOrCacheAppIconsAndUpdateUI(installedApplications)
    }
    catch (e: Exception) {
      // Cancellation after a choice is expected, so only other failures are logged; the list then
      // shows the error message as its empty text.
      val shouldReportWarning = e !is CancellationException
      val errorMessage = message("run.configuration.extension.failedToObtainAppsList")

      if (shouldReportWarning) OCDeviceLog.LOG.warn(errorMessage, e)

      withContext(edtDispatchContext) {
        myLoadingPanel.stopLoading()
        myList.setEmptyText(errorMessage)
      }
    }
  }

  private suspend fun getOrCacheAppIconsAndUpdateUI(installedAppsList: List<HostApplicationInfo>) {
    for (appInfo in installedAppsList) {
      // Give CancellationException chance to occur
      yield()

      // Only the app whose bundleId equals myContainerAppBundleId forces a fresh fetch; for
      // example, with a container id of "a", the app "a" is refetched while every other app may
      // use its cached icon.
      val forceIconFetch = myContainerAppBundleId == appInfo.bundleId
      myDevice.fetchOrCacheAppIcon(appInfo, forceIconFetch)

      // Repainting after each icon makes icons appear one at a time rather than all at the end.
      withContext(edtDispatchContext) { myListWithFilter.repaint() }
    }
  }
}
