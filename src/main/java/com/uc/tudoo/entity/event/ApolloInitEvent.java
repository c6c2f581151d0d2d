package com.uc.tudoo.entity.event;

/**
 * EventBus event: the player engine is ready, so visible videos may be preloaded.
 */
public class ApolloInitEvent {
}
