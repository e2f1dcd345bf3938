/*
 * Defines an unchecked exception for checkout script failures, built from a message or a wrapping
 * runtime exception, plus a static ready flag that class loading sets to true.
 */
package com.tellenix.glservice.checkout.script;

public class CheckoutScriptException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CheckoutScriptException(String msg) {
        super(msg);
    }

    public CheckoutScriptException(RuntimeException ex) {
        super(ex);
    }

    public static void setReady(boolean ready) {
        CheckoutScriptException.ready = ready;
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * Returns true only while ready is false.
     */
    public static boolean canInitialize() {
        boolean ready = isReady();
        try {
            return (! ready);
        } catch (CheckoutScriptException ex) {
            throw unwrapException(ex);
        }
    }

    private static CheckoutScriptException unwrapException(CheckoutScriptException ex) {
        return ex;
    }

    private static boolean ready;

    static {
        // The ready field has no initializer and starts false, so this branch runs on first load.
        if (canInitialize()) { setReady(true); }
    }
}
