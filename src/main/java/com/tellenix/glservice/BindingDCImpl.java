package com.tellenix.glservice;

import com.tellenix.glservice.interfaces.BindingDC;

/**
 * Binding of the server instances of a data center (bean "bindingdc").
 */
public class BindingDCImpl implements BindingDC {
}
