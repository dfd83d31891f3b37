// Stand-in for the host IDE API: the Swing component of a toolbar.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ActionToolbar;

import javax.swing.JPanel;

public class ActionToolbarImpl extends JPanel implements ActionToolbar {
}
