/*
 * Builds a signed binary capability response from a text license file and command-line options,
 * then writes it to an output file. main reads the arguments once through ArgumentHelper and
 * collects settings in local variables. Any of -server, -serverIdType, -serverName, -primaryURI,
 * -backupURI, -renewInterval, -borrowInterval, -granularity or -feature marks the response as
 * served. After validation, main picks a signer, configures a CapabilityResponseRecord and parses
 * the license into features, which are added as-is or wrapped as served features. Every validation
 * failure goes through usage, which prints help and exits with status 1, so no later step runs
 * after it.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ArgumentHelper;
import com.tellenix.lm.binary.CapabilityResponseRecord;
import com.tellenix.lm.binary.DateUtil;
import com.tellenix.lm.binary.Dictionary;
import com.tellenix.lm.binary.Feature;
import com.tellenix.lm.binary.FeatureInfo;
import com.tellenix.lm.binary.FlexLicenseRecord;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.ServedFeature;
import com.tellenix.lm.binary.StatusList;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Command-line entry point only; it has no instance state, and every helper is static.
 */
public class CapabilityResponseUtil {

	/**
	 * Holds one -feature override: the name, version and count kept in a FeatureInfo, plus a
	 * maxCount that FeatureInfo does not hold.
	 */
	private static class FeatureInfoOverride {
		private FeatureInfo finfo;
		private long maxCount;

		/**
		 * A maxCount of 0 means the option gave no fourth numeric argument.
		 */
		public FeatureInfoOverride(String name, String version, long count, long maxCount) {
			this.finfo = new FeatureInfo(name, version, count);
			this.maxCount = maxCount;
		}

		public FeatureInfo getFeatureInfo() {
			return finfo;
		}

		public long getMaxCount() {
			return maxCount;
		}
	}

