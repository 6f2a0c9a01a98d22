/*
 * Sends email through Spring's JavaMailSender, using the configured mail account as the sender.
 * Plain text goes out as a simple message. The single-recipient MIME method delegates to the mass
 * method, which builds one multipart UTF-8 message with an HTML body addressed to every recipient.
 */
package com.ralvalia.message.mail;

import java.util.Collection;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Component;

/**
 * {@link EmailSender} on Spring's JavaMailSender; the MIME variants send HTML.
 */
@Component
public class JavaMailEmailSender implements EmailSender {

    private final JavaMailSender sender;

    /**
     * The sender address comes from spring.mail.username, the same property used for the mail
     * account.
     */
    private final String from;

    public JavaMailEmailSender(JavaMailSender sender, @Value("${spring.mail.username}") String from) {
        this.sender = sender;
        this.from = from;
    }

    @Override
    public void sendSimpleMessage(String to, String subject, String content) {
        SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom(from);
        message.setTo(to);
        message.setSubject(subject);
        message.setText(content);
        sender.send(message);
    }

    @Override
    public void sendMimeMessage(String to, String subject, String content) throws MessagingException {
        // List.of throws NullPointerException when the address is null.
        sendMassMimeMessage(List.of(to), subject, content);
    }

    @Override
    public void sendMassMimeMessage(Collection<String> to, String subject, String content) throws MessagingException {
        MimeMessage message = sender.createMimeMessage();
        // Multipart mode with UTF-8 encoding, so non-ASCII subjects and bodies are encoded
        // correctly.
        MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8");
        helper.setFrom(from);
        // All recipients go into one To header, so each of them sees the others' addresses.
        helper.setTo(to.toArray(new String[0]));
        helper.setSubject(subject);
        // The true flag sends the content as HTML rather than plain text.
        helper.setText(content, true);
        sender.send(message);
    }
}
