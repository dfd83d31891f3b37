// Stand-in for the host IDE API: the base of PSI files. The tree is parsed from the file's document on first
// use; PSI edits are written into the document at once; a commit of a changed document reparses the file and
// keeps the nodes of the unchanged parts (see CompositeElement.merge; elements of replaced parts become invalid,
// smart pointers move to the new ones).
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiFileFactoryImpl;
import com.intellij.psi.impl.PsiManagerImpl;
import com.intellij.psi.impl.SmartPsiElementPointerImpl;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.PsiPlainTextImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class PsiFileImpl extends UserDataHolderBase implements PsiFile {
  public static final IFileElementType PLAIN_TEXT_FILE = new IFileElementType("PLAIN_TEXT_FILE", Language.ANY);
  public static final IElementType PLAIN_TEXT = new IElementType("PLAIN_TEXT", Language.ANY);

  private final FileViewProvider myViewProvider;
  private final Language myLanguage;
  private FileElement myTree;
  /** The document modification stamp the tree matches. */
  private long myDocumentStamp = -1;
  private long myModificationStamp;
  private PsiFile myOriginalFile;
  private final List<WeakReference<SmartPsiElementPointerImpl<?>>> myPointers = new ArrayList<>();

  protected PsiFileImpl(@NotNull FileViewProvider viewProvider, @NotNull Language language) {
    myViewProvider = viewProvider;
    myLanguage = language;
  }

  // ---- tree -------------------------------------------------------------------------------------------

  @Override
  public ASTNode getNode() {
    return getTreeElement();
  }

  public synchronized @NotNull FileElement getTreeElement() {
    if (myTree == null) {
      Document document = getDocumentRaw();
      setTree(buildTree(document == null ? "" : document.getImmutableCharSequence()));
      myDocumentStamp = document == null ? -1 : document.getModificationStamp();
    }
    return myTree;
  }

  public @Nullable FileElement getTreeElementIfParsed() {
    return myTree;
  }

  private Document getDocumentRaw() {
    return FileDocumentManager.getInstance().getDocument(myViewProvider.getVirtualFile());
  }

  private void setTree(FileElement tree) {
    myTree = tree;
    tree.setFile(this);
  }

  private FileElement buildTree(CharSequence text) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myLanguage);
    if (definition == null) {
      FileElement root = new FileElement(PLAIN_TEXT_FILE);
      root.rawAddChild(new PsiPlainTextImpl(PLAIN_TEXT, text));
      return root;
    }
    Project project = getProject();
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(project), text);
    ASTNode root = definition.createParser(project).parse(definition.getFileNodeType(), builder);
    if (root instanceof FileElement fileElement) return fileElement;
    FileElement wrapper = new FileElement(definition.getFileNodeType());
    wrapper.rawAddChild((com.intellij.psi.impl.source.tree.TreeElement)root);
    return wrapper;
  }

  /** Whether the tree matches the document's text. */
  public boolean isCommittedTo(@NotNull Document document) {
    return myTree == null || myDocumentStamp == document.getModificationStamp();
  }

  /** Parses the document's text again if it changed since the tree was built. */
  public synchronized void commit(@NotNull Document document) {
    if (isCommittedTo(document)) return;
    String oldText = myTree.getText();
    String newText = document.getText();
    int prefix = 0;
    int max = Math.min(oldText.length(), newText.length());
    while (prefix < max && oldText.charAt(prefix) == newText.charAt(prefix)) prefix++;
    int suffix = 0;
    while (suffix < max - prefix
           && oldText.charAt(oldText.length() - 1 - suffix) == newText.charAt(newText.length() - 1 - suffix)) suffix++;
    FileElement fresh = buildTree(newText);
    if (fresh.getElementType() == myTree.getElementType()) myTree.merge(fresh); else setTree(fresh);
    myDocumentStamp = document.getModificationStamp();
    changed(prefix, oldText.length() - suffix, newText.length() - suffix - prefix);
  }

  /** A PSI edit changed [start, oldEnd) of the text to newText: the document follows. */
  public void treeTextChanged(int start, int oldEnd, @NotNull String newText) {
    Document document = FileDocumentManager.getInstance().getCachedDocument(myViewProvider.getVirtualFile());
    if (document != null) {
      document.replaceString(start, oldEnd, newText);
      myDocumentStamp = document.getModificationStamp();
    }
    changed(start, oldEnd, newText.length());
  }

  private void changed(int start, int oldEnd, int newLength) {
    myModificationStamp++;
    if (getManager() instanceof PsiManagerImpl manager) manager.psiChanged(this);
    synchronized (myPointers) {
      myPointers.removeIf(ref -> {
        SmartPsiElementPointerImpl<?> pointer = ref.get();
        if (pointer != null) pointer.textChanged(start, oldEnd, newLength);
        return pointer == null;
      });
    }
  }

  public void addPointer(@NotNull SmartPsiElementPointerImpl<?> pointer) {
    synchronized (myPointers) {
      myPointers.add(new WeakReference<>(pointer));
    }
  }

  // ---- PsiFile ------------------------------------------------------------------------------------------

  @Override
  public @NotNull FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  /** The virtual file of a physical file; null for files made from text (see getViewProvider().getVirtualFile()). */
  @Override
  public @Nullable VirtualFile getVirtualFile() {
    return myViewProvider.isEventSystemEnabled() ? myViewProvider.getVirtualFile() : null;
  }

  @Override
  public @NotNull String getName() {
    return myViewProvider.getVirtualFile().getName();
  }

  @Override
  public @Nullable PsiDirectory getContainingDirectory() {
    VirtualFile parent = myViewProvider.getVirtualFile().getParent();
    return parent == null ? null : getManager().findDirectory(parent);
  }

  @Override
  public @NotNull PsiFile getOriginalFile() {
    return myOriginalFile != null ? myOriginalFile : this;
  }

  public void setOriginalFile(@NotNull PsiFile original) {
    myOriginalFile = original.getOriginalFile();
  }

  @Override
  public long getModificationStamp() {
    return myModificationStamp;
  }

  @Override
  public @NotNull Language getLanguage() {
    return myLanguage;
  }

  @Override
  public PsiManager getManager() {
    return myViewProvider.getManager();
  }

  @Override
  public @NotNull Project getProject() {
    return getManager().getProject();
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Override
  public PsiElement getParent() {
    return getContainingDirectory();
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    List<PsiElement> children = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) children.add(child);
    return children.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override
  public boolean isValid() {
    // Depends only on the virtual file in this stub; the platform also reports the file invalid
    // once its view provider no longer holds it.
    return myViewProvider.getVirtualFile().isValid();
  }

  @Override
  public boolean isWritable() {
    return myViewProvider.getVirtualFile().isWritable();
  }

  @Override
  public boolean isPhysical() {
    return myViewProvider.isEventSystemEnabled();
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  /** A non-physical copy with the same name and text; its original file is this one. */
  @Override
  public PsiElement copy() {
    PsiFileImpl copy = (PsiFileImpl)new PsiFileFactoryImpl(getManager()).createFileFromText(getName(), myLanguage, getText());
    copy.setOriginalFile(this);
    return copy;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + getName();
  }
}
