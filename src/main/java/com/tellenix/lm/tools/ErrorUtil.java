/*
 * Writes one binary error-message file from command-line options. main gathers a status list, the
 * output path and at most one value each for publisher, server and back-office errors. It then
 * checks that exactly one file and at least one error kind were given. It builds an ErrorRecord
 * holding a single error, picked by precedence, adds the status list when it has entries, and
 * writes the record to the file. Any bad argument ends the process through usage with exit status
 * 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.ErrorRecord;
import com.tellenix.lm.binary.StatusList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ErrorUtil
{

    /**
     * Writes a binary message file containing an error message.
     */
    public static void main(String[] args) throws Exception
    {
        // List of other arguments -- those that don't start with prefix and aren't prefix value
        List<File> files = new ArrayList<File>();

        // Collects every -status pair in the order given; it is attached to the record only when
        // it has at least one entry.
        StatusList statusList = new StatusList();
        Integer publisherError = null;
        SharedConstants.ErrorCode serverError = null;
        SharedConstants.BackOfficeServerError boError = null;
        
        ArgumentHelper ah = new ArgumentHelper(args);
        
        // Look for options but keep track of other arguments
        try
        {
            while (ah.getNextOption() != null)
            { 
                if (ah.isOption("-help"))
                    usage("Generates an error message.", true);
                else if (ah.isOptionWithValues("-status", 2))
                {
                    // -status takes two values, read in order: the code first, then its detail
                    // text.
                    String status = ah.getNext();
                    String detail = ah.getNext();
                    try
                    {
                        // The code is first tried as a PropStatusCode name, matched exactly as
                        // typed because it is not upper-cased. Only if that fails is it parsed as
                        // an integer, and usage is called when both fail.
                        statusList.add(SharedConstants.PropStatusCode.valueOf(status), detail);
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            statusList.add(Integer.parseInt(status), detail);
                        }
                        catch (NumberFormatException ex)
                        {
                            usage("Status code not a valid enum or integer: " + status);
                        }
                    }
                }
                else if (ah.isOptionWithValue("-publisher"))
                {
                    // A non-integer value throws NumberFormatException here, which the outer catch
                    // reports together with the current option.
                    publisherError = Integer.parseInt(ah.getNext());
                }
                else if (ah.isOptionWithValue("-server"))
                {
                    try
                    {
                        // Upper-casing lets the enum name be typed in any case; an unknown name
                        // makes valueOf throw, which leads to usage.
                        serverError = SharedConstants.ErrorCode.valueOf(ah.getNext().toUpperCase());
                    }
                    catch (Exception e)
                    {
                        usage("Not a valid license server error code.");
                    }
                }
                else if (ah.isOptionWithValue("-backOffice"))
                {
                    try
                    {
                        // Handled the same way as -server, against the back-office error enum.
                        boError = SharedConstants.BackOfficeServerError.valueOf(ah.getNext().toUpperCase());
                    }
                    catch (Exception e)
                    {
                        usage("Not a valid back-office server error code.");
                    }                        
                }
                else if (ah.getOption().startsWith("-"))
                {
                    usage("Unknown option: " + ah.getOption());
                }
                else
                {
                    files.add(new File(ah.getOption()));
                }
            }
        }
        catch (Throwable t)
        {
            // Any failure while reading options, including ones not caught by the inner handlers,
            // is reported with the option being processed at that moment and the exception text.
            usage("Problem processing " + ah.getOption() + " command line option:\n    " + 
                    ExceptionUtil.toString(t));
        }

        // Exactly one output file is accepted; zero or several both fail.
        if (files.size() != 1)
            usage("Wrong number of files supplied.");
        File binFile = files.get(0);

        if (publisherError == null && serverError == null && boError == null)
            usage("Must specify one of -publisher, -server or -backOffice options.");

        ErrorRecord er = new ErrorRecord();
        // Only one error is stored even if several options were given. Publisher wins over server,
        // and server over back-office, so -server with -publisher 5 writes publisher error 5.
        if (publisherError != null)
            er.setError(publisherError);
        else if (serverError != null)
            er.setLicenseServerError(serverError);
        else if (boError != null)
            er.setBackOfficeServerError(boError);
        if (statusList.size() > 0)
            er.setStatusList(statusList);

        er.write(new FileOutputStream(binFile));
    }

    private static void usage(String message)
    {
        usage(message, false);
    }

    /**
     * Prints the message and synopsis, and the option details only when full is true. It then
     * exits with status 1 whether or not the cause was -help.
     */
    private static void usage(String message, boolean full)
    {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    errorutil -help | " + 
                           " [-server code | -backOffice code | -publisher code]");
        System.err.println("              [-status code detail] " + " error-file");
        System.err.println();
        if (full)
        {
            System.err.println("where:");
            System.err.println();
            System.err.println("    -help               Prints this help information and exits.");
            System.err.println();
            System.err.println("    -status code detail A status code/detail pair to add to the status list.");
            System.err.println("                        This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -server code        A license server error code.  This expects a value");
            System.err.println("                        from SharedConstants.ErrorCode, case ignored.");
            System.err.println();
            System.err.println("    -backOffice code    A back-office server error code.  This expects a value");
            System.err.println("                        from SharedConstants.BackOfficeServerError,");
            System.err.println("                        case ignored.");
            System.err.println();
            System.err.println("    -publisher code     A publisher defined error code.");
            System.err.println("                        Expects an integer value.");
            System.err.println();
            System.err.println("    error-file          Output binary error message file.");
        }
        else
            System.err.println("   Use -help option to get full option descriptions.");
        System.exit(1);
    }
}
