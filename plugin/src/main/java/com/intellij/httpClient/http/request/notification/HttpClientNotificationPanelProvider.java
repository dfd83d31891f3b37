package com.intellij.httpClient.http.request.notification;

import com.intellij.httpClient.http.request.HttpRequestFileType;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.function.Function;

/**
 * The panel above request files: the toolbar ({@link HttpClientNotificationPanelV2}) with the Examples link and, when
 * promoted, the converter promotion.
 */
public final class HttpClientNotificationPanelProvider implements EditorNotificationProvider {
  private static final String TOOLBAR_V2_KEY = "http.client.toolbar.v2";

  /**
   * Whether request files get the second toolbar, where each file has its own environment
   * (registry flag {@value #TOOLBAR_V2_KEY}, on by default).
   */
  public static boolean isToolbarV2Enabled() {
    return Registry.is(TOOLBAR_V2_KEY);
  }

  @Override
  public @Nullable Function<? super FileEditor, ? extends JComponent> collectNotificationData(@NotNull Project project, @NotNull VirtualFile file) {
    if (!isToolbarV2Enabled() || !FileTypeRegistry.getInstance().isFileOfType(file, HttpRequestFileType.INSTANCE)) return CONST_NULL;
    return fileEditor -> new HttpClientNotificationPanelV2(project, file, fileEditor);
  }
}
