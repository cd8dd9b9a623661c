package com.amazonaws.mobile.client;

/** Stand-in for the AWS mobile client's sign-in state: always a guest (no AWS account here). */
public class UserStateDetails {
}
