package com.obmemex.mobile.hktsmartline.service;

/**
 * The type of DialPadActivity's echoClient field, which nothing sets or reads; so it has no members.
 */
public class EchoClient {
}
