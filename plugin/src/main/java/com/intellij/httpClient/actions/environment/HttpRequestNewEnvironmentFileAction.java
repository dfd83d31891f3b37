/*
 * Creates an HTTP client environment JSON file, or adds a new environment to an existing one, from
 * an action event. The caller passes a file name and an internal file-template name to
 * createHttpClientEnvFile. The method resolves the target directory, refuses to go on if an
 * existing target stays read-only, and then works inside one write command. If the file exists, it
 * starts the "env" live template inside the file's top-level object. Otherwise it creates the file
 * from the file template. Message-bus listeners on the template-started topic do two things: they
 * report the chosen environment name to an optional consumer from the data context, and they show
 * a one-time tooltip after the template finishes.
 */
package com.intellij.httpClient.actions.environment;

import com.intellij.codeInsight.actions.ReformatCodeProcessor;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.TemplateManagerListener;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateSettings;
import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.codeInsight.template.impl.Variable;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpClientDataKeys;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentFileNames;
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager;
import com.intellij.ide.IdeView;
import com.intellij.ide.actions.CreateFileFromTemplateAction;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.internal.statistic.collectors.fus.ui.GotItUsageCollector;
import com.intellij.internal.statistic.collectors.fus.ui.GotItUsageCollectorGroup;
import com.intellij.json.JsonFileType;
import com.intellij.json.psi.JsonElementGenerator;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.project.ProjectKt;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.GotItTooltip;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.io.LocalFileFinder;

/**
 * Concrete subclasses only supply the action text and description; the icon is always the JSON
 * file-type icon.
 */
public abstract class HttpRequestNewEnvironmentFileAction extends AnAction implements DumbAware {
  /**
   * Selects which environment file name getEnvFilename returns: the shared public one or the
   * private one.
   */
  public enum EnvironmentType {PUBLIC, PRIVATE}

  /**
   * Used three ways: as the key of the file-template variable that receives the default
   * environment name, as the template variable watched for the chosen name in a new file, and as
   * the name prefix when the caller gives no default environment name.
   */
  private static final String DEFAULT_ENVIRONMENT_NAME = "dev";

