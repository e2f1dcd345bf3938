/*
 * Options are read first through ArgumentHelper. -id loads a back-office publisher identity and
 * yields a signer and a publisher name, and two flags control feature versioning and feature
 * signing. The remaining arguments are taken as input/output pairs. Each pair gets its own
 * FlexLicenseRecord, which shares the signer and settings, parses the text license, reports parse
 * errors and warnings on standard error, and writes the binary file. A parse exception or a bad
 * argument ends the process with status 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.FlexLicenseRecord;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Conversion tool from License Data to binary.
 * 
 */
public class LicenseFileUtil
{

    /**
     * Input file to convert is a FNP license file, output is binary format
     * license.
     */
    public static void main(String[] args) throws Exception
    {
        // List of other arguments -- those that don't start with prefix and
        // aren't prefix value
        Signer signer = null;
        // Both stay null without -id, and a later -id replaces the values from an earlier one.
        String publisherName = null;
        ArrayList<File> files = new ArrayList<File>();
        boolean legacyVersion = false;
        boolean unsignedFeatures = false;

        // Look for options but keep track of other arguments

        ArgumentHelper ah = new ArgumentHelper(args);

        while (ah.getNextOption() != null)
        {
            if (ah.isOption("-help"))
                usage("Converts a TelleNix Publisher license to binary form.", true);
            else if (ah.isOptionWithValue("-id"))
            {
                String idFilename = ah.getNext();

                // Existence is checked before parsing, so a missing identity file gives a plain
                // message through usage.
                if (!new File(idFilename).exists())
                    usage("Identity file does not exist: " + idFilename);

                // Generate a back-office signer for binary identity file.
                PublisherIdentityRecord id = new PublisherIdentityRecord();

                id.parseAll(new FileInputStream(idFilename));
                // Only a back-office identity is accepted; any other identity type ends the run
                // before any file is converted.
                if (id.getIdentityType() != PublisherIdentityRecord.IdentityType.BackOffice)
                    usage("Must supply back-office publisher identity.");

                signer = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);
                publisherName = id.getPublisherName();
            }
            else if (ah.isOption("-legacyFeatureVersioning"))
            {
                legacyVersion = true;
            }
            else if (ah.isOption("-unsignedFeatures"))
            {
                unsignedFeatures = true;
            }
            else if (ah.getOption().startsWith("-"))
                usage("Unknown option: " + ah.getOption());
            else
                files.add(new File(ah.getOption()));
        }

        // Files come as pairs of text license then binary output, so the count must be even and at
        // least 2. Four files give two conversions, 0 to 1 and 2 to 3, while three files are
        // rejected.
        if (files.size() < 2 || files.size() % 2 != 0)
            usage("Wrong number of files supplied.");
        for (int i = 0; i < files.size(); i += 2)
        {
            File licFile = files.get(i);
            // Inputs are checked pair by pair, so a missing input in a later pair stops the run
            // after the earlier pairs have already been written.
            if (!licFile.exists())
                usage("Input file does not exist: " + licFile.getPath());
            File binFile = files.get(i + 1);

            // A fresh record is built for each pair, each given the same signer and publisher
            // name.
            FlexLicenseRecord lr = new FlexLicenseRecord(signer, publisherName);
            if (legacyVersion)
                lr.setLegacyVersionFormat(legacyVersion);
            if (unsignedFeatures)
                lr.setSignedFeatures(false);
            try
            {
                lr.parseLicense(new FileInputStream(licFile));
            }
            catch (Exception e)
            {
                String reason = e.getMessage();
                // Falls back to toString when the exception has no message, so the report always
                // names at least the exception class.
                if (reason == null || reason.length() == 0)
                    reason = e.toString();
                System.err.println("Problem parsing license file:\n    " + reason);
                System.exit(1);
            }
          
            // Write out any errors and warnings.
            List<String> parseErrors = lr.getParseErrors();
            // Errors and warnings are only printed; the binary file is still written afterwards.
            if (!parseErrors.isEmpty())
            {
                System.err.println("Errors parsing license file:");
                for (String parseError : parseErrors)
                {
                    System.err.print("    ");
                    System.err.println(parseError);
                }
            }
            List<String> parseWarnings = lr.getParseWarnings();
            if (!parseWarnings.isEmpty())
            {
                System.err.println("Warnings parsing license file:");
                for (String parseWarning: parseWarnings)
                {
                    System.err.print("    ");
                    System.err.println(parseWarning);
                }
            }
            lr.write(new FileOutputStream(binFile));
        }

        // Runs after every pair has been written, so without -id the output files exist and the
        // tool then exits with status 1 through usage.
        if (signer == null)
        {
            usage("Unable to sign output file; use -id option to supply publisher identity.");
        }
    }

    private static void usage(String message)
    {
        usage(message, false);
    }

    /**
     * Prints the message and synopsis, and the option details only when full is true. It ends with
     * exit status 1 even for -help, so no call to it returns.
     */
    private static void usage(String message, boolean full)
    {
        System.err.println( message);
        System.err.println();
        System.err.println( "Usage:");
        System.err.println();
        System.err.println( "    licensefileutil -help | [-id id-file] text-license-file binary-file");
        System.err.println( "                            [-legacyFeatureVersioning] [-unsignedFeatures]");
        System.err.println();
        if (full)
        {
            System.err.println( "where:");
            System.err.println();
            System.err.println( "    -help               Prints this help information and exits.");
            System.err.println();
            System.err.println( "    -id id-file         File containing back-office publisher identity.");
            System.err.println( "                        Required to sign output binary file.");
            System.err.println();
            System.err.println( "    -legacyFeatureVersioning");
            System.err.println( "                        Interpret feature versions as legacy format,");
            System.err.println( "                        converting them to TelleNix Embedded format.");
            System.err.println();
            System.err.println( "    -unsignedFeatures   Don't sign the individual features.");
            System.err.println();
            System.err.println( "    text-license-file   Text input file to convert to binary file.");
            System.err.println();
            System.err.println( "    binary-file         Output binary file.");
            
        }
        else
        {
            System.err.println( "    Use -help option to get full option descriptions.");
        }
        System.exit(1);
    }

}
