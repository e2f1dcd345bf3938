package com.tellenix.glservice.checkout.script;

import com.tellenix.glservice.checkout.CheckoutGlsFeature;
import com.tellenix.glservice.checkout.CheckoutResult;
import com.tellenix.glservice.checkout.CheckoutSelectorUtil;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.binary.Dictionary;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.mvel2.MVEL;
import org.mvel2.ParserContext;
import org.mvel2.integration.VariableResolverFactory;
import org.mvel2.integration.impl.MapVariableResolverFactory;

public class CheckoutScriptEvaluator {
    // Decodes the string table in two segments, each chunk prefixed by its length.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String[] cache = new String[3];
        String encoded = "\u000f\\\u0003s<J\u001d8_\u0009&+\u0002\u000b8F\u000f#+\u0002\u001b4A\n7\u007fL\u0017/\u0014\u00046\u007fR\u0019)G\u00037\u0007=Q\u0007'*P\u001d\u0007)Q\u0017&:Q\u000c";
        int length = encoded.length();
        char chunkLength = '\'';
        setStringCache(cache);
        int key = 13;
        boolean lastSegment = false;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();

            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 86;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 94;
                        break;
                    case 4:
                        mask = 82;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 117;
                        break;
                }

                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }

            decoded[count++] = new String(chars).intern();

            if ((offset += chunkLength) < length) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (lastSegment) {
                break;
            }
            encoded = "\u0005i?\u001f\u0012h%0i2\u000e\u0004n/\u0011\u007f\u001f d;\u0008\u000cu5\u0017,-\u0008\u0015s0\u0017,%[\u001a:&\u0002e2\u000e\u0003 `\u0018=#";
            length = encoded.length();
            chunkLength = '\u0010';
            offset = -1;
            key = 53;
            lastSegment = true;
        }
        strings = decoded;
        logger = FormatLogger.getLogger(CheckoutScriptEvaluator.class);
    }

    public static Object evaluate(final Dictionary selectorsDictionary, final CheckoutGlsFeature feature, final Serializable compiledScript,
            ParserContext parserContext) {
        Map<String, String> selectors = copyToMap(selectorsDictionary);
        if (0 < selectors.size())
            return compiledScript == null ? CheckoutResult.ACCEPT : evaluateSelectors(selectors, feature, compiledScript, parserContext);
        else
            return compiledScript == null ? CheckoutResult.ACCEPT : CheckoutResult.REJECT;
    }

    private static Map<String, String> copyToMap(Dictionary dict) {
        final String[] stringCache = getStringCache();
        Map<String, String> result = new HashMap<String, String>();
        if (null != dict) {
            Set<String> keys = dict.keySet();
            for (String key : keys) {
                if (stringCache != null) {
                    result.put(key, dict.getValue(key).toString());
                } else
                    return result;
            }
        }
        return result;
    }

    private static Object executeExpression(Serializable expr, VariableResolverFactory vrf) {
        Object res = null;

        try {
            res = MVEL.executeExpression(expr, vrf);
        } catch (RuntimeException e) {
            logger.fmtError(strings[4], new Object[]{expr, ExceptionUtil.toString(e)});

            if (e instanceof java.lang.StringIndexOutOfBoundsException) {
                throw new CheckoutScriptException(strings[0]);
            }
        }
        return res;
    }

    private static VariableResolverFactory createResolverFactory(Map<String, String> requestSelectors, CheckoutGlsFeature feature,
            Map<String, String> featureSelectors) {
        final VariableResolverFactory vrf = new MapVariableResolverFactory();
        vrf.createVariable(strings[3], featureSelectors);
        vrf.createVariable(strings[2], new CheckoutSelectorUtil(requestSelectors), CheckoutSelectorUtil.class);
        vrf.createVariable(strings[1], feature);
        return vrf;
    }

    private static Object evaluateSelectors(Map<String, String> selectors, CheckoutGlsFeature feature, Serializable compiledScript,
            ParserContext parserContext) {
        Object result = null;
        Map<String, String> featureSelectors = copyToMap(feature.getSelectorsDictionary());
        final VariableResolverFactory vrf = createResolverFactory(selectors, feature, featureSelectors);

        if (compiledScript != null)
            result = executeExpression(compiledScript, vrf);
        else
            result = CheckoutResult.REJECT;

        return result;

    }

    private static String[] stringCache;
    private static final FormatLogger logger;
    private static final String[] strings;

    public static void setStringCache(String[] stringCache) {
        CheckoutScriptEvaluator.stringCache = stringCache;
    }

    public static String[] getStringCache() {
        return stringCache;
    }
}
