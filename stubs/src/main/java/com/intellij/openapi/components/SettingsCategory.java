// Stand-in for the host IDE API: the group of settings a stored state belongs to.
package com.intellij.openapi.components;

public enum SettingsCategory { TOOLS, UI, OTHER }
