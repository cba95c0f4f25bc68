package com.rendavik.eventbus;

/**
 * Carries no data; MainActivity subscribes to it.
 */
public class TestEvent {
}