  protected HttpRequestNewEnvironmentFileAction(@NotNull Supplier<@NlsActions.ActionText String> actionName,
                                                @NotNull Supplier<@NlsActions.ActionDescription String> description)
  {
    super(actionName, description, JsonFileType.INSTANCE.getIcon());
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Presentation updates for this action run on a background thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public boolean isDumbAware() {
    return true;
  }

  /**
   * All data-context values are read up front, before the write command runs. A null filename
   * never matches an existing file, so it always takes the create-from-template path. A null
   * directory makes the write command do nothing.
   */
  protected void createHttpClientEnvFile(@NotNull AnActionEvent e, @Nullable String filename, @NotNull String templateName) {
    PsiDirectory psiDirectory = getPsiDirectory(e);
    String defaultVariableName = e.getData(HttpClientDataKeys.ENV_VARIABLE_DEFAULT_NAME);
    String defaultEnvName = e.getData(HttpClientDataKeys.ENV_DEFAULT_NAME);
    Consumer<String> envNameChosenListener = e.getData(HttpClientDataKeys.ENV_NAME_CHOSEN_LISTENER);

    // The writability check runs before any edit, so a file that stays read-only stops the whole
    // action and shows only a hint.
    if (failedToMakeExistingFileWritable(e, filename, psiDirectory)) return;

    WriteCommandAction.writeCommandAction(e.getProject())
      .withName(RestClientBundle.message("http.request.create.new.environment.file.command.name")).run(() -> {
        if (psiDirectory != null) {
          // The tooltip listener must be registered before either path below starts a template;
          // otherwise the template-started event would be missed.
          scheduleTooltipShow(psiDirectory.getProject());
          PsiFile file = filename != null ? psiDirectory.findFile(filename) : null;
          if (file != null) {
            createEnvInFile(file, defaultVariableName, defaultEnvName, envNameChosenListener);
          }
          else {
            createFile(filename, templateName, psiDirectory, defaultVariableName, defaultEnvName, envNameChosenListener);
          }
        }
      });
  }

  /**
   * Returns true only when the named file already exists in the directory and is still read-only
   * after asking the platform to make it writable. When there is a current editor, the read-only
   * message also appears there as an error hint.
   */
  private static boolean failedToMakeExistingFileWritable(@NotNull AnActionEvent e,
                                                          @Nullable String filename,
                                                          @Nullable PsiDirectory psiDirectory)
  {
    if (psiDirectory != null) {
      PsiFile file = filename != null ? psiDirectory.findFile(filename) : null;
      if (file != null) {
        ReadonlyStatusHandler.OperationStatus status =
          ReadonlyStatusHandler.getInstance(file.getProject()).ensureFilesWritable(List.of(file.getVirtualFile()));
        if (status.hasReadonlyFiles()) {
          Editor currentEditor = e.getData(CommonDataKeys.EDITOR);
          if (currentEditor != null) {
            HintManager.getInstance().showErrorHint(currentEditor, status.getReadonlyFilesMessage());
          }

          return true;
        }
      }
    }

    return false;
  }

  private static void createFile(@Nullable String filename,
                                 @NotNull String templateName,
                                 @NotNull PsiDirectory psiDirectory,
                                 @Nullable String defaultVariableName,
                                 @Nullable String defaultEnvName,
                                 @Nullable Consumer<String> envNameChosenListener)
  {
    // The template is looked up among the internal file templates by the caller-supplied name;
    // filename may be null here.
    FileTemplate template = FileTemplateManager.getInstance(psiDirectory.getProject()).getInternalTemplate(templateName);

    // These entries preset template variables: "name" receives the default variable name and the
    // "dev" key receives the default environment name. An absent default leaves its key out of the
    // map.
    Map<String, String> variables = new HashMap<>();
    if (defaultVariableName != null) {
      variables.put("name", defaultVariableName);
    }
    if (defaultEnvName != null) {
      variables.put(DEFAULT_ENVIRONMENT_NAME, defaultEnvName);
    }
    // This is a one-shot subscription: it disconnects on the first template-started event and then
    // attaches the listener to that template. If the new file starts no live template, the
    // connection stays open until some other template starts.
    if (envNameChosenListener != null) {
      MessageBusConnection connection = psiDirectory.getProject().getMessageBus().connect();
      connection.subscribe(TemplateManager.TEMPLATE_STARTED_TOPIC, new TemplateManagerListener() {
        @Override
        public void templateStarted(@NotNull TemplateState state) {
          connection.disconnect();
          state.addTemplateStateListener(new TemplateEditingAdapter() {
            @Override
            public void currentVariableChanged(@NotNull TemplateState templateState, Template template, int oldIndex, int newIndex) {
              onEnvNameChosen(template, oldIndex, DEFAULT_ENVIRONMENT_NAME, templateState, envNameChosenListener);
            }
          });
        }
      });
    }

    // The created file is opened in an editor with focus.
    PsiFile file = CreateFileFromTemplateAction.createFileFromTemplate(filename, template, psiDirectory, null, true, variables);
    if (file != null) {
      VirtualFile virtualFile = file.getVirtualFile();
      if (virtualFile != null) {
        FileEditorManager.getInstance(file.getProject()).openFile(virtualFile, true);
      }
    }
  }

  /**
   * Fires when the template moves off a variable, so oldIndex is the variable just left. An
   * out-of-range index, such as -1, is ignored. Only the variable whose name equals expectedName
   * is reported, and the consumer receives that variable's current text.
   */
  private static void onEnvNameChosen(Template template, int oldIndex, String expectedName,
                                      @NotNull TemplateState templateState,
                                      @NotNull Consumer<String> envNameChosenListener) {
    List<Variable> templateVariables = template.getVariables();
    if (oldIndex >= 0 && oldIndex < templateVariables.size()) {
      String name = templateVariables.get(oldIndex).getName();
      if (!expectedName.equals(name)) return;

      TextResult envValue = templateState.getVariableValue(name);
      if (envValue != null) {
        envNameChosenListener.accept(envValue.getText());
      }
    }
  }

  /**
   * Works only on JSON files with a backing virtual file. It opens the file, treats the first
   * returned editor as a text editor, and starts a prepared copy of the "env" template from the
   * "HTTP Request" group. The insertion point is just inside the top-level object. The method
   * stops without change if the template is missing or the top-level value is not an object.
   */
  private static void createEnvInFile(@NotNull PsiFile file,
                                      @Nullable String defaultVariableName,
                                      String defaultEnvName,
                                      Consumer<String> envNameChosenListener)
  {
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null) return;

    if (file instanceof JsonFile) {
      FileEditor fileEditor = FileEditorManager.getInstance(file.getProject()).openFile(virtualFile, true)[0];
      Editor editor = ((TextEditor)fileEditor).getEditor();

      TemplateImpl template = TemplateSettings.getInstance().getTemplate("env", "HTTP Request");
      if (template == null) return;

      JsonValue value = getJsonFileContent(file);

      if (!(value instanceof JsonObject)) return;

      // The end offset minus one is the position of the closing brace, so the template text is
      // inserted inside the object, after its existing properties.
      editor.getCaretModel().moveToOffset(value.getTextRange().getEndOffset() - 1);
      TemplateImpl newTemplate = prepareTemplate(defaultVariableName, defaultEnvName, template, (JsonObject)value);

      TemplateManager.getInstance(file.getProject()).startTemplate(editor, newTemplate, new TemplateEditingAdapter() {
        @Override
        public void currentVariableChanged(@NotNull TemplateState templateState, Template template, int oldIndex, int newIndex) {
          // In this template the environment variable is named ENV_NAME, not "dev" as in the file
          // template.
          if (envNameChosenListener != null) {
            onEnvNameChosen(template, oldIndex, "ENV_NAME", templateState, envNameChosenListener);
          }
        }

        @Override
        public void templateFinished(@NotNull Template template, boolean brokenOff) {
          // The whole file is reformatted on finish, even when the template was broken off, to fix
          // the layout of the inserted text.
          new ReformatCodeProcessor(file, true).run();
        }
      });
    }
  }

