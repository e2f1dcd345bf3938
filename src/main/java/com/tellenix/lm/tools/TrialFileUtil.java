/*
 * Builds a binary trial file from a text license file: the features parsed from the license go
 * into a trial record, together with the product id, trial id, load criterion, duration and
 * expiration taken from the command line. main reads all options in a single pass and then checks
 * the required values. It then parses the license with a FlexLicenseRecord that shares the signer
 * and publisher name taken from the identity file, and writes the record. Every failed check goes
 * through usage, which prints the synopsis and ends the process with status 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.Feature;
import com.tellenix.lm.binary.FlexLicenseRecord;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.binary.TrialRecord;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides command-line access to building trial files.
 */
public class TrialFileUtil 
{
	/**
	 * Each option sets a local variable, and a token without a leading dash is taken as a
	 * positional file name, so the order of options does not matter apart from which of -once and
	 * -always comes last.
	 */
	public static void main( String[] args )
    throws IOException, FlxException
	{
		// options and associated values
		Signer signer = null;
		// Set only by -id and passed to FlexLicenseRecord later, so it is null when no identity is
		// given.
		String publisherName = null;
		ArrayList<File> files = new ArrayList<File>();
		String productId = null;
		String expiration = "permanent";
		// Default duration in seconds: 86400 is 24 × 60 × 60, the one day stated in the help text.
		int duration = 86400;
		// Default trial id, which must stay inside the 1–65535 range checked after parsing.
		int trialId = 1;
		// The default matches -once; when both -once and -always are given, the later one wins.
		SharedConstants.PropPubCriterion criterion = SharedConstants.PropPubCriterion.LOCAL_ONCE;
		boolean legacyVersion = false;

		ArgumentHelper ah = new ArgumentHelper( args );
		while(ah.getNextOption() != null)
		{
			if (ah.isOption("-help"))
			{
				usage("Creates a binary trial message from a text license file.", true);
			}
			else if (ah.isOptionWithValue("-id"))
			{
				// getNext consumes the token after -id as the identity file path.
				String idFilename = ah.getNext();
				if (!new File(idFilename).exists())
					usage("Identity file does not exist: " + idFilename);
				
				FileInputStream is = new FileInputStream(idFilename);
				PublisherIdentityRecord id = new PublisherIdentityRecord();
				id.parseAll(is);
				is.close();

				// Only back-office identities are accepted, because the signer below is requested
				// with the BACK_OFFICE signature type.
				if (id.getIdentityType() != PublisherIdentityRecord.IdentityType.BackOffice)
					usage("Must supply back-office publisher identity.");
				
				publisherName = id.getPublisherName();				
				signer = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);				
			}
			else if (ah.isOptionWithValue("-product"))
			{
				productId = ah.getNext();
			}
			else if (ah.isOptionWithValue("-expiration"))
			{
				expiration = ah.getNext();				
			}					
			else if (ah.isOptionWithValue("-duration"))
			{
				// Converts the option text to seconds; the result is range-checked only after the
				// loop.
				duration = StringUtil.fromDuration(ah.getNext(), "duration");
			}
			else if (ah.isOptionWithValue("-trial"))
			{
				// A non-numeric value throws NumberFormatException out of main; numeric values are
				// range-checked later.
				trialId = Integer.parseInt(ah.getNext());
			}					
			else if (ah.isOption("-once"))
			{
				criterion = SharedConstants.PropPubCriterion.LOCAL_ONCE;
			}
			else if (ah.isOption("-always"))
			{
				criterion = SharedConstants.PropPubCriterion.LOCAL_ALWAYS;
			}
			else if (ah.isOption("-legacyFeatureVersioning"))
			{
				legacyVersion = true;
			}
			else if (ah.getOption().startsWith("-"))
			{
				usage("Unknown option: " + ah.getOption());
			}
			else
			{
				// Positional names are collected in order: the first is the license file and the
				// second is the output file.
				files.add(new File(ah.getOption()));
			}
		}

		if (productId == null)
			usage("Must specify product id.");

		// Rejects zero and negative durations, matching the help text.
		if (duration < 1)
			usage("Trial duration must be one or more seconds.");
		
		// 0xFFFF is 65535, so the id fits in 16 bits; for example, 70000 or 0 ends in usage.
		if (trialId < 1 || trialId > 0xFFFF)
			usage("Trial id must be between 1 and 65535.");

		// Exactly two positional names are needed; one or three ends in usage.
		if (files.size() != 2)
			usage("Wrong number of files supplied.");
		
		// Verify and prepare files
		//
		File licFile = files.get(0);
		if (!licFile.exists())
			usage("Input file does not exist: " + licFile.getPath());
		
		// The output file is not checked; FileOutputStream later creates it or truncates it.
		File binFile = files.get(1);

		/*****************************************************************************************************
		 *                   DO  THE  WORK 
		 *****************************************************************************************************/
		
