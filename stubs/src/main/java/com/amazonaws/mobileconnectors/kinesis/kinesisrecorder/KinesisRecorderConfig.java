package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

/** Stand-in for the Kinesis recorder's settings: the partition key the app gives. Not served here. */
public class KinesisRecorderConfig {
    private String partitionKey;

    public KinesisRecorderConfig withPartitionKey(String partitionKey) {
        this.partitionKey = partitionKey;
        return this;
    }
}
