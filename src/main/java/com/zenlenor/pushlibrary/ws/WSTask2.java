package com.zenlenor.pushlibrary.ws;

/**
 * Declares no fields or methods.
 */
public class WSTask2{
}
