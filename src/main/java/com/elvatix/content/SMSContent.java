/*
 * Reads SMS rows from Android's sms content provider into a list of SMSInformation, newest first,
 * names each message through PhoneContent, then groups the messages by thread_id into a category
 * list that carries a per-thread count. The no-argument initSMSConent() has to run first when
 * loading from the provider: it builds phoneContent, then the message list, then the category
 * list, and the name lookups in the later steps call phoneContent. The other initSMSConent
 * overloads take caller-supplied lists instead and query nothing. Getters scan the cached lists
 * one by one, and the delete methods remove rows from whichever provider table uri currently
 * points at.
 */
package com.elvatix.content;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.elvatix.bean.SMSInformation;
import com.elvatix.glaryutilities.R;

import java.util.ArrayList;

public class SMSContent
{    
    /**
     * Provider tables that setUri chooses between; uri is used both for queries and for deletes.
     */
    private static final String SMS_URI_ALL = "content://sms/";
    private static final String SMS_URI_INBOX = "content://sms/inbox";
    private static final String SMS_URI_SEND = "content://sms/sent";
    private static final String SMS_URI_DRAFT = "content://sms/draft";
    
    private Activity activity;
    private Uri uri;
    
    /**
     * Contact lookup that turns a person id or an address into a name; only the no-argument
     * initSMSConent() assigns it.
     */
    private PhoneContent phoneContent;
    /**
     * Every message read from the provider, sorted newest first, or a list handed in by the
     * caller.
     */
    private ArrayList<SMSInformation> smsInfoList;
    /**
     * One entry per thread_id, built from smsInfoList; stays null until initSMSCategoryList runs
     * or a list is handed in.
     */
    private ArrayList<SMSInformation> smsCategoryList;
    
    public SMSContent(Activity parentActivity, int type)
    {
        // smsInfoList starts empty, so getSize() returns 0 and getSmsInfoList() returns an empty
        // list until content is loaded.
        activity = parentActivity;
        smsInfoList = new ArrayList<SMSInformation>();
        setUri(type);
    }
    
    /*******************************/
    // Init 
    /*******************************/
    // 0 all
    // 1 inbox
    // 2 send
    // 3 all
    // default draft
    public void setUri(int type)
    {
        switch(type)
        {
            case 0:
            {
                uri = Uri.parse(SMS_URI_ALL);
                break;
            }
            case 1:
            {
                uri = Uri.parse(SMS_URI_INBOX);
                break;
            }
            case 2:
            {
                uri = Uri.parse(SMS_URI_SEND);
                break;
            }
            case 3:
            {
                uri = Uri.parse(SMS_URI_ALL);
                break;
            }
            default:
            {
                uri = Uri.parse(SMS_URI_DRAFT);
            }
        }
    }
    
