/*
 * Lists the race status values, each paired with the short code string that getStatus returns;
 * every code is fixed at construction and never changes.
 */
package org.dratalix.data;

public enum BWRaceStatus {
    BWRaceStatusNL("NL"),
    BWRaceStatusSTA("STA"),
    BWRaceStatusRAC("RAC"),
    BWRaceStatusSTM("STM"),
    BWRaceStatusSUS("SUS"),
    BWRaceStatusARV("ARV"),
    BWRaceStatusRET("RET"),
    BWRaceStatusDNS("DNS"),
    BWRaceStatusDNF("DNF"),
    BWRaceStatusDSQ("DSQ");

    private final String status;

    BWRaceStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