  @NotNull
  private static TemplateImpl prepareTemplate(@Nullable String defaultVariableName,
                                              @Nullable String defaultEnvName,
                                              @NotNull TemplateImpl template,
                                              @NotNull JsonObject value) {
    // Works on a copy so that the stored template's variables are never modified.
    TemplateImpl newTemplate = template.copy();
    String preferableEnvName = defaultEnvName != null ? defaultEnvName : DEFAULT_ENVIRONMENT_NAME;
    // Finds the highest numeric suffix among properties named with the prefix; a suffix that does
    // not parse counts as 0. For example, with prefix "dev", properties "dev", "dev2" and
    // "development" trim to "", "2" and "elopment", which give 0, 2 and 0, so the maximum is 2 and
    // the next name is "dev3". If no property starts with the prefix, the result is -1.
    int lastEnvIndex = value.getPropertyList().stream()
      .filter(p -> p.getName().startsWith(preferableEnvName))
      .map(p -> StringUtil.trimStart(p.getName(), preferableEnvName))
      .mapToInt(s -> StringUtil.parseInt(s, 0))
      .max()
      .orElse(-1);
    ArrayList<Variable> templateVariables = newTemplate.getVariables();
    Variable envNameVariable = ContainerUtil.find(templateVariables, v -> v.getName().equals("ENV_NAME"));
    if (envNameVariable != null) {
      // With no clash the bare prefix is used. An explicit default name is not stopped at, so the
      // caller's name is accepted without editing.
      if (lastEnvIndex == -1) {
        envNameVariable.setExpressionString('"' + preferableEnvName + '"');
        if (defaultEnvName != null) envNameVariable.setAlwaysStopAt(false);
      }
      else {
        // If only "dev" exists, lastEnvIndex is 0 and the new environment is named "dev1".
        envNameVariable.setExpressionString('"' + preferableEnvName + (lastEnvIndex + 1) + '"');
      }
    }
    Variable varNameVariable = ContainerUtil.find(templateVariables, v -> v.getName().equals("VAR_NAME"));
    // A caller-given variable name is filled in and skipped during editing, so the user stops only
    // at the remaining fields.
    if (defaultVariableName != null && varNameVariable != null) {
      varNameVariable.setExpressionString('"' + defaultVariableName + '"');
      varNameVariable.setAlwaysStopAt(false);
    }

    return newTemplate;
  }