    private void initSmsInfoList()
    {
        // The existing list is cleared rather than replaced, so callers that already hold it from
        // getSmsInfoList() see the new contents.
        if(smsInfoList == null)
        {
            smsInfoList = new ArrayList<SMSInformation>();
        }
        else
        {
            smsInfoList.clear();
        }
        
        ContentResolver cr = activity.getContentResolver();
	   
        String[] projection = new String[] { "_id", "thread_id", "address", "person", "body", "date", "type"};
        // Sorting by date descending makes the first message met for each thread its newest one,
        // which initSMSCategoryList relies on to choose each thread's head entry.
        Cursor   cursor   = cr.query(uri, projection, null, null, "date desc");
        
        // A null cursor leaves the list empty instead of failing.
        if(cursor == null)
        {
            return;
        }
        
        int idColumn = cursor.getColumnIndex("_id"); 
        int threadIDColumn = cursor.getColumnIndex("thread_id");
        int nameColumn = cursor.getColumnIndex("person");
        int phoneNumberColumn = cursor.getColumnIndex("address");
        int smsbodyColumn = cursor.getColumnIndex("body");
        int dateColumn = cursor.getColumnIndex("date");
        int typeColumn = cursor.getColumnIndex("type");
        
        if(cursor != null)
        {
            while(cursor.moveToNext())
            {
                SMSInformation smsInfo = new SMSInformation();
                smsInfo.setId(cursor.getString(idColumn));
                smsInfo.setThreadID(cursor.getString(threadIDColumn));
                smsInfo.setName(cursor.getString(nameColumn));
                smsInfo.setDate(cursor.getString(dateColumn));
                smsInfo.setPhoneNumber(cursor.getString(phoneNumberColumn));
                smsInfo.setSmsbody(cursor.getString(smsbodyColumn));
                smsInfo.setType(cursor.getString(typeColumn));
                
                // type "1" is a received message: show the sender's contact name
                String sDisplayName = "";
                if(smsInfo.getType().equals("1"))
                {
                    // The person column holds a contact id as text, which is parsed to an int for
                    // the lookup; if that lookup is skipped or returns "", the address lookup is
                    // used instead.
                    if(!TextUtils.isEmpty(smsInfo.getName()))
                    {
                        sDisplayName = phoneContent.getDisplayName(Integer.parseInt(smsInfo.getName()));
                    }
                    
                    if(sDisplayName.equals(""))
                    {
                        sDisplayName = phoneContent.getDisplayName(smsInfo.getPhoneNumber());
                    }
                    
                }
                else
                {
                    // Messages that are not received ones get the localized "I" label instead of a
                    // contact name.
                    sDisplayName = activity.getString(R.string.I);
                }
                smsInfo.setDisplayName(sDisplayName);
                
                smsInfoList.add(smsInfo);
            }
            cursor.close();
        }
    }
    
    public ArrayList<SMSInformation> getSmsInfoList()
    {
        return smsInfoList;
    }
    
    /**
     * Returns null, not an empty list, when smsInfoList is null; otherwise it returns a new list
     * in source order. threadID must not be null because equals is called on it.
     */
    public ArrayList<SMSInformation> getSmsInfoList(String threadID)
    {
        ArrayList<SMSInformation> infoList = null;
        if(smsInfoList != null)
        {
            infoList = new ArrayList<SMSInformation>();
            
            for(SMSInformation smsInfo : smsInfoList)
            {
                if(threadID.equals(smsInfo.getThreadID()))
                {
                    infoList.add(smsInfo);
                }
            }
        }
        return infoList;
    }
    
    /**
     * Copies one message into a new category head with a count of 1. A sent message ("2") carries
     * the "I" label as its display name, so the name is resolved again, from the person id first
     * and then the address, so the thread shows the other party.
     */
    private SMSInformation addCategoryInfo(SMSInformation smsInfo)
    {
        SMSInformation smsCategoryInfo = new SMSInformation();
        smsCategoryInfo.setId(smsInfo.getId());
        smsCategoryInfo.setThreadID(smsInfo.getThreadID());
        smsCategoryInfo.setName(smsInfo.getName());
        smsCategoryInfo.setDate(smsInfo.getDate());
        smsCategoryInfo.setPhoneNumber(smsInfo.getPhoneNumber());
        smsCategoryInfo.setSmsbody(smsInfo.getSmsbody());
        smsCategoryInfo.setType(smsInfo.getType());
        smsCategoryInfo.setCount(1);
        smsCategoryInfo.setDisplayName(smsInfo.getDisplayName());
        
        if(smsInfo.getType().equals("2"))
        {
            String sDisplayName = "";
            if(!TextUtils.isEmpty(smsInfo.getName()))
            {
                sDisplayName = phoneContent.getDisplayName(Integer.parseInt(smsInfo.getName()));
            }
            
            if(sDisplayName.equals(""))
            {
                sDisplayName = phoneContent.getDisplayName(smsInfo.getPhoneNumber());
            }
            smsCategoryInfo.setDisplayName(sDisplayName);
        }

        return smsCategoryInfo;
    }
    
