/*
 * Builds a signed short-code response from a license template and either a short-code request or
 * an explicit host ID, then prints it or writes it to one output file. main first collects the
 * command-line options into local variables, then checks them and fills in defaults, loads and
 * checks the template, and, when a request is given, takes the host ID, its type and the template
 * ID from the decoded request. The copy count, expiration and publisher data are applied to both
 * the template record and the response before the template's signature is copied into the response
 * and the response is encoded. Every error path goes through usage, which prints to standard error
 * and exits with status 1, so nothing after a failed check runs.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.DateUtil;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.LicenseTemplateRecord;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.ShortCode;
import com.tellenix.lm.binary.ShortCodeRequest;
import com.tellenix.lm.binary.ShortCodeResponse;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Command-Line Utility to generate short code responses
 *
 */
public class ShortCodeResponseUtil {

    public static void main(String[] args) throws Exception {
        Signer backOfficeSigner = null;
        ArrayList<File> files = new ArrayList<File>();
        File templateFile = null;
        String host = null;
        String request = null;
        // Used only with -host; a decoded request later replaces it with the request's own ID
        // type.
        SharedConstants.HostIdType idType = SharedConstants.HostIdType.STRING;
        int copies = 1;
        ShortCode.Base base = null;
        ShortCode.Base reqBase = null;
        String charSet = null;
        String reqCharSet = null;
        int checksumUnit = 0;
        // Integer.MAX_VALUE marks that -reqcheckunit was not given; after parsing it is replaced
        // by checksumUnit, so -checkunit 5 on its own makes both the request and the response use
        // 5.
        int reqChecksumUnit = Integer.MAX_VALUE;
        String expiration = null;
        byte[] publisherData = null;
        ArgumentHelper ah = new ArgumentHelper(args);
        try {
            // Options are handled in order and a later one overwrites an earlier one, so -request
            // and -requestfile, or -host and -device, write to the same variable and the last one
            // given wins.
            while (ah.getNextOption() != null) {
                if (ah.isOption("-help")) {
                    // -help prints the full option list and, like every usage call, ends the
                    // process with exit status 1.
                    usage("Generates a short code response.", true);
                } else if (ah.isOptionWithValue("-template")) {
                    templateFile = new File(ah.getNext());
                } else if (ah.isOptionWithValue("-id")) {
                    File idFile = new File(ah.getNext());
                    if (!idFile.exists()) {
                        usage("Identity file does not exist: " + idFile.getPath());
                    }
                    try {
                        // The identity is parsed and turned into a back-office signer as soon as
                        // the option is read, so a bad identity file fails during option
                        // processing.
                        try (FileInputStream is = new FileInputStream(idFile)) {
                            PublisherIdentityRecord id = new PublisherIdentityRecord();
                            id.parseAll(is);
                            backOfficeSigner = SignerFactory.getInstance(id,
                                    SignerFactory.SignatureType.BACK_OFFICE);
                        }
                    } catch (Exception e) {
                        // This exception reaches the Throwable handler around the option loop,
                        // which reports it through usage together with the option being processed.
                        throw new FlxException(e, "flxErr.signer.create");
                    }
                } else if (ah.isOptionWithValue("-request")) {
                    request = ah.getNext();
                } else if (ah.isOptionWithValue("-requestfile")) {
                    // The file contents come back trimmed, so a trailing newline in a saved
                    // request does not reach the request decoder.
                    request = readFile(ah.getNext());
                } else if (ah.isOptionWithValue("-host") || ah.isOptionWithValue("-device")) {
                    host = ah.getNext();
                } else if (ah.isOptionWithValue("-idtype")) {
                    try {
                        idType = HostId.parseIdType(ah.getNext());
                    } catch (Exception e) {
                        usage(e.getLocalizedMessage());
                    }
                } else if (ah.isOptionWithValue("-copies")) {
                    try {
                        copies = Integer.parseInt(ah.getNext());
                        // 0xFFFF is 65535, so the accepted range is 1 to 65535; a non-numeric
                        // value is caught below and gets the same message.
                        if (copies <= 0 || copies > 0xFFFF) {
                            usage("Must supply copies between 1 and 65535 with -copies option.");
                        }
                    } catch (Exception e) {
                        usage("Must supply copies between 1 and 65535 with -copies option.");
                    }
                } else if (ah.isOptionWithValue("-encoding")) {
                    try {
                        // The name is upper-cased before the enum lookup, so base34 and BASE34
                        // both resolve; an unknown name throws and its message is shown through
                        // usage.
                        base = ShortCode.Base.valueOf(ah.getNext().toUpperCase());
                    } catch (Exception e) {
                        usage(e.getLocalizedMessage());
                    }
                } else if (ah.isOptionWithValue("-charset")) {
                    charSet = ah.getNext();
                } else if (ah.isOptionWithValue("-checkunit")) {
                    // Not range-checked here; a non-numeric value throws and is reported by the
                    // Throwable handler after the loop.
                    checksumUnit = Integer.parseInt(ah.getNext());
                } else if (ah.isOptionWithValue("-reqencoding")) {
                    try {
                        reqBase = ShortCode.Base.valueOf(ah.getNext().toUpperCase());
                    } catch (Exception e) {
                        usage(e.getLocalizedMessage());
                    }
                } else if (ah.isOptionWithValue("-reqcharset")) {
                    reqCharSet = ah.getNext();
                } else if (ah.isOptionWithValue("-reqcheckunit")) {
                    reqChecksumUnit = Integer.parseInt(ah.getNext());
                } else if (ah.isOptionWithValue("-expiration")) {
                    // The date is normalized as soon as it is read, so a malformed value fails
                    // here and is reported by the Throwable handler below.
                    expiration = DateUtil.normalizeExpiration(ah.getNext(), true);
                } else if (ah.isOptionWithValue("-publisher")) {
                    publisherData = StringUtil.fromHexOrText(ah.getNext());
                } else if (ah.getOption().startsWith("-")) {
                    usage("Unknown option: " + ah.getOption());
                } else {
                    files.add(new File(ah.getOption()));
                }
            }
        } catch (Throwable t) {
            usage("Problem processing " + ah.getOption()
                    + " command line option:\n    "
                    + ExceptionUtil.toString(t));
        }
        // These required-argument checks run only after all options are read, so the order of
        // options on the command line does not affect them.
        if (backOfficeSigner == null) {
            usage("Must supply back-office publisher identity using the -id option.");
        }
        if (request == null && host == null) {
            usage("Must specify request or host ID using the -request, -requestfile or -host options.");
        }
        if (templateFile == null || !templateFile.exists()) {
            usage("You must supply a template file using the -template option.");
        }
        // Giving both an encoding and a character set is an error; giving neither falls back to
        // BASE34, and this default is applied before the request settings inherit from the
        // response settings.
        if (base != null && charSet != null) {
            usage("You must supply an encoding with only one of -base or -charset options.");
        }
        if (base == null && charSet == null) {
            base = ShortCode.Base.BASE34;
        }
        if (files.size() > 1) {
            usage("Wrong number of files supplied.");
        }
        // The request inherits the response encoding only when neither request option was given;
        // with no encoding options at all, both the request and the response end up as BASE34.
        if (reqCharSet == null && reqBase == null) {
            reqBase = base;
            reqCharSet = charSet;
        }
        if (reqChecksumUnit == Integer.MAX_VALUE) {
            reqChecksumUnit = checksumUnit;
        }
        // The single optional positional argument is the output file; without it the code is
        // printed to standard output.
        File outFile = files.size() == 1 ? files.get(0) : null;
        LicenseTemplateRecord ltr = new LicenseTemplateRecord(backOfficeSigner);
        try {
            try (FileInputStream is = new FileInputStream(templateFile)) {
                ltr.parseAll(is);
            }
        } catch (Exception e) {
            usage("Unable to parse template file: " + ExceptionUtil.toString(e));
        }
        // Only a record whose message type is LICENSE_TEMPLATE is accepted as a template.
        if (!ltr.isMessageType(SharedConstants.PropMessageType.LICENSE_TEMPLATE)) {
            usage("The file specified for -template is not a template file.");
        }
        // Signatures already on the template must verify against the supplied back-office identity
        // before the template is used.
        if (backOfficeSigner != null && !ltr.areSignaturesValid(backOfficeSigner)) {
            usage("Invalid signatures present on template.");
        }
        if (request != null) {
            ShortCodeRequest req = new ShortCodeRequest();
            try {
                // If both -reqcharset and -reqencoding were given, the character set is used and
                // the base is ignored.
                if (reqCharSet != null) {
                    req.parse(request, reqCharSet, reqChecksumUnit);
                } else {
                    req.parse(request, reqBase, reqChecksumUnit);
                }
            } catch (Exception e) {
                usage("Unable to parse request code: " + ExceptionUtil.toString(e));
            }
            // Values decoded from the request override any -host and -idtype options.
            host = req.getHostId();
            idType = req.getHostIdType();
            // The request must carry the same template ID as the template file loaded with
            // -template.
            if (ltr.getTemplateId() != req.getTemplateId()) {
                usage("The request template ID does not match the template file.");
            }
        }
        if (host != null) {
            ltr.setTargetId(host);
            // A tolerant host ID only produces a warning on standard output; the type is still
            // applied and the run continues.
            if (idType == SharedConstants.HostIdType.TOLERANT) {
                System.out.println("Warning: Tolerant hostids are not supported for use in short code transactions.");
            }
            ltr.setTargetIdType(idType);
        }
        // Each value set below goes onto both the template record and the response, so the record
        // that is signed and the response that is encoded carry the same values.
        ShortCodeResponse resp = new ShortCodeResponse();
        resp.setTemplateId(ltr.getTemplateId());
        // Copies are always set and default to 1; expiration and publisher data are set only when
        // given, otherwise the template's own values are left in place.
        ltr.setCopies(copies);
        resp.setCopies(copies);
        if (expiration != null) {
            ltr.setExpirationDate(expiration);
            resp.setExpirationDate(expiration);
        }
        if (publisherData != null) {
            ltr.setPublisherData(publisherData);
            resp.setPublisherData(publisherData);
        }
        try {
            // The signature is taken after every change made to the template record above, so any
            // new setter on the record must be placed before this call.
            resp.setSignature(ltr.getSignature());
        } catch (Exception e) {
            usage("Unable to generate signature: " + ExceptionUtil.toString(e));
        }
        String code = null;
        try {
            // The response uses the same precedence as the request: a character set, when given,
            // is used instead of the base.
            if (charSet != null) {
                code = resp.toString(charSet, checksumUnit);
            } else {
                code = resp.toString(base, checksumUnit);
            }
        } catch (Exception e) {
            usage("Unable to generate short code: " + ExceptionUtil.toString(e));
        }
        if (outFile != null) {
            try {
                // The code is written with the platform default encoding and without a trailing
                // newline, unlike the printed form.
                FileWriter fw = new FileWriter(outFile);
                fw.write(code);
                fw.close();
            } catch (Exception e) {
                usage("Unable to write response file: " + ExceptionUtil.toString(e));
            }
        } else {
            System.out.println(code);
        }
    }

