/*
 * Marker types for Jackson views; Size and Nested both extend Normal.
 */
package com.tellenix.lm.tools.json;

public interface ReservationView {
    interface Size extends Normal{};
    interface Normal {};
    interface Nested extends Normal{};
}
