package com.inmobi.ads;

/**
 * Stand-in for the InMobi SDK's InMobiAdRequestStatus: only the type, as named in the listener;
 * never created, since nothing loads.
 */
public class InMobiAdRequestStatus {
}
