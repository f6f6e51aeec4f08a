// Stands in for CkMailMan of the Chilkat mail library (com.chilkatsoft), which no package registry
// serves: sends a CkEmail over SMTP (the port of a host that reads "host:port", else JavaMail's
// mail.smtp.port property when set, else 25; with login when a user name is set), built on
// JavaMail (com.sun.mail:android-mail). The connection stays open for further mails until
// CloseSmtpConnection.
package com.chilkatsoft;

import java.util.Properties;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

public class CkMailMan {
    private String smtpHost;
    private String smtpUsername;
    private String smtpPassword;
    private String lastError = "";
    private Transport transport;

    public void put_SmtpHost(String host) {
        smtpHost = host;
    }

    public void put_SmtpUsername(String username) {
        smtpUsername = username;
    }

    public void put_SmtpPassword(String password) {
        smtpPassword = password;
    }

    public String lastErrorText() {
        return lastError;
    }

    public boolean SendEmail(CkEmail email) {
        try {
            boolean login = smtpUsername != null && smtpUsername.length() > 0;
            Properties props = new Properties();
            props.put("mail.smtp.auth", String.valueOf(login));
            props.put("mail.smtp.connectiontimeout", "30000");
            props.put("mail.smtp.timeout", "30000");
            Session session = Session.getInstance(props);
            MimeMessage message = email.toMimeMessage(session);
            if (transport == null || !transport.isConnected()) {
                int colon = smtpHost.lastIndexOf(':');
                String host = colon > 0 ? smtpHost.substring(0, colon) : smtpHost;
                int port = colon > 0 ? Integer.parseInt(smtpHost.substring(colon + 1)) : Integer.getInteger("mail.smtp.port", 25);
                transport = session.getTransport("smtp");
                transport.connect(host, port, login ? smtpUsername : null, login ? smtpPassword : null);
            }
            transport.sendMessage(message, message.getAllRecipients());
            return true;
        } catch (Exception e) {
            lastError = "SendEmail: " + e;
            return false;
        }
    }

    public boolean CloseSmtpConnection() {
        try {
            if (transport != null) {
                transport.close();
            }
            return true;
        } catch (Exception e) {
            lastError = "CloseSmtpConnection: " + e;
            return false;
        } finally {
            transport = null;
        }
    }
}
