package com.ralvalia.message.mail;

import java.util.Collection;

import javax.mail.MessagingException;

/**
 * Mail sending contract. The MIME variants declare MessagingException. The plain-text variant
 * declares no checked exception.
 */
public interface EmailSender {
    /**
     * 发送普通文本邮件
     * @param to 接收者邮箱
     * @param subject 邮件主题
     * @param content 邮件内容
     */
    void sendSimpleMessage(String to, String subject, String content);

    /**
     * 发送可支持更复杂功能的邮件
     * @param to 接收者邮箱
     * @param subject 邮件主题
     * @param content 邮件内容
     * @throws MessagingException 异常
     */
    void sendMimeMessage(String to, String subject, String content) throws MessagingException;

    /**
     * 向多个接收者发送邮件
     * @param to 接收者邮箱集合
     * @param subject 邮件主题
     * @param content 邮件内容
     * @throws MessagingException 异常
     */
    void sendMassMimeMessage(Collection<String> to, String subject, String content) throws MessagingException;
}
