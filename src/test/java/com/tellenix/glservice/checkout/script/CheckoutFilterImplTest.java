/*
 * Builds one Spring context for the class with the datacenter profile, a mocked DbService, the
 * real DatacenterConfigurationImpl and a mocked FeatureConversionBean. It then tests the
 * checkoutFilter bean against a single shared feature whose selectors are site=North and
 * tier=gold. check drives CheckoutFilter.checkout with a mocked request and a fresh server
 * instance whose identity carries the script under test. Other assertions call checkoutRequest
 * directly with a CheckoutScript. The context is closed after the last test.
 */
package com.tellenix.glservice.checkout.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.tellenix.glservice.checkout.CheckoutRecord;
import com.tellenix.glservice.interfaces.checkout.CheckoutFilter;
import com.tellenix.glservice.configuration.DatacenterConfigurationImpl;
import com.tellenix.glservice.interfaces.conversions.FeatureConversionBean;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.licensing.LicenseMatch;
import com.tellenix.glservice.interfaces.licensing.LicenseRequest;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsIdentityData;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.types.CheckoutScript;
import com.tellenix.lm.binary.Dictionary;
import com.tellenix.lm.binary.Feature;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** The checkoutFilter bean: no script, the instance's MVEL checkout script, the selector policy. */
class CheckoutFilterImplTest {

    private static AnnotationConfigApplicationContext context;
    private static CheckoutFilter filter;
    /**
     * Shared by every test; start stubs its name and selectors once, so tests must not restub
     * them.
     */
    private static final GlsFeature FEATURE = mock(GlsFeature.class);