    private void initSMSCategoryList()
    {
        // Messages are loaded only when none are cached; a non-empty list that was handed in is
        // grouped as it stands.
        if(smsInfoList == null || smsInfoList.size() <= 0)
        {
            initSmsInfoList();
        }
        
        if(smsCategoryList == null)
        {
            smsCategoryList = new ArrayList<SMSInformation>();
        }
        else
        {
            smsCategoryList.clear();
        }
        
        // For each message, the first category with the same thread_id gets its count increased;
        // otherwise a new head is added. For example, a thread with a sent message (newest) and
        // two received ones produces a head from the sent message, which the next received message
        // changes to type "1" with that message's number and name, and the count ends at 3. The
        // head keeps the date and body of the newest message.
        for(SMSInformation smsInfo : smsInfoList)
        {
            boolean isExist = false;
            
            if(smsCategoryList.size() > 0)
            {
                for(SMSInformation smsCategory : smsCategoryList)
                {
                    if(smsCategory.getThreadID().equals(smsInfo.getThreadID()))
                    {
                        isExist = true;
                        smsCategory.setCount(smsCategory.getCount() + 1);
                        
                        // This change from sent to received happens at most once per thread,
                        // because afterwards the head's type is "1" and later messages only add to
                        // the count.
                        if(smsCategory.getType().equals("2") && smsInfo.getType().equals("1"))
                        {
                            smsCategory.setType("1");
                            smsCategory.setPhoneNumber(smsInfo.getPhoneNumber());
                            smsCategory.setDisplayName(smsInfo.getDisplayName());
                            // If the received message had no name, one is looked up from its
                            // person id and then from its address, in the same way as in
                            // initSmsInfoList.
                            if(TextUtils.isEmpty(smsCategory.getDisplayName()))
                            {
                                String sDisplayName = "";
                                if(!TextUtils.isEmpty(smsInfo.getName()))
                                {
                                    sDisplayName = phoneContent.getDisplayName(Integer.parseInt(smsInfo.getName()));
                                }
                                
                                if(sDisplayName.equals(""))
                                {
                                    sDisplayName = phoneContent.getDisplayName(smsInfo.getPhoneNumber());
                                }
                                smsCategory.setDisplayName(sDisplayName);
                            }
                        }
                        
                        break;
                    }
                }
            }
            
            if(!isExist)
            {
                smsCategoryList.add(addCategoryInfo(smsInfo));
            }
        }
    }
    
    public ArrayList<SMSInformation> getSMSCategoryList()
    {
        return smsCategoryList;
    }
    
    public int getSize()
    {
        return smsInfoList == null ? 0 : smsInfoList.size();
    }
    
    /**
     * Counts the cached messages in one thread; it returns 0 when nothing is cached, and threadID
     * must not be null.
     */
    public int getSize(String threadID)
    {
        int smsSize = 0;
        if(smsInfoList != null)
        {
            
            for(SMSInformation smsInfo : smsInfoList)
            {
                if(threadID.equals(smsInfo.getThreadID()))
                {
                    smsSize++;
                }
            }
        }
        return smsSize;
    }
    
    public int getCategoryCount()
    {
        return smsCategoryList == null ? 0 : smsCategoryList.size();
    }
    
    public void initSMSConent()
    {
        // The order matters: phoneContent must be filled before initSmsInfoList resolves names,
        // and the category list is built from the message list.
        phoneContent = new PhoneContent(activity);
        phoneContent.initPhoneInfoList();
       
        initSmsInfoList();
        initSMSCategoryList();
    }
    
    public void initSMSConent(ArrayList<SMSInformation> inputSMSCategoryList, ArrayList<SMSInformation> inputSmsInfoList)
    {
        // The given list references are stored as they are, without a query, and phoneContent is
        // not created.
        smsCategoryList = inputSMSCategoryList;
        smsInfoList = inputSmsInfoList;
    }
    
