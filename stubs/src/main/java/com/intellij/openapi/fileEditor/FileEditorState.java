// Stand-in for the host IDE API: the state of a file editor (scroll position and the like).
package com.intellij.openapi.fileEditor;

public interface FileEditorState {
}
