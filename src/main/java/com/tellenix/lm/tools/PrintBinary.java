/*
 * Reads one or more binary message files and prints them as readable text, as Base64, or as C, C#,
 * Java or TRA source embedding the bytes, optionally checking their signatures. main first gathers
 * options into local flags and rejects conflicting combinations through usage. It then builds a
 * signer if an identity file was given, and parses and outputs each file in turn with a fresh
 * Record. Output goes to System.out unless -o names a file, in which case that one stream receives
 * every file's output. Signature failures are collected across all files and become exit status 1
 * only after every file has been handled.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.Base64OutputStream;
import com.tellenix.lm.binary.CCodeOutputStream;
import com.tellenix.lm.binary.CSharpCodeOutputStream;
import com.tellenix.lm.binary.JavaCodeOutputStream;
import com.tellenix.lm.binary.ParsedByteInputStream;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.TRACodeOutputStream;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Utility to show binary messages in readable form.
 *
 */
public class PrintBinary {

    /**
     * Main routine for TelleNix binary printer.
     * @param args command line options as described in the usage text.
     */
    public static void main(String[] args) throws IOException, FlxException {

        // Parse command-line arguments.
        String idFilename = null;
        // Signer type and property-signature source are set together by -backOffice, -clientServer
        // and -client, so the pair used for validation always matches; both default to back
        // office.
        SignerFactory.SignatureType signatureType = SignerFactory.SignatureType.BACK_OFFICE;
		SharedConstants.PropSigSource sigSrc = SharedConstants.PropSigSource.BACK_OFFICE;
        Signer signer = null;
        ArrayList<File> files = new ArrayList<>();
        boolean printC = false;
        boolean printCSharp = false;
        boolean printJava = false;
        boolean printTRA = false;
        String packageName = null;
        boolean base64 = false;
        boolean full = false;
        // Compact is the default; -raw, -compact and -long each replace the format, so the last
        // one given wins.
        Record.PrintFormat format = new Record.PrintFormat(Record.PrintMode.COMPACT);
        String ident = null;
        // Namespace used only by the C# generator unless -namespace changes it.
        String namespace = "IdentityData";
        // Default class name for C# and Java output; -o with a .cs or .java file overrides it.
        String className = "Identity";
        // Replaced by a file stream when -o is given.
        PrintStream out = System.out;
        String includeGuard = null;
        boolean decodeList = false;

        ArgumentHelper ah = new ArgumentHelper(args);
        while (ah.getNextOption() != null) {
            if (ah.isOption("-help")) {
                usage("Prints or converts binary message files.", true);
            } else if (ah.isOptionWithValue("-id")) {
                idFilename = ah.getNext();
                if (!new File(idFilename).exists()) {
                    usage("Identity file does not exist: " + idFilename);
                }
            } else if (ah.isOptionWithValue("-o")) {
                File outFile = new File(ah.getNext());
                // Opening the PrintStream creates or truncates the named file.
                out = new PrintStream(outFile);
                String name = outFile.getName();
                if (name.toLowerCase().endsWith(".cs") || name.toLowerCase().endsWith(".java")) {
                    // Strips the last extension, so 'Keys.java' gives class name 'Keys' and
                    // 'a.b.cs' gives 'a.b'; other extensions leave the default name.
                    className = name.substring(0, name.lastIndexOf('.'));
                }
            } else if (ah.isOptionWithValue("-includeGuard")) {
                includeGuard = ah.getNext();
            } else if (ah.isOption("-decodeList")) {
                decodeList = true;
            } else if (ah.isOptionWithValue("-ident")) {
                ident = ah.getNext();
            } else if (ah.isOption("-C")) {
                printC = true;
            } else if (ah.isOption("-CS")) {
                printCSharp = true;
            } else if (ah.isOption("-TRA")) {
            	printTRA = true;
            } else if (ah.isOptionWithValue("-namespace")) {
                namespace = ah.getNext();
            } else if (ah.isOption("-java")) {
                printJava = true;
            } else if (ah.isOptionWithValue("-package")) {
                packageName = ah.getNext();
            } else if (ah.isOption("-base64")) {
                base64 = true;
            } else if (ah.isOption("-full")) {
                full = true;
            } else if (ah.isOption("-raw")) {
                format = new Record.PrintFormat(Record.PrintMode.RAW);
            } else if (ah.isOption("-compact")) {
                format = new Record.PrintFormat(Record.PrintMode.COMPACT);
            } else if (ah.isOption("-long")) {
                format = new Record.PrintFormat(Record.PrintMode.PRETTY);
            } else if (ah.isOption("-backOffice")) {
                signatureType = SignerFactory.SignatureType.BACK_OFFICE;
				sigSrc = SharedConstants.PropSigSource.BACK_OFFICE;
            } else if (ah.isOption("-clientServer")) {
                signatureType = SignerFactory.SignatureType.CLIENT_SERVER;
				sigSrc = SharedConstants.PropSigSource.SERVER;
            } else if (ah.isOption("-client")) {
                signatureType = SignerFactory.SignatureType.CLIENT;
				sigSrc = SharedConstants.PropSigSource.CLIENT;

            // this should be the last option
            } else if (ah.getOption().startsWith("-")) {
                usage("Unknown option: " + ah.getOption());

            // the rest are files
            } else {
                // Each input file is checked for existence as it is read, so a missing one stops
                // the program before any output.
                File file = new File(ah.getOption());
                if (!file.exists()) {
                    usage("Input file does not exist: " + file.getPath());
                }
                files.add(file);
            }
        }

        // Without any input file there is nothing to print, so this ends in usage.
        if (files.size() == 0) {
            usage("Need at least one input file.");
        }
        // Only one code generator may be chosen; the flags are boxed into moreThanOneChosen's
        // varargs.
        if (moreThanOneChosen(printC, printCSharp, printJava, printTRA)) {
            usage("Conflicting options: choose only one of -C, -CS -TRA or -java.");
        }
        // True when any code output was chosen; it drives both the option checks below and the
        // per-file output branch.
        boolean printing = printC || printCSharp || printJava || printTRA;
        // -full only affects the readable print path, so it is rejected with any Base64 or code
        // output.
        if ((printing || base64) && full) {
            usage("Conflicting options: can't use -full with -base64 or printing options.");
        }
        // -includeGuard is passed only to the C generator, so it is refused alongside -CS, -java
        // or -TRA.
        if (printing && includeGuard != null && (printCSharp || printJava || printTRA)) {
            usage("Conflicting options: -includeGuard only works with -C option.");
        }

        // Prepare signer if requested
        if (idFilename != null) {
            // The identity is read only after all options are known, because -backOffice,
            // -clientServer or -client may come after -id and still choose the signer type.
            PublisherIdentityRecord id = new PublisherIdentityRecord();
            // try-with-resources closes the identity file once it has been parsed.
            try (FileInputStream is = new FileInputStream(idFilename)) {
				id.parseAll(is);
            }
            signer = SignerFactory.getInstance(id, signatureType);
        }

        // Dump all files
        boolean haveBadSignature = false;
        for (File file : files) {
            // A separator naming the file is printed only when several files are given; it goes to
            // System.out even when -o redirects the main output.
            if (files.size() > 1) {
                System.out.println("--- " + file + " ---");
            }

            // A new Record per file keeps one file's parsed content from mixing with the next.
            Record record = new Record();
            try {
                FileInputStream is = new FileInputStream(file);
                InputStream in = is;
				// With -decodeList the file is read through ParsedByteInputStream instead of as
				// raw bytes.
				if (decodeList) {
					in = new ParsedByteInputStream(is);
				}
				record.parseAll(in);
                in.close();
            } catch (Exception ex) {
                System.err.println("Parse of binary message incomplete:");
                System.err.println("    " + ExceptionUtil.toString(ex));
				// A partial parse is still shown, but only in readable print mode and only if at
				// least one record was read; with code or Base64 output the program exits with
				// status 1 instead.
				if (!printing && !base64 && record.getRecordCount() >= 1) {
					System.err.println("===== partial parse result follows =====");
				} else {
					System.exit(1);
				}
            }
            if (printing) {
                String comment = null;
                // The comment block listing properties is built only when the file holds exactly
                // one record; otherwise the generator gets a null comment.
                if (record.getRecordCount() == 1) {
                    Record.PropertyMap props = record.getProperties(0);
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // Properties are printed into memory first so they can be handed as text to
                    // the code generator.
                    PrintStream ps = new PrintStream(os);
                    ps.println("/*");
                    props.print(ps, "    ");
                    ps.println("*/");
                    comment = os.toString();
                }
                OutputStream os = null;
                if (printCSharp) {
                    // C# output defaults its data identifier to 'IdentityData' when -ident is
                    // absent.
                    os = new CSharpCodeOutputStream(out,
                                              comment,
                                              namespace,
                                              className,
                                              ident == null ? "IdentityData" : ident,
                                              base64);
                } else if (printJava) {
                    os = new JavaCodeOutputStream(out,
                                              comment,
                                              packageName,
                                              className,
                                              ident == null ? "IDENTITY_DATA" : ident,
                                              base64);
                } else if (printTRA) {
                	os = new TRACodeOutputStream(out,
                			                     comment,
                			                     ident == null ? "IDENTITY_DATA" : ident,
                			                     base64);
                } else {
                    // With no other generator chosen, printing falls through to C code, using the
                    // include guard if one was given.
                    os = new CCodeOutputStream(out,
                                              comment,
                                              ident == null ? "identity_data" : ident,
                                              includeGuard,
                                              base64);
                }
                // Wrapping the generator in Base64OutputStream means the record bytes are encoded
                // before the generator sees them, giving code that holds Base64 text instead of
                // raw bytes.
                if (base64) {
                    os = new Base64OutputStream(os);
                }
                // The record's bytes flow through the chosen stream chain into out.
                record.write(os);
            } else if (base64) {
                // Plain Base64 output writes the encoded record straight to out with no code
                // wrapper.
                record.write(new Base64OutputStream(out));
            } else {
                if (full) {
                    // Clearing the exclusion list makes print show every property; format is
                    // shared across files, so it stays cleared for all of them.
                    format.setExcluded(null);
                }
                // Readable output uses the format picked by -compact, -raw or -long.
                record.print(out, format);
            }

            // Validate signatures if possible
            if (signer != null && !record.areSignaturesValid(signer, sigSrc )) {
                // Signatures are checked only when -id was given and only after the file has been
                // output, so an invalid file is still shown before the message.
                System.err.println("Invalid signatures present.");
                haveBadSignature = true;
            }
        }

        // Return error status if requested
        if (haveBadSignature) {
            // Exit status 1 reports that at least one file had invalid signatures; otherwise main
            // returns normally.
            System.exit(1);
        }

    }

