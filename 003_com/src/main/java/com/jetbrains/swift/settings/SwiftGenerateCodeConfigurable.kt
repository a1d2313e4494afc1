/*
 * Builds the Swift code-generation settings page and moves values between its controls and the
 * Swift section of a CodeStyleSettings. The two general flags are bound to properties of this
 * object through a DSL panel. The block-comment flag is mirrored by a checkbox listener, and the
 * list delimiter lives in an enum option. The documentation controls are created only inside
 * createComponent, so that call must come before isModified, apply or reset touch them. reset
 * copies the settings into the fields and then into the controls, while apply goes the other way,
 * starting with the panel.
 */
package com.jetbrains.swift.settings

import com.intellij.BundleBase
import com.intellij.application.options.codeStyle.CommenterForm
import com.intellij.openapi.application.ApplicationBundle
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.VerticalFlowLayout
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.codeStyle.CodeStyleConfigurable
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.layout.Cell
import com.intellij.ui.layout.CellBuilder
import com.intellij.ui.layout.panel
import com.intellij.util.ui.GridBag
import com.intellij.util.ui.JBUI
import com.jetbrains.cidr.lang.OCBundle
import com.jetbrains.cidr.lang.settings.OCEnumOption
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.codeinsight.documentation.SwiftDocCommentListItemDelimiter
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants
import kotlin.reflect.KMutableProperty0

class SwiftGenerateCodeConfigurable(private val settings: CodeStyleSettings) : CodeStyleConfigurable {

    /**
     * Declared above generalPanel so it already holds the stored value when the panel is built
     * from a reference to it.
     */
    internal var PREFER_VOID = swiftSettings(settings).PREFER_VOID

    internal var PREFER_EXPLICIT_RETURN = swiftSettings(settings).PREFER_EXPLICIT_RETURN

    /**
     * Assigned only in addDocumentationComponent, and since it is lateinit, reading it before then
     * throws.
     */
    private lateinit var docCommentListItemDelimiterEnumOption: OCEnumOption<SwiftDocCommentListItemDelimiter>

    /**
     * Updated at once by the checkbox listener, so isModified sees checkbox changes before apply
     * runs.
     */
    private var PREFER_BLOCK_DOC_COMMENTS = swiftSettings(settings).PREFER_BLOCK_DOC_COMMENTS

    private lateinit var docCommentStyleCheckbox: JBCheckBox

    private val commenterForm = CommenterForm(SwiftLanguage)

    /**
     * Built during construction, after the fields above, and the same instance is added by every
     * createComponent call. Its apply and reset keep the two checkboxes in step with PREFER_VOID
     * and PREFER_EXPLICIT_RETURN.
     */
    private var generalPanel = createGeneralPanel()

    /**
     * Looks up the Swift section of whichever settings object is passed, so apply and reset can
     * target a settings object other than the one given to the constructor.
     */
    private fun swiftSettings(codeStyleSettings: CodeStyleSettings): SwiftCodeStyleSettings =
        codeStyleSettings.getCustomSettings(SwiftCodeStyleSettings::class.java)

    override fun getDisplayName(): String = SwiftBundle.message("code.style.code.generation.tab.title")

    /**
     * Stacks the general panel, the commenter panel and the documentation group vertically, then
     * wraps them in a borderless scroll pane so the page can scroll when the dialog is small.
     */
    override fun createComponent(): JComponent {
        val panel = JPanel(VerticalFlowLayout())

        panel.border = JBUI.Borders.empty(0, 4)

        panel.add(generalPanel)
        panel.add(commenterForm.commenterPanel)

        addDocumentationComponent(panel)

        val scrollPane = ScrollPaneFactory.createScrollPane(panel)

        scrollPane.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
        scrollPane.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
        scrollPane.border = null

        return scrollPane
    }

    /**
     * Creates the delimiter option and the block-comment checkbox and assigns both lateinit
     * fields. It then lays them out with the checkbox alone across the first grid line, followed
     * by the delimiter label and one cell per button on the next line.
     */
    private fun addDocumentationComponent(parent: JPanel) {
        // Documentation

        val panel = JPanel(VerticalFlowLayout(false, false))
        panel.border = IdeBorderFactory.createTitledBorder(OCBundle.message("generate.configurable.documentation.title"))

        val delimiterTitle = SwiftBundle.message("code.style.code.generation.doc.comment.tag.delimiter")
        val delimiters = SwiftDocCommentListItemDelimiter.values()
        // HTML labels for the delimiter choices, each showing a list marker in code font.
        val delimiterHtml = arrayOf("<html><code> * </code></html>", "<html><code> + </code></html>", "<html><code> - </code></html>")

        docCommentListItemDelimiterEnumOption = OCEnumOption(delimiterTitle, delimiters, delimiterHtml)

        val docCommentOptions = JPanel(GridBagLayout())

        val bag = GridBag()
            .setDefaultWeightX(0.0)
            .setDefaultAnchor(GridBagConstraints.WEST)
        docCommentStyleCheckbox = createDocCommentStyleCheckbox()
        docCommentOptions.add(docCommentStyleCheckbox, bag.nextLine().next().coverLine().insets(0, -1, 4, -1))

        docCommentOptions.add(docCommentListItemDelimiterEnumOption.label, bag.nextLine().next().insets(4, 0, 0, 10))
        for (button in docCommentListItemDelimiterEnumOption.buttons) {
            docCommentOptions.add(button, bag.next())
        }

        panel.add(docCommentOptions)
        parent.add(panel)
    }