    @BeforeAll
    static void start() throws Exception {
        FeatureConversionBean conversion = mock(FeatureConversionBean.class);
        // Any GlsFeature converts to a mock Feature.
        when(conversion.toFeature(any(GlsFeature.class))).thenReturn(mock(Feature.class));
        when(FEATURE.getFeatureName()).thenReturn("f1");
        when(FEATURE.getSelectorsDictionary()).thenReturn(dictionary("site", "North", "tier", "gold"));
        context = new AnnotationConfigApplicationContext();
        context.getEnvironment().setActiveProfiles("datacenter");
        // the data-center configuration (bean dconfig) reads the checkout script of the instance's identity
        context.registerBean(DbService.class, () -> mock(DbService.class));
        context.registerBean("dconfig", DatacenterConfigurationImpl.class);
        context.registerBean(FeatureConversionBean.class, () -> conversion);
        context.registerBean("checkoutFilter", CheckoutFilterImpl.class);
        context.refresh();
        filter = context.getBean("checkoutFilter", CheckoutFilter.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    private static Dictionary dictionary(String... pairs) {
        Dictionary d = new Dictionary();
        // pairs holds keys and values alternately, so dictionary("site", "North") sets site to
        // North; an odd count fails on the missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            d.setStringValue(pairs[i], pairs[i + 1]);
        }
        return d;
    }

    private static GlsServerInstance instance(String script) {
        GlsServerInstance instance = mock(GlsServerInstance.class);
        GlsIdentityData identity = mock(GlsIdentityData.class);
        when(identity.getCheckoutScript()).thenReturn(script);
        when(instance.getIdentity()).thenReturn(identity);
        // The id is derived from the script's hash code, with inst-0 for no script, so different
        // scripts normally give different ids.
        when(instance.getServerInstanceId()).thenReturn("inst-" + (script == null ? 0 : script.hashCode()));
        return instance;
    }

    /** The features a request matched (no script, selector policy), or the priority the script gave (-1: rejected). */
    private static Object check(String script, String... selectors) throws Exception {
        List<GlsFeature> matched = new ArrayList<>();
        LicenseMatch match = new LicenseMatch() {
            public void addMatch(GlsFeature feature, Feature deployFeature) {
                matched.add(feature);
            }

            public void setMatched(boolean isMatched) {
            }
        };
        LicenseRequest request = mock(LicenseRequest.class);
        when(request.getSelectors()).thenReturn(dictionary(selectors));
        CheckoutRecord record = filter.checkout(request, FEATURE, match, instance(script));
        // Null and all-capital names such as MATCH_ALL_SELECTORS are policies that record matches,
        // so the count is returned; any other text is an expression, and the record's priority is
        // returned, or -1 when no record comes back.
        if (script == null || script.matches("[A-Z_]+")) {
            return matched.size();
        }
        return record == null ? -1 : record.getCheckoutFeature().getPriority();
    }

    @Test
    void acceptsByScriptPolicyOrWithoutScript() throws Exception {
        // Without a script the request matches whatever its selectors are.
        assertEquals(1, check(null, "any", "thing"));
        String script = "request.is('site', featureSelectors['site']) ? (request.has('vip') ? 9 : true) : CheckoutResult.REJECT";
        // site=north passes request.is against the feature's North, so values compare without
        // case; vip is present, so the priority is 9, and the extra SITE=x selector does not break
        // the match.
        assertEquals(9, check(script, "SITE", "x", "site", "north", "vip", "1"));
        // Without vip the script returns true, which gives priority 0.
        assertEquals(0, check(script, "site", "NORTH"));
        assertEquals(-1, check(script, "site", "south"));
        // A negative number and false both reject, like CheckoutResult.REJECT.
        assertEquals(-1, check("-3", "site", "north"));
        assertEquals(-1, check("false", "site", "north"));
        // a request without selectors is rejected by any script
        assertEquals(-1, check("true"));
        // IGNORE_SELECTORS matches even with a selector the feature does not have.
        assertEquals(1, check("IGNORE_SELECTORS", "other", "1"));
    }

    @Test
    void selectorPolicyNeedsEverySelectorWithTheSameValue() throws Exception {
        // Every feature selector is present with a value equal ignoring case (GOLD for gold, north
        // for North), so the feature matches.
        assertEquals(1, check("MATCH_ALL_SELECTORS", "tier", "GOLD", "site", "north"));
        // Through checkout, a request with no selectors still matches under this policy, while
        // checkoutRequest below throws IllegalArgumentException for an empty dictionary.
        assertEquals(1, check("MATCH_ALL_SELECTORS"));
        // A missing site, a different site value, or region in place of site each leave no match.
        assertEquals(0, check("MATCH_ALL_SELECTORS", "tier", "gold"));
        assertEquals(0, check("MATCH_ALL_SELECTORS", "tier", "gold", "site", "south"));
        assertEquals(0, check("MATCH_ALL_SELECTORS", "tier", "gold", "region", "north"));
        GlsServerInstance instance = instance("x");
        CheckoutScript policy = CheckoutScript.of("MATCH_ALL_SELECTORS");
        // checkoutRequest returns a record that holds the feature itself, or null when one of the
        // feature's selectors is missing.
        assertEquals(FEATURE, filter.checkoutRequest(dictionary("site", "NORTH", "tier", "gold"), FEATURE, instance, "1.0",
                policy).getCheckoutFeature().getFeature());
        assertNull(filter.checkoutRequest(dictionary("site", "north"), FEATURE, instance, "1.0", policy));
        assertThrows(IllegalArgumentException.class,
                () -> filter.checkoutRequest(new Dictionary(), FEATURE, instance, "1.0", policy));
    }

    @Test
    void scriptErrors() throws Exception {
        // A script that yields text, one that does not parse, and an unfinished expression each
        // throw CheckoutScriptException.
        assertThrows(CheckoutScriptException.class, () -> check("'text'", "site", "north"));
        assertThrows(CheckoutScriptException.class, () -> check("(1 +", "site", "north"));
        assertThrows(CheckoutScriptException.class, () -> check("request.", "site", "north"));
        // failures while the script runs are logged and reject
        assertEquals(-1, check("request.get('site').substring(9) == 'x'", "site", "north"));
        GlsServerInstance instance = instance("x");
        // Called directly, the script's number becomes the priority: site is present, so 7.
        assertEquals(7, filter.checkoutRequest(dictionary("site", "north"), FEATURE, instance, "1.0",
                CheckoutScript.of("request.has('site') ? 7 : -1")).getCheckoutFeature().getPriority());
    }
}
