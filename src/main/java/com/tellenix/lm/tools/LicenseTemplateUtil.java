/*
 * Reads a text license file and writes it out as a signed binary license template, driven entirely
 * by command-line options. main parses the options into local settings and validates them. It then
 * builds a LicenseTemplateRecord around the back-office signer, fills it with the settings and the
 * features returned by parseLicenseFile, and writes it to the output file. The static
 * legacyVersion flag is the only state shared between option parsing and license parsing, so it
 * must be set before parseLicenseFile runs. Every argument or parse problem ends in usage or an
 * explicit exit with status 1, so code after such a call never runs on bad input.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.DateUtil;
import com.tellenix.lm.binary.Dictionary;
import com.tellenix.lm.binary.FlexLicenseRecord;
import com.tellenix.lm.binary.LicenseTemplateRecord;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility to convert TelleNix Publisher license files into binary
 * template form.
 *
 */
public class LicenseTemplateUtil {

    /**
     * Set by the -legacyFeatureVersioning option in main and read later by parseLicenseFile; being
     * static, it carries the choice across without being passed as a parameter.
     */
    private static boolean legacyVersion = false;

    /**
     * License template utility main.
     * @param args command line arguments.
     * @exception Exception if the input or output files cannot be processed.
     */
    public static void main(String args[]) throws Exception {

         // Parse command-line arguments.

        Signer signer = null;
        // Taken from the identity file and passed on to FlexLicenseRecord; it stays null without
        // -id, but main exits before parsing in that case.
        String publisherName = null;
        ArrayList<File> files = new ArrayList<>();
        // -1 marks that no -templateid was given; the range check after the loop rejects it along
        // with anything above 65535.
        int templateId = -1;
        // Used as-is when -expires is absent; a supplied date is normalized by DateUtil first.
        String expires = "permanent";
        SharedConstants.MachineType machType = SharedConstants.MachineType.UNKNOWN;
        // Collects every -attr pair; it is attached to the template only if at least one pair was
        // added.
        Dictionary dict = new Dictionary();

        ArgumentHelper ah = new ArgumentHelper(args);
        try {
            // Options are handled in order of appearance: a later -id, -templateid, -expires or
            // -machine replaces the earlier value, while each -attr adds to the dictionary.
            while (ah.getNextOption() != null) {
                if (ah.isOption("-help")) {
                    usage("Converts a TelleNix Publisher license to binary template form.", true);
                } else if (ah.isOptionWithValue("-id")) {
                    String idFilename = ah.getNext();
                    if (!new File(idFilename).exists()) {
                        usage("Identity file does not exist: " + idFilename);
                    }
                    PublisherIdentityRecord id = new PublisherIdentityRecord();
                    // The identity must parse and be of the back-office type before a signer is
                    // built from it; any other type ends the program through usage.
                    id.parseAll(new FileInputStream(idFilename));
                    if (id.getIdentityType() != PublisherIdentityRecord.IdentityType.BackOffice) {
                        usage("Must supply back-office publisher identity.");
                    }
                    signer = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);
                    publisherName = id.getPublisherName();
                } else if (ah.isOptionWithValue("-templateid")) {
                    try {
                        // A non-numeric value such as 'abc' fails here, while a number like 70000
                        // parses and is only rejected by the range check after the loop.
                        templateId = Integer.parseInt(ah.getNext());
                    } catch (Exception ex) {
                        usage("Must supply template ID between 0 and 65535 with -templateid option.");
                    }
                } else if (ah.isOptionWithValue("-expires")) {
                    expires = DateUtil.normalizeExpiration(ah.getNext(), false);
                } else if (ah.isOptionWithValue("-machine")) {
                    try {
                        // Matching ignores case because the text is upper-cased before the enum
                        // lookup, so 'virtual' becomes VIRTUAL; an unknown name throws and leads
                        // to usage.
                        machType = SharedConstants.MachineType.valueOf(ah.getNext().toUpperCase());
                    } catch (Exception ex) {
                        usage("Not a valid machine type.");
                    }
                } else if (ah.isOptionWithValues("-attr", 2)) {
                    // Consumes the next two arguments, key first and then value.
                    addAttribute(dict, ah.getNext(), ah.getNext());
                } else if (ah.isOption("-legacyFeatureVersioning")) {
                    legacyVersion = true;

                // this should be the last option
                } else if (ah.getOption().startsWith("-")) {
                    usage("Unknown option: " + ah.getOption());

                // the rest are files
                } else {
                    // Positional arguments are collected in order: the first is the input license,
                    // the second the output template.
                    files.add(new File(ah.getOption()));
                }
            }
        } catch (Throwable ex) {
            // Exceptions from option parsing or identity loading are reported together with the
            // option being processed at the time.
            usage("Problem processing " + ah.getOption() + " command line option:\n    " + ExceptionUtil.toString(ex));
        }

        // Validate command-line arguments.

        if (signer == null) {
            usage("Must supply back-office publisher identity using -id option.");
        }

        // Also catches the -1 default when -templateid was omitted.
        if (templateId < 0 || templateId > 65535) {
            usage("Must supply template ID between 0 and 65535 with -templateid option.");
        }

        // Exactly two positional files are required, for example 'in.lic out.bin'; one or three
        // both fail.
        if (files.size() != 2) {
            usage("Wrong number of files supplied.");
        }

