// Stand-in for the host IDE API: a separator line above an item of a list popup (the launcher's popup shows none).
package com.intellij.openapi.ui.popup;

public class ListSeparator {
}
