package com.tellenix.glservice.interfaces;

/**
 * The client activity bean (bean "clientActivity"); the sync code uses it as a {@link ClientActivityService}.
 */
public interface ClientActivity extends ClientActivityService {
}
