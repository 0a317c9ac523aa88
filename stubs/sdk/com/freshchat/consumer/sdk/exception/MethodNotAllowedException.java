// Stand-in for the Freshchat SDK's checked exception (chat service).
package com.freshchat.consumer.sdk.exception;

public class MethodNotAllowedException extends Exception {
}