        File licFile = files.get(0);
        if (!licFile.exists()) {
            usage("Input file does not exist: " + licFile.getPath());
        }
        // Only the input is checked for existence; FileOutputStream creates or overwrites the
        // output.
        File binFile = files.get(1);

        // Parse the license file and write the output.

        LicenseTemplateRecord ltr = new LicenseTemplateRecord(signer);
        // The template is built around the signer and filled with id, expiration and machine type
        // before features are added and it is written.
        ltr.setTemplateId(templateId);
        ltr.setExpirationDate(expires);
        ltr.setMachineType(machType);
        if (dict.size() > 0) {
            ltr.setVendorDictionary(dict);
        }
        // parseLicenseFile exits the program on a hard parse failure, so features are only added
        // from a license that was read through.
        ltr.addFeatures(parseLicenseFile(licFile, publisherName));
        ltr.write(new FileOutputStream(binFile));

        if (signer == null) {
            usage("Unable to sign output file; use -id option to supply publisher identity.");
        }
    }

    // Add an attribute to the vendor dictionary
    private static void addAttribute(Dictionary dict, String key, String value) {
        // Values that parse as int, such as '42' or '-7', are stored as integers; anything else,
        // including '3.5' or '99999999999', is stored as a string.
        try {
            dict.setIntValue(key, Integer.parseInt(value));
        } catch (NumberFormatException ex) {
            dict.setStringValue(key, value);
        }
    }

    // Parse the supplied license file.  Report any errors or
    // warnings to the user.
    private static FlexLicenseRecord parseLicenseFile(File licFile, String publisherName) {
        // The record is created with a null first argument and the publisher name from the
        // identity file.
        FlexLicenseRecord lr = new FlexLicenseRecord(null, publisherName);
        try {
            // The legacy format is only switched on when requested; otherwise the record keeps its
            // own setting.
            if (legacyVersion) {
                lr.setLegacyVersionFormat(legacyVersion);
            }
            lr.parseLicense(new FileInputStream(licFile));
        } catch (Exception ex) {
            String reason = ex.getMessage();
            // Falls back to the exception's toString when it carries no message, so the user never
            // sees an empty reason.
            if (reason == null || reason.length() == 0) {
                reason = ex.toString();
            }
            System.err.println("Problem parsing license file:\n    " + reason);
            // Unreadable or malformed input ends the program with status 1 instead of producing a
            // template.
            System.exit(1);
        }
        // Parse errors and warnings are only reported here; the record is still returned, so main
        // goes on to write a template even when errors were listed.
        List<String> parseErrors = lr.getParseErrors();
        if (!parseErrors.isEmpty()) {
            System.err.println("Errors parsing license file:");
            for (String parseError : parseErrors) {
                System.err.print("    ");
                System.err.println(parseError);
            }
        }
        List<String> parseWarnings = lr.getParseWarnings();
        if (!parseWarnings.isEmpty()) {
            System.err.println("Warnings parsing license file:");
            for (String parseWarning : parseWarnings) {
                System.err.print("    ");
                System.err.println(parseWarning);
            }
        }
        return lr;
    }

    // Report any errors in command-line arguments to the user.
    private static void usage(String message) {
        // The short form prints only the synopsis and a pointer to -help.
        usage(message, false);
    }

    // Report any errors in command-line arguments to the user.
    private static void usage(String message, boolean full) {
        // Always ends with System.exit(1), so callers in main can treat usage as never returning,
        // even for -help.
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    licensetemplateutil -help | -id id-file -templateid id");
        System.err.println("                        [-expires date] [-attr key value] [-machine type]");
        System.err.println("                        [-legacyFeatureVersioning] text-license-file binary-template");
        System.err.println();
        // The long option descriptions are printed only for -help.
        if (full) {
            System.err.println("where:");
            System.err.println();
            System.err.println("    -help               Prints this help information and exits.");
            System.err.println();
            System.err.println("    -id id-file         File containing back-office publisher identity.");
            System.err.println("                        Required to sign output binary file.");
            System.err.println();
            System.err.println("    -templateid id      ID to assign to the generated template.");
            System.err.println("                        Must be number in range 0 to 65535.");
            System.err.println();
            System.err.println("    -expires date       Expiration date; 'permanent' or 'day-month-year'.");
            System.err.println("                        where day and year are numeric and month is first");
            System.err.println("                        three letters of English month name (e.g. 15-feb-2020).");
            System.err.println("                        Defaults to permanent.");
            System.err.println();
            System.err.println("    -attr key value     A key-value pair to add to the vendor dictionary.");
            System.err.println("                        This option may be specified multiple times.");
            System.err.println();
            System.err.println("    -machine type       The machine type: unknown, physical or virtual.");
            System.err.println("                        Defaults to unknown if not specified.");
            System.err.println();
            System.err.println("    -legacyFeatureVersioning      Interpret feature versions as legacy ");
            System.err.println("                                  format, converting them to TelleNix ");
            System.err.println("                                  Embedded format.");
            System.err.println();
            System.err.println("    text-license-file   Text input file to convert to binary file.");
            System.err.println();
            System.err.println("    binary-template     Output binary license template file.");
        } else {
            System.err.println("   Use -help option to get full option descriptions.");
        }
        System.exit(1);
    }

}
