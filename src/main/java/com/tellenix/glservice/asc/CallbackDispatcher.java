/*
 * Declares ways to hand an ICallback a single byte, an int range, a range with bytes or an int
 * array, or simply run it; each may throw.
 */
package com.tellenix.glservice.asc;

public interface CallbackDispatcher {

    void sendByte(ICallback callback, byte runtimePortId) throws Exception;

    void sendRange(ICallback callback, int startVal, int endVal) throws Exception;

    void sendRangeWithData(ICallback callback, int startVal, int endVal, byte[] data) throws Exception;

    void sendInts(ICallback callback, int[] data) throws Exception;

    void run(ICallback callback) throws Exception;
}
