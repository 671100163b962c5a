/*
 * Process-wide store of premium feature configuration taken from ServiceConfigResponse: four keyed
 * maps for points, distance, gender and time-token configs, plus one confirm-distance config. The
 * maps start empty, and each setter replaces a map whole. The getters hand back the stored
 * references, so callers see, and can change, the live maps. The two find methods search a map's
 * values by product description and return the key of the match.
 */
package com.belvelor.secret.data;

import com.belvelor.secret.service.response.premium.ServiceConfigResponse;

import java.util.HashMap;
import java.util.Map;

public class PremiumFeaturesConfigData {
    Map<String, ServiceConfigResponse.PointsConfig> pointsConfigs;
    Map<String, ServiceConfigResponse.DistanceConfig> distanceConfigs;
    Map<String, ServiceConfigResponse.GenderConfig> genderConfigs;
    Map<String, ServiceConfigResponse.TimeTokenConfig> timeTokenConfigs;
    ServiceConfigResponse.ConfirmDistanceConfig confirmDistanceConfig;

    private static PremiumFeaturesConfigData instance;

    /**
     * Non-null defaults mean getters and find methods called before any setter see empty maps, not
     * null.
     */
    private PremiumFeaturesConfigData() {
        pointsConfigs = new HashMap<>();
        distanceConfigs = new HashMap<>();
        genderConfigs = new HashMap<>();
        timeTokenConfigs = new HashMap<>();
        confirmDistanceConfig = new ServiceConfigResponse.ConfirmDistanceConfig();
    }

    public static synchronized PremiumFeaturesConfigData getInstance() {
        if (instance == null) {
            instance = new PremiumFeaturesConfigData();
        }
        return instance;
    }

    public ServiceConfigResponse.ConfirmDistanceConfig getConfirmDistanceConfig() {
        return confirmDistanceConfig;
    }

    public Map<String, ServiceConfigResponse.DistanceConfig> getDistanceConfigs() {
        return distanceConfigs;
    }

    public Map<String, ServiceConfigResponse.GenderConfig> getGenderConfigs() {
        return genderConfigs;
    }

    public Map<String, ServiceConfigResponse.PointsConfig> getPointsConfigs() {
        return pointsConfigs;
    }

    /**
     * Linear scan that compares the argument with each gender config's product description and
     * returns the first matching key, or null. The stored map's iteration order decides which key
     * wins when several share a description. Every stored config needs a non-null description, or
     * the call throws NullPointerException.
     */
    public String findGenderKey(String productId) {
        for (String key : genderConfigs.keySet()) {
            if (genderConfigs.get(key).getProductDescription().equals(productId)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Same search over the distance configs, with the same first-match, null-on-miss and
     * non-null-description rules.
     */
    public String findDistanceKey(String productId) {
        for (String key : distanceConfigs.keySet()) {
            if (distanceConfigs.get(key).getProductDescription().equals(productId)) {
                return key;
            }
        }
        return null;
    }

    public Map<String, ServiceConfigResponse.TimeTokenConfig> getTimeTokenConfigs() {
        return timeTokenConfigs;
    }

    public void setConfirmDistanceConfig(ServiceConfigResponse.ConfirmDistanceConfig confirmDistanceConfig) {
        this.confirmDistanceConfig = confirmDistanceConfig;
    }

    /**
     * Keeps the caller's map itself, so later changes made through that reference show up here and
     * in findDistanceKey.
     */
    public void setDistanceConfigs(Map<String, ServiceConfigResponse.DistanceConfig> distanceConfigs) {
        this.distanceConfigs = distanceConfigs;
    }

    public void setGenderConfigs(Map<String, ServiceConfigResponse.GenderConfig> genderConfigs) {
        this.genderConfigs = genderConfigs;
    }

    public void setPointsConfigs(Map<String, ServiceConfigResponse.PointsConfig> pointsConfigs) {
        this.pointsConfigs = pointsConfigs;
    }

    public void setTimeTokenConfigs(Map<String, ServiceConfigResponse.TimeTokenConfig> timeTokenConfigs) {
        this.timeTokenConfigs = timeTokenConfigs;
    }
}
