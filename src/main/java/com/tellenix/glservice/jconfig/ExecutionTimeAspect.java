package com.tellenix.glservice.jconfig;

/**
 * Times executions (bean "timerAscpect").
 */
public class ExecutionTimeAspect {
}
