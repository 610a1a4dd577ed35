// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android), which no registry here serves: events are
// recorded in this process and sent nowhere.
package com.adjust.sdk;

public class AdjustAttribution {
    public String campaign;
}
