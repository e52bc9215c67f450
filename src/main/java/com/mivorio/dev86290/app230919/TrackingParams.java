/*
 * Holds one set of event fields for its owner. Category, action, label and value start as empty
 * strings and the custom parameter list starts empty, so none of them is null.
 */
package com.mivorio.dev86290.app230919;

import java.util.ArrayList;
import java.util.List;

final class TrackingParams
{
    final TrackingParamsOwner owner;
    String category;
    String action;
    String label;
    String value;
    List customParams;

    private TrackingParams(TrackingParamsOwner owner)
    {
        this.owner = owner;
        this.category = "";
        this.action = "";
        this.label = "";
        this.value = "";
        this.customParams = new ArrayList();
    }

    TrackingParams(TrackingParamsOwner owner, byte b)
    {
        this(owner);
    }
}
