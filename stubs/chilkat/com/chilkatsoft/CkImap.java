// Stands in for CkImap of the Chilkat mail library (com.chilkatsoft), which no package registry
// serves: an IMAP client (plain IMAP; the port of a host that reads "host:port", else JavaMail's
// mail.imap.port property when set, else 143), built on JavaMail (com.sun.mail:android-mail).
// UnlockComponent is the library's licence check: this stand-in carries no licence, so it refuses
// every code.
package com.chilkatsoft;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;

/**
 * Each call maps onto one JavaMail Store and the one open Folder that SelectMailbox sets, which
 * the search, fetch, flag, copy and expunge calls all use. Connect only probes the server's
 * greeting; Login then opens the session that JavaMail keeps.
 */
public class CkImap {
    /**
     * Only a failing call sets this and no call clears it, so after a success lastErrorText still
     * shows the last failure. Chilkat's LastErrorText instead describes the most recent call,
     * whether it failed or not.
     */
    private String lastError = "";
    private int connectTimeout = 30;
    private String host;
    private int port = 143;
    private Store store;
    private boolean loggedIn;
    private Folder folder;

    /** The licence check: no unlock code is accepted. */
    public boolean UnlockComponent(String unlockCode) {
        lastError = "UnlockComponent: no licence is available, so the component stays locked.";
        return false;
    }

    public String lastErrorText() {
        return lastError;
    }

    /** Connect and read timeout, in seconds. */
    public void put_ConnectTimeout(int seconds) {
        connectTimeout = seconds;
    }

