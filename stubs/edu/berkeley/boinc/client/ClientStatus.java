// Stand-in for the BOINC Android client's edu.berkeley.boinc.client.ClientStatus: the client's state as last polled.
package edu.berkeley.boinc.client;

/** The client's state, with BOINC's codes. */
public class ClientStatus {
    /** 1: running. */
    public Integer setupStatus;
    /** 1: suspended, 3: computing. */
    public Integer computingStatus;
    /** Why computing is suspended, 0 while computing. */
    public Integer computingSuspendReason;
    /** 1: no usable network, 2: network available. */
    public Integer networkStatus;
}