    /**
     * Reads the whole file one character at a time using the platform default encoding and returns
     * it with leading and trailing whitespace removed; an unreadable file throws IOException,
     * which the option loop's handler reports.
     */
    private static String readFile(String fileName) throws IOException {
        FileReader rd = new FileReader(fileName);
        int c;
        StringBuilder sb = new StringBuilder();
        while ((c = rd.read()) >= 0) {
            sb.append((char) c);
        }
        rd.close();
        return sb.toString().trim();
    }

    private static void usage(String message) {
        usage(message, false);
    }

    /**
     * Prints the message, the short synopsis and either the full option descriptions or a hint to
     * use -help, then exits with status 1; it never returns, which lets callers treat each call as
     * the end of the run.
     */
    private static void usage(String message, boolean full) {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    scresponseutil -help | [ -request code | -requestfile req-file |");
        System.err.println("                             -host host-id [-idtype id-type] ] -id id-file");
        System.err.println("                   -template file [-expiration date] [-copies multiplier]");
        System.err.println("                   [-encoding base | -charset chars] [-checkunit chars]");
        System.err.println("                   [-reqencoding base | -reqcharset chars] [-reqcheckunit chars]");
        System.err.println("                   [-publisher data] [response-file]");
        System.err.println();
        if (full) {
            System.err.println("where:");
            System.err.println();
            System.err.println("    -help               Prints this help information and exits.");
            System.err.println();
            System.err.println("    -request code       Request code containing host id information.");
            System.err.println();
            System.err.println("    -requestfile req-file");
            System.err.println("                        File containing request code.");
            System.err.println();
            System.err.println("    -host host-id       The host ID. Can be used if no request available.");
            System.err.println();
            System.err.println("    -idtype id-type     The host ID type, defaults to string if not specified.");
            System.err.println("                        Supported ID types are:");
            System.err.println();
            // The list of supported ID types comes from HostId and is printed in lower case.
            System.err.println(HostId.getSupportedIdTypeNames("                            ", 80).toLowerCase());
            System.err.println();
            System.err.println("                        The type name specified can be shortened as");
            System.err.println("                        long as it remains unambiguous.");
            System.err.println();
            System.err.println("    -id id-file         File containing publisher back-office identity.");
            System.err.println("                        This will be used to generate signature for response.");
            System.err.println();
            System.err.println("    -template file      The template file to use.");
            System.err.println();
            System.err.println("    -encoding base      The encoding to use: base10, base16, base34");
            System.err.println("                        or base36.  Alternatively -charset may be");
            System.err.println("                        specified.  Defaults to base34 if -charset");
            System.err.println("                        is not specified either.");
            System.err.println();
            System.err.println("    -charset chars      The character set to use when encoding.");
            System.err.println("                        Alternatively -encoding may be specified.");
            System.err.println();
            System.err.println("    -checkunit chars    Number of characters per checksum group.  If not");
            System.err.println("                        specified, no checksum characters are added.");
            System.err.println();
            System.err.println("    -reqencoding base   The request encoding to use, if different than");
            System.err.println("                        the response encoding.  If not specified");
            System.err.println("                        defaults to the response encoding.");
            System.err.println();
            System.err.println("    -reqcharset chars   The request character set to use when encoding,");
            System.err.println("                        if different than the response character set.");
            System.err.println("                        If not specified defaults to the response set.");
            System.err.println();
            System.err.println("    -reqcheckunit chars The number of characters per checksum group in the");
            System.err.println("                        request if different than for the response.  If");
            System.err.println("                        not specified defaults to the response number.");
            System.err.println();
            System.err.println("    -expiration date    Expiration date; 'permanent' or 'day-month-year'.");
            System.err.println("                        where day and year are numeric and month is first");
            System.err.println("                        three letters of English month name (e.g. 15-feb-2020).");
            System.err.println("                        If no expiration date is specified, the expiration");
            System.err.println("                        date in the template will be used.");
            System.err.println();
            System.err.println("    -copies multiplier  The optional feature multiplier to use.");
            System.err.println("                        Defaults to one if not specified.");
            System.err.println();
            System.err.println("    -publisher data     The optional publisher data to use.  If the");
            System.err.println("                        value is of the form '0x<hex-digits>' then");
            System.err.println("                        it will be coverted to byte data, one byte");
            System.err.println("                        for each pair of hex digits.  Otherwise it");
            System.err.println("                        the bytes will be taken from the string value");
            System.err.println("                        using the default encoding.");
            System.err.println();
            System.err.println("    response-file       Output response code file.  If no output file is");
            System.err.println("                        specified the response code will be printed.");
        } else {
            System.err.println("   Use -help option to get full option descriptions.");
        }
        System.exit(1);
    }
}
