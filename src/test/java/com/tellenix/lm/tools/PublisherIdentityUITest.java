/*
 * Drives the identity window of pubidutil on a real display. Its main runs on its own thread, and
 * the test finds windows, buttons, fields and combo boxes by walking the Swing component tree.
 * Actions run on the event dispatch thread through invokeAndWait, except clicks that open a modal
 * dialog. Those go through invokeLater so the test thread stays free to read and close the dialog.
 * The test loads a saved identity and checks the linked signature options, the key check and field
 * validation. It then cancels and expects no client file.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.SharedConstants.CryptoStrengthRsa;
import com.tellenix.lm.SharedConstants.CryptoType;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.swing.UI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/** Drives the pubidutil window on a display (CI runs the build under Xvfb); skipped when headless. */
class PublisherIdentityUITest
{
    @TempDir
    Path dir;

    /**
     * Depth-first, listing each match before the matches inside it, so index order follows the
     * component hierarchy that fixed indices like fields.get(3) depend on.
     */
    static <T extends Component> List<T> all(Container root, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }

    static AbstractButton button(Container root, String text)
    {
        // Returns the first button whose text matches exactly; get throws NoSuchElementException
        // when there is none.
        return all(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    /** The visible window of the class, title and content, waiting for it. */
    static <W extends Window> W window(Class<W> type, String title) throws Exception
    {
        // Polls every 100 ms up to 100 times, about ten seconds; a null title accepts any visible
        // window of the type.
        for (int i = 0; i < 100; i++)
        {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isVisible() && (title == null
                    || title.equals(w instanceof JDialog ? ((JDialog) w).getTitle() : ((JFrame) w).getTitle())))
                    return type.cast(w);
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + title);
    }

    /** Clicks a button later (it may open a modal dialog), returns the dialog's message, closes it with OK. */
    static String dialogOf(AbstractButton button, String title, Runnable whileOpen) throws Exception
    {
        // A click that opens a modal dialog blocks inside doClick until the dialog closes, so
        // invokeAndWait here would hang the test.
        SwingUtilities.invokeLater(button::doClick);
        JDialog dialog = window(JDialog.class, title);
        String message = String.valueOf(all(dialog, JOptionPane.class).get(0).getMessage());
        // Runs whileOpen on the dispatch thread while the dialog is still shown, for checks such
        // as a highlighted field.
        SwingUtilities.invokeAndWait(whileOpen);
        SwingUtilities.invokeAndWait(button(dialog, "OK")::doClick);
        // After the dialog hides, the empty invokeAndWait lets queued events, such as a colour
        // reset, run before returning.
        while (dialog.isVisible())
            Thread.sleep(20);
        SwingUtilities.invokeAndWait(() -> { });
        return message;
    }

    static void edt(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    static List<String> items(JComboBox<?> combo)
    {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < combo.getItemCount(); i++)
            items.add(String.valueOf(combo.getItemAt(i)));
        return items;
    }

    @Test
    void windowLoadsChecksValidatesAndCancels() throws Exception
    {
        assumeFalse(GraphicsEnvironment.isHeadless());
        PublisherIdentityRecord saved = new PublisherIdentityRecord();
        saved.setName("Loaded");
        saved.setPublisherName("Acme");
        saved.setPublisherKeys(new int[] { 1, 2, 3, 4, 0xABCDEF01 });
        saved.setSignatureType(CryptoType.RSA);
        saved.setSignatureStrength(CryptoStrengthRsa.RSA_1024_SHA2_256.getId());
        Path backOffice = dir.resolve("saved.bin");
        saved.write(new FileOutputStream(backOffice.toFile()));

        Path client = dir.resolve("IdentityClient.bin");
        // main gets its own thread; it is joined after Cancel, so it must return once the window
        // closes.
        Thread main = new Thread(() -> {
            try
            {
                PublisherIdentityUtil.main(new String[] { "-backOffice", dir.resolve("new.bin").toString(),
                    "-clientServer", dir.resolve("cs.bin").toString(), "-client", client.toString() });
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        main.start();
        JFrame frame = window(JFrame.class, "Publisher Identity");
        List<JTextField> fields = all(frame, JTextField.class);
        // By tree position, field 3 is the identity name, empty before a load; 4 is the publisher
        // name, and 6 and 9 are publisher key fields.
        assertEquals("", fields.get(3).getText());

        // Browse for the back-office file: the form shows it
        SwingUtilities.invokeLater(button(frame, "Browse...")::doClick);
        // The chooser dialog's title is not checked, so the first visible dialog is taken.
        JFileChooser chooser = all(window(JDialog.class, null), JFileChooser.class).get(0);
        edt(() -> {
            chooser.setSelectedFile(backOffice.toFile());
            chooser.approveSelection();
        });
        // Gives the form time to load the file; the empty edt call then flushes queued updates
        // before the fields are read.
        Thread.sleep(300);
        List<JComboBox> combos = all(frame, JComboBox.class);
        edt(() -> { });
        assertEquals("Loaded", fields.get(3).getText());
        assertEquals("Acme", fields.get(4).getText());
        // The key 0xABCDEF01 shows as eight upper-case hex digits.
        assertEquals("ABCDEF01", fields.get(9).getText());
        assertTrue(button(frame, "RSA").isSelected());
        // Combo 0 lists strengths and combo 1 SHA families; RSA_1024_SHA2_256 shows as 1024 bits
        // with SHA-256.
        assertEquals("1024 bits", combos.get(0).getSelectedItem());
        assertEquals("SHA-256", combos.get(1).getSelectedItem());

        // signature type, strength and SHA family follow each other
        edt(button(frame, "TRL (ECDSA)")::doClick);
        // TRL offers three strengths and only SHA-1, so the SHA combo is disabled.
        assertEquals(List.of("113 bits", "163 bits", "239 bits"), items(combos.get(0)));
        assertEquals(List.of("SHA-1"), items(combos.get(1)));
        assertFalse(combos.get(1).isEnabled());
        edt(button(frame, "RSA")::doClick);
        // For RSA the SHA choices grow with the strength: index 0 allows SHA-1 and SHA-256, and
        // index 4 adds SHA-512.
        edt(() -> combos.get(0).setSelectedIndex(0));
        assertEquals(List.of("SHA-1", "SHA-256"), items(combos.get(1)));
        edt(() -> combos.get(0).setSelectedIndex(4));
        assertEquals(List.of("SHA-1", "SHA-256", "SHA-512"), items(combos.get(1)));

        // the publisher-key check rejects the keys, for Check keys and Finish alike
        assertEquals("The publisher keys are not valid for publisher Acme.",
                     dialogOf(button(frame, "Check keys"), "Publisher keys rejected", () -> { }));
        AbstractButton finish = button(frame, "Finish");
        assertEquals("The publisher keys are not valid for publisher Acme.",
                     dialogOf(finish, "Unable to save the identity files", () -> { }));

        // Finish validates the fields, highlighting the bad one while it tells
        edt(() -> fields.get(3).setText(" "));
        // A name of one space counts as empty; the field is red while the dialog shows and back to
        // its normal background after OK.
        assertEquals("Enter an identity name.", dialogOf(finish, "Please correct the highlighted field",
            () -> assertEquals(UI.ERROR_COLOR, fields.get(3).getBackground())));
        assertEquals(UI.CONTROL_BACKGROUND, fields.get(3).getBackground());
        edt(() -> {
            fields.get(3).setText("Typed");
            fields.get(6).setText("xyz");
        });
        // With the name fixed, the next bad field is a key of xyz.
        assertEquals("Each publisher key must be 8 hex digits.",
                     dialogOf(finish, "Please correct the highlighted field", () -> { }));
        edt(() -> fields.get(4).setText(""));
        // Check keys validates the fields too, so an empty publisher name stops it before the key
        // check.
        assertEquals("Enter the publisher name.", dialogOf(button(frame, "Check keys"),
            "Please correct the highlighted field", () -> { }));

        edt(button(frame, "Cancel")::doClick);
        // Cancel must end main within 10 s, dispose the frame and write no client file.
        main.join(10000);
        assertFalse(main.isAlive() || frame.isDisplayable());
        assertFalse(client.toFile().exists());
    }
}
