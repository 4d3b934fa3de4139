/*
 * Carries one BrokersInfo, fixed at construction, as an EventBus payload.
 */
package com.sellalia.common.bean;

/**
 * 选择券商后通过 EventBus 发给登录页的事件
 */
public class BrokersEvent {
    private final BrokersInfo brokers;

    public BrokersEvent(BrokersInfo brokers) {
        this.brokers = brokers;
    }

    public BrokersInfo getBrokers() {
        return brokers;
    }
}
