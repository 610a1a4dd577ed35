/*
 * Keeps per-user chat-server state: a deactivation flag, the last chat with each friend, read
 * times, pairwise block flags and a notification setting live in FileCache under keys made by
 * appending a one-character suffix to a user id. Friend and favourite lists are plain text files
 * in FileCache.DataDirectory with one entry per line. The maps are stored with Java object
 * serialization. Most methods log exceptions through Util.addErrorLog and return null, false or
 * nothing instead of throwing.
 */
package vn.com.zennorex.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import vn.com.zennorex.Config;
import vn.com.zennorex.chatserver.pojos.message.Message;

public class Filer {

    /**
     * Suffixes appended to a user id to build a storage key or file name; for example, user
     * "alice" with Fr gives the friend-list file "alicef".
     */
    public static final char Fr = 'f';
    public static final char L = 'l';//last chat
    public static final char De = 'd';
    public static final char R = 'r';
    public static final char Fv = 'v';
    public static final char B = 'b';
    public static final char Ns = 'n';
    private static final byte ByteFrame = 127;
    private static final int LongSize = 8;
    // userid&friendID -> read time
    private static final HashMap<String, Long> CanChoi = new HashMap<>();

    /**
     * A missing entry counts as active, and so does a failed read; only a first byte of 0x01 marks
     * the user deactivated.
     */
    public static boolean isDeactive(String userID) {
        try {
            byte[] bs = FileCache.get(userID + De);
            if (bs == null) {
                return false;
            }
            return bs[0] == 0x01;
        } catch (Exception ex) {
            Util.addErrorLog(ex);
        }
        return false;
    }

    public static void addDeactive(String userID) {
        try {
            Data data = new Data();
            data.b = new byte[]{0x01};
            FileCache.put(userID + De, data);
        } catch (Exception ex) {
            Util.addErrorLog(ex);
        }
    }

    /**
     * Writes 0x00 instead of removing the entry, which isDeactive reads as active.
     */
    public static void removeDeactive(String userID) {
        try {
            Data data = new Data();
            data.b = new byte[]{0x00};
            FileCache.put(userID + De, data);
        } catch (Exception ex) {
            Util.addErrorLog(ex);
        }
    }

