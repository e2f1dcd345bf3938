package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.PublisherKeys;
import com.tellenix.lm.resources.Resources;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * A {@link PublisherIdentityInput} designed for console ("text-based") input.
 */
public class PublisherIdentityConsole implements PublisherIdentityInput {
  /**
   * @see com.tellenix.lm.tools.PublisherIdentityInput#show(com.tellenix.lm.binary.PublisherIdentityRecord)
   */
  public void show(PublisherIdentityRecord pi) {
    // getString reads through this static reader, so show must run before any prompt. Each call
    // wraps System.in in a new reader.
    br = new BufferedReader(new InputStreamReader(System.in));
    
    pi.setName(getString("identity.name.label", pi.getName()));
    pi.setPublisherName(getString("publisher.name.label", pi.getPublisherName()));
    
    // The default is the current keys in hex, separated by single spaces. With no keys, the prompt
    // shows no default.
    String defaultKeyString = null;
    int[] defaultKeys = pi.getPublisherKeys();
    if (null != defaultKeys) {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < defaultKeys.length; ++i) {
        if (i > 0) sb.append(' ');
        sb.append(PublisherKeys.toHex(defaultKeys[i]));
      }
      defaultKeyString = sb.toString();
    }
    int[] keys = null;
    // Re-prompt until the text parses; a null result means it did not. An empty reply reuses the
    // default.
    while (true) {
      keys = PublisherIdentityUtil.stringToPublisherKeys(
          getString("publisher.keys.label", defaultKeyString));
      if (null != keys) break;
      PublisherIdentityUtil.message("error.expectingFiveInts");
    }
    pi.setPublisherKeys(keys);
    
    Signer[] signers = SignerFactory.getAvailableSigners();
    String[] available = new String[signers.length];
    for (int i = 0; i < signers.length; ++i) {
      available[i] = signers[i].getDisplayName();
    }
    int defaultSignatureIndex = SignerFactory.findMatching(
        pi.getSignatureType(), pi.getCustomSignatureClassName());
    // No available signer matches the record's type, so the first one becomes the default.
    if (defaultSignatureIndex < 0) {
      defaultSignatureIndex = 0;
    }
    Signer signer = signers[getChoice("signature.type.label", available,
        defaultSignatureIndex)];
    pi.setSignatureType(signer);
    int[] strengths = signer.getStrengthValues();
    // A signer with only one strength value gets it without asking.
    int signatureStrength = strengths[0];
    if (strengths.length > 1) {
      // binarySearch needs strengths in ascending order. A current strength not in the list gives
      // a negative result, and the first entry becomes the default.
      int defaultValue = Arrays.binarySearch(strengths, pi.getSignatureStrength());
      if (defaultValue < 0) {
        defaultValue = 0;
      }
      String[] displays = signer.getStrengthDisplays();
      signatureStrength = strengths[getChoice("signature.strength.label", displays,
          defaultValue)];
    }
    pi.setSignatureStrength(signatureStrength);
    
    // Save failures are only reported. The record keeps the entered values and show returns
    // normally.
    try {
      PublisherIdentityUtil.save();
    } catch (IOException e) {
      PublisherIdentityUtil.message("error.unableToSave", e);
    } catch (FlxException e) {
      PublisherIdentityUtil.message("error.unableToGenerateKeys", e);
    }
  }
  
  /**
   * Helper method to get a selection from the user from among a list of
   * choices.  Each choice will be numbered starting with '1' and the user will
   * be expected to enter the number for the item he wants.
   * @param prompt The key in the Resources we will display to ask where the 
   * user wants.
   * @param displays Keys in the Resources we will display numbered.
   * @param defaultValue The 0-based index of the value that is the default.
   * @return The 0-based index of the item the user chose.
   */
  private int getChoice(String prompt, String[] displays, int defaultValue) {
    PublisherIdentityUtil.message("info.supportedChoices");
    for (int i = 0; i < displays.length; ++i) {
      System.out.println("   " + (i + 1) + ": " + Resources.getString(displays[i]));
    }
    
    int value;
    
    while (true) {
      try {
        // Choices are shown from 1, so the reply is shifted down: entering 2 returns index 1. A
        // failed read yields the empty string, which fails to parse and re-prompts.
        value = Integer.parseInt(getString(prompt, defaultValue + 1)) - 1;
      } catch (NumberFormatException e) {
        PublisherIdentityUtil.message("error.expectingIntChoice");
        continue;
      }
      if (value >= 0 && value < displays.length) {
        break;
      }
      PublisherIdentityUtil.message("error.unsupportedChoice");
    }
    return value;
  }
  
  /**
   * Gets a string from the console, displaying a prompt and a default value.
   * @param prompt the key in the Resources to display as a prompt.
   * @param defaultValue the default value to use if the user does not enter 
   * anything.
   * @return the trimmed line the user entered, or if s/he entered only
   * whitespace then the default value, or the empty string if reading failed.
   */
  private static String getString(String prompt, int defaultValue) {
    return getString(prompt, Integer.toString(defaultValue));
  }

  /**
   * Gets a string from the console.
   * @param prompt The key in the Resources to display as a prompt.
   * @param defaultValue The default value to use if the user does not enter 
   * anything.
   * @return the trimmed line the user entered, or if s/he entered only
   * whitespace then the default value (which may be null), or the empty
   * string if reading failed.
   */
  private static String getString(String prompt, String defaultValue) {
    System.out.print(Resources.getString(prompt));
    if (defaultValue != null) {
      System.out.print(" [" + defaultValue + "]");
    }
    System.out.print(": ");
    String value;
    try {
        // A reply of only spaces trims to empty and takes the default.
        value = br.readLine().trim();
        if (value.length() == 0) {
          value = defaultValue;
        }
    } catch (IOException e) {
      PublisherIdentityUtil.message("error.readingInput", e);
      value = "";
    }
    return value;
  }

  private static BufferedReader br;
}


// vim:sw=2:et
