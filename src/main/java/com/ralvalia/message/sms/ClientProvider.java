/*
 * Creates Aliyun SMS clients from the configured access keys, endpoint and protocol.
 */
package com.ralvalia.message.sms;

import com.aliyun.dysmsapi20170525.Client;
import com.aliyun.teaopenapi.models.Config;

import org.springframework.stereotype.Component;

/**
 * Builds the Aliyun SMS client from {@link SmsProperties}.
 */
@Component
public class ClientProvider {

    private final SmsProperties properties;

    public ClientProvider(SmsProperties properties) {
        this.properties = properties;
    }

    /**
     * Builds a new client on every call from the current properties; nothing is cached. The client
     * constructor declares Exception, so this method does too.
     */
    public Client getClient() throws Exception {
        Config config = new Config()
                .setAccessKeyId(properties.getAccessKeyId())
                .setAccessKeySecret(properties.getAccessKeySecret())
                .setEndpoint(properties.getEndpoint())
                .setProtocol(properties.getProtocol());
        return new Client(config);
    }
}
