// Stand-in for the IDE platform: grid-bag constraints advanced cell by cell and line by line.
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GridBag extends GridBagConstraints {
  private int defaultAnchor = WEST;
  private int defaultFill = NONE;
  private Insets defaultInsets = new Insets(0, 0, 0, 0);
  private double defaultWeightX;
  private final java.util.Map<Integer, Insets> columnInsets = new java.util.HashMap<>();
  private final java.util.Map<Integer, Double> columnWeightX = new java.util.HashMap<>();

  public GridBag() {
    gridx = -1;
    gridy = 0;
  }

  public GridBag nextLine() {
    gridy++;
    gridx = -1;
    return this;
  }

  public GridBag next() {
    gridx++;
    gridwidth = 1;
    anchor = defaultAnchor;
    fill = defaultFill;
    insets = columnInsets.getOrDefault(gridx, defaultInsets);
    weightx = columnWeightX.getOrDefault(gridx, defaultWeightX);
    weighty = 0;
    return this;
  }

  public GridBag setLine(int line) { gridy = line; return this; }
  public GridBag setColumn(int column) { gridx = column; return this; }
  public GridBag coverLine() { gridwidth = REMAINDER; return this; }
  public GridBag coverLine(int cells) { gridwidth = cells; return this; }
  public GridBag weightx(double w) { weightx = w; return this; }
  public GridBag weighty(double w) { weighty = w; return this; }
  public GridBag fillCell() { fill = BOTH; return this; }
  public GridBag anchor(int a) { anchor = a; return this; }
  public GridBag insets(int top, int left, int bottom, int right) { insets = new Insets(top, left, bottom, right); return this; }
  public GridBag insets(Insets i) { insets = i; return this; }
  public GridBag insetTop(int top) { insets = new Insets(top, insets.left, insets.bottom, insets.right); return this; }
  public GridBag insetLeft(int left) { insets = new Insets(insets.top, left, insets.bottom, insets.right); return this; }
  public GridBag setDefaultAnchor(int a) { defaultAnchor = a; return this; }
  public GridBag setDefaultFill(int f) { defaultFill = f; return this; }
  public GridBag setDefaultInsets(int top, int left, int bottom, int right) { defaultInsets = new Insets(top, left, bottom, right); return this; }
  public GridBag setDefaultInsets(Insets i) { defaultInsets = i; return this; }
  public GridBag setDefaultInsets(int column, Insets i) { columnInsets.put(column, i); return this; }
  public GridBag setDefaultWeightX(int column, double w) { columnWeightX.put(column, w); return this; }
  public GridBag setDefaultWeightX(double w) { defaultWeightX = w; return this; }
  public GridBag gridwidth(int w) { gridwidth = w; return this; }
}