    // Checks whether more than one of the given options is chosen.
    private static boolean moreThanOneChosen(Boolean ... vars) {
        // Counts the true values, so -C with -java gives 2 and returns true, while a single flag
        // or none returns false.
        int count = 0;
        for (Boolean var : vars) {
            if (var) {
                count++;
            }
        }
        return (count > 1);
    }

    // Report any errors in command-line arguments to the user.
    private static void usage(String message) {
        // The short form prints only the synopsis and a pointer to -help.
        usage(message, false);
    }

    // Report any errors in command-line arguments to the user.
    private static void usage(String message, boolean full) {
        // Always ends by exiting with status 1, including for -help, so main never continues after
        // a call.
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    printbin -help | [-id id-file] [-o output-file]");
        System.err.println("             [ [-full] [ -compact | -raw | -long ] |");
        System.err.println("               [-C | -TRA | -CS [-namespace] | -java [-package name]]");
        System.err.println("               [-base64] ]");
        System.err.println("             [ -backOffice | -clientServer | -client ]");
        System.err.println("             [ -includeGuard name ] [ -decodeList ]");
        System.err.println("             [ -ident identifier ] binary-file ...");
        System.err.println();
        // The long option descriptions are printed only for -help.
        if (full) {
            System.err.println("where:");
            System.err.println();
            System.err.println("    -help              Prints this help information and exits.");
            System.err.println();
            System.err.println("    -id id-file        Optional file containing publisher identity");
            System.err.println("                       used to check signatures in binary file.");
            System.err.println("                       Either a client or server identity is acceptable.");
            System.err.println();
            System.err.println("    -o output-file     Optional file to write output to.  If not");
            System.err.println("                       specified, output goes to the console.");
            System.err.println();
            System.err.println("    -full              If specified show all properties, otherwise");
            System.err.println("                       exclude uninteresting properties.");
            System.err.println();
            System.err.println("    -compact           If specified use a more compact output format.");
            System.err.println("                       This is the default format.");
            System.err.println();
            System.err.println("    -long              If specified use a longer, more complete format.");
            System.err.println();
            System.err.println("    -raw               If specified show actual property names and");
            System.err.println("                       values rather than friendly versions, in -long");
            System.err.println("                       format.");
            System.err.println();
            System.err.println("    -base64            If specified output with Base-64 encoding.");
            System.err.println();
            System.err.println("    -C                 If specified output as C code.  If combined with");
            System.err.println("                       -base64, then output as C code with Base-64 encoded");
            System.err.println("                       data (primarily intended for testing purposes).");
            System.err.println();
            System.err.println("    -CS                If specified output as C# code.  If combined with");
            System.err.println("                       -base64, then output as C# code with Base-64 encoded");
            System.err.println("                       data (primarily intended for testing purposes).");
            System.err.println();
            System.err.println("    -TRA               If specified output as lua code for use with TRA");
            System.err.println();
            System.err.println("    -namespace         If specified, the namespace to use in output C# code.");
            System.err.println("                       Defaults to 'IdentityData'.");
            System.err.println("                       Only makes sense with -CS option.");
            System.err.println();
            System.err.println("    -java              If specified output as Java code.  If combined with");
            System.err.println("                       -base64, then output as Java code with Base-64 encoded");
            System.err.println("                       data (primarily intended for testing purposes).");
            System.err.println();
            System.err.println("    -package name      If specified, the package name to use in output");
            System.err.println("                       Java code.  Only makes sense with -java option.");
            System.err.println();
            System.err.println("    -backOffice        Validate as back-office signature.");
            System.err.println("                       This is the default signature type.");
            System.err.println();
            System.err.println("    -clientServer      Validate as client-server signature.");
            System.err.println();
            System.err.println("    -client            Validate as client signature.");
            System.err.println();
            System.err.println("    -ident identifier  Optional name of the data identifier when using the");
            System.err.println("                       -C, -CS, or -java option.  Defaults to 'identity_data'");
            System.err.println("                       for -C, 'IdentityData' for -CS, and 'IDENTITY_DATA'");
            System.err.println("                       for -java.");
            System.err.println();
            System.err.println("    binary-file        A binary file to print in human");
            System.err.println("                       or compiler readable format.");
            System.err.println();
            System.err.println("    -includeGuard name     Include guard when used in conjunction with -C option.");
            System.err.println();
            System.err.println("    -decodeList        Assume input is encoded list of byte values.");
        } else {
            System.err.println("    Use -help option to get full option descriptions.");
        }
        System.exit(1);
    }

}
