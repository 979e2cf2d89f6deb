// Stand-in for the Adjust SDK's AdjustAttribution (outside code, not served): only the fields this app reads.
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
}
