/*
 * Stand-in for Tencent MTA's exception type.
 */
package com.tencent.stat;

public class MtaSDkException extends Exception {
}
