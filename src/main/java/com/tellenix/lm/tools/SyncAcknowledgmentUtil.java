/*
 * Command-line tool that builds a signed sync acknowledgment record and writes it in binary form
 * to a single output file. main walks the arguments with ArgumentHelper, loading a back-office
 * publisher identity into two signers and collecting source and target host IDs and their types,
 * an optional host UUID and a sync timestamp; any token that is not an option is taken as a file
 * name. Every failed check goes through usage, which prints the message and a synopsis to stderr
 * and exits with status 1, so main never continues past a failure. After parsing, the source
 * string decides which of the two signers signs the record.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.binary.SyncAcknowledgmentRecord;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Utility program for signing sync acknowledgments from the command line.
 */
public class SyncAcknowledgmentUtil {

  public static void main(String[] args) throws IOException, FlxException {
    Signer backOfficeSigner = null;
    Signer serverSigner = null;
    ArrayList<File> files = new ArrayList<File>();
    byte[] hostUUID = null;
    // Besides naming the source host, this value selects the signer: only the exact string
    // BACK_OFFICE uses the back-office signer, and any other value signs as a server.
    String source = "BACK_OFFICE";
    SharedConstants.HostIdType sourceIdType = SharedConstants.HostIdType.STRING;
    String target = null;
    // The target type starts from the SyncMessageRecord constant, while the source type starts as
    // STRING.
    SharedConstants.HostIdType targetIdType = SyncMessageRecord.BACK_OFFICE_ID_TYPE;
    SharedConstants.PropTimeUnits units = SharedConstants.PropTimeUnits.MICROSECONDS;
    Timestamp lastSyncTime = null;

    /*
     * Parse the command line.
     */
    ArgumentHelper ah = new ArgumentHelper(args);
    try {
      // Loops until getNextOption returns null; isOptionWithValue is followed by getNext to read
      // that option's value.
      while (ah.getNextOption() != null) {
        if (ah.isOption("-help")) {
          usage("Generates a sync acknowledgment.", true);
        }
        else if (ah.isOptionWithValue("-id")) {
          File idFile = new File(ah.getNext());
          if (!idFile.exists()) {
            usage("Identity file does not exist: " + idFile.getPath());
          }
          // The stream is closed by try-with-resources; any exception from parsing the identity or
          // building the signers is reported as a signer failure and ends the program.
          try (FileInputStream is = new FileInputStream(idFile)) {
            PublisherIdentityRecord id = new PublisherIdentityRecord();
            id.parseAll(is);
            if (id.getIdentityType() != PublisherIdentityRecord.IdentityType.BackOffice) {
              usage("Must supply back-office publisher identity.");
            }
            // Both signers come from the same identity so either source mode can be chosen
            // regardless of option order; the choice is made after parsing.
            backOfficeSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);
            serverSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.CLIENT_SERVER);
          } catch (Exception e) {
            usage("Can't create signer: " + e);
          }
        }
        else if (ah.isOptionWithValue("-source")) {
          source = ah.getNext();
        }
        else if (ah.isOptionWithValue("-sourceIdtype")) {
          try {
            sourceIdType = HostId.parseIdType(ah.getNext());
          } catch (Exception e) {
            usage(e.getLocalizedMessage());
          }
        }
        else if (ah.isOptionWithValue("-target")) {
          target = ah.getNext();
        }
        else if (ah.isOptionWithValue("-targetIdtype")) {
          try {
            targetIdType = HostId.parseIdType(ah.getNext());
          } catch (Exception e) {
            usage(e.getLocalizedMessage());
          }
        }
        else if (ah.isOptionWithValue("-uuid")) {
          hostUUID = StringUtil.fromUUID(ah.getNext());
        }
        else if (ah.isOptionWithValue("-units")) {
          // Set units for timestamp dates and the -synctime option.
          try {
            // Upper-casing lets lower-case names such as microseconds match the enum; valueOf
            // throws for any unknown name, which is reported here.
            units = SharedConstants.PropTimeUnits.valueOf(ah.getNext().toUpperCase());
          } catch (Exception e) {
            usage("Not a valid timstamp unit type.");
          }
        }
        else if (ah.isOptionWithValue("-synctime")) {
          // The Timestamp is built at once with the units set so far, so -units must come before
          // -synctime to affect it.
          lastSyncTime = new Timestamp(ah.getNext(), units);
        }
        else {
          // Unrecognized tokens starting with a dash are rejected; everything else falls through
          // and is kept as a file name.
          if (ah.getOption().startsWith("-")) {
            usage("Unknown option: " + ah.getOption());
          }
          /*
           * If we get here we know that this is a non-option argument
           * so it should be a filename.
           */
          files.add(new File(ah.getOption()));
        }
      }
    } catch (Throwable t) {
      // Catches anything thrown while parsing, naming the token that was current at the time.
      usage("Problem processing " + ah.getOption() + " command line option:\n    " + ExceptionUtil.toString(t));
    }

    /*
     * Check command line for required options and arguments.
     */
    if (serverSigner == null) {
      // serverSigner stands for both signers, since the -id branch sets them together or exits.
      usage("You must supply a valid publisher identity with the -id option.");
    }
    if (target == null) {
      usage("You must supply a target host ID with -target option.");
    }
    // Exactly one positional argument is accepted; zero or two or more files are rejected.
    if (files.size() != 1) {
      usage("Wrong number of files supplied.");
    }
    if (lastSyncTime == null) {
      // Without -synctime the acknowledgment carries time 0 in the selected units.
      lastSyncTime = new Timestamp(0L, units);
    }

    /*
     * Now that we have a valid command line we can create an
     * acknowledgment record with the specified time stamp
     * (or the default time stamp) and then write it as a
     * binary record to the specified file.
     */
    boolean backOffice = source.equals("BACK_OFFICE");
    SyncAcknowledgmentRecord ack = new SyncAcknowledgmentRecord(backOffice ? backOfficeSigner : serverSigner, lastSyncTime);
    if (!backOffice) {
      // Records signed by a non-back-office source are also marked with a SERVER signature source
      // and the server flag.
      ack.setSignatureSource(SharedConstants.PropSigSource.SERVER);
      ack.setServer(true);
    }
    ack.setSourceId(source);
    ack.setSourceIdType(sourceIdType);
    ack.setTargetId(target);
    ack.setTargetIdType(targetIdType);
    // The host UUID is only set when -uuid was given; otherwise the record keeps whatever its
    // constructor leaves.
    if (hostUUID != null) {
      ack.setHostUUID(hostUUID);
    }
    File binFile = files.get(0);
    // FileOutputStream creates the file or truncates an existing one before the record is written.
    ack.write(new FileOutputStream(binFile));
  }

  /**
   * Short form used for errors: prints the synopsis and a hint to use -help rather than the full
   * option list.
   */
  private static void usage(String message) {
    usage(message, false);
  }

  /**
   * Ends the process with status 1 in every case, including a deliberate -help request.
   */
  private static void usage(String message, boolean full) {
    System.err.println(message);
    System.err.println();
    System.err.println("Usage:");
    System.err.println();
    System.err.println("    syncackutil -help | -id id-file -target host-id");
    System.err.println("                    [-uuid host-uuid] [-units unit-type]");
    System.err.println("                    [-targetidtype id-type] [-source host-id]");
    System.err.println("                    [-sourceidtype id-type] [-synctime microsecs]");
    System.err.println("                    ack-file");

    if (full) {
      System.err.println();
      System.err.println("where:");
      System.err.println();
      System.err.println("    -help                  Prints this help information and exits.");
      System.err.println();

      System.err.println("    -id id-file            File containing back-office publisher identity.");
      System.err.println();

      System.err.println("    -uuid host-uuid        The host UUID.");
      System.err.println();

      System.err.println("    -source host-id        The source host ID. Defaults to BACK_OFFICE");
      System.err.println();

      System.err.println("    -sourceidtype id-type  The host ID type, defaults to string if");
      System.err.println("                           not specified. Supported ID types are:");
      System.err.println();
      System.err.println(HostId.getSupportedIdTypeNames("                               ", 80).toLowerCase());
      System.err.println();
      System.err.println("                           The type name specified can be shortened as");
      System.err.println("                           long as it remains unambiguous.");
      System.err.println();

      System.err.println("    -target host-id        The target host ID.");
      System.err.println();

      System.err.println("    -targetidtype id-type  The target host ID type, defaults to string if");
      System.err.println("                           not specified. Supported ID types are:");
      System.err.println();
      // The same supported-type list is printed for both the source and target ID type options.
      System.err.println(HostId.getSupportedIdTypeNames("                               ", 80).toLowerCase());
      System.err.println();
      System.err.println("                           The type name specified can be shortened as");
      System.err.println("                           long as it remains unambiguous.");
      System.err.println();

      System.err.println("    -units unit-type       The units for the -synctime option.  Must be");
      System.err.println("                           before that option.  Possible units are");
      System.err.println("                           microseconds, milliseconds, seconds and sequence.");
      System.err.println("                           If not specifed, defaults to microseconds.");
      System.err.println();

      System.err.println("    -synctime microsecs    The time-stamp to use in the message.  If not");
      System.err.println("                           specified then the system time (in microseconds");
      System.err.println("                           since midnight January 1, 1970 UTC) will be used.");
      System.err.println();

      System.err.println("    ack-file               Output binary acknowledgment file.");
      System.err.println();
      System.err.println("    Timestamp options can alternatively be specified as 'm/d/y' or");
      System.err.println("    'm/d/y h:m (AM|PM)'.  In some locales the date will be interpreted");
      System.err.println("    as d/m/y.  The month is specified as a number, not a month name.");
    }
    else {
      System.err.println("   Use -help option to get full option descriptions.");
    }
    // Because of this exit, none of the usage calls in main ever return, and no code after them
    // runs.
    System.exit(1);
  }
}
