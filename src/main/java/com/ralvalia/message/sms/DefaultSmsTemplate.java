/*
 * Sends a verification code by SMS through the Aliyun dysmsapi client: it builds a SendSmsRequest
 * from the number, the configured sign name, a template picked by the action and the code, then
 * sends it with a client from ClientProvider.
 */
package com.ralvalia.message.sms;

import com.aliyun.dysmsapi20170525.Client;
import com.aliyun.dysmsapi20170525.models.SendSmsRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DefaultSmsTemplate implements SmsTemplate {

    private static final Logger log = LoggerFactory.getLogger(DefaultSmsTemplate.class);

    private final ClientProvider provider;

    private final SmsProperties properties;

    public DefaultSmsTemplate(ClientProvider provider, SmsProperties properties) {
        this.provider = provider;
        this.properties = properties;
    }

    @Override
    public void sendCode(String code, String mobile, Action action) throws Exception {
        // The template code is looked up under "t_" plus the action code, so LOGIN uses key t_2;
        // the code is placed into the JSON parameter {"code":"..."}.
        SendSmsRequest request = new SendSmsRequest();
        //手机号
        request.setPhoneNumbers(mobile);
        //签名名称
        request.setSignName(properties.getSms().getSignName());
        //模板code
        request.setTemplateCode(properties.getSms().getTemplate().get("t_" + action.getCode()));
        //模板参数
        String param = "{\"code\":\"" + code + "\"}";
        request.setTemplateParam(param);
        Client client = provider.getClient();
        // The sendSms result is not inspected, so failures reach the caller only as thrown
        // exceptions.
        client.sendSms(request);
    }
}
