package com.ralvalia.message.sms;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Settings under "aliyun": the SMS client's keys and endpoint, and the SMS sign name and templates
 * keyed "t_" plus the action code.
 */
@Data
@Component
@ConfigurationProperties("aliyun")
public class SmsProperties {

    private String accessKeyId;

    private String accessKeySecret;

    private String endpoint;

    private String protocol;

    private Sms sms = new Sms();

    @Data
    public static class Sms {

        private String signName;

        private Map<String, String> template = new HashMap<>();
    }
}
