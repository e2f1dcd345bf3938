/*
 * Re-signs a binary message file with a publisher identity and writes the result to a second file.
 * main reads the -id identity and the -keep flag, requires exactly one input and one output path,
 * and parses the input into an XmlRecord. It then rewrites the vendor and identity-name properties
 * from the identity before creating up to three signers and updating the record's signatures. A
 * signer type that cannot be created only produces a warning and is passed on as null; usage and
 * the other error branches exit with status 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.XmlRecord;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Command-line utility to re-sign a binary file.
 *
 */
public class SignBinary {

    public static void main(String[] args) {
        PublisherIdentityRecord id = null;
        Signer backOfficeSigner = null;
        Signer clientServerSigner = null;
        Signer clientSigner = null;
        ArrayList<File> files = new ArrayList<>();
        XmlRecord record = new XmlRecord();
        // True means old signatures from the same source are replaced; -keep sets it to false so
        // that, per the help text, those of a different type or strength are kept.
        boolean replaceSource = true;
        ArgumentHelper ah = new ArgumentHelper(args);
        while (ah.getNextOption() != null) {
            if (ah.isOption("-help")) {
                usage("Converts XML to binary message file.");
            } else if (ah.isOptionWithValue("-id")) {
                String idFilename = ah.getNext();
                if (!new File(idFilename).exists()) {
                    usage("Identity file does not exist: " + idFilename);
                }
                try {
                    try (FileInputStream is = new FileInputStream(idFilename)) {
                        // A failed load is reported through usage, which exits; id is used only
                        // after the input file has also been parsed.
                        id = new PublisherIdentityRecord();
                        id.parseAll(is);
                    }
                } catch (Exception e) {
                    usage("Problem loading identity file: " + e);
                }
            } else if (ah.isOption("-keep")) {
                replaceSource = false;
            } else if (ah.getOption().startsWith("-")) {
                usage("Unknown option: " + ah.getOption());
            } else {
                files.add(new File(ah.getOption()));
            }
        }
        // Exactly two positional arguments are required: the first is read and the second is
        // written.
        if (files.size() != 2) {
            usage("Need one input and one output file.");
        }
        File inFile = files.get(0);
        if (!inFile.exists()) {
            usage("Binary input file does not exist: " + inFile.getPath());
        }
        File outFile = files.get(1);
        try {
            try (FileInputStream is = new FileInputStream(inFile)) {
                record.parseAll(is);
            }
        } catch (Exception e) {
            // A parse failure exits directly with status 1, without printing the usage text.
            System.err.println("Unable to parse input file: " + e);
            System.exit(1);
        }
        if (id == null) {
            usage("Publisher identity needed; use -id option to supply publisher identity.");
        }
        // Properties are rewritten in every record before updateSignatures runs, so the new vendor
        // and identity names are already in place when the signatures are updated.
        if (record.getRecordCount() > 0) {
            for (int i = 0; i < record.getRecordCount(); i++) {
                updateProperties(record.getProperties(i), id);
            }
        }
        try {
            // Each signer type is tried on its own; if the identity cannot provide one, that
            // signer stays null and a warning is printed instead of stopping the run.
            backOfficeSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);
        } catch (Exception e) {
            System.err.println("Warning: no back-office signer available.");
        }
        try {
            clientServerSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.CLIENT_SERVER);
        } catch (Exception e) {
            System.err.println("Warning: no client-server signer available.");
        }
        try {
            clientSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.CLIENT);
        } catch (Exception e) {
            System.err.println("Warning: no client signer available.");
        }
        try {
            // replaceSource comes from -keep; a signing failure exits with status 1 before
            // anything is written.
            record.updateSignatures(backOfficeSigner, clientServerSigner, clientSigner, replaceSource);
        } catch (FlxException e) {
            System.err.println("Problem signing the binary message: " + e);
            System.exit(1);
        }
        try {
            // The output stream is opened here for the write call; a failure to open or write the
            // file exits with status 1.
            record.write(new FileOutputStream(outFile));
        } catch (Exception e) {
            System.err.println("Unable to write binary file: " + e);
            System.exit(1);
        }
    }

    /**
     * Overwrites VENDOR with the publisher name and IDENTITY_NAME with the identity name only
     * where a value already exists, never adding them, then recurses into the child map of every
     * property in every list from getAll. For example, a VENDOR value held only inside a child
     * property is still updated through the recursion.
     */
    private static void updateProperties(Record.PropertyMap props, PublisherIdentityRecord id) {
        if (props.haveValue(SharedConstants.PropName.VENDOR)) {
            props.setStringValue(SharedConstants.PropName.VENDOR, id.getPublisherName());
        }
        if (props.haveValue(SharedConstants.PropName.IDENTITY_NAME)) {
            props.setStringValue(SharedConstants.PropName.IDENTITY_NAME, id.getName());
        }
        for (ArrayList<Record.Property> list : props.getAll()) {
            for (Record.Property p : list) {
                Record.PropertyMap children = p.getChildren();
                if (children != null) {
                    updateProperties(children, id);
                }
            }
        }
    }

    /**
     * Prints the message and the full option list to standard error, then exits with status 1, and
     * this includes the -help case.
     */
    private static void usage(String message) {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    signbin -help | [-id id-file] [-keep] in-file out-file");
        System.err.println();
        System.err.println("where:");
        System.err.println();
        System.err.println("    -help              Prints this help information and exits.");
        System.err.println();
        System.err.println("    -id id-file        Optional file containing publisher identity");
        System.err.println("                       used to (re-)sign binary file.");
        System.err.println("                       Either a client or server identity is acceptable.");
        System.err.println();
        System.err.println("    -keep              If specified, keep old signatures from the same source");
        System.err.println("                       if they have different type or strength. The default");
        System.err.println("                       is to replace old signatures with the same source.");
        System.err.println();
        System.err.println("    in-file            The binary input file.");
        System.err.println();
        System.err.println("    out-file           The binary ouput file.");
        System.exit(1);
    }
}
