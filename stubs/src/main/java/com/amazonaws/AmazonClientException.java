package com.amazonaws;

/** Stand-in for the AWS SDK's client-side failure (the Kinesis recorder's submit throws it). Not served here. */
public class AmazonClientException extends RuntimeException {
    public AmazonClientException(String message) {
        super(message);
    }
}
