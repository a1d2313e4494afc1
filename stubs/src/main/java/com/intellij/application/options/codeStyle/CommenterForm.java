// Stand-in for the IDE platform: the Comment Code part of a language's code generation page: check boxes for the
// language's common settings (line comment at first column, space after the line comment's start, block comment at
// first column).
package com.intellij.application.options.codeStyle;

import com.intellij.lang.Language;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.ui.components.JBCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CommenterForm {
  private final Language myLanguage;
  private final JPanel myPanel = new JPanel(new VerticalFlowLayout());
  private final JBCheckBox myLineCommentFirstColumn = new JBCheckBox("Line comment at first column");
  private final JBCheckBox myLineCommentAddSpace = new JBCheckBox("Add a space at line comment start");
  /**
   * Only three options are read and written here; the platform's form also has a check box for a
   * space around block comments, which this stub does not offer.
   */
  private final JBCheckBox myBlockCommentFirstColumn = new JBCheckBox("Block comment at first column");

  public CommenterForm(Language language) {
    myLanguage = language;
    myPanel.add(new JLabel("Comment Code"));
    myPanel.add(myLineCommentFirstColumn);
    myPanel.add(myLineCommentAddSpace);
    myPanel.add(myBlockCommentFirstColumn);
  }

  public JPanel getCommenterPanel() { return myPanel; }

  private CommonCodeStyleSettings common(CodeStyleSettings settings) { return settings.getCommonSettings(myLanguage); }

  public boolean isModified(CodeStyleSettings settings) {
    CommonCodeStyleSettings s = common(settings);
    return myLineCommentFirstColumn.isSelected() != s.LINE_COMMENT_AT_FIRST_COLUMN
           || myLineCommentAddSpace.isSelected() != s.LINE_COMMENT_ADD_SPACE
           || myBlockCommentFirstColumn.isSelected() != s.BLOCK_COMMENT_AT_FIRST_COLUMN;
  }

  public void apply(CodeStyleSettings settings) {
    CommonCodeStyleSettings s = common(settings);
    s.LINE_COMMENT_AT_FIRST_COLUMN = myLineCommentFirstColumn.isSelected();
    s.LINE_COMMENT_ADD_SPACE = myLineCommentAddSpace.isSelected();
    s.BLOCK_COMMENT_AT_FIRST_COLUMN = myBlockCommentFirstColumn.isSelected();
  }

  public void reset(CodeStyleSettings settings) {
    CommonCodeStyleSettings s = common(settings);
    myLineCommentFirstColumn.setSelected(s.LINE_COMMENT_AT_FIRST_COLUMN);
    myLineCommentAddSpace.setSelected(s.LINE_COMMENT_ADD_SPACE);
    myBlockCommentFirstColumn.setSelected(s.BLOCK_COMMENT_AT_FIRST_COLUMN);
  }
}
