/*
 * Forwards every logged event to a set of attached Logback appenders, but may refuse to attach
 * some of them depending on JVM system properties. Class loading decodes the two property names;
 * addAppender then checks them before attaching, and all other AppenderAttachable calls pass
 * straight to the shared delegate.
 */
package com.tellenix.glservice.logging;

import ch.qos.logback.core.Appender;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.UnsynchronizedAppenderBase;
import ch.qos.logback.core.spi.AppenderAttachable;
import ch.qos.logback.core.spi.AppenderAttachableImpl;

import java.util.Iterator;

@SuppressWarnings("all")
public class FilteringAppender<E> extends UnsynchronizedAppenderBase<E> implements AppenderAttachable<E> {

    private static final String[] skipPropertyNames;
    static {
        String[] propNames = new String[2];
        String propNameList = 
                ":HT\u0018H3Ls@NEE>G8\nA_H9X\u0017:HT\u0018H3Ls@NEE>G8\nDYJ/D1A";
        int piecesDone = 0;
        int i = 0;
        int len = propNameList.length();
        // The first piece length is fixed; each later length is the single char after the previous
        // piece, which is why i skips one extra position.
        int pieceLen = 21;
        do {
            char[] elements = propNameList.substring(i, i+pieceLen).toCharArray();
            // The XOR key cycles every 7 positions and restarts at j = 0 for each piece.
            for (int j = 0, elementsLen = elements.length; j < elementsLen; j++)
                elements[j] ^= 12 ^ (j % 7 == 0 ? 81 : (j % 7 == 1 ? 40 : (j % 7 == 2 ? 43 : (j % 7 == 3 ? 58 : (j % 7 == 4 ? 40 : (j % 7 == 5 ? 80 : 39))))));
            propNames[piecesDone++] = new String(elements).intern();
            i += pieceLen;
            if (i < len) {
                pieceLen = propNameList.charAt(i);
                i++;
            }
        } while (i < len);
        skipPropertyNames = propNames;
    }

    protected AppenderAttachableImpl<E> delegate = new AppenderAttachableImpl<>();

    @Override
    protected void append(E eventObject) {
        delegate.appendLoopOnAppenders(eventObject);
    }

    @Override
    public void addAppender(Appender<E> newAppender) {
        // Console appenders consult only the second property, all others only the first;
        // Boolean.getBoolean is true only for the text "true", ignoring case.
        if (newAppender instanceof ConsoleAppender) {
            final boolean suppressOutput = Boolean.getBoolean(skipPropertyNames[1]);
            if (suppressOutput) {
                // The skip is silent, so the caller cannot tell the appender was never attached.
                return;
            }
        }
        else if (Boolean.getBoolean(skipPropertyNames[0])) {
            return;
        }
        delegate.addAppender(newAppender);
    }

    @Override
    public Iterator<Appender<E>> iteratorForAppenders() {
        return delegate.iteratorForAppenders();
    }

    @Override
    public Appender<E> getAppender(String name) {
        return delegate.getAppender(name);
    }

    @Override
    public boolean isAttached(Appender<E> appender) {
        return delegate.isAttached(appender);
    }

    @Override
    public void detachAndStopAllAppenders() {
        delegate.detachAndStopAllAppenders();
    }

    @Override
    public boolean detachAppender(Appender<E> appender) {
        return delegate.detachAppender(appender);
    }

    @Override
    public boolean detachAppender(String name) {
        return delegate.detachAppender(name);
    }
}
