package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the AWS Kinesis recorder (an analytics service, not served here and not rebuilt):
 * it keeps the saved records, one line each, in the file "records" of its directory until a
 * submit, and a submit sends nothing; it drops them.
 */
public class KinesisRecorder {
    private final File records;

    public KinesisRecorder(File directory, Regions region, AWSMobileClient credentials, KinesisRecorderConfig config) {
        records = new File(directory, "records");
    }

    public synchronized void saveRecord(String record, String streamName) {
        try (FileWriter writer = new FileWriter(records, true)) {
            writer.write(record + "\n");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized void submitAllRecords() {
        records.delete();
    }
}