    private fun createDocCommentStyleCheckbox(): JBCheckBox {
        val checkbox = JBCheckBox(SwiftBundle.message("code.style.code.generation.doc.comment.style"), PREFER_BLOCK_DOC_COMMENTS)
        // Copies the state on every change rather than only on apply, which keeps the field
        // matched to the box.
        checkbox.addChangeListener { PREFER_BLOCK_DOC_COMMENTS = checkbox.isSelected }
        return checkbox
    }

    private fun createGeneralPanel(): DialogPanel {
        // Inside the DSL lambdas, this refers to the builder or the row, so the outer instance is
        // captured to take property references to its own fields.
        val configurable = this
        return panel {
            titledRow(ApplicationBundle.message("title.general")) {
                row {
                    // Here this is the row, which is passed on as the cell that hosts the
                    // checkbox.
                    mnemonicCheckBox(
                        this,
                        SwiftBundle.message("code.style.code.generation.prefer.void"),
                        configurable::PREFER_VOID
                    )
                }
                row {
                    mnemonicCheckBox(
                        this,
                        SwiftBundle.message("code.style.code.generation.prefer.explicit.return"),
                        configurable::PREFER_EXPLICIT_RETURN
                    )
                }
            }
        }
    }

    // Strips the mnemonic ampersand from the text before creating the checkbox.
    internal fun mnemonicCheckBox(
        cell: Cell,
        @NlsContexts.Checkbox text: String,
        prop: KMutableProperty0<Boolean>
    ): CellBuilder<JBCheckBox> {
        return cell.checkBox(BundleBase.replaceMnemonicAmpersand(text), prop)
    }

    /**
     * Reports a change as soon as one check differs, in this order: the two general flags, the
     * commenter form, then the delimiter and the block-comment flag. The general flags are
     * compared as they are held in the fields.
     */
    override fun isModified(): Boolean {
        val swiftSettings = swiftSettings(settings)
        return when {
            swiftSettings.PREFER_VOID != PREFER_VOID -> true
            swiftSettings.PREFER_EXPLICIT_RETURN != PREFER_EXPLICIT_RETURN -> true
            commenterForm.isModified(settings) -> true
            else -> {
                val enumOption = docCommentListItemDelimiterEnumOption
                enumOption.selected != swiftSettings.DOC_COMMENT_LIST_ITEM_DELIMITER
                        || swiftSettings.PREFER_BLOCK_DOC_COMMENTS != PREFER_BLOCK_DOC_COMMENTS
            }
        }
    }

    /**
     * Both no-argument overloads act on the settings given to the constructor.
     */
    override fun apply() = apply(settings)

    override fun apply(settings: CodeStyleSettings) {
        // Runs first so the checkbox states reach PREFER_VOID and PREFER_EXPLICIT_RETURN before
        // those fields are copied below; in the other order the settings would receive the older
        // values.
        generalPanel.apply()

        val swiftSettings = swiftSettings(settings)
        swiftSettings.PREFER_VOID = PREFER_VOID
        swiftSettings.PREFER_EXPLICIT_RETURN = PREFER_EXPLICIT_RETURN
        swiftSettings.DOC_COMMENT_LIST_ITEM_DELIMITER =
            docCommentListItemDelimiterEnumOption.selected
        swiftSettings.PREFER_BLOCK_DOC_COMMENTS = PREFER_BLOCK_DOC_COMMENTS

        commenterForm.apply(settings)
    }

    override fun reset() = reset(settings)

    override fun reset(settings: CodeStyleSettings) {
        val swiftCodeStyleSettings = swiftSettings(settings)
        PREFER_VOID = swiftCodeStyleSettings.PREFER_VOID
        PREFER_EXPLICIT_RETURN = swiftCodeStyleSettings.PREFER_EXPLICIT_RETURN

        // Selects the button that matches the stored delimiter.
        docCommentListItemDelimiterEnumOption.selectedValue(swiftCodeStyleSettings.DOC_COMMENT_LIST_ITEM_DELIMITER)
        PREFER_BLOCK_DOC_COMMENTS = swiftCodeStyleSettings.PREFER_BLOCK_DOC_COMMENTS
        // Set directly because the listener only carries changes from the box to the field, not
        // back.
        docCommentStyleCheckbox.isSelected = PREFER_BLOCK_DOC_COMMENTS

        // Runs after the fields are refreshed so the checkboxes show the stored values rather than
        // stale ones.
        generalPanel.reset()

        commenterForm.reset(settings)
    }
}
