// Stand-in server (not the real one): the HTTP mail API, its mail kept by an in-process GreenMail (SMTP 3025, POP3 3110, IMAP 3143).
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.mail.MovingMessage;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.user.MessageDeliveryHandler;
import com.icegreen.greenmail.user.UserImpl;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import jakarta.activation.DataHandler;
import jakarta.mail.Address;
import jakarta.mail.Flags;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** /mail/rs/m/mail/*, /contacts/rs/m/contacts/mobileContactsService/*, /m/* (old login, push settings, upgrade check). */
public class MailApi {
    static final String M = "/mail/rs/m/mail/", C = "/contacts/rs/m/contacts/mobileContactsService/";
    /** IMAP folder names of the system folders, in the order the app lists them; navName = the name the app maps to its folder type. */
    static final String[] SYS = {"INBOX", "Sent", "Drafts", "Trash", "Spam"};
    static final String[] SYS_NAMES = {"Inbox", "Sent", "Drafts", "Trash", "Spam"};
    static final String FORWARDED = "$Forwarded", RECEIPT_DONE = "$ReceiptDone";
    /** navNames the app maps to its contacts-mail folder (mails of the star contacts) and to-do folder; TODO is also the to-do label's id. */
    static final String CONTACTS = "ContactsMail", TODO = "gtasks_label_Id";
    /** navId of the to-do folder (the mails of the to-do label), apart from the label's id: the app keys its folder rows by navId, and the label's row would replace the folder's. */
    static final String TODO_NAV = "TodoMail";
    /** Headers of a special mail's notice: its alvedexFlag (P locked, B burn after reading, V held for audit) and burn / verify id. */
    static final String FLAG = "X-Alvedex-Flag", FLAG_ID = "X-Alvedex-Id", SEALED = "ENCRYPT_MAIL_EML.zip";
    static final int SMTP = 3025, POP3 = 3110, IMAP = 3143;

    private final Store store;
    private final FileApi files;
    private final JSONObject seed;
    private final GreenMail gm;
    /** user -> labels [{labelId,labelName,colorLabel,bgColor,sort}]; user -> Message-ID -> labelIds. */
    private final Map<String, JSONArray> labels = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Set<String>>> mailLabels = new ConcurrentHashMap<>();
    /** user -> star contacts [{contactsLabelId,contactsId,contactsType,email,fullName}]. */
    private final Map<String, JSONArray> stars = new ConcurrentHashMap<>();
    private final Map<String, String> nickNames = new ConcurrentHashMap<>();
    /** user -> push settings {registrationId,deviceCode,osType,enabled,isLabel,navIds,isNightSilence}. */
    final Map<String, JSONObject> push = new ConcurrentHashMap<>();
    /** calendar uid -> user -> reply flag. */
    private final Map<String, Map<String, String>> calReplies = new ConcurrentHashMap<>();
    /** burn id -> the burn-after-read mail, until it is read; verify id -> a mail held for audit. */
    private final Map<String, MimeMessage> burning = new ConcurrentHashMap<>();
    private final Map<String, Held> held = new ConcurrentHashMap<>();
    /** user -> the senders the user refused (rejectMails): their later mails go to the user's Spam. */
    private final Map<String, Set<String>> refused = new ConcurrentHashMap<>();

