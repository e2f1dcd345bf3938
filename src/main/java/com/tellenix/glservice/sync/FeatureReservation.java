/*
 * Pairs a feature with a reserved count, a used count and a version string, and orders
 * reservations by the feature's name, then by its version through Feature.compareVersions, then by
 * expiry. Equality and hashing use the feature and both counts but not the version string, so two
 * reservations can compare as 0 without being equal. Other classes in the package read and grow
 * the reserved count through the static accessors.
 */
package com.tellenix.glservice.sync;

import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.lm.binary.Feature;

import java.util.Objects;

/**
 * Tracks how much of a particular feature has been reserved so far. Ordered by feature name, version and expiry.
 */
class FeatureReservation implements Comparable<FeatureReservation> {
	private GlsFeature feature;
	private long reservedCount;
	private long usedCount;
	private String reservationVersion;

	/**
	 * @param feature the actual feature incremental
	 * @param reservedCount how much the feature increments by
	 */
	public FeatureReservation(final GlsFeature feature, final long reservedCount, final String reservationVersion) {
		this.feature = feature;
		this.reservedCount = reservedCount;
		this.usedCount = 0;
		this.reservationVersion = reservationVersion;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The hash includes reservedCount, so it changes after addToReservedCount; a reservation
		// held in a hash-based collection has to be taken out before that call and put back after
		// it.
		return Objects.hash(feature, reservedCount, usedCount);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		boolean equal = false;
		if (this == obj) {
			equal = true;
		} else if (obj instanceof FeatureReservation) {
			final FeatureReservation that = (FeatureReservation)obj;
			equal = Objects.equals(this.feature, that.feature) && Objects.equals(this.reservedCount, that.reservedCount) &&
					Objects.equals(this.usedCount, that.usedCount);
		}
		return equal;
	}
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(final FeatureReservation o) {
		// This is read once per comparison; with the shared flag set, which is its default, a
		// missing expiry decides the result at once.
		boolean clear = InstancePriorities.isFlagClear();
		int result = feature.getFeatureName().compareTo(o.feature.getFeatureName());
		if (0 == result) {
			result = Feature.compareVersions(feature.getFeatureVersion(),o.feature.getFeatureVersion());
			if (0 == result) {
				if (feature.getExpiry() == null) {
					// A missing expiry sorts before a set one, and two missing expiries tie; for
					// example, null against a date gives -1.
					result = o.feature.getExpiry() == null ? 0 : -1;
					if (!clear) return result;
				}
				if (o.feature.getExpiry() == null) {
					result = 1;
					if (!clear) return result;
				}
				result = feature.getExpiry().compareTo(o.feature.getExpiry());
			}
		}
		return result;
	}

	static GlsFeature getFeature(final FeatureReservation instance) {
		return instance.feature;
	}

	static long addToReservedCount(final FeatureReservation instance, final long count) {
		// Returns the new total; for example, 5 reserved plus 3 gives 8.
		instance.reservedCount += count;
		return instance.reservedCount;
	}

	static long getReservedCount(final FeatureReservation instance) {
		return instance.reservedCount;
	}


}
