/*
 * Shows a popup of HTTP request kinds and expands the chosen live template, either at the top of
 * the current .http editor or in a new scratch file. actionPerformed checks the project and
 * editor, and asks for write access when the current file qualifies, before showRequestsPopup
 * builds the list from getRequestDescriptions. The chosen label is turned into a template
 * abbreviation through getTemplateToDescriptionMap. performHttpLiveTemplateAction then finds the
 * template in the "HTTP Request" group and calls isCurrentFileAppropriate again to choose between
 * editing in place and createScratchFileAndStartTemplate. Errors appear as an editor hint, a
 * balloon from showErrorBalloon, or an error dialog.
 */
package com.intellij.httpClient.actions;

import com.intellij.codeInsight.hint.HintManager;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TemplateSettings;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpClientDataKeys;
import com.intellij.httpClient.http.request.HttpRequestFileType;
import com.intellij.httpClient.http.request.HttpRequestFileUtils;
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelV2Kt;
import com.intellij.icons.AllIcons;
import com.intellij.ide.scratch.ScratchFileService;
import com.intellij.ide.scratch.ScratchRootType;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.ui.UIBundle;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddHttpRequestAction extends AnAction {
  /**
   * Template abbreviations, paired by position with the seven labels from getRequestDescriptions;
   * for example, the second label (POST with text body) maps to "ptr". Changing the order of
   * either list changes which template a label inserts.
   */
  private static final List<String> liveTemplatesNames = ContainerUtil.newArrayList("gtrp", "ptr", "ptrp", "mptr", "fptr", "gqlr", "wsr");
  /**
   * Suppliers resolve the localized label each time they are read, so the separator check compares
   * against the same text the popup list displays.
   */
  private static final Supplier<String> FIRST_POST_ACTION = RestClientBundle.messagePointer("http.request.add.request.action.post.text.body");
  private static final Supplier<String> GRAPH_QL_ACTION = RestClientBundle.messagePointer("http.request.add.request.action.graphql.field");

  @Override
  public void update(@NotNull AnActionEvent e) {
    // The icon is replaced only in the V2 toolbar; in every other context the presentation keeps
    // its defaults.
    if (Boolean.TRUE.equals(e.getData(HttpClientNotificationPanelV2Kt.HTTP_CLIENT_IS_TOOLBAR_V2))) {
      e.getPresentation().setIcon(AllIcons.General.Add);
    }
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update runs on a background thread, which is why it only reads the data context and
    // presentation.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    // Templates and scratch files are tied to a real project, so the default project is skipped.
    if (project == null || project.isDefault()) {
      return;
    }

    Editor editor = e.getData(CommonDataKeys.EDITOR);
    // Without an editor nothing happens, not even the scratch-file path.
    if (editor != null) {
      VirtualFile[] selectedFiles = FileEditorManager.getInstance(project).getSelectedFiles();
      // The writability check applies only when the request will be inserted into the current
      // file; otherwise the template goes into a new scratch file, so the current file's read-only
      // state does not matter.
      if (isCurrentFileAppropriate(project, editor, selectedFiles)) {

        // Make sure the current file can be edited before offering requests
        VirtualFile currentVFile = FileDocumentManager.getInstance().getFile(editor.getDocument());
        if (currentVFile != null) {
          ReadonlyStatusHandler.OperationStatus status =
            ReadonlyStatusHandler.getInstance(project).ensureFilesWritable(List.of(currentVFile));
          // If the file is still read-only after the prompt, a hint is shown and the popup is
          // never opened.
          if (status.hasReadonlyFiles()) {
            HintManager.getInstance().showErrorHint(editor, status.getReadonlyFilesMessage());
            return;
          }
        }
      }
      // The popup is also reached when the current file does not qualify; the scratch-file
      // decision is made later, in performHttpLiveTemplateAction.
      showRequestsPopup(project, editor, e);
    }
  }

  private static void showRequestsPopup(@NotNull Project project, @NotNull Editor editor, @NotNull AnActionEvent e) {
    String title = RestClientBundle.message("action.HTTPClient.AddRequest.text");

    // The map is built once, before the step, and the lookup in onChosen uses it, so it must be
    // keyed by the same label strings that the list shows.
    Map<@NlsActions.ActionText String, String> templateToDescriptionMap = getTemplateToDescriptionMap();

    ListPopup requestsCollectionPopup = JBPopupFactory.getInstance().createListPopup(
      new BaseListPopupStep<>(title, getRequestDescriptions()) {
        @Override
        public @Nullable ListSeparator getSeparatorAbove(@NlsActions.ActionText String request) {
          // The two separators split the list into three groups: GET alone; POST and form
          // requests; GraphQL and WebSocket.
          if (FIRST_POST_ACTION.get().equals(request) || GRAPH_QL_ACTION.get().equals(request)) {
            return new ListSeparator();
          }
          return null;
        }

        @Override
        public PopupStep<?> onChosen(String requestDescription, boolean finalChoice) {
          // doFinalStep defers the runnable until the popup has closed, so the template starts
          // after the popup is gone.
          return doFinalStep(() ->
                               performHttpLiveTemplateAction(project, editor, templateToDescriptionMap.get(requestDescription), e));
        }
      }
    );
    // Anchor priority: under the toolbar hyperlink label if one is supplied, otherwise under the
    // V2 toolbar component that triggered the event, otherwise wherever the editor suggests.
    HyperlinkLabel hyperlinkLabel = (HyperlinkLabel) e.getDataContext().getData(HttpClientDataKeys.ADD_REQUEST_TOOLBAR_HYPERLINK_LABEL);
    if (hyperlinkLabel != null) {
      requestsCollectionPopup.showUnderneathOf(hyperlinkLabel);
    }
    else if (Boolean.TRUE.equals(e.getData(HttpClientNotificationPanelV2Kt.HTTP_CLIENT_IS_TOOLBAR_V2))) {
      requestsCollectionPopup.showUnderneathOf(e.getInputEvent().getComponent());
    }
    else {
      requestsCollectionPopup.showInBestPositionFor(editor);
    }
  }

  static void performHttpLiveTemplateAction(@NotNull Project project,
                                            @Nullable Editor editor,
                                            @NotNull String liveTemplateName,
                                            @NotNull AnActionEvent e) {
    // Get the template
    TemplateSettings settings = TemplateSettings.getInstance();
    // A null result means no template with this abbreviation exists in the "HTTP Request" group,
    // and the action stops with a balloon.
    Template httpRequestTemplate = settings.getTemplate(liveTemplateName, "HTTP Request");
    if (httpRequestTemplate == null) {
      showErrorBalloon(e, RestClientBundle.message("http.request.add.request.action.failed.find.template"));
      return;
    }
    VirtualFile[] selectedFiles = FileEditorManager.getInstance(project).getSelectedFiles();

    // Check if the file is the appropriate one - valid .http file
    if (!isCurrentFileAppropriate(project, editor, selectedFiles)) {
      createScratchFileAndStartTemplate(project, e, httpRequestTemplate);
    }
    else {
      // Clearing the selection and placing the caret at offset 0 makes the template start at the
      // beginning of the file, wherever the caret was before.
      editor.getSelectionModel().removeSelection();
      editor.getCaretModel().moveToOffset(0);

      final Document document = editor.getDocument();
      WriteCommandAction.runWriteCommandAction(project,
                                               RestClientBundle.message("http.request.add.http.request.command"),
                                               null,
                                               () -> {
                                                 // The newline pushes the existing content down
                                                 // before the template expands. Both steps run inside
                                                 // one write command, so a single undo reverts the
                                                 // whole insertion.
                                                 document.insertString(0, "\n");
                                                 TemplateManager.getInstance(project).startTemplate(editor, httpRequestTemplate);
                                               });
    }
  }

  /**
   * A file qualifies only if there is an editor and at least one selected file, and the first
   * selected file is of the HTTP request type and is not an HTTP client system file. Only the
   * first entry of selectedFiles is examined.
   */
  private static boolean isCurrentFileAppropriate(@NotNull Project project, @Nullable Editor editor, VirtualFile @NotNull [] selectedFiles) {
    return editor != null && selectedFiles.length != 0 &&
           !HttpRequestFileUtils.isHttpRequestSystemFile(project, selectedFiles[0].getPath()) &&
           (FileTypeRegistry.getInstance().isFileOfType(selectedFiles[0], HttpRequestFileType.INSTANCE));
  }


  private static void createScratchFileAndStartTemplate(@NotNull Project project,
                                                        @NotNull AnActionEvent e,
                                                        @NotNull Template template) {
    //put template to a new scratch file
    String fileName = PathUtil.makeFileName("rest-api", HttpRequestFileType.INSTANCE.getDefaultExtension());
    ScratchFileService fileService = ScratchFileService.getInstance();
    VirtualFile file;
    try {
      // create_new_always requests a new scratch file on every run, rather than returning an
      // existing one with this name.
      file = fileService.findFile(ScratchRootType.getInstance(), fileName, ScratchFileService.Option.create_new_always);
    }
    catch (IOException e1) {
      // If creation fails, a balloon is shown and no editor is opened.
      showErrorBalloon(e, UIBundle.message("create.new.file.could.not.create.file.error.message", fileName));
      return;
    }

    // openFile may return several editors. The template is started in the first text editor whose
    // file path equals the new scratch file's path, and the early return skips the error dialog.
    FileEditor[] fileEditors = FileEditorManager.getInstance(project).openFile(file, true);
    for (FileEditor curFileEditor : fileEditors) {
      if (curFileEditor instanceof TextEditor) {
        VirtualFile curFile = curFileEditor.getFile();
        if (curFile != null) {
          if (curFile.getPath().equals(file.getPath())) {
            TemplateManager.getInstance(project).startTemplate(((TextEditor)curFileEditor).getEditor(), template);
            return;
          }
        }
      }
    }
    // Reached only when no text editor for the new scratch file was found among the opened
    // editors.
    Messages.showErrorDialog(project, RestClientBundle.message("http.request.add.request.action.error.adding.request.message"),
                             RestClientBundle.message("http.request.add.request.action.error.adding.request"));
  }

  public static void showErrorBalloon(@NotNull AnActionEvent e, @NotNull @NlsContexts.PopupContent String message) {
    BalloonBuilder builder = JBPopupFactory.getInstance()
      .createHtmlTextBalloonBuilder(message, MessageType.ERROR, null)
      .setFadeoutTime(2000);
    Balloon errorBalloon = builder.createBalloon();
    // Anchoring mirrors the popup: centred on the toolbar hyperlink label when present, otherwise
    // placed below the location guessed from the data context.
    HyperlinkLabel hyperlinkLabel = (HyperlinkLabel) e.getDataContext().getData(HttpClientDataKeys.ADD_REQUEST_TOOLBAR_HYPERLINK_LABEL);
    if (hyperlinkLabel != null) {
      errorBalloon.showInCenterOf(hyperlinkLabel);
    }
    else {
      errorBalloon.show(JBPopupFactory.getInstance().guessBestPopupLocation(e.getDataContext()), Balloon.Position.below);
    }
  }

  /**
   * This order sets both the popup order and the pairing with liveTemplatesNames. The labels used
   * in getSeparatorAbove must appear here unchanged.
   */
  private static @NotNull List<@NlsActions.ActionText String> getRequestDescriptions() {
    return ContainerUtil.newArrayList(
      RestClientBundle.message("http.request.add.request.action.get"),
      RestClientBundle.message("http.request.add.request.action.post.text.body"),
      RestClientBundle.message("http.request.add.request.action.post.parameters.body"),
      RestClientBundle.message("http.request.add.request.action.form.text.field"),
      RestClientBundle.message("http.request.add.request.action.form.file.field"),
      RestClientBundle.message("http.request.add.request.action.graphql.field"),
      RestClientBundle.message("http.request.add.request.action.websocket.field"));
  }

  private static @NotNull Map<@NlsActions.ActionText String, String> getTemplateToDescriptionMap() {
    // Zips the two lists by index; keys are display labels and values are template abbreviations.
    // Two identical labels would collapse into one key.
    return ContainerUtil.newHashMap(getRequestDescriptions(), liveTemplatesNames);
  }
}