    public MailApi(Store store) throws Exception {
        this.store = store;
        this.files = new FileApi(store);
        File f = new File(store.dataDir, "mail.json");
        seed = f.exists() ? JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
        gm = new GreenMail(new ServerSetup[]{new ServerSetup(SMTP, "127.0.0.1", "smtp"),
                new ServerSetup(POP3, "127.0.0.1", "pop3"), new ServerSetup(IMAP, "127.0.0.1", "imap")});
        gm.start();
        ImapHostManager ihm = gm.getManagers().getImapHostManager();
        // a mail from a sender its recipient refused (rejectMails) is delivered to the recipient's Spam
        MessageDeliveryHandler toInbox = gm.getUserManager().getMessageDeliveryHandler();
        gm.getUserManager().setMessageDeliveryHandler((msg, to) -> {
            GreenMailUser gu = toInbox.handle(msg, to);
            Address[] from = msg.getMessage().getFrom();
            String sender = from == null || from.length == 0 ? "" : ((InternetAddress) from[0]).getAddress().toLowerCase();
            if (!refused.getOrDefault(gu.getEmail().toLowerCase(), Set.of()).contains(sender)) return gu;
            return new UserImpl(gu.getEmail(), gu.getLogin(), gu.getPassword(), ihm) {
                @Override
                public void deliver(MovingMessage m) {
                    try {
                        ihm.getFolder(gu, "Spam").store(m);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
        });
        for (int i = 0; i < store.users.size(); i++) {
            JSONObject u = store.users.getJSONObject(i);
            GreenMailUser gu = gm.setUser(u.getString("username"), u.getString("username"), u.getString("password"));
            for (int k = 1; k < SYS.length; k++) {
                if (ihm.getFolder(gu, SYS[k]) == null) ihm.createMailbox(gu, SYS[k]);
            }
            JSONArray ls = new JSONArray();
            JSONArray seedLabels = seed.getJSONObject("labels") == null ? null : seed.getJSONObject("labels").getJSONArray(u.getString("username"));
            labels.put(key(u), ls);
            if (seed.getJSONObject("todoLabel") != null) addLabel(u, seed.getJSONObject("todoLabel"));
            if (seedLabels != null) for (int k = 0; k < seedLabels.size(); k++) addLabel(u, seedLabels.getJSONObject(k));
        }
        JSONArray mails = seed.getJSONArray("mails");
        for (int i = 0; mails != null && i < mails.size(); i++) {
            JSONObject m = mails.getJSONObject(i);
            JSONObject from = store.userByName(m.getString("from"));
            JSONObject mail = new JSONObject();
            mail.put("to", m.getString("to"));
            mail.put("subject", m.getString("subject"));
            mail.put("plainText", m.getString("text"));
            MimeMessage mm = compose(from, mail, null);
            String id = "S" + store.newId();
            if (m.getString("password") != null) mm = notice(mm, "P", null, seal(m.getString("password"), mm));
            if (m.getBooleanValue("burn")) {
                burning.put(id, mm);
                mm = notice(mm, "B", id, null);
            }
            if (m.getString("auditor") != null) {
                held.put(id, new Held(from, mm, m.getString("auditor")));
                MimeMessage n = notice(mm, "V", id, null);
                Transport.send(n, parseAddrs(m.getString("auditor")), from.getString("username"), from.getString("password"));
            } else {
                send(from, mm);
            }
        }
    }

    public void register() {
        Map<String, Main.Api> r = Main.ROUTES;
        r.put(M + "mailListService/systemNavList", this::systemNav);
        r.put(M + "mailListService/customNavList", this::customNav);
        r.put(M + "mailListService/queryMailBoxs", this::mailBoxes);
        r.put(M + "mailListService/queryContactsMailList", this::contactMails);
        r.put(M + "mailListService/queryFolders", this::folders);
        r.put(M + "mailReadService/readMail", this::readMail);
        r.put(M + "mailReadService/queryUnReadCount", this::unreadCount);
        r.put(M + "mailReadService/receiptMail", this::receipt);
        r.put(M + "mailReadService/replyCalendarMail", this::replyCalendar);
        r.put(M + "mailOperateService/decryptMail", this::decrypt);
        r.put(M + "mailReadService/readImmolationMail", this::readBurning);
        r.put(M + "mailReadService/readVerifyMail", this::readHeld);
        r.put(M + "mailOperateService/auditMail", this::audit);
        r.put(M + "mailWriteService/editMail", this::editMail);
        r.put(M + "mailWriteService/sendMail", h -> write(h, false));
        r.put(M + "mailWriteService/saveDraftMail", h -> write(h, true));
        r.put(M + "mailWriteService/uploadFile", this::upload);
        r.put(M + "mailWriteService/downloadFile", this::download);
        r.put(M + "mailOperateService/deleteMails", h -> operate(h, "delete"));
        r.put(M + "mailOperateService/removeMails", h -> operate(h, "remove"));
        r.put(M + "mailOperateService/markAsReads", h -> operate(h, "read"));
        r.put(M + "mailOperateService/markAsUnreads", h -> operate(h, "unread"));
        r.put(M + "mailOperateService/moveMails", h -> operate(h, "move"));
        r.put(M + "mailOperateService/rejectMails", h -> operate(h, "reject"));
        r.put(M + "mailOperateService/markAllAsRead", this::markAllRead);
        r.put(M + "mailLabelService/queryLabels", this::queryLabels);
        r.put(M + "mailLabelService/addLabel", this::addLabel);
        r.put(M + "mailLabelService/markLabels", this::markLabels);
        r.put(M + "mailLabelService/queryMailLabels", this::queryMailLabels);
        r.put(M + "mailSetupService/getMailSize", h -> { if (SecurityApi.auth(store, h) != null) h.ok(seed.getLongValue("attachLimit")); });
        r.put(M + "mailSetupService/getSetup", this::getSetup);
        r.put(M + "mailSetupService/updateSetup", this::updateSetup);
        r.put(C + "queryRecentContacts", this::recentContacts);
        r.put(C + "queryLabelContacts", h -> { JSONObject u = SecurityApi.auth(store, h); if (u != null) reply(h, "contactsList", stars(u)); });
        r.put(C + "queryContacts", this::personalContacts);
        r.put(C + "queryCompanyContacts", this::companyContacts);
        r.put(C + "setContactsLabels", h -> star(h, false));
        r.put(C + "addContactsLabels", h -> star(h, true));
        r.put(C + "deleteContactsLabels", this::unstar);
        r.put("/m/j_spring_security_check", this::oldLogin);
        r.put("/m/addUserMailPush", h -> pushSet(h, Boolean.TRUE));
        r.put("/m/delUserMailPush", h -> pushSet(h, Boolean.FALSE));
        r.put("/m/mSetup/setNewMailNotify", h -> pushSet(h, null));
        r.put("/m/jPush/clearPushSet", this::clearPush);
        r.put("/m/mSetup/getLatestVersion", this::latestVersion);
    }

    // ---------------- folders and lists ----------------

    static String key(JSONObject u) {
        return u.getString("username").toLowerCase();
    }

    GreenMailUser gmUser(JSONObject u) {
        return gm.getUserManager().getUser(u.getString("username"));
    }

    MailFolder folder(JSONObject u, String name) throws Exception {
        ImapHostManager ihm = gm.getManagers().getImapHostManager();
        return "INBOX".equalsIgnoreCase(name) ? ihm.getInbox(gmUser(u)) : ihm.getFolder(gmUser(u), name);
    }

    /** IMAP folder names of the user: the system ones first, then those made over IMAP. */
    List<String> folderNames(JSONObject u) throws Exception {
        List<String> names = new ArrayList<>(Arrays.asList(SYS));
        for (MailFolder f : gm.getManagers().getImapHostManager().listMailboxes(gmUser(u), "*")) {
            String n = f.getFullName();
            if (n.startsWith("#mail.")) n = n.indexOf('.', 6) < 0 ? "" : n.substring(n.indexOf('.', 6) + 1);
            if (f.isSelectable() && !n.isEmpty() && !containsIgnoreCase(names, n)) names.add(n);
        }
        return names;
    }

    static boolean containsIgnoreCase(List<String> l, String s) {
        for (String x : l) if (x.equalsIgnoreCase(s)) return true;
        return false;
    }

    JSONObject nav(JSONObject u, String navId, String navName, String type, String table, int unread, String color) {
        JSONObject o = new JSONObject(true);
        o.put("navId", navId);
        o.put("navName", navName);
        o.put("type", type);
        o.put("tableName", table);
        o.put("unreadCount", String.valueOf(unread));
        o.put("navColor", color);
        o.put("userId", u.getString("uuid"));
        return o;
    }

    void systemNav(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        JSONArray data = new JSONArray();
        for (int i = 0; i < SYS.length; i++) data.add(nav(u, SYS[i], SYS_NAMES[i], "0", SYS[i], folder(u, SYS[i]).getUnseenCount(), ""));
        int unread = 0;
        for (Ref r : contactRefs(u, null)) if (!r.m.isSet(Flags.Flag.SEEN)) unread++;
        data.add(nav(u, CONTACTS, CONTACTS, "0", CONTACTS, unread, ""));
        unread = 0;
        for (Ref r : labelled(u, TODO)) if (!r.m.isSet(Flags.Flag.SEEN)) unread++;
        data.add(nav(u, TODO_NAV, TODO, "0", TODO_NAV, unread, ""));
        h.ok(data);
    }

    /** The user's own folders (type 1) and labels (type 3). */
    void customNav(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        JSONArray data = new JSONArray();
        for (String n : folderNames(u)) {
            if (!containsIgnoreCase(Arrays.asList(SYS), n)) data.add(nav(u, n, n, "1", n, folder(u, n).getUnseenCount(), ""));
        }
        for (Object o : labels.get(key(u))) {
            JSONObject l = (JSONObject) o;
            int unread = 0;
            for (Ref r : labelled(u, l.getString("labelId"))) if (!r.m.isSet(Flags.Flag.SEEN)) unread++;
            data.add(nav(u, l.getString("labelId"), l.getString("labelName"), "3", l.getString("labelId"), unread, l.getString("colorLabel")));
        }
        h.ok(data);
    }

    void folders(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        JSONArray list = new JSONArray();
        int sort = 0;
        for (String n : folderNames(u)) {
            MailFolder f = folder(u, n);
            JSONObject o = new JSONObject(true);
            o.put("folderId", n);
            int sys = Arrays.asList(SYS).indexOf(n);
            o.put("folderName", sys >= 0 ? SYS_NAMES[sys] : n);
            o.put("type", sys >= 0 ? "0" : "1");
            o.put("unreadCount", String.valueOf(f.getUnseenCount()));
            o.put("totalCount", String.valueOf(f.getMessageCount()));
            long used = 0;
            for (StoredMessage m : f.getMessages()) used += Math.max(0, m.getMimeMessage().getSize());
            o.put("usedSpace", String.valueOf(used));
            o.put("color", "");
            o.put("sort", String.valueOf(sort++));
            o.put("account_id", u.getString("username"));
            list.add(o);
        }
        reply(h, "folderList", list);
    }

    /** One stored mail and the folder that holds it; uuid = folder name + ':' + IMAP uid. */
    static class Ref {
        final String folder;
        final MailFolder f;
        final StoredMessage m;

        Ref(String folder, MailFolder f, StoredMessage m) {
            this.folder = folder;
            this.f = f;
            this.m = m;
        }

        String uuid() {
            return folder + ":" + m.getUid();
        }

        long time() {
            return m.getReceivedDate().getTime() / 1000;
        }
    }

    /** The user's mail with this uuid, or null once "no such mail" is answered. */
    Ref mailOf(Http h, JSONObject u, String uuid) throws Exception {
        Ref r = ref(u, uuid);
        if (r == null) h.fail("2", "邮件不存在");
        return r;
    }

    Ref ref(JSONObject u, String uuid) throws Exception {
        int i = uuid == null ? -1 : uuid.lastIndexOf(':');
        if (i < 0) return null;
        MailFolder f = folder(u, uuid.substring(0, i));
        StoredMessage m = f == null ? null : f.getMessage(Long.parseLong(uuid.substring(i + 1)));
        return m == null ? null : new Ref(uuid.substring(0, i), f, m);
    }

    List<Ref> refs(JSONObject u, String folderName) throws Exception {
        List<Ref> l = new ArrayList<>();
        MailFolder f = folder(u, folderName);
        if (f != null) for (StoredMessage m : f.getMessages()) if (!m.isSet(Flags.Flag.DELETED)) l.add(new Ref(folderName, f, m));
        return l;
    }

    /** Mails outside Trash and Spam. */
    List<Ref> live(JSONObject u) throws Exception {
        List<Ref> l = new ArrayList<>();
        for (String n : folderNames(u)) if (!n.equals("Trash") && !n.equals("Spam")) l.addAll(refs(u, n));
        return l;
    }

    List<Ref> labelled(JSONObject u, String labelId) throws Exception {
        List<Ref> l = new ArrayList<>();
        for (Ref r : live(u)) if (labelsOf(u, r).contains(labelId)) l.add(r);
        return l;
    }

    /** The mails of the request's navId: a folder's, a label's (type 2 or 3), or the to-do folder's (its label's). */
    List<Ref> listed(JSONObject u, JSONObject req) throws Exception {
        String navId = req.getString("navId");
        return TODO_NAV.equals(navId) ? labelled(u, TODO) : Arrays.asList("2", "3").contains(req.getString("type")) ? labelled(u, navId) : refs(u, navId);
    }

    Set<String> labelsOf(JSONObject u, Ref r) throws Exception {
        String id = r.m.getMimeMessage().getMessageID();
        Set<String> s = mailLabels.computeIfAbsent(key(u), k -> new ConcurrentHashMap<>()).get(id == null ? r.uuid() : id);
        return s == null ? new LinkedHashSet<>() : s;
    }

    void mailBoxes(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        JSONObject req = h.json();
        page(h, u, listed(u, req), req.getJSONObject("pageParams"));
    }

    void contactMails(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        JSONObject req = h.json();
        page(h, u, contactRefs(u, req.getString("contactsEmail")), req.getJSONObject("pageParams"));
    }

    /** Mails from or to the contacts (comma-separated emails), or from or to any star contact when none is given. */
    List<Ref> contactRefs(JSONObject u, String emails) throws Exception {
        List<String> want = new ArrayList<>();
        if (emails != null && !emails.isEmpty()) want.addAll(Arrays.asList(emails.toLowerCase().split(",")));
        else for (Object o : stars(u)) want.add(((JSONObject) o).getString("email").toLowerCase());
        List<Ref> all = new ArrayList<>();
        for (Ref r : live(u)) {
            MimeMessage m = r.m.getMimeMessage();
            String who = (addrs(m.getFrom()) + ";" + addrs(m.getAllRecipients())).toLowerCase();
            if (want.stream().anyMatch(e -> who.contains(e.trim()))) all.add(r);
        }
        return all;
    }

    /** Newest first; loadType 0 = the page older than timestamp, else the newest page (or the mails newer than timestamp). */
    void page(Http h, JSONObject u, List<Ref> all, JSONObject pp) throws Exception {
        pp = pp == null ? new JSONObject() : pp;
        long ts = pp.getString("timestamp") == null ? -1 : Long.parseLong(pp.getString("timestamp"));
        boolean older = "0".equals(pp.getString("loadType"));
        int size = pp.getString("pageSize") == null ? 30 : Integer.parseInt(pp.getString("pageSize"));
        all.sort((a, b) -> a.time() != b.time() ? Long.compare(b.time(), a.time()) : Long.compare(b.m.getUid(), a.m.getUid()));
        JSONArray boxes = new JSONArray();
        int unread = 0;
        for (Ref r : all) {
            if (!r.m.isSet(Flags.Flag.SEEN)) unread++;
            if (ts != -1 && (older ? r.time() >= ts : r.time() <= ts)) continue;
            if (boxes.size() < size) boxes.add(box(u, r));
        }
        JSONObject data = new JSONObject(true);
        data.put("mailBoxs", boxes);
        data.put("unReadCount", unread);
        h.ok(data);
    }

    JSONObject box(JSONObject u, Ref r) throws Exception {
        MimeMessage m = r.m.getMimeMessage();
        Parsed p = parse(m);
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(r.m.getUid()));
        o.put("flag", r.m.isSet(Flags.Flag.FLAGGED) ? "1" : "0");
        o.put("uuid", r.uuid());
        o.put("timestamp", r.time());
        o.put("tableName", r.folder);
        o.put("event_Id", p.cal == null ? "" : event(p.cal).getString("uid"));
        Date d = m.getSentDate() == null ? r.m.getReceivedDate() : m.getSentDate();
        o.put("displayTime", new SimpleDateFormat("MM-dd HH:mm").format(d));
        o.put("displaySize", sizeText(Math.max(0, m.getSize())));
        o.put("sender", addrs(m.getFrom()));
        o.put("subject", m.getSubject());
        String text = p.plain != null ? p.plain : p.html == null ? "" : p.html.replaceAll("<[^>]*>", "");
        text = text.replaceAll("\\s+", " ").trim();
        o.put("summary", text.length() > 100 ? text.substring(0, 100) : text);
        o.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d));
        o.put("label", String.join(",", labelsOf(u, r)));
        o.put("is_passed", r.m.getFlags().contains(FORWARDED) ? 1 : 0);
        o.put("is_replied", r.m.isSet(Flags.Flag.ANSWERED) ? 1 : 0);
        o.put("is_seen", r.m.isSet(Flags.Flag.SEEN) ? 1 : 0);
        o.put("is_top", 0);
        o.put("is_attach", p.files.isEmpty() ? 0 : 1);
        o.put("maildir", r.folder);
        o.put("recipient", addrs(m.getRecipients(Message.RecipientType.TO)));
        return o;
    }

