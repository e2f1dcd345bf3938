/*
 * Holds one manifest file entry: its URL, local file, hash algorithm and execution settings, and
 * computes the file's size and hex digest on demand. The constructor maps the cryptoType name to a
 * MessageDigest algorithm and a lowercase entry label, and clears the command line for
 * non-executable entries.
 */
package com.tellenix.lm.tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.bind.DatatypeConverter;

class ManifestEntry {
  
  private String fileUrl;
  private File filePath;
  private String digestCryptoType;
  private String hashEntry;
  private String digest;
  private String cmdLine;
  private String isExecutable;

  public String getUrl() {
    return fileUrl;
  }

  public long getFileSize() {
    return filePath.length();
  }

  public String getHash() {
    
    try {
      // Reads the whole file into memory and digests it on each call; an unreadable file or
      // unknown algorithm yields an empty string rather than an exception.
      byte[] bytes = Files.readAllBytes(filePath.toPath());
      MessageDigest md = MessageDigest.getInstance(digestCryptoType);
      byte[] thedigest = md.digest(bytes);
      // printHexBinary gives uppercase hex, two characters per byte, so an MD5 digest becomes 32
      // characters.
      return DatatypeConverter.printHexBinary(thedigest);
    } 
      
    catch (IOException | NoSuchAlgorithmException e ){
        return "";
    }
      
  }

  public String getHashEntry() {
    return hashEntry;
  }

  public String getExecuteFlag() {
    return isExecutable;
  }

  public String getCmdLine() {
    return cmdLine;
  }
  
  public ManifestEntry(String url, File downloadFile, String cryptoType, String isExecutable, String cmdLine){
    this.fileUrl = url;
    this.filePath = downloadFile;
    this.isExecutable = isExecutable;
    // Matching ignores case; a flag other than yes or no leaves cmdLine null.
    if (isExecutable.equalsIgnoreCase("yes")) {
      // A command line given as a literal pair of double quotes stands for an empty command.
      if (cmdLine.equalsIgnoreCase("\"\"")) {
        this.cmdLine = "";
      }
      else {
        this.cmdLine = cmdLine;
      }
    }
    else if (isExecutable.equalsIgnoreCase("no")) {
      this.cmdLine = "";
    }

    // An unrecognised cryptoType is kept as given for MessageDigest and leaves hashEntry null;
    // md5, sha1 and sha256 are mapped to their standard algorithm names below.
    digestCryptoType = cryptoType;
    // TO_DO: check for other invalid values
    if( cryptoType.equalsIgnoreCase("md5") ) {
      
      digestCryptoType = "MD5";
      hashEntry = "md5";
    }
    else if( cryptoType.equalsIgnoreCase("sha1") ) {
      
      digestCryptoType = "SHA-1";
      hashEntry = "sha1";
    }
    else if( cryptoType.equalsIgnoreCase("sha256") ) {
      
      digestCryptoType = "SHA-256";
      hashEntry = "sha256";
    }
  }


}
