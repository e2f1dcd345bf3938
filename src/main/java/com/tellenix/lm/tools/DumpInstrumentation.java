/*
 * Prints binary instrumentation files as readable text on standard output. main reads the
 * arguments through ArgumentHelper. It keeps -full as a flag and takes every other non-option
 * argument as an input file, which must already exist. Each file is read as a run of framed
 * records: a skipped 4-byte field, a 4-byte little-endian payload size, a further 4 and 8 skipped
 * bytes, then the payload. The payload is parsed into a Record and printed with the shared format.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.Record;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;

public class DumpInstrumentation
{
     /**
     * Print an instrumentation binary file into a more readable format.
     */
    public static void main(String[] args) throws IOException, FlxException
    {
        // List of other arguments -- those that don't start with prefix and aren't prefix value
        ArrayList<File> files = new ArrayList<File>();
        // Compact printing is the default. With -full, the exclusion setting is cleared before
        // each print so that, per the usage text, all properties are shown.
        Record.PrintFormat format = new Record.PrintFormat(Record.PrintMode.COMPACT);
        boolean full = false;
        PrintStream out = System.out;
        // Look for options but keep track of other arguments

        ArgumentHelper ah = new ArgumentHelper(args);

        while (ah.getNextOption() != null)
        {
            if (ah.isOption("-help"))
                usage("Prints or converts binary message files.", true);
            else if (ah.isOption("-full"))
                full = true;
              
            else if (ah.getOption().startsWith("-"))
                usage("Unknown option: " + ah.getOption());
            else
            {
                File inputFile = new File(ah.getOption());
                // Files are checked while the arguments are read, so a missing file stops the tool
                // before any file is printed.
                if (!inputFile.exists())
                    usage("Input file does not exist: " + inputFile.getPath());
                files.add(inputFile);
            }
        }

        if (files.size() == 0)
            usage("Need at least one input file.");
        for (File file : files)
        {
            InputStream instream = null;
            try
            {   
                instream = new FileInputStream(file);
                byte[] hdr = new byte[4];
                byte[] spare = new byte[4] ;
                byte[] rsvd = new byte[8] ;
                // A single Record serves every entry; parseInstrAll is called on it afresh for
                // each payload.
                Record entry = new Record();
                boolean done = false;
                while (!done)
                {
                    instream.read(spare, 0, 4); // length inc. spare
                    // The count returned here decides whether to go on: -1 at end of stream, or 0,
                    // ends the loop for this file.
                    int length = instream.read(hdr, 0, 4);  // actual length

                    if (length > 0)
                    {
                        // Builds the size little-endian, low byte first: bytes 10 00 00 00 give
                        // 16. A set top bit in the last byte makes the int negative, and the size
                        // > 0 test then ends the file as it does for zero.
                        int size = ((hdr[0] & 0xff)
                                |  ((hdr[1] & 0xff) <<  8)
                                |  ((hdr[2] & 0xff) << 16)
                                |  ((hdr[3] & 0xff) << 24));
                        if (size > 0)
                        {
                            byte[] buffer = new byte[size];
                            instream.read(spare, 0, 4);
                            instream.read(rsvd,0,8);
                            length = instream.read(buffer, 0, size);

                            entry.parseInstrAll(buffer);
                            if (full)
                                format.setExcluded(null);
                            entry.print(out, format);
                        }
                        else
                            done = true;
                    }
                    else
                        done = true;
                }
            }
            finally
            {
                // Closes the stream even when parsing or printing throws, before the exception
                // leaves main.
                if (instream != null)
                    instream.close();
            }
        }
    }

    private static void usage(String message)
    {
        usage(message, false);
    }

    /**
     * Prints the message and a short synopsis, and adds option details when full is true. It exits
     * with status 1 in every case, including -help, so no call to it returns.
     */
    private static void usage(String message, boolean full)
    {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    dumpinstrumentation -help | [-full] binary-file ...");
        System.err.println();
        if (full)
        {
            System.err.println("where:");
            System.err.println();
            System.err.println("    -help              Prints this help information and exits.");
            System.err.println();
            System.err.println("    -full              If specified show all properties, otherwise");
            System.err.println("                       exclude uninteresting properties.");
            System.err.println();
            System.err.println("    binary-file        A binary file to print in human");
            System.err.println("                       or compiler readable format.");
        }
        else
            System.err.println("    Use -help option to get full option descriptions.");
        System.exit(1);
    }
}
