package standin;

import com.icegreen.greenmail.imap.ImapHostManagerImpl;
import com.icegreen.greenmail.store.InMemoryStore;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.Store;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Stands in for the mail servers of the eFax and voicemail services, which can't be reached here:
 * one GreenMail server with IMAP (QUOTA included, over all folders) and SMTP on free ports of 127.0.0.1. Each
 * account's eFax mailbox (efaxEmail / efaxEmailPw, folders INBOX, fax_in and Trash, a quota of
 * efaxQuotaKB) and voicemail mailbox (netEmail / netEmailPwd) is made at start. The ports are given
 * to this JVM's JavaMail as its mail.imap.port and mail.smtp.port properties, so that a session on
 * the system properties (the app's quota check) and the Chilkat stand-in reach the server at the
 * plain host 127.0.0.1 that the accounts name, as a phone reaches the service's default ports.
 *
 * The helpers below reach the server over IMAP, so tests (which run in their own class loaders)
 * can use them: they put the mails that the tests make into a folder, list a folder, and empty a
 * mailbox.
 */
public class Mail {
    private static final String HOST = "127.0.0.1";

    /** Starts the mail server with the mailboxes of StandInServer's accounts. */
    static void start() throws Exception {
        ServerSetup imap = new ServerSetup(freePort(), HOST, ServerSetup.PROTOCOL_IMAP);
        ServerSetup smtp = new ServerSetup(freePort(), HOST, ServerSetup.PROTOCOL_SMTP);
        // GreenMail reads mails through Jakarta Activation, which would take the content handlers
        // that android-mail's mailcap names (javax ones, unusable here): name Angus Mail's first.
        jakarta.activation.MailcapCommandMap mailcap = new jakarta.activation.MailcapCommandMap();
        for (String type : new String[] {"text/plain", "text/html", "text/xml", "multipart/*", "message/rfc822"}) {
            mailcap.addMailcap(type + ";; x-java-content-handler=org.eclipse.angus.mail.handlers."
                    + (type.equals("multipart/*") ? "multipart_mixed" : type.replace('/', '_')));
        }
        jakarta.activation.CommandMap.setDefaultCommandMap(mailcap);
        GreenMail mail = new GreenMail(new ServerSetup[] {imap, smtp});
        // before any mailbox is made: the store whose quota counts every folder, in KB
        java.lang.reflect.Field storeField = ImapHostManagerImpl.class.getDeclaredField("store");
        storeField.setAccessible(true);
        storeField.set(mail.getManagers().getImapHostManager(), new MailboxStore());
        mail.setQuotaSupported(true);
        mail.start();
        Store store = mail.getManagers().getImapHostManager().getStore();
        for (Map<String, String> account : StandInServer.accounts().values()) {
            if (isSet(account.get("efaxEmail"))) {
                GreenMailUser user = mail.setUser(account.get("efaxEmail"), account.get("efaxEmail"), account.get("efaxEmailPw"));
                mail.getManagers().getImapHostManager().createMailbox(user, "fax_in");
                mail.getManagers().getImapHostManager().createMailbox(user, "Trash");
                if (isSet(account.get("efaxQuotaKB"))) {
                    jakarta.mail.Quota quota = new jakarta.mail.Quota("INBOX");
                    quota.setResourceLimit("STORAGE", Long.parseLong(account.get("efaxQuotaKB")));
                    store.setQuota(quota, user.getQualifiedMailboxName());
                }
            }
            if (isSet(account.get("netEmail"))) {
                mail.setUser(account.get("netEmail"), account.get("netEmail"), account.get("netEmailPwd"));
            }
        }
        System.setProperty("mail.imap.port", String.valueOf(imap.getPort()));
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getPort()));
    }

    /**
     * GreenMail's store, but the STORAGE usage of a quota counts the mails of every folder of the
     * mailbox, in KB (units of 1024 octets, as IMAP's quota and the accounts' efaxQuotaKB count).
     */
    static class MailboxStore extends InMemoryStore {
        @Override
        public jakarta.mail.Quota[] getQuota(String root, String qualifiedRootPrefix) {
            jakarta.mail.Quota[] quotas = super.getQuota(root, qualifiedRootPrefix);
            long bytes = size(getMailbox(USER_NAMESPACE + HIERARCHY_DELIMITER + qualifiedRootPrefix));
            for (jakarta.mail.Quota quota : quotas) {
                for (jakarta.mail.Quota.Resource resource : quota.resources) {
                    if (resource.name.equals("STORAGE")) {
                        resource.usage = (bytes + 1023) / 1024;
                    }
                }
            }
            return quotas;
        }

        private long size(MailFolder folder) {
            long bytes = 0;
            for (StoredMessage message : folder.getMessages()) {
                try {
                    bytes += message.getMimeMessage().getSize();
                } catch (jakarta.mail.MessagingException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (MailFolder child : getChildren(folder)) {
                bytes += size(child);
            }
            return bytes;
        }
    }

    /**
     * A mail of the fax or voicemail service: the subject names the caller ("Fax from 23456789"),
     * the file (a fax or a voice message) is attached under fileName.
     */
    public static String message(String to, String subject, Date date, String fileName, String type, byte[] file) {
        return "From: Message Service <service@messages.example>\r\n"
                + "To: <" + to + ">\r\n"
                + "Subject: " + subject + "\r\n"
                + "Date: " + new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(date) + "\r\n"
                + "MIME-Version: 1.0\r\n"
                + "Content-Type: multipart/mixed; boundary=\"part\"\r\n\r\n"
                + "--part\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                + subject + ".\r\n"
                + "--part\r\nContent-Type: " + type + "; name=\"" + fileName + "\"\r\n"
                + "Content-Disposition: attachment; filename=\"" + fileName + "\"\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n"
                + Base64.getMimeEncoder().encodeToString(file) + "\r\n"
                + "--part--\r\n";
    }

    /** Puts a mail (its MIME text) into folder of the mailbox user, unseen. */
    public static void put(String user, String folder, String mime) throws Exception {
        javax.mail.Store store = open(user);
        try {
            Folder target = store.getFolder(folder);
            target.appendMessages(new Message[] {new MimeMessage(session(), new ByteArrayInputStream(mime.getBytes(StandardCharsets.UTF_8)))});
        } finally {
            store.close();
        }
    }

    /** The subjects of the mails in folder of the mailbox user, oldest first. */
    public static List<String> subjects(String user, String folder) throws Exception {
        javax.mail.Store store = open(user);
        try {
            Folder source = store.getFolder(folder);
            source.open(Folder.READ_ONLY);
            List<String> subjects = new ArrayList<>();
            for (Message message : source.getMessages()) {
                subjects.add(message.getSubject());
            }
            source.close(false);
            return subjects;
        } finally {
            store.close();
        }
    }

    /** Removes every mail from every folder of the mailbox user. */
    public static void empty(String user) throws Exception {
        javax.mail.Store store = open(user);
        try {
            for (Folder folder : store.getDefaultFolder().list("*")) {
                folder.open(Folder.READ_WRITE);
                if (folder.getMessageCount() > 0) {
                    folder.setFlags(1, folder.getMessageCount(), new Flags(Flags.Flag.DELETED), true);
                }
                folder.close(true);
            }
        } finally {
            store.close();
        }
    }

    /** Signs in to the mailbox user with the password that its account names. */
    private static javax.mail.Store open(String user) throws Exception {
        String password = null;
        for (Map<String, String> account : StandInServer.accounts().values()) {
            if (user.equals(account.get("efaxEmail"))) {
                password = account.get("efaxEmailPw");
            } else if (user.equals(account.get("netEmail"))) {
                password = account.get("netEmailPwd");
            }
        }
        javax.mail.Store store = session().getStore("imap");
        store.connect(HOST, user, password);
        return store;
    }

    private static Session session() {
        return Session.getInstance(new Properties(System.getProperties()));
    }

    private static boolean isSet(String value) {
        return value != null && !value.isEmpty() && !value.equals("NA");
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