  /**
   * For an empty file, an empty object is added first. The document is then unblocked so that
   * editor operations such as moving the caret see the PSI change. The top-level value is read
   * again afterwards, so the caller receives the new object.
   */
  private static JsonValue getJsonFileContent(@NotNull PsiFile file) {
    JsonValue value = ((JsonFile)file).getTopLevelValue();
    if (value == null) {
      JsonObject object = new JsonElementGenerator(file.getProject()).createObject("");
      file.add(object);
      Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
      if (document != null) {
        PsiDocumentManager.getInstance(file.getProject()).doPostponedOperationsAndUnblockDocument(document);
      }
    }

    return ((JsonFile)file).getTopLevelValue();
  }

  /**
   * The connection belongs to a fresh disposable, and that disposable is disposed inside the first
   * template-started callback. Only the first template started afterwards gets the tooltip
   * listener, and the tooltip appears only if that template finishes without being broken off.
   */
  private static void scheduleTooltipShow(@NotNull Project project) {
    Disposable disposable = Disposer.newDisposable();
    project.getMessageBus().connect(disposable).subscribe(TemplateManager.TEMPLATE_STARTED_TOPIC, new TemplateManagerListener() {
      @Override
      public void templateStarted(@NotNull TemplateState state) {
        state.addTemplateStateListener(new TemplateEditingAdapter() {
          @Override
          public void templateFinished(@NotNull Template template, boolean brokenOff) {
            if (brokenOff) return;
            showTooltip(state.getEditor(), project);
          }
        });
        Disposer.dispose(disposable);
      }
    });
  }

  /**
   * Anchors the tooltip at the caret offset at the moment the template finished. It gives up if
   * the file is not JSON, if no environment and variable names can be found, or if the offset is
   * off screen. The tooltip id together with withShowCount(1) limits how many times it is shown.
   */
  private static void showTooltip(@NotNull Editor editor, @NotNull Project project) {
    int offset = editor.getCaretModel().getOffset();
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    if (!(file instanceof JsonFile)) {
      return;
    }
    Pair<@NlsSafe String, @NlsSafe String> names = getEnvAndVarNames((JsonFile)file);
    if (names == null) {
      return;
    }

    GotItTooltip tooltip = new GotItTooltip("http.request.new.env.file.action",
                                            RestClientBundle.message("http.request.create.new.environment.tooltip.text",
                                                                     names.second, names.first),
                                            HttpRequestHistoryManager.getInstance(project));
    tooltip.withHeader(RestClientBundle.message("group.HTTPClientNewEnvironmentFile.text"));
    tooltip.withShowCount(1);
    tooltip.withMaxWidth(250);
    tooltip.withPosition(Balloon.Position.above);

    if (!isOffsetVisible(editor, offset)) {
      return;
    }
    // While the balloon exists, scrolling keeps it in place as long as the anchor stays visible.
    // Once the anchor leaves view, the balloon is hidden and the close is logged. The listener is
    // registered with the balloon as its disposable, so it goes away with the balloon.
    tooltip.setOnBalloonCreated((b) -> {
      editor.getScrollingModel().addVisibleAreaListener(e -> {
        if (isOffsetVisible(editor, offset)) {
          b.revalidate();
        }
        else {
          b.hide(true);
          GotItUsageCollector.getInstance().logClose(tooltip.getId(), GotItUsageCollectorGroup.CloseType.AncestorRemoved);
        }
      }, b);
      return Unit.INSTANCE;
    });

    // The balloon points at the editor coordinates of the saved offset, not at the current caret.
    tooltip.show(editor.getContentComponent(), (c, b) -> editor.offsetToXY(offset));
  }

