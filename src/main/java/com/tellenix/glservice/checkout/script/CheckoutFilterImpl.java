package com.tellenix.glservice.checkout.script;

import com.tellenix.glservice.MatchMode;
import com.tellenix.glservice.checkout.CheckoutGlsFeature;
import com.tellenix.glservice.checkout.CheckoutRecord;
import com.tellenix.glservice.checkout.CheckoutResult;
import com.tellenix.glservice.checkout.CheckoutScriptCompiler;
import com.tellenix.glservice.interfaces.checkout.CheckoutFilter;
import com.tellenix.glservice.interfaces.configuration.ServerConfiguration;
import com.tellenix.glservice.interfaces.conversions.FeatureConversionBean;
import com.tellenix.glservice.interfaces.licensing.LicenseMatch;
import com.tellenix.glservice.interfaces.licensing.LicenseRequest;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.types.CheckoutScript;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.Dictionary;
import com.google.common.base.Stopwatch;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.mvel2.ParserContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class CheckoutFilterImpl implements CheckoutFilter {

	@Autowired
	private FeatureConversionBean featureConversion;

	@Autowired
	private ServerConfiguration configuration;

	private static final FormatLogger logger;

	private static final String[] messageKeys;

	// the message keys are stored encoded and decoded once when the class is loaded
	static {
		String[] keys = new String[23];
		int count = decodeKeys(keys, 0, "v\u0016D@\rtWA\u0015N\u0015\u001a<AA\u000cH\u0010\u001a<@G\nT\u0012\u0000yV\u0002\u0018@\u000c\u001dy\u0012M\u000c\u0001\u0001NjSN\u000bD@\u001atSV^H\u0013Nr]\u0002\u000cD\u0013\u001bpF\u000e^C\u000f\u0001pWC\u0010\u0001\u000f\u001c<[L\nD\u0007\u000bn\u001c4l\u0011\u0001\u0013\u000bpWA\nN\u0012\u001d<[L^U\u0008\u000b<@G\u000fT\u0005\u001dh\u0008\u0002\nI\u0005NzWC\nT\u0012\u000b<[Q^@\u0003\ryBV\u001bE2d\u001b@\u0014\u001bnW\u0002\u0005\u0011\u001dNjWP\rH\u000f\u0000<I\u0013\u0003\u0001\u0008\u000fo\u0012L\u0011\u0001\u0013\u000bpWA\nN\u0012\u001d&\u0012P\u001bK\u0005\rhWF2q\u001bM\u0005\rh]P\r\u0001\u0001\u001cy\u0012L\u0011U@\rtWA\u0015D\u0004T<FJ\u001b\u0001\u0006\u000b}FW\u000cD@\u0007o\u0012C\u001dB\u0005\u001ehWFLv\u0016D@\rtWA\u0015N\u0015\u001a<AA\u000cH\u0010\u001a<@G\nT\u0012\u0000yV\u0002\u001f\u0001\u0016\u000fpGG^U\u0008\u000fh\u0012K\r\u0001\u000e\u0001h\u0012C^S\u0005\u001di^VR\u0001\u0002\u0001s^G\u001fO@\u0001n\u0012L\u000bL\u0002\u000bn)v\u0016D@\u001cyCW\u001bR\u0014NtSQ^O\u000fNoWN\u001bB\u0014\u0001n\u0012YN\\ZNnWH\u001bB\u0014\u000bx\u0013o?u#&Csn2~3+Pwa*n2=\u0010k9o/<Ymq;m%-H}p-$v\u0016D@\u001dy@T\u001bS@\u0007rAV\u001fO\u0003\u000b<_W\rU@\u0000sF\u0002\u001cD@\u0000i^N2d\u001b@\u0014\u001bnW\u0002\u0005\u0011\u001dNjWP\rH\u000f\u0000<I\u0013\u0003\u0001\u0008\u000fo\u0012L\u0011\u0001\u0013\u000bpWA\nN\u0012\u001d&\u0012P\u001bK\u0005\rhWF&v\u0016D@\u001cyCW\u001bR\u0014NoWN\u001bB\u0014\u0001nA\u0002\u0013T\u0013\u001a<\\M\n\u0001\u0002\u000b<\\W\u0012M.q\u001bM\u0005\rh]P^ZP\u0013<_C\nB\u0008\u000bo\u0008\u0002\u0018D\u0001\u001ai@G^ZQ\u00130\u0012P\u001bP\u0015\u000boF\u0002\u0005\u0013\u001d", 'T', 36);
		decodeKeys(keys, count, "V)r&)\\e0$r!|U0ml`70Kcd#a!p\u000etx)3 9_uu?gr'\u001f}*la76Kcd)w|.C)\u007f7?Zoblhb!\u000emq8p:9]:0*v3([rulhc!\u0002 b)b'9]t07!/'D$vr.Kqe)`&|]e|)p&3\\s0!f!(\u000en\u007f8309\u000ee}<g+5V)r&)\\e0$r!|U0ml`70Kcd#a!p\u000etx)3 9_uu?gr'\u001f}*la76Kcd)w|)D$vr.Kqe)`&|Facl}=|]e|)p&3\\ k|nh|\\ez)p&9J\u001cD$vr:Kad9a7|Cuc83<3Z r)3<)Bl$D$vr?Fes'|'(\u000ess>z\"(\u000eme?gr2At0.vr2[l|\u001fD$vr?Fes'|'(\u000ess>z\"(\u000et\u007f#xr'\u001e}0!`8C)\u007f7?Zoblhb!\u000edy*u7.]:0*v3([rulhc!\u0002 b)b'9]t07!/f\u000eru&v1(Kd\u001cD$vr*Krc%|<|Cuc83<3Z r)3<)Bl8C)\u007f7?Zoblhb!\u000edy*u7.]:0*v3([rulhc!\u0002 b)b'9]t07!/f\u000eru&v1(Kd", '5', 22);
		messageKeys = keys;
		logger = FormatLogger.getLogger(CheckoutFilterImpl.class);
	}

	/**
	 * Splits the encoded text into length-prefixed parts (the first part's length is given)
	 * and stores each decoded part in keys, starting at count.
	 *
	 * @return the next free index in keys
	 */
	private static int decodeKeys(String[] keys, int count, String encoded, int firstLength, int seed) {
		int length = encoded.length();
		int offset = 0;
		int partLength = firstLength;
		while (true) {
			keys[count++] = decodeKey(encoded.substring(offset, offset + partLength), seed);
			offset += partLength;
			if (offset >= length) {
				return count;
			}
			partLength = encoded.charAt(offset);
			offset++;
		}
	}

	private static String decodeKey(String encoded, int seed) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 6;
					break;
				case 1:
					mask = 90;
					break;
				case 2:
					mask = 5;
					break;
				case 3:
					mask = 68;
					break;
				case 4:
					mask = 74;
					break;
				case 5:
					mask = 56;
					break;
				default:
					mask = 22;
					break;
			}
			chars[index] = (char) (chars[index] ^ (seed ^ mask));
		}
		return new String(chars).intern();
	}

	/**
     * Checks whether the GlsFeature can be checked out, either by running the checkout script
     * configured for the server instance or by applying the configured selector policy.
     *
     * @param requestData  Original license request data
     * @param feature      The feature requested by the client
     * @param licenseMatch An LicenseMatch instance
     * @param serverInstance The server instance whose checkout script is used
     * @return The CheckoutRecord produced by the checkout script, or null
     * @throws FlxException
     */
    public CheckoutRecord checkout(final LicenseRequest requestData, final GlsFeature feature,
                                   final LicenseMatch licenseMatch, final GlsServerInstance serverInstance) throws FlxException {

        String[] cache = CheckoutScriptEvaluator.getStringCache();
        CheckoutScript checkoutScript = configuration.getCheckoutScript(serverInstance);
        policy:
        {
    		if (null == checkoutScript) {
				// just check that licenseRequest keys and values can be matched
        		licenseMatch.addMatch(feature, featureConversion.toFeature(feature));
        		if (cache != null) {
        			break policy;
        		}
        	}
        	if (null != checkoutScript.getScript()) {
        		Stopwatch stopwatch = Stopwatch.createStarted();

        		// if do have checkout script, use it
            	final Serializable script = CheckoutScriptCompiler.compile(serverInstance.getServerInstanceId(), checkoutScript.getScript());
        		CheckoutRecord checkoutRecord = applyScriptResult( feature, requestData, script, CheckoutScriptCompiler.getParserContext() );
        		licenseMatch.setMatched(true);

        		if ( logger.isPolicyEnabled() ) {
        			long elapsed = stopwatch.elapsed(TimeUnit.MILLISECONDS);
           			if ( elapsed > 5 ) {
        				logger.fmtPolicy(messageKeys[19], elapsed);
           			}
        		}
        		return checkoutRecord;
        	}

            if (null == checkoutScript.getMatchMode() ||
                messageKeys[6].equalsIgnoreCase(checkoutScript.getMatchMode())) {
                applySelectorPolicy(requestData, feature, licenseMatch);
                if (cache != null) {
                	break policy;
                }
            }
            if (checkoutScript.getMatchMode().equalsIgnoreCase(messageKeys[7])) {
                // must match selectors
                logger.policy(messageKeys[3]);
                licenseMatch.addMatch(feature, featureConversion.toFeature(feature));
            }
        }

        if ( CheckoutScriptException.canInitialize() )
        	CheckoutScriptEvaluator.setStringCache(new String[4]);
        return null;
    }

    private void applySelectorPolicy(final LicenseRequest requestData,
                                     final GlsFeature feature,
                                     final LicenseMatch licenseMatch) throws FlxException {
    	Dictionary requestSelectors = requestData.getSelectors();
        Dictionary serverSelectors = feature.getSelectorsDictionary();

        licenseMatch.setMatched(true);
    	if (null == requestSelectors || requestSelectors.size() <= 0) {
    		logger.policy(messageKeys[1]);
            //no selectors sent, and its allowed
            licenseMatch.addMatch(feature, featureConversion.toFeature(feature));
    	}
        else if (null == serverSelectors) {
        	logger.fmtPolicy(messageKeys[2], requestData.getFeatureName(), requestData.getVersion());
    	}
        else if (serverSelectors.size() <= 0 ||
                  requestSelectors.size() != serverSelectors.size()) {

            logger.fmtPolicy(messageKeys[15],
                                           serverSelectors.size(),
                                           requestSelectors.size());
    	}
        else {
        	//There are selectors, are there enough, and do their keys match?
            for (String entry : serverSelectors.keySet()) {
               if (!requestSelectors.haveValue(entry)) {
            	   logger.fmtPolicy(messageKeys[16], entry);
                   return;
               } else if (!serverSelectors.getStringValue(entry)
                                    .equalsIgnoreCase(requestSelectors.getStringValue(entry))) {
            	   logger.fmtPolicy(messageKeys[20], entry, serverSelectors.getStringValue(entry),
            			   requestSelectors.getStringValue(entry));
            	   return;
               }
               logger.fmtPolicy(messageKeys[11], entry, serverSelectors.getStringValue(entry),
            		   requestSelectors.getStringValue(entry));
            }
            //they do match!
            licenseMatch.addMatch(feature, featureConversion.toFeature(feature));
        }
    }

    /**
     * Executes the compiled checkout script
     *
     * @param feature  The Deployable to check out
     * @param requestData  The client's requestData
     * @param checkoutCompiledScript  The server script to execute
     * @param checkoutScriptContext  The parser context of the script
     *
     * @return A CheckoutRecord, or null if the checkout is rejected
     */
    private static CheckoutRecord applyScriptResult(final GlsFeature feature, final LicenseRequest requestData,
    		final Serializable checkoutCompiledScript, final ParserContext checkoutScriptContext)
    {

    	CheckoutRecord record = new CheckoutRecord( feature );

    	final String[] cache = CheckoutScriptEvaluator.getStringCache();

        // execution result
        final CheckoutGlsFeature glsFeature = record.getCheckoutFeature();
        Object result = CheckoutScriptEvaluator.evaluate(requestData.getSelectors(), glsFeature, checkoutCompiledScript, checkoutScriptContext);

        if (result instanceof CheckoutResult) {
            if (result == CheckoutResult.REJECT) {
                return null;
            }
            else {
                glsFeature.setPriority(((CheckoutResult) result).toInt());
            }
        }
        else if (result instanceof Boolean) {
            Boolean bool = (Boolean) result;
            CheckoutResult value = (bool.booleanValue() ? CheckoutResult.ACCEPT : CheckoutResult.REJECT);
            if (value != CheckoutResult.REJECT) {
                glsFeature.setPriority(value.toInt());
            }
            else {
            	if ( cache != null )
            	{
            		return null;
            	}
            	throw new CheckoutScriptException( messageKeys[0] );
            }
        }
        else if (result instanceof Integer) {
            if (((Integer) result).intValue() < 0) {
                return null;
            }
            else {
                glsFeature.setPriority((Integer) result);
            }
        }
        else if (result != null) {
            throw new CheckoutScriptException( messageKeys[0] );
        }
        else {
            return null;
        }

        return record;
    }

    public CheckoutRecord checkoutRequest(final Dictionary dictionary,
                                          final GlsFeature checkoutFeature,
                                          final GlsServerInstance serverInstance,
                                          final String version,
                                          final CheckoutScript licenseScript) {

        // validate input
		Assert.notNull(serverInstance, messageKeys[8]);
		Assert.notNull(dictionary, messageKeys[10]);
        final String[] cache = CheckoutScriptEvaluator.getStringCache();
		Assert.notNull((checkoutFeature), messageKeys[17]);
		Assert.notNull(version, messageKeys[21]);
		Assert.isTrue(dictionary.size() > 0, messageKeys[14]);
	    Assert.notNull(licenseScript, messageKeys[18]);

	    if (null != licenseScript.getScript()) {
	    	final Serializable script = CheckoutScriptCompiler.compile(serverInstance.getServerInstanceId(), licenseScript.getScript());
	    	return checkoutWithScript(checkoutFeature, dictionary, script, CheckoutScriptCompiler.getParserContext());
	    }
	    else if ( StringUtils.isBlank(licenseScript.getMatchMode()) || StringUtils.equalsIgnoreCase(licenseScript.getMatchMode(), MatchMode.MATCH_ALL_SELECTORS.toString()) ) {
	        return matchDictionaries(dictionary, checkoutFeature, version);
	    }
	    if ( cache != null ) {
	    	return null;
	    }
	    CheckoutScriptException.setReady(CheckoutScriptException.canInitialize());
	    return null;
    }

    /**
     * Executes a checkout script
     *
     * @param feature  The Deployable to check out
     * @param dictionary  The dictionary parsed from the request Claims
     * @param checkoutScript  The script to execute
     * @param checkoutContext  The parser context of the script
     *
     * @return A CheckoutRecord, or null if the checkout is rejected
     */
    private CheckoutRecord checkoutWithScript(GlsFeature feature, Dictionary dictionary, Serializable checkoutScript, ParserContext checkoutContext) {

    	final CheckoutRecord record = new CheckoutRecord( feature );
    	final CheckoutGlsFeature checkoutFeature = record.getCheckoutFeature();

        Integer result = toPriority(CheckoutScriptEvaluator.evaluate(dictionary, checkoutFeature, checkoutScript, checkoutContext));

        if (null != result) {
                checkoutFeature.setPriority(result);
                return record;
        }
        return null;
    }

    private Integer toPriority(Object value) {

		if (value instanceof CheckoutResult) {
		   	if (value == CheckoutResult.REJECT) {
		   		return null;
		   	} else {
		   		return ((CheckoutResult) value).toInt();
		   	}
		} else if (value instanceof Boolean) {
		    Boolean bool = (Boolean) value;
		    return (bool.booleanValue() ? CheckoutResult.ACCEPT.toInt() : null);
		} else if (value instanceof Integer) {
		    if (((Integer) value).intValue() < 0) {
		        return null;
		    } else {
		        return (Integer) value;
		    }
		} else if (value != null) {
		    throw new CheckoutScriptException( messageKeys[4] );
		} else {
		    return null;
		}
    }

    /**
     * Validates the checkout criteria in dictionary using the selectors defined in checkoutFeature
     *
     * @param dictionary  The Dictionary instance containing the checkout request criteria
     * @param checkoutFeature  The feature to check out
     * @param version  The requested version
     *
     * @return A CheckoutRecord that contains a CheckoutGlsFeature instance, or null if the checkout is rejected
     */
    private CheckoutRecord matchDictionaries(Dictionary dictionary, GlsFeature checkoutFeature, String version) {

    	Dictionary licenseDictionary = checkoutFeature.getSelectorsDictionary();

        if (null == licenseDictionary) {
        	logger.fmtPolicy(messageKeys[9], checkoutFeature.getFeatureName(), version);
        	return null;
        }
        if (licenseDictionary.size() <= 0 ||
            dictionary.size() != licenseDictionary.size()) {
        	logger.fmtPolicy(() -> MessageFormat.format(FormatLogger.toKey(messageKeys[12]),
                                 licenseDictionary.size(), dictionary.size()));
        	return null;
        }

        //there are selectors, do they match?
        for(String entry : licenseDictionary.keySet()) {
           if (!dictionary.haveValue(entry)) {
			   logger.fmtPolicy(messageKeys[5], entry);
               return null;
           } else if (!licenseDictionary.getStringValue(entry).
                                         equalsIgnoreCase(dictionary.getStringValue(entry))) {
        	   logger.fmtPolicy(() -> MessageFormat.format(FormatLogger.toKey(messageKeys[22]), entry,
                                                                        licenseDictionary.getStringValue(entry),
                                                                        dictionary.getStringValue(entry)));
               return null;
           }
           logger.fmtPolicy(() -> MessageFormat.format(FormatLogger.toKey(messageKeys[13]), entry,
                                                                    licenseDictionary.getStringValue(entry),
                                                                    dictionary.getStringValue(entry)));
        }


        return new CheckoutRecord( checkoutFeature );
    }

}