    void unreadCount(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u != null) h.ok(folder(u, "INBOX").getUnseenCount());
    }

    // ---------------- reading ----------------

    /** A mail's text bodies and its file parts (attachments and inline resources) in depth-first order. */
    static class Parsed {
        String plain, html, cal;
        final List<Part> files = new ArrayList<>();
    }

    static Parsed parse(Part root) throws Exception {
        Parsed r = new Parsed();
        walk(root, r);
        return r;
    }

    static void walk(Part p, Parsed r) throws Exception {
        if (p.isMimeType("multipart/*")) {
            Multipart mp = (Multipart) p.getContent();
            for (int i = 0; i < mp.getCount(); i++) walk(mp.getBodyPart(i), r);
            return;
        }
        if (p.getFileName() == null && !Part.ATTACHMENT.equalsIgnoreCase(p.getDisposition())) {
            if (p.isMimeType("text/plain") && r.plain == null) { r.plain = text(p); return; }
            if (p.isMimeType("text/html") && r.html == null) { r.html = text(p); return; }
            if (p.isMimeType("text/calendar") && r.cal == null) { r.cal = text(p); return; }
        }
        r.files.add(p);
    }

    static String text(Part p) throws Exception {
        Object c = p.getContent();
        return c instanceof String ? (String) c : new String(Http.readAll(p.getInputStream()), StandardCharsets.UTF_8);
    }

    static String fileName(Part p, int i) throws Exception {
        String n = p.getFileName();
        return n == null ? "attachment" + (i + 1) : MimeUtility.decodeText(n);
    }

    static String sizeText(long n) {
        return n < 1024 ? n + "B" : n < 1024 * 1024 ? String.format("%.1fK", n / 1024.0) : String.format("%.1fM", n / 1048576.0);
    }

    static String attPath(Ref r, int i) {
        return "att." + HexFormat.of().formatHex(r.folder.getBytes(StandardCharsets.UTF_8)) + "." + r.m.getUid() + "." + i;
    }

    JSONArray attachments(Ref r, Parsed p) throws Exception {
        JSONArray l = new JSONArray();
        for (int i = 0; i < p.files.size(); i++) {
            Part part = p.files.get(i);
            byte[] b = Http.readAll(part.getInputStream());
            JSONObject a = new JSONObject(true);
            a.put("mailUid", String.valueOf(r.m.getUid()));
            a.put("attachmentName", fileName(part, i));
            a.put("rename", fileName(part, i));
            a.put("attachmentSize", (long) b.length);
            a.put("attachmentSizeDisplay", sizeText(b.length));
            a.put("attachmentPath", attPath(r, i));
            a.put("attachmentFrom", 0);
            String[] cid = part.getHeader("Content-ID");
            if (cid != null) a.put("attachCid", cid[0].replaceAll("[<>]", ""));
            l.add(a);
        }
        return l;
    }

    static JSONArray addrList(Address[] as) {
        JSONArray l = new JSONArray();
        for (int i = 0; as != null && i < as.length; i++) {
            InternetAddress a = (InternetAddress) as[i];
            JSONObject o = new JSONObject(true);
            o.put("username", a.getAddress());
            o.put("fullname", a.getPersonal() == null ? a.getAddress().split("@")[0] : a.getPersonal());
            l.add(o);
        }
        return l;
    }

    /** "Name<a@b>;..." as the app's MailAddress.parseString reads it. */
    static String addrs(Address[] as) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; as != null && i < as.length; i++) {
            InternetAddress a = (InternetAddress) as[i];
            if (sb.length() > 0) sb.append(';');
            sb.append(a.getPersonal() == null ? "" : a.getPersonal()).append('<').append(a.getAddress()).append('>');
        }
        return sb.toString();
    }

    static JSONObject event(String cal) {
        JSONObject e = new JSONObject(true);
        String[][] keys = {{"UID", "uid"}, {"SUMMARY", "summary"}, {"LOCATION", "location"}, {"DTSTART", "startTime"}, {"DTEND", "endTime"}};
        for (String line : cal.replace("\r\n ", "").split("\r?\n")) {
            for (String[] k : keys) {
                if (line.startsWith(k[0] + ":") || line.startsWith(k[0] + ";")) e.put(k[1], line.substring(line.indexOf(':') + 1).trim());
            }
            if (line.startsWith("ORGANIZER")) e.put("organizer", attendee(line));
            if (line.startsWith("ATTENDEE")) {
                if (e.getJSONArray("attendee") == null) e.put("attendee", new JSONArray());
                e.getJSONArray("attendee").add(attendee(line));
            }
        }
        return e;
    }

    /** {address, username} of an ORGANIZER/ATTENDEE line ("ATTENDEE;CN=name:mailto:a@b"). */
    static JSONObject attendee(String line) {
        JSONObject a = new JSONObject(true);
        String addr = line.substring(line.toLowerCase().lastIndexOf("mailto:") + 7).trim();
        int cn = line.indexOf("CN=");
        String name = cn < 0 ? addr.split("@")[0] : line.substring(cn + 3).split("[;:]")[0].replace("\"", "");
        a.put("address", addr);
        a.put("username", name);
        return a;
    }

    /** The organizer sees who answered; an invitee sees his own answer (0 accept, 1 decline, 2 tentative). */
    void replies(JSONObject u, JSONObject e) {
        Map<String, String> given = calReplies.getOrDefault(e.getString("uid"), Map.of());
        JSONObject org = e.getJSONObject("organizer");
        boolean mine = org != null && key(u).equalsIgnoreCase(org.getString("address"));
        e.put("isSentUser", String.valueOf(mine));
        if (!mine) {
            e.put("replayState", given.get(key(u)));
            return;
        }
        String[] lists = {"replyAcceptedAttendee", "replyDeclinedAttendee", "replyTentativeAttendee"};
        for (int i = 0; i < lists.length; i++) {
            JSONArray l = new JSONArray();
            for (Map.Entry<String, String> g : given.entrySet()) if (String.valueOf(i).equals(g.getValue())) l.add(g.getKey());
            e.put(lists[i], l);
        }
    }

    void readMail(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        Ref r = mailOf(h, u, param(h, "uuid"));
        if (r == null) return;
        MimeMessage m = r.m.getMimeMessage();
        Parsed p = parse(m);
        r.f.setFlags(new Flags(Flags.Flag.SEEN), true, r.m.getUid(), null, false);
        JSONObject d = new JSONObject(true);
        d.put("accountId", u.getString("username"));
        d.put("mailId", r.uuid());
        d.put("size", Math.max(0, m.getSize()));
        String[] prio = m.getHeader("X-Priority");
        d.put("priority", prio == null ? 3 : Integer.parseInt(prio[0].trim().substring(0, 1)));
        d.put("acknowledgme", m.getHeader("Disposition-Notification-To") != null && !r.m.getFlags().contains(RECEIPT_DONE));
        d.put("reportMessage", false);
        Date sent = m.getSentDate() == null ? r.m.getReceivedDate() : m.getSentDate();
        d.put("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(sent));
        d.put("subject", m.getSubject());
        d.put("fromList", addrList(m.getFrom()));
        d.put("toList", addrList(m.getRecipients(Message.RecipientType.TO)));
        d.put("ccList", addrList(m.getRecipients(Message.RecipientType.CC)));
        d.put("bccList", addrList(m.getRecipients(Message.RecipientType.BCC)));
        JSONArray atts = attachments(r, p);
        d.put("attachments", atts);
        JSONArray embeds = new JSONArray();
        for (Object o : atts) {
            JSONObject a = (JSONObject) o;
            if (a.getString("attachCid") == null) continue;
            JSONObject e = new JSONObject(true);
            e.put("cid", a.getString("attachCid"));
            e.put("resourceName", a.getString("attachmentName"));
            e.put("path", a.getString("attachmentPath"));
            embeds.add(e);
        }
        d.put("embedResources", embeds);
        d.put("plainText", p.plain);
        d.put("hyperText", html(p));
        String[] flag = m.getHeader(FLAG), id = m.getHeader(FLAG_ID);
        d.put("alvedexFlag", flag == null ? null : flag[0]);
        if (id != null) d.put("B".equals(flag[0]) ? "alvedexBurnId" : "alvedexVerifyId", id[0]);
        if (id != null && held.containsKey(id[0])) d.put("mailVerifyMaillist", new JSONObject(true).fluentPut("verifyMaillistId", id[0]).fluentPut("status", held.get(id[0]).status));
        if (p.cal != null) {
            d.put("calendarText", p.cal);
            JSONObject e = event(p.cal);
            replies(u, e);
            d.put("event", e);
            d.put("startTime", e.getString("startTime"));
            d.put("endTime", e.getString("endTime"));
            d.put("location", e.getString("location"));
        }
        Address[] rt = m.getReplyTo();
        d.put("replyTo", rt == null || rt.length == 0 ? null : ((InternetAddress) rt[0]).getAddress());
        d.put("folderName", r.folder);
        d.put("labelIds", labelsOf(u, r));
        reply(h, "mail", d);
    }

    static String html(Parsed p) {
        return p.html != null ? p.html : p.plain == null ? "" :
                p.plain.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
    }

    // ---------------- special mails: locked with a password, burn after reading, held for audit ----------------

    /** A mail held for audit until its auditor passes (status 1: it is sent) or rejects it (2). */
    static class Held {
        final JSONObject from;
        final MimeMessage m;
        final String auditor;
        int status;

        Held(JSONObject from, MimeMessage m, String auditor) {
            this.from = from;
            this.m = m;
            this.auditor = auditor;
        }
    }

    /** What a box holds for a special mail: the mail's headers, a notice as its body, its flag and id, and (locked) the sealed mail as attachment. */
    MimeMessage notice(MimeMessage m, String flag, String id, byte[] sealed) throws Exception {
        MimeMessage n = new MimeMessage(m);
        MimeMultipart mp = new MimeMultipart("mixed");
        MimeBodyPart text = new MimeBodyPart();
        text.setText(Map.of("P", "这是一封加密邮件，请输入密码查看。", "B", "这是一封阅后即焚邮件。", "V", "这封邮件待您审核。").get(flag), "UTF-8");
        mp.addBodyPart(text);
        if (sealed != null) {
            MimeBodyPart ap = new MimeBodyPart();
            ap.setDataHandler(new DataHandler(new ByteArrayDataSource(sealed, "application/octet-stream")));
            ap.setFileName(SEALED);
            ap.setDisposition(Part.ATTACHMENT);
            mp.addBodyPart(ap);
        }
        n.setContent(mp);
        n.setHeader(FLAG, flag);
        if (id != null) n.setHeader(FLAG_ID, id);
        n.saveChanges();
        return n;
    }

    /** The mail as .eml, AES-GCM encrypted with a key from the password; the 12-byte iv goes first. */
    static byte[] seal(String password, MimeMessage m) throws Exception {
        java.io.ByteArrayOutputStream eml = new java.io.ByteArrayOutputStream(), out = new java.io.ByteArrayOutputStream();
        m.writeTo(eml);
        byte[] iv = new byte[12];
        new java.security.SecureRandom().nextBytes(iv);
        out.write(iv);
        out.write(aes(javax.crypto.Cipher.ENCRYPT_MODE, password, iv).doFinal(eml.toByteArray()));
        return out.toByteArray();
    }

    static javax.crypto.Cipher aes(int mode, String password, byte[] iv) throws Exception {
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
        byte[] key = java.security.MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        c.init(mode, new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.GCMParameterSpec(128, iv));
        return c;
    }

    /** The detail of a mail kept outside the boxes (a locked mail opened, a burn-after-read or held mail). */
    static JSONObject detail(MimeMessage m, String flag) throws Exception {
        Parsed p = parse(m);
        JSONObject d = new JSONObject(true);
        d.put("alvedexFlag", flag);
        d.put("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(m.getSentDate()));
        d.put("subject", m.getSubject());
        d.put("fromList", addrList(m.getFrom()));
        d.put("toList", addrList(m.getRecipients(Message.RecipientType.TO)));
        d.put("ccList", addrList(m.getRecipients(Message.RecipientType.CC)));
        d.put("attachments", new JSONArray());
        d.put("plainText", p.plain);
        d.put("hyperText", html(p));
        return d;
    }

    /** decryptMail: the sealed attachment opened with the password; a wrong password fails the GCM tag and is refused. */
    void decrypt(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        JSONObject req = h.json();
        Ref r = mailOf(h, u, req.getString("uuid"));
        if (r == null) return;
        Object[] f = file(u, attPath(r, 0));
        byte[] b = (byte[]) f[1];
        try {
            b = aes(javax.crypto.Cipher.DECRYPT_MODE, req.getString("password"), Arrays.copyOf(b, 12)).doFinal(b, 12, b.length - 12);
        } catch (java.security.GeneralSecurityException e) {
            h.fail("3", "密码错误");
            return;
        }
        reply(h, "mail", detail(new MimeMessage(session(u), new java.io.ByteArrayInputStream(b)), "P"));
    }

    /** readImmolationMail: the mail once, then 11 (burned). */
    void readBurning(Http h) throws Exception {
        if (SecurityApi.auth(store, h) == null) return;
        MimeMessage m = burning.remove(String.valueOf(param(h, "id")));
        if (m == null) h.fail("11", "邮件已焚毁"); else reply(h, "mail", detail(m, "B"));
    }

    /** readVerifyMail: the held mail, for its auditor. */
    void readHeld(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        Held v = held.get(String.valueOf(param(h, "verifyId")));
        if (v == null || !v.auditor.equalsIgnoreCase(key(u))) h.fail("2", "邮件不存在"); else reply(h, "mail", detail(v.m, null));
    }

    /** auditMail: the auditor passes (1: the mail is sent to its recipients) or rejects (2) a held mail, once. */
    void audit(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        JSONObject req = h.json();
        Held v = held.get(String.valueOf(req.getString("verifyId")));
        if (v == null || !v.auditor.equalsIgnoreCase(key(u)) || v.status != 0) {
            h.fail("3", "该邮件不在待审核状态");
            return;
        }
        v.status = req.getIntValue("status");
        if (v.status == 1) send(v.from, v.m);
        h.ok(new JSONObject(true).fluentPut("status", String.valueOf(v.status)).fluentPut("feedback", req.getString("feedback")));
    }

    void editMail(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        Ref r = mailOf(h, u, param(h, "uuid"));
        if (r == null) return;
        MimeMessage m = r.m.getMimeMessage();
        Parsed p = parse(m);
        JSONObject e = new JSONObject(true);
        e.put("acknowledgme", m.getHeader("Disposition-Notification-To") != null);
        e.put("iseto", false);
        e.put("tos", named(m.getRecipients(Message.RecipientType.TO)));
        e.put("ccs", named(m.getRecipients(Message.RecipientType.CC)));
        e.put("bccs", named(m.getRecipients(Message.RecipientType.BCC)));
        e.put("emlFileName", r.uuid());
        e.put("boxUuid", r.uuid());
        e.put("attachs", attachments(r, p));
        e.put("hyperText", p.html != null ? p.html : p.plain);
        e.put("subject", m.getSubject());
        String[] prio = m.getHeader("X-Priority");
        e.put("priority", prio == null ? 3 : Integer.parseInt(prio[0].trim().substring(0, 1)));
        reply(h, "mailEdit", e);
    }

    static List<String> named(Address[] as) {
        List<String> l = new ArrayList<>();
        for (int i = 0; as != null && i < as.length; i++) {
            InternetAddress a = (InternetAddress) as[i];
            l.add((a.getPersonal() == null ? a.getAddress().split("@")[0] : a.getPersonal()) + "<" + a.getAddress() + ">");
        }
        return l;
    }

    // ---------------- writing ----------------

    Session session(JSONObject u) {
        Properties p = new Properties();
        p.put("mail.smtp.host", "127.0.0.1");
        p.put("mail.smtp.port", String.valueOf(SMTP));
        p.put("mail.smtp.auth", "true");
        return Session.getInstance(p);
    }

    /** Builds the mail from the app's ParamSendMail.mail and mailAttach (uploaded files, a mail's attachments, cloud-disk files). */
    MimeMessage compose(JSONObject u, JSONObject mail, JSONObject attach) throws Exception {
        MimeMessage m = new MimeMessage(session(u));
        String nick = mail.getString("nickName");
        if (nick == null || nick.isEmpty()) nick = nickNames.getOrDefault(key(u), u.getString("fullName"));
        m.setFrom(new InternetAddress(u.getString("username"), nick, "UTF-8"));
        m.setRecipients(Message.RecipientType.TO, parseAddrs(mail.getString("to")));
        m.setRecipients(Message.RecipientType.CC, parseAddrs(mail.getString("cc")));
        m.setRecipients(Message.RecipientType.BCC, parseAddrs(mail.getString("bcc")));
        m.setSubject(mail.getString("subject") == null ? "" : mail.getString("subject"), "UTF-8");
        m.setSentDate(new Date());
        MimeMultipart mixed = new MimeMultipart("mixed");
        String plain = mail.getString("plainText"), html = mail.getString("hyperText");
        StringBuilder links = new StringBuilder();
        JSONArray cloudUrls = attach == null ? null : attach.getJSONArray("cloudUrlAttachs");
        for (int i = 0; cloudUrls != null && i < cloudUrls.size(); i++) {
            JSONObject c = cloudUrls.getJSONObject(i);
            links.append("\n").append(c.getString("name")).append(": ").append(c.getString("url"));
        }
        if (plain == null) plain = html == null ? "" : html.replaceAll("<[^>]*>", "");
        MimeBodyPart body = new MimeBodyPart();
        if (html != null && !html.isEmpty()) {
            MimeMultipart alt = new MimeMultipart("alternative");
            MimeBodyPart tp = new MimeBodyPart();
            tp.setText(plain + links, "UTF-8");
            MimeBodyPart hp = new MimeBodyPart();
            hp.setText(html + links.toString().replace("\n", "<br/>"), "UTF-8", "html");
            alt.addBodyPart(tp);
            alt.addBodyPart(hp);
            body.setContent(alt);
        } else {
            body.setText(plain + links, "UTF-8");
        }
        mixed.addBodyPart(body);
        List<String> paths = new ArrayList<>();
        if (attach != null && attach.getJSONArray("attachPaths") != null) paths.addAll(attach.getJSONArray("attachPaths").toJavaList(String.class));
        if (attach != null && attach.getJSONArray("cloudAttachIds") != null) {
            for (String id : attach.getJSONArray("cloudAttachIds").toJavaList(String.class)) paths.add("up." + id);
        }
        for (String path : paths) {
            Object[] f = file(u, path);
            if (f == null) throw new IllegalArgumentException("附件不存在: " + path);
            MimeBodyPart ap = new MimeBodyPart();
            ap.setDataHandler(new DataHandler(new ByteArrayDataSource((byte[]) f[1], "application/octet-stream")));
            ap.setFileName(MimeUtility.encodeText((String) f[0], "UTF-8", "B"));
            ap.setDisposition(Part.ATTACHMENT);
            ap.setHeader("Content-Transfer-Encoding", "base64");
            mixed.addBodyPart(ap);
        }
        m.setContent(mixed);
        m.saveChanges();
        return m;
    }

    static InternetAddress[] parseAddrs(String s) throws Exception {
        List<InternetAddress> l = new ArrayList<>();
        if (s != null) for (String a : s.split("[;,]")) if (!a.trim().isEmpty()) l.add(new InternetAddress(a.trim()));
        return l.toArray(new InternetAddress[0]);
    }

    /** Sends over GreenMail's SMTP as the user, so every recipient's box gets it, and keeps a copy in the user's Sent. */
    void send(JSONObject u, MimeMessage m) throws Exception {
        Transport.send(m, m.getAllRecipients(), u.getString("username"), u.getString("password"));
        Notices.mail(store, u, m);
        folder(u, "Sent").appendMessage(new MimeMessage(m), new Flags(Flags.Flag.SEEN), new Date());
    }

    /** {name, bytes} of "up.<fileId>" (an upload / cloud-disk file) or "att.<hex folder>.<uid>.<index>" (a mail's file part). */
    Object[] file(JSONObject u, String path) throws Exception {
        if (path == null) return null;
        if (path.startsWith("up.")) {
            JSONObject meta = store.files.get(path.substring(3));
            return meta == null ? null : new Object[]{meta.getString("fileName"), Files.readAllBytes(new File(meta.getString("path")).toPath())};
        }
        String[] s = path.split("\\.");
        if (s.length != 4 || !s[0].equals("att")) return null;
        Ref r = ref(u, new String(HexFormat.of().parseHex(s[1]), StandardCharsets.UTF_8) + ":" + s[2]);
        if (r == null) return null;
        Parsed p = parse(r.m.getMimeMessage());
        int i = Integer.parseInt(s[3]);
        return i >= p.files.size() ? null : new Object[]{fileName(p.files.get(i), i), Http.readAll(p.files.get(i).getInputStream())};
    }

    /** sendMail and saveDraftMail: a draft replaces the one named by boxUuid in Drafts; a sent mail removes it. */
    void write(Http h, boolean draft) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        JSONObject req = h.json();
        MimeMessage m;
        try {
            m = compose(u, req.getJSONObject("mail") == null ? new JSONObject() : req.getJSONObject("mail"), req.getJSONObject("mailAttach"));
        } catch (Exception e) {
            h.fail("2", e.getMessage());
            return;
        }
        if (!draft && m.getAllRecipients() == null) {
            h.fail("2", "收件人不能为空");
            return;
        }
        Ref old = ref(u, req.getString("boxUuid"));
        JSONObject o = ok();
        if (draft) {
            MailFolder drafts = folder(u, "Drafts");
            long uid = drafts.appendMessage(m, new Flags(Flags.Flag.DRAFT), new Date());
            o.put("boxUuid", "Drafts:" + uid);
            o.put("fileName", "Drafts:" + uid);
        } else {
            send(u, m);
        }
        if (old != null && old.folder.equals("Drafts")) expunge(old);
        send(h, o);
    }

    static void expunge(Ref r) throws Exception {
        r.f.setFlags(new Flags(Flags.Flag.DELETED), true, r.m.getUid(), null, false);
        r.f.expunge();
    }

    void upload(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        Object[] part = multipart(h, "file");
        if (part == null) {
            h.fail("5", "没有文件");
            return;
        }
        byte[] data = (byte[]) part[1];
        if (data.length > seed.getLongValue("attachLimit")) {
            h.fail("5", "附件超过大小限制");
            return;
        }
        String name = h.param("filename") != null ? h.param("filename") : (String) part[0];
        JSONObject meta = files.store(data, name, "application/octet-stream", u.getString("username"));
        reply(h, "filePath", "up." + meta.getString("fileId"));
    }

    /** {fileName, bytes} of the named part; the boundary is taken from the body when the header lacks it. */
    static Object[] multipart(Http h, String name) {
        byte[] b = h.body;
        int eol = indexOf(b, "\r\n".getBytes(), 0);
        if (eol < 2 || b[0] != '-' || b[1] != '-') return null;
        byte[] boundary = Arrays.copyOf(b, eol);
        int pos = 0;
        while (pos >= 0) {
            int start = pos + boundary.length + 2, next = indexOf(b, boundary, start), headEnd = indexOf(b, "\r\n\r\n".getBytes(), start);
            if (next < 0 || headEnd < 0) return null;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            if (head.contains("name=\"" + name + "\"")) {
                int fn = head.indexOf("filename=\"");
                String file = fn < 0 ? name : head.substring(fn + 10, head.indexOf('"', fn + 10));
                return new Object[]{file, Arrays.copyOfRange(b, headEnd + 4, next - 2)};
            }
            pos = next;
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    void download(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        Object[] f = file(u, param(h, "filePath"));
        if (f == null) {
            h.fail("2", "附件不存在");
            return;
        }
        byte[] b = (byte[]) f[1];
        String range = h.header("Range");
        h.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''" + java.net.URLEncoder.encode((String) f[0], "UTF-8").replace("+", "%20"));
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", 2);
            int s = Integer.parseInt(se[0]), e = se.length < 2 || se[1].isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(se[1]));
            h.ex.getResponseHeaders().set("Content-Range", "bytes " + s + "-" + e + "/" + b.length);
            h.send(206, "application/octet-stream", Arrays.copyOfRange(b, s, e + 1));
        } else {
            h.send(200, "application/octet-stream", b);
        }
    }

    // ---------------- operations ----------------

    void operate(Http h, String op) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        JSONObject req = h.json();
        JSONArray uuids = req.getJSONArray("uuids"), emails = req.getJSONArray("emails");
        for (int i = 0; op.equals("reject") && emails != null && i < emails.size(); i++) {
            if (!emails.getString(i).trim().isEmpty()) refused.computeIfAbsent(key(u), k -> ConcurrentHashMap.newKeySet()).add(emails.getString(i).trim().toLowerCase());
        }
        for (int i = 0; uuids != null && i < uuids.size(); i++) {
            Ref r = ref(u, uuids.getString(i));
            if (r == null) continue;
            switch (op) {
                case "read": case "unread":
                    r.f.setFlags(new Flags(Flags.Flag.SEEN), op.equals("read"), r.m.getUid(), null, false);
                    break;
                case "delete":
                    if (r.folder.equals("Trash")) expunge(r); else r.f.moveMessage(r.m.getUid(), folder(u, "Trash"));
                    break;
                case "remove":
                    expunge(r);
                    break;
                case "move": {
                    MailFolder to = folder(u, req.getString("toNavId"));
                    if (to == null) {
                        h.fail("2", "文件夹不存在");
                        return;
                    }
                    if (!r.folder.equals(req.getString("toNavId"))) r.f.moveMessage(r.m.getUid(), to);
                    break;
                }
                case "reject":
                    if (!r.folder.equals("Spam")) r.f.moveMessage(r.m.getUid(), folder(u, "Spam"));
                    break;
                default:
            }
        }
        send(h, ok());
    }

    void markAllRead(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        JSONObject req = h.json();
        List<Ref> all = listed(u, req);
        JSONArray emails = req.getIntValue("isContacts") == 1 ? req.getJSONArray("contactsEmail") : null;
        if (emails != null) all = live(u);
        for (Ref r : all) {
            if (emails != null) {
                String who = (addrs(r.m.getMimeMessage().getFrom()) + ";" + addrs(r.m.getMimeMessage().getAllRecipients())).toLowerCase();
                boolean hit = false;
                for (int i = 0; i < emails.size(); i++) hit |= who.contains(emails.getString(i).toLowerCase());
                if (!hit) continue;
            }
            r.f.setFlags(new Flags(Flags.Flag.SEEN), true, r.m.getUid(), null, false);
        }
        send(h, ok());
    }

    void receipt(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        JSONObject req = h.json();
        Ref r = mailOf(h, u, req.getString("uuid"));
        if (r == null) return;
        if (req.getIntValue("replyFlag") == 3) {
            JSONObject mail = new JSONObject();
            mail.put("to", req.getString("replyTo"));
            mail.put("subject", req.getString("replySubject"));
            mail.put("hyperText", req.getString("replyMailHyperText"));
            send(u, compose(u, mail, null));
        }
        r.f.setFlags(new Flags(RECEIPT_DONE), true, r.m.getUid(), null, false);
        send(h, ok());
    }

    void replyCalendar(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        JSONObject req = h.json();
        Ref r = mailOf(h, u, req.getString("uuid"));
        if (r == null) return;
        JSONObject mail = new JSONObject();
        mail.put("to", req.getString("replyTo"));
        mail.put("subject", req.getString("replySubject"));
        mail.put("hyperText", req.getString("replyMailHyperText"));
        send(u, compose(u, mail, null));
        r.f.setFlags(new Flags(Flags.Flag.ANSWERED), true, r.m.getUid(), null, false);
        JSONObject ev = req.getJSONObject("event");
        if (ev != null && ev.getString("uid") != null) calReplies.computeIfAbsent(ev.getString("uid"), k -> new ConcurrentHashMap<>()).put(key(u), req.getString("replyFlag"));
        h.ok(null);
    }

    // ---------------- labels ----------------

    JSONObject addLabel(JSONObject u, JSONObject l) {
        JSONArray ls = labels.get(key(u));
        JSONObject o = new JSONObject(true);
        o.put("labelId", l.getString("labelId") == null ? "L" + store.newId() : l.getString("labelId"));
        o.put("labelName", l.getString("labelName"));
        o.put("type", "3");
        o.put("colorLabel", l.getString("colorLabel") == null ? "10aeff" : l.getString("colorLabel"));
        o.put("bgColor", l.getString("bgColor") == null ? "e0f3ff" : l.getString("bgColor"));
        o.put("sort", String.valueOf(ls.size()));
        ls.add(o);
        return o;
    }

    JSONArray labelList(JSONObject u, Set<String> only) throws Exception {
        JSONArray l = new JSONArray();
        for (Object o : labels.get(key(u))) {
            JSONObject x = (JSONObject) ((JSONObject) o).clone();
            if (only != null && !only.contains(x.getString("labelId"))) continue;
            List<Ref> rs = labelled(u, x.getString("labelId"));
            long unread = rs.stream().filter(r -> !r.m.isSet(Flags.Flag.SEEN)).count(), used = 0;
            for (Ref r : rs) used += Math.max(0, r.m.getMimeMessage().getSize());
            x.put("unreadCount", String.valueOf(unread));
            x.put("totalCount", String.valueOf(rs.size()));
            x.put("usedSpace", String.valueOf(used));
            l.add(x);
        }
        return l;
    }

    void queryLabels(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u != null) reply(h, "labelList", labelList(u, null));
    }

    void addLabel(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        String name = param(h, "labelName");
        if (name == null || name.trim().isEmpty()) {
            h.fail("2", "标签名不能为空");
            return;
        }
        for (Object o : labels.get(key(u))) {
            if (name.equals(((JSONObject) o).getString("labelName"))) {
                h.fail("2", "标签已存在");
                return;
            }
        }
        JSONObject l = new JSONObject();
        l.put("labelName", name.trim());
        addLabel(u, l);
        send(h, ok());
    }

    /** Sets the labels of the mails to exactly labelIds (the app sends the chosen set). */
    void markLabels(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        JSONObject req = h.json();
        Set<String> ids = new LinkedHashSet<>();
        for (String id : req.getJSONArray("labelIds").toJavaList(String.class)) if (!id.isEmpty()) ids.add(id);
        JSONArray uuids = req.getJSONArray("uuids");
        for (int i = 0; uuids != null && i < uuids.size(); i++) {
            Ref r = ref(u, uuids.getString(i));
            if (r == null) continue;
            String mid = r.m.getMimeMessage().getMessageID();
            mailLabels.computeIfAbsent(key(u), k -> new ConcurrentHashMap<>()).put(mid == null ? r.uuid() : mid, new LinkedHashSet<>(ids));
        }
        send(h, ok());
    }

    void queryMailLabels(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        Ref r = ref(u, h.json().getString("uuid"));
        reply(h, "labelList", labelList(u, r == null ? new LinkedHashSet<>() : labelsOf(u, r)));
    }

    // ---------------- setup and contacts ----------------

    void getSetup(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        JSONObject acc = new JSONObject(true);
        acc.put("username", u.getString("username"));
        acc.put("nickname", nickNames.getOrDefault(key(u), u.getString("fullName")));
        JSONObject data = new JSONObject(true);
        data.put("defaultAccountList", new JSONArray(List.of(acc)));
        h.ok(data);
    }

    void updateSetup(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        String nick = h.json().getString("nickName");
        if (nick == null || nick.trim().isEmpty()) nickNames.remove(key(u)); else nickNames.put(key(u), nick.trim());
        h.ok(null);
    }

    static JSONObject contact(String email, String name, long time) {
        JSONObject c = new JSONObject(true);
        c.put("email", email);
        c.put("fullName", name == null || name.isEmpty() ? email.split("@")[0] : name);
        c.put("time", time);
        return c;
    }

    /** People the user mailed or heard from, the latest first. */
    void recentContacts(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        List<Ref> all = refs(u, "Sent");
        all.addAll(refs(u, "INBOX"));
        all.sort((a, b) -> Long.compare(b.time(), a.time()));
        Map<String, JSONObject> seen = new LinkedHashMap<>();
        for (Ref r : all) {
            MimeMessage m = r.m.getMimeMessage();
            Address[] who = r.folder.equals("Sent") ? m.getAllRecipients() : m.getFrom();
            for (int i = 0; who != null && i < who.length; i++) {
                InternetAddress a = (InternetAddress) who[i];
                String email = a.getAddress().toLowerCase();
                if (!email.equals(key(u)) && !seen.containsKey(email) && seen.size() < 50) seen.put(email, contact(a.getAddress(), a.getPersonal(), r.time()));
            }
        }
        reply(h, "contactsList", new JSONArray(new ArrayList<>(seen.values())));
    }

    void personalContacts(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        JSONArray list = new JSONArray();
        JSONArray mine = seed.getJSONObject("contacts") == null ? null : seed.getJSONObject("contacts").getJSONArray(u.getString("username"));
        for (int i = 0; mine != null && i < mine.size(); i++) {
            JSONObject s = mine.getJSONObject(i);
            JSONObject c = contact(s.getString("email"), s.getString("fullName"), 0);
            c.put("contactsId", u.getString("uuid") + "-" + i);
            c.put("phone", s.getString("phone"));
            c.put("department", s.getString("department"));
            list.add(c);
        }
        reply(h, "contactsList", list);
    }

    /** The departments as a tree with each user under the department of the user's first duty. */
    void companyContacts(Http h) throws Exception {
        if (SecurityApi.auth(store, h) == null) return;
        reply(h, "contactsTree", children("", 0));
    }

    JSONArray children(String parent, int level) {
        JSONArray l = new JSONArray();
        for (int i = 0; i < store.departments.size(); i++) {
            JSONObject d = store.departments.getJSONObject(i);
            if (!parent.equals(String.valueOf(d.getString("parent") == null ? "" : d.getString("parent")))) continue;
            JSONObject n = node(d.getString("uuid"), parent, d.getString("name"), false, null, level);
            JSONArray kids = children(d.getString("uuid"), level + 1);
            for (int k = 0; k < store.users.size(); k++) {
                JSONObject u = store.users.getJSONObject(k);
                JSONArray duties = u.getJSONArray("duties");
                if (duties != null && !duties.isEmpty() && d.getString("uuid").equals(duties.getJSONObject(0).getString("dept"))) {
                    kids.add(node(u.getString("uuid"), d.getString("uuid"), u.getString("fullName"), true, u.getString("username"), level + 1));
                }
            }
            n.put("children", kids);
            l.add(n);
        }
        return l;
    }

    static JSONObject node(String id, String parent, String text, boolean leaf, String email, int level) {
        JSONObject n = new JSONObject(true);
        n.put("id", id);
        n.put("parentId", parent);
        n.put("text", text);
        n.put("leaf", leaf);
        JSONObject a = new JSONObject(true);
        a.put("email", email);
        a.put("headPortrait", "");
        a.put("level", level);
        n.put("attributes", a);
        return n;
    }

    JSONArray stars(JSONObject u) {
        return stars.computeIfAbsent(key(u), k -> new JSONArray());
    }

    /** setContactsLabels / addContactsLabels: stars each contact once; add answers the new ids. */
    void star(Http h, boolean answerIds) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        JSONArray given = h.json().getJSONArray("contactsLabels");
        List<String> ids = new ArrayList<>();
        JSONArray mine = stars(u);
        synchronized (mine) {
            for (int i = 0; given != null && i < given.size(); i++) {
                JSONObject s = given.getJSONObject(i);
                String email = s.getString("email");
                if (email == null || email.isEmpty()) continue;
                boolean has = false;
                for (Object o : mine) has |= email.equalsIgnoreCase(((JSONObject) o).getString("email"));
                if (has) continue;
                JSONObject c = contact(email, s.getString("fullName"), System.currentTimeMillis() / 1000);
                c.put("contactsLabelId", "S" + store.newId());
                c.put("contactsId", s.getString("contactsId") == null ? "C" + store.newId() : s.getString("contactsId"));
                c.put("contactsType", s.getString("contactsType"));
                mine.add(c);
                ids.add(c.getString("contactsLabelId"));
            }
        }
        if (answerIds) h.ok(JSON.toJSONString(String.join(",", ids))); else send(h, ok());
    }

    void unstar(Http h) throws Exception {
        JSONObject u = SecurityApi.auth(store, h);
        if (u == null) return;
        JSONArray ids = h.json().getJSONArray("contactsLabelIds");
        JSONArray mine = stars(u);
        synchronized (mine) {
            mine.removeIf(o -> ids != null && ids.contains(((JSONObject) o).getString("contactsLabelId")));
        }
        send(h, ok());
    }

    // ---------------- /m/...: old login, push settings, upgrade ----------------

    void oldLogin(Http h) throws Exception {
        JSONObject u = store.userByName(String.valueOf(param(h, "j_username")));
        if (u == null || !u.getString("password").equals(param(h, "j_password"))) {
            h.fail("3", "用户名或密码错误");
            return;
        }
        h.ex.getResponseHeaders().add("Set-Cookie", "securityToken=" + store.newToken(u) + "; Path=/");
        send(h, ok());
    }

    /** Registers (TRUE) or removes (FALSE) the device for new-mail pushes, or (null) sets which folders and hours remind. */
    void pushSet(Http h, Boolean enable) throws Exception {
        String name = param(h, "username");
        JSONObject u = name == null ? null : store.userByName(name);
        if (u == null) {
            h.fail("2", "用户不存在");
            return;
        }
        JSONObject s = push.computeIfAbsent(key(u), k -> new JSONObject(true));
        for (String k : new String[]{"registrationId", "deviceCode", "osType", "isLabel", "navIds", "isNightSilence"}) {
            if (param(h, k) != null) s.put(k, param(h, k));
        }
        if (enable != null) s.put("enabled", enable);
        send(h, ok());
    }

    void clearPush(Http h) throws Exception {
        String reg = param(h, "registrationId");
        push.values().removeIf(s -> reg != null && reg.equals(s.getString("registrationId")));
        send(h, ok());
    }

    void latestVersion(Http h) throws Exception {
        String os = param(h, "osType");
        JSONObject best = null;
        JSONArray vs = seed.getJSONArray("versions");
        for (int i = 0; vs != null && i < vs.size(); i++) {
            JSONObject v = vs.getJSONObject(i);
            if (v.getString("osType").equals(os) && (best == null || v.getIntValue("versionNumber") > best.getIntValue("versionNumber"))) best = v;
        }
        if (best == null) {
            h.fail("2", "没有该系统的版本");
            return;
        }
        reply(h, "softwareVersion", best);
    }

    // ---------------- replies and parameters ----------------

    static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("resultCode", "0000");
        o.put("msg", "");
        return o;
    }

    /** The models the app parses whole (MailDetailModel, LabelModel, ...) read their field from "data" (named here for the reader). */
    static void reply(Http h, String field, Object value) throws Exception {
        h.ok(value);
    }

    static void send(Http h, JSONObject o) throws Exception {
        h.send(200, "application/json;charset=UTF-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    /** A query/form parameter, also from a form body sent under another Content-Type, or a JSON body field. */
    static String param(Http h, String name) {
        if (h.param(name) != null) return h.param(name);
        String b = new String(h.body, StandardCharsets.UTF_8).trim();
        if (b.startsWith("{")) return h.json().getString(name);
        for (String pair : b.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
