package com.tellenix.lm.tools;

import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.PublisherKeys;
import com.tellenix.lm.signer.EcDsaSigner;
import com.tellenix.lm.signer.LicenseKeySigner;
import com.tellenix.lm.signer.RsaSigner;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.signer.SignerFactory;
import com.tellenix.lm.swing.Button;
import com.tellenix.lm.swing.ButtonPanel;
import com.tellenix.lm.swing.Choices;
import com.tellenix.lm.swing.Chooser;
import com.tellenix.lm.swing.FixedTextField;
import com.tellenix.lm.swing.GridBagHelper;
import com.tellenix.lm.swing.Panel;
import com.tellenix.lm.swing.SmallButton;
import com.tellenix.lm.swing.SolidPanel;
import com.tellenix.lm.swing.TextField;
import com.tellenix.lm.swing.TitledPanel;
import com.tellenix.lm.swing.UI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Controlling class for a UI to enter publisher identity info.  This class
 * handles all the user interface to get and set new data on a publisher
 * identity including the id file location, publisher's keys, and identity
 * preferences.
 */
public class PublisherIdentityUI implements PublisherIdentityInput {
  public PublisherIdentityUI() {
    UI.initLookAndFeel();
    
    frame = new JFrame();
    frame.setTitle(UI.getString("title"));
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing the window acts like Cancel: it releases the thread waiting in show without
        // saving.
        close();
      }
    });

    SolidPanel panel = new SolidPanel(UI.BACKGROUND);
    frame.getContentPane().add(panel);
    GridBagHelper gbh = panel.getGridBagHelper();
    gbh.stretchHorizontal();
    gbh.add(createIdFilePanel());
    gbh.nextRow();
    gbh.add(createPublisherPanel());
    gbh.nextRow();
    gbh.add(createSignaturePanel());
    gbh.nextRow();
    gbh.stretchVertical();
    gbh.add(Box.createHorizontalGlue());
    gbh.stretchHorizontal();
    gbh.nextRow();
    gbh.add(createButtonPanel());
    
    // The frame is packed here so its size is known when show centres it.
    frame.pack();
  }

  /** {@inheritDoc} */
  public void show(PublisherIdentityRecord pi) {
    this.pi = pi;

    load();

    Dimension screenSize = frame.getToolkit().getScreenSize();
    Dimension frameSize = frame.getSize();
    // Centre on the screen: a 1920 wide screen and a 600 wide frame give x = 660.
    frame.setLocation((screenSize.width - frameSize.width) / 2,
        (screenSize.height - frameSize.height) / 2);

    frame.setVisible(true);
    // Blocks the caller until close() calls notify. wait must be called while holding this
    // object's lock. Calling show on the Swing event thread would block the events that lead to
    // close.
    synchronized(this) {
      try {
        wait();
      } catch (Exception e) {
        // ignore
      }
    }
  }

  /**
   * Panel for settings in the identity file.
   */
  private JComponent createIdFilePanel() {
    TitledPanel panel = new TitledPanel("idFile.panel");
    GridBagHelper gbh = panel.getGridBagHelper();

    backOfficeFile = new FixedTextField(40);
    // Paths change only through the browse buttons, never by typing.
    backOfficeFile.setEditable(false);
    gbh.stretchHorizontal();
    gbh.addTopLabeledComponent("backOffice.idFile", backOfficeFile);
    gbh.stretchNone();
    gbh.add(makeBrowseButton(backOfficeFile,
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            // The record is reloaded into the fields only when the setter reports true. Any
            // exception is shown as a bad id file.
            if (PublisherIdentityUtil.setBackOfficeIdFile(
                backOfficeFile.getText())) {
              load();
            }
          } catch (Exception ex) {
            error("error.badIdFile", ex.getMessage());
          }
        }}));
    gbh.nextRow();

    clientServerFile = new FixedTextField(40);
    clientServerFile.setEditable(false);
    gbh.stretchHorizontal();
    gbh.addTopLabeledComponent("clientServer.idFile", clientServerFile);
    gbh.stretchNone();
    gbh.add(makeBrowseButton(clientServerFile,
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          PublisherIdentityUtil.setClientServerIdFile(clientServerFile.getText());
        }}));
    gbh.nextRow();

    clientFile = new FixedTextField(40);
    clientFile.setEditable(false);
    gbh.stretchHorizontal();
    gbh.addTopLabeledComponent("client.idFile", clientFile);
    gbh.stretchNone();
    gbh.add(makeBrowseButton(clientFile,
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              PublisherIdentityUtil.setClientIdFile(clientFile.getText());
            }}));
    gbh.nextRow();

    return panel;
  }
  
  private JButton makeBrowseButton(final TextField file, final ActionListener listener) {
    JButton chooseFile = new SmallButton("browse");
    chooseFile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser fcd = new JFileChooser();
        fcd.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // If the current text names a file rather than a directory, JFileChooser opens in its
        // parent.
        fcd.setCurrentDirectory(new File(file.getText()));
        if (fcd.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
          file.setText(fcd.getSelectedFile().getPath());
        }
        // The listener runs whether or not a file was approved, so after a cancel it receives the
        // unchanged path.
        if (listener != null) {
          listener.actionPerformed(e);
        }
      }});
    return chooseFile;
  }

  /**
   * Panel for information about the identity and publisher name and keys.
   */
  private JComponent createPublisherPanel() {
    TitledPanel panel = new TitledPanel("publisher.panel");
    GridBagHelper gbh = panel.getGridBagHelper();

    identityName = new FixedTextField(16);
    gbh.setRemainder();
    gbh.addTopLabeledComponent("identity.name", identityName);
    gbh.nextRow();

    publisherName = new FixedTextField(16);
    gbh.setRemainder();
    gbh.addTopLabeledComponent("publisher.name", publisherName);
    gbh.nextRow();

    gbh.setWidth(1);
    // One field per entry of publisherKeys, five in all. Only the first field is labelled; the
    // rest carry the label as a tooltip.
    for (int i = 0; i < publisherKeys.length; ++i) {
      JTextField key = publisherKeys[i] = new FixedTextField(9);
      if (i == 0) {
        gbh.addTopLabeledComponent("publisher.keys", key);
      } else {
        gbh.add(Box.createHorizontalStrut(10));
        gbh.addTippedComponent("publisher.keys", key);
      }
    }
    gbh.stretchHorizontal();
    gbh.add(Box.createHorizontalGlue());
    gbh.nextRow();

    gbh.add(Box.createVerticalStrut(4));
    gbh.nextRow();
    SmallButton checkKeys = new SmallButton("checkKeys");
    checkKeys.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkKeys();
      }});
    gbh.setRemainder();
    gbh.stretchHorizontalNoFill();
    gbh.add(checkKeys);
    gbh.nextRow();

    return panel;
  }

  /**
   * Panel for information about the publisher's signature preference. This
   * gets the general signature type (RSA vs. ECDSA), the signature strength
   * and the SHA digest family.
   */
  private JComponent createSignaturePanel() {
    TitledPanel panel = new TitledPanel("signature.panel");
    GridBagHelper gbh = panel.getGridBagHelper();
    
    // get all available signers
    Choices choices = new Choices();
    // Each choice key is the signer's map key as a string. The listener turns it back into an int
    // for typeChanged.
    for (Map.Entry<Integer, Signer> entry : signers.entrySet()) {
      choices.addChoice(Integer.toString(entry.getKey()), entry.getValue().getDisplayName());
    }
    signatureType = new Chooser(choices, 5);
    gbh.addTopLabeledComponent("signature.type",
                                          signatureType.getComponent());
    signatureType.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        typeChanged(Integer.valueOf(signatureType.getSelected()));
      }
    });
    gbh.nextRow();
    
    signatureStrength = new Chooser("signature.strength", 0);
    gbh.addTopLabeledComponent("signature.strength",
                               signatureStrength.getComponent());
    gbh.add(Box.createHorizontalStrut(10));
    shaFamily = new Chooser("sha.strength", 0);
    gbh.addTippedComponent("sha.strength", shaFamily.getComponent());
    gbh.stretchHorizontal();
    gbh.add(Box.createHorizontalGlue());
    gbh.stretchNone();
    gbh.nextRow();

    gbh.add(Box.createVerticalStrut(5));
    gbh.nextRow();

    // This fills the strength list for signer key 0 before the strength listener is attached, so
    // that fill runs without it.
    typeChanged(0);
    signatureStrength.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Clearing the strength list can leave nothing selected. Without this check,
        // Integer.valueOf would fail on null.
        if (null != signatureStrength.getSelected()) {
          typeChangedStrength(Integer.valueOf(signatureStrength.getSelected()), 
              Integer.valueOf(signatureType.getSelected()));
        }
      }});
    
    return panel;
  }

  /**
   * Help class to assist in building the "Cancel" and "Finish" buttons. This
   * just implements consistent alignment of them along the bottom of panels.
   */
  private JPanel createButtonPanel() {
    Panel panel = new ButtonPanel();
    GridBagHelper gbh = panel.getGridBagHelper();

    JButton cancel = new Button("cancel");
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }});
    gbh.add(cancel);
    gbh.stretchHorizontal();
    gbh.add(Box.createHorizontalGlue());
    gbh.stretchNone();

    JButton finish = new Button("finish");
    finish.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        save();
      }});
    gbh.add(finish);

    return panel;
  }

  /**
   * Creates a panel to display information about PublisherKeys. This is
   * currently used when checking public keys to show their content.
   * @param pk The keys to display.
   * @return The panel.
   */
  private JPanel createKeyPanel(PublisherKeys pk) {
    Panel panel = new Panel();
    GridBagHelper gbh = panel.getGridBagHelper();

    gbh.stretchHorizontal();
    TitledPanel expPanel = new TitledPanel("expiration");
    gbh.add(expPanel);
    gbh.nextRow();

    GridBagHelper egb = expPanel.getGridBagHelper();
    egb.add(new JLabel(pk.getExpiration()));
    egb.stretchHorizontal();
    egb.add(Box.createHorizontalGlue());
    egb.stretchNone();
    egb.nextRow();

    List<String> platforms = pk.getPlatformDescriptions();
    if (!platforms.isEmpty()) {
      egb.add(Box.createVerticalStrut(8));
      egb.nextRow();

      TitledPanel platPanel = new TitledPanel("platforms");
      gbh.add(platPanel);
      gbh.nextRow();

      GridBagHelper pgb = platPanel.getGridBagHelper();
      pgb.nextRow();
      for (String label : platforms) {
        pgb.add(new JLabel(label));
        pgb.nextRow();
      }
    }

    return panel;
  }

  /**
   * Helper method to populate the list of available RSA strength preferences.
   * These should be in the smallest bit size of a key to the largest.  This
   * method (with the following ...choices methods) does not clear old data from
   * the list.
   */
  private void addRsaChoices() {
    // The keys 0 to 4 are positions passed to SignatureDigestMapper. Reordering the entries
    // changes which strength is stored. typeChangedStrength treats key 0, the first entry,
    // specially.
    int index = 0;
    signatureStrength.addChoice(Integer.toString(index++), "rsa.512.label");
    signatureStrength.addChoice(Integer.toString(index++), "rsa.1024.label");
    signatureStrength.addChoice(Integer.toString(index++), "rsa.2048.label");
    signatureStrength.addChoice(Integer.toString(index++), "rsa.3072.label");
    signatureStrength.addChoice(Integer.toString(index++), "rsa.4096.label");
    signatureStrength.setEnabled(true);
  }
  
  /**
   * Helper method to populate the list of available ECDSA strength
   * preferences (based on key sizes). These should be in the smallest bit size
   * of a key to the largest.
   */
  private void addEcDsaChoices() {
    int index = 0;
    signatureStrength.addChoice(Integer.toString(index++), "trl.113.label");
    signatureStrength.addChoice(Integer.toString(index++), "trl.163.label");
    signatureStrength.addChoice(Integer.toString(index++), "trl.239.label");
    signatureStrength.setEnabled(true);
  }
  
  /**
   * Helper method to populate the list of available license key strength
   * preferences. There is only one choice, so the list is disabled.
   */
  private void addLicenseKeyChoices() {
    // There is only one strength, so the list is disabled and its single choice is key 0.
    int index = 0;
    signatureStrength.addChoice(Integer.toString(index++), "lk.48.label");
    signatureStrength.setEnabled(false);
  }
  
  /**
   * Reaction to typeChanged which populates the signatureStrength UI field with
   * appropriate values for the signer.
   * 
   * @param index The key of the signer type that the user selected.
   */
  private void typeChanged(int index) {
    // A key with no signer gives null. Both lists are then left empty and disabled, and store
    // rejects the identity.
    signer = signers.get(index); // get selected signer
    
    // The sha list is cleared here too, so it never offers digests for the previous signer type.
    signatureStrength.clear();
    shaFamily.clear();
    if (null == signer) {
      signatureStrength.setEnabled(false);
      shaFamily.setEnabled(false);
    }
    
    if (signer instanceof RsaSigner) {
      addRsaChoices();
    } else if (signer instanceof EcDsaSigner) {
      addEcDsaChoices();
    } else if (signer instanceof LicenseKeySigner) {
      addLicenseKeyChoices();
    }
  }
  
  /**
   * Reaction to change in strength which populates the digest strength
   * choice.
   * 
   * @param strengthSelected The key size selected
   * @param signatureType The key of the selected signer type
   */
  private void typeChangedStrength(int strengthSelected, int signatureType) {
    Signer tempSigner = signers.get(signatureType);
    if (tempSigner instanceof RsaSigner) {
      int index = 0;
      shaFamily.clear();
      shaFamily.addChoice(Integer.toString(index++), "sha1.label");
      shaFamily.addChoice(Integer.toString(index++), "sha256.label");
      // Strength key 0 is the first RSA entry. It gets only sha1 and sha256; every larger key also
      // gets sha512.
      if (0 != strengthSelected) {
        shaFamily.addChoice(Integer.toString(index++), "sha512.label");
      }
      shaFamily.setEnabled(true);
    } else if (signer instanceof EcDsaSigner) {
      shaFamily.clear();
      shaFamily.addChoice(Integer.toString(0), "sha1.label");
      shaFamily.setEnabled(false);
    } else if (signer instanceof LicenseKeySigner) {
      shaFamily.clear();
      shaFamily.addChoice(Integer.toString(0), "sha.none.label");
      shaFamily.setEnabled(false);
    }
  }

  /**
   * Brings up a dialog to show keys from the public keys field.
   */
  private void checkKeys() {
    PublisherKeys pk;

    try {
      pk = validateKeys();
    } catch (Exception e) {
      notifyFailed(e, "error.checkKeys");
      return;
    }

    showOneButtonDialog("info.checkKeys", "option.OK", createKeyPanel(pk),
        JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Loads data from the publisher identity record to the panel for editing.
   */
  private void load() {
    // The three id file paths are always shown as absolute paths.
    backOfficeFile.setText(PublisherIdentityUtil.getBackOfficeIdFile().getAbsolutePath());
    clientServerFile.setText(PublisherIdentityUtil.getClientServerIdFile().getAbsolutePath());
    clientFile.setText(PublisherIdentityUtil.getClientIdFile().getAbsolutePath());

    identityName.setText(pi.getName());
    publisherName.setText(pi.getPublisherName());

    int[] keys = pi.getPublisherKeys();
    // Key fields are filled only when the record holds exactly as many keys as there are fields.
    // Otherwise they keep their current text.
    if (keys != null && keys.length == publisherKeys.length) {
      for (int i = 0; i < publisherKeys.length; ++i) {
        publisherKeys[i].setText(PublisherKeys.toHex(keys[i]));
      }
    }
    signatureType.setSelected(Integer.toString(
          SignerFactory.findMatching(pi.getSignatureType(), pi.getCustomSignatureClassName())));
    
    signatureStrength.setSelected(Integer.toString(
        SignatureDigestMapper.getSignatureStrengthChoice(pi.getSignatureStrength(), pi.getSignatureType())));
    // The sha choice is set after the strength, because the strength listener refills the sha
    // list.
    shaFamily.setSelected(Integer.toString(SignatureDigestMapper.getShaFamilyChoice(pi.getSignatureStrength(), pi.getSignatureType())));
  }

  /**
   * Stores the entered values in the identity, saves it and closes the UI.
   * Failures are reported to the user.
   */
  private void save() {
    try {
      // close runs only after both the store and the save succeed. On any failure the window stays
      // open and the error is shown.
      store();
      PublisherIdentityUtil.save();
      close();
    } catch (Exception e) {
      notifyFailed(e, "error.saving");
    }
  }

  /**
   * Stores values from the panel fields to the publisher identity record.
   * @throws SignerException
   */
  private void store() throws SignerException {
    // Every check and parse comes before the first setter, so a failed validation leaves the
    // record untouched.
    String id = identityName.getText().trim();
    if (0 == id.length()) {
      throw new ValidationException(identityName, "error.noIdentity");
    }
    
    PublisherKeys pk = validateKeys();
    if (null == signer) {
      throw new ValidationException(signatureType.getComponent(), "error.badSignatureType");
    }
    
    // The strength and sha selections are list positions. They are combined with the signer type
    // into the single strength value kept in the record.
    int strength = 
        SignatureDigestMapper.getIdentityStrength(
          Integer.parseInt(signatureStrength.getSelected()), 
          Integer.parseInt(shaFamily.getSelected()), signer.getType());
    pi.setName(id);
    pi.setPublisherName(pk.getPublisherName());
    pi.setPublisherKeys(pk.getKeys());
    pi.setSignatureType(signer);
    pi.setSignatureStrength(strength);
  }

  /**
   * Checks data in the publisher keys fields for validity. If invalid values
   * are found, throws an exception.
   * @return The keys.
   * @throws SignerException 
   */
  private PublisherKeys validateKeys() throws SignerException {
    String name = publisherName.getText().trim();
    if (0 == name.length()) {
      throw new ValidationException(publisherName, "error.noPublisher");
    }

    // A field that fails to parse is reported against that field, so notifyFailed can highlight
    // it.
    int[] keys = new int[publisherKeys.length];
    for (int i = 0; i < publisherKeys.length; ++i) {
      try {
        keys[i] = PublisherKeys.fromHex(publisherKeys[i].getText());
      } catch (Exception e) {
        throw new ValidationException(publisherKeys[i], "error.badPublisherKey");
      }
    }

    PublisherKeys pk = new PublisherKeys(name, keys);
    return pk;
  }

  /**
   * The close method leaves the UI and returns control to the "show" call.
   */
  private void close() {
    // Disposing the frame first means the thread woken in show finds the window already gone.
    frame.dispose();
    synchronized (this) {
      notify();
    }
  }

  /**
   * Handles notification of a failure based on an exception.
   * Typically, this indicates validation error in a dialog and a noted status
   * message.
   * @param ex The exception causing the notification.
   * @param title The key in the Resources for the title unless the exception
   * is a validation failure.
   */
  private void notifyFailed(Exception ex, String title) {
    Component c = null;
    // A validation failure replaces the caller's title and highlights the offending component.
    if (ex instanceof ValidationException) {
      ValidationException ve = (ValidationException)ex;
      c = ve.getComponent();
      showComponent(c);
      title = "error.validating";
    }
    String message = ex.getMessage();
    if (null == message) {
      message = ex.toString();
    }
    // The dialog is modal, so this blocks. The error colour stays on the component only until the
    // user dismisses it.
    error(title, message);
    if (null != c) {
      revertComponent(c);
    }
  }

  /**
   * Highlights a component with the error color.
   * @param c The component to highlight.
   */
  private void showComponent(Component c) {
    c.setBackground(UI.ERROR_COLOR);
  }

  /**
   * Undoes the showComponent action.
   * @param c The component to revert.
   */
  private void revertComponent(Component c) {
    c.setBackground(UI.CONTROL_BACKGROUND);
  }

  private void error(String title, String message) {
    showOneButtonDialog(title, "option.OK", message, JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Helper method to display a user message in an alert dialog with a single
   * button displayed.  Typically this button should be labeled "OK".
   * @param title A Resources key for the message's title bar.
   * @param buttonBase A Resources key for the button's label.
   * @param paneValue The "value" of the pane.  This is typically a string or a
   * component, but any type of AWT object may be used.
   * @param messageType The message type (one of the JOptionPane message
   * types), usually JOptionPane.INFORMATION_MESSAGE.
   * @return 0 if the user pressed the button, or -1 if the user cancels the
   * dialog or hits a window close button.
   */
  private int showOneButtonDialog(String title, String buttonBase,
                                  Object paneValue, int messageType) {
    final Button button = new Button(buttonBase);
    final JOptionPane pane = new JOptionPane(paneValue,
        messageType,
        JOptionPane.YES_NO_OPTION,
        null, new Object[] { button }, button);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Setting the pane value to the button lets the caller tell a button press from closing
        // the window.
        pane.setValue(e.getSource());
      }});
    JDialog dialog = pane.createDialog(frame, UI.getString(title));
    dialog.setVisible(true);
    Object value = pane.getValue();
    // Any other value, such as that left by the window close button, counts as a cancel and gives
    // -1.
    if (value == button) {
      return 0;
    }
    return -1;
  }

  /**
   * A utility exception to indicate a problem with some data from the user
   * encapsulated within a particular component.
   */
  public static class ValidationException extends RuntimeException {
    private Component c;
    public ValidationException(Component c, String messageResource) {
      this(c, messageResource, null);
    }

    public ValidationException(Component c, String messageResource, Object[] args) {
      // The resource text passes through MessageFormat, so a literal apostrophe in it must be
      // doubled.
      super(MessageFormat.format(UI.getString(messageResource), args));
      this.c = c;
    }
    
    public Component getComponent() {
      return c;
    }
  }

  private JFrame frame;
  private TextField backOfficeFile;
  private TextField clientServerFile;
  private TextField clientFile;
  private FixedTextField identityName;
  private FixedTextField publisherName;
  /**
   * The array size fixes how many key fields are built, checked and stored.
   */
  private FixedTextField[] publisherKeys = new FixedTextField[5];
  private Chooser signatureType;
  private Chooser signatureStrength;
  private Chooser shaFamily;
  /**
   * Field initialisers run before the constructor body, so the signers are already loaded when
   * createSignaturePanel reads them.
   */
  private Map<Integer, Signer> signers = SignerFactory.getAllSigners();
  private Signer signer = null;
  
  private PublisherIdentityRecord pi;
}


// vim:sw=2:et
