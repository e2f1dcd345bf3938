/*
 * Converts an XML description into a binary message file and can re-sign it with a publisher
 * identity. Options are read first: -id loads a PublisherIdentityRecord, and each -param stores a
 * name/value pair on the XmlRecord before the XML is parsed. When an identity is present, a signer
 * is requested for each of the back-office, client-server and client types on its own. Any type
 * that cannot be created stays null with a warning, and all three are handed to updateSignatures.
 * Failures while parsing, signing or writing print a message and exit with status 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.XmlRecord;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * This class provides command line access to generating binary files from XML input.
 */
public class XmlToBinary 
{
	/**
	 * Options come first, then the positional checks, parsing, optional signing and writing, in
	 * that order.
	 */
	public static void main( String[] args )
	{
		// options and associated values
		PublisherIdentityRecord id = null;
		// These stay null unless -id is given and SignerFactory succeeds for that type.
		Signer backOfficeSigner = null;
		Signer clientServerSigner = null;
		Signer clientSigner = null;
		ArrayList<File> files = new ArrayList<>();
		
		// The record is created before the option loop so that -param values can be stored on it
		// as they are read.
		XmlRecord record = new XmlRecord();
		ArgumentHelper ah = new ArgumentHelper( args );
		while(ah.getNextOption() != null)
		{
			if (ah.isOption("-help"))
			{
				// Like every usage call, this exits with status 1.
				usage("Converts XML to binary message file.");
			}
			else if (ah.isOptionWithValue("-id"))
			{
				String idFilename = ah.getNext();
				if (!new File(idFilename).exists())
					usage("Identity file does not exist: " + idFilename);
				try {
					id = new PublisherIdentityRecord();
					id.parseAll(new FileInputStream(idFilename));
				}
				catch(Exception e)
				{
					// Any failure while reading the identity ends the run through usage.
					usage("Problem loading identity file: " + e);
				}
			}
			else if (ah.isOptionWithValues("-param", 2))
			{
				// Java evaluates arguments left to right, so the first getNext is the parameter
				// name and the second its value; for example, -param ver 2 sets ver to 2.
				record.setParameter(ah.getNext(), ah.getNext());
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
		
		// Exactly two positional names are needed: the XML input first, then the binary output.
		if (files.size() != 2)
			usage("Need one input and one output file.");
		
		File xmlFile = files.get(0);
		if (!xmlFile.exists())
			usage("XML input file does not exist: " + xmlFile.getPath());
		
		File binFile = files.get(1);			

		/*****************************************************************************************************
		 *                   DO  THE  WORK 
		 *****************************************************************************************************/
		
		try {
			// Parsing happens after all -param values are set.
			record.parseXML(new FileInputStream(xmlFile));
		} catch(Exception e) {
			System.err.println("Unable to parse XML file: " + e);
			System.exit(1);
		}
		
		// Without -id the record is written as parsed and its signatures are not updated.
		if (id != null)
		{
			try {
				// Each signer type is tried separately, so an identity that supports only some
				// types still gives those signers.
				backOfficeSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);
			}
			catch(Exception e)
			{
				System.err.println("Warning: no back-office signer available.");
			}

			try {
				clientServerSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.CLIENT_SERVER);
			}
			catch(Exception e)
			{
				System.err.println("Warning: no client-server signer available.");
			}

			try {
				clientSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.CLIENT);
			}
			catch(Exception e)
			{
				System.err.println("Warning: no client signer available.");
			}
			
			try {
				// Any of the three signers may be null here when its factory call failed.
				record.updateSignatures(backOfficeSigner, clientServerSigner, clientSigner, true);
			}
			catch(FlxException e)
			{
				System.err.println("Problem signing the binary message: " + e);
				System.exit(1);
			}
		}
				
		try {
			// Creates or truncates the output file; the stream is closed only after write returns.
			FileOutputStream os = new FileOutputStream(binFile);
			record.write(os);
			os.close();
		}
		catch(Exception e)
		{
			System.err.println("Unable to write binary file: " + e);
			System.exit(1);
		}
	}
	
	/**
	 * Always prints the full option description, then exits with status 1.
	 */
	private static void usage(final String message)
	{
		System.err.println(message);
		System.err.println();
		System.err.println("Usage:");
		System.err.println();
		System.err.println("    xmltobin -help | [-id id-file] [-param name value ...] ");
		System.err.println("             xml-file binary-file");
		System.err.println();
		System.err.println("where:");
		System.err.println();
		System.err.println("    -help              Prints this help information and exits.");
		System.err.println();
		System.err.println("    -id id-file        Optional file containing publisher identity");
		System.err.println("                       used to (re-)sign binary file.");
		System.err.println("                       The acceptable identity types depends on the types");
		System.err.println("                       of signatures present in the binary file.");
		System.err.println();
		System.err.println("    -param name value  Optional subtitution parameter. References to these");
		System.err.println("                       parameters in the XML file are of the form ${name}.");
		System.err.println("                       If there is a reference to a parameter that doesn't");
		System.err.println("                       have a value defined with this option it will be left");
		System.err.println("                       as is in the resulting binary.  Only the values of");
		System.err.println("                       \"value\" attributes of <property> elements are checked");
		System.err.println("                       for parameter references.");
		System.err.println("                       This attribute may be specified multiple times.");
		System.err.println();
		System.err.println("    xml-file           The XML input file.");
		System.err.println();
		System.err.println("    binary-file        The binary ouput file.");

		System.exit( 1 );
	}
}
