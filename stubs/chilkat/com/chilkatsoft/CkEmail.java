// Stands in for CkEmail of the Chilkat mail library (com.chilkatsoft), which no package registry
// serves: one mail, either read from an IMAP server (headers only, or whole with its attachments)
// or composed here to be sent through CkMailMan. Built on JavaMail (com.sun.mail:android-mail).
package com.chilkatsoft;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

public class CkEmail {

    /** An attached file: its name, its size in bytes, and its content once the whole mail is read. */
    static class Attachment {
        String filename;
        int size;
        String contentType;
        byte[] data;
    }

    String subject = "";
    String from;
    Date date;
    long uid = -1;
    Flags flags = new Flags();
    String htmlBody;
    String plainBody;
    String plainSubtype = "plain";
    final List<InternetAddress> to = new ArrayList<InternetAddress>();
    final List<Attachment> attachments = new ArrayList<Attachment>();

    public CkEmail() {
    }

    /**
     * Reads a mail of an open folder. With whole false only what the headers and the body structure
     * tell is read (names and sizes of attachments); with whole true the whole mail is downloaded,
     * which marks it seen on the server.
     */
    static CkEmail fromMessage(Message message, long uid, boolean whole) throws MessagingException, IOException {
        CkEmail email = new CkEmail();
        email.uid = uid;
        email.flags = message.getFlags();
        Message source = whole ? new MimeMessage((MimeMessage) message) : message;
        email.subject = source.getSubject() == null ? "" : source.getSubject();
        Address[] from = source.getFrom();
        if (from != null && from.length > 0) {
            email.from = from[0] instanceof InternetAddress ? ((InternetAddress) from[0]).getAddress() : from[0].toString();
        }
        email.date = source.getSentDate() != null ? source.getSentDate() : message.getReceivedDate();
        email.readPart(source, whole);
        return email;
    }

    private void readPart(Part part, boolean whole) throws MessagingException, IOException {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = new MimeMultipart(part.getDataHandler().getDataSource());
            for (int i = 0; i < multipart.getCount(); i++) {
                readPart(multipart.getBodyPart(i), whole);
            }
        } else if (part.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
            Attachment attachment = new Attachment();
            attachment.filename = part.getFileName() == null ? "" : part.getFileName();
            attachment.contentType = part.getContentType();
            if (whole) {
                attachment.data = readAll(part.getInputStream());
                attachment.size = attachment.data.length;
            } else {
                // The body structure gives the encoded size; base64 lines carry 57 bytes in 78.
                attachment.size = Math.max(part.getSize(), 0);
                if (part instanceof MimePart && "base64".equalsIgnoreCase(((MimePart) part).getEncoding())) {
                    attachment.size = (int) ((long) attachment.size * 57 / 78);
                }
            }
            attachments.add(attachment);
        } else if (whole && part.isMimeType("text/html") && htmlBody == null) {
            htmlBody = text(part);
        } else if (whole && part.isMimeType("text/plain") && plainBody == null) {
            plainBody = text(part);
        }
    }

    /**
     * The decoded text of a part. Parts and texts are read from their data sources, not through
     * getContent: the content handlers of android-mail don't load on a desktop JVM (Robolectric).
     */
    private static String text(Part part) throws MessagingException, IOException {
        String charset = new ContentType(part.getContentType()).getParameter("charset");
        return new String(readAll(part.getInputStream()), charset == null ? "UTF-8" : MimeUtility.javaCharset(charset));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Builds the mail to send: a multipart/mixed of the body and the attached files. Every part
     * holds bytes, and the multipart is written out here, so that no content handler is needed.
     */
    MimeMessage toMimeMessage(Session session) throws MessagingException, IOException {
        MimeMessage message = new MimeMessage(session);
        if (from != null) {
            message.setFrom(new InternetAddress(from));
        }
        message.setRecipients(Message.RecipientType.TO, to.toArray(new InternetAddress[0]));
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());
        String text = htmlBody != null ? htmlBody : (plainBody == null ? "" : plainBody);
        String subtype = htmlBody != null ? "html" : plainSubtype;
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        body.setDataHandler(new DataHandler(new ByteArrayDataSource(text.getBytes("UTF-8"), "text/" + subtype + "; charset=UTF-8")));
        multipart.addBodyPart(body);
        for (Attachment attachment : attachments) {
            MimeBodyPart filePart = new MimeBodyPart();
            filePart.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment.data, attachment.contentType)));
            filePart.setFileName(attachment.filename);
            filePart.setDisposition(Part.ATTACHMENT);
            multipart.addBodyPart(filePart);
        }
        message.setContent(multipart);
        message.saveChanges();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        multipart.writeTo(bytes);
        String type = message.getContentType();
        message.setDataHandler(new DataHandler(new ByteArrayDataSource(bytes.toByteArray(), type)));
        message.setHeader("Content-Type", type);
        return message;
    }

    /** Writes the date of the mail, in this device's time zone, into time. */
    public void get_LocalDate(SYSTEMTIME time) {
        if (date != null) {
            time.set(date);
        }
    }

    /** The sender's address, or "" when the mail names none. */
    public String fromAddress() {
        return from == null ? "" : from;
    }

    public String subject() {
        return subject;
    }

    public int GetImapUid() {
        return (int) uid;
    }

    public void SetAttachmentFilename(int index, String filename) {
        if (index >= 0 && index < attachments.size()) {
            attachments.get(index).filename = filename;
        }
    }

    /** Saves the attachment at index into dirPath (made if missing) under its file name. */
    public boolean SaveAttachedFile(int index, String dirPath) {
        if (index < 0 || index >= attachments.size() || attachments.get(index).data == null) {
            return false;
        }
        Attachment attachment = attachments.get(index);
        File dir = new File(dirPath);
        dir.mkdirs();
        try {
            OutputStream out = new FileOutputStream(new File(dir, attachment.filename));
            try {
                out.write(attachment.data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean HasHtmlBody() {
        return htmlBody != null;
    }

    public String getHtmlBody() {
        return htmlBody;
    }

    public String getPlainTextBody() {
        return plainBody;
    }

    public void put_Subject(String subject) {
        this.subject = subject == null ? "" : subject;
    }

    public void put_Body(String body) {
        plainBody = body;
    }

    public void put_From(String from) {
        this.from = from;
    }

    /** Adds a recipient; false when the address can't be parsed. */
    public boolean AddTo(String name, String address) {
        try {
            to.add(new InternetAddress(address, name == null || name.length() == 0 ? null : name, "UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void SetHtmlBody(String html) {
        htmlBody = html;
    }

    /** Sets the plain body; contentType is a text type such as "text/plain". */
    public void SetTextBody(String text, String contentType) {
        htmlBody = null;
        plainBody = text;
        plainSubtype = contentType != null && contentType.startsWith("text/") ? contentType.substring(5) : "plain";
    }

    /** Reads the file into the mail; returns its content type, or null when it can't be read. */
    public String addFileAttachment(String path) {
        File file = new File(path);
        try {
            Attachment attachment = new Attachment();
            attachment.data = readAll(new FileInputStream(file));
            attachment.size = attachment.data.length;
            attachment.filename = file.getName();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            attachment.contentType = type == null ? "application/octet-stream" : type;
            attachments.add(attachment);
            return attachment.contentType;
        } catch (IOException e) {
            return null;
        }
    }
}
