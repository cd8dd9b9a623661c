package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AWS Kinesis recorder (an analytics service, not served here and not rebuilt):
 * it keeps the saved records until a submit, and a submit sends nothing; it drops them.
 */
public class KinesisRecorder {
    private final List<String> records = new ArrayList<>();

    public KinesisRecorder(File directory, Regions region, AWSMobileClient credentials, KinesisRecorderConfig config) {
    }

    public synchronized void saveRecord(String record, String streamName) {
        records.add(record);
    }

    public synchronized void submitAllRecords() {
        records.clear();
    }
}
