/*
 * Converts XML ASR files into signed binary ASR files from the command line. main reads options
 * and positional file names in one pass and loads an optional back-office identity into a Signer.
 * It then treats the positional names as input/output pairs, parsing each XML file into an
 * ASRRecord built with that signer and writing the record to its paired file. usage prints the
 * message and help text and ends the process with status 1, so every call to it is final.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.binary.ASRRecord;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility to convert ASR files in XML format to the binary ASR format.  The 
 * "-id" option must be used to specify the back-office identity to use to 
 * sign the output file.
 * 
 */
public class ASRFileUtil {
    @SuppressWarnings("null")
    public static void main(String[] args) throws Exception
    {
        // Stays null unless -id is given; a later -id replaces the signer built from an earlier
        // one.
        Signer signer = null;
        ArrayList<File> files = new ArrayList<File>();
        ArgumentHelper argHelper = new ArgumentHelper(args);
        // Options and file names may be mixed in any order, and each non-option argument is
        // appended to files in the order given.
        while (argHelper.getNextOption() != null) {
            if (argHelper.isOption("-help")) {
                usage("Converts ASR file to binary format.");

            } else if (argHelper.isOptionWithValue("-id")) {
                String idFilename = argHelper.getNext();
                // The identity file must exist and parse as a back-office identity before a signer
                // is made from it; any other identity type ends the run through usage.
                if (!new File(idFilename).exists()) {
                    usage("Identity file does not exist: " + idFilename);
                }
                PublisherIdentityRecord id = new PublisherIdentityRecord();
                id.parseAll(new FileInputStream(idFilename));
                                
                if (id.getIdentityType() != PublisherIdentityRecord.IdentityType.BackOffice) {
                    usage("Must supply back-office publisher identity.");
                }
                signer = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);

            } else if (argHelper.getOption().startsWith("-")) {
                usage("Unknown option: " + argHelper.getOption());

            } else {
                files.add(new File(argHelper.getOption())); 

            }
        }
        
        // Names are consumed as (input, output) pairs, so the count must be even and at least two:
        // a.xml a.bin b.xml b.bin gives two conversions, while three names are rejected.
        if (files.size() < 2 || (files.size() %2) != 0) {
            usage("Wrong number of files supplied.");
        }
        
        // Stepping by two makes files[i] the XML input and files[i+1] its binary output.
        for (int i = 0; i < files.size(); i+=2) {
            File asrFile = files.get(i);
            File binFile = files.get(i+1);

            if (!asrFile.exists()) {
                usage("Input file does not exist: " + asrFile.getPath());
            }
            
            // Every record is built with the same signer, which is still null here when no -id was
            // given.
            ASRRecord record = new ASRRecord(signer);
            
            record.parseASR(new FileInputStream(asrFile));
            List<String> parseErrors = record.getParseErrors();
            // Parse errors and warnings are only printed, under separate headings; the loop goes
            // on and still writes the record.
            if (!parseErrors.isEmpty()) {
                System.err.println("Errors parsing license text:");
                for (Iterator<String> itr = parseErrors.iterator(); itr.hasNext();) {
                    String e = itr.next();
                    System.err.print("    ");
                    System.err.println(e);
                }
            }
            List<String> parseWarnings = record.getParseWarnings();
            if (!parseWarnings.isEmpty()) {
                System.err.println("Warnings parsing license file:");
                for (Iterator<String> itr = parseWarnings.iterator(); itr.hasNext();) {
                    String e = itr.next();
                    System.err.print("    ");
                    System.err.println(e);
                }
            }

            // Opening the stream creates or truncates the output file before the record is written
            // to it.
            FileOutputStream os = new FileOutputStream(binFile);
            record.write(os);
        }
        // This check runs after every pair has been processed, so the output files already exist
        // when the missing-identity message ends the run with status 1.
        if (signer == null) {
            usage("Unable to sign output file; use -id option to supply publisher identity.");
        }
    }
    
    /**
     * Prints the given message and then the fixed help text to standard error, and exits with
     * status 1; callers rely on it not returning.
     */
    private static void usage(String message)
    {
        System.err.println(message);
        System.err.println();
        
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    asrfileutil -help | [-id id-file] xml-asr-file binary-file");
        System.err.println();
        System.err.println("where:");
        System.err.println();
        System.err.println("    -help          Prints this help information and exits.");
        System.err.println();
        System.err.println("    -id id-file    File containing back-office publisher identity.");
        System.err.println("                   Required to sign output binary file.");
        System.err.println();
        System.err.println("    xml-asr-file   XML format ASR input file to convert to");
        System.err.println("                   binary file.  The -id option is required");
        System.err.println("                   to sign the output file.");
        System.err.println();
        System.err.println("    binary-file    Output binary file.");
        System.exit(1);
    }
}