		TrialRecord record = new TrialRecord(signer);
		// The trial fields are set from the option values, or from the defaults when an option was
		// not given.
		record.setProductID(productId);
		record.setPublisherTrialID(trialId);
		record.setPublisherDefinedCriterion(criterion);
		record.setPublisherDefinedDuration(duration);
		record.setTrialExpiration(expiration);
		
		FlexLicenseRecord lr = new FlexLicenseRecord(signer, publisherName);
		// The flag is passed to the license record only when -legacyFeatureVersioning was given.
		if (legacyVersion)
			lr.setLegacyVersionFormat(legacyVersion);

		try {
			// try-with-resources closes the input stream even when parseLicense throws.
			try (FileInputStream is = new FileInputStream(licFile)) {
				lr.parseLicense(is);
			}
		}
		catch(Exception e)
		{
			// make sure we print out something meaningful
			String reason = e.getMessage();
			// Falls back to toString when the exception has no message, so the output at least
			// names the exception class.
			if (reason == null || reason.length() == 0)
				reason = e.toString();
			System.err.println("Problem parsing license file:\n    " + reason);
			System.exit( 1 );
		}

		List<String> errors = lr.getParseErrors();
		// Errors are printed but do not stop the run; the features that were parsed are still
		// used.
		if (!errors.isEmpty())
		{
			System.err.println("Errors parsing license file:");
			for (String e : errors)
			{
				System.err.print("    ");
				System.err.println(e);
			}
		}

		List<String> warnings = lr.getParseWarnings();
		if (!warnings.isEmpty())
		{
			System.err.println("Warnings parsing license file:");
			for (String w : warnings)
			{
				System.err.print("    ");
				System.err.println(w);
			}
		}

		Feature[] features = lr.getFeatures();
		// Only a null array is treated as having no features.
		if (features == null)
			usage("Must have at least one feature in license file.");
		
		for (Feature f : features)
			record.addFeature(f);
					
		// The binary file is written here, whether or not a signer was supplied.
		record.write(new FileOutputStream(binFile));

		// Runs after the write, so without -id the output file is already on disk when usage
		// reports the missing identity and exits with status 1.
		if (signer == null)
			usage("Unable to sign output file; use -id option to supply publisher identity.");
	}
	
	/**
	 * Short form: prints the synopsis and a pointer to -help, then exits.
	 */
	private static void usage(final String message)
	{
		usage(message, false);
	}
	
	/**
	 * full adds the description of each option; both forms end with System.exit(1), so even -help
	 * exits with status 1.
	 */
	private static void usage(final String message, boolean full)
	{
		System.err.println(message);
		System.err.println();
		System.err.println("Usage:");
		System.err.println();
		System.err.println("    trialfileutil -help | -id id-file -product product-id [-expiration date]");
		System.err.println("                  [-duration seconds] [-trial trial-id] [-once | -always]");
		System.err.println("                  [-legacyFeatureVersioning] lic-file binary-file");
		System.err.println();
		
		if (full) {
			System.err.println("where:");
			System.err.println();
			
			System.err.println("    -help                Prints this help information and exits.");
			System.err.println();
			System.err.println("    -id id-file          File containing back-office publisher identity.");
			System.err.println("                         Required to sign output binary file.");
			System.err.println();
			System.err.println("    -product product-id  The product id for the trial (required).");
			System.err.println();
			System.err.println("    -expiration date     The expiration for the trial. The date");
			System.err.println("                         is in dd-mmm-yyyy format (e.g. 1-jan-2020)");
			System.err.println("                         or can be 'permanent' (the default).");
			System.err.println("                         The expiration is the last date a trial");
			System.err.println("                         can be started.");
			System.err.println();
			System.err.println("    -duration seconds    The duration in seconds for the trial (default 1 day).");
			System.err.println("                         This is the length of the trial, once it is started.");
			System.err.println("                         The value cannot be 0 or negative.");
			System.err.println();
			System.err.println("    -trial trial-id      The trial id for the trial. It must be in the range");
			System.err.println("                         1-65535.  The default is 1.");
			System.err.println();
			System.err.println("    -once                The trial can only be loaded once on a device.");
			System.err.println("                         This is the default unless -always specified.");
			System.err.println();
			System.err.println("    -always              The trial can always be loaded on a device.");
			System.err.println();
			System.err.println("    -legacyFeatureVersioning");
			System.err.println("                         Interpret feature versions as legacy format,");
			System.err.println("                         converting them to TelleNix Embedded format.");
			System.err.println();
			System.err.println("    lic-file             Text format license file to get features from.");
			System.err.println();
			System.err.println("    binary-file          Output binary trial file.");
		}
		else
		{
			System.err.println("    Use -help option to get full option descriptions.");
		}
		
		System.exit( 1 );
	}
}
