// Stand-in for the MoPub Android SDK 5.13 (see com/mopub/common/MoPub.java): impression-level data of a shown ad.
// The local AdServer knows no revenue, so only the impression id, ad unit and format are filled.
package com.mopub.network;

import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionData {
    private final String impressionId = UUID.randomUUID().toString();
    private final String adUnitId;
    private final String adUnitFormat;

    public ImpressionData(String adUnitId, String adUnitFormat) {
        this.adUnitId = adUnitId;
        this.adUnitFormat = adUnitFormat;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdUnitFormat() {
        return adUnitFormat;
    }

    public JSONObject getJsonRepresentation() {
        try {
            return new JSONObject()
                    .put("id", impressionId)
                    .put("adunit_id", adUnitId)
                    .put("adunit_format", adUnitFormat);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
