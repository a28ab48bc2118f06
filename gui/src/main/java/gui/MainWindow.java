/*
 * Hosts a read-only text pane, a VariantStepPanel on the right and the global progress bar at the
 * bottom, with a DocumentModel built on the pane's styled document. Each caret move looks up the
 * variant instance at the caret and loads it into the step panel, or empties the panel. Actions
 * execute their edits and then pass them to addEdit, which feeds one UndoManager; the Undo and
 * Redo items in the Edit menu follow that manager. As the global holder change listener, the
 * window empties the panel before its instance changes and recolours an instance after it changes.
 * Save writes the model's XML.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import model.Globals;
import model.doc.DocumentModel;
import model.doc.HolderChangeListener;
import model.doc.Instance;
import model.doc.InstanceHolder;
import model.doc.VariantInstance;

/**
 * The program's window: the open text, the panel of the variant at the caret and the progress
 * bar. It highlights variant and replaced instances as their holders change.
 */
public class MainWindow extends JFrame implements HolderChangeListener
{
    private static final long serialVersionUID = 1L;

    DocumentModel docModel;

    JTextPane textPane = new JTextPane();

    VariantStepPanel stepPanel = new VariantStepPanel();

    private UndoManager undoManager = new UndoManager();

    JMenuItem saveItem = new JMenuItem("Save"),
              undoItem = new JMenuItem(),
              redoItem = new JMenuItem();

    /**
     * Background attribute sets passed to changeHighlight; they are static, so every window shares
     * them.
     */
    static final SimpleAttributeSet VARIANT = new SimpleAttributeSet(),
                                    REPLACED = new SimpleAttributeSet();

    static
    {
        StyleConstants.setBackground(VARIANT, Color.PINK);
        StyleConstants.setBackground(REPLACED, new Color(0xB0E0B0));
    }

    MainWindow(String title, String text) throws BadLocationException
    {
        super(title);
        // Registered before the model is built, so any holder events raised while building it
        // already reach this window.
        Globals.getInstance().setGlobalHolderChangeListener(this);
        docModel = new DocumentModel(textPane.getStyledDocument(), text);
        textPane.setEditable(false);
        stepPanel.docModel = docModel;
        // The panel starts empty and disabled until the caret lands on a variant.
        stepPanel.emptyInstance();
        textPane.addCaretListener(e ->
        {
            // Null when no variant instance covers the caret offset, which empties and disables
            // the panel.
            VariantInstance instance = docModel.getVariantInstanceAt(e.getDot());
            if (instance == null)
            {
                stepPanel.emptyInstance();
            }
            else
            {
                stepPanel.changeInstance(instance);
            }
        });

        saveItem.addActionListener(e -> save());
        // Undo and redo act on the manager directly, and the items are then refreshed so their
        // texts and enabled states name the next edit.
        undoItem.addActionListener(e ->
        {
            undoManager.undo();
            updateUndoItems();
        });
        redoItem.addActionListener(e ->
        {
            undoManager.redo();
            updateUndoItems();
        });
        // The manager starts empty, so this first call leaves both items disabled.
        updateUndoItems();
        JMenu fileMenu = new JMenu("File");
        fileMenu.add(saveItem);
        JMenu editMenu = new JMenu("Edit");
        editMenu.add(undoItem);
        editMenu.add(redoItem);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        setJMenuBar(menuBar);

        add(new JScrollPane(textPane), BorderLayout.CENTER);
        add(stepPanel, BorderLayout.EAST);
        add(Globals.getInstance().getProgressBar(), BorderLayout.SOUTH);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(800, 500);
    }

    /**
     * The window that an action's event came from.
     */
    static MainWindow of(ActionEvent e)
    {
        // Precondition: the event source is a component inside a MainWindow. The actions use this
        // to reach addEdit and docModel.
        return (MainWindow) SwingUtilities.getWindowAncestor((Component) e.getSource());
    }

    void addEdit(UndoableEdit edit)
    {
        // Callers have already executed the edit, so the manager only records it for a later undo.
        undoManager.addEdit(edit);
        updateUndoItems();
    }

    private void updateUndoItems()
    {
        // Texts come from the edits' presentation names, e.g. "Undo Normalise (Vertue -> Virtue)"
        // after one normalisation.
        undoItem.setText(undoManager.getUndoPresentationName());
        undoItem.setEnabled(undoManager.canUndo());
        redoItem.setText(undoManager.getRedoPresentationName());
        redoItem.setEnabled(undoManager.canRedo());
    }

    private void save()
    {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                // Files.write creates the chosen file or truncates an existing one, and the XML is
                // encoded as UTF-8.
                Files.write(chooser.getSelectedFile().toPath(), docModel.getXML().getBytes(StandardCharsets.UTF_8));
            }
            catch (IOException | BadLocationException e)
            {
                // Write errors and errors from getXML are both shown to the user instead of being
                // thrown.
                Globals.getInstance().showException("Saving failed.", e);
            }
        }
    }

    @Override
    public void instanceAboutToChange(Instance instance, int type)
    {
        // An identity check: only the instance the panel shows is cleared, so the panel never
        // holds a stale instance. It fills again on the next caret move.
        if (instance == stepPanel.currentInstance)
        {
            stepPanel.emptyInstance();
        }
    }

    @Override
    public void instanceChanged(Instance instance, int type)
    {
        // Type 101 gets the VARIANT background, 102 gets REPLACED, and any other type gets the
        // empty set, which leaves no highlight.
        instance.changeHighlight(textPane.getStyledDocument(),
            type == 101 ? VARIANT : type == 102 ? REPLACED : SimpleAttributeSet.EMPTY);
    }

    /**
     * Holder and list events need no redraw here; only instance events change the highlights.
     */
    @Override
    public void holderFilled(InstanceHolder<? extends Instance> holder, Instance instance, int type)
    {
    }

    @Override
    public void holderEmptied(InstanceHolder<? extends Instance> holder, Instance instance, int type)
    {
    }

    @Override
    public void listChanged(InstanceHolder<? extends Instance> holder, int type)
    {
    }

    public static void main(String[] args) throws IOException
    {
        // The file path must be the first argument. The whole file is read as UTF-8 before the
        // window exists.
        final File file = new File(args[0]);
        final String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The window is built and shown on the event dispatch thread. A BadLocationException from
        // building the model is reported there and does not propagate.
        SwingUtilities.invokeLater(() ->
        {
            try
            {
                new MainWindow(file.getName(), text).setVisible(true);
            }
            catch (BadLocationException e)
            {
                Globals.getInstance().showException("Opening " + file + " failed.", e);
            }
        });
    }
}
