package com.amazonaws.regions;

/** Stand-in for the AWS SDK's regions (the Kinesis recorder's region). Not served here. */
public enum Regions {
    US_WEST_2
}