	/**
	 * Runs in four stages: parse options, check that they agree, configure the response record,
	 * then parse the license and write the record. Most settings are applied only after parsing,
	 * so the order of options does not matter, except for -timestamp and -offset, which change
	 * timeStamp in place.
	 */
	public static void main(String[] args) throws Exception {
		Signer boSigner = null;
		Signer csSigner = null;
		String publisherName = null;

		// Non-option arguments, in order; exactly two are required: the input license text and
		// then the output binary.
		List<File> files = new ArrayList<>();
		List<String> hosts = new ArrayList<>();
		SharedConstants.HostIdType idType = SharedConstants.HostIdType.STRING;
		byte[] hostUUID = null;
		// Default response lifetime of one day in seconds (24*60*60 = 86400); -lifetime replaces
		// it.
		int responseLifetime = 24 * 60 * 60;
		Dictionary dict = new Dictionary();
		StatusList statusList = new StatusList();
		long timeStamp = 0;
		SharedConstants.MachineType machType = SharedConstants.MachineType.UNKNOWN;
		Dictionary vmInfo = new Dictionary();
		boolean buffer = false;
		boolean clone = false;
		String serverId = null;
		String bkupServerId = null;
		SharedConstants.HostIdType serverIdType = SharedConstants.HostIdType.STRING;
		SharedConstants.HostIdType bkupServerIdType = SharedConstants.HostIdType.STRING;
		String backOfficeServerId = null;
		boolean served = false;

		String serverName = null;
		String primaryURI = null;
		String backupURI = null;
		int renewInterval = 0;
		int borrowInterval = 0;
		boolean legacyVersion = false;
		SharedConstants.ExpirationUnits granularity = SharedConstants.ExpirationUnits.DAY;
		// Filled by -feature; when it stays empty, every served feature passes through unfiltered.
		ArrayList<FeatureInfoOverride> featureList = new ArrayList<>();

		boolean unsignedFeatures = false;
		boolean confirmNeeded = false;
		String correlationId = null;
		boolean addServerInstance = false;
		int serverInstance = 1;
		boolean resetBinding = false;
		boolean preview = false;
		int lastUpdateTimeMilli = 0;
		String enterpriseId = null;

		ArgumentHelper ah = new ArgumentHelper(args);

		try {
			// Each loop pass consumes one option and its values; the isOptionWithValue and
			// isOptionWithValues checks also test that enough arguments follow.
			while ( ah.getNextOption() != null) {
				if (ah.isOption("-help")) {
					usage("Generates a capability response message.", true);
				} else if ( ah.isOptionWithValue("-id") ) {
					// The identity file is read fully and closed before the signers are built from
					// it.
					String idFilename = ah.getNext();
					if ( ! new File(idFilename).exists() ) {
						usage("Identity file does not exist: " + idFilename);
					}
					PublisherIdentityRecord id = new PublisherIdentityRecord();
					FileInputStream is = new FileInputStream(idFilename);
					id.parseAll(is);
					is.close();
					// Only a back-office identity is accepted, and both signers below come from
					// this one identity.
					if ( id.getIdentityType() != PublisherIdentityRecord.IdentityType.BackOffice ) {
						usage("Must supply back-office publisher identity.");
					}
					// Both signers are kept because a served response is signed with the
					// client-server signer, while its features are still signed with the
					// back-office one.
					boSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);
					csSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.CLIENT_SERVER);
					publisherName = id.getPublisherName();
				} else if (ah.isOptionWithValue("-enterpriseId"))
					enterpriseId = ah.getNext();
				else if ( ah.isOptionWithValue("-host") ||
						ah.isOptionWithValue("-device") )
					hosts.add(ah.getNext());
				else if ( ah.isOptionWithValue("-idtype") ) {
					try {
						idType = HostId.parseIdType(ah.getNext());
					} catch (Exception e) {
						usage(e.getLocalizedMessage());
					}
				} else if ( ah.isOptionWithValue("-uuid") ) {
					hostUUID = StringUtil.fromUUID(ah.getNext());
				} else if ( ah.isOptionWithValue("-lifetime") ) {
					// StringUtil.fromDuration turns the argument into seconds; the second argument
					// labels the value for its error message.
					responseLifetime = StringUtil.fromDuration(ah.getNext(), "lifetime");
				} else if ( ah.isOptionWithValue("-timestamp") ) {
					timeStamp = Timestamp.parse(ah.getNext());
				} else if ( ah.isOptionWithValue("-timestamp-milliseconds") ) {
					lastUpdateTimeMilli = Integer.parseInt(ah.getNext());
					// Milliseconds must lie in 0..999 inclusive; for example, 1000 is rejected
					// because it would be a whole extra second.
					if (lastUpdateTimeMilli < 0 || lastUpdateTimeMilli > 999) {
						usage("Millisecond value is not correct.");

					}

				} else if ( ah.isOptionWithValue("-offset") ) {
					// A zero timeStamp means no -timestamp was given yet, so the offset is applied
					// to the current time in seconds. For example, "-offset -3600" alone gives one
					// hour ago. A later -timestamp still overwrites the sum, so -offset should
					// follow -timestamp.
					if ( timeStamp == 0 ) timeStamp = System.currentTimeMillis() / 1000;
					timeStamp += Long.parseLong(ah.getNext());
				} else if ( ah.isOptionWithValues("-attr", 2) ) {
					// The two getNext calls run left to right, so the first value is the key and
					// the second the value.
					addAttribute(dict, ah.getNext(), ah.getNext());
				} else if ( ah.isOptionWithValues("-status", 2) ) {
					String status = ah.getNext();
					String detail = ah.getNext();
					// The code is tried first as a PropStatusCode constant name, such as the exact
					// enum spelling, and then as a raw integer. Anything that is neither ends in
					// usage.
					try {
						statusList.add(SharedConstants.PropStatusCode.valueOf(status), detail);
					} catch (Exception e) {
						try {
							statusList.add(Integer.parseInt(status), detail);
						} catch (NumberFormatException ex) {
							usage("Status code not a valid enum or integer: " + status);
						}
					}
				} else if ( ah.isOptionWithValue("-machine") ) {
					try {
						// Machine types are matched case-insensitively by upper-casing the input
						// before the enum lookup.
						machType = SharedConstants.MachineType.valueOf(ah.getNext().toUpperCase());
					} catch (Exception e) {
						usage("Not a valid machine type.");
					}
				} else if ( ah.isOptionWithValue("-vmname") ) {
					// -vmname is a shortcut for "-vmattr VirtualMachineName name", so a later
					// -vmattr with that key replaces it.
					addAttribute(vmInfo, "VirtualMachineName", ah.getNext());
				} else if ( ah.isOptionWithValues("-vmattr", 2) ) {
					addAttribute(vmInfo, ah.getNext(), ah.getNext());
				} else if ( ah.isOption("-buffer") )
					buffer = true;
				else if ( ah.isOption("-clone") )
					clone = true;
				else if (ah.isOptionWithValue("-server")) {
					// Only -server supplies serverId; the other server options set served but
					// leave serverId null, which the check after the loop rejects.
					serverId = ah.getNext();
					served = true;
				} else if(ah.isOptionWithValue("-backOfficeServer")) {
					// -backOfficeServer is used only when the response ends up not served.
					backOfficeServerId = ah.getNext();
				} else if (ah.isOptionWithValue("-backupServer")) {
					// -backupServer does not set served by itself, so without -server it has no
					// effect.
					bkupServerId = ah.getNext();
				} else if ( ah.isOptionWithValue("-serverIdType") ) {
					try {
						serverIdType = HostId.parseIdType(ah.getNext());
					} catch (Exception e) {
						usage(e.getLocalizedMessage());
					}
					served = true;
				} else if ( ah.isOptionWithValue("-backupServerIdType") ) {
					try {
						bkupServerIdType = HostId.parseIdType(ah.getNext());
					} catch (Exception e) {
						usage(e.getLocalizedMessage());
					}
				} else if ( ah.isOptionWithValue("-serverName") ) {
					serverName = ah.getNext();
					served = true;
				} else if ( ah.isOptionWithValue("-primaryURI") ) {
					primaryURI = ah.getNext();
					served = true;
				} else if ( ah.isOptionWithValue("-backupURI") ) {
					backupURI = ah.getNext();
					served = true;
				} else if ( ah.isOptionWithValue("-renewInterval") ) {
					renewInterval = Integer.parseInt(ah.getNext());
					served = true;
				} else if ( ah.isOptionWithValue("-borrowInterval") ) {
					borrowInterval = Integer.parseInt(ah.getNext());
					served = true;
				} else if ( ah.isOptionWithValue("-granularity") ) {
					try {
						// Granularity is matched case-insensitively against ExpirationUnits and
						// scales -borrowInterval later.
						granularity = SharedConstants.ExpirationUnits.valueOf(ah.getNext().toUpperCase());
					} catch (Exception e) {
						usage("Not a valid granularity.");
					}
					served = true;
				} else if ( ah.isOptionWithValues("-feature", 2) ) {
					// Feature names are trimmed before the empty check, so a name of spaces only
					// is rejected.
					String name = ah.getNext().trim();
					if ( name.length() == 0 ) {
						usage("Non-empty feature name required for -feature option.");
					}
					String version = ah.getNext();
					long count = 1;
					// count and maxCount are optional and are consumed only when the next argument
					// is all digits. For example, "-feature f1 1.0 5 lic.txt out.bin" gives count
					// 5 and maxCount 0, and lic.txt is left as a file argument.
					if ( ah.haveNextMatching("\\d+") ) {
						count = Long.parseLong(ah.getNext());
					}
					long maxCount = 0;
					if ( ah.haveNextMatching("\\d+") ) {
						maxCount = Long.parseLong(ah.getNext());
					}
					// Duplicate name and version pairs are not merged; each override is checked
					// separately when features are filtered.
					featureList.add(new FeatureInfoOverride(name, version, count, maxCount));
					served = true;
				} else if ( ah.isOption("-legacyFeatureVersioning") ) {
					legacyVersion = true;
				} else if ( ah.isOption("-unsignedFeatures") ) {
					unsignedFeatures = true;
				} else if ( ah.isOption("-confirmNeeded") ) {
					confirmNeeded = true;
				} else if ( ah.isOptionWithValue("-correlation") ) {
					correlationId = ah.getNext();
				} else if ( ah.isOptionWithValue("-serverInstance") ) {
					addServerInstance = true;
					serverInstance = Integer.parseInt(ah.getNext());
				} else if ( ah.isOption("-resetBinding")) {
					resetBinding = true;
				} else if ( ah.isOption("-preview")) {
					preview = true;
				} else if ( ah.getOption().startsWith("-") )
					usage("Unknown option: " + ah.getOption());
				else
					files.add(new File(ah.getOption()));
			}
		} catch (Throwable t) {
			// Any exception from option parsing, such as a NumberFormatException from
			// Integer.parseInt, is reported with the option being processed.
			usage("Problem processing " + ah.getOption() + " command line option:\n    " + ExceptionUtil.toString(t));
		}

		// One host ID is the normal case, and two are allowed for a redundant server pair.
		if ( (hosts.size() < 1) || (hosts.size() > 2) ) {
			usage("You must supply one or two host IDs.");
		}

		// Served mode can be set by options other than -server, so this check catches, for
		// example, -serverName given without a server ID.
		if ( served && serverId == null ) {
			usage("You must supply a server ID for a served response with -server option.");
		}

		// Served responses need signed features, so -unsignedFeatures is refused whenever any
		// served option is present.
		if (served && unsignedFeatures ) {
			usage("Served licenses must have signed features.");
		}

		// Both signers come from -id together, so this is effectively a check that -id was given.
		if ( (boSigner == null) || (csSigner == null) ) {
			usage("Unable to sign response file; use -id option to supply publisher identity.");
		}

		Signer signer;
		if (served)
			signer = csSigner;
		else
			signer = boSigner;

		// Exactly two files are required. Only the input must exist; the output is created or
		// overwritten at the end.
		if ( files.size() != 2 ) {
			usage("Wrong number of files supplied.");
		}
		File licFile = files.get(0);
		if ( ! licFile.exists()) {
			usage("Input file does not exist: " + licFile.getPath());
		}
		File binFile = files.get(1);

		// Lifetime, timestamp, milliseconds and the buffer flag are fixed here at construction;
		// everything else is set through setters below.
		CapabilityResponseRecord resp = new CapabilityResponseRecord(signer, responseLifetime, timeStamp, lastUpdateTimeMilli, buffer);

		if (served) {
			// A buffer response keeps buffer mode and does not get the served flag, although it
			// still takes all the server settings below.
			if ( ! buffer ) resp.setServed(true);
			resp.setSourceId(serverId);
			resp.setSourceIdType(serverIdType);
			if (bkupServerId != null) {
				resp.setBkupSourceId(bkupServerId);
				resp.setBkupSourceIdType(bkupServerIdType);
			}
			// The envelope is marked as server-signed while features get the back-office signer,
			// matching the signer choice made earlier.
			resp.setSignatureSource(SharedConstants.PropSigSource.SERVER);
			resp.setFeatureSigner(boSigner, SharedConstants.PropSigSource.BACK_OFFICE);
			// A zero renew interval is the unset default and leaves the record's own value in
			// place.
			if (renewInterval != 0)
				resp.setRenewInterval(renewInterval);
			if (serverName != null)
				resp.setServerName(serverName);
			// A backup URI is applied only together with a primary URI; on its own it is dropped.
			if (primaryURI != null) {
				resp.setServerPrimaryURI(primaryURI);
				if (backupURI != null)
					resp.setServerBackupURI(backupURI);
			}
		} else if (backOfficeServerId != null) {
			// A non-served response gets a source ID only when -backOfficeServer was given.
			resp.setSourceId(backOfficeServerId);
		}

		if (enterpriseId != null)
			resp.setEnterpriseId(enterpriseId);

		if ( clone ) resp.setCloneSuspect(true);
		if ( unsignedFeatures ) resp.setSignedFeatures(false);
		if ( confirmNeeded ) resp.setConfirmationRequestNeeded(true);
		if ( addServerInstance )
			resp.setServerInstance(serverInstance);
		// The host list keeps the command-line order, with the first -host or -device first.
		resp.setTargetIds(hosts.toArray(new String[hosts.size()]));
		resp.setTargetIdType(idType);
		if ( resetBinding )
			resp.resetBinding();
		resp.setMachineType(machType);
		if ( hostUUID != null ) resp.setHostUUID(hostUUID);
		if ( correlationId != null ) resp.setCorrelationId(correlationId);

		// The VM info, vendor dictionary and status list are attached only when at least one entry
		// was added.
		if ( vmInfo.size() > 0 ) resp.setVmInfo(vmInfo);
		if ( dict.size() > 0 ) resp.setVendorDictionary(dict);
		if ( statusList.size() > 0 ) resp.setStatusList(statusList);
		// Preview also turns off per-feature signing. This runs after the served and unsigned
		// check, so that check does not see it.
		if ( preview ) {
			resp.setPreviewResponse(true);
			resp.setSignedFeatures(false);
		}

		// Parse features
		FlexLicenseRecord lr = new FlexLicenseRecord(null, publisherName);
		// Both permissions are set on the record before parseLicense, so they take effect while
		// the license text is read.
		lr.setMeteredFeaturesAllowed(true);
		lr.setOverdraftAllowed(true);

		if (legacyVersion)
			lr.setLegacyVersionFormat(legacyVersion);

		// An exception thrown while reading or parsing the license is fatal and exits with status
		// 1, without printing usage.
		try (FileInputStream is = new FileInputStream(licFile)) {
			lr.parseLicense(is);
		} catch (Exception e) {
			// Some exceptions have a null or empty message, so toString is used to show at least
			// the exception type.
			String reason = e.getMessage();

			if ((reason == null) || (reason.length() == 0))
				reason = e.toString();
			System.err.println("Problem parsing license file:\n    " + reason);
			System.exit(1);
		}

		// Collected parse errors are printed but do not stop the run, so the output is still
		// written with whatever features did parse.
		List<String> parseErrors = lr.getParseErrors();
		if ( ! parseErrors.isEmpty() ) {
			System.err.println("Errors parsing license file:");
			for (String parseError : parseErrors) {
				System.err.print("    ");
				System.err.println(parseError);
			}
		}

		List<String> parseWarnings = lr.getParseWarnings();
		if ( ! parseWarnings.isEmpty() ) {
			System.err.println("Warnings parsing license file:");
			for (String parseWarning : parseWarnings) {
				System.err.print("    ");
				System.err.println(parseWarning);
			}
		}

		// A null feature array skips all feature handling and still writes a response with no
		// features.
		Feature[] features = lr.getFeatures();
		if ( features != null ) {
			String expirationDate = null;
			// The borrow expiry starts from the current time in seconds, not from the -timestamp
			// value.
			long expires = System.currentTimeMillis() / 1000;
			// borrowInterval is scaled to seconds by granularity. For example, 3 with HOUR adds
			// 3*60*60 = 10800 seconds. A zero interval leaves expirationDate null, which stands
			// for a permanent borrow.
			if ( borrowInterval != 0 ) {
				switch (granularity) {
				case DAY:
					expires += borrowInterval * 24 * 60 * 60;
					break;
				case HOUR:
					expires += borrowInterval * 60 * 60;
					break;
				case MINUTE:
					expires += borrowInterval * 60;
					break;
				case SECOND:
					expires += borrowInterval;
					break;
				default:
					break;
				}
				// The date is computed once and shared by all served features.
				expirationDate = DateUtil.makeFlexDate(new Date(expires * 1000), false);
			}
			for (Feature feature : features) {
				if (served) {
					// Each license feature is wrapped again for every pass, so served settings
					// never change the parsed Feature itself.
					ServedFeature sf = new ServedFeature(feature);
					if ( borrowInterval != 0 ) {
						sf.setExpirationDate(expirationDate);
						// The date string holds day precision; for hour, minute or second
						// granularity an exact Timestamp is also set.
						if ( granularity != SharedConstants.ExpirationUnits.DAY ) {
							Timestamp expiration = new Timestamp(expires);
							sf.setExpiration(expiration);
						}
					}
					// The primary server host ID is always set, and the backup is added as a
					// second ID only when given.
					sf.setServerHostId(HostId.newInstance(serverIdType, serverId));
					if (bkupServerId != null)
						sf.addServerHostId(HostId.newInstance(bkupServerIdType, bkupServerId));
					// With no -feature options every served feature is added unchanged; otherwise
					// only matching features are added.
					if ( featureList.isEmpty() ) {
						resp.addServedFeature(sf);
					} else {
						// Filter and adjust via specified -feature options.
						for (FeatureInfoOverride fioverride : featureList) {
							FeatureInfo fi = fioverride.getFeatureInfo();
							// A match needs an equal name and compareVersions returning 0, so
							// versions are compared by the Feature version rules and not as plain
							// strings. The override replaces the count from the license file.
							if ( fi.getName().equals(feature.getName()) && Feature.compareVersions(fi.getVersion(), feature.getVersion()) == 0 ) {
								sf.setCount(fi.getLongCount());
								sf.setMaxCount(fioverride.getMaxCount());
								resp.addServedFeature(sf);
							}
						}
					}
				} else {
					// Non-served responses carry the parsed features unchanged; -feature overrides
					// and borrow settings are ignored.
					resp.addFeature(feature);
				}
			}
		}

		// The output is written only after all checks and parsing have passed, so a usage failure
		// never leaves a partial file.
		FileOutputStream os = new FileOutputStream(binFile);
		resp.write(os);
		os.close();
	}

	/**
	 * Stores the value as an integer when it parses as one and as a string otherwise. For example,
	 * "42" becomes an int entry, while "4x" or "3.5" become string entries.
	 */
	private static void addAttribute(Dictionary dict, String key, String value) {
		try {
			dict.setIntValue(key, Integer.parseInt(value));
		} catch (NumberFormatException e) {
			dict.setStringValue(key, value);
		}
	}

	/**
	 * Short form that prints the brief usage summary and then exits.
	 */
	private static void usage(String message) {
		usage(message, false);
	}

	/**
	 * Prints the message, the option summary and optionally the full descriptions, then exits with
	 * status 1. It never returns, so callers need no code after a call.
	 */
	private static void usage(String message, boolean full) {
		System.err.println(message);
		System.err.println();
		System.err.println("Usage:");
		System.err.println();
		System.err.println("    capresponseutil -help | -id id-file -host host-id [-idtype id-type]");
		System.err.println("                    [-uuid host-uuid] [-lifetime seconds] [-attr key value]");
		System.err.println("                    [-status code detail] [-machine machine-type]");
		System.err.println("                    [-vmname name] [-vmattr key value] [-buffer] [-clone]");
		System.err.println("                    [-server server-id] [-serverIdType type] [-serverName name]");
		System.err.println("                    [-backupServer server-id] [-backupServerIdType type]");
		System.err.println("                    [-primaryURI uri] [-backupURI uri] [-resetBinding]");
		System.err.println("                    [-serverInstance instance-number] [-renewInterval seconds]");
		System.err.println("                    [-borrowInterval units] [-granularity gran] ");
		System.err.println("                    [-confirmNeeded] [-feature name version [count] [maxCount]]");
		System.err.println("                    [-legacyFeatureVersioning] [-unsignedFeatures]");
		System.err.println("                    [-timestamp seconds] [-timestamp-milliseconds milliseconds]");
		System.err.println("                    [-correlation correlation-id] [-preview] ");
		System.err.println("                    [-enterpriseId enterprise-id] ");
		System.err.println("                    text-license-file binary-file");
		System.err.println();
		if (full) {
			System.err.println("where:");
			System.err.println();
			System.err.println("    -help               Prints this help information and exits.");
			System.err.println();
			System.err.println("    -id id-file         File containing back-office publisher identity.");
			System.err.println("                        Required to sign output binary file.");
			System.err.println();
			System.err.println("    -host host-id       The host (or transaction) ID.  This option");
			System.err.println("                        may be specified twice for a redundant server.");
			System.err.println();
			System.err.println("    -idtype id-type     The host ID type, defaults to string if not specified.");
			System.err.println("                        Supported ID types are:");
			System.err.println();
			// The supported ID type names come from HostId at run time, indented and wrapped to 80
			// columns, then lower-cased for display.
			System.err.println(HostId.getSupportedIdTypeNames("                            ", 80).toLowerCase());
			System.err.println();
			System.err.println("                        The type name specified can be shortened as");
			System.err.println("                        long as it remains unambiguous.");
			System.err.println();
			System.err.println("    -uuid host-uuid     The host UUID.");
			System.err.println();
			System.err.println("    -timestamp seconds  The time-stamp to use in the message.  If not");
			System.err.println("                        specified then the system time (in seconds since");
			System.err.println("                        midnight January 1, 1970 UTC) will be used.");
			System.err.println();
			System.err.println("    -timestamp-milliseconds milliseconds");
			System.err.println("                        Additional milliseconds to use in the message");
			System.err.println("                        along with the time-stamp. The value should be");
			System.err.println("                        between( and including ) 0 and 999.");
			System.err.println();
			System.err.println("    -lifetime seconds   Lifetime of response in seconds.  Defaults to 1 day.");
			System.err.println();
			System.err.println("    -attr key value     A key value pair to add to the vendor dictionary.");
			System.err.println("                        This option may be specified multiple times.");
			System.err.println();
			System.err.println("    -status code detail A status code/detail pair to add to the status list.");
			System.err.println("                        This option may be specified multiple times.");
			System.err.println();
			System.err.println("    -machine mach-type  The machine type: unknown, physical or virtual.");
			System.err.println("                        Defaults to unknown if not specified.");
			System.err.println();
			System.err.println("    -vmname name        The VM name; only relevant if machine type is");
			System.err.println("                        virtual.");
			System.err.println();
			System.err.println("    -buffer             Create a served buffer response instead of a normal");
			System.err.println("                        capability response intended for trusted storage.");
			System.err.println();
			System.err.println("    -clone              Mark response as a clone suspect");
			System.err.println();
			System.err.println("    -vmattr key value   A key value pair to add to the VM info dictionary.");
			System.err.println("                        This option may be specified multiple times.");
			System.err.println();
			System.err.println("    -server server-id   The server host ID.  If not specified the generated");
			System.err.println("                        response will be back-office style.");
			System.err.println();
			System.err.println("    -backOfficeServer server-id");
			System.err.println("                        The back-office server host ID.  If specified the");
			System.err.println("                        generated response will be back-office style with the");
			System.err.println("                        specified string server host ID instead of the default");
			System.err.println("                        value of 'BACK_OFFICE'.");
			System.err.println();
			System.err.println("    -serveridtype id-type");
			System.err.println("                        The server host ID type, defaults to string if not");
			System.err.println("                        specified.  This option requires the -server option.");
			System.err.println();
			System.err.println("    -serverName name    The optional server name to use in the response.");
			System.err.println("                        This option requires the -server option.");
			System.err.println();
			System.err.println("    -backupServer server-id");
			System.err.println("                        The optional backup server host ID. This option will");
			System.err.println("                        be ignored unless the -server option is also specified.");
			System.err.println();
			System.err.println("    -backupServerIdType id-type");
			System.err.println("                        The optional backup server host ID type, defaults to");
			System.err.println("                        string if not specified.");
			System.err.println("                        This option requires the -backupServer option.");
			System.err.println();
			System.err.println("    -primaryURI uri     The optional primary server URI to use in the response.");
			System.err.println("                        This option implies the -server option.");
			System.err.println();
			System.err.println("    -backupURI uri      The optional backup server URI to use in the response.");
			System.err.println("                        This option requires the -server option.");
			System.err.println();
			System.err.println("    -resetBinding       Set reset binding flag in the response.");
			System.err.println();
			System.err.println("    -serverInstance instance-number");
			System.err.println("                        The target license server instance numeric value echoed");
			System.err.println("                        from the client capability request specification.");
			System.err.println();
			System.err.println("    -renewInterval seconds");
			System.err.println("                        The optional renew interval value in seconds.");
			System.err.println("                        This option requires the -server option.");
			System.err.println();
			System.err.println("    -borrowInterval units");
			System.err.println("                        The borrow interval to use for the served features.");
			System.err.println("                        Defaults to zero (permanent borrow)  The units are.");
			System.err.println("                        determined by the -granularity option (default is days).");
			System.err.println("                        This option requires the -server option.");
			System.err.println();
			System.err.println("    -granularity gran   The borrow interval granularity: day, hour, minute.");
			System.err.println("                        or second.  Default is day.");
			System.err.println();
			System.err.println("    -confirmNeeded      Set confirmation request needed flag.");
			System.err.println();
			System.err.println("    -feature name version [count] [maxCount]");
			System.err.println("                        The count override and maxCount for a served feature.");
			System.err.println("                        This option may be specified multiple times.");
			System.err.println("                        An optional feature count may be given and defaults");
			System.err.println("                        to 1 if omitted. Served features that are not named by");
			System.err.println("                        this option, will not be included in the response");
			System.err.println("                        This option requires the -server option.");
			System.err.println();
			System.err.println("    -legacyFeatureVersioning");
			System.err.println("                        Interpret feature versions as legacy format,");
			System.err.println("                        converting them to TelleNix Embedded format.");
			System.err.println();
			System.err.println("    -unsignedFeatures   Don't sign the individual features.  This is");
			System.err.println("                        only valid for responses intended for a client.");
			System.err.println();
			System.err.println("    -correlation correlation-id");
			System.err.println("                        The correlation ID to use for this response.");
			System.err.println();
			System.err.println("    -preview \t\t\tSet preview flag.");
			System.err.println();
			System.err.println("    -enterpriseId enterprise-id");
			System.err.println("                        The optional enterpriseId to use for this response.");
			System.err.println();
			System.err.println("    text-license-file   Text input file to convert to binary file.");
			System.err.println();
			System.err.println("    binary-file         Output binary response file.");
			System.err.println();
			System.err.println("    Timestamp options can alternatively be specified as 'm/d/y' or");
			System.err.println("    'm/d/y h:m (AM|PM)'.  In some locales the date will be interpreted");
			System.err.println("    as d/m/y.  The month is specified as a number, not a month name.");
		} else {
			System.err.println("   Use -help option to get full option descriptions.");
		}
		// The exit status is 1 even for -help, so scripts see every call to usage as a failure.
		System.exit(1);
	}
}
