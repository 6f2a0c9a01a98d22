/*
 * Contract for sending a verification code to a mobile number for a given Action.
 */
package com.ralvalia.message.sms;

public interface SmsTemplate {

    void sendCode(String code, String mobile, Action action) throws Exception;
}