    /**
     *
     * @param userid
     * @return key: friend name & value: the last chat
     */
    public static HashMap<String, Message> getLastChats(String userid) {
        // Returns null both when no entry exists and when reading or deserializing fails, so
        // callers cannot tell these cases apart.
        try {
            byte[] b = FileCache.get(userid + L);
            if (b == null) {
                return null;
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(b);
            ObjectInputStream ois = new ObjectInputStream(bis);
            HashMap<String, Message> p = (HashMap<String, Message>) ois.readObject();
            bis.close();
            ois.close();
            return p;
        } catch (FileNotFoundException ex) {
            Util.addErrorLog(ex);
        } catch (Exception ex) {
            Util.addErrorLog(ex);
        }
        return null;
    }

    /**
     *
     * @param hm key: friend name & value: the last chat
     * @param userid
     */
    public static void saveLastChats(HashMap<String, Message> hm, String userid) {
        // The whole map replaces the stored entry rather than merging into it; if serialization
        // throws, FileCache.put is never reached and the earlier value stays.
        try {
            ByteArrayOutputStream bos;
            ObjectOutputStream oos;
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(hm);
            Data data = new Data();
            data.b = bos.toByteArray();
            FileCache.put(userid + L, data);
            oos.close();
            bos.close();
        } catch (Exception ex) {
            Util.addErrorLog(ex);
        }
    }

    /**
     * Same format and null rules as getLastChats, stored under the R suffix.
     */
    public static HashMap<String, Long> getReadTimes(String userid) {
        try {
            byte[] b = FileCache.get(userid + R);
            if (b == null) {
                return null;
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(b);
            ObjectInputStream ois = new ObjectInputStream(bis);
            HashMap<String, Long> p = (HashMap<String, Long>) ois.readObject();
            bis.close();
            ois.close();
            return p;
        } catch (FileNotFoundException ex) {
            Util.addErrorLog(ex);
        } catch (Exception ex) {
            Util.addErrorLog(ex);
        }
        return null;
    }

    public static void saveReadTime(HashMap<String, Long> readtimes, String userid) {
        try {
            ByteArrayOutputStream bos;
            ObjectOutputStream oos;
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(readtimes);
            Data data = new Data();
            data.b = bos.toByteArray();
            FileCache.put(userid + R, data);
            oos.close();
            bos.close();
        } catch (Exception ex) {
            Util.addErrorLog(ex);
        }
    }

    /**
     * A pair shares one two-byte entry whose key puts the smaller id first, so both argument
     * orders reach the same entry; for "bob" and "amy" the key is "amy&bob", byte 0 records amy
     * blocking bob and byte 1 bob blocking amy. The result is true if either byte is set.
     */
    public static boolean isBlock(String u1, String u2) {
        if (u1 != null && u2 != null && !u1.equals(u2)) {
            String key = u1.compareTo(u2) < 0 ? u1 + "&" + u2 : u2 + "&" + u1;
            byte[] b = FileCache.get(key);
            if (b == null || b[0] + b[1] == 0) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks only the from-to direction: byte 0 when from sorts first, byte 1 otherwise. Null,
     * equal or unknown ids give false.
     */
    public static boolean oneWayBlocked(String from, String to) {
        if (from != null && to != null && !from.equals(to)) {
            String key = from.compareTo(to) < 0 ? from + "&" + to : to + "&" + from;
            byte[] b = FileCache.get(key);
            if (b == null) {
                return false;
            }
            if (from.compareTo(to) < 0) {
                return b[0] != 0;
            } else {
                return b[1] != 0;
            }
        } else {
            return false;
        }
    }

    /**
     * Starts from a zeroed two-byte entry when none exists and sets only the blocker's byte, so a
     * block in the other direction is kept.
     */
    public static void addBlock(String from, String to) {
        if (from != null && to != null && !from.equals(to)) {
            String key = from.compareTo(to) < 0 ? from + "&" + to : to + "&" + from;
            byte[] b = FileCache.get(key);
            if (b == null) {
                b = new byte[2];
            }
            if (from.compareTo(to) < 0) {
                b[0] = 0x01;
            } else {
                b[1] = 0x01;
            }
            FileCache.put(key, new Data(b, key));
        }
    }

    /**
     * Does nothing when no entry exists; clears only the blocker's byte, so isBlock stays true
     * while the other user still blocks.
     */
    public static void removeBlock(String from, String to) {
        if (from != null && to != null && !from.equals(to)) {
            String key = from.compareTo(to) < 0 ? from + "&" + to : to + "&" + from;
            byte[] b = FileCache.get(key);
            if (b != null) {
                if (from.compareTo(to) < 0) {
                    b[0] = 0x00;
                } else {
                    b[1] = 0x00;
                }
                FileCache.put(key, new Data(b, key));
            }
        }
    }

    /**
     * With a null id or no recorded time, falls back to Config.OneYear before Util.currentTime().
     */
    public static long getCanChoi(String userid, String friendID) {
        if (userid == null || friendID == null) {
            return Util.currentTime() - Config.OneYear;
        }
        String key = userid + "&" + friendID;
        Long x = CanChoi.get(key);
        return x == null ? Util.currentTime() - Config.OneYear : x;
    }

    public static void putCanChoi(String userid, String friendID, long readTime) {
        if (userid == null || friendID == null) {
            return;
        }
        String key = userid + "&" + friendID;
        CanChoi.put(key, readTime);
    }

    public static byte[] longToByte(long l) {
        byte[] b = new byte[LongSize];
        for (int i = 0; i < LongSize; i++) {
            b[i] = (byte) ((l >> i * 8) & ByteFrame);
        }
        return b;
    }

    public static long byteToLong(byte[] b) {
        long l = 0;
        if (b == null || b.length != LongSize) {
            return l;
        }
        for (int i = 0; i < LongSize; i++) {
            l += (l << i * 8) + b[i];
        }
        return l;
    }

    /**
     * Returns null for a null or empty id but an empty list when the file does not exist; if
     * reading fails partway, the lines read so far are returned.
     */
    private static ArrayList<String> getFFList(String userid, char signal) {
        if (userid == null || userid.isEmpty()) {
            return null;
        }
        String s = FileCache.DataDirectory + userid + signal;
        ArrayList<String> l = new ArrayList<>();
        if (!(new File(s)).exists()) {
            return l;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(s));
            while (true) {
                String read = reader.readLine();
                if (read == null) {
                    break;
                }
                l.add(read);
            }
            reader.close();
        } catch (Exception ex) {
            Util.addErrorLog(ex);
        }
        return l;
    }

    private static void saveFFList(ArrayList<String> FFlist, String userid, char signal) {
        // An empty list is written as an empty file, so its old entries are removed.
        if (userid != null && !userid.isEmpty() && FFlist != null) {
            String s = FileCache.DataDirectory + userid + signal;
            try {
                // PrintWriter(String) creates or truncates the file, so the list replaces the
                // earlier contents; lines end with the platform separator, which readLine in
                // getFFList accepts.
                PrintWriter p = new PrintWriter(s);
                for (int i = 0; i < FFlist.size(); i++) {
                    p.write(FFlist.get(i));
                    p.write(System.lineSeparator());
                }
                p.flush();
                p.close();
            } catch (Exception ex) {
                Util.addErrorLog(ex);
            }
        }
    }

    public static ArrayList<String> getFriendList(String userid) {
        return getFFList(userid, Fr);
    }

    public static ArrayList<String> getFavouristList(String userid) {
        return getFFList(userid, Fv);
    }

    public static void saveFriendList(ArrayList<String> friendList, String userid) {
        saveFFList(friendList, userid, Fr);
    }

    public static void saveFavourisList(ArrayList<String> favouristList, String userid) {
        saveFFList(favouristList, userid, Fv);
    }

    /**
     * Only the low eight bits of setting are kept: 300 is stored as 44, and 200 reads back as -56
     * because byte is signed.
     */
    public static void setNotificationSetting(String userid, int setting) {
        if (userid != null && !userid.isEmpty()) {
            String key = userid + Ns;
            byte[] val = new byte[1];
            val[0] = (byte) setting;
            FileCache.put(key, new Data(val, key));
        }
    }

    /**
     * Returns 0 for a null or empty id or a missing entry, the same as a stored 0.
     */
    public static int getNotificationSetting(String userid) {
        if (userid != null && !userid.isEmpty()) {
            byte[] b = FileCache.get(userid + Ns);
            if (b == null || b.length == 0) {
                return 0;
            }
            return b[0];
        }
        return 0;
    }

    /**
     * Prints the favourite entries of one sample user, one per line; a missing file gives an empty
     * list, so nothing is printed.
     */
    public static void main(String[] args) {
        ArrayList<String> obj = getFavouristList("sampleuser");
        for (int i = 0; i < obj.size(); i++) {
            System.out.println(obj.get(i));
        }
    }
}