    public void initSMSConent(ArrayList<SMSInformation> inputSmsInfoList)
    {
        // Only the message list is replaced; the category list stays as it was.
        smsInfoList = inputSmsInfoList;
    }
    
    public SMSInformation getSmsCategoryInfo(String threadID)
    {
       // Needs smsCategoryList to be loaded; returns null when no thread matches.
       for(SMSInformation smsInfo : smsCategoryList)
       {
           if(smsInfo.getThreadID().equals(threadID))
           {
               return smsInfo;
           }
       }
       return null;
    }
    
    public SMSInformation getSmsCategoryInfo(int index)
    {
       // Throws IndexOutOfBoundsException when index is outside the category list.
       return smsCategoryList.get(index);
    }
    
    public SMSInformation getSmsCategoryInfo(SMSInformation inputSMSInfo)
    {
       // Matches by thread_id, not by object identity, so any message from a thread finds that
       // thread's head.
       for(SMSInformation smsInfo : smsCategoryList)
       {
           if(smsInfo.getThreadID().equals(inputSMSInfo.getThreadID()))
           {
               return smsInfo;
           }
       }
       return null;
    }
    
    public SMSInformation getSmsInfo(String messageID)
    {
       // Needs smsInfoList to be set; matches on the message _id and returns null when nothing
       // matches.
       for(SMSInformation smsInfo : smsInfoList)
       {
           if(smsInfo.getId().equals(messageID))
           {
               return smsInfo;
           }
       }
       return null;
    }
    
    public SMSInformation getSmsInfo(int index)
    {
       return smsInfoList.get(index);
    }
    
    public SMSInformation getSmsInfo(SMSInformation inputSMSInfo)
    {
       for(SMSInformation smsInfo : smsInfoList)
       {
           if(smsInfo.getId().equals(inputSMSInfo.getId()))
           {
               return smsInfo;
           }
       }
       return null;
    }
    
    /**
     * Deletes by _id from the current uri table and returns the number of rows deleted; the cached
     * lists are left unchanged, so getSize() does not change until the lists are reloaded.
     */
    public int deleteSMSInfo(int messageID)
    {
        ContentResolver cr = activity.getContentResolver();        
        String[] selectionArgs = new String[1];
        selectionArgs[0] = "" + messageID;
        return cr.delete(uri, "_id=?", selectionArgs);
    }
    
    public int deleteSMSInfo(SMSInformation smsinfo)
    {
        ContentResolver cr = activity.getContentResolver();        
        String[] selectionArgs = new String[1];
        selectionArgs[0] = smsinfo.getId();
        
        if(smsInfoList != null)
        {
            // The cached entry is removed before the provider delete, so it is gone from the list
            // even if the provider deletes no rows.
            smsInfoList.remove(smsinfo);
        }
        
        return cr.delete(uri, "_id=?", selectionArgs);
    }
    
    /**
     * Deletes every message of the thread that lives in the current uri table; with the inbox uri,
     * only the thread's inbox messages are deleted.
     */
    public int deleteSMSCategoryInfo(String threadID)
    {
        ContentResolver cr = activity.getContentResolver();
        String[] selectionArgs = new String[1];
        selectionArgs[0] = threadID;
        return cr.delete(uri, "thread_id=?", selectionArgs);
    }
    
    public int deleteSMSCategoryInfo(SMSInformation smsinfo)
    {
        // A null entry or an empty thread id returns 0 without changing either the cache or the
        // provider.
        if(smsinfo == null)
        {
            return 0;
        }
        
        ContentResolver cr = activity.getContentResolver();
        String[] selectionArgs = new String[1];
        selectionArgs[0] = smsinfo.getThreadID();
        
        if(TextUtils.isEmpty(selectionArgs[0]))
        {
            return 0;
        }
        
        if(smsCategoryList != null)
        {
            // Only the category head is removed; the thread's messages stay in smsInfoList.
            smsCategoryList.remove(smsinfo);
        }
        
        return cr.delete(uri, "thread_id=?", selectionArgs);
    }
}
