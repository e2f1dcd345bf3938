/*
 * Reads one binary message file into an XmlRecord and writes its XML rendering either to standard
 * output or to a file named as the second argument. Argument errors and parse failures print to
 * standard error and exit with status 1, while a failure during XML output is only reported.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.XmlRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Utility that reads a binary message file and generates an XML rendition of 
 * the message.  
 * 
 */
 public class BinaryToXml {
  public static void main(String[] args)
  {
    ArrayList<File> files = new ArrayList<File>();
    // This is the default destination; it is replaced only when a second file name is given.
    OutputStream xmlOut = System.out;

    ArgumentHelper argHelper = new ArgumentHelper(args);
    while (argHelper.getNextOption() != null) {
        if (argHelper.isOption("-help")) {
            usage("Converts binary message file to XML.");

        } else if (argHelper.getOption().startsWith("-")) {
            usage("Unknown option: " + argHelper.getOption());

        } else {
            files.add(new File(argHelper.getOption())); 

        }
    }
    
    // One name writes to the console, and two make the second name the XML output file; zero names
    // or more than two end the run.
    if (files.size() < 1 || files.size() > 2) {
        usage("Need one input and optionally one output file.");
    }
    
    File binFile = files.get(0);
    if (!binFile.exists()) {
        usage("Binary input file does not exist: " + binFile.getPath());
    }
    if (files.size() > 1) {
        try
        {
            // The output file is opened before parsing, so it is created or truncated even if the
            // binary input later fails to parse.
            xmlOut = new FileOutputStream(files.get(1));
        } catch (FileNotFoundException e1)
        {
            usage("Can't open XML output file: " + files.get(1));
        }
    }
    
    XmlRecord record = new XmlRecord();
    
    // Any exception while parsing ends the run with status 1 before any XML is written.
    try
    {
    	FileInputStream is = new FileInputStream(binFile);
        record.parseAll(is);
    	is.close();
    } catch (Exception e)
    {
        System.err.println("Parse of binary message incomplete:");
        System.err.println("    " + e.getLocalizedMessage());
        System.exit(1);
    }
     
    try
    {
        // Errors here are printed, and the method then returns normally instead of exiting.
        record.toXML(xmlOut);
        xmlOut.close();
    } catch (Exception e)
    {
        System.err.println("Problem generating XML output:");
        System.err.println("    " + e.getLocalizedMessage());
    }
  }

  /**
   * Prints the message and help text to standard error and exits with status 1.
   */
  private static void usage(String message)
  {
      System.err.println(message);
      System.err.println();
      
      System.err.println("Usage:");
      System.err.println();
      System.err.println("    bintoxml -help binary-file [ xml-output-file ]");
      System.err.println();
      System.err.println("where:");
      System.err.println();
      System.err.println("    -help              Prints this help information and exits.");
      System.err.println();
      System.err.println("    binary-file        A binary file to convert to XML.");
      System.err.println();
      System.err.println("    xml-output-file    Optional XML output file; if not supplied");
      System.err.println("                       the output will be written to the console.");
      System.exit(1);
  }
}
