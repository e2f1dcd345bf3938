package com.tellenix.glservice;

import com.tellenix.glservice.entities.GlsServerInstanceEntity;
import com.tellenix.glservice.interfaces.GlsRulesCache;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.FormatLogger;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The reservation models (rules) of the server instances. A model is the JSON text the instance stores, as the CLI
 * posts it: {"name": ..., "partitions": [{"name": ..., "features": [{"featureName": ..., "featureVersion": ...,
 * "count": n}]}]}. The cache keeps, per instance, the reserved count of each feature ("name version") per partition.
 */
public class RulesCache implements GlsRulesCache {

    private static final FormatLogger logger = FormatLogger.getLogger(RulesCache.class);

    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * Instance id to partition name to "featureName featureVersion" to reserved count. After
     * loadRules an instance's partition map is the LinkedHashMap readModel returns; a map created
     * by createOrUpdatePartitionsForModelDefinition is a ConcurrentHashMap.
     */
    private final Map<String, Map<String, Map<String, Long>>> partitionsByInstance = new ConcurrentHashMap<>();

    /**
     * Reads the instance's model into the cache, replacing what was loaded before.
     *
     * @throws IllegalArgumentException if the instance has no model or the model is not valid
     */
    @Override
    public void loadRules(GlsServerInstance instance) {
        // The whole model is read before the put, so an invalid model throws and leaves the
        // previous entry in place.
        partitionsByInstance.put(instance.getServerInstanceId(), readModel(instance));
    }

    /**
     * Creates the partitions of the instance's model that are not in the cache and updates the others.
     *
     * @throws IllegalArgumentException if the instance has no model or the model is not valid
     */
    @Override
    public void createOrUpdatePartitionsForModelDefinition(GlsServerInstance instance) {
        // The entry is created before the model is read, so a new instance whose model fails is
        // left with an empty map. Partitions absent from the model stay; present ones are replaced
        // whole.
        partitionsByInstance.computeIfAbsent(instance.getServerInstanceId(), id -> new ConcurrentHashMap<>())
                .putAll(readModel(instance));
    }

    private static Map<String, Map<String, Long>> readModel(GlsServerInstance instance) {
        // Only GlsServerInstanceEntity instances are accepted; any other implementation throws
        // ClassCastException.
        String text = ((GlsServerInstanceEntity) instance).getReservationModel();
        if (text == null) {
            throw new IllegalArgumentException("The instance " + instance.getServerInstanceId()
                    + " has no reservation model");
        }
        JsonNode model;
        try {
            model = mapper.readTree(text);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("The reservation model is not JSON: " + e.getOriginalMessage(), e);
        }
        // path() gives a missing node rather than null, so an absent "partitions" key fails here
        // too. An empty array passes and yields no partitions.
        if (!model.path("partitions").isArray()) {
            throw new IllegalArgumentException("The reservation model needs a list of partitions");
        }
        Map<String, Map<String, Long>> partitions = new LinkedHashMap<>();
        for (JsonNode partition : model.path("partitions")) {
            // An absent name reads as empty, so absent and empty names are refused, as is a name
            // repeated within the model.
            String name = partition.path("name").asText();
            if (name.isEmpty() || partitions.containsKey(name)) {
                throw new IllegalArgumentException("A partition needs a name of its own: \"" + name + "\"");
            }
            Map<String, Long> features = new LinkedHashMap<>();
            // A partition without "features" iterates as empty and reserves nothing.
            for (JsonNode feature : partition.path("features")) {
                String featureName = feature.path("featureName").asText();
                JsonNode count = feature.path("count");
                // The count must be a numeric node within long range and not negative; zero is
                // allowed and a string count is refused.
                if (featureName.isEmpty() || !count.canConvertToLong() || count.asLong() < 0) {
                    throw new IllegalArgumentException("Partition " + name + " has a feature without name or count");
                }
                // The same name and version listed twice in a partition are summed: counts 3 and 2
                // give 5.
                features.merge(featureName + " " + feature.path("featureVersion").asText(), count.asLong(), Long::sum);
            }
            partitions.put(name, features);
        }
        logger.fmtDebug("Reservation model {0} of the instance {1}: partitions {2}", model.path("name").asText(),
                instance.getServerInstanceId(), partitions);
        return partitions;
    }
}
