/*
 * JUnit tests that drive a real MainWindow built over a fixed text. Each Swing step runs on the
 * event dispatch thread through edt, and results are read back from the styled document. Helpers
 * put the caret inside a word, click buttons found by label anywhere in the component tree, read
 * the step panel's first suggestion and read the background at a word. Buttons that open modal
 * dialogs are clicked with clickLater, and the dialogs are then found by polling the open windows
 * by title, so the test thread never blocks on them. Each test gets a new window that is disposed
 * afterwards.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class MainWindowTest
{
    /**
     * The first line mixes markup with an entity. The second repeats words in other cases and adds
     * qxzvw, which the tests expect to have no suggestion.
     */
    static final String TEXT = "<p>The Vertue of a good man is onely to doe well &amp; to loue his neighbour.</p>\n"
        + "vertue VERTUE qxzvw neighbour neighbour onely\n";

    /**
     * Caps each test, because dialog polls until a matching dialog appears.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    MainWindow window;

    @Before
    public void open() throws Exception
    {
        edt(() ->
        {
            window = new MainWindow("test", TEXT);
            window.setVisible(true);
        });
    }

    @After
    public void close() throws Exception
    {
        edt(() -> window.dispose());
    }

    static void edt(ThrowingRunnable step) throws Exception
    {
        // invokeAndWait blocks until the step has run. Any throwable, checked ones included,
        // becomes an AssertionError that fails the test. An empty step serves as a barrier that
        // waits for events queued earlier.
        SwingUtilities.invokeAndWait(() ->
        {
            try
            {
                step.run();
            }
            catch (Throwable e)
            {
                throw new AssertionError(e);
            }
        });
    }

    String text() throws Exception
    {
        StyledDocument doc = window.textPane.getStyledDocument();
        return doc.getText(0, doc.getLength());
    }

    /** The highlight at the start of the last occurrence of word. */
    Object highlight(String word) throws Exception
    {
        // Uses lastIndexOf, so for a repeated word the last occurrence is checked. Null means that
        // character has no background attribute.
        return window.textPane.getStyledDocument().getCharacterElement(text().lastIndexOf(word)).getAttributes()
            .getAttribute(StyleConstants.Background);
    }

    void caret(String word) throws Exception
    {
        // One past the word's first character, so the caret sits inside the word and not on its
        // boundary with the text before it.
        int offset = text().indexOf(word) + 1;
        edt(() -> window.textPane.setCaretPosition(offset));
    }

    void click(String label) throws Exception
    {
        edt(() -> find(window, AbstractButton.class, label).doClick());
    }

    String firstSuggestion()
    {
        JComboBox<?> box = find(window.stepPanel, JComboBox.class, null);
        // Null when the combo box has no items.
        return box.getItemCount() == 0 ? null : box.getItemAt(0).toString();
    }

    static <T extends Component> T find(Container container, Class<T> type, String label)
    {
        for (Component c : container.getComponents())
        {
            // A depth-first search that returns the first match in component order. A label may be
            // given only for button types, because of the cast to AbstractButton.
            if (type.isInstance(c) && (label == null || label.equals(((AbstractButton) c).getText())))
            {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type, label) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** Clicks button later, for it opens a modal dialog. */
    void clickLater(AbstractButton button)
    {
        // Queued instead of run through edt, because doClick on a button that opens a modal dialog
        // would not return until the dialog closed.
        SwingUtilities.invokeLater(() -> button.doClick());
    }

    static JDialog dialog(String title) throws Exception
    {
        // Polls every 50 ms for a showing JDialog with exactly this title. It never gives up,
        // leaving the timeout rule to end a hung test.
        while (true)
        {
            for (Window w : Window.getWindows())
            {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
    }

    static void answer(String title, String replacement, String button) throws Exception
    {
        JDialog dialog = dialog(title);
        edt(() ->
        {
            // A null replacement leaves the dialog's text field untouched.
            if (replacement != null)
            {
                find(dialog, JTextField.class, null).setText(replacement);
            }
            find(dialog, AbstractButton.class, button).doClick();
        });
    }

    @Test
    public void startsOnTheText() throws Exception
    {
        // The entity is shown as a plain &, while markup such as <p> stays in the text without a
        // highlight.
        assertTrue(text().startsWith("<p>The Vertue of a good man is onely to doe well & to loue"));
        assertEquals(MainWindow.VARIANT.getAttribute(StyleConstants.Background), highlight("Vertue"));
        assertNull(highlight("good"));
        assertNull(highlight("<p>"));
        assertNull(highlight("&"));
    }

    @Test
    public void showsTheVariantAtTheCaret() throws Exception
    {
        caret("Vertue");
        assertEquals("Virtue", firstSuggestion());
        assertTrue(find(window, AbstractButton.class, "Normalise instance").isEnabled());
        // At qxzvw there is no suggestion, so both normalise buttons are disabled while Normalise
        // to... stays enabled.
        caret("qxzvw");
        assertNull(firstSuggestion());
        assertFalse(find(window, AbstractButton.class, "Normalise instance").isEnabled());
        assertFalse(find(window, AbstractButton.class, "Normalise all").isEnabled());
        assertTrue(find(window, AbstractButton.class, "Normalise to...").isEnabled());
        caret("good");
        assertNull(firstSuggestion());
        assertFalse(find(window, AbstractButton.class, "Instance not variant").isEnabled());
    }

    @Test
    public void normalisesAnInstance() throws Exception
    {
        caret("Vertue");
        click("Normalise instance");
        // Only the clicked instance changes; the forms on the second line keep their spelling and
        // their VARIANT highlight.
        assertTrue(text().contains("The Virtue of a good man") && text().contains("vertue VERTUE"));
        assertEquals(MainWindow.REPLACED.getAttribute(StyleConstants.Background), highlight("Virtue"));
        assertEquals(MainWindow.VARIANT.getAttribute(StyleConstants.Background), highlight("vertue"));
    }

    @Test
    public void normalisesAllInstances() throws Exception
    {
        caret("vertue");
        // Normalising all at one instance changes every case form of the word: Vertue, vertue and
        // VERTUE.
        click("Normalise all");
        assertTrue(text().contains("The Virtue of a good man") && text().contains("virtue VIRTUE"));
        assertEquals(MainWindow.REPLACED.getAttribute(StyleConstants.Background), highlight("VIRTUE"));
    }

    @Test
    public void normalisesToAReplacementOfTheUsers() throws Exception
    {
        AbstractButton normaliseTo = find(window, AbstractButton.class, "Normalise to...");
        caret("neighbour");
        clickLater(normaliseTo);
        // First the dialog is cancelled. Then an empty replacement brings up an Error dialog, and
        // after that a Replace neighbour dialog is answered with neighbor.
        answer("Replace neighbour", null, "Cancel");
        clickLater(normaliseTo);
        answer("Replace neighbour", "", "OK");
        answer("Error", null, "OK");
        answer("Replace neighbour", "neighbor", "OK");
        // The empty step waits for the queued edit to finish before the text is read.
        edt(() -> { });
        assertTrue(text().contains("his neighbor.</p>\nvertue VERTUE qxzvw neighbour neighbour"));
        caret("neighbour");
        // The caret now hits the first neighbour on the second line, and the user's replacement is
        // offered as its suggestion.
        assertEquals("neighbor", firstSuggestion());
        clickLater(normaliseTo);
        JDialog dialog = dialog("Replace neighbour");
        // The replace-all option is ticked before answering, so both remaining neighbour instances
        // change.
        edt(() -> find(dialog, AbstractButton.class, "Replace all instances of variant").doClick());
        answer("Replace neighbour", "neighbor", "OK");
        edt(() -> { });
        assertTrue(text().contains("qxzvw neighbor neighbor onely"));
    }

    @Test
    public void marksInstancesAsNotVariant() throws Exception
    {
        caret("doe");
        click("Instance not variant");
        assertNull(highlight("doe"));
        caret("onely");
        // All not variant clears onely everywhere. The highlight check reads the last occurrence
        // and the model lookup reads the first.
        click("All not variant");
        assertNull(highlight("onely"));
        assertNull(window.docModel.getVariantInstanceAt(text().indexOf("onely")));
    }

    @Test
    public void undoesAndRedoesAnEdit() throws Exception
    {
        caret("Vertue");
        click("Normalise instance");
        assertEquals("Undo Normalise (Vertue -> Virtue)", window.undoItem.getText());
        edt(() -> window.undoItem.doClick());
        assertTrue(text().contains("The Vertue of"));
        assertEquals(MainWindow.VARIANT.getAttribute(StyleConstants.Background), highlight("Vertue"));
        caret("Vertue");
        // After undo the restored instance is a variant again and offers its suggestion.
        assertEquals("Virtue", firstSuggestion());
        edt(() -> window.redoItem.doClick());
        assertTrue(text().contains("The Virtue of"));
        assertEquals(MainWindow.REPLACED.getAttribute(StyleConstants.Background), highlight("Virtue"));
    }

    @Test
    public void savesTheNormalisedTextAsXml() throws Exception
    {
        caret("Vertue");
        click("Normalise instance");
        File file = new File(folder.getRoot(), "out.xml");
        clickLater(window.saveItem);
        // Save opens a JFileChooser dialog titled Save. The file is chosen and approved on the
        // event dispatch thread, and an empty step then waits for the write.
        JFileChooser chooser = find(dialog("Save"), JFileChooser.class, null);
        edt(() ->
        {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        edt(() -> { });
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The replaced word is wrapped in a normalised element that keeps the original, and & is
        // written back as &amp;.
        assertTrue(xml.startsWith("<p>The <normalised orig=\"Vertue\" auto=\"false\">Virtue</normalised> of a good man"));
        assertTrue(xml.contains("well &amp; to loue his neighbour.</p>\n"));
    }
}
