package com.tellenix.glservice.licensing;

import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.licensing.FeatureAllocation;
import com.tellenix.glservice.interfaces.licensing.LicensingDbFinder;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.types.FeatureKind;
import com.tellenix.lm.binary.Feature;
import com.tellenix.lm.binary.Timestamp;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Finds the features of a server instance that can serve a request (bean "lic.db.finder"): the features of the
 * name asked for, of the version asked for or a later one, started and not expired at the time given. They are given
 * soonest expiring first (permanent ones last), lower versions first among those.
 */
public class LicensingDbFinderImplementation implements LicensingDbFinder {

    /**
     * Expiry null sorts last, so permanent features are used last. Ties go by version, lowest
     * first, using Feature.compareVersions.
     */
    private static final Comparator<GlsFeature> ORDER = Comparator
            .comparing(GlsFeature::getExpiry, Comparator.nullsLast(Comparator.<Date>naturalOrder()))
            .thenComparing(GlsFeature::getFeatureVersion, Feature::compareVersions);

    private DbService dbService;

    @Autowired
    public void setDbService(DbService dbService) {
        this.dbService = dbService;
    }

    @Override
    public ServableFeatures findServableFeatures(GlsServerInstance instance, String name, String version, long count,
            Timestamp time) {
        Date at = time.toDate();
        // A feature starting exactly at the given time counts as started, and one expiring exactly
        // then counts as expired. With time 10:00, starts 10:00 passes and expiry 10:00 fails.
        List<FeatureAllocation> allocations = dbService.getFeatures(instance, FeatureKind.NORMAL_FEATURE).stream()
                .filter(f -> f.getFeatureName().equals(name))
                .filter(f -> Feature.compareVersions(f.getFeatureVersion(), version) >= 0)
                .filter(f -> f.getStarts() == null || !f.getStarts().after(at))
                .filter(f -> f.getExpiry() == null || f.getExpiry().after(at))
                .sorted(ORDER)
                .map(f -> (FeatureAllocation) () -> f)
                .collect(Collectors.toList());
        // The list is built once here; the result hands back the same list each time.
        return () -> allocations;
    }
}