    /** Checks that an IMAP server answers at hostname ("host" or "host:port"); Login then signs in. */
    public boolean Connect(String hostname) {
        loggedIn = false;
        int colon = hostname == null ? -1 : hostname.lastIndexOf(':');
        try {
            host = colon > 0 ? hostname.substring(0, colon) : hostname;
            port = colon > 0 ? Integer.parseInt(hostname.substring(colon + 1)) : Integer.getInteger("mail.imap.port", 143);
            // This socket is closed as soon as the greeting is read, and Login opens a new
            // connection through JavaMail. In Chilkat, Login signs in over the connection that
            // Connect opened.
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(host, port), connectTimeout * 1000);
                socket.setSoTimeout(connectTimeout * 1000);
                String greeting = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII")).readLine();
                if (greeting == null || !(greeting.startsWith("* OK") || greeting.startsWith("* PREAUTH"))) {
                    lastError = "Connect: no IMAP greeting from " + hostname + ": " + greeting;
                    return false;
                }
            } finally {
                socket.close();
            }
            return true;
        } catch (Exception e) {
            lastError = "Connect: " + hostname + ": " + e;
            return false;
        }
    }

    public boolean Login(String username, String password) {
        try {
            Properties props = new Properties();
            props.put("mail.imap.connectiontimeout", String.valueOf(connectTimeout * 1000));
            props.put("mail.imap.timeout", String.valueOf(connectTimeout * 1000));
            store = Session.getInstance(props).getStore("imap");
            store.connect(host, port, username, password);
            loggedIn = true;
            return true;
        } catch (Exception e) {
            lastError = "Login: " + e;
            return false;
        }
    }

    public boolean IsLoggedIn() {
        return loggedIn;
    }

    /** Opens mailbox for reading and writing; the mailbox open before is closed without expunging. */
    public boolean SelectMailbox(String mailbox) {
        try {
            closeFolder(false);
            Folder selected = store.getFolder(mailbox);
            selected.open(Folder.READ_WRITE);
            folder = selected;
            return true;
        } catch (Exception e) {
            lastError = "SelectMailbox: " + mailbox + ": " + e;
            return false;
        }
    }

    /** Only the criteria "ALL" is known. The set holds UIDs when bUid, else sequence numbers. */
    public CkMessageSet Search(String criteria, boolean bUid) {
        if (!"ALL".equalsIgnoreCase(criteria)) {
            lastError = "Search: unsupported criteria " + criteria;
            return null;
        }
        try {
            Message[] messages = folder.getMessages();
            CkMessageSet set = new CkMessageSet();
            set.hasUids = bUid;
            if (bUid) {
                FetchProfile profile = new FetchProfile();
                profile.add(UIDFolder.FetchProfileItem.UID);
                folder.fetch(messages, profile);
            }
            for (Message message : messages) {
                set.ids.add(bUid ? ((UIDFolder) folder).getUID(message) : (long) message.getMessageNumber());
            }
            return set;
        } catch (Exception e) {
            lastError = "Search: " + e;
            return null;
        }
    }

    public CkMessageSet GetAllUids() {
        return Search("ALL", true);
    }

    /** Fetches the headers, flags and attachment names and sizes of the mails in set. */
    public CkEmailBundle FetchHeaders(CkMessageSet set) {
        try {
            Message[] messages = messagesOf(set);
            FetchProfile profile = new FetchProfile();
            profile.add(FetchProfile.Item.ENVELOPE);
            profile.add(FetchProfile.Item.FLAGS);
            profile.add(FetchProfile.Item.CONTENT_INFO);
            profile.add(UIDFolder.FetchProfileItem.UID);
            folder.fetch(messages, profile);
            CkEmailBundle bundle = new CkEmailBundle();
            for (Message message : messages) {
                bundle.emails.add(CkEmail.fromMessage(message, ((UIDFolder) folder).getUID(message), false));
            }
            return bundle;
        } catch (Exception e) {
            lastError = "FetchHeaders: " + e;
            return null;
        }
    }

    /** Downloads a whole mail, which marks it seen; null when there is no such mail. */
    public CkEmail FetchSingle(int id, boolean bUid) {
        try {
            Message message = messageOf(id, bUid);
            if (message == null) {
                lastError = "FetchSingle: no message " + id;
                return null;
            }
            return CkEmail.fromMessage(message, ((UIDFolder) folder).getUID(message), true);
        } catch (Exception e) {
            lastError = "FetchSingle: " + e;
            return null;
        }
    }

    public int GetMailNumAttach(CkEmail email) {
        return email == null ? 0 : email.attachments.size();
    }

    public String getMailAttachFilename(CkEmail email, int index) {
        if (email == null || index < 0 || index >= email.attachments.size()) {
            return null;
        }
        return email.attachments.get(index).filename;
    }

    /** Size in bytes, or -1 when there is no such attachment. */
    public int GetMailAttachSize(CkEmail email, int index) {
        if (email == null || index < 0 || index >= email.attachments.size()) {
            return -1;
        }
        return email.attachments.get(index).size;
    }

    /** 1 when the mail carries the flag (such as "Seen" or "\Deleted", in any case), else 0. */
    public int GetMailFlag(CkEmail email, String flagName) {
        if (email == null) {
            return -1;
        }
        return email.flags.contains(flag(flagName)) ? 1 : 0;
    }

    public boolean SetMailFlag(CkEmail email, String flagName, int value) {
        try {
            Message message = messageOf((int) email.uid, true);
            if (message == null) {
                lastError = "SetMailFlag: no message " + email.uid;
                return false;
            }
            Flags flags = flag(flagName);
            message.setFlags(flags, value != 0);
            if (value != 0) {
                email.flags.add(flags);
            } else {
                email.flags.remove(flags);
            }
            return true;
        } catch (Exception e) {
            lastError = "SetMailFlag: " + e;
            return false;
        }
    }

    public boolean SetFlags(CkMessageSet set, String flagName, int value) {
        try {
            folder.setFlags(messagesOf(set), flag(flagName), value != 0);
            return true;
        } catch (Exception e) {
            lastError = "SetFlags: " + e;
            return false;
        }
    }

    /** Copies a mail into another mailbox of the same account. */
    public boolean Copy(int id, boolean bUid, String mailbox) {
        try {
            Message message = messageOf(id, bUid);
            if (message == null) {
                lastError = "Copy: no message " + id;
                return false;
            }
            folder.copyMessages(new Message[] { message }, store.getFolder(mailbox));
            return true;
        } catch (Exception e) {
            lastError = "Copy: " + e;
            return false;
        }
    }

    /** Removes the mails flagged deleted from the selected mailbox. */
    public boolean Expunge() {
        try {
            folder.expunge();
            return true;
        } catch (Exception e) {
            lastError = "Expunge: " + e;
            return false;
        }
    }

    public boolean ExpungeAndClose() {
        try {
            closeFolder(true);
            return true;
        } catch (Exception e) {
            lastError = "ExpungeAndClose: " + e;
            return false;
        }
    }

    public boolean Disconnect() {
        loggedIn = false;
        try {
            closeFolder(false);
            if (store != null) {
                store.close();
            }
            return true;
        } catch (Exception e) {
            lastError = "Disconnect: " + e;
            return false;
        } finally {
            folder = null;
            store = null;
        }
    }

    private void closeFolder(boolean expunge) throws Exception {
        Folder open = folder;
        folder = null;
        if (open != null && open.isOpen()) {
            open.close(expunge);
        }
    }

    private Message messageOf(int id, boolean bUid) throws Exception {
        if (bUid) {
            return ((UIDFolder) folder).getMessageByUID(id);
        }
        return id >= 1 && id <= folder.getMessageCount() ? folder.getMessage(id) : null;
    }

    /** The mails of set that are still in the selected mailbox. */
    private Message[] messagesOf(CkMessageSet set) throws Exception {
        List<Message> messages = new ArrayList<Message>();
        for (Long id : set.ids) {
            Message message = messageOf((int) (long) id, set.hasUids);
            if (message != null) {
                messages.add(message);
            }
        }
        return messages.toArray(new Message[0]);
    }

    private static Flags flag(String name) {
        String n = name.startsWith("\\") ? name.substring(1) : name;
        if (n.equalsIgnoreCase("Seen")) return new Flags(Flags.Flag.SEEN);
        if (n.equalsIgnoreCase("Deleted")) return new Flags(Flags.Flag.DELETED);
        if (n.equalsIgnoreCase("Answered")) return new Flags(Flags.Flag.ANSWERED);
        if (n.equalsIgnoreCase("Flagged")) return new Flags(Flags.Flag.FLAGGED);
        if (n.equalsIgnoreCase("Draft")) return new Flags(Flags.Flag.DRAFT);
        return new Flags(n);
    }
}