  private static boolean isOffsetVisible(@NotNull Editor editor, int offset) {
    return editor.getScrollingModel().getVisibleArea().contains(editor.offsetToXY(offset));
  }

  /**
   * Returns the name of the first top-level property and the name of the first property inside its
   * object value. This is the first environment in the file, which is not necessarily the one just
   * added. Returns null if any level is missing, empty or not an object.
   */
  @Nullable
  private static Pair<@NlsSafe String, @NlsSafe String> getEnvAndVarNames(@NotNull JsonFile file) {
    JsonValue object = file.getTopLevelValue();
    if (!(object instanceof JsonObject)) return null;

    List<JsonProperty> properties = ((JsonObject)object).getPropertyList();
    if (properties.isEmpty()) return null;

    JsonProperty envProperty = properties.get(0);
    String envName = envProperty.getName();

    if (!(envProperty.getValue() instanceof JsonObject)) return null;

    List<JsonProperty> envProperties = ((JsonObject)envProperty.getValue()).getPropertyList();
    if (envProperties.isEmpty()) return null;

    String variableName = envProperties.get(0).getName();

    return Pair.create(envName, variableName);
  }

  /**
   * When the IDE view offers exactly one directory, that directory wins. Otherwise the directory
   * of the current file is used. Files under the project's .idea directory map to the project file
   * directory instead. The result is null when nothing matches, and createHttpClientEnvFile then
   * does nothing.
   */
  @Nullable
  private static PsiDirectory getPsiDirectory(AnActionEvent e) {
    DataContext dataContext = e.getDataContext();
    IdeView view = LangDataKeys.IDE_VIEW.getData(dataContext);
    if (view != null) {
      PsiDirectory[] directories = view.getDirectories();
      if (directories.length == 1) return directories[0];
    }

    VirtualFile currentFile = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
    if (currentFile != null && e.getProject() != null) {
      PsiFile currentPsiFile = PsiManager.getInstance(e.getProject()).findFile(currentFile);
      if (currentPsiFile != null) {
        if (isInsideProjectIdeaDir(currentPsiFile)) {
          VirtualFile directory = PlatformCoreDataKeys.PROJECT_FILE_DIRECTORY.getData(dataContext);
          return directory != null ? PsiManager.getInstance(e.getProject()).findDirectory(directory) : null;
        }
        else if (currentPsiFile.getContainingDirectory() != null) {
          return currentPsiFile.getContainingDirectory();
        }
      }
    }

    return null;
  }

  /**
   * Applies only to directory-based, non-default projects. It looks for an ".idea" folder directly
   * under the base path and checks whether the file lies inside it. A missing folder yields false.
   */
  private static boolean isInsideProjectIdeaDir(@NotNull PsiFile file) {
    if (ProjectKt.isDirectoryBased(file.getProject()) && !file.getProject().isDefault()) {
      String path = file.getProject().getBasePath() + "/.idea";
      VirtualFile ideaDir = LocalFileFinder.findFile(path);
      if (ideaDir == null) return false;

      return VfsUtilCore.isAncestor(ideaDir, file.getVirtualFile(), false);
    }

    return false;
  }

  /**
   * Returns the first, preferred entry of the public or private environment file-name list.
   */
  @Nullable
  public static String getEnvFilename(@NotNull EnvironmentType environmentType) {
    switch (environmentType) {
      case PUBLIC:
        return HttpRequestEnvironmentFileNames.ENV_FILE_NAMES[0];
      case PRIVATE:
        return HttpRequestEnvironmentFileNames.ENV_PRIVATE_FILE_NAMES[0];
      default:
        return null;
    }
  }
}
